/*
 * Keeps one socket to a file access server, falling back to a mirror server when the primary
 * cannot be reached, and turns open, close, search and update requests into XML messages framed by
 * STX and ETX. The thread's loop reconnects when needed and sends an echo test at most once per
 * 120 seconds. Any connect, send, read or framing failure closes the socket and resets the handle
 * of every registered FileAccessDatIo to -1, so each reopens its file on its next use. sendMessage
 * and echoTest are synchronized on the client, so one request and its reply are not interleaved
 * with another caller's. Values are taken from replies by plain text search for attribute names.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * FileAccessClient is a connection to FAS to obtain data from.
 */
class FileAccessClient extends Thread
{

    /**
     * The socket and its reader and writer are replaced on each successful open and are used only
     * while conected is true.
     */
    private Socket sock;
    private BufferedReader rcv;
    private OutputStream snd;
    /**
     * Seconds since the epoch of the last echo test; starting at 0 makes the first test run at
     * once.
     */
    int idle = 0;

    boolean conected = false;

    // tags
    static final String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Every request is sent as STX, the XML text, then ETX, and a reply must arrive in the same
     * frame.
     */
    static final char STX = '\002';
    static final char ETX = '\003';
    private List<FileAccessDatIo> fileAccessDatIoList;

    /**
     * Constructor
     * 
     */
    public FileAccessClient()
    {
        super();
        fileAccessDatIoList = new ArrayList<FileAccessDatIo>();
        setName(getClass().getName());
    }

    /**
     * Run the FileAccess Client thread. Test the connection periodically through the FAS server to see if is still alive.
     */
    public void run()
    {
        // Without a configured primary server the thread ends at once, so no connection is made
        // and every request gets an empty reply.
        if (Config.FILEACCESS_SERVER == null || Config.FILEACCESS_SERVER.length() == 0)
        {
            return;
        }
        
        while (true)
        {
            open();
            if (conected)
            {
                echoTest(120);
            }
            try
            {
                // The pause between reconnect attempts and echo checks.
                sleep(Config.DEFAULT_SLEEP_TIME);
            }
            catch (InterruptedException e)
            {
                // An interrupt drops the connection, resets handles and ends the thread.
                kill();
                return;
            }
        }
    }

    public void addFileAccessDatIo(FileAccessDatIo fileAccessDatIo)
    {
        fileAccessDatIoList.add(fileAccessDatIo);
    }
    
    /**
     * Handles from the server mean nothing after the connection drops, so every registered file is
     * set back to -1 and reopens on its next access.
     */
    private void resetHandles()
    {
        for (int i=0;i< fileAccessDatIoList.size();i++)
        {
            fileAccessDatIoList.get(i).resetHandle();
        }
    }

    
    private void kill()
    {
        try
        {
            // The flag is cleared before closing, so even a failing close leaves the client
            // offline.
            conected = false;
            if (sock != null) sock.close();
        }
        catch (IOException e)
        {
            // error ignored
        }
        resetHandles();
    }

    private synchronized void echoTest(int interval)
    {
        Date date = new Date();
        int gmt = (int)(date.getTime() / 1000);
        // With interval 120 and idle 1000, a call at 1050 returns at once while one at 1120 sends
        // a test; a time below idle also sends one.
        if ((gmt >= idle) && gmt < (idle + interval)) return;
        idle = gmt;
        String req = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Service ServiceName=\"Echo Test\"></Service>";
        String response = sendMessage(req);
        // An empty reply means the exchange failed, so the connection is dropped and handles are
        // reset.
        if (response.length() == 0)
        {
            kill();
        }
    }

    private void open()
    {
        if (conected) return;
        // The primary is tried first and the mirror only when the primary failed and a mirror is
        // configured; a port that is not a number throws out of run and ends the thread.
        open(Config.FILEACCESS_SERVER,Integer.parseInt(Config.FILEACCESS_PORT));
        if (conected) return;
        if (Config.MIRROR_FILEACCESS_SERVER != null && Config.MIRROR_FILEACCESS_SERVER.length() > 0)
        {
            open(Config.MIRROR_FILEACCESS_SERVER,Integer.parseInt(Config.MIRROR_FILEACCESS_PORT));
        }
    }
    
    private void open(String serverName, int port)
    {
        if (conected) return;
        try
        {
            sock = new Socket(InetAddress.getByName(serverName), port);
            Log.group(this.getClass()).info("online to " + serverName + ":" + port);
            // An 8-second read timeout makes a silent server raise an IOException, which drops the
            // connection.
            sock.setSoTimeout(8000);
            // A linger time of 0 makes close reset the connection instead of waiting for unsent
            // data.
            sock.setSoLinger(true, 0);
            rcv = new BufferedReader(new InputStreamReader(sock.getInputStream()));
            snd = sock.getOutputStream();
            conected = true;
        }
        catch (IOException e)
        {
            // A failed connect also resets every registered handle.
            Log.group(this.getClass()).error("Connect to: " + serverName + " " + e.toString());
            kill();
        }

    }

