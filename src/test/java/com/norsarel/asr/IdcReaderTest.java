/*
 * Builds IDC transaction records as text lines and reads them back through the idcreader classes.
 * Two sources feed the reader: the SALE array of hand-made records, and a data file written by
 * Itmdc.IDC_write. TransactionArray splits the lines into items, tenders, data entries and header,
 * fiscal and finalization records. TransactionArrayCleanTicket and TransactionAccumulated then
 * group those items. Quantities are read in thousandths, so 2 units read as 2000 and 1.250 kg as
 * 1250.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norsarel.idcreader.DcVersion;
import com.norsarel.idcreader.ItemRecord;
import com.norsarel.idcreader.ItemStructure;
import com.norsarel.idcreader.RecordA1;
import com.norsarel.idcreader.RecordS;
import com.norsarel.idcreader.TransactionAccumulated;
import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Version;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * IDC records laid out the way Itmdc.IDC_write / DataCollectHandlerCla write them, read back
 * through the idcreader replacement.
 */
public class IdcReaderTest {

	/**
	 * Each test gets a new folder, used for the data files that readsWhatItmdcWrites writes.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** common prefix: store, terminal, date, time, transaction, type at 32, code 35, sub code 36 */
	private static String rec(char type, int code, int subc, String body) {
		// The prefix is 32 characters, so the type lands at 32, two colons follow, code and sub
		// code sit at 35 and 36, and the body starts at 38. Code and sub code must be single
		// digits to keep these columns.
		return "0001:001:240315:101500:0042:::::" + type + "::" + code + subc + ":" + body;
	}

	private static String dec(long v, int len) {
		// Signed and zero-padded to len characters: dec(2, 5) is "+0002" and dec(3300, 10) is
		// "+000003300".
		return (v < 0 ? "-" : "+") + String.format("%0" + (len - 1) + "d", Math.abs(v));
	}

	private static String txt(String s, int len) {
		// Left-justified and space-padded to len; a longer string is not cut.
		return String.format("%-" + len + "s", s);
	}

	/**
	 * Each record's array index is its line: the test below writes a rewritten S record back at
	 * getLine() of the original.
	 */
	private static final String[] SALE = {
		rec('H', 1, 0, "0007:" + txt("", 16) + ":04" + dec(0, 6) + dec(0, 10)),
		rec('f', 0, 0, "0000:" + txt("20123456789", 16) + ":1:01:80:01" + txt("", 7)),
		// 2 x 1000, price reduced by 100 ('<' discount record), primary key data entry
		rec('S', 0, 0, "0010:" + txt("7790001", 16) + dec(2, 5) + "0001*" + "000001000"),
		rec('C', 0, 0, "0010:" + txt("7790001", 16) + dec(2, 5) + "0001<" + "000000100"),
		rec('c', 1, 0, txt("SERIE", 6) + ":" + txt("XYZ", 33)),
		// 1.250 kg at 2000
		rec('S', 0, 0, "0010:" + txt("2000123", 16) + "+0001.250*000002000"),
		// void of one unit of the first item
		rec('S', 0, 0, "0010:" + txt("7790001", 16) + dec(-1, 5) + "0001*" + "000001000"),
		rec('c', 0, 1, txt("NCMOTI", 6) + ":" + txt("2", 33)),
		rec('T', 0, 0, "0003:" + txt("", 16) + ":01" + dec(1, 6) + dec(3300, 10)),
		rec('t', 0, 0, "0001:" + txt("USD", 16) + ":00" + dec(0, 6) + dec(25, 10)),
		rec('c', 0, 0, txt("AUTORI", 6) + ":" + txt("123", 33)),
		rec('a', 0, 0, "04:12345678:00031:0007:S01240315" + txt("", 8)),
		rec('F', 0, 0, "0007:" + txt("", 16) + ":04" + dec(3, 6) + dec(3300, 10)),
	};

