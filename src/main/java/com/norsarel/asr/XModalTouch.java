/*
 * Turns a left-button press on the touch-area panel into a keyed entry. The area is split into a 6
 * by 4 grid, the number of the pressed cell becomes the input text, and the enter code is
 * submitted through modalMain. show hides the journal panel around the base display, and
 * setAttribute changes the area picture for data.picture.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XPanel;
import com.norsarel.jutils.Log;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// ------------------------------------------------------------------------------------------------
public class XModalTouch extends XModal
{
    private final XPanel area;
    private final XPanel modalPanel;
    private final int cols = 6;
    private final int rows = 4;
    
    // --------------------------------------------------------------------------------------------
    /**
     * Constructor
     *
     * @param title  Title.
     * @param name   Name (the gd_..xml).
     * @param type   The type of the dialog.
     */
    public XModalTouch(String title, String name, String type)
    {
        super(title, name, type);
        this.modalPanel = xgdpos.getModalPanel("modal." + name.toLowerCase());
        this.area = (XPanel) this.modalPanel.deepSearch1(XPanel.class, "touch-area");
        Log.group(getClass()).info("Touch size: " + this.area.getComponent().getSize());
        this.area.getForegroundPanel().addMouseListener(
        new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
            	if (closed)
            		return;
                if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0)
                    return;
                // Cells are counted row by row from 1: on a 600 by 400 area each cell is 100 by
                // 100, so a press at (250, 130) gives x 2, y 1 and cell 2 + 1 * 6 + 1 = 9, sent as
                // 09. A press in the leftover strip past the last whole column or row can give x
                // == cols or y == rows, and that case is ignored.
                Dimension d = XModalTouch.this.area.getComponent().getSize();
                int x = e.getX() / (d.width / cols);
                int y = e.getY() / (d.height / rows);
                if (x == cols || y == rows)
                    return;
                // A press while input still holds text calls modalMain(2) instead of entering
                // another cell number.
                if (XModalTouch.this.input.isEmpty()) {
                    // two digit number of the touched cell, followed by enter
                    XModalTouch.this.input.reset(("" + (x + y * cols + 1)).length() < 2 ? "0" + (x + y * cols + 1) : ("" + (x + y * cols + 1)));
                    XModalTouch.this.code = 13;
                    XModalTouch.this.input.setKey(XModalTouch.this.code);
                    XModalTouch.this.modalMain(0);
                }
                else
                	XModalTouch.this.modalMain(2);
            }
        });
    }

    // --------------------------------------------------------------------------------------------
    public void show()
    {
    	if (xgdpos.getJournalPanel() != null)
    		xgdpos.getJournalPanel().setVisiblePanel(false);
       	super.show();
       	if (xgdpos.getJournalPanel() != null)
       		xgdpos.getJournalPanel().setVisiblePanel(true);
    }
    
    // --------------------------------------------------------------------------------------------
    /** Replaces '*' with 'X' in the value and updates the picture of the touch area. */
    public void setAttribute(String attribute, Object value)
    {
    	// The value must be a String; each '*' becomes 'X' before the base class sees it, so A*1
    	// is stored as AX1 and shown as gif/AX1.GIF.
    	value = ((String)value).replace('*', 'X');
        super.setAttribute(attribute, value);
        if (this.area != null && attribute.equals("data.picture"))
        	this.area.setImage("gif/" + (String)value + ".GIF");
	}
}
