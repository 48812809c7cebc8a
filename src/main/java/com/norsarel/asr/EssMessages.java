/*
 * Builds ESS request objects with the JAXB ObjectFactory, fills them from the current terminal,
 * store and transaction state plus the call's arguments, and passes them to the EssMessageQueue
 * created by the constructor, which marshals them to XML and writes them. Each send method repeats
 * one order: reconnect if the queue has no socket, quietly return if that still fails, skip
 * sending if the factory could not be created, stamp the request, then send. Failures are logged
 * and never thrown, so callers cannot tell whether a message went out. Incoming messages are read
 * from the same queue, reached through getConnection.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.ess.AuthorizationRequirement;
import com.norsarel.asr.xml.ess.ChangePriorityRequirement;
import com.norsarel.asr.xml.ess.EchoTest;
import com.norsarel.asr.xml.ess.EchoTestResponse;
import com.norsarel.asr.xml.ess.LocalAuthorizationNotification;
import com.norsarel.asr.xml.ess.ObjectFactory;
import com.norsarel.asr.xml.ess.ReadNews;
import com.norsarel.asr.xml.ess.SendNews;
import com.norsarel.asr.xml.ess.VoidAuthorizationRequirement;
import com.norsarel.jutils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBException;

/**
 * Handles message communications with ESS
 */
public class EssMessages {
    /**
     * Factory for the ESS message objects
     */
    private final ObjectFactory factory;

    /**
     * Are we in debug mode
     */
    private final boolean debug = EssConfig.DEBUG;

    /**
     * Connection object
     */
    private EssMessageQueue connection;

    /**
     * Constructor
     *
     * @param ip
     *          host ip address
     * @param port
     *          host port
     * @param timeout
     *          host response timeout
     */
    EssMessages(String ip, int port, int timeout) {
        // Create a new connection queue
        connection = new EssMessageQueue(ip, port, timeout);

        // Create the message factory
        ObjectFactory tmp = null;
        // Creating the queue first starts its reader thread and tries a connection, so a factory
        // failure here still leaves a live connection.
        try {
            tmp = new ObjectFactory();
        } catch (JAXBException e) {
            // A failed factory is logged and kept as null; every send method checks for null and
            // then sends nothing, so one failure here disables all sending.
            Log.group(getClass()).error(e);
            tmp = null;
        }
        factory = tmp;
    }

    /**
     * Reconnects if possible
     */
    boolean reconnect() {
        // When the server is flagged unavailable nothing is torn down or opened, and the result
        // only reports the current connection state.
        if (EssConfig.ESS_SERVER_AVAILABLE) {
            // Report
            Log.group(GdSigns.class).info("ESS::Reconnect");

            // (Re)connect
            connection.disconnect();
            // The old socket is closed before a new one is opened; connect leaves the socket null
            // if the host cannot be reached.
            connection.connect();
        }
        // True only when connect produced a socket, which is what the send methods rely on to
        // decide whether to go on.
        return connection.isConnected();
    }

    /**
     * Sends a local authorization notification
     *
     * @param authorization
     *          The authorization data
     * @param supervisor
     *          the supervisor's id
     * @param authorized
     *          the authorization result
     */
    void sendLocalAuthorizationNotification(Authorization authorization, int supervisor,
        boolean authorized) {
        // Connect
        if (!getConnection().isConnected()) {
            // EssMessageQueue.send only logs a warning when it has no socket, so the connection is
            // restored here first; if that fails the notification is silently dropped.
            if (!reconnect())
                return;
        }
        // Send
        if (factory != null) {
            try {
                if (debug) {
                    Log.group(getClass()).debug(
                        "ESS::sendLocalAuthorizationNotification:: " + authorization.getId() + ", "
                            + supervisor + ", " + authorized);
                }

                // Create message to send
                LocalAuthorizationNotification req = factory.createLocalAuthorizationNotification();
                // Terminal and store numbers come from the shared Struc.ctl state at the moment of
                // sending, not from the authorization object.
                req.setPosNumber(Struc.ctl.getTerminalNumber());
                req.setStoreNumber(Struc.ctl.sto_nbr);
                // Date and time are both formatted from this one instant, so they always match;
                // reading the clock twice could split them across midnight.
                Date date = GregorianCalendar.getInstance().getTime();
                req.setDate(new SimpleDateFormat("yyyyMMdd").format(date));
                // HHmmss uses a 24-hour clock with zero padding, so 9:05:03 in the evening becomes
                // "210503".
                req.setTime(new SimpleDateFormat("HHmmss").format(date));
                req.setIDMessage(authorization.getId());
                req.setSupervisorNumber(supervisor);
                // The boolean goes on the wire as the text "yes" or "no".
                req.setAuthorized(authorized ? "yes" : "no");

                // Write
                connection.send(LocalAuthorizationNotification.class, req);
            } catch (JAXBException e) {
                Log.group(getClass()).error(e);
            }
        }
    }

