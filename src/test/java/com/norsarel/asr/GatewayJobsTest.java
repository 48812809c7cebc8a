package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs that ask the store gateway through the authorization service (as-config components over
 * ConnectionMgr/SimpleTcpProtocol), answered by the project's SimpleTcpServer on this machine.
 */
public class GatewayJobsTest
{
	/**
	 * Shared by all tests. It answers from gw/sts-config.xml on a fixed port, which the test
	 * configuration has to point at.
	 */
	private static SimpleTcpServer gateway;

	@BeforeClass
	public static void setUp() throws Exception
	{
		ItemRulesTest.start();
		gateway = new SimpleTcpServer(ItemRulesTest.RES + "gw/sts-config.xml", 19406, "UTF-8", 1000, true);
		gateway.setDebug(false);
		// As a daemon it does not keep the JVM alive if tearDown is never reached.
		gateway.setDaemon(true);
		gateway.start();
		// as-config.xml has to sit in the working directory while gateway.xml is read. It is
		// removed afterwards unless it was already there.
		ItemRulesTest.inHome(ItemRulesTest.RES + "as-config.xml", "as-config.xml", () -> {
			ItemRulesTest.configure("gateway.xml");
			return null;
		});
		/* INIT_POS_1 builds the components, as at start-up */
		AuthorizationService.get().onEvent(RunTime.get(), null, ActionEvent.INIT_POS_1, null);
	}

	@AfterClass
	public static void tearDown()
	{
		// Removes the data files this run leaves in the working directory.
		gateway.kill();
		new File("sts-messages.dat").delete();
		new File("as-statc.dat").delete();
	}

	/** QBuster code (ActionIpod a0): the gateway's refusal shows the message mapped to its code. */
	@Test
	public void qbusterRefusalShowsMappedMessage()
	{
		// Every test clears SHOWN first, so contains sees only that test's messages.
		ItemRulesTest.SHOWN.clear();
		Action ipod = Action.getByName("com.norsarel.asr.ActionIpod");
		// exec still reports ok here. Only the shown message tells that the code was refused.
		assertTrue(ipod.exec(0, 0).isOk());
		assertTrue(ItemRulesTest.SHOWN.toString(), ItemRulesTest.SHOWN.contains("CODIGO VENCIDO"));
	}

	/** Import of a suspended ticket (a0): a ticket the gateway cannot find is refused. */
	@Test
	public void missingSuspendedTicketIsRefused()
	{
		ItemRulesTest.SHOWN.clear();
		Action imp = Action.getByName("com.norsarel.asr.ActionImportSuspendedTrx");
		// Unlike the QBuster case, this refusal makes exec report failure.
		assertFalse(imp.exec(0, 0).isOk());
		assertTrue(ItemRulesTest.SHOWN.toString(), ItemRulesTest.SHOWN.contains("NO SE PUDO ENCONTRAR TX ORIGINAL"));
	}

	/** Total credit note (CreditNoteActions Total, a0): the gateway's answer for a missing original is shown. */
	@Test
	public void creditNoteForMissingTicketIsRefused()
	{
		ItemRulesTest.SHOWN.clear();
		Action nc = Action.get(ActionCreditNoteTotal.class);
		assertFalse(nc.exec(0, 0).isOk());
		assertTrue(ItemRulesTest.SHOWN.toString(), ItemRulesTest.SHOWN.contains("NOT FOUND"));
		// A refused credit note leaves no void transaction open.
		assertFalse(Struc.tra.isAnyVoidTransaction());
	}

	/** PLU search with SearchPluByGW: the gateway's page is shown, with the page indicator since it has more. */
	@Test
	public void pluSearchAtGatewayShowsItsPage() throws Exception
	{
		// Only the gateway's first page comes back, and the trailing > marks that it has more.
		assertEquals("[7790000000011, 7790000000035]", PluSearchTest.search("leche", "  01 >").toString());
		/* a gateway that does not answer is an error */
		PluSearchTest.search("arroz", "ERROR REALIZANDO BUSQUEDA");
	}

	/** Deposit voucher by price (ActionDepositRefundByPrice a0): used at the gateway, or scanned twice, it is refused. */
	@Test
	public void depositVoucherUsedOrRepeatedIsRefused()
	{
		// A fresh Struc.itm, so that no item left by an earlier test is used.
		Struc.itm = Item.create();
		ActionDepositRefundByPrice dep = (ActionDepositRefundByPrice) Action.get(ActionDepositRefundByPrice.class);
		ItemRulesTest.SHOWN.clear();
		// The refusal shows only in the message. exec still reports ok.
		assertTrue(dep.exec(0, 0).isOk());
		assertTrue(ItemRulesTest.SHOWN.toString(), ItemRulesTest.SHOWN.contains("DEV. ENVASE YA USADO"));

		/* voucher 2219999001000: unknown at the gateway, taken; the second scan is a duplicate */
		dep.configure("DataEntry", null, "12");
		assertTrue(dep.exec(0, 0).isOk());
		assertFalse(ItemRulesTest.SHOWN.contains("DEV. ENVASE DUPLICADO"));
		// SHOWN is not cleared between the scans, so the duplicate text can only come from this
		// second scan.
		assertTrue(dep.exec(0, 0).isOk());
		assertTrue(ItemRulesTest.SHOWN.toString(), ItemRulesTest.SHOWN.contains("DEV. ENVASE DUPLICADO"));
	}
}
