/*
 * Runs a generic misc layaway operation. action0 looks up a layaway in the statuses configured for
 * this operation and lets the optional callback reject it. It then records the layaway's data
 * entries, print data and voucher in a misc transaction that it closes straight away. onEvent only
 * adds the sreg when that transaction commits without cancel.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.jutils.Log;

import org.apache.log4j.Level;

public class OperationGenericMisc implements IOperation
{
	/**
	 * Lets the creator accept or reject a found layaway before any transaction is started.
	 */
	public interface IValidateLayaway
	{
		boolean valid(Layaway layaway);
	}

	private final Config config = new Config();
	private final OperationType operation = OperationType.GENERIC_MISC;
	private final SafConnection connection = new SafConnection();
	private final IValidateLayaway callback;
	private Layaway layaway;

	public OperationGenericMisc(IValidateLayaway callback)
	{
		this.callback = callback;
	}

	@Override
	public ErrorCode action0(Event event, RunTime runtime, int spec)
	{
		layaway = DataEntry.doLayaway(connection, operation, spec, Config.getConfig(operation).queryStatus);

		if (layaway != null)
		{
			try
			{
				// A null callback accepts every layaway; a rejected one starts no transaction but
				// still returns LayawayHelper.end().
				if (callback == null || callback.valid(layaway))
				{
					runtime.transaction.startMiscTransaction(Config.getConfig(operation).menu, Config.getConfig(operation).miscSubCode);

					LayawayHelper.addDataEntry(layaway);
					LayawayHelper.addPrintData(layaway, null);
					LayawayHelper.addVoucher(operation);

					runtime.transaction.closeMiscTransaction(0);
				}

				return LayawayHelper.end();
			}
			catch (RuntimeException e)
			{
				// A runtime failure while building the transaction shows the offline message and
				// returns invalidData.
				Log.stackTrace(Level.ERROR, getClass(), e);
				runtime.panel.clearLink(Config.LayawayServiceOfflineMessage, 1);
			}
		}

		return ErrorCode.invalidData();
	}

	@Override
	public void clear()
	{
		layaway = null;
	}

	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value)
	{
		if (event == ActionEvent.ALMOST_COMMITED_TRANSACTION)
		{
			boolean cancel = (boolean) value;

			if (!cancel)
			{
				this.config.addSreg(operation);
			}
		}
		
		return EventResponse.ok();
	}

	@Override
	public Layaway getLayaway()
	{
		return layaway;
	}

	@Override
	public boolean isMiscTransaction()
	{
		return RunTime.get().transaction.isMiscTransactionType(Config.getConfig(operation).miscSubCode);
	}

	@Override
	public boolean isMiscVoidTransaction()
	{
		return isMiscTransaction() && ClaConfiguration.isMiscVoidTransaction();
	}
}