    /**
     * Sends an authorization requirement
     *
     * @param authorization
     *          The authorization data
     */
    void sendAuthorizationRequirement(Authorization authorization) {
        // Connect
        if (!getConnection().isConnected()) {
            // Same reconnect guard as the other senders: with no connection the requirement is not
            // sent and nothing is queued for later.
            if (!reconnect())
                return;
        }
        // Send
        if (factory != null) {
            try {
                if (debug) {
                    Log.group(getClass()).debug(
                        "ESS::sendAuthorizationRequirement:: " + authorization.getCode() + ", "
                            + authorization.getId() + ", " + authorization.getMessage() + ", "
                            + authorization.getAmount() + ", " + authorization.isModeIsRemote());
                }

                // Create message to send
                AuthorizationRequirement req = factory.createAuthorizationRequirement();
                // Besides the terminal and store, this request also carries the current
                // transaction number and amount from Struc.
                req.setPosNumber(Struc.ctl.getTerminalNumber());
                req.setStoreNumber(Struc.ctl.sto_nbr);
                req.setTransactionNumber(Struc.ctl.tran);
                req.setTransactionAmount(Struc.tra.amt);
                req.setPriority(authorization.getPriority());

                Date date = GregorianCalendar.getInstance().getTime();
                req.setDate(new SimpleDateFormat("yyyyMMdd").format(date));
                req.setTime(new SimpleDateFormat("HHmmss").format(date));
                // The numeric code goes out as its decimal text, so code 12 becomes "12".
                req.setMessageType("" + authorization.getCode());
                req.setIDMessage(authorization.getId());
                req.setAuthorizationMessage(authorization.getMessage());
                req.setAuthorizationAmount(authorization.getAmount());
                // isModeIsRemote picks between the two mode strings "remote" and "local".
                req.setAuthorizationMode(authorization.isModeIsRemote() ? "remote" : "local");

                // Write
                connection.send(AuthorizationRequirement.class, req);
            } catch (JAXBException e) {
                // Only exceptions raised while building the request reach this handler;
                // marshalling and socket errors are caught and logged inside EssMessageQueue.send.
                Log.group(getClass()).error(e);
            }
        }
    }

    /**
     * Sends a priority change notification
     */
    void sendChangePriorityRequirement() {
        // Connect
        if (!getConnection().isConnected()) {
            // With no connection after a reconnect attempt, the request is dropped.
            if (!reconnect())
                return;
        }
        // Send
        if (factory != null) {
            try {
                if (debug) {
                    Log.group(getClass()).debug("ESS::sendChangePriorityRequirement");
                }

                // Create message to send
                ChangePriorityRequirement req = factory.createChangePriorityRequirement();
                req.setPosNumber(Struc.ctl.getTerminalNumber());
                req.setStoreNumber(Struc.ctl.sto_nbr);
                Date date = GregorianCalendar.getInstance().getTime();
                req.setDate(new SimpleDateFormat("yyyyMMdd").format(date));
                req.setTime(new SimpleDateFormat("HHmmss").format(date));
                // The priority sent is always 1; this request takes no priority argument.
                req.setPriority(1);

                // Write
                connection.send(ChangePriorityRequirement.class, req);
            } catch (JAXBException e) {
                Log.group(getClass()).error(e);
            }
        }
    }

    /**
     * Sends a void authorization requirement
     */
    void sendVoidAuthorizationRequirement(int idMessage) {
        // Connect
        if (!getConnection().isConnected()) {
            // Dropped silently when no connection can be made.
            if (!reconnect())
                return;
        }
        // Send
        if (factory != null) {
            try {
                if (debug) {
                    Log.group(getClass()).debug(
                        "ESS::sendVoidAuthorizationRequirement:: " + idMessage);
                }

                // Create message to send
                VoidAuthorizationRequirement req = factory.createVoidAuthorizationRequirement();
                req.setPosNumber(Struc.ctl.getTerminalNumber());
                req.setStoreNumber(Struc.ctl.sto_nbr);
                Date date = GregorianCalendar.getInstance().getTime();
                req.setDate(new SimpleDateFormat("yyyyMMdd").format(date));
                req.setTime(new SimpleDateFormat("HHmmss").format(date));
                // idMessage names the earlier authorization to void; it is sent unchanged, with no
                // check on its value.
                req.setIDMessage(idMessage);
                // Write
                connection.send(VoidAuthorizationRequirement.class, req);
            } catch (JAXBException e) {
                Log.group(getClass()).error(e);
            }
        }
    }

