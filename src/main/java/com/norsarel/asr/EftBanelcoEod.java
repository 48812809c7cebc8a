/*
 * Turns transaction messages into data-collection entries on runtime.transaction. isInterested
 * uses the status and the type bit flags to decide whether a transaction is handled.
 * addDataCollectValues then copies selected request fields as InputResult pairs, plus two reply
 * fields when a response is present. A field is logged and added only when its lookup returns a
 * non-null value, so a missing field leaves no entry.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

public class EftBanelcoEod implements IEodFactory {
	private final boolean debug = true;
	/**
	 * The message is cast to EftMap before the null check, so a null message adds nothing and any
	 * other type throws ClassCastException.
	 */
	public void addDataCollectValues(RunTime runtime, boolean pendingQueue, Object message, Object response, String transactionId, int status, int type, int messageIndex){
		EftMap map = (EftMap) message;
		if(map!=null){
			Log.group(this.getClass()).info("BanelcoEod "+transactionId+","+status+","+type+","+messageIndex);
			Log.group(this.getClass()).info("Status:"+TransactionQueue.toString(TransactionQueue.Status.valueOf(status)));
			Log.group(this.getClass()).info("Type:"+TransactionQueue.toStringType(type));
			Log.group(this.getClass()).info("Map: "+map.toNiceString(map));
			// Only types with bit 0x20 set get any fields recorded, which is the same bit
			// isInterested requires first.
			if ((type & 0x20)!=0){
				addInputField(runtime, map, "FECHA", EftBanelcoHelper.F_FECHA);
				addInputField(runtime, map, "HORA", EftBanelcoHelper.F_HORA);
				addInputField(runtime, map, "EMPCDE", "S1.Emp");
				addInputField(runtime, map, "IDENTC", "S1.Cli");
				addInputField(runtime, map, "NROORI", "S1.CtrlPag");
				addInputField(runtime, map, "TICORI", "S1.NroSec");
				addInputField(runtime, map, "CAJORI", "S1.Ter");
				addInputField(runtime, map, "FECORI", "S1.FecPag");
				addInputField(runtime, map, "HORORI", "S1.HorPag");
				if(response!=null){
					// The response text is parsed through map.create into a separate map. Its
					// getResponse result backs the FieldMap that the two output fields are read
					// from.
					EftMap mapTmp = (EftMap) (map.create((String) response));
					EftDirect.FieldMap responseMap = new EftDirect.FieldMap(mapTmp.getResponse());
					addOutputField(runtime, responseMap, "NROANU", "S1.NroCtrlAnul");
					addOutputField(runtime, responseMap, "RSPCDE","categoriaRsp");
				}
			}
		}
	}

	private void addOutputField(RunTime runtime, EftDirect.FieldMap map, String dcField, String field) {
		String value = map.get(field);
		if(value != null){
			Log.group(this.getClass()).info(dcField+"=>"+value);
			runtime.transaction.addDataEntryValue(new InputResult(dcField, value));		
		}
	}
	
	private void addInputField(RunTime runtime, EftMap map,String dcField, String field) {
		String value = map.getInputField(field);
		if(value != null){
			Log.group(this.getClass()).info(dcField+"=>"+value);
			runtime.transaction.addDataEntryValue(new InputResult(dcField, value));			
		}
	}

	/**
	 * Types without bit 0x20 are always rejected. Inside the pending queue,
	 * TransactionQueue.isPending must also hold; outside it, bit 0x10 must be set. Example: type
	 * 0x30 outside the pending queue gives true, and type 0x20 there gives false.
	 */
	public boolean isInterested(RunTime runtime, boolean pendingQueue, int status, int type) {
		if ((type & 0x20)!=0){
			if(pendingQueue==true && TransactionQueue.isPending(status, type)){
				return true;
			}
			if(pendingQueue==false){
				if((type & 0x10)>0){
					return true;
				}
			}
			return false;
		}
		return false;
	}

}
