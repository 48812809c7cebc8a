/*
 * Runs a card balance enquiry: a configured data entry collects either typed card details or
 * magnetic tracks, which are sent to the switch as a "ConsultaSaldoTarjetaDinAbc" transaction. The
 * returned "Saldo" is shown on the panel. `configure` sets the data entry id that `action0` looks
 * up, and it stays 0 if no `dataEntryId` node is given.
 */
package com.norsarel.asr._switch;

import com.norsarel.asr.ActionStub;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.IEventAction;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;
import com.norsarel.switchclient.SwitchClient;
import com.norsarel.switchclient.payments.Transaction;
import com.norsarel.switchclient.sw.ISwitchMessage;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

public class ActionConsultaSaldoTarjetaDinAbc extends ActionStub  implements IEventAction {

	private int dataEntryId;
	
	public ErrorCode action0(Event event, RunTime rt, int qty) {
		Item item = Item.create();
		// When the data entry returns false, no switch call is made and the action goes to the
		// alternate path with invalid data.
		if (rt.dataEntryMgr.getDataEntry(dataEntryId).execute(item)){
			try{
				// Any non-empty MANUAL entry selects the typed number and date; the fields of the
				// other mode are still sent, as empty strings.
				boolean manual = item.getDataEntry("MANUAL").length() > 0;
				String track1 = "";
				String track2 = "";
				String nroTarj = "";
				String fechaVencimiento = "";
				if (manual){
					fechaVencimiento = item.getDataEntry("FECHA");
					nroTarj = item.getDataEntry("NRTARJ");
				}else{
					track1 = item.getDataEntry("TRCK1");
					track2 = item.getDataEntry("TRCK2");
					// The expiry is everything after the first '=' in track 2, so "123=2512" gives
					// "2512"; without '=' it stays empty.
					if (track2.indexOf('=') >= 0)
						fechaVencimiento = track2.substring(track2.indexOf('=') + 1);
				}
				SwitchClient sw = SwitchEventHandler.getInstance().getClient();
				Transaction t = sw.createTransaction("ConsultaSaldoTarjetaDinAbc");
				ISwitchMessage msg = t.getRequest();
				msg.setValue("Track1", track1);
				msg.setValue("Track2", track2);
				msg.setValue("NroTarjeta", nroTarj);
				msg.setValue("FechaVencimiento", fechaVencimiento);
				// Only a zero result counts as success; any other code shows "SWITCH OFFLINE" and
				// falls through to the alternate path.
				int rta = t.execute();
				Log.group(getClass()).info("rta switch: " + rta);
				if (rta == 0){
					ISwitchMessage response = t.getResponse();
					rt.panel.showMessage(response.getStringValue("Saldo"), 1, true);
					return ErrorCode.ok();
				}else{
					rt.panel.clearLink("SWITCH OFFLINE", 1);
				}
			}catch(Exception e){
				Log.stackTrace(Level.ERROR, getClass(), e);
				rt.panel.clearLink(e.getMessage() != null ? e.getMessage() : "ERROR EN RESPUESTA", 1);				
			}
		}
		// This is reached after a failed data entry, a non-zero switch result or any exception.
		event.setGotoAlter();
		return ErrorCode.invalidData();
	}

	@Override
	public void configure(String nodeName, Attributes attributes, String value) {
		if (nodeName.equals("dataEntryId"))
			dataEntryId = Integer.parseInt(value);
	}

}
