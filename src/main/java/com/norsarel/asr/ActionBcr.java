/*
 * Handles an action for tenders of type 'H' by filling the bcr panel with denomination texts and
 * image paths, raising an operator signal and running a modal BCR dialog until it closes.
 * Afterwards it resets the monitored tender, lowers the signal and hides the panel. The dialog's
 * code or the final key decides the result.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XTemplates;

public class ActionBcr extends ActionStub implements IEventAction {
	
	@Override
	public ErrorCode action1(Event eve, RunTime rt, int par) {
		// Only tenders of type 'H' are handled
		if( tnd[itm.tnd].type != 'H' ) {
			return ErrorCode.error();
		}
		String[] nominations = new String[dnom_tbl.length];
		boolean[] enabled = new boolean[dnom_tbl.length];
		String[] img = new String[dnom_tbl.length];

    	for (int i = 0; i < dnom_tbl.length; i++) {
    		// Empty strings blank the count labels before they are shown.
    		nominations[i] = "";
		}
    	RunTime.get().panel.showPanel(true, "panel.bcr", false, new IGdPos.ShowLabels().set("label.money.count", nominations, enabled));
    	RunTime.get().panel.showPanel(true, "panel.bcr", false, new IGdPos.ShowLabels().set("label.title", new String[] {"", ""}));
    	for (int i = 0; i < dnom_tbl.length; i++) {			
			// Denominations come from tender 1 rather than itm.tnd; a value below 1 ends the list,
			// leaving later titles blank and their images null.
			CshDenom ptr = tnd[1].dnom[i];
			if( ptr.value < 1 ) {
				break;
			}
			nominations[i] = ptr.text.trim();
			img[i] = XTemplates.getInstance().getPath() + "/images/bcr/CSH_" + editNum(100+i, 4) + ".GIF";
		}
		RunTime.get().panel.showPanel(true, "panel.bcr", false, new IGdPos.ShowImages().set("image.money", img));
		RunTime.get().panel.showPanel(true, "panel.bcr", false, new IGdPos.ShowLabels().set("label.money.title", nominations));
		
		input.init(128, 0, 0, 0);
		DevIo.oplSignal (15, 1);
		
		Modal dlg = RunTime.get().panel.modalFactory.createGenericModal("bcrdlg", GuiModalId.BCR);	
		dlg.setAttribute("title.text", System.getProperty("BCR"));
		// While the dialog is open, idle shows the recycler's counts of this tender (BcrIo.watch).
		mon.money = itm.tnd;
		dlg.show("BCR");					
		mon.money = -1;
		DevIo.oplSignal (15, 0);
		RunTime.get().panel.showPanel(false, "panel.bcr", false, null);
		// A positive dialog code is returned directly as the error.
		if( dlg.code > 0 ) {
			return ErrorCode.create(dlg.code);
		}
		// With no key pressed, 11 is substituted, so only key 12 yields ok and anything else,
		// including that default, gives an input error.
		if( input.getKey() == 0 ) {
			input.setKey(11);
		}
		int key = input.getKey();
		return key == 12 ? ErrorCode.ok() : ErrorCode.inputError();		
	}			
}