    /**
     * Sends a message reading request
     */
    void sendReadNews(int idMessage) {
        // Connect
        if (!getConnection().isConnected()) {
            // Dropped silently when no connection can be made.
            if (!reconnect())
                return;
        }
        // Send
        if (factory != null) {
            try {
                if (debug) {
                    Log.group(getClass()).debug("ESS::sendReadNews:: " + idMessage);
                }

                // Create message to send
                ReadNews req = factory.createReadNews();
                req.setPosNumber(Struc.ctl.getTerminalNumber());
                req.setStoreNumber(Struc.ctl.sto_nbr);
                Date date = GregorianCalendar.getInstance().getTime();
                req.setDate(new SimpleDateFormat("yyyyMMdd").format(date));
                req.setTime(new SimpleDateFormat("HHmmss").format(date));
                // idMessage is sent unchanged to identify the message being read.
                req.setIDMessage(idMessage);
                // Write
                connection.send(ReadNews.class, req);
            } catch (JAXBException e) {
                Log.group(getClass()).error(e);
            }
        }
    }

    /**
     * Sends a message sending request
     */
    void sendSendNews(int code, String message, int priority) {
        // Connect
        if (!getConnection().isConnected()) {
            // Dropped silently when no connection can be made.
            if (!reconnect())
                return;
        }
        // Send
        if (factory != null) {
            try {
                if (debug) {
                    Log.group(getClass()).debug("ESS::sendSendNews:: " + code);
                }

                // Create message to send
                SendNews req = factory.createSendNews();
                req.setPosNumber(Struc.ctl.getTerminalNumber());
                req.setStoreNumber(Struc.ctl.sto_nbr);
                Date date = GregorianCalendar.getInstance().getTime();
                req.setDate(new SimpleDateFormat("yyyyMMdd").format(date));
                req.setTime(new SimpleDateFormat("HHmmss").format(date));
                // Like the authorization requirement, the numeric code is sent as text, so 3
                // becomes "3".
                req.setMessageType("" + code);
                req.setPriority(priority);
                // The text is passed to the marshaller as given; a null message leaves the field
                // empty rather than failing here.
                req.setNewsMessage(message);

                // Write
                connection.send(SendNews.class, req);
            } catch (JAXBException e) {
                Log.group(getClass()).error(e);
            }
        }
    }

    /**
     * Sends an echo test
     */
    void sendEchoTest() {
        // Connect
        if (!getConnection().isConnected()) {
            // Dropped silently when no connection can be made.
            if (!reconnect())
                return;
        }
        // Send
        if (factory != null) {
            try {
                if (debug) {
                    Log.group(getClass()).debug("ESS::sendEchoTest");
                }

                // Create message to send
                EchoTest req = factory.createEchoTest();
                // Unlike the other requests, the echo test carries only terminal and store
                // numbers, with no date or time.
                req.setPosNumber(Struc.ctl.getTerminalNumber());
                // The false flag makes EssMessageQueue.send stop after its first attempt, with no
                // reconnect and no further tries, so a failed echo shows up right away instead of
                // being retried.
                req.setStoreNumber(Struc.ctl.sto_nbr);

                // Write, no auto-retry
                connection.send(EchoTest.class, req, false);
            } catch (JAXBException e) {
                Log.group(getClass()).error(e);
            }
        }
    }

    /**
     * Sends an echo test reponse
     */
    void sendEchoTestResponse() {
        // Connect
        if (!getConnection().isConnected()) {
            // Dropped silently when no connection can be made.
            if (!reconnect())
                return;
        }
        // Send
        if (factory != null) {
            // The response built below is sent with no fields set and with the usual retries.
            try {
                if (debug) {
                    Log.group(getClass()).debug("ESS::sendEchoTestResponse");
                }

                // Create message to send
                EchoTestResponse req = factory.createEchoTestResponse();

                // Write
                connection.send(EchoTestResponse.class, req);
            } catch (JAXBException e) {
                // Errors are logged and the reply is not sent again.
                Log.group(getClass()).error(e);
            }
        }
    }

    /**
     * @return Returns the connection object
     */
    EssMessageQueue getConnection() {
        // This returns the single queue made in the constructor; reconnect reuses it and never
        // replaces it, so a reference a caller holds stays valid.
        return connection;
    }
}
