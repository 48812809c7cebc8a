package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.List;
import java.util.Map;

/**
 * Sets the tender for a particular transaction, also searchs a valid sub tender
 */
public class AssignTender extends InputDataEntry implements IOptions
{
	/** Tender id */
	private String totalId;
	/** Subtender Id */
	private String subTenderId;
	
	/** Does not allow change greater */
	private boolean noChange = false;
	
	/** Numbers of decimals */
	private int decimals = 2;

	public AssignTender(String ID, Integer inputOrder)
	{
		super(ID, inputOrder);
	}

	public void create(final Map options)
	{
		// Check for the total ID
		if (options.get("1") == null)
			throw new RuntimeException("MUST DEFINE TOTAL ID");
		totalId = (String) options.get("1");
		
		// Subtender ID
		subTenderId = (String) options.get("2");
		
		// Use the no-change option for asure there is no change
		noChange = options.get("3") != null && options.get("3").equals("no-change");
		
		// Decimals
		if (options.get("4") != null)
			decimals = Util.parseInt(options.get("4").toString());
	}

	public boolean executeInput(final List<InputResult> actionResultList, Item item)
	{
		try
		{
			RunTime runtime = RunTime.get();

			// Search the tender by ID
			item.tenderAmount = Integer.parseInt(DataEntry.search(totalId, actionResultList).getResult());

			// Need to confirm if there is some change
			if (noChange && runtime.transaction.bal - item.tenderAmount < 0)
			{
				// Answer 1 rejects the input; any other answer caps the tender at the balance so
				// no change is given.
				int rta = runtime.panel.clearLink("VUELTO EXCEDIDO $ " + FmtIo.editDec(-(runtime.transaction.bal - item.tenderAmount),
						decimals) + " DESEA CONT?", 3);

				// Deny total if the amount rendered was incorrect
				if (rta == 1)
					return false;
				
				// Change tender amount to balance amount
				item.tenderAmount = runtime.transaction.bal;
			}

			// Search for the sub tender
			if (subTenderId != null)
				item.subTenderCode = Integer.parseInt(DataEntry.search(subTenderId, actionResultList).getResult());

			// The sub tender is optional and is only read when an ID was configured.
			return true;
		}
		catch (Exception e)
		{
			// A non-numeric or missing tender value rejects the input.
			Log.group(getClass()).error(e);
			return false;
		}
	}
}
