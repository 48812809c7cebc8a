package com.norsarel.asr;

import com.norsarel.jutils.Log;

/**
 * Customer actions: customer entry from the local customer file (S_HSHCLU, records C1 to C4
 * and the country records read by the customer parser), customer lines on the receipt and the
 * customer discount line.
 */
class GdCusto extends Action
{
	/** Reads the country records of the customer (C5 and up) and decides if it may buy. */
	public static ICustomerParser customerParser = null;

	/**
	 * Checks a customer or personnel card in the input: special card rules of type 'C' reduce it
	 * to its number, which may not be longer than len digits. The returned code is 0 when valid.
	 */
	static ErrorCode chk_cusspc(int len)
	{
		ErrorCode sts = ean_reduce('C', len);

		if (sts.isFailed())
			return sts;

		// The card reduction can still leave no digits; that is an error instead of a lookup of an
		// empty number.
		return input.getNum() < 1 ? ErrorCode.tooFewDigits() : ErrorCode.ok();
	}

	/**
	 * Books the customer discount of itm.crd on the transaction rebate register sc.
	 */
	static void dsc_line(int sc)
	{
		if (itm.crd == 0)
			return;

		// When no register record is found, the line keeps the text already in itm.text.
		int rec = reg.find(4, sc);

		if (rec > 0)
		{
			lREG.read(rec, -1);
			itm.text = lREG.text;
		}

		itm.spf3 = sc;

		accumReg(4, sc, 0, itm.crd);
		Itmdc.IDC_write(IdcType.TRANSACTION_DISCOUNT, sc, itm.sit, itm.number, 0, itm.crd);
		GdSales.itm_tally(0, itm.crd);

		prtLine.init(itm.text).upto(40, editMoney(0, itm.crd)).book(3);
		// The discount is booked, written and printed before it is added to the transaction
		// amount, and the balance is recomputed only after that.
		tra.amt += itm.crd;
		GdTrans.tra_balance();
	}

	/** Prints the customer number on the receipt. */
	static void printCustomerNumber()
	{
		if (cus.getNumber() == null || cus.getNumber().length() == 0)
			return;

		prtLine.init(Mnemo.getText(15)).upto(40, cus.getNumber()).book(3);
	}

	/** Prints name, second name, address and city of the customer unless a listener vetoes. */
	static void printCustomerData()
	{
		if (publishEvent(null, ActionEvent.PRINT_CUSTOMER_DATA, cus).isAnyError())
			return;

		String[] lines = { cus.getName(), cus.nam2, cus.getAddress(), cus.getCity() };

		for (int ind = 0; ind < lines.length; ind++)
			if (lines[ind] != null && lines[ind].trim().length() > 0)
				prtLine.init(lines[ind].trim()).book(3);
	}

