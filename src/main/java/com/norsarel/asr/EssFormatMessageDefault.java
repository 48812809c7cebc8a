/*
 * Builds the display text for an ESS authorization. The authorization code selects the layout, and
 * the authorization's own message is the fallback.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Util;

public class EssFormatMessageDefault implements IEssFormatMessage {

	@Override
	public String getMessage(Authorization a, Item item) {
		String message = a.getMessage();
		// Code 3 layout: "[qty x $price] text" cut to at most 33 characters and padded to 33, then
		// "$" and the amount padded to 8. For codes 1, 2 and 3, item must be non-null.
		if (a.getCode() == 3) {
			long cantidad = item.getQty();
			 
			String text = "[" + cantidad + " x $" + com.norsarel.asr.Basis.editMoney(0, item.prpos) + "] "
					+ item.getText();
			if (text.length() >= 33) {
				text = text.substring(0, 33);
			}
			message = Util.pad(text, 33, ' ', false) + "$"
					+ Util.pad("" + com.norsarel.asr.Basis.editMoney(0, a.getAmount()), 8, ' ', false);
		} 
		else if (a.getCode() == 1 || a.getCode() == 2){
			String quantity = "";
			// Quantity text appears only above 1: qty 3 gives "x 3 ", and qty 1 gives nothing.
			if (item.getQty() > 1) {
				quantity = "x " + item.getQty() + " ";
			}
			message = item.getText()
					+ quantity
					+ "$"
					+ Util.pad("" + com.norsarel.asr.Basis.editMoney(0, a.getAmount()), 8,
							' ', false);
			
		}else {
			// Without an item, the authorization's message is returned unchanged.
			if (item != null) {
				message = item.getText()
						+ "$"
						+ Util.pad(
								"" + com.norsarel.asr.Basis.editMoney(0, a.getAmount()), 8,
								' ', false);
			}
		}
		return message;
	}

}
