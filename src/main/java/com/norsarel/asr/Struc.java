package com.norsarel.asr;

import com.norsarel.jutils.Log;

/**
 * Static POS data shared by every action: the item/transaction/terminal/customer records, the
 * parameter tables (tenders, taxes, options, texts, selections ...) loaded by Param/Param_v3, the
 * display and print lines and the look-up files. Everything is used unqualified by the Basis
 * descendants.
 */
public class Struc extends Table
{
	/* ---------------------------------------------------------------- records */

	/** Current item. */
	static Itemdata itm;
	/** Item looked up last (PLU). */
	static Itemdata plu;
	/** Department look-up record. */
	static Itemdata dlu;
	/** Previous item (for item modifiers). */
	static Itemdata pit;
	/** Referenced item. */
	static Itemdata ref;
	/** Data collect item. */
	static Item dci;
	/** Current transaction. */
	static Transact tra;
	/** Resumed/suspended transaction data. */
	static Transact dct;
	/** Current customer. */
	static CustomerData cus;
	/** Card data of the last card read. */
	static PayCards ecn;
	/** Event table cursor, shared with the Engine, which takes it when it is created. */
	static EventMgr event = eventCursor();
	/** Operator input buffer. */
	public static ConIo input;
	/** Runtime monitors. */
	static Monitors mon = new Monitors();
	/** Network access to the store server. */
	static NetIo netio;
	/** File access client (compatibility 2). */
	static FileAccessClient fileAccessIo;

	/* ---------------------------------------------------------------- lines */

	/** Receipt/journal print line. */
	static LinIo prtLine = new LinIo("PRT", 0, 40);
	/** Operator display line 1. */
	static LinIo dspLine = new LinIo("DSP", 0, 20);
	/** Operator display line 2 (prompts). */
	static LinIo oplLine = new LinIo("OPL", 0, 20);
	/** Customer display line. */
	static LinIo cusLine = new LinIo("CUS", 0, 20);
	/** Status line. */
	static LinIo stsLine = new LinIo("STS", 0, 20);
	/** Header line (date/time). */
	static LinIo hdrLine = new LinIo("HDR", 0, 20);
	/** Identification line (terminal/checker). */
	static LinIo idsLine = new LinIo("IDS", 0, 20);

	/** Name of the picture shown on the operator screen. */
	static String dspBmap = "";
	/** Id of the short instruction shown. */
	static String dspSins = "";
	/** Header of the price inquiry dialog. */
	static String inq_line = "";
	/** Time format taken from the trailer line. */
	static String timeFormat = "";

	/* ---------------------------------------------------------------- parameters */

	/** Terminal options (P_REG options 0..99). */
	static int[] options = new int[100];
	/** Version numbers (0 software, 1 LAN protocol, 2 parameters, 3 data). */
	static int[] version = new int[4];
	/** Version texts. */
	static String[] vrs_tbl = { "Version ", "Protocol ", "Param ", "Data " };
	/** Tender media. */
	static TndMedia[] tnd;
	/** Tax rates. */
	static TaxRates[] vat;
	/**
	 * Six extra tax tables, each made by newTaxes like vat.
	 */
	static TaxRates[] additionalTax1;
	static TaxRates[] additionalTax2;
	static TaxRates[] additionalTax3;
	static TaxRates[] additionalTax4;
	static TaxRates[] additionalTax5;
	static TaxRates[] additionalTax6;
	/** Rebate (discount) groups by item sit. */
	static Rebate[] rbt;
	/** Mix-match data of the current item. */
	static MixMatch mxm = new MixMatch();
	/** End-of-day report types (terminal) and end-of-checker types. */
	static EodTypes[] eod = new EodTypes[0];
	static EodTypes[] eoc = new EodTypes[0];
	/** Age limits of the item age classes for checkers and customers. */
	static int[] ckr_age = new int[10];
	static int[] cus_age = new int[10];
	/** Tare weights. */
	static int[] tare_tbl = new int[10];
	/** Reason codes used by the item modifiers. */
	static int[] rcd_tbl = new int[10];
	/** Tender keys. */
	static int[] tnd_tbl = new int[10];
	/** Cash keys (amounts). */
	static long[] csh_tbl = new long[10];
	/** Direct keys: &gt;0 department, &lt;0 PLU (plu_tbl). */
	static int[] dir_tbl = new int[10];
	static String[] dir_txt = new String[10];
	static String[] plu_tbl = new String[10];
	static String[] plu_txt = new String[10];
	/** Selection menus (texts of the dyna keys). */
	static String[][] sel_tbl = new String[10][10];
	static String[][] sel_txt = new String[10][10];
	/** Key captions. */
	static String[] key_txt = { "", "", "" };
	/** Receipt header and messages. */
	static String[] head_txt = new String[10];
	static String[] mess_txt = new String[10];
	/** Trailer line of the receipt. */
	static String trl_line = rightFill("", 40, ' ');
	/** Cash denominations. */
	static String[] dnom_tbl = new String[0];
	/** Special EAN rules (id, type, 2 reserved, 16 pattern chars). */
	static String[] ean_16spec = new String[0];
	/** Check digit weights (right aligned). */
	static String ean_weights = "3131313131313131313131";
	static String lbl_weights = "3131313131313131313131";
	/** Trunk weighed items to the unit. */
	static Boolean configTrunkWeigtedItems = Boolean.FALSE;

