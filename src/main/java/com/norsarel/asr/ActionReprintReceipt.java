package com.norsarel.asr;

import org.xml.sax.Attributes;

public class ActionReprintReceipt extends ActionStub implements IPOSConfigure, IEventListener
{
	private boolean enableReprint = false;

	public ErrorCode action0( Event event, RunTime runtime, int eventCode )
	{
		if ( enableReprint )
		{
			( (Fiscal) runtime.fiscal ).printDuplicateReceipt();
			return ErrorCode.ok();
		}
		else
			return ErrorCode.unavailable();
	}

	@Override
	public EventResponse onEvent( RunTime runtime, Object arg1, ActionEvent event, Object arg3 )
	{
		if ( event == ActionEvent.END_TRANSACTION )
		{
			Transaction tran = runtime.transaction;
			// Reprint is allowed only after a completed sale or void, neither suspended nor
			// cancelled (a cancel or suspend ends with END_TRANSACTION after CANCEL_TRANSACTION).
			enableReprint = ( tran.isAnySaleTransaction() || tran.isAnyVoidTransaction() ) && !tran.isSuspended() && !tran.isCanceled();
		}
		else if ( event == ActionEvent.CANCEL_TRANSACTION )
			enableReprint = false;
		return EventResponse.ok();
	}

	@Override
	public void configure( String name, Attributes attrs, String value )
	{
	}
}
