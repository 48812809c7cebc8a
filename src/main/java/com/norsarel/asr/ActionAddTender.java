/*
 * Turns a tender key press into a tender line for the code given in spec. configure loads a data
 * entry id for each of ten action slots plus error options, and each actionN forwards to addTender
 * with its slot's id. addTender loops through data entry, an optional amount prompt, an error
 * check and transaction.addTender. It stops when the tender succeeds, when onError or the user
 * ends it, or when the data entry yields no item. For listed tender codes, ESC_KEY is sent
 * configEscKeyCount times when an attempt is abandoned or fails.
 */
package com.norsarel.asr;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This action adds a prefixed tender code
 * giving a price. Each tender symbol can
 * be configured through a
 * dataEntryID. In this way we can have keys
 * that require an additional input (Password - Credit card - etc)
 */
public class ActionAddTender  extends ActionStub implements IEventAction, IPOSConfigure, IEventListener {

    /**
     * Data entry id that the matching actionN runs; an unconfigured slot passes 0 to getDataEntry
     * unchanged.
     */
    private int configAction0DE = 0;
    private int configAction1DE = 0;
    private int configAction2DE = 0;
    private int configAction3DE = 0;
    private int configAction4DE = 0;
    private int configAction5DE = 0;
    private int configAction6DE = 0;
    private int configAction7DE = 0;
    private int configAction8DE = 0;
    private int configAction9DE = 0;
    /**
     * processError reads this ignoring case: "exit" stops and "prompt" asks the user. Any other
     * value, including the empty default, also stops.
     */
    private String configOnError = "";
    /**
     * Used as a set of tender codes: only the presence of a key is checked, and the stored 1 is
     * never read.
     */
    private Map<Integer, Integer> configSendEscKeyForTenderCode = new HashMap<Integer, Integer>();
    private int configEscKeyCount = 1;
	private int configAmountDataEntryID = 0;
    /**
     * Raw comma-split entries, not trimmed, so "1, 5" stores " 5", which never matches tender code
     * 5.
     */
    private String [] configAskAmountForTendersCode = null;
    private final int ESC_KEY = 11;

    @Override
    public void configure(String name, Attributes attrs, String elementValue) {
        // Unknown names are ignored; a non-numeric value for an integer setting throws
        // NumberFormatException.
        if(name.equalsIgnoreCase("Action0DataEntry")) {
            configAction0DE = Integer.parseInt(elementValue);
        } else if(name.equalsIgnoreCase("Action1DataEntry")) {
            configAction1DE = Integer.parseInt(elementValue);
        } else if(name.equalsIgnoreCase("Action2DataEntry")) {
            configAction2DE = Integer.parseInt(elementValue);
        } else if(name.equalsIgnoreCase("Action3DataEntry")) {
            configAction3DE = Integer.parseInt(elementValue);
        } else if(name.equalsIgnoreCase("Action4DataEntry")) {
            configAction4DE = Integer.parseInt(elementValue);
        } else if(name.equalsIgnoreCase("Action5DataEntry")) {
            configAction5DE = Integer.parseInt(elementValue);
        } else if(name.equalsIgnoreCase("Action6DataEntry")) {
            configAction6DE = Integer.parseInt(elementValue);
        } else if(name.equalsIgnoreCase("Action7DataEntry")) {
            configAction7DE = Integer.parseInt(elementValue);
        } else if(name.equalsIgnoreCase("Action8DataEntry")) {
            configAction8DE = Integer.parseInt(elementValue);
        } else if(name.equalsIgnoreCase("Action9DataEntry")) {
            configAction9DE = Integer.parseInt(elementValue);
        } else if(name.equalsIgnoreCase("onError")) {
			configOnError = elementValue;
        } else if(name.equalsIgnoreCase("SendEscKeyForTenderCode")) {
            configSendEscKeyForTenderCode.put(Integer.valueOf(elementValue), 1);
        } else if(name.equalsIgnoreCase("EscKeyCount")) {
            configEscKeyCount = Integer.parseInt(elementValue);
        } else if(name.equalsIgnoreCase("AmountDataEntryID")) {
			configAmountDataEntryID = Integer.parseInt(elementValue);
        } else if(name.equalsIgnoreCase("AskAmountForTendersCode")) {
				configAskAmountForTendersCode = elementValue.split(",");
        }
    }

    public ErrorCode action0(Event event, RunTime runtime, int spec) {
        return addTender(runtime, spec, configAction0DE);
    }

    public ErrorCode action1(Event event, RunTime runtime, int spec) {
        return addTender(runtime, spec, configAction1DE);
    }

    public ErrorCode action2(Event event, RunTime runtime, int spec) {
        return addTender(runtime, spec, configAction2DE);
    }

    public ErrorCode action3(Event event, RunTime runtime, int spec) {
        return addTender(runtime, spec, configAction3DE);
    }

