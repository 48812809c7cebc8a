package com.norsarel.asr;

import com.norsarel.jutils.Log;

/**
 * Delta of a sales file: each change of a totals block is also appended to the delta file
 * data/S_DLT&lt;REG&gt;.DAT (file id, record, block, count, items, total) for the store server.
 */
class Delta
{
	private static DatIo io;

	static synchronized void write(SlsIo sls, int blk, int count, int items, long total)
	{
		// Opened on the first change only and then shared by all sales files; synchronized because
		// the one record buffer is filled and written per call.
		if (io == null)
		{
			io = new DatIo("DLT", 0, 48);
			io.open("data", "S_DLT" + FmtIo.REG + ".DAT", 1);
		}
		// Record fields: file id padded to 3, record 5, block 2, count 4, items 8, then the total
		// with 14 digits.
		io.init(' ').push(FmtIo.rightFill(sls.id, 3, ' ')).push(FmtIo.editNum(sls.recno, 5))
				.push(FmtIo.editNum(blk, 2)).push(FmtIo.editNum(count, 4))
				.push(FmtIo.editNum(items, 8)).pushDec(total, 14);
		io.write();
		Log.group(Delta.class).debug(io.pb);
	}
}