	@Test
	public void readsItemsTendersAndTotals() {
		assertTrue(DcVersion.IDCR_DC_VERSION.compareTo(new Version(4, 2, 1)) >= 0);

		TransactionArray trx = new TransactionArray(SALE);
		// Only the three S records make items; the C and c records that follow an S attach to it.
		assertEquals(3, trx.getItemSize());
		ItemRecord first = trx.getItem(0);
		assertEquals("7790001", first.getItemNumber());
		assertEquals(2000, first.getItemQuantity());
		// 2 x 1000 gives 2000, and the 100 reduction per unit gives 2 x 900 = 1800.
		assertEquals(2000, first.getTotalPrice());
		assertEquals(1800, first.getTotalWithPriceOverride());
		assertEquals("XYZ", first.getDataEntries().get(0).getValue());
		assertTrue(first.getDataEntries().get(0).isKey());

		ItemRecord weighed = trx.getItem(1);
		assertTrue(weighed.isWeight());
		assertEquals(1250, weighed.getItemQuantity());
		// 1.250 kg at 2000 gives 2500.
		assertEquals(2500, weighed.getTotalWithPriceOverride());

		// The quantity "-0001" makes the third item a void and the sale carry a negative line.
		assertTrue(trx.getItem(2).isVoid());
		assertTrue(trx.isAnyNegativeSale());
		assertTrue(trx.isSaleTransaction());
		assertTrue(trx.isItemOrderTransaction());

		assertEquals(1, trx.getTenderSize());
		assertEquals(1, trx.getTender(0).getTenderCode());
		// The tender code comes from the 01 after the second colon, and the sub code from the
		// leading 0003; the 't' record adds the foreign amount 25.
		assertEquals(3, trx.getTender(0).getSubTenderCode());
		assertEquals(3300, trx.getTender(0).getTotalAmount());
		assertEquals(25, trx.getTender(0).getForeignAmount());
		assertEquals("123", trx.getTender(0).getDataEntry("AUTORI"));

		assertEquals(3300, trx.getTotal());
		assertEquals(1, trx.getRecordH().getCode1());
		assertEquals(4, trx.getRecordF().getActionCode());
		assertEquals("2", trx.getTransactionDataEntry("NCMOTI"));
		// SERIE has sub code 0 and belongs to the item, so only the search over all entries finds
		// it. NCMOTI has sub code 1 and counts as transaction-level even though it follows an
		// item.
		assertNull(trx.getTransactionDataEntry("SERIE"));
		assertEquals("XYZ", trx.getDataEntry("SERIE"));

		RecordA1 a1 = trx.getRecordA1();
		assertEquals(4, a1.getCodeFiscal());
		assertEquals(12345678, a1.getTransactionFiscal());
		assertEquals(7, a1.getFiscalPosNumber());
		assertTrue(a1.isBienDeUso());
	}

	@Test
	public void groupsAndRewritesItems() {
		TransactionArray trx = new TransactionArray(SALE);

		// the project's own grouping: the void (unit price 1000) does not merge with the sale at 900
		List<TransactionArrayCleanTicket.Item> clean = new TransactionArrayCleanTicket(trx).getItems();
		assertEquals(2, clean.size());
		assertEquals(900, clean.get(0).getUnitPrice());

		TransactionAccumulated.config(false, false, true, 2);
		List<ItemStructure> acc = new TransactionAccumulated(trx).get();
		assertEquals(2, acc.size());
		// 2 sold minus 1 voided leaves quantity 1 for the first item.
		assertEquals(1, acc.get(0).getQuantity());
		assertEquals(1.25, acc.get(1).getOriginalWeight(), 0.0001);
		assertEquals(2000, acc.get(1).getOriginalUnitPrice());

		RecordS s = trx.getItem(0).getRecordS();
		// The clone keeps SALE unchanged for the other test.
		String[] copy = SALE.clone();
		copy[s.getLine()] = RecordS.create(s.getLine(), s.getRecord(), 1, 950).getRecord();
		ItemRecord changed = new TransactionArray(copy).getItem(0);
		assertEquals(1, changed.getRecordS().getQuantity());
		assertEquals(950, changed.getRecordS().getAmount());
		// The rewritten quantity 1 at 950, less the 100 reduction still applied from the C record,
		// gives 850.
		assertEquals(850, changed.getTotalWithPriceOverride());
		assertFalse(changed.isVoid());
	}

