/*
 * Lets the operator reprint vouchers kept by the persistent printing station. Vouchers still under
 * the reprint limit are offered in a menu with an "all" entry first, and the chosen ones are
 * queued as temporary validations inside a miscellaneous transaction. Each reprinted voucher's
 * counter is incremented, and the persistent file is saved before the misc transaction closes.
 */
package com.norsarel.asr;

import com.norsarel.asr.PersistentPrintingStation.ValidationData;
import com.norsarel.asr.annotation.POSConfig;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.List;

public class ActionReprintVouchers extends ActionStub implements IEventListener
{
	@POSConfig
	private String configMessageAll = "TODOS LOS COMPROBANTES";
	@POSConfig
	private String configMessageSelectVoucher = "SELECCIONE COMPROBANTE";
	@POSConfig
	private String configMessageSelect = "SELECCIONE";
	@POSConfig
	private String configMessageNoVouchers = "NO HAY COMPROBANTES DISPONIBLES";
	@POSConfig
	private String configMiscSubCode;
	@POSConfig
	private int configMenuId;
	@POSConfig
	private int configMaximumReprint;

	public ErrorCode action0( Event event, RunTime runtime, int eventCode )
	{
		List<ValidationData> ps = ValidationMgr.getInstance().persitentPrintingStation.getValidations();
		List<ValidationData> ls = new ArrayList<ValidationData>();

		for ( ValidationData data : ps )
		{
			// A limit of 0 means unlimited; with a limit of 2, a voucher already reprinted twice
			// is left out.
			if ( configMaximumReprint == 0 || data.reprint < configMaximumReprint )
			{
				ls.add( data );
			}
		}

		Log.group( this.getClass() ).info( "Total vouchers in persitent file: " + ps.size() );

		// Null means no vouchers were available or the menu was not confirmed; the method then
		// returns an error without a message.
		ls = doSelect( ls );
		if ( ls != null )
		{
			Log.group( this.getClass() ).info( "Selected vouchers: " + ls.size() );
			runtime.transaction.startMiscTransaction( configMenuId, configMiscSubCode );
			for ( ValidationData data : ls )
			{
				Log.group( this.getClass() ).info( "Reprint vocuher: name=" + data.name + ", validation code=" + data.validationCode + ", station=" + data.station );
				// The counter is incremented before save so the new count is written to the
				// persistent file.
				data.increment();
				SimpleValidationLine lines[] = PersistentPrintingStation.create( data );
				runtime.validationMgr.addTemporaryValidation( Item.create(), 2, "", lines, data.station, 3, 0, 0, 0, false );
			}
			ValidationMgr.getInstance().persitentPrintingStation.save();
			runtime.transaction.closeMiscTransaction( 0 );
			return ErrorCode.ok();
		}

		return ErrorCode.createNoMessage();
	}

	private List<ValidationData> doSelect( List<ValidationData> ls )
	{
		if ( ls.size() == 0 )
		{
			RunTime.get().panel.clearLink( configMessageNoVouchers, 1 );
			return null;
		}
		// Menu code 0 is the "all" entry and code j selects ls.get(j - 1); with three vouchers,
		// the arrays hold four entries.
		int count = ls.size() + 1;
		String ss[] = new String[count];
		String cs[] = new String[count];
		int j = 1;
		ss[0] = configMessageAll;
		cs[0] = "0";
		for ( ValidationData d : ls )
		{
			ss[j] = d.name != null ? d.name : "# " + d.validationCode;
			cs[j] = "" + j;
			++j;
		}
		DataEntryMenuInput menu = DataEntryUtils.createMenuInput( configMessageSelectVoucher, configMessageSelect, configMessageSelect, ss, cs );
		if ( menu.execute() )
		{
			// The first |-separated field of the result is the chosen code.
			int index = Util.parseInt( menu.getResult().split( "\\|" )[0] );
			if ( index == 0 )
				return ls;
			List<ValidationData> rs = new ArrayList<ValidationData>();
			rs.add( ls.get( index - 1 ) );
			return rs;
		}
		return null;
	}

	@Override
	public EventResponse onEvent( RunTime runtime, Object arg1, ActionEvent event, Object arg3 )
	{
		if ( event == ActionEvent.INIT_POS )
		{
			// Integer.parseInt throws NumberFormatException if MiscSubCode is not configured as a
			// number. Sub code 1 is registered as well.
			runtime.validationMgr.persitentPrintingStation.addDontClearOnMiscSubCode( Integer.parseInt( configMiscSubCode ) );
			runtime.validationMgr.persitentPrintingStation.addDontClearOnMiscSubCode( Integer.parseInt( "01" ) );
		}
		return EventResponse.ok();
	}
}