	/* ---------------------------------------------------------------- look-up files */

	static HshIo lDLU;
	static HshIo lDBL;
	static HshIo lSIN;
	static HshIo lPWD;
	static HshIo lCIN;
	static HshIo lCGR;
	static HshIo lRLU;
	static SeqIo lJRN;
	/**
	 * The only look-up file opened with the class itself; the others are made in initBasic.
	 */
	static DatIo lBOX = new DatIo("BOX", 0, 48);
	static LocalSAR rSAR;
	static LocalHCA rHCA;
	/** LAN file handed to the network. */
	static String lFile = "LAN";

	/* ---------------------------------------------------------------- init */

	static
	{
		// Ten tender media, all set up, so no slot is ever null.
		tnd = new TndMedia[10];
		for (int i = 0; i < tnd.length; i++)
			tnd[i] = new TndMedia();
		tnd[0].dec = 2;
		vat = newTaxes(10);
		additionalTax1 = newTaxes(10);
		additionalTax2 = newTaxes(10);
		additionalTax3 = newTaxes(10);
		additionalTax4 = newTaxes(10);
		additionalTax5 = newTaxes(10);
		additionalTax6 = newTaxes(10);
		rbt = new Rebate[10];
		for (int i = 0; i < rbt.length; i++)
			rbt[i] = new Rebate();
		// Text tables start as empty strings, not null.
		for (int i = 0; i < 10; i++)
		{
			dir_txt[i] = plu_tbl[i] = plu_txt[i] = "";
			head_txt[i] = mess_txt[i] = "";
		}
		// Field initializers run in textual order before this block. The event cursor is therefore
		// already made, before the terminal control and the records exist.
		input = new ConIo(40);
		ctl = Terminal.create();
		newRecords();
	}

	/** New (empty) item, transaction and customer records. */
	static void newRecords()
	{
		// Every call replaces all records, so references taken earlier keep the old objects.
		itm = Item.create();
		plu = Item.create();
		dlu = Item.create();
		pit = Item.create();
		ref = Item.create();
		dci = Item.create();
		cus = Customer.create();
		ecn = new PayCards();
		tra = Transact.create();
		dct = Transact.create();
	}

	static TaxRates[] newTaxes(int n)
	{
		TaxRates[] t = new TaxRates[n];
		for (int i = 0; i < n; i++)
		{
			t[i] = new TaxRates();
			// Tax texts start empty, never null.
			t[i].text = "";
		}
		return t;
	}

	/**
	 * Basic start-up of the data: opens the terminal files and the look-up files, creates the
	 * records, the event cursor when the class could not and the network access.
	 */
	static void initBasic()
	{
		Log.group(Struc.class).info("initBasic REG=" + REG + " STO=" + STO);
		// The terminal files must be open before the records are remade and lPOS is read.
		Table.openFiles();

		lDLU = new HshIo("DLU", 4, 54, 0, false);
		lDBL = new HshIo("DBL", 8, 50, 0, false);
		lSIN = new HshIo("SIN", 8, 90, 0, false);
		lPWD = new HshIo("PWD", 8, 10, 0, false);
		lCIN = new HshIo("CIN", 16, 80, 0, false);
		lCGR = new HshIo("CGR", 16, 80, 0, false);
		lRLU = new HshIo("RLU", 16, 80, 0, false);
		lJRN = new SeqIo("JRN", 0, 44);
		rSAR = new LocalSAR();
		rHCA = new LocalHCA();

		// The records are made again here, after the files are open, replacing those from the
		// static block.
		newRecords();
		netio = NetIo.get();

		// The date and time are set before the transaction number is taken from the first POS
		// record.
		ctl.setDatim();
		lPOS.read(1);
		ctl.tran = lPOS.trans;
		// Only a cursor the class could not make is created here, so one made earlier is kept.
		if (event == null)
			event = new EventMgr();
	}

	/** The event cursor made with the class; null when the event table cannot be read yet. */
	private static EventMgr eventCursor()
	{
		try
		{
			return new EventMgr();
		}
		catch (RuntimeException e)
		{
			Log.group(Struc.class).warn("event table not read: " + e);
			return null;
		}
	}

	/* ---------------------------------------------------------------- helpers */

	/** Miscellaneous (non-sale) transaction codes: 33 misc and 60..99 special. */
	static boolean isMiscTransaccion(int code)
	{
		// Codes 60 to 99 count, except the change-password code. The misc code counts on its own.
		return code == Transaction.AC_MISC || code >= 60 && code < 100 && code != Transaction.AC_CHANGE_PASSWORD;
	}

