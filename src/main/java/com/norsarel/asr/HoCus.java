/*
 * Manages one shared record in rHCA: append writes it as a new entry with status 0, isReady polls
 * it, and finish calls the panel's clearLink and then either cancels the record or returns its
 * status.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.IOException;

// -------------------------------------
abstract class HoCus extends Basis
{
	// ------------------------------------------------------
	static void append (String cid) // add current hocus
	{
		// Skipped when ctl.lan exceeds 2. recno 0 makes write add a record, and a nonzero write
		// result sets mon.hocus to 0.
		if (ctl.lan > 2) return;
		rHCA.reg1 = ctl.reg_nbr;
		rHCA.ckr  = ctl.ckr_nbr;
		rHCA.dat1 = ctl.date;
		rHCA.tim1 = ctl.time;
		rHCA.sts  = 0;
		rHCA.tim2 = rHCA.dat2 = rHCA.reg2 = 0;
		rHCA.key  = cid;
		rHCA.recno = 0; // add
		if (rHCA.write (0) != 0) mon.hocus = 0;
	}
	// ------------------------------------------------------
	static void cancel (int rec) // cancel hocus
	{
		int sts = -1;
		if (rec > 0) if (rHCA.read (rec) > 0) if ((sts = rHCA.sts) == 0)
		{
			rHCA.reg2 = ctl.reg_nbr;
			rHCA.dat2 = ctl.date;
			rHCA.tim2 = ctl.time;
			rHCA.sts = 2; // cancelled
			sts = rHCA.write (rec) < 1 ? -1 : 0;
		}
		// Status -1 means rec was below 1, the read failed or the write failed; a record already
		// at status 2 reports CancelStatus=2.
		if (sts != 0) rHCA.error (new IOException ("CancelStatus=" + sts), false);
	}
	// ------------------------------------------------------
	static boolean isReady () // return true, if hocus either in pending
        {                         // position or already ready
		if (rHCA.recno < 1) { append (rHCA.key); return false; }
		if (rHCA.read (rHCA.recno) < 1) return false; // something went wrong
		return rHCA.sts > 0;
	}
	// ------------------------------------------------------
	static int finish () // stop hocus, get status
        {
		if (mon.hocus < 0) return 0;
		mon.hocus = 1;
		// mon.hocus is 1 only during this call and -1 afterwards, so a repeat finish returns 0 at
		// once. A result of 0 or more cancels the record and returns -1.
		int sts = (RunTime.get().panel.clearLink (Mnemo.getInfo (26), 129));
		mon.hocus = -1;
		if (sts >= 0)
		{
			cancel (rHCA.recno); // set status=2
			return -1;
		}
		Log.group (HoCus.class).info ("Id=" + rHCA.id + ", Pb=" + rHCA.pb);
		return rHCA.sts;
	}
}
