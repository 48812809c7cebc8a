package com.norsarel.asr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Sales totals file data/S_&lt;id&gt;&lt;REG&gt;.DAT (register, department, salesman, checker totals
 * ...). A record starts with its key (keySize digits), may carry descriptive fields after it, and
 * ends with the totals blocks, each BLOCK characters as edited by Total: transactions (4), items
 * (6), amount (14, '-' first when negative). The record size of an existing file is taken from
 * its first record, so files with or without descriptive fields are read alike; a new file gets
 * records of key + hdr + blocks.
 */
class SlsIo extends DatIo {

	/** Characters of one totals block. */
	static final int BLOCK = 24;

	/** Totals blocks of the record read last. */
	Total[] block;
	/** Key of the record read last. */
	int key;
	/** Network unit the file belongs to (0 this terminal). */
	int unit;

	SlsIo(String id, int keySize, int blocks, int hdr, int unit) {
		// The 2 extra characters are the line end. For example, key 4, hdr 0 and 2 blocks make 4 +
		// 0 + 48 + 2 = 54.
		super(id, keySize, keySize + hdr + blocks * BLOCK + 2);
		this.unit = unit;
		block = new Total[blocks];
		for (int ind = 0; ind < blocks; ind++)
			block[ind] = new Total();
		open("data", "S_" + id + REG + ".DAT", 1);
		// The size measured from an existing file replaces the computed one, so a different hdr in
		// the file is still read right.
		int size = firstRecordSize(file == null ? null : pathfile);
		// A first record of only a line end, or an empty file, keeps the computed size.
		if (size > 2)
			recSize = size;
		init(' ');
	}

	/** Length of the first record of the file including its line end, 0 for an empty file. */
	private static int firstRecordSize(File f) {
		if (f == null)
			return 0;
		try (FileInputStream in = new FileInputStream(f)) {
			int c, len = 0;
			while ((c = in.read()) >= 0) {
				len++;
				if (c == '\n')
					return len;
			}
		} catch (IOException e) {
			// no records to measure
		}
		return 0;
	}

	/** Column where block blk starts. */
	int blockPos(int blk) {
		// Blocks are counted back from the end of the data. With 3 blocks, block 0 starts 72
		// characters before the end and block 2 starts 24 before it.
		return dataLen() - (block.length - blk) * BLOCK;
	}

	/**
	 * Reads record rec and its key; blk selects the totals block parsed into block[blk] (all blocks
	 * when blk &lt; 0). Returns the data length, 0 when there is no such record.
	 */
	int readSls(int rec, int blk) {
		int len = read(rec);
		if (len <= 0)
			return len;
		try {
			index = 0;
			// The key always comes first, whatever block is selected.
			key = scanNum(fixSize);
			for (int ind = 0; ind < block.length; ind++) {
				if (blk >= 0 && ind != blk)
					continue;
				index = blockPos(ind);
				Total t = block[ind];
				t.trans = scanNum(4);
				t.items = scanNum(6);
				// The 14-character amount may carry a leading '-' and blanks, which trim removes
				// before parsing.
				t.total = Long.parseLong(scan(14).trim());
			}
		} catch (RuntimeException e) {
			// A malformed record is logged and reported as missing (0).
			error(e, false);
			return 0;
		}
		return len;
	}

	/**
	 * Writes block[blk] into record rec (read before by readSls) and passes the record on to the
	 * store server when on-line.
	 */
	void writeSls(int rec, int blk) {
		Total t = block[blk];
		// Changes only the selected block in the buffer left by readSls. The key and other blocks
		// are written back as they were read.
		onto(blockPos(blk), editNum(t.trans, 4)).push(editNum(t.items, 6)).push(editNum(t.total, 14));
		// The record is written locally before it is sent on, so the local file holds it even when
		// the network is off-line.
		rewrite(rec, 0);
		if (NetIo.state == NetIo.STATE_ONLINE)
			net.writeSls(rec, blk, this);
	}
}
