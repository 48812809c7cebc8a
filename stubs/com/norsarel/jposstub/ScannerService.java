// Stand-in for a JavaPOS Scanner device service: each line written to the input file
// <deviceDir>/<logicalName>.in is delivered as a scan (data event with ScanData/ScanDataLabel and
// ScanDataType: EAN-13, EAN-8, UPC-A by the digit count, else unknown).
package com.norsarel.jposstub;

import java.nio.charset.StandardCharsets;

import jpos.JposException;
import jpos.ScannerConst;
import jpos.config.JposEntry;

public class ScannerService extends StubService implements ScannerConst
{
	public ScannerService(String logicalName, JposEntry entry)
	{
		super(logicalName, entry);
	}

	protected void input(final String line) throws JposException
	{
		final int type;
		if (!line.matches("[0-9]+"))
			type = SCAN_SDT_UNKNOWN;
		else if (line.length() == 13)
			type = SCAN_SDT_EAN13;
		else if (line.length() == 8)
			type = SCAN_SDT_EAN8;
		else if (line.length() == 12)
			type = SCAN_SDT_UPCA;
		else
			type = SCAN_SDT_UNKNOWN;
		queueData(0, new Runnable()
		{
			public void run()
			{
				put("ScanData", line.getBytes(StandardCharsets.ISO_8859_1));
				// ScanDataLabel gets the whole line here, as ScanData does, whatever DecodeData
				// is; UnifiedPOS leaves it empty when DecodeData is false.
				put("ScanDataLabel", line.getBytes(StandardCharsets.ISO_8859_1));
				put("ScanDataType", Integer.valueOf(type));
			}
		});
	}
}
