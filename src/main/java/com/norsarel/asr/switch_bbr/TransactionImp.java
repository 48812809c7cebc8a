/*
 * Tracks whether a tender transaction is open and holds the tenders validated while it is open. It
 * reacts to runtime events because it registers itself as a listener on construction.
 * beginTransaction opens a transaction and empties the list; endTransaction, abortTransaction and
 * cancelTransaction close it and empty the list. onEvent sends events to these methods and returns
 * a failure response when authorization or validation fails, or null otherwise.
 */
package com.norsarel.asr.switch_bbr;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Tender;
import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransactionImp implements ITransaction, IEventListener
{
	private boolean openTransaction = false;
	private List<Tender> tenders;
	private Map printerDefinition;
	public TransactionImp()
	{
		tenders = new ArrayList<Tender>();
		// Registers this instance so that onEvent receives runtime events from construction
		// onward.
		RunTime.addEventListener(this);
	}
	@Override
	public void init(Map printerDefinition)
	{
		this.printerDefinition = printerDefinition;
	}

	@Override
	public boolean beginTransaction(long sequenceNumber, int checker)
	{
		Log.group(this.getClass()).info("Begin Transaction: "+getClass());
		openTransaction = true;
		tenders.clear();
		return true;
	}

	@Override
	public boolean endTransaction()
	{
		// Only the log line depends on the open flag, so calling this on a closed transaction
		// still resets the flag and the list.
		if(isOpen())
			Log.group(this.getClass()).info("End Transaction: "+getClass());
		openTransaction = false;
		tenders.clear();
		return true;
	}

	@Override
	public boolean isOpen()
	{
		return openTransaction;
	}

	@Override
	public boolean abortTransaction()
	{
		Log.group(this.getClass()).info("Abort Transaction");
		openTransaction = false;
		tenders.clear();
		return true;
	}

	@Override
	public boolean authorize(List<Tender> tenders)
	{
		Log.group(this.getClass()).info("Authorize");
		// The passed list is not inspected, so the result depends only on whether a transaction is
		// open.
		return isOpen();
	}

	@Override
	public boolean cancelTransaction()
	{
		Log.group(this.getClass()).info("Cancel Transaction {"+openTransaction+"}");
		openTransaction = false;
		tenders.clear();
		return true;
	}

	@Override
	public Object getObject(String id)
	{
		return null;
	}

	public void removeLast()
	{
		if(tenders.size() > 0)
			tenders.remove(tenders.size() - 1);

	}

	@Override
	public boolean validate(Tender tender)
	{
		Log.group(this.getClass()).info("Validate");
		if (!openTransaction)
			return false;
		// Tenders are appended in the order they are validated, which is the order removeLast
		// relies on.
		tenders.add(tender);
		return true;
	}
	public Map getPrinterDefinition() {
		return printerDefinition;
	}
	/**
	 * Counts held tenders whose code equals tnd; for example, codes 1, 2 and 1 with tnd 1 give 2.
	 */
	public int numberTenders(int tnd) {
		Iterator iter = tenders.iterator();
        int size = 0;

        while (iter.hasNext()) {
			Tender element = (Tender) iter.next();
			if (element.getTenderCode() == tnd) {
				size++;
			}
        }
        return size;
	}
	public int size() {
		return tenders.size();
	}
	public void clearTenders() {
		tenders.clear();
	}
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value)
	{
		if(openTransaction && name.equals(ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS))
		{
            boolean rta = authorize(runtime.transaction.getTenders());
            if (!rta)
                return EventResponse.failed(ErrorCode.authorizationFailed(), null);
        } 
		else if(openTransaction && name.equals(ActionEvent.FINALIZED_TRANSACTION))
			endTransaction();
		else if(openTransaction && name.equals(ActionEvent.VALIDATE_TENDER))
		{
        	boolean rta = validate(runtime.tender);
        	if(!rta)
        		return EventResponse.failed(ErrorCode.invalidData(), null);
		} 
		else if (openTransaction && name.equals(ActionEvent.CANCEL_TRANSACTION)) 
        	cancelTransaction();
		else if (name == ActionEvent.REVERT_TENDER_TOTAL)
			clearTenders();
		// A null result signals that this listener has no objection to the event.
		return null;
	}
}
