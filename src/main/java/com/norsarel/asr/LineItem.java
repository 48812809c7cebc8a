/*
 * Voids the item selected in the data view by applying a chain of guards, then feeding a negated
 * copy of the item through GdPrice entry. voidItem returns the first failing ErrorCode from the
 * view, transaction, mode, item, sign, remote-authorization and reason checks. After that it marks
 * the shared itm negative, swaps any override prices into price, and replaces itm with a fresh
 * Itemdata copy. It then either replays the prior price or prompts for a department value. Only an
 * ok result calls dataViewErrorCorrectItem.
 */
package com.norsarel.asr;

/**
 * Voids the line item selected in the data view.
 */
class LineItem
    extends Action
{ /* VOID LINE */
    private LineItem ()
    {
    }


    /**
     * The prior-price branch also applies prpov as the price only when crd is 0; the department
     * branch ignores crd.
     */
    static ErrorCode voidItem (int crd)
    {
        ErrorCode returnError = ErrorCode.ok();

        if (gui.panel.dataViewIsVoided ())
            return ErrorCode.unavailable ();

        if (tra.head == 26)
            return ErrorCode.unavailable ();

        if (ctl.mode == 4)
            return ErrorCode.unavailable ();

        /* verifies selected line item */
        itm = gui.panel.dataViewGetSelectedItem ();

        if (itm == null)
        {
            return ErrorCode.invalidData();
        }

        // A promotion item whose cnt is 0 cannot be voided.
        if(itm.prm > 0 && itm.cnt == 0)
        {
            return ErrorCode.unavailable ();
        }
        

        // A non-promotion line must have a positive quantity to be voided.
        if (itm.qty <= 0 && itm.prm == 0)
            return ErrorCode.unavailable ();

        if ((returnError = GdSigns.sc_checks (2, sc_value (1))).isFailed())
            return returnError;

        /* check for remote authorization */
        if ((options [6] & 1) > 0 && itm.cnt == tra.cnt)
        {
            stsLine.init (lREG.text).show(IGdPos.DSP_DISPLAY_2);
            // isAnyError is used here rather than isFailed, so any error from remote authorization
            // aborts the void.
            if ((returnError = GdSigns.chk_autho_remote
                ("ItemManagerVoid", Mnemo.getInfo (38))).isAnyError())
                return returnError;
        }

        /* reason check */
        if (tra.spf1 == 0 && (returnError = Match.chk_reason (8)).isFailed())
        {
            // itm is cleared before returning, so a failed reason check leaves no half-prepared
            // item behind.
            GdTrans.itm_clear ();
            return returnError;
        }

        /* creates negative item */
        itm.spf1 |= 1;
        /* swap price with the override prices */
        if (itm.prpos != 0)
        {
            // Arithmetic swap without a temporary, e.g. price 500, prpos 300: price 800, prpos
            // 500, price 300.
            itm.price = itm.price + itm.prpos;
            itm.prpos = itm.price - itm.prpos;
            itm.price = itm.price - itm.prpos;
        }
        if (itm.prpov != 0)
        {
            itm.price = itm.price + itm.prpov;
            itm.prpov = itm.price - itm.prpov;
            itm.price = itm.price - itm.prpov;
        }

        Itemdata tempItm = Itemdata.create ();

        tempItm.number = itm.number;
        tempItm.dpt_nbr = itm.dpt_nbr;
        tempItm.eanupc = itm.eanupc;
        tempItm.prpov = itm.prpov;
        tempItm.prpos = itm.prpos;
        tempItm.price = itm.price;
        tempItm.qty = itm.qty;
        tempItm.dec = itm.dec;
        tempItm.rate = itm.rate;
        tempItm.prcom = itm.prcom;
        tempItm.prm = itm.prm;
        tempItm.prcrd = itm.prcrd;
        tempItm.spf1 = itm.spf1;
        // The 0xE0 mask keeps only bits 5 to 7 of spf2 in the copy.
        tempItm.setSpf2(itm.getSpf2() & 0xE0);
        tempItm.crd = itm.crd;
        // The copy becomes itm, but the spf1 flag and the swapped prices were already written to
        // the original selected object.
        itm = tempItm;

        if (itm.number.length () > 15 && itm.number.charAt (0) < '0'
            && itm.number.charAt (15) > ' ') /* prior price */
        {
            input.setPrompt ("");
            input.reset (itm.eanupc.trim ());
            /* void for promotion item */
            if (itm.prm > 0)
                itm.qty = 0;
            if ((returnError = Action.get(GdPrice.class).action2(0)).isOk ()
                && crd == 0)
            {
                itm.price = itm.prpov;
                returnError = ((GdPrice)Action.get(GdPrice.class)).action7NotEvent (input.setNum(0));
            }
        }
        else
        {
            /* type in of negative value */
            input.setPrompt (Mnemo.getText (6));
            // The department number, edited to 4 digits, is placed in input before action5(7)
            // runs.
            input.reset (editKey(itm.dpt_nbr, 4));
            if ((returnError = ((GdPrice) Action.get(GdPrice.class)).action5(7)).isOk())
                returnError = ((GdPrice) Action.get(GdPrice.class)).action7NotEvent(input
                    .setNum(0));
        }

        if (returnError.isOk ())
        {
            gui.panel.dataViewErrorCorrectItem ();
        }
        return returnError;
    }
}
