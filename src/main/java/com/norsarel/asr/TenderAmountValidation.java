/*
 * Checks whether a tender entered during a transaction import stays within the refund amount
 * available for its tender code. validateTender totals what is being tendered: the amount just
 * entered plus the sign-inverted amounts of matching tenders already in the transaction. It also
 * sums the available refund entries that match and whose data-entry condition holds. When the
 * available sum is smaller, it fails with the configurable error message; otherwise it returns
 * null.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.List;

public class TenderAmountValidation implements ITransactionImportValidation
{
	private static final String DEFAULT_ERROR_MESSAGE = "EXCEDE MONTO MAXIMO HABILITADO";
	private String errorMessage = DEFAULT_ERROR_MESSAGE;

	public EventResponse validateSaleItem(RunTime runtime, Item item, int reasonCode)
	{
		// Sale items are not checked; null is the same result validateTender gives when nothing
		// fails.
		return null;
	}

	public EventResponse validateTender(RunTime runtime, List tenderAvailables)
	{
		int tenderCode = runtime.getTender().getTenderCode();
		int subTenderCode = runtime.getTender().getSubTenderCode();

		long amt = runtime.getTender().getAmt();
		long amtf = runtime.getTender().getForeingCurrency();

		Tender tnd;

		// Only tenders with the same tender and sub-tender code count. A tender type whose unit is
		// zero or below uses the home-currency amount; any other uses the foreign-currency amount.
		// Either way the amount is added with its sign inverted.
		for (int i = 0; i < runtime.transaction.getTenders().size(); i++)
		{
			tnd = runtime.transaction.getTenders().get(i);
			Log.group(getClass()).info("validateTender:  -tnd.getForeingCurrency() " + -tnd.getForeingCurrency());
			if (Struc.tnd[tenderCode].unit <= 0)
			{
				if (tnd.getTenderCode() == tenderCode && tnd.getSubTenderCode() == subTenderCode) amt += -tnd.getAmt();
			}
			else
			{
				if (tnd.getTenderCode() == tenderCode && tnd.getSubTenderCode() == subTenderCode) amtf += -tnd.getForeingCurrency();
			}
		}

		TenderRefundAvailable tender;
		long amt2 = 0;
		long amt2f = 0;

		for (int index = 0; index < tenderAvailables.size(); index++)
		{
			tender = (TenderRefundAvailable) tenderAvailables.get(index);

			// Si no tiene DataEntry configurado el metodo funciona como siempre
			if (validateIfDataEntry(runtime, tender))
			{
				if (tender.getTenderCode() == tenderCode)
				{
					// A sub-tender code of 0 on either side acts as a wildcard, so an available
					// entry with sub-tender 0 counts for every sub-tender.
					if (tender.getSubTenderCode() == subTenderCode || tender.getSubTenderCode() == 0 || subTenderCode == 0)
					{
						if (Struc.tnd[tenderCode].unit <= 0)
						{
							amt2 += tender.getAmount();
						}
						else
						{
							amt2f += tender.getForeignAmount();
						}
					}
				}
			}
		}

		// A coin value above 1 is subtracted from the home amount only, e.g. amt 1000 with coin 5
		// is compared as 995.
		if (Struc.tnd[tenderCode].coin > 1)
		{
			amt -= Struc.tnd[tenderCode].coin;
		}

		if (Struc.tnd[tenderCode].unit <= 0)
		{
			if (amt2 < amt) return EventResponse.failed(ErrorCode.invalidData().getCode(), errorMessage);
		}
		else
		{
			Log.group(getClass()).info("validateTender:  amt2f " + amt2f + " amtf " + amtf + " " + amt + " " + amt2);

			// When no foreign amount is available, the foreign total is converted with fc2hc and
			// compared with the home-currency available sum instead.
			if (amt2f != 0)
			{
				if (amt2f < amtf) return EventResponse.failed(ErrorCode.invalidData().getCode(), errorMessage);
			}
			else
			{
				long amtConv;

				amtConv = Struc.tnd[tenderCode].fc2hc(amtf);
				Log.group(getClass()).info("validateTender:  amt2f " + amt2f + " amtf " + amtf + " " + amt + " " + amt2 + " " + amtConv);

				if (amt2 < amtConv) return EventResponse.failed(ErrorCode.invalidData().getCode(), errorMessage);
			}
		}

		return null;
	}

	/**
	 * Returns true when the entry has no data-entry condition. Otherwise it returns true only when
	 * the transaction's value for that data-entry equals one of the configured values.
	 */
	private boolean validateIfDataEntry(RunTime runtime, TenderRefundAvailable tender)
	{
		String ifDataEntry = tender.getIfDataEntry();
		Log.group(getClass()).info("validateIfDataEntry: DataEntry " + ifDataEntry);

		String val = runtime.transaction.getDataEntry(ifDataEntry);
		Log.group(getClass()).info("validateIfDataEntry val: " + val);

		if (ifDataEntry == null || ifDataEntry.length() == 0) return true;

		Object[] ifDataEntryValues = tender.getIfDataEntryValueArray();

		// A missing transaction value or value list rejects the entry.
		if (val == null || ifDataEntryValues == null) return false;
		for (int i = 0; i < ifDataEntryValues.length; i++)
		{
			Log.group(getClass()).info("validateTender: DataEntry" + ifDataEntry + " " + ifDataEntryValues[i] + " " + val);
			if (val.equals(ifDataEntryValues[i])) return true;
		}
		return false;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

}