	/** The transaction view (journal window) can be used: option 11 bit 0x40 clear. */
	static boolean isTransViewAvailable()
	{
		return (options[11] & 0x40) == 0;
	}

	/** Index of the tax with the rate (tenths of percent), -1 when none. */
	static int getVatId(int rate)
	{
		// Slot 0 matches only through the final fallback, so a rate of 0 picks a later slot
		// holding 0 first. For example, rates {0, 70, 0} and rate 0 give index 2. A nonzero rate
		// not in the table gives -1.
		for (int ind = 0; ind < vat.length; ind++)
			if (vat[ind].rate == rate && (ind > 0 || rate != 0))
				return ind;
		return rate == 0 ? 0 : -1;
	}

	/* ---------------------------------------------------------------- nested records */

	/** Discount (rebate) group. */
	static class Rebate
	{
		String text;
		int rate, rate_item, rate_ival;
		long amt;
		Sales dsc_sls = new Sales();
		Sales pnt_sls = new Sales();
	}

	/** Mix-match texts of the current item. */
	static class MixMatch
	{
		String text = "";
		String qual = "";
	}

	/**
	 * Suspended transaction (SAR) record, hash file S_HSHSAR.DAT: key(16) stat reg(3 hex)
	 * tran(4) ckr(3) date(6) time(6). find() reads the record and writes this terminal's status
	 * into it when the record is free ('S') or already held by this register.
	 */
	static class LocalSAR extends HshIo
	{
		char stat;
		int reg, tran, ckr, date, time;

		LocalSAR()
		{
			super("SAR", 16, 48, 1, false);
		}

		public int find(String key)
		{
			// The fields are input and output. They hold the wanted status before the call and the
			// record's values after it, so the wanted values are saved before scanning overwrites
			// them.
			char want = stat;
			int myReg = reg, myTran = tran, myCkr = ckr, myDate = date, myTime = time;
			String k = editTxt(key, fixSize);
			int sts = super.find(k);
			// No record, or an error, comes back unchanged and nothing is written.
			if (sts < 1)
				return sts;
			try
			{
				skip(fixSize);
				stat = scan();
				reg = scanKey(3);
				tran = scanNum(4);
				ckr = scanNum(3);
				date = scanNum(6);
				time = scanNum(6);
			}
			catch (RuntimeException e)
			{
				error(e, false);
				return -1;
			}
			// The record is taken over only when it is free ('S') or already held by this
			// register. When it is held by another register, the fields show that holder, and the
			// caller sees that stat differs from the wanted status.
			if (want != stat && (stat == 'S' || reg == myReg))
			{
				init(' ').push(k).push(want).push(editKey(myReg, 3)).push(editNum(myTran, 4))
						.push(editNum(myCkr, 3)).push(editNum(myDate, 6)).push(editNum(myTime, 6));
				rewrite(recno, 0);
			}
			return sts;
		}
	}

	/**
	 * Hoc-Us request record (shared file S_HCA.DAT): key(16) sts(1) reg1(3 hex) ckr(3) dat1(6)
	 * tim1(6) reg2(3 hex) dat2(6) tim2(6).
	 */
	static class LocalHCA extends DatIo
	{
		String key = "";
		int sts, reg1, ckr, dat1, tim1, reg2, dat2, tim2;

		LocalHCA()
		{
			super("HCA", 16, 64);
			open("data", "S_HCA.DAT", 1);
		}

		public int read(int rec)
		{
			int len = super.read(rec);
			// Only a number error is caught here.
			if (len > 0)
				try
				{
					key = scan(16);
					sts = scanNum(1);
					reg1 = scanKey(3);
					ckr = scanNum(3);
					dat1 = scanNum(6);
					tim1 = scanNum(6);
					reg2 = scanKey(3);
					dat2 = scanNum(6);
					tim2 = scanNum(6);
				}
				catch (NumberFormatException e)
				{
					error(e, false);
					return -1;
				}
			return len;
		}

		/**
		 * Writes the record rec and returns rec, 0 on failure; rec 0 appends a new record (recno
		 * set to it) and returns 0, or -1 on failure.
		 */
		int write(int rec)
		{
			init(' ').push(editTxt(key, 16)).push(editNum(sts, 1)).push(editKey(reg1, 3)).push(editNum(ckr, 3))
					.push(editNum(dat1, 6)).push(editNum(tim1, 6)).push(editKey(reg2, 3))
					.push(editNum(dat2, 6)).push(editNum(tim2, 6));
			// A rec below 1 appends the record after the last one.
			int to = rec < 1 ? getSize() + 1 : rec;
			// recno is cleared first, so it matches the target only when rewrite actually stored
			// the record.
			recno = 0;
			rewrite(to, 0);
			// An append reports success as 0, unlike a write to an existing record, which returns
			// rec.
			if (rec < 1)
				return recno == to ? 0 : -1;
			return recno == to ? rec : 0;
		}
	}
}
