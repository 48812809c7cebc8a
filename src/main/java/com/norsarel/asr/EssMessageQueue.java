package com.norsarel.asr;

import com.norsarel.asr.xml.ess.AuthorizationResponse;
import com.norsarel.asr.xml.ess.EchoTestResponse;
import com.norsarel.asr.xml.ess.ReceiveNews;
import com.norsarel.jutils.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Queue of ESS messages, filled by a background reader thread
 */
public class EssMessageQueue implements IStxEtx {
    /**
     * Put in true for more verbose logging
     */
    private final boolean debug = EssConfig.DEBUG;

    /**
     * A reference to the buffered stream used to read from the socket
     */
    private BufferedReader reader;

    /**
     * A reference to the data stream used to send messages
     */
    private OutputStream writer;

    /**
     * A reference to the socket
     */
    private Socket client;

    /**
     * Flags this service it should be terminated
     */
    private boolean killed;
    private final String ipAddress;
    private final int port;
    private final int timeout;

    /**
     * The message queue in which messages are stored
     */
    private final List<String> messages;

    /**
     * Thread that reads messages
     */
    private final Thread thread;

    /**
     * Interface implementation used to read or send messages
     */
    private final StxEtxProtocol protocol;

    /**
     * Class containing the thread that reads messages from ESS
     */
    private class MessageReader implements Runnable {
        /**
         * Thread's run
         */
        @Override
        public void run() {
            Thread.currentThread().setName("ESS::MessageReader");
            // The loop ends only through setKilled, and the socket is closed once on the way out,
            // from this thread.
            while (!isKilled()) {
                // Process the messages until we are disconnected
                if (isConnected()) {
                    // The protocol handles this connection until it ends; the delay after it
                    // returns keeps the loop from spinning while the socket is still being torn
                    // down or reconnected.
                    protocol.process(client, writer, reader);
                    try {
                        Thread.sleep(EssConfig.MESSAGE_READER_DISCONNECT_DELAY);
                    } catch (InterruptedException e) {
                        // Ignored
                    }
                }
                // Sleep
                else {
                    try {
                        // Without a connection nothing is read, so the thread only waits for
                        // another caller to reconnect; this loop never connects by itself.
                        Thread.sleep(EssConfig.MESSAGE_READER_PROCESS_DELAY);
                    } catch (InterruptedException e) {
                        // Ignored
                    }
                }
            }
            // Disconnect
            disconnect();
        }
    }

    /**
     * Callback method called by StxEtxProtocol to process a message
     */
    @Override
    public void process(String message) {
        // Called from the reader thread while get runs on the caller's thread, so every touch of
        // the list must hold this lock.
        synchronized (messages) {
            messages.add(message);
        }
    }

    /**
     * Constructor
     *
     * @param ipAddress
     *          host ip address
     * @param port
     *          host port
     * @param timeout
     *          socket read timeout
     */
    EssMessageQueue(String ipAddress, int port, int timeout) {
        super();
        this.ipAddress = ipAddress;
        this.port = port;
        this.killed = false;
        this.messages = new ArrayList<String>();
        // The reader is started before connect, so its first passes may see no socket and just
        // sleep; nothing depends on the connect having finished.
        this.thread = new Thread(new MessageReader());
        // This queue is passed twice, as the message callback and as the disconnect target the
        // protocol uses.
        this.protocol = new StxEtxProtocol("ESS", this, this);
        this.timeout = timeout;

        // Start the thread
        thread.start();

        // Connect right away
        connect();
    }

    /**
     * Attempts to get a queued message
     *
     * @return The message object according
     *         to the receive message currently on top
     *         of the message list
     */
    Object get() {
        // Messages are handed out oldest first, one per call; null means either an empty queue or
        // a message that matched no known type.
        String message = null;
        synchronized (messages) {
            // Do we have a message ?
            if (messages.size() > 0) {
                message = messages.get(0);
                messages.remove(0);

                // Report
                if (debug) {
                    Log.group(getClass()).debug("ESS::Message:: '"
                        + message.replaceAll("\r", "").replaceAll("\n", "") + "'");
                }
                // Parsing happens inside the lock, so the reader thread cannot add a message until
                // this call returns.
                return parse(message);
            }
            // No message
            else
                return null;
        }
    }

    /**
     * Attempts to connect this client stream
     */
    void connect() {
        // When the server is flagged unavailable no socket is opened, client stays null and every
        // sender sees the link as down.
        try {
            // Simulate disconnection
            if (EssConfig.ESS_SERVER_AVAILABLE) {
                // Connect to host
                client = new Socket(ipAddress, port);
                // Reads that wait longer than this timeout fail instead of blocking the reader
                // thread for ever.
                client.setSoTimeout(timeout);

                // Get streams
                InputStreamReader stream = new InputStreamReader(client.getInputStream(), "utf-8");
                reader = new BufferedReader(stream);
                writer = client.getOutputStream();

                // Report
                Log.group(getClass()).info("ESS::Connection is up:: " + ipAddress + ":" + port
                    + " using encoding = " + stream.getEncoding());
            }

        }
        catch (UnknownHostException e) {
            // A failed connect always leaves all three fields null, which is what isConnected
            // tests.
            client = null;
            reader = null;
            writer = null;
        }
        catch (IOException e) {
            client = null;
            reader = null;
            writer = null;
        }
    }