    private synchronized String sendMessage(String messageXml)
    {
        if (conected == false)
            return "";
        StringBuffer requirement = new StringBuffer(4096);
        try
        {
            // getBytes uses the platform default charset.
            String message = STX + messageXml + ETX;
            byte[] record = message.getBytes();
            snd.write(record);

            // The first character must be STX (value 2), or the connection is dropped.
            int begin = rcv.read();
            if (begin != 2)
            {
                kill();
                return "";
            }

            char[] cbuf = new char[1024];
            boolean loopRead = true;
            while (loopRead == true)
            {
                int bytes = rcv.read(cbuf, 0, 1024);
                if (bytes <= 0)
                {
                    kill();
                    return "";
                }
                // The reply is complete when a chunk ends with ETX, which is left out of the
                // result; any other chunk is kept whole and reading goes on.
                if (cbuf[bytes - 1] == ETX)
                {
                    requirement.append(cbuf, 0, bytes - 1);
                    loopRead = false;
                }
                else
                {
                    requirement.append(cbuf, 0, bytes);
                }
            }
        }
        catch (IOException e)
        {
            kill();
            return "";
        }
        return requirement.toString();
    }

    public int openFile(String name, String type, int recSize, int keySize)
    {
        // Returns the server handle on success, the negated error on a server error (ErrorCode 5
        // gives -5), or -999 when no reply arrives.
        int handle = -999; // communication error
        String req = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Service ServiceName=\"Open\"><File Type=\"" + type + "\" Name=\"" + name + "\" RecordLength=\"" + recSize + "\" KeyLength=\"" + keySize + "\"></File> </Service>";
        String response = sendMessage(req);
        if (response.length() > 0)
        {
            int error = parseInt(response, "ErrorCode");
            if (error == 0)
            {
                handle = parseInt(response, "Handle");
            }
            else
            {
                handle = -error;
            }
        }
        return (handle);
    }

    public boolean closeFile(int handle)
    {
        boolean result = false;
        String req = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Service ServiceName=\"Close\"><File Handle=\"" + 
        handle + "\"></File> </Service>";
        String response = sendMessage(req);
        if (response.length() > 0)
        {
            // Success needs a reply whose Error attribute is 0.
            int error = parseInt(response, "Error");
            if (error == 0)
            {
                result = true;
            }
        }
        return (result);
    }

    public int readRecord(FileAccessDatIo dat, int handle, int recordNumber, String key)
    {
        // Returns the record length on success, 0 when the server reports error 10, the negated
        // error for other errors, or -999 when no reply arrives.
        int len = -999; // communication error
        String req = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Service ServiceName=\"Search\"><File Handle=\"" + handle + "\" RecordNumber=\"" + recordNumber + "\" Key=\"" + key + "\"></File> </Service>";
        String response = sendMessage(req);
        if (response.length() > 0)
        {
            int error = parseInt(response, "Error");
            if (error == 0)
            {
                // The record text becomes the buffer with its read index at 0, and the server's
                // record number is kept, so a search by key also reports where the record was
                // found.
                dat.pb = parseString(response, "Record");
                dat.index = 0;
                len = dat.pb.length();
                dat.setRecordNumber(parseInt(response, "RecordNumber")); 
            }
            else if (error == 10)
            {
                len = 0; 
            }
            else
            {
                len = -error;
            }
        }
        return len;
    }

    /**
     * The record text comes from dat.toString(); true only when the reply carries Error 0.
     */
    public boolean writeRecord(DatIo dat, int handle, int recordNumber, String key)
    {
        boolean result = false;
        String req = 
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Service ServiceName=\"Update\"><File Handle=\"" + handle + "\" RecordNumber=\"" + 
        recordNumber + "\" Key=\"" + key + "\" Record=\"" + dat.toString() + "\" ></File> </Service>";
        String response = sendMessage(req);
        if (response.length() > 0)
        {
            int error = parseInt(response, "Error");
            if (error == 0)
            {
                result = true;
            }
        }
        return (result);
    }

    private int parseInt(String xml, String attributeName)
    {
        // Returns -1 when the attribute is absent or not an integer, so a missing Error reads as a
        // failure.
        int result = -1;
        try
        {
            result = Integer.parseInt(parseString(xml,attributeName));
        }
        catch (Exception e)
        {
        }
        return result;
    }

    private String parseString(String xml, String attributeName)
    {
        String result = "";
        try
        {
            // The first occurrence of the name anywhere in the reply is used; the value is the
            // text between the next two quotes, so Handle in <File Handle="7"> gives "7". A name
            // not found, or found at position 0, gives "", as does a missing quote once its
            // exception is caught.
            int offset = xml.indexOf(attributeName);
            if (offset > 0)
            {
                offset += attributeName.length();
                while (xml.charAt(offset) != '"') offset++;
                offset++;
                int begin = offset;
                int count = 0;
                while (xml.charAt(offset) != '"')
                {
                    count++;
                    offset++;
                }
                result = xml.substring(begin, begin + count);
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }
}
