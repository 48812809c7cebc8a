/*
 * Runs a single-client TCP server that exchanges framed XML messages with a PDA. The thread
 * accepts one connection, reads STX…ETX frames and passes each body to PDAApiHandler. After a read
 * error closes the connection, it goes back to accept. Callers outside this thread use the send
 * methods, which build XML strings and frame them through sendMessage; while no client is
 * connected, these are silently dropped. Prompt-type messages are also kept in lastInput, so a
 * client that reconnects and reports ready can be shown the pending prompt again.
 */
package com.norsarel.asr.pda;

import com.norsarel.asr.DataEntryMenuInput;
import com.norsarel.asr.GuiAction;
import com.norsarel.asr.GuiInitInput;
import com.norsarel.asr.GuiModal;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Tender;
import com.norsarel.jutils.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.apache.log4j.Level;

public class PDA extends Thread
{
    /**
     * Set when a client is accepted and cleared by kill; sendMessage checks it so writes are
     * skipped when no connection is open.
     */
    private boolean conected = false;
    private int port;
    private ServerSocket server;
    private Socket client;
    private OutputStream writer;
    private BufferedReader reader;
    private PDAApiHandler apiHandler;
    
    
    /**
     * Frame delimiters: each message is STX, the body, then ETX.
     */
    private final static char STX = 0x02; 
    private final static char ETX = 0x03;
    /**
     * Last input, menu, password or error message sent, replayed by sendLastInput; item, tender
     * and status messages do not replace it.
     */
    private String lastInput;
    
    public PDA(int port)
    {
        this.port = port;
        apiHandler = new PDAApiHandler(this);
    }
    
