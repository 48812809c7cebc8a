/*
 * Builds an EftMap request through an anonymous subclass used as factory, then builds the answered
 * map from response text and reads a field back by name.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EftMapTest {

	/** A request built from statements reads its response back from the connection's text. */
	@Test
	public void requestAndResponseRoundTrip() {
		EftMap factory = new EftMap() {
			private static final long serialVersionUID = 1L;
		};
		// With no arguments the factory gives a null map.
		assertTrue(((EftMap) factory.create(null, new Object[0])).isNull());
		// Arguments are the request number, the input names, their values by index, and the
		// response names.
		EftMap request = (EftMap) factory.create(null, new Object[] { Integer.valueOf(9),
				new String[] { "S1.Emp", "importe" }, new String[] { "0042", "12.5" }, new String[] { "categoriaRsp" } });
		assertEquals(9, request.getReq());
		assertEquals("12.5", request.getInputField("importe"));
		assertNull(request.getInputField("S1.Cli"));
		assertNull(factory.toString(request)); // the connection gets the map itself

		String text = EftMap.toString(new String[] { "categoriaRsp=>0", "S1.NroCtrlAnul=>77" });
		// create keeps the request number 9 of the map it is called on.
		EftMap answered = (EftMap) request.create(text);
		assertEquals(9, answered.getReq());
		assertArrayEquals(new String[] { "categoriaRsp=>0", "S1.NroCtrlAnul=>77" }, answered.getResponse());
		assertEquals("77", new EftDirect.FieldMap(answered.getResponse()).get("S1.NroCtrlAnul"));
	}
}