    public ErrorCode action4(Event event, RunTime runtime, int spec) {
        return addTender(runtime, spec, configAction4DE);
    }

    public ErrorCode action5(Event event, RunTime runtime, int spec) {
        return addTender(runtime, spec, configAction5DE);
    }

    public ErrorCode action6(Event event, RunTime runtime, int spec) {
        return addTender(runtime, spec, configAction6DE);
    }

    public ErrorCode action7(Event event, RunTime runtime, int spec) {
        return addTender(runtime, spec, configAction7DE);
    }

    public ErrorCode action8(Event event, RunTime runtime, int spec) {
        return addTender(runtime, spec, configAction8DE);
    }

    public ErrorCode action9(Event event, RunTime runtime, int spec) {
        return addTender(runtime, spec, configAction9DE);
    }

    @Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
		return null;
	}
    
    /**
     * Returns true to retry and false to abandon; with "prompt", a showMessage result of 1
     * abandons and any other result retries.
     */
    private boolean processError(RunTime runtime) {
		if (configOnError.equalsIgnoreCase("exit")) return false;
		if (configOnError.equalsIgnoreCase("prompt")) {
			int ret = runtime.panel.showMessage("DESEA CONTINUAR? "
					+ "(ESC/CLEAR TERMINA - ENTER CONTINUA)", 3, true);
			if (ret == 1){
				return false;
			}
			return true;
		}
		return false;
    }

    
    private ErrorCode addTender(RunTime runtime, int tenderCode, int dataEntry) {
		// It tries to add the tender
		// if the tender throws ErrorCode.UNAVAILABLE
		// this actions asks if tries again
		// or perform the escape action (Cancels the operation)
		
		boolean ok = true;
		
		while(ok) {
			// Runs the slot's data entry again on every retry, so the data is re-entered each
			// time.
			Item itemTmp = (Item) runtime.dataEntryMgr.getDataEntry(dataEntry).execute();
			
			if (itemTmp != null) {
				// Called before the ERROR check, so the amount prompt also appears for an item
				// that is then rejected.
				askAmountIfNecesary(runtime, itemTmp, tenderCode);				
				String err = itemTmp.getDataEntry("ERROR");
				
				// An ERROR of "1" is rejected unless processError chooses to continue; in that
				// case the flagged item still goes on to transaction.addTender.
				if(err != null && err.equals("1") && ! processError(runtime)) {
					if (configSendEscKeyForTenderCode.get(tenderCode) != null) {
						for(int i = 0; i < this.configEscKeyCount; i++) {
							runtime.sendKey(this.ESC_KEY);
						}
					}
					return ErrorCode.unavailable();
				}
				
				ErrorCode ret = runtime.transaction.addTender(tenderCode, true, itemTmp);
				ok = ret.isOk();
				if (!ok) { 
					ok = processError(runtime);
					// ESC keys are sent after a failed add whether or not a retry follows.
					if (configSendEscKeyForTenderCode.get(tenderCode) != null) {
						for(int i = 0; i < this.configEscKeyCount; i++) {
							runtime.sendKey(this.ESC_KEY);
						}
					}	
					if (!ok) {
						return ErrorCode.unavailable();
					}
				} else {
					return ErrorCode.ok();
				}
			} else {
				// When no item comes back, the loop ends and the method falls through to return ok
				// rather than unavailable.
				ok = false;
				if (configSendEscKeyForTenderCode.get(tenderCode) != null) {
					for(int i = 0; i < this.configEscKeyCount; i++) {
						runtime.sendKey(this.ESC_KEY);
					}
				}
				
			}
		}
        return ErrorCode.ok();
    }

    
  	/**
  	 * Replaces the item's tender amount with the MONTO field of a second data entry. This runs
  	 * only when AmountDataEntryID is non-zero and the tender code is listed. Example: with the
  	 * list "2,7" and tender code 7, "7" matches, so the entry runs; a blank MONTO leaves the
  	 * amount unchanged.
  	 */
  	private void askAmountIfNecesary(RunTime runtime, Item item, int tenderCode) {
 		boolean ask = false;
 		Item itemTmp = null;
 		if (configAskAmountForTendersCode != null) {
 			for (String s : configAskAmountForTendersCode) {
 				// The match is on the decimal string, so "07" does not match code 7.
 				ask |= s.equals(String.valueOf(tenderCode));
 			}
 		}
 		if (configAmountDataEntryID!=0 && ask) {
 			itemTmp = (Item) runtime.dataEntryMgr.getDataEntry(this.configAmountDataEntryID).execute();
 			if (itemTmp != null) {
 				String amt = itemTmp.getDataEntry("MONTO");
 				if (amt.trim().length() > 0) {
 					// Long.parseLong accepts whole numbers only, so "12.50" throws
 					// NumberFormatException.
 					item.setTenderAmount(Long.parseLong(amt));
 				}
 			}
 		}
 	}
 	
}
