/*
 * Writes a temporary configuration whose Customer block declares three event-listener actions,
 * loads it once, and fetches each instance by class name plus element name. The tests set shared
 * static state (Struc.tra, Struc.options, Struc.vat, Struc.tnd, Table.reg), send events straight
 * to the actions, and read the messages that TestGui collects. Static state that the tenders test
 * sets is reset in finally.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Actions of the Customer block around tenders and cash: the VAT share of a tender
 * (ActionShowTenderTax) and the pickup limits and counts (ActionControlRetiro, ActionRetiro).
 */
public class TenderAidsTest {

	@BeforeClass
	public static void configure() throws Exception {
		TenderRulesTest.TestGui.install();
		File f = File.createTempFile("aids", ".xml");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("<Configuration><Customer>"
				+ "<TenderTax ClassName='com.norsarel.asr.ActionShowTenderTax' CreateInstance='true' EventListener='true'><TenderList>3</TenderList></TenderTax>"
				+ "<Retiro ClassName='com.norsarel.asr.ActionControlRetiro' CreateInstance='true' EventListener='true'>"
				+ "<RetiroLimite1>50000</RetiroLimite1><RetiroLimite2>80000</RetiroLimite2><MessageDebeRealizarRetiro2>RETIRO!</MessageDebeRealizarRetiro2></Retiro>"
				+ "<Conteo ClassName='com.norsarel.asr.ActionRetiro' CreateInstance='true' EventListener='true'><MessageNotFound>NO HAY</MessageNotFound></Conteo>"
				+ "</Customer></Configuration>");
		w.close();
		// After this, Action.getByName finds each action under "class.element", e.g.
		// "com.norsarel.asr.ActionRetiro.Conteo".
		assertTrue(POSConfigurations.getInstance().initialize(f.getPath()));
	}

	private static IEventListener action(String name) {
		return (IEventListener) Action.getByName(name);
	}

	/** Total 10000 + VAT 2100: a card tender of 6050 carries half the VAT. */
	@Test
	public void tenderShowsItsShareOfTheVat() throws Exception {
		TenderRulesTest.TestGui.install();
		Struc.tra = Transaction.create();
		Struc.tra.amt = 10000;
		// Rate 210 gives the 2100 VAT on 10000; total with VAT 12100, so a tender of 6050 is half:
		// 5000 net plus 1050 VAT.
		Struc.options[0] = 1;
		Struc.vat[0].rate = 210;
		/* register record 711: sales of VAT rate 1 */
		Table.reg = new TableReg(new Table.LocalREG("REG", 1));
		Table.reg.key = new int[] { 711 };
		Table.reg.sales = new Sales[][] { { new Sales() } };
		Table.reg.sales[0][0].set(1, 10000);
		Item tender = Item.create();
		tender.tnd = 3;
		tender.setAmt(6050);
		try {
			action("com.norsarel.asr.ActionShowTenderTax.TenderTax").onEvent(RunTime.get(), null, ActionEvent.TENDER_VALIDATED, tender);
		} finally {
			// Static register and option are reset even on failure so later tests do not see them.
			Table.reg = null;
			Struc.options[0] = 0;
		}
		assertEquals("SIN IMPUESTO =" + Action.editMoney(0, 5000) + "#IVA =" + Action.editMoney(0, 1050) + "#TOTAL ="
				+ Action.editMoney(0, 6050), TenderRulesTest.TestGui.shown.get(0));
	}

	/** Over limit 2 the cash count and sales are refused; a pickup beyond what was counted is refused. */
	@Test
	public void pickupLimitsAndCounts() throws Exception {
		TenderRulesTest.TestGui.install();
		Struc.tra = Transaction.create();
		IEventListener control = action("com.norsarel.asr.ActionControlRetiro.Retiro");
		// 60000 lies between RetiroLimite1 (50000) and RetiroLimite2 (80000): the sale is allowed
		// and the commit shows one message.
		Struc.tnd[Tender.CASH].alert = 60000;
		assertTrue(EventResponse.isOk(control.onEvent(RunTime.get(), null, ActionEvent.VALIDATE_SALE_ITEM, null)));
		control.onEvent(RunTime.get(), null, ActionEvent.COMMITED_TRANSACTION, null);
		assertEquals(1, TenderRulesTest.TestGui.shown.size());
		// 90000 is over limit 2, so both the cash count and the sale are refused, the third
		// message being RETIRO!.
		Struc.tnd[Tender.CASH].alert = 90000;
		assertFalse(EventResponse.isOk(control.onEvent(RunTime.get(), null, ActionEvent.VALIDATE_CASH_COUNT, Integer.valueOf(10))));
		assertFalse(EventResponse.isOk(control.onEvent(RunTime.get(), null, ActionEvent.VALIDATE_SALE_ITEM, null)));
		assertEquals("RETIRO!", TenderRulesTest.TestGui.shown.get(2));
		Struc.tnd[Tender.CASH].alert = 0;

		IEventListener count = action("com.norsarel.asr.ActionRetiro.Conteo");
		// Starts a new count before notes are counted.
		count.onEvent(RunTime.get(), null, ActionEvent.BEGIN_TRANSACTION, null);
		Itemdata notes = Itemdata.create();
		notes.dpt = 1000;
		notes.cnt = 3;
		assertTrue(EventResponse.isOk(count.onEvent(RunTime.get(), null, ActionEvent.CASH_COUNT_COUNT, new Tender(notes))));
		// Taking out 4 notes of 1000 when only 3 were counted is refused with MessageNotFound.
		notes.cnt = -4;
		EventResponse r = count.onEvent(RunTime.get(), null, ActionEvent.CASH_COUNT_COUNT, new Tender(notes));
		assertFalse(EventResponse.isOk(r));
		assertEquals("NO HAY", r.getMessage());
	}
}