	/**
	 * Reads customer nbr from the customer file into c. c is left as it was when the customer is
	 * not on file; the returned code is 0 when it was read and may buy.
	 */
	static ErrorCode cus_find(String nbr, CustomerData c)
	{
		HshIo lCLU = Table.lUpdateCLU;
		// Every record key is its two-letter type plus this code: the trimmed number filled to 14
		// characters with spaces, the most digits chk_cusspc lets through from action1.
		String code = leftFill(nbr.trim(), 14, ' ');

		// Without the customer file, c is not touched.
		if (lCLU == null)
			return ErrorCode.unavailable();

		if (lCLU.find("C1" + code) < 1)
			return ErrorCode.invalidData();

		try
		{
			// From here c is changed. A failed number scan leaves it partly filled, which is why
			// action1 reads into a new customer.
			c.number = nbr.trim();
			// Each record is read past its fixed part. The fields then follow at fixed widths, so
			// the order and widths of the scans are the record layout.
			lCLU.skip(lCLU.fixSize);
			c.spec = lCLU.scanNum(2);
			c.branch = lCLU.scanNum(2);
			c.rate = lCLU.scanNum(4);
			c.dscnt = lCLU.scanNum(4);
			c.extra = lCLU.scanNum(4);
			c.limchk = lCLU.scanNum(8);
			c.limcha = lCLU.scanNum(8);
			c.name = lCLU.scan(30).trim();

			// C2, C3 and C4 are optional. A missing record leaves its fields in c as they were.
			if (lCLU.find("C2" + code) > 0)
			{
				lCLU.skip(lCLU.fixSize);
				c.age = lCLU.scanNum(2);
				c.adrs = lCLU.scan(30).trim();
				c.city = lCLU.scan(30).trim();
			}

			if (lCLU.find("C3" + code) > 0)
			{
				// Two more characters than in C2 and C4 come before the second name.
				lCLU.skip(lCLU.fixSize + 2);
				c.nam2 = lCLU.scan(30).trim();
			}

			if (lCLU.find("C4" + code) > 0)
			{
				lCLU.skip(lCLU.fixSize);
				c.taxPayerCondition = lCLU.scanNum(2);
				c.documentType = lCLU.scanNum(2);
				// Four characters between the document type and the document number are passed
				// over.
				lCLU.skip(4);
				c.documentNumber = lCLU.scan(11).trim();
				c.state = lCLU.scan(30).trim();
				c.zipCode = lCLU.scan(10).trim();
			}
		}
		catch (NumberFormatException e)
		{
			lCLU.error(e, false);
			return ErrorCode.readError();
		}

		// The parser may refuse a customer that is on file. The refusal carries no message, and c
		// stays filled.
		if (customerParser != null)
		{
			customerParser.parse(lCLU, c.number, c);

			if (!customerParser.isAvailable(c))
				return ErrorCode.createNoMessage();
		}

		return ErrorCode.ok();
	}

	/** Prints and shows the customer of the transaction. */
	private static void cus_show()
	{
		tra.stat = 1;

		// Outside an active transaction the customer is only shown, not printed.
		if (tra.isActive())
		{
			printCustomerNumber();
			printCustomerData();
		}

		cusLine.init(cus.getName()).show(IGdPos.DSP_DISPLAY_12);
		showShopper();
		Log.group(GdCusto.class).info("Customer " + cus.getNumber() + " " + cus.getName());
	}

	/**
	 * Change of customer in the transaction: the number in the input; recorded in the data
	 * collect so a resumed transaction gets the same customer.
	 */
	@Override
	ErrorCode action0(int spec)
	{
		ErrorCode sts = action1(spec);

		// The change is recorded only when the lookup succeeded inside a transaction.
		if (sts.isOk() && tra.isActive())
			Itmdc.IDC_write(IdcType.SALESPERSON, trx_pres(), 2, cus.getNumber(), 0, 0);

		return sts;
	}

	/**
	 * Customer entry: the customer number (or customer card) in the input is looked up in the
	 * customer file.
	 */
	@Override
	ErrorCode action1(int spec)
	{
		ErrorCode sts;

		// 14 is the key width cus_find fills to.
		if ((sts = chk_cusspc(14)).isFailed())
			return sts;

		// A listener can refuse the search before the file is read.
		if ((sts = publishEvent(this, ActionEvent.SEARCH_CUSTOMER, input.pb)).isFailed())
			return sts;

		// The customer record is read into a new customer, which is the customer of the
		// transaction while it is read (the customer parser works on that one); the previous
		// customer is put back when the read fails.
		CustomerData old = cus;
		cus = Customer.create();
		if ((sts = cus_find(input.pb, cus)).isFailed())
		{
			cus = old;
			return sts;
		}

		cus_show();
		return ErrorCode.ok();
	}

	/**
	 * Hoc-Us request: the number in the input is added to the Hoc-Us file (S_HCA) and the
	 * terminal waits (Mnemo info 26) until the request is set ready there, which the idle loop
	 * watches; the operator's clear cancels the request.
	 */
	@Override
	ErrorCode action2(int spec)
	{
		// mon.hocus is set before append, so a 0 found afterwards is taken as the request being
		// unavailable.
		mon.hocus = 1;
		HoCus.append(input.pb.trim());
		if (mon.hocus == 0)
			return ErrorCode.unavailable();
		// A negative result of finish is the cancel.
		return HoCus.finish() < 0 ? ErrorCode.cancelled() : ErrorCode.ok();
	}
}
