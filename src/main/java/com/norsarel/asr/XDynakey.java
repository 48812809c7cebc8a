/*
 * Adapts one XDoubleButton to the IDynakey interface, passing text, second text, alignment and
 * enabled state straight through to the button. When debug is on for this class, each setter first
 * logs the key's index and the new value. The debug flag is read once at construction.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XDoubleButton;
import com.norsarel.asr.xui.XProperties;
import com.norsarel.jutils.Log;

public class XDynakey implements IDynakey {

    private final XDoubleButton xbutton;
    /**
     * Position of the button within its group, as assigned by XDynaGroup, and returned by
     * getNumber.
     */
    private final int index;
    private final boolean debug;

    public XDynakey(int index, XDoubleButton xbutton) {
        this.index = index;
        this.xbutton = xbutton;
        this.debug = XProperties.getInstance().isDebug(getClass());
    }

    public int getNumber() {
        return index;
    }

    public boolean isEnabled() {
        return xbutton.isEnabled();
    }

    /**
     * Clears both text lines through the logging setters.
     */
    public void reset(int align) {
        setText("");
        setText2("");
    }

    @Override
    public void setAlign(int align) {
        xbutton.getXlabel1().setHorizontalAlignment(align);
        xbutton.getXlabel2().setHorizontalAlignment(align);
    }

    public void setEnabled(boolean enabled) {
        if (debug) Log.group(getClass()).info("Dyna[" + index + "] Enable/Disable = " + enabled);
        xbutton.setEnabled(enabled);
    }

    public String getText() {
        return xbutton.getText1();
    }

    public void setText(String data) {
        if (debug) Log.group(getClass()).info("Dyna[" + index + "] SetText1: " + data);
        xbutton.setLabel1(data);
    }

    public void setText2(String data) {
        if (debug) Log.group(getClass()).info("Dyna[" + index + "] SetText2: " + data);
        xbutton.setLabel2(data);
    }

    public XDoubleButton getButton() {
        return xbutton;
    }

}
