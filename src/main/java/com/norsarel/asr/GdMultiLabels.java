/*
 * Shows a fixed number of text lines, one per horizontal slot, or the label's image instead when
 * one is set. add pushes a new line in at one end and drops the one at the other. In paint, a
 * leading '^' forces a line to be centered, and a '>' after any '^' draws it in a double-size font
 * one character at a time.
 */
package com.norsarel.asr;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.SystemColor;

/* Class is to be used to display array of message string (description) */
class GdMultiLabels extends GdLabel {
    /**
     * cols is used only as the width for centering; rows sets both the list length and the number
     * of vertical slots.
     */
    int cols, rows;
    Font dble;
    Font oldFont;
    boolean centerText;
    private String[] list;  // display output

    private Point pad = new Point(4, 0);
    static Color colorScrollbar = Color.getColor("COLOR_SCROLLBAR", SystemColor.scrollbar);

    GdMultiLabels(int cols, int rows, int align,boolean centerText) {
        super("",align);
        this.cols = cols;
        this.rows = rows;
        list = new String[rows];
        this.centerText=centerText;
    }

    String[] getList() {
        return list;
    }

    public void paint(Graphics g) {
        int ind = 0;
        String s;
        Dimension d = getSize();

        if (image != null) {
            // Draws nothing until the image is fully loaded or a full frame is ready.
            if ((checkImage(image, this) & (ALLBITS | FRAMEBITS)) == 0)
                return;
            g.drawImage(image, 0, 0, d.width, d.height, this);

        } else {
            Dimension chr = getCharSize();
            // Each row gets an equal slot, so height 60 with 3 rows puts the baselines near 20, 40
            // and 60, each raised by a quarter of the character height.
            int high = d.height / rows;
            int line = pad.y + high;
            int x, y;
            
            while (ind < rows) {
                if ((s = list[ind++]) != null) {
                    x = pad.x;
                    y = line - (chr.height >> 2);

                    // mark skips a leading '^' only when more text follows it.
                    int mark = s.length() > 1 && s.charAt(0) == '^' ? 1 : 0;
                    // A leading '>' marks a double-size line; it is checked after any leading '^'.
                    if (s.charAt(mark) == '>') {
                        // use double size font to paint descriptions
                    	oldFont=getFont();
                        g.setFont(Action.gui.panel.getFont40());
                        // Only the '>' is removed, so centerString still sees the '^'.
                        s = s.substring(0, mark) + s.substring(mark + 1);
                        s=centerString(s,true);
                        // At most 22 characters, padding included, are drawn one by one, each
                        // taking two character widths.
                        for (int col = 0; col < 22 && s.length()>col; col++) {
                            g.drawString(s.substring(col, col + 1), chr.width + x, y);
                            x +=chr.width * 2;
                        }
                        g.setFont(oldFont);
                    } else
                        g.drawString(centerString(s,false), x, y - 1);
                }
                line += high;
            }
        }
    }

    private String centerString(String s,boolean bold) {
    	String sCentered="";
    	boolean center=this.centerText;
    	if (s.charAt(0) == '^') {
    		center=true;
    		s = s.substring(1);
    	}
    	if (center) {
    		// With cols 40 and "HELLO", normal text gets (40-5)/2 = 17 leading blanks and
    		// double-size text (40-10)/4 = 7; a negative result adds none.
    		int blanks=0;
    		if (bold) blanks=(cols-s.length()*2)/4;
    		else blanks=(cols-s.length())/2;
    		for (int i=0;i<blanks;i++) 
    			sCentered=sCentered.concat(" ");
    		sCentered=sCentered.concat(s);
    	} else
    		sCentered=s;
        return sCentered;
    }

    void add(String item, boolean down) {
        int ind;

        // down pushes entries toward index 0 and puts item last; otherwise entries move toward the
        // end and item goes first, and the entry pushed off the far end is lost.
        if (down)
            for (ind = 0; ind < rows - 1; ind++)
                list[ind] = list[ind + 1];
        else
            for (ind = rows - 1; ind > 0; ind--)
                list[ind] = list[ind - 1];

        list[ind] = item;
        // With an image set, paint ignores the list, so no repaint is needed.
        if (image == null)
            repaint();
    }
}
