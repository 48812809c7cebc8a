/*
 * Shows the transaction total minus a stored offset in a notes area of the panel. It refreshes
 * from two sources: event-line changes from RunTime and GUI events from GuiEventManager, and
 * listen must be called before either path runs. Both paths apply the same rule. The note is
 * blanked when the offset is zero, or when clearOnMisc is set and the transaction is a
 * miscellaneous one; otherwise the difference is formatted with the numeric mask.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Mask;

public class GuiTotalTrxHandler implements IGuiListener, IEventLine {

		private final int label;
		private final boolean clearOnMisc;
		private final String mask;
		
		/**
		 * Offset subtracted from the transaction total; while it is zero nothing is shown, and it
		 * is only changed through setDeltaTotal.
		 */
		private long deltaTotal;

    public GuiTotalTrxHandler(int label, boolean clearOnMisc, String mask) {
    	this.label = label;
    	this.clearOnMisc = clearOnMisc;
    	this.mask = mask;
    }
    
    public void listen(){
    	RunTime.addEventLineListener(this);
    	GuiEventManager.get().addListener(this);
    }
      
    @Override
    public void onChange(RunTime runtime, String oldLine, String newLine) {
    	// Only a real change of line is acted on: the three ready/after lines refresh the note and
    	// closedState clears it.
    	if(!oldLine.equals(newLine)) {
    		if ( newLine.equals("ckrReadyState") || newLine.equals("afterItem") || newLine.equals("afterSalesTl") ) {
    			if ((clearOnMisc && runtime.transaction.isMiscTransaccion()) || deltaTotal == 0 ) {
    				RunTime.get().panel.dspNotes( this.label, "" );
    			}
    			else {
						// Example: with a total of 1500 and deltaTotal 500, the note shows 1000
						// formatted by the mask.
						RunTime.get().panel.dspNotes( this.label, this.format(runtime.transaction.getTotalTransaction() - deltaTotal) );
    			}
    		}
    		
    		if (newLine.equals("closedState")) { //data obtenida de la linea de gestion de eventos.
    			RunTime.get().panel.dspNotes( this.label, "" );
    		}
    	}
    }

		@Override
    public void onGuiEvent(GuiEvent event) {
    	// Only total-state events trigger a refresh; every other GUI event is ignored.
    	if(   event instanceof GuiStateTrxTotal ) {
				if ((clearOnMisc && RunTime.get().transaction.isMiscTransaccion()) || deltaTotal == 0 ) {
	    		RunTime.get().panel.dspNotes( this.label, "" );
				}
				else {
		    	RunTime.get().panel.dspNotes( this.label, this.format(RunTime.get().transaction.getTotalTransaction() - deltaTotal) );
				}
    	}
    }

    private String format(long amount) {
			return Mask.applyNumericMask(amount, mask);
    }

		public long getDeltaTotal() {
			return deltaTotal;
		}

		public void setDeltaTotal(long deltaTotal) {
			this.deltaTotal = deltaTotal;
		}
}