	/** records written by the project's own writer (Itmdc.IDC_write) into a data file */
	@Test
	public void readsWhatItmdcWrites() throws Exception {
		// The header values set here come back in the F record as checker 7 and receipt "0042".
		Struc.tra = new Transact("TRX");
		Table.ctl = Terminal.create();
		Table.ctl.date = 240315;
		Table.ctl.time = 101500;
		Table.ctl.tran = 42;
		Table.ctl.ckr_nbr = 7;
		DatIo trans = new DatIo("TRA", 0, 80);
		trans.open(folder.getRoot().getPath(), "S_TRA.DAT", 2);
		// The TRA and IDC files are placed in Table's static handles before writing; the records
		// read back below come from the IDC file.
		Table.lTRA = trans;
		FileAccessIDC data = new FileAccessIDC("IDC", "[IDC]", 0, 80);
		data.open(folder.getRoot().getPath(), "S_IDC.DAT", 2);
		Table.lIDC = data;

		Item item = Item.create();
		Struc.itm = item;
		item.dpt_nbr = 16;
		item.cnt = 2;
		item.unit = 1;
		item.price = 1000;
		item.prpov = 900;
		// Price 1000 with override 900 on 2 units writes 1800, plus a discount record of 200, so
		// the reader sees 2000 before override and 1800 after.
		Itmdc.IDC_write(IdcType.SALE, 0, 0, "7790001", 2, 1800);
		Itmdc.IDC_write(IdcType.ITEM_DISCOUNT, 0, 0, "7790001", 2, 200);
		Itmdc.IDC_write(IdcType.DATA_ENTRY, 1, DataEntryReceptor.ITEM_ORIGEN, "SERIE;XYZ", 0, 0);
		Item tender = Item.create();
		Struc.itm = tender;
		tender.tnd = 1;
		tender.dpt = 3;
		Itmdc.IDC_write(IdcType.TENDER, 0, 0, "", 1, 1800);
		Itmdc.IDC_write(IdcType.DATA_ENTRY, 0, DataEntryReceptor.TRANSACTION_ORIGEN, "NCMOTI;2", 0, 0);
		Itmdc.IDC_write(IdcType.FINALIZATION, 0, 0, "", 1, 1800);

		// None of the writes lands in the TRA file.
		assertEquals(0, trans.getSize());
		List<String> lines = new ArrayList<String>();
		// Records are numbered from 1, and reading stops at the first read that returns 0 or less;
		// pb holds the record's text.
		for (int rec = 1; data.read(rec) > 0; rec++) {
			lines.add(data.pb);
		}
		data.close();
		TransactionArray trx = new TransactionArray(lines.toArray(new String[0]));
		assertEquals(1, trx.getItemSize());
		assertEquals("7790001", trx.getItem(0).getItemNumber());
		assertEquals(2000, trx.getItem(0).getTotalPrice());
		assertEquals(1800, trx.getItem(0).getTotalWithPriceOverride());
		assertEquals("XYZ", trx.getItem(0).getDataEntries().get(0).getValue());
		assertEquals(1, trx.getTenderSize());
		assertEquals(1, trx.getTender(0).getTenderCode());
		assertEquals(3, trx.getTender(0).getSubTenderCode());
		assertEquals(1800, trx.getTender(0).getTotalAmount());
		assertEquals(1800, trx.getTotal());
		assertEquals("2", trx.getTransactionDataEntry("NCMOTI"));
		assertEquals(7, trx.getRecordF().getCheckerNumber());
		assertEquals("0042", trx.getRecordF().getReceiptNumber());
	}
}
