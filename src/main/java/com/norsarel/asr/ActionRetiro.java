/*
 * Clears both running totals at BEGIN_TRANSACTION, then adds each counted entry. CASH_COUNT_COUNT
 * entries are added by denomination with their count, and CASH_COUNT_AMOUNT entries by tender code
 * with their position value. A negative entry fails the event unless the running total for its key
 * stays at zero or above.
 */
package com.norsarel.asr;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Lleva la cuenta, dentro de la transaccion, de lo ingresado por denominacion
 * y por medio de pago, y rechaza con el mensaje configurado en
 * configMessageNotFound un retiro mayor a lo disponible.
 */
public class ActionRetiro extends ActionStub implements IEventAction, IEventListener
{

	private final Map<Integer, Integer> moneyCount = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> amountCount = new HashMap<Integer, Integer>();
	private String configMessageNotFound;

	@Override
	public EventResponse onEvent( RunTime runtime, Object src, ActionEvent event, Object value )
	{
		if ( event == ActionEvent.BEGIN_TRANSACTION )
		{
			moneyCount.clear();
			amountCount.clear();
		}
		if ( event == ActionEvent.CASH_COUNT_COUNT )
		{
			Tender item = (Tender) value;
			int mny = item.getTenderAsItem().getDpt();
			int count = item.getTenderAsItem().getCnt();
			// Example: with 3 recorded for denomination 5, an entry of -4 gives -1 and is
			// rejected, while -3 leaves 0 and passes. A negative entry for a key never recorded is
			// always rejected.
			if ( count < 0 && ( moneyCount.get( mny ) == null || moneyCount.get( mny ) + count < 0 ) )
			{
				return EventResponse.failed( ErrorCode.unavailable(), configMessageNotFound );
			}
			addMoneyCount( mny, count );
		}
		if ( event == ActionEvent.CASH_COUNT_AMOUNT )
		{
			Tender item = (Tender) value;
			int mny = item.getTenderCode();
			// The cast keeps only the low 32 bits of the position value.
			int count = (int) item.getTenderAsItem().getPos();
			if ( count < 0 && ( amountCount.get( mny ) == null || amountCount.get( mny ) + count < 0 ) )
			{
				return EventResponse.failed( ErrorCode.unavailable(), configMessageNotFound );
			}
			addAmountCount( mny, count );
		}
		return SimpleEventResponse.ok();
	}

	private void addMoneyCount( int denom, int cnt )
	{
		// Seeding a missing key with 0 keeps the sum below from unboxing null.
		if ( moneyCount.get( denom ) == null )
			moneyCount.put( denom, 0 );
		moneyCount.put( denom, moneyCount.get( denom ) + cnt );
	}

	private void addAmountCount( int denom, int cnt )
	{
		if ( amountCount.get( denom ) == null )
			amountCount.put( denom, 0 );
		amountCount.put( denom, amountCount.get( denom ) + cnt );
	}

	public void configure( String name, Attributes attrs, String elementValue )
	{
		if ( name.equals( "MessageNotFound" ) )
			configMessageNotFound = elementValue;
	}

}