    public void run()
    {
        try
        {
            server = new ServerSocket(port);
            // A zero timeout makes accept block until a client connects.
            server.setSoTimeout(0);
            for ( ; ; )
            {
                try
                {
                    Log.group(getClass()).debug("Waiting for PDA connection...");
                    // Only one client is served; the next accept happens after readMessages
                    // returns.
                    client = server.accept();
                    InputStreamReader stream = new InputStreamReader(client.getInputStream());
                    reader = new BufferedReader(stream);
                    writer = client.getOutputStream();
                    conected = true;
                    // Blocks until the connection fails, then the loop waits for a new client.
                    readMessages();                    
                }
                catch ( Exception e )
                {
                    Log.stackTrace(Level.ERROR, getClass(), e);
                }
            }
        
        }
        catch ( Exception e )
        {
            // Reached only if the server socket cannot be opened or configured, which ends the
            // thread.
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
    }
        
    public void sendMessage(String message)
    {
        if ( !conected )
            return;
        
        try
        {
            writer.write(STX);
            writer.write(message.getBytes());
            writer.write(ETX);
            writer.flush();
        }
        catch ( Exception e )
        {
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
    }
    
    private void readMessages()
    {
        try
        {
            // Loops until readMessage throws; parse and dispatch errors are caught inside
            // processXml and do not end the loop.
            for ( ; ; )
            {
                String message = readMessage();
                apiHandler.processXml(message);
            }            
        }
        catch( Exception e )
        {
            // readMessage already logged the error and closed the connection
        }        
    }

    private void kill()
    {
        try
        {
            // Cleared first so later sends are skipped even if closing a stream throws.
            conected = false;
            reader.close();
            writer.close();
            client.close();
        }
        catch ( Exception e )
        {
            Log.stackTrace(Level.ERROR, getClass(), e);
        }        
    }

    private String readMessage() throws Exception
    {
        try
        {
            Log.group(getClass()).info("Waiting for a Message");
            boolean loopRead = true;
            StringBuffer requirement = new StringBuffer(4096);
            
            // The first character must be STX; anything else, including end of stream (-1), drops
            // the connection.
            int begin = reader.read();
            if ( begin != STX )
            {
                Log.group(getClass()).error("Bad message. no STX");
                kill();
                throw new Exception("Bad message. no STX");
            }
            
            while ( loopRead )
            {
                int byteReaded = reader.read();
                // End of stream before ETX means the client disconnected mid-frame.
                if ( byteReaded < 0 )
                {
                    Log.group(getClass()).error("Bad message. no ETX. Recibidos: " + 
                        requirement.toString());
                    kill();
                    throw new Exception("Bad message. no ETX");
                }
    
                requirement.append( (char)byteReaded );
                if ( byteReaded == ETX )
                    loopRead = false;
            }
            
            // The buffer ends with ETX, which is cut off: STX 'a' 'b' ETX yields "ab", and STX ETX
            // yields "".
            return requirement.substring(0, requirement.length()-1).toString();
        }
        catch ( Exception e)
        {
            // Errors are logged and the connection closed before rethrowing, which ends
            // readMessages.
            Log.stackTrace(Level.ERROR, getClass(), e);
            kill();
            throw e;
        }    
    }

    public void sendInput(String caption, String prompt, long defaultAmount)
    {
        // The default amount is written as a plain decimal number in the default attribute.
        lastInput = "<message><input-message caption=\"" + escapeXml(caption) + "\" prompt=\"" + prompt +
            "\" default=\"" + defaultAmount + "\"></input-message></message>";
        sendMessage(lastInput);
    }

    public void sendInput(String caption, String prompt)
    {
        lastInput = "<message><input-message caption=\"" + escapeXml(caption) + "\" prompt=\"" + prompt +
            "\"></input-message></message>";
        sendMessage(lastInput);
    }

    public void sendInput(GuiInitInput input)
    {
        // Options follow the closing input-message tag inside the same message element, one per
        // GuiAction in list order; a null icon becomes an empty icon attribute.
        lastInput = 
            "<message><input-message caption=\"" + escapeXml(input.getCaption()) + 
            "\" prompt=\"" + input.getPrompt() +
            "\"></input-message>";
        List actions = input.getActions();
        for ( int i = 0; i < actions.size(); i++ )
        {
            GuiAction action = (GuiAction)actions.get(i);
            lastInput += 
                "<option description=\"" + action.getName() + 
                    "\" key=\"" + action.getKey() + 
                    "\" icon=\"" + ((action.getIcon() != null) ? action.getIcon() : "") + 
                    "\"></option>";
        }
        lastInput += "</message>";
        
        sendMessage(lastInput);
    }
    
    public void sendMenuInput(String caption, String prompt, List options)
    {
        // Each option must be a DataEntryMenuInput.MenuElement or the cast throws
        // ClassCastException; an empty list gives a menu with no items.
        lastInput =
            "<message><menu-message caption=\"" + escapeXml(caption) + "\" prompt=\"" + prompt + "\">";
        for ( int i = 0; i < options.size(); i++ )
        {
            DataEntryMenuInput.MenuElement option = (DataEntryMenuInput.MenuElement)options.get(i); 
            lastInput +=
                "<menu-item-message code=\"" + option.getCode() + 
                "\" text=\"" + option.getDescription() + "\"></menu-item-message>";
        }
        lastInput += "</menu-message></message>";
        sendMessage(lastInput);
    }

    public void sendInputPassword(GuiModal modal)
    {
        String code = (String)modal.getAttributes().get("number.text");
        // Only the last 3 characters of the number text and the last 8 of the data text are kept,
        // then trimmed, e.g. "No. 12" gives "12"; shorter strings make substring throw.
        code = code.substring(code.length()-3).trim();
        String personnel = (String)modal.getAttributes().get("data.text");
        personnel = personnel.substring(personnel.length()-8).trim();
                    
        lastInput = "<message><password-input-message caption=\"" + escapeXml(modal.getCaption()) + 
        "\" prompt=\"" + modal.getInput().getPrompt() + 
        "\" name=\"" + modal.getArguments().get(0) + 
        "\" code=\"" + code +
        "\" personnel=\"" + personnel + 
        "\"></password-input-message></message>";
        
        sendMessage(lastInput);
    }
    
    public void sendLastInput()
    {
        if ( lastInput != null )
            sendMessage(lastInput);
    }
    
    public void sendErrorMessage(String message)
    {
        // Stored as lastInput too, so a reconnecting client sees the error again.
        lastInput = "<message><error-message text=\"" + message + "\"></error-message></message>";
        sendMessage(lastInput);
    }

    public void sendItem(Item item, long total)
    {
        // The total element carries the transaction total passed in; the item's own amount goes in
        // the total attribute.
        sendMessage("<message><item description=\"" + escapeXml(item.getText()) + 
            "\" total=\"" + item.getAmt() + 
            "\" quantity=\"" + item.getCnt() + 
            "\" unitary=\"" + item.getPrice() + 
            "\"></item><total>" + total + "</total></message>");
    }
    
    private static String escapeXml(Object value)
    {
        // & is replaced first so the & of entities added afterwards is not escaped again, e.g.
        // A&"B" becomes A&amp;&quot;B&quot;; a null value becomes the text "null".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
            .replace("\"", "&quot;");
    }

    public void sendTender(Item tender)
    {
        // The reported total includes the donation, e.g. amount 1000 plus donation 50 sends
        // total="1050".
        long amount = tender.getAmt() + tender.getDonation();
        sendMessage("<message><tender description=\"" + tender.getTenderDescription() + 
            "\" total=\"" + amount + 
            "\" donation=\"" + tender.getDonation() + 
            "\" donation-message=\"" + tender.getDonationMessage() + 
            "\"></tender></message>");
    }

    /**
     * Same message as the Item overload, built from a Tender; PDAApiHandler calls it when
     * replaying tenders.
     */
    public void sendTender(Tender tender)
    {
        long amount = tender.getAmt() + tender.getDonation();
        sendMessage("<message><tender description=\"" + tender.getDescription() + 
            "\" total=\"" + amount + 
            "\" donation=\"" + tender.getDonation() + 
            "\" donation-message=\"" + tender.getDonationMessage() + 
            "\"></tender></message>");
    }
    
    public void sendResumeItems()
    {
        sendMessage("<message><resume-items></resume-items></message>");
    }
    
    public void sendEndTransaction()
    {
        sendMessage("<message><end-transaction></end-transaction></message>");
    }

    public void sendTotalDiscount(long discount)
    {
        // Math.abs is applied again, so a negative argument is still sent as a positive amount.
        sendMessage("<message><total-discount>" + Math.abs(discount) + "</total-discount></message>");
    }
    
    public void sendPosData(boolean closed)
    {
        RunTime runtime = RunTime.get(); 
        int posNumber = runtime.terminal.getReg_nbr();        
        int decimals = runtime.terminal.getDecimalPlaces();
        String name = runtime.terminal.getEmployeeName();
        // A null employee name is sent as an empty cashier-name element rather than "null".
        if ( name == null )
            name = "";
        // login is "true" only when closed is false and the checker number is non-zero; the quotes
        // are part of the string so it can be concatenated directly as an attribute value.
        String textLogin = ((!closed) && runtime.terminal.getCkr_nbr() != 0) ? "\"true\"" : "\"false\"";

        sendMessage("<message><pos-number>" + posNumber + "</pos-number><cashier-name login=" + textLogin + ">" + name + 
            "</cashier-name><decimals>" + decimals + "</decimals></message>");
    }
    
}