    /**
     * Disconnects the client socket
     */
    @Override
    public void disconnect() {
        // Simulate disconnection
        if (EssConfig.ESS_SERVER_AVAILABLE) {
            // The protocol is stopped before the socket is closed so its read loop ends rather
            // than reporting the closed socket as an error.
            protocol.setKilled(true);
            if (client != null) {
                // Report
                Log.group(getClass()).info("ESS::Disconnected");
                try {
                    client.close();
                } catch (IOException e) {
                }
            }
        }
        // Wipe streams and socket
        client = null;
        reader = null;
        writer = null;
    }

    /**
     * Unmarshall some XML message
     *
     * @param xml
     *          The xml message
     * @return The parsed object
     */
    private Object unmarshall(Class className, String xml, boolean debug) {
        try {
            // A new context is built for the package of the given class on every call, so one
            // class per package is enough to pick the whole message set.
            JAXBContext context = JAXBContext.newInstance(className.getPackage().getName());
            Unmarshaller unmarshaller = context.createUnmarshaller();
            byte bArray[] = xml.getBytes("utf-8");
            ByteArrayInputStream bais = new ByteArrayInputStream(bArray);
            // Parse without resolving external entities
            XMLInputFactory inputFactory = XMLInputFactory.newFactory();
            // External entities are switched off so a message cannot make the parser fetch outside
            // content.
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader streamReader = inputFactory.createXMLStreamReader(bais);
            return unmarshaller.unmarshal(streamReader);
        }
        // No valid expected message
        catch (JAXBException e) {
            // Parse failures are expected while trying each candidate type, so they are logged
            // only when the caller asks for it.
            if (debug) {
                Log.group(getClass()).error(e);
            }
        } catch (XMLStreamException e) {
            if (debug) {
                Log.group(getClass()).error(e);
            }
        } catch (UnsupportedEncodingException e) {
            Log.group(getClass()).error(e);
        }
        return null;
    }

    /**
     * Parse some XML message
     *
     * @param response
     *          XML message
     * @return A JAXB element
     */
    private Object parse(String response) {
        // AuthorizationResponse ?
        Object rta = unmarshall(AuthorizationResponse.class, response, false);
        if (rta != null) {
            if (debug) {
                Log.group(getClass()).debug("ESS::Class::" + rta);
            }
            return rta;
        }

        // ReceiveNews ?
        rta = unmarshall(ReceiveNews.class, response, false);
        if (rta != null) {
            if (debug) {
                Log.group(getClass()).debug("ESS::Class::" + rta);
            }
            return rta;
        }

        // EchoTestResponse ?
        rta = unmarshall(EchoTestResponse.class, response, false);
        if (rta != null) {
            if (debug) {
                Log.group(getClass()).debug("ESS::Class::" + rta);
            }
            return rta;
        }

        // AuthorizationResponse ?
        int i = response.indexOf("<AuthorizationResponse>");
        if (i >= 0) {
            unmarshall(AuthorizationResponse.class, response, true);
            return null;
        }
        // ReceiveNews ?
        i = response.indexOf("<ReceiveNews>");
        if (i >= 0) {
            unmarshall(ReceiveNews.class, response, true);
            return null;
        }

        // AuthorizationResponse ?
        i = response.indexOf("AuthorizationResponse");
        if (i >= 0) {
            unmarshall(AuthorizationResponse.class, response, true);
            return null;
        }
        // EchoTestResponse ?
        i = response.indexOf("EchoTestResponse");
        if (i >= 0) {
            unmarshall(EchoTestResponse.class, response, true);
            return null;
        }
        // Anything with no recognised name is logged as a failed ReceiveNews parse.
        unmarshall(ReceiveNews.class, response, true);
        return null;
    }

    /**
     * Sends a message
     *
     * @param className
     *          the type of message
     * @param root
     *          the message
     */
    void send(Class className, Object root) {
        send(className, root, true);
    }

    /**
     * Sends a message
     *
     * @param className
     *          the type of message
     * @param root
     *          the message
     */
    void send(Class className, Object root, boolean retry) {
        // Are we connected ?
        if (isConnected()) {
            try {
                // The message is marshalled once, before the retry loop, so every attempt sends
                // the same text.
                JAXBContext context = JAXBContext.newInstance(className.getPackage().getName());
                Marshaller marshaller = context.createMarshaller();
                StringWriter w = new StringWriter();
                marshaller.marshal(root, w);
                w.close();

                // Try many times
                for (int i = 0; i < EssConfig.MESSAGE_WRITER_RETRIES; i++) {
                    if (!isConnected())
                        connect();
                    // Send
                    if (isConnected()) {
                        try {
                            protocol.send(writer, reader, w.toString());
                            // Only a send that raises no protocol error ends the loop early.
                            break;
                        }
                        // Retry
                        catch (StxEtxError e) {
                            Log.group(getClass()).error(e);
                        }
                    }
                    // Retry ?
                    if (!retry)
                        break;
                    // Report
                    if (debug) {
                        Log.group(getClass()).debug("ESS::Send::Retry");
                    }
                }
            }
            // Report
            catch (JAXBException e) {
                Log.group(getClass()).error(e);
            } catch (IOException e) {
                Log.group(getClass()).error(e);
            }
        }
        // Report
        else {
            Log.group(getClass()).warn("ESS::Not Connected");
        }
    }

    /**
     * @return Returns the connected.
     */
    boolean isConnected() {
        // Connection state is only whether a socket object exists; a socket closed by the peer
        // still counts as connected until disconnect runs.
        return client != null;
    }

    /**
     * @return Returns the killed.
     */
    synchronized boolean isKilled() {
        return killed;
    }

    /**
     * @param killed
     *          The killed to set.
     */
    synchronized void setKilled(boolean killed) {
        // Notify the protocol
        protocol.setKilled(true);
        // Set
        this.killed = killed;
    }
}
