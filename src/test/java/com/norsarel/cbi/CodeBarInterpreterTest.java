/*
 * Writes a definition file with one voucher group, holding an AMEX definition and two overlapping
 * ones, plus a disabled group, then checks which barcodes CodeBarInterpreter accepts and what it
 * reads from them.
 */
package com.norsarel.cbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** Meal-voucher barcodes read by CodeBarInterpreter from a P_REGCBI.XML definition file. */
public class CodeBarInterpreterTest {

	private static final String AMEX = "22055723607555055518895315";

	@Test
	public void voucherDefinitionsChooseCheckAndReadTheAmount() throws Exception {
		File f = File.createTempFile("cbi", ".xml");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("<definitions decimals='2'>"
				+ "<group name='VOUCHERS' code='5'>"
				+ "<definition name='AMEX' type='5' sub-type='2' length='26' prefix='22'>"
				+ "<numeric start-index='1' end-index='13'/><numeric start-index='14' end-index='26'/>"
				+ "<verifier class-name='com.norsarel.cbi.DvAmex' start-index='1' end-index='26' index='25'/>"
				+ "<amount start-index='17' end-index='22' decimal='2'/>"
				+ "<key><concat><constant value='AX'/></concat><concat><index start-index='3' end-index='10'/></concat></key>"
				+ "</definition>"
				+ "<definition name='OTHER' length='10' prefix='9'/><definition name='OTHER2' length='10' prefix='99'/>"
				+ "</group><group name='OFF' code='6' enabled='false'/></definitions>");
		w.close();
		CodeBarInterpreter cbi = new CodeBarInterpreter(f.getPath(), false);

		CodeBarInterpreter.Response r = cbi.verify(5, AMEX);
		assertEquals("AMEX", r.getName());
		assertEquals(2, r.getSubType());
		// Index ranges are 1-based and inclusive, so digits 17 to 22 of AMEX give 551889.
		assertEquals(551889, r.getAmount());
		// The key is the constant AX followed by digits 3 to 10, which are 05572360.
		assertEquals("AX05572360", r.getKey());
		/* wrong check digit, unknown prefix, disabled group */
		assertNull(cbi.verify(5, AMEX.substring(0, 24) + "25"));
		// No definition in the group starts with 33.
		assertNull(cbi.verify(5, "33" + AMEX.substring(2)));
		// Group code 6 is disabled.
		assertNull(cbi.verify(6, AMEX));
		/* two definitions fit: ambiguous */
		assertTrue(cbi.verify(5, "9912345678").isAmbigous());
	}
}
