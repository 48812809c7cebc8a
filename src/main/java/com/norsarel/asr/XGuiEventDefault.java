/*
 * Updates labels of the running GUI implementation in response to three kinds of calls, all sent
 * through exec: named state events, GUI event objects, and label updates. Every call first
 * refreshes the status bar with the checker, register, store and transaction number from RunTime.
 * State events set the column headers and the total and item counts. GUI events refresh the total,
 * the current article or the clock. Amounts are shown through toAmount, which swaps the mask's
 * separators for the locale's own.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.IXGuiEvent;
import com.norsarel.jutils.Mask;
import com.norsarel.jutils.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

/**
 * This class is responsible to update UI labels when event are generated.
 *
 */
public class XGuiEventDefault implements IXGuiEvent
{
    @Override
    public void execEventState (String newLine, GuiEvent guiEvent)
    {
        // A state event passes only newLine, which routes it to the first branch of exec.
        exec (newLine, guiEvent, null, 0, null);
    }

    @Override
    public void execLabelUpdate (String newLine, String label, int index, String string)
    {
        // Passing a null GuiEvent with a label routes this call to the label branch of exec.
        exec (newLine, null, label, index, string);
    }

    /**
     * The branch is chosen by which arguments are non-null. newLine alone means a state event; a
     * GuiEvent means a GUI event; otherwise the label name is compared with "dspShort". The GUI
     * object is fetched again from RunTime on each call instead of being kept.
     */
    private void exec (String newLine, GuiEvent guiEvent, String label, int index, String string)
    {
        RunTime rt = RunTime.get ();
        XGdPos gui = (XGdPos) ((GdPosSafe) rt.panel.panel).getImplementation ();
        boolean debug = false;

        // Runs before any branch, so the status bar is refreshed even for events that change
        // nothing else.
        updateStatusBar ();

        // State event.
        if (newLine != null && guiEvent == null && label == null)
        {
            if (debug)
                gui.log ("Event::" + newLine);

            if (newLine.equals ("closedState"))
            {
                gui.getLabel ("lbl.article").setLabel ("");
                gui.getLabel ("lbl.monto").setLabel ("");
                gui.getLabel ("dsp.title").setLabel ("CLOSED");
                gui.getLabel ("dsp.version").setLabel (rt.getEngine ().getVersion ());
            }

            // Both the ready state and each item refresh the totals. The item count here sums
            // quantities through getItemQuantity.
            if (newLine.equals ("ckrReadyState") || newLine.equals ("afterItem"))
            {
                gui.getLabel ("lbl.total").setLabel ("Total: ");
                gui.getLabel ("dsp.total").setLabel ("$ " + getTotal (rt));
                gui.getLabel ("lbl.items").setLabel ("Items:");
                gui.getLabel ("dsp.items").setLabel ("" + getItemQuantity (rt));
                gui.getLabel ("lbl.article").setLabel ("ARTICLE");
                gui.getLabel ("lbl.monto").setLabel ("AMOUNT");
                gui.getLabel ("dsp.title").setLabel ("SALES");
            }

            if (newLine.equals ("afterSalesTl"))
            {
                gui.getLabel ("lbl.article").setLabel ("TENDERS");
                gui.getLabel ("lbl.monto").setLabel ("AMOUNT");
                gui.getLabel ("dsp.article").setLabel ("");
                gui.getLabel ("dsp.title").setLabel ("TENDERS");
            }
        }

        // event from GUI.
        else if (guiEvent != null)
        {
            if (debug)
                gui.log ("GuiEvent::" + newLine + "::" + guiEvent.toString ());

            // The total is refreshed only when lbl.total already holds text, that is after a state
            // such as ckrReadyState has filled it, so the figures stay blank while closed.
            if (guiEvent.getGuiEventId () == "Gui.StateTrxTotal")
            {
                if (gui.getLabel ("lbl.total").getText () != null && gui.getLabel ("lbl.total").getText ().length () > 0)
                {
                    gui.getLabel ("dsp.total").setLabel ("$ " + getTotal (rt));
                    gui.getLabel ("dsp.items").setLabel ("" + getItemQuantity (rt));
                }
            }
            else if (guiEvent.getGuiEventId () == "Gui.StateTrxItem")
            {
                gui.getLabel ("dsp.article").setLabel (((GuiStateTrxItem) guiEvent).getItem ().getText ());
                // This counts item lines, not quantities; two units of one product count 1 here
                // but 2 in getItemQuantity.
                gui.getLabel ("dsp.items").setLabel ("" + rt.transaction.getCleanItems ().size ());
            }
            else if (guiEvent.getGuiEventId () == "Gui.StateClock")
            {
                gui.getLabel ("dsp.date").setLabel (new SimpleDateFormat ("dd/MM/yyyy").format (((GuiStateClock) guiEvent).getDate ()));
                gui.getLabel ("dsp.time").setLabel (new SimpleDateFormat ("HH:mm").format (((GuiStateClock) guiEvent).getDate ()));
            }
        }

        // event from label.
        else if (label == "dspShort")
        {
            if (debug)
                gui.log ("Label::" + label + "[" + index + "]::" + newLine + "::'" + string + "'");

            // Index 0 clears the short display when it would show the engine version string.
            if (index == 0)
            {
                if (string == rt.getEngine ().getVersion ())
                    gui.getLabel ("dspShort.0").setLabel ("");
            }
            else if (index == 1)
            {
                if (trim (string) != "")
                {
                }
            }
        }
    }

