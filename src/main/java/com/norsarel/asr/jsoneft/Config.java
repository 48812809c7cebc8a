/*
 * Sets up the JSON EFT integration from configuration callbacks and offers the static send used to
 * authorize. A "Client" element names the IClient class, which is created by reflection. From then
 * on every element is forwarded to that client and to SafConnection, so elements that arrive
 * before it reach neither. Merchant IDs are parsed into BigDecimal fields whether or not a client
 * exists. send shows the authorizing message on display 1, calls the client, and in a finally
 * block restores the text the display held before, even when the client throws.
 */
package com.norsarel.asr.jsoneft;

import com.norsarel.asr.Action;
import com.norsarel.asr.IGdPos;
import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.jsoneft.model.Request;
import com.norsarel.asr.jsoneft.model.Response;
import com.norsarel.asr.xui.XRefreshDisplay;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.math.BigDecimal;

import org.xml.sax.Attributes;

public class Config implements IPOSConfigure {

    /**
     * Shared by all static calls. It stays null until a "Client" element is configured, and until
     * then send fails with NullPointerException.
     */
    private static IClient eftclient;
    /**
     * Public and mutable: whatever it holds when showProgressMessage runs is what the display
     * shows.
     */
    public static String message = "AUTORIZANDO";
    private static BigDecimal merchantCompanyID;
    private static BigDecimal merchantSystemID;
    private static BigDecimal merchantBranch;
    private static BigDecimal merchantPOSID;


    @Override
    public void configure(final String name, final Attributes attrs) {
        // Unlike the other names, this match is case-sensitive. A class that does not implement
        // IClient fails the cast with ClassCastException.
        if (name.equals("Client")) {
            eftclient = (IClient) Util.createInstance(attrs.getValue("ConnectionClassName"));
        }
        // The check comes after creation, so the "Client" element itself is also forwarded to the
        // new client.
        if (eftclient != null) {
            eftclient.configure(name, attrs);
            SafConnection.configure(name, attrs);
        }
    }

    @Override
    public void configure(final String name, final Attributes attrs, final String elementValue) {
        if (eftclient != null) {
            eftclient.configure(name, attrs, elementValue);
            SafConnection.configure(name, attrs, elementValue);
        }
        // A non-numeric value makes the BigDecimal constructor throw NumberFormatException. A
        // repeated element overwrites the earlier value.
        if (name.equalsIgnoreCase("MerchantCompanyID")) merchantCompanyID = new BigDecimal(elementValue);
        if (name.equalsIgnoreCase("MerchantSystemID")) merchantSystemID = new BigDecimal(elementValue);
        if (name.equalsIgnoreCase("MerchantBranch")) merchantBranch = new BigDecimal(elementValue);
        if (name.equalsIgnoreCase("MerchantPOSID")) merchantPOSID = new BigDecimal(elementValue);

    }

    public static Response send(final Request request) {
        // The current text is read before the progress message replaces it, so the finally block
        // can put it back.
        String displayText = RunTime.get().panel.panel.getDisplayText(IGdPos.DSP_DISPLAY_1.display);
        try {
            showProgressMessage();
            //forzamos a que se muestre el display del punto de venta
            new XRefreshDisplay(RunTime.get().panel.panel.getIdleObject(), 50).refresh();
            Log.group(SafConnection.class).info("Query: " + request);
            return eftclient.send(request);
        } finally {
            clearProgressMessage(displayText);
        }
    }


    public static void showProgressMessage() {
        // The alert is set to 2 while the message shows, and clearProgressMessage sets it back to
        // 0.
        Action.gui.dspDisplaySetAllert(IGdPos.DSP_DISPLAY_1.display, 2);
        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, message);
        new XRefreshDisplay(RunTime.get().panel.panel.getIdleObject(), 50).refresh();
    }

    /**
     * Callers must pass the text saved before showProgressMessage, because it is written back
     * exactly as given.
     */
    public static void clearProgressMessage(String displayText) {

        Action.gui.dspDisplaySetAllert(IGdPos.DSP_DISPLAY_1.display, 0);
        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, displayText);
        new XRefreshDisplay(RunTime.get().panel.panel.getIdleObject(), 50).refresh();
    }

    public static IClient getEftclient() {
        return eftclient;
    }

    public static String getMessage() {
        return message;
    }

    public static BigDecimal getMerchantCompanyID() {
        return merchantCompanyID;
    }

    public static BigDecimal getMerchantSystemID() {
        return merchantSystemID;
    }

    public static BigDecimal getMerchantBranch() {
        return merchantBranch;
    }

    public static BigDecimal getMerchantPOSID() {
        return merchantPOSID;
    }
}
