package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Record file rules: fixed records of recSize - 2 characters plus CR LF, 1-based, appended by
 * write, replaced by rewrite, signed fields by pushDec; and the journal (JRN) line rule.
 */
public class DatIoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void recordsAreFixedLinesReadBackByField() throws Exception {
		// A record size of 24 leaves 22 characters of data, because CR LF takes the last 2.
		DatIo io = new DatIo("TST", 0, 24);
		io.open(tmp.getRoot().getPath(), "S_TST.DAT", 1);

		// pushDec(-150, 6) fills six places as a sign and five digits, "-00150", which the raw
		// check below confirms.
		io.init(':').push(FmtIo.editNum(7, 4)).skip().pushDec(-150, 6).skip().push('S');
		io.write();
		io.init(':').push(FmtIo.editNum(8, 4)).skip().pushDec(2500, 6).skip().push('T');
		io.write();

		byte[] raw = Files.readAllBytes(new File(tmp.getRoot(), "S_TST.DAT").toPath());
		// Two records of 24 bytes each come to 48; write appends each record and never overwrites
		// one.
		assertEquals(48, raw.length);
		assertEquals("0007:-00150:S:::::::::\r\n", new String(raw, 0, 24, "ISO-8859-1"));

		// read returns the record length without CR LF, here 22. Record numbers start at 1.
		assertEquals(22, io.read(2));
		assertEquals(8, io.scanNum(4));
		assertEquals('T', io.scan(':').skip(7).scan());

		// in-place change of one record keeps the other
		io.read(1);
		// Offset 5 is the signed field after "0007:". "+00099" has the same six places, so the
		// record length stays 24.
		io.init(io.pb).onto(5, "+00099");
		io.rewrite(1, 0);
		assertEquals(2, io.getSize());
		assertTrue(io.read(1) > 0);
		assertEquals(99, Integer.parseInt(io.skip(5).scan(6)));
		// A record number past the last record reads as 0, the same as a missing file.
		assertEquals(0, io.read(3));
	}

	@Test
	public void missingFileOpenedForReadingGivesNoFile() {
		DatIo io = new DatIo("BOX", 0, 48);
		io.open(tmp.getRoot().getPath(), "123.SET", 0);
		assertNull(io.file);
		assertEquals(0, io.getSize());
		assertEquals(0, io.read(1));
	}

	@Test
	public void journalKeepsLinesOfTheCurrentTransaction() {
		// With a journal file present, write would also go to the file. This test only covers the
		// kept list.
		assertNull(Struc.lJRN); // no journal file: lines are only kept
		Struc.ctl.tran = 41;
		ElJrn.write(0x10, "HEADER 41");
		ElJrn.write(0x10, "ITEM");
		Struc.ctl.tran = 42;
		// The kept lines still belong to transaction 41 after the number changes. The list is
		// replaced only when a line is written under the new number.
		assertEquals(2, ElJrn.getJournalLastTransaction().size());
		ElJrn.write(0x10, "HEADER 42");
		assertTrue(ElJrn.getJournalLastTransaction().contains("HEADER 42"));
		assertEquals(1, ElJrn.getJournalLastTransaction().size());
	}
}
