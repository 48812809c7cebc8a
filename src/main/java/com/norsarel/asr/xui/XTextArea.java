/*
 * Shows a read-only, non-focusable text pane whose lines are appended one at a time, in one of two
 * modes chosen by the config's journal-style flag. In journal style the component is a
 * JTextPane2D, and add, clear and scroll are passed to it. Otherwise the component is a plain
 * JTextPane over a styled document. There, addInDocument picks a heading, new-paragraph or default
 * style from the first characters of each line, appends the line, scrolls to the end and counts
 * it.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.xml.xgui.XtextareaType;
import com.norsarel.jutils.Log;

import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class XTextArea extends XComponent {

    /**
     * Kept after construction because add, clear and scroll check the journal-style flag on every
     * call.
     */
    final private XtextareaType config;
    final private Document doc;
    /**
     * Heading and newParagraph are null in journal style, or when createStyle finds no font; a
     * null style turns off its prefix rule in addInDocument.
     */
    final private Style heading;
    final private Style newParagraph;
    final private Style defaultStyle;

    /**
     * Counts only the lines appended through addInDocument, so it stays at 0 in journal style;
     * clear resets it.
     */
    private int count = 0;

    public XTextArea(XPanel parent, XtextareaType config) {
        this(parent, config, new DefaultStyledDocument(new StyleContext()));
    }

    /**
     * The private constructor lets one document instance reach both the pane, through
     * createTextArea in the super call, and the doc field used for inserts.
     */
    private XTextArea(XPanel parent, XtextareaType config, DefaultStyledDocument doc) {
        super(createTextArea(config, doc), parent, XConfig.createDimension(config.getSize()), XConfig.createPoint(config.getPosition()), null);
        this.doc = doc;
        this.config = config;

        getJTextPane().setAutoscrolls(true);
        getJTextPane().setName(config.getName());
        getJTextPane().setVisible(config.isVisible());
        getJTextPane().setEditable(false);
        getJTextPane().setFocusable(false);
        // Journal style registers only the default style, because its text is added through
        // JTextPane2D rather than through addInDocument.
        if(config.isJournalStyle()) {
            heading = null;
            newParagraph = null;
            defaultStyle = createBugDefaultStyle("Default", doc, config.getFont());
        }
        else {
            heading = createStyle("Heading", doc, config.getHeaderFont());
            newParagraph = createStyle("NewParagraph", doc, config.getNewParagraphFont());
            defaultStyle = createDefaultStyle("Default", doc, config.getFont());
            // Appends a line of '*' and blanks with bugline set, so with a new-paragraph style it
            // becomes a blank styled line and the line count is 1 after construction.
            addInDocument(true, "*                                   ");
        }
        if (config.getBackgroundColor() != null) {
            getJTextPane().setBackground(XTemplates.getInstance().getColor(config.getBackgroundColor()));
        }
        if (config.getColor() != null) {
            getJTextPane().setForeground(XTemplates.getInstance().getColor(config.getColor()));
        }
        if (config.getPosition() != null) {
            getJTextPane().setLocation(getPosition());
        }
        if (config.getSize() != null) {
            getJTextPane().setSize(getSize());
        }
        if (config.getFont() != null) {
            getJTextPane().setFont(XTemplates.getInstance().getFont(config.getFont()));
        }
        // setText replaces whatever the document holds at this point, including the line added
        // above.
        if (config.getText() != null) {
            getJTextPane().setText(config.getText());
        }
    }

    /**
     * The journal pane gets the header and new-paragraph fonts, the line color and the size
     * directly; the plain pane gets only the shared document.
     */
    private static JComponent createTextArea(XtextareaType config, DefaultStyledDocument doc) {
        if(config.isJournalStyle()) {
            return new JTextPane2D(doc, XConfig.createFont(config.getHeaderFont()), XConfig.createFont(config.getNewParagraphFont()), XConfig.createColor(config.getLineColor()), XConfig.createDimension(config.getSize()));
        }
        else
            return new JTextPane(doc);
    }

    private JTextPane getJTextPane() {
        return (JTextPane) getComponent();
    }

    /**
     * Copies size, family, bold and italic from the named template font, plus underline from the
     * font name, into a style with no parent; the font name must resolve, or font.getSize()
     * throws.
     */
    private static Style createDefaultStyle(String name, DefaultStyledDocument doc, String configFont) {
        Style style = doc.addStyle(name, null);
        Font font = XTemplates.getInstance().getFont(configFont);
        style.addAttribute(StyleConstants.FontSize, new Integer(font.getSize()));
        style.addAttribute(StyleConstants.FontFamily, font.getFamily());
        style.addAttribute(StyleConstants.Bold, new Boolean(font.isBold()));
        style.addAttribute(StyleConstants.Italic, new Boolean(font.isItalic()));
        style.addAttribute(StyleConstants.Underline, new Boolean(XConfig.createUnderline(configFont)));
        return style;
    }

    private static Style createBugDefaultStyle(String name, DefaultStyledDocument doc, String configFont) {
        Style style = doc.addStyle(name, null);
        Font font = XTemplates.getInstance().getFont(configFont);
        style.addAttribute(StyleConstants.FontSize, new Integer(font.getSize()));
        style.addAttribute(StyleConstants.FontFamily, font.getFamily());
        style.addAttribute(StyleConstants.Bold, new Boolean(font.isBold()));
        style.addAttribute(StyleConstants.Italic, new Boolean(font.isItalic()));
        style.addAttribute(StyleConstants.Underline, new Boolean(XConfig.createUnderline(configFont)));
          return style;
    }

    /**
     * Returns null when the font name is null or the template has no such font, so a missing
     * header or paragraph font turns off that style.
     */
    private static Style createStyle(String name, DefaultStyledDocument doc, String configFont) {
        if(configFont != null) {
            Font font = XTemplates.getInstance().getFont(configFont);
            if(font != null) {
                Style style = doc.addStyle(name, null);
                style.addAttribute(StyleConstants.FontSize, new Integer(font.getSize()));
                style.addAttribute(StyleConstants.FontFamily, font.getFamily());
                style.addAttribute(StyleConstants.Bold, new Boolean(font.isBold()));
                style.addAttribute(StyleConstants.Italic, new Boolean(font.isItalic()));
                style.addAttribute(StyleConstants.Underline, new Boolean(XConfig.createUnderline(configFont)));

                // Only the heading and new-paragraph styles get a line spacing attribute; the
                // default style has none.
                style.addAttribute(StyleConstants.LineSpacing, new Float(1.0));

                return style;

            }
        }
        return null;
    }

    public void add(String text) {
        if (config.isJournalStyle())
            ((JTextPane2D) getComponent()).add(text);
        else
            addInDocument(false, text);
    }

    /**
     * In prefix order: if the second character is '>', the first two characters become one blank
     * and the heading style is used. For example "#>Title" is stored as " Title", and its blank
     * first character then skips the '*' rule. A line starting with '*' uses the new-paragraph
     * style. On BadLocationException the error is logged and count is not incremented.
     */
    private void addInDocument(boolean bugline, String text) {
        try {

            Style attr = defaultStyle;

            if (heading != null && text != null && text.length() > 1 && text.charAt(1) == '>') {
                text = " " + text.substring(2);
                attr = heading;
            }
            if (newParagraph != null && text != null && text.length() > 0 && text.charAt(0) == '*') {
                if(bugline) {
                    // With bugline, "*   " becomes "    ": the star is swapped for a blank only
                    // when the rest of the line is blank.
                    if (bugline && (text.substring(1).trim().length() == 0)) {
                        text = " " + text.substring(1);
                    }
                }
                attr = newParagraph;
            }
            // Each line is appended at the current end with its own trailing newline, so callers
            // pass text without one.
            doc.insertString(doc.getLength(), text + "\n", attr);
            scrollToEnd();
            count++;
        } catch (BadLocationException e) {
            Log.group(getClass()).error("Failed to append text: " + e);
        }
    }

    private void scrollToEnd() {
        Rectangle visib = getJTextPane().getVisibleRect();
        Rectangle bound = getJTextPane().getBounds();

        Rectangle rect = new Rectangle();
        rect.x = 0;
        // The target rectangle lies 50 pixels below the last full view. With bounds height 600 and
        // visible height 200, y is 450, and the 450 to 650 area forces the pane to its bottom.
        rect.y = bound.height - visib.height + 50;
        rect.height = visib.height;
        rect.width = visib.width;

        // Scrolls only when the content is taller than the visible area.
        if (bound.height > visib.height)
            getJTextPane().scrollRectToVisible(rect);
    }

    /**
     * In plain mode the text is emptied but the registered styles stay in the document for later
     * lines.
     */
    public void clear() {
        count = 0;
        if (config.isJournalStyle())
            ((JTextPane2D) getComponent()).clear();
        else
            getJTextPane().setText("");
    }

    public int getLineCount() {
        return count;
    }

    public String getText() {
        return getJTextPane().getText();
    }

    /**
     @return always true
     */
    public boolean isVisible() {
        return true;
    }

    /**
     * scroll page up or down
     *
     * @param down
     */
    public void scroll(boolean down) {
        // Only the journal pane supports paging; in plain mode this does nothing.
        if (config.isJournalStyle())
            ((JTextPane2D) getComponent()).scroll(down);
    }
}
