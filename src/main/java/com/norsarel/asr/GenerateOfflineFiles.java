/*
 * Command-line tool that reads the last sent IDC and JRN record numbers from PNT record 1. It
 * copies every later IDC and JRN record into new files named "S_", the id, REG and ".NEW" in the
 * data directory. For IDC it first walks back from the last sent record to the nearest record
 * whose character 32 is 'F', and copying starts right after that record. main loads GdPos.env into
 * the system properties, then builds and runs the tool.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Generate missing offline recovery files to IDC & JOURNAL
 */
public class GenerateOfflineFiles
{
	Terminal ctl = Terminal.create();
	SeqIo lIDC = new SeqIo("IDC", 0, 80);
	SeqIo lJRN = new SeqIo("JRN", 0, 44);
	SeqIo lPNT = new SeqIo("PNT", 0, 91);

	public GenerateOfflineFiles()
	{
		Log.init();
		Log.group(GenerateOfflineFiles.class).info("---------------------------------------------");
		Log.group(GenerateOfflineFiles.class).info("Logger Initialized");
		Log.group(GenerateOfflineFiles.class).info("GenerateOfflineFiles started.");
	}

	public void proccess()
	{
		// if PNT does not exist - stop proccess
		if (lPNT.read(1) == 0)
		{
			Log.group(GenerateOfflineFiles.class).info("PNT File does not exists!");
			return;
		}

		NewDat newIDC = new NewDat("IDC", 0, 80);
		NewDat newJRN = new NewDat("JRN", 0, 44);

		// The first scanNum(8) gives the last sent IDC record; after skipping one character, the
		// next gives the last sent JRN record.
		int recordIDCsent = lPNT.scanNum(8);
		int recordJRNsent = lPNT.skip(1).scanNum(8);

		int recordIDCToSend = getRecordIDCToSend(recordIDCsent);
		// JRN needs no walk back: copying starts right after the last sent record.
		int recordJRNToSent = recordJRNsent + 1;

		Log.group(GenerateOfflineFiles.class).info("Last Records Sent To Server. IDC: " + recordIDCsent + " JRN: " + recordJRNsent);
		Log.group(GenerateOfflineFiles.class).info("First Records To Send IDC: " + recordIDCToSend + " JRN: " + recordJRNToSent);
		Log.group(GenerateOfflineFiles.class).info("IDC Size: " + lIDC.getSize() + " JRN Size: " + lJRN.getSize());

		int record = recordIDCToSend;
		// Copies consecutive records until read returns 0 or less; each record is pushed into a
		// freshly initialised buffer and then written out.
		while (lIDC.read(record++) > 0)
		{
			newIDC.init("").push(lIDC.pb);
			newIDC.write();
		}


		record = recordJRNToSent;
		while (lJRN.read(record++) > 0)
		{
			newJRN.init("").push(lJRN.pb);
			newJRN.write();
		}


		Log.group(GenerateOfflineFiles.class).info("Done. New IDC Size: " + newIDC.getSize() + " New JRN Size: " + newJRN.getSize());
	}

	private int getRecordIDCToSend(int lastRecordSent)
	{
		int record = lastRecordSent;
		// Example: last sent 10, records 10 and 9 not 'F', record 8 'F' gives 9. Zero gives 1, and
		// if no 'F' is found the walk stops at record 1, giving 2.
		if (record > 0)
		{
			lIDC.read(record); // read last record sent
			char type = lIDC.pb.charAt(32);

			while (record > 1 && type != 'F') // search upwards for first entry to send
			{
				lIDC.read(--record);
				type = lIDC.pb.charAt(32);
			}
		}

		return record + 1;
	}

	public static void main(String[] args)
	{
		try
		{
			System.getProperties().load(new FileInputStream("GdPos.env"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.exit(1);
		}
		GenerateOfflineFiles offline = new GenerateOfflineFiles();
		offline.proccess();
		System.exit(0);
	}

	/**
	 * Create new .dat file to write the missing part of data files
	 */
	class NewDat extends DatIo
	{
		public NewDat(String id, int fixSize, int recSize)
		{
			super(id, fixSize, recSize);
			// The output file opens in the data directory with mode 2 as soon as the object is
			// built.
			open("data", "S_" + id + REG + ".NEW", 2);
		}
	}
}
