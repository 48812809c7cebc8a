/*
 * Delivers a layaway that is already paid. action0 looks it up with PAID as the only accepted
 * status, can require the current store to be its creation store, shows its items and records them
 * in a misc transaction that it closes straight away. When the transaction commits without cancel,
 * onEvent adds the sreg and reports the delivery through the SAF connection; when it finishes,
 * onEvent clears the prompts and shows the delivered message. The layaway field links action0 to
 * those events.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.StatusEnum;
import com.norsarel.jutils.Log;

import org.apache.log4j.Level;

public class OperationDelivery implements IOperation
{
	private final Config config = new Config();
	private final OperationType operation = OperationType.DELIVERY;
	private final SafConnection connection = new SafConnection();
	private Layaway layaway;

	@Override
	public ErrorCode action0(Event event, RunTime runtime, int spec)
	{
		layaway = DataEntry.doLayaway(connection, operation, spec, new StatusEnum[]
		{ StatusEnum.PAID });

		// A store mismatch returns invalidData before any transaction is started.
		if(layaway != null && Config.ControlDeliverySameStore && !LayawayHelper.controlSameStore(layaway.getCreationStore()))
		{
			return ErrorCode.invalidData();
		}
		
		if (layaway != null)
		{
			try
			{
				DataEntry.showItems(layaway);

				// The misc transaction starts after the items are shown, and importItems then adds
				// the layaway's items to it.
				runtime.transaction.startMiscTransaction(Config.getConfig(operation).menu, Config.getConfig(operation).miscSubCode, false, false, false, Config.FiscalDocument);

				LayawayHelper.importItems(operation, layaway);

				if (layaway != null)
				{
					LayawayHelper.addDataEntry(layaway);
					LayawayHelper.addPrintData(layaway, null);
					LayawayHelper.addVoucher(operation);

					runtime.transaction.closeMiscTransaction(0);
				}

				return LayawayHelper.end();
			}
			catch (RuntimeException e)
			{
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

		// Runs after the sreg block above for the same event, so the sreg is added before the
		// delivery is sent.
		if (event == ActionEvent.ALMOST_COMMITED_TRANSACTION)
		{
			boolean cancel = (boolean) value;

			if (!cancel)
			{
				connection.safDelivery(layaway);
			}
		}

		if (event == ActionEvent.FINALIZED_TRANSACTION)
		{
			boolean cancel = (boolean) value;

			if (!cancel)
			{
				runtime.displayOperationLineTitle("");
				runtime.displayOperationLinePrompt("");

				runtime.panel.clearLink(Config.LayawayDeliveredMessage, 1);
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