    /**
     * Weighed items count as one each whatever their quantity, while other items add their
     * quantity; one weighed item plus an item with quantity 3 gives 4.
     */
    private int getItemQuantity (RunTime rt)
    {
        int size = 0;

        for (int i = 0; i < rt.transaction.getCleanItems ().size (); i++)
        {
            Item item = rt.transaction.getCleanItems (i);
            if (item.isWeight ())
            {
                size++;
            }
            else
            {
                size += item.getQty ();
            }
        }

        return size;
    }

    private String getTotal (RunTime rt)
    {
        long amt = rt.transaction.getTotal ();

        return toAmount (amt);
    }

    /**
     * Return a formatted string for the amount, using the
     * system DecimalFormat to replace the grouping-separator and
     * decimal-separator.
     */
    public String toAmount (long amt)
    {
        // Takes the separators of the default locale's number format. The cast assumes
        // NumberFormat.getInstance returns a DecimalFormat.
        DecimalFormatSymbols dfs = ((DecimalFormat) NumberFormat.getInstance ()).getDecimalFormatSymbols ();

        char ds = dfs.getDecimalSeparator ();
        char gs = dfs.getGroupingSeparator ();

        String maskLargeNumber = "-9,999,990.00";
        String amount = Mask.applyNumericMask (amt, maskLargeNumber);

        // MASK: Ends with decimal places. Either grouping separator or decimal
        //       separators are defined by the system, depending on locals.
        // NOTE: Replacing one by one there's a risk that after a replace
        //       the latter replacements will do a wrong replacement. In order to
        //       avoid this, an unusual tag holds one of the two
        //       separators, one of the separators is replaced, and then
        //       the tag is replaced by the other separator.

        amount = amount.replaceFirst ("\\.", "_DECIMAL_SEP_");
        // After the tag step only grouping commas remain, so this swaps them alone; for a masked
        // text "1,234.50" and a locale using ',' for decimals and '.' for grouping, the steps give
        // "1,234_DECIMAL_SEP_50", then "1.234_DECIMAL_SEP_50", then "1.234,50".
        amount = amount.replaceAll ("\\,", "" + gs);
        amount = amount.replace ("_DECIMAL_SEP_", "" + ds);

        return amount;
    }

    private void updateStatusBar ()
    {
        RunTime rt = RunTime.get ();
        XGdPos gui = (XGdPos) ((GdPosSafe) rt.panel.panel).getImplementation ();

        // A checker number of zero or less means nobody is signed on, so the field is blanked to
        // the same 20-character width.
        if (rt.terminal.getCkr_nbr () > 0)
        {
            gui.getLabel ("dsp.checker").setLabel (Util.pad (rt.getCheckerName (rt.terminal.getCkr_nbr ()).trim (), 20, ' ', false));
        }
        else
        {
            gui.getLabel ("dsp.checker").setLabel (Util.pad ("", 20, ' ', false));
        }

        // Register and store are padded to 3 characters with '0' and the transaction number to 4.
        gui.getLabel ("dsp.register").setLabel (Util.padLeft ("" + rt.terminal.getReg_nbr (), 3, '0'));
        gui.getLabel ("dsp.store").setLabel (Util.padLeft ("" + rt.terminal.getSto_nbr (), 3, '0'));
        gui.getLabel ("dsp.trx").setLabel (Util.padLeft ("" + rt.terminal.getTransactionNumber (), 4, '0'));
    }

    private String trim (String string)
    {
        return string.trim ();
    }
}
