/*
 * Bridges point-of-sale events to a handheld PDA client. configure must set the port before
 * INIT_POS_0. That event uses the port to build and start the PDA server thread, then registers a
 * GUI listener and this object as a property listener on runtime.dp. Later sale, tender, checker
 * and end-of-transaction events, and DP property changes, are forwarded as PDA messages through
 * the pda field. All of these therefore rely on INIT_POS_0 having arrived first.
 */
package com.norsarel.asr.pda;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ActionStub;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.GuiEventManager;
import com.norsarel.asr.IEventAction;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IPropertyListener;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;

import org.xml.sax.Attributes;

public class ActionPDA extends ActionStub implements IEventAction, IEventListener, IPropertyListener
{
    private PDA pda;
    private int port;

    /**
     * Returns null for every event, handled or not; events not listed here are ignored.
     */
    public EventResponse onEvent( RunTime runtime, Object source,
            ActionEvent name, Object value )
    {
        if ( name.equals(ActionEvent.INIT_POS_0) )
        {
            pda = new PDA(port);
            pda.start();
            GuiEventManager.get().addListener(new PDAGuiListener(pda));
            runtime.dp.addPropertyListener(this);
        }
        else if ( name.equals(ActionEvent.SALE_ITEM) )
        {
            Item item = (Item)value;
            // The current transaction total goes out with every item, so the client can show a
            // running total after each sale.
            pda.sendItem(item, runtime.transaction.getTotalTransaction());
        }
        else if ( name.equals(ActionEvent.END_TRANSACTION) )
        {
            pda.sendEndTransaction();
        }
        else if ( name.equals(ActionEvent.CANCEL_TRANSACTION) )
        {
            // Cancelling sends the same end-transaction message as a normal end.
            pda.sendEndTransaction();
        }
        else if ( name.equals(ActionEvent.CHECKER_LOGIN) )
        {
            // sendPosData(false) reports the cashier as logged in when a checker number is set;
            // logout passes true to force login="false".
            pda.sendPosData(false);
        }
        else if ( name.equals(ActionEvent.CHECKER_LOGOUT) )
        {
            pda.sendPosData(true);
        }
        else if ( name.equals(ActionEvent.TENDER_VALIDATED)  )
        {
            Item tender = (Item)value;
            pda.sendTender(tender);
        }
        else if ( name.equals(ActionEvent.RESUME_AFTER_TOTAL)  )
        {
            pda.sendResumeItems();
        }

        return null;
    }

    /* (non-Javadoc)
     * @see com.norsarel.asr.IEventAction#configure(java.lang.String, org.xml.sax.Attributes, java.lang.String)
     */
    public void configure( String name, Attributes attrs, String elementValue )
    {
        // Other element names are ignored; a non-numeric port value throws NumberFormatException.
        if ( name.equals("port") )
            port = Integer.parseInt(elementValue);
    }

    /* (non-Javadoc)
     * @see com.norsarel.asr.IPropertyListener#onPropertyEvent(java.lang.Object, java.lang.String, java.lang.Object)
     */
    public void onPropertyEvent( Object source, String name, Object value )
    {
        // Only property names that begin with "DP." are routed on.
        if ( name.indexOf("DP.") == 0 )
            onDPPropertyEvent(source, name, value);
    }

    private void onDPPropertyEvent( Object source, String name, Object value )
    {
        if ( name.compareTo("DP.totalDiscount") == 0 )
        {
            // The value arrives as a decimal string and its sign is dropped, e.g. "-250" becomes
            // 250.
            long totalDiscount = Math.abs(Long.parseLong((String)value));
            pda.sendTotalDiscount(totalDiscount);
        }
        else if ( name.compareTo("DP.messageRewards") == 0 )
        {
        }
        else if ( name.compareTo("DP.cashierMessage") == 0 )
        {
        }
        else if ( name.compareTo("DP.videoClip") == 0 )
        {
        }
    }

}
