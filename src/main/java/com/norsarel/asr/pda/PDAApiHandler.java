/*
 * Parses each XML frame from the PDA and turns its parts into local device input or a replay of
 * the current state. Each field of a Message is checked on its own, so one frame can carry several
 * inputs. These are applied in the fixed order of the checks.
 */
package com.norsarel.asr.pda;

import com.norsarel.asr.DeviceHelper;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Tender;
import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.pda.Message;
import com.norsarel.jutils.Log;

import java.util.List;

import org.apache.log4j.Level;

public class PDAApiHandler
{
    private PDA pda;
    /**
     * Key code passed to DeviceHelper.sendKey when the client asks to clear an error.
     */
    private static final int ESCAPE_KEY = 283;
    
    public PDAApiHandler(PDA pda)
    {
        this.pda = pda;
    }

    public void processXml(String xml)
    {
        // Any parse or dispatch exception is logged and swallowed here, so a bad frame does not
        // close the PDA connection.
        try
        {
            Message message = (Message)XmlParser.unmarshall(Message.class, xml, true);
            if ( message.getClientReady() != null )
                proccessClientReady();
            if ( message.getKeyboardInput() != null )
                DeviceHelper.sendLine(message.getKeyboardInput());
            // A key value of 0 means no action key was sent.
            if ( message.getKey() != 0 )
                DeviceHelper.sendActionKey(message.getKey());
            if ( message.getClearError() != null )
                DeviceHelper.sendKey(ESCAPE_KEY);
            if ( message.getKeyboardKeys() != null )
                DeviceHelper.sendKeys(message.getKeyboardKeys());
            if ( message.getBarcode() != null )
                DeviceHelper.scan(message.getBarcode());
            if ( message.getMsr() != null )
                DeviceHelper.swipe(message.getMsr().getTrackI(), message.getMsr().getTrackII());
            
        }
        catch ( Exception e )
        {
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
    }

    /**
     * Rebuilds the client's screen in order: POS data, every item with the current transaction
     * total, every tender, then the last stored prompt.
     */
    private void proccessClientReady()
    {
        RunTime runtime = RunTime.get();
        pda.sendPosData(false);
        List items = runtime.transaction.getItems();
        for ( int i = 0; i < items.size(); i++ )
        {
            pda.sendItem((Item)items.get(i), runtime.transaction.getTotalTransaction());
        }
        List tenders = runtime.transaction.getTenders();
        for ( int i = 0; i < tenders.size(); i++ )
        {
            pda.sendTender((Tender)tenders.get(i));
        }
        pda.sendLastInput();
    }

}
