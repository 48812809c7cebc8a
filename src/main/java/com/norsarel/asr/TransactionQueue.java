/*
 * Keeps a queue of transaction entries as ten parallel lists, where one index across all of them
 * describes one entry: the entry object, status, stored response, three factories, creation date,
 * type bit flags, message index and transaction id. Both add methods append to every list and feed
 * StatisticsMgr, and remove deletes the same index from every list, so the lists must stay the
 * same length; size reads only the status list. send renders an entry with its factory, pushes it
 * through a connection, updates status, response and type flags from the reply and optional
 * approval factory, then reports to StatisticsMgr in a finally block. sendAllPendings walks the
 * queue in order and stops at the first entry the connection did not send.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Level;

class TransactionQueue
{
    /**
     * Only gates the extra debug log lines in send; the other log calls ignore it.
     */
    static boolean debug = false;
    protected final String name;

    //======================
    // Data and Structures
    //======================
    private final List<Object> transaction;
    /**
     * Holds null at an index until send stores a reply for that entry, so null here means no
     * response yet.
     */
    private final List<String> responses;
    private final List<Status> status;
    private final List<IAuthorizationFactory> factories;
    private final List<Date> dates;
    /**
     * Each element is an OR of the T_ flag constants, e.g. 13 is NEED_RESPONSE|HEAD|APPROVED.
     */
    private final List<Integer> types;
    /**
     * A value of -1 means the entry has no message index: getStatType then yields 2 and
     * toStringHeader prints NO INDEX.
     */
    private final List<Integer> messages;
    private final List<IAuthorizationFactory> factoryResponses;
    private final List<IApprovalFactory> factoryApprovals;
    private final List<String> transactionId;

    /**
     * Passed to StatisticsMgr in send, setStatus and setType together with the entry index;
     * setIndex can change it after construction.
     */
    private int indexReference;

    //=====================
    // STATE Declarations 
    //=====================
    public static enum Status
    {
        /**
         * The orders are 0, 1, 2 and 4, with no 3; getOrder is what StatisticsMgr and
         * isPending(int, int) receive.
         */
        S_NOT_SENT(0), S_SENT_NO_RESPONSE(1), S_SENT_WITH_RESPONSE(2), S_ELIMINATED(4);
        private final int order;

        private Status(int order)
        {
            this.order = order;
        }

        public int getOrder()
        {
            return order;
        }

        /**
         * Maps an order back to its constant and returns null for any other number such as 3; it
         * overloads the enum's built-in valueOf(String).
         */
        public static Status valueOf(int status)
        {
            if (status == 0)
            {
                return Status.S_NOT_SENT;
            }
            else if (status == 1)
            {
                return Status.S_SENT_NO_RESPONSE;
            }
            else if (status == 2)
            {
                return Status.S_SENT_WITH_RESPONSE;
            }
            else if (status == 4)
            {
                return Status.S_ELIMINATED;
            }
            else
            {
                return null;
            }
        }
    }

    //======================
    // Shortcuts to the Status constants
    //======================
    static final Status S_NOT_SENT = Status.S_NOT_SENT;
    static final Status S_SENT_NO_RESPONSE = Status.S_SENT_NO_RESPONSE;
    static final Status S_SENT_WITH_RESPONSE = Status.S_SENT_WITH_RESPONSE;
    static final Status S_ELIMINATED = Status.S_ELIMINATED;

    //==============================
    // TYPE Declatations 
    //==============================
    static final int T_NEED_RESPONSE = 1;
    /**
     * T_NEED_RESPONSE and every flag here are distinct powers of two, so one int can carry several
     * flags and each is tested with a bitwise AND.
     */
    static final int T_TEMPORARY = 2;
    static final int T_HEAD = 4;
    static final int T_APPROVED = 8;
    static final int T_SENT_AS_PENDING = 16;
    static final int T_ANULACION = 32;
    static final int T_REVERSA = 64;

    //==================
    // To String
    //==================
    public static String toString(Status status)
    {
        // A null status or any unmatched value gives UNKNOWN.
        if (status == Status.S_SENT_NO_RESPONSE)
        {
            return "SENT NO RESPONSE";
        }
        else if (status == Status.S_SENT_WITH_RESPONSE)
        {
            return "SENT WITH RESPONSE";
        }
        else if (status == Status.S_NOT_SENT)
        {
            return "NOT SENT";
        }
        else if (status == Status.S_ELIMINATED)
        {
            return "ELIMINATED";
        }
        else
        {
            return "UNKNOWN";
        }
    }

    /**
     * HEAD wins over ANUL, and a type with neither flag reads as REV, e.g. type 13 gives
     * "[HEAD][APPROVED][NEED RESPONSE]" and type 0 gives "[REV][NOT APPROVED]".
     */
    public static String toStringType(int type)
    {
        String quickType = "";
        
        if ((type & T_HEAD) > 0)
            quickType = "HEAD";
        else if ((type & T_ANULACION) > 0)
            quickType = "ANUL";
        else 
            quickType = "REV";
        
        String approved = "[NOT APPROVED]";
        if ((type & T_APPROVED) != 0)
        {
            approved = "[APPROVED]";
        }
        
        String temp = "";
        if ((type & T_TEMPORARY) != 0)
        {
            temp = "[TEMPORARY]";
        }
        
        String pending = "";
        if ((type & T_SENT_AS_PENDING) != 0)
        {
            pending = "[SENT AS PENDING]";
        }
        
        String instant = "";
        if ((type & T_NEED_RESPONSE) != 0)
        {
            instant = "[NEED RESPONSE]";
        }
        
        return "[" + quickType + "]" + approved + temp + pending + instant;
    }

    //========================
    // Constructors
    //========================
    TransactionQueue(String name, int index)
    {
        // All lists start empty; index becomes the indexReference reported to StatisticsMgr.
        this.name = name;
        this.transaction = new ArrayList<Object>();
        this.status = new ArrayList<Status>();
        this.responses = new ArrayList<String>();
        this.factories = new ArrayList<IAuthorizationFactory>();
        this.dates = new ArrayList<Date>();
        this.types = new ArrayList<Integer>();
        this.messages = new ArrayList<Integer>();
        this.factoryResponses = new ArrayList<IAuthorizationFactory>();
        this.factoryApprovals = new ArrayList<IApprovalFactory>();
        this.transactionId = new ArrayList<String>();
        this.indexReference = index;
    }

    public void setIndex(int index)
    {
        this.indexReference = index;
    }

    //===================
    // Add Method
    //===================
    void add(IAuthorizationFactory factory, IAuthorizationFactory factoryResponse, IApprovalFactory factoryApproval, Object entry, int type, int messageIndex)
    {
        // A new entry starts as not sent with a null response, is stamped with the current time
        // and tagged with RunTime's current complete transaction id.
        this.transaction.add(entry);
        this.status.add(S_NOT_SENT);
        this.responses.add(null);
        this.factories.add(factory);
        this.dates.add(GregorianCalendar.getInstance().getTime());
        this.types.add(new Integer(type));
        this.messages.add(new Integer(messageIndex));
        this.factoryResponses.add(factoryResponse);
        this.factoryApprovals.add(factoryApproval);
        this.transactionId.add(RunTime.get().getCompleteTransactionIdentification());
        // size() - 1 is the entry just appended, so statistics receive order 0 and the given type.
        StatisticsMgr.get().add(name, this.getStatus(size() - 1).getOrder(), this.getType(size() - 1));
    }

    /**
     * Appends an entry with every field supplied, including status, date and id; s must be
     * non-null because getOrder is called on it at the end.
     */
    void add(Object entry, Status s, String response, IAuthorizationFactory factory, IAuthorizationFactory factoryResponse, IApprovalFactory factoryApproval, Date date, Integer type, Integer messageIndex, String transactionIdentification)
    {
        this.transaction.add(entry);
        this.status.add(s);
        this.responses.add(response);
        this.factories.add(factory);
        this.dates.add(date);
        this.types.add(type);
        this.messages.add(messageIndex);
        this.factoryResponses.add(factoryResponse);
        this.factoryApprovals.add(factoryApproval);
        this.transactionId.add(transactionIdentification);
        StatisticsMgr.get().add(name, this.getStatus(size() - 1).getOrder(), this.getType(size() - 1));
    }

    /**
     * Removes the same index from all ten lists so they stay aligned; entries after i shift down
     * by one, and StatisticsMgr is not called.
     */
    protected void remove(int i)
    {
        this.transaction.remove(i);
        this.status.remove(i);
        this.responses.remove(i);
        this.factories.remove(i);
        this.dates.remove(i);
        this.types.remove(i);
        this.messages.remove(i);
        this.factoryResponses.remove(i);
        this.factoryApprovals.remove(i);
        this.transactionId.remove(i);
    }

    //==================
    // Dates
    //==================
    public Date getDateOfHeadMessage()
    {
        // Scans in queue order and returns the date of the first entry carrying T_HEAD, or null
        // when none does or the queue is empty.
        for (int i = 0; i < size(); i++)
        {
            if ((getType(i) & T_HEAD) != 0)
            {
                return dates.get(i);
            }
        }
        return null;
    }

    //===================
    // Statistics
    //===================
    private int getStatType(int index)
    {
        // For example type 5 (NEED_RESPONSE|HEAD) gives 3, type 1 with message index -1 gives 2,
        // type 1 with index 0 gives 1, and type 4 gives 0.
        int statType = 0;
        // Sin flag de respuesta queda en 0; cabecera con respuesta es 3;
        // sin cabecera es 2 si no tiene message index, si no 1
        if ((getType(index) & T_NEED_RESPONSE) != 0 && (getType(index) & T_HEAD) != 0)
        {
            statType = 3;
        }
        if ((getType(index) & T_NEED_RESPONSE) != 0 && (getType(index) & T_HEAD) == 0)
        {
            if (getMessageIndex(index) == -1)
            {
                statType = 2;
            }
            else
            {
                statType = 1;
            }
        }

        return statType;
    }

    public void updateStatMgr()
    {
        // Repeats, for every entry's current status and type, the same StatisticsMgr.add call that
        // add makes.
        for (int i = 0; i < this.size(); i++)
        {
            StatisticsMgr.get().add(name, this.getStatus(i).getOrder(), this.getType(i));
        }
    }

    //========================
    // Send Methods
    //========================
    synchronized void send(IConnectionMgr connection, int index, boolean sendAsPending)
    {
        // index must be valid; these lookups sit before the try, so a bad index throws before any
        // statistics are reported.
        Object entry = transaction.get(index);
        IAuthorizationFactory factoryResponse = factoryResponses.get(index);
        IApprovalFactory factoryApproval = factoryApprovals.get(index);
        String response = null;
        // Start time in milliseconds; the finally block subtracts it to get totalTime.
        long startTime = GregorianCalendar.getInstance().getTime().getTime();
        // The early returns set sent to false and leave failed false, so skipped entries never
        // raise an SNMP trap.
        boolean failed = false;
        boolean sent = true;
        
        try
        {
            if (entry == null)
            {
                Log.group(getClass()).debug(name + "::Cannot send NULL message, eliminating message");
                // An eliminated entry is never pending, so sendAllPendings will not pick it up
                // again.
                status.set(index, S_ELIMINATED);
                sent = false;
                return;
            }

            // Ignora los Eliminados
            if (status.get(index) == S_ELIMINATED)
            {
                Log.group(getClass()).debug(name + "::Cannot send eliminated message");
                sent = false;
                return;
            }

            // Los mensajes temporales no se envian
            if ((getType(index) & T_TEMPORARY) != 0)
            {
                // Temporary entries return with their status unchanged.
                sent = false;
                return;
            }
            
            IAuthorizationFactory factory = factories.get(index);
            if (debug)
                Log.group(getClass()).debug(name + "::Sending " + entry);
            sent = true;
            // failed stays true unless a non-null response arrives, so a message sent with no
            // reply still counts as failed.
            failed = true;

            // A null rendering makes the raw entry go to connection.send; otherwise the rendered
            // string is sent.
            String message = factory.toString(entry);

            if (message == null)
            {
                response = connection.send(entry);
            }
            else
            {
                response = connection.send(message);
            }

            // Verifica si el mensaje se envio
            if (connection.hasLastMessageSent())
            {
                // Status moves forward only when the connection reports the message went out;
                // otherwise it keeps its previous value.
                status.set(index, S_SENT_NO_RESPONSE);
            }

            // Si la respuesta no es nula
            if (response != null)
            {
                failed = false;

                // Si se envia como pendiente se marca ese tipo
                if (sendAsPending)
                {
                    // setType also pushes the new type to StatisticsMgr, unlike the direct
                    // status.set calls here, which are reported only through update in the finally
                    // block.
                    this.setType(index, getType(index) | T_SENT_AS_PENDING);
                }

                // Evalua si tiene factoria de Approved and response
                if (factoryApproval != null && factoryResponse != null)
                {
                    // The approval path runs only when both factories exist: the reply is parsed
                    // by the response factory and passed to approve with the entry. APPROVED and
                    // ACCEPT store the reply, with only APPROVED adding T_APPROVED; RETRY leaves
                    // the entry awaiting a response so isPending keeps it pending; any other
                    // result leaves the status set above.
                    Object rta = factoryResponse.create(response);
                    Log.group(getClass()).debug(name + "::Has Factory Approval " + factoryApproval);
                    IApprovalFactory.Response approvalResponse = factoryApproval.approve(RunTime.get(), entry, rta);

                    if (approvalResponse == IApprovalFactory.Response.R_APPROVED)
                    {
                        Log.group(getClass()).debug(name + "::Approved");
                        status.set(index, S_SENT_WITH_RESPONSE);
                        responses.set(index, response);
                        this.setType(index, getType(index) | T_APPROVED);
                    }
                    else if (approvalResponse == IApprovalFactory.Response.R_ACCEPT)
                    {
                        Log.group(getClass()).debug(name + "::Accept");
                        status.set(index, S_SENT_WITH_RESPONSE);
                        responses.set(index, response);
                    }
                    else if (approvalResponse == IApprovalFactory.Response.R_RETRY)
                    {
                        Log.group(getClass()).debug(name + "::Retry");
                        status.set(index, S_SENT_NO_RESPONSE);
                    }
                    else
                    {
                        Log.group(getClass()).error(name + "::Approval Response Unknown");
                    }
                }
                else
                {
                    status.set(index, S_SENT_WITH_RESPONSE);
                    responses.set(index, response);
                }
            }

            if (debug)
                Log.group(getClass()).debug(name + "::Status = " + toString(status.get(index)));
        }
        finally
        {
            // Runs after early returns too, so each call to send reports exactly once, with ms as
            // the status order and mt as the raw type flags.
            long totalTime = GregorianCalendar.getInstance().getTime().getTime() - startTime;
            int ms = status.get(index).getOrder();
            int mt = types.get(index).intValue();
            boolean pending = isPending(getStatus(index), getType(index));
            boolean approved = ((getType(index) & T_APPROVED) != 0);
            boolean hasApproval = factoryApproval != null;
            int statType = getStatType(index);

            StatisticsMgr.get().update(name, connection.getName(), sent, failed, totalTime, statType, indexReference, index, pending, approved, hasApproval, ms, mt);

            // A failed send adds the connection name as a trap variable and writes the traps.
            if(failed){
                FileSnmp.getInstance().addTrapVariable(0, connection.getName());
                FileSnmp.getInstance().writeTraps();
            }
        }
    }

    boolean sendAllPendings(IConnectionMgr connection)
    {
        // Returns true once at least one pending entry was sent. If the connection reports a send
        // did not go out, the loop stops and later entries are left. For example, with three
        // pending entries where the second does not go out, it returns true after trying two. send
        // never removes entries, so indices stay stable during the loop.
        boolean rta = false;

        Log.group(getClass()).info(name + "::Send Pending Messages");

        for (int i = 0; i < size(); i++)
        {
            if (isPending(getStatus(i), getType(i)))
            {
                Log.group(getClass()).info(name + "::Send[" + i + "]");
                send(connection, i, true);
                // Si fallo sale y no sigue con los otros
                if (!connection.hasLastMessageSent())
                {
                    Log.group(getClass()).info(name + "::Trunking pending messages, no connection");
                    return rta;
                }

                // Al menos envio uno correctamente
                rta = true;
            }
        }

        return rta;
    }

    //====================
    // AUXILAR
    //====================
    public static boolean isPending(int status, int type)
    {
        // An unknown order converts to null, which matches neither status, so the result is false.
        return isPending(Status.valueOf(status), type);
    }

    /**
     * status is compared by identity with the enum constants. For example, not sent with type 1 is
     * pending, and not sent with type 3 (NEED_RESPONSE|TEMPORARY) is not. Sent with no response
     * and type 3 is pending, because the temporary check applies only before sending.
     */
    public static boolean isPending(Object status, int type)
    {
        boolean isPending = false;
        // Pending si No se envio y NO es temporar y necesita responder
        isPending = status == S_NOT_SENT && (type & T_NEED_RESPONSE) != 0 && (type & T_TEMPORARY) == 0;
        // Pending si si se envio y requiere responder
        isPending |= status == S_SENT_NO_RESPONSE && (type & T_NEED_RESPONSE) != 0;
        return isPending;
    }

    //===================================
    // Add transaction EOD Historic
    //===================================
    public void addToDataCollectHistoricalPendingStatus(boolean pendingQueue, IEodFactory factory, int index)
    {
        // Writes AS-TRX with the 1-based queue number, then one group of fields per entry the
        // factory accepts, with 1-based AS-IND and AS-REF, so a message index of -1 becomes 0. A
        // null factory writes only AS-TRX. An exception on one entry is logged and the loop goes
        // on with the next.
        RunTime runtime = RunTime.get();

        runtime.transaction.addDataEntryValue(new InputResult("AS-TRX", "" + (index + 1)));
        for (int i = 0; i < size(); i++)
        {
            try
            {
                if (factory != null && factory.isInterested(runtime, pendingQueue, getStatus(i).getOrder(), getType(i)))
                {
                    runtime.transaction.addDataEntryValue(new InputResult("AS-IND", "" + (i + 1)));
                    runtime.transaction.addDataEntryValue(new InputResult("AS-ID", "" + getTransactionId(i)));
                    runtime.transaction.addDataEntryValue(new InputResult("AS-DTE", new SimpleDateFormat("yyMMdd HHmmss").format(getDate(i))));
                    runtime.transaction.addDataEntryValue(new InputResult("AS-STS", getStatus(i).toString()));
                    runtime.transaction.addDataEntryValue(new InputResult("AS-TYP", "" + getType(i)));
                    runtime.transaction.addDataEntryValue(new InputResult("AS-REF", "" + (getMessageIndex(i) + 1)));
                    factory.addDataCollectValues(runtime, pendingQueue, getMessage(i), getResponse(i), getTransactionId(i), getStatus(i).getOrder(), getType(i), getMessageIndex(i));
                }
            }
            catch(Exception e)
            {
                Log.stackTrace(Level.ERROR, getClass(), e);
            }
        }
    }

    //==================
    // TO STRING
    //==================
    @Override
    public String toString()
    {
        return toString("");
    }

    /**
     * A non-empty prefix gets a dot, and each line is prefix, index and entry text, joined by CRLF
     * with none after the last. For example prefix "Q" with two entries gives "Q.0 ..." and "Q.1
     * ...", and an empty queue gives "".
     */
    String toString(String prefix)
    {
        String str = "";
        if (prefix.length() > 0)
        {
            prefix += ".";
        }
        for (int i = 0; i < this.size(); i++)
        {
            if (i == this.size() - 1)
            {
                str += prefix + i + toString(i);
            }
            else
            {
                str += prefix + i + toString(i) + "\r\n";
            }
        }
        return str;
    }

    /**
     * A null entry is shown as NULL without calling the factory.
     */
    String toString(int index)
    {
        IAuthorizationFactory factory = factories.get(index);
        String message = "NULL";
        if (transaction.get(index) != null)
        {
            message = factory.toNiceString(transaction.get(index));
        }
        return toStringHeader(index, message);
    }

    /**
     * The status label becomes APPROVED for an approved entry with a response, and APPROVED SAF
     * for an approved entry still not sent or awaiting a response; the type label follows the same
     * HEAD, ANUL, REV order as toStringType.
     */
    String toStringHeader(int index, String message)
    {
        IAuthorizationFactory factory = factories.get(index);
        Date date = dates.get(index);
        String dStr = "ERROR DATE IS NULL";
        if (date != null)
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            dStr = format.format(date);
        }

        int i = messages.get(index).intValue();
        String s = toString(status.get(index));
        if ((getType(index) & T_APPROVED) != 0 && getStatus(index) == S_SENT_WITH_RESPONSE)
        {
            s = "APPROVED";
        }
        if ((getType(index) & T_APPROVED) != 0 && (getStatus(index) == S_NOT_SENT || getStatus(index) == S_SENT_NO_RESPONSE))
        {
            s = "APPROVED SAF";
        }
        String quickType = "";
        
        if ((getType(index) & T_HEAD) > 0)
            quickType = "HEAD";
        else if ((getType(index) & T_ANULACION) > 0)
            quickType = "ANUL";
        else 
            quickType = "REV";
        
        return " " + dStr + " [" + quickType + "] [" + s + "] [" + factory.getClass() + "] [" + message + "] " + (responses.get(index) == null ? "[NO RESPONSE]" : "[RESPONSE OK]") + " [TYPE " + types.get(index) + "] [" + (i >= 0 ? "INDEX " + i : "NO INDEX") + "]";
    }

    //==============
    // Getters
    //==============
    String getLastResponse()
    {
        // Returns null both for an empty queue and when the last entry has no response yet.
        if(responses.size()>0)
        {
            return responses.get(responses.size() - 1);
        }

        return null;
    }

    Status getLastStatus()
    {
        if (status.size() > 0)
        {
            return status.get(status.size() - 1);
        }

        return null;
    }

    Object getLastMessage()
    {
        if (transaction.size() > 0)
        {
            return transaction.get(transaction.size() - 1);
        }

        return null;
    }

    /**
     * Equals the length of every other list as long as entries go only through add and remove.
     */
    int size()
    {
        return status.size();
    }

    /**
     * Notifies StatisticsMgr with the new order before changing the list, and returns the previous
     * status.
     */
    protected Status setStatus(int index, Status newStatus)
    {
        StatisticsMgr.get().set(this.name, this.indexReference, index, newStatus.getOrder(), getType(index));
        return status.set(index, newStatus);
    }

    Status getStatus(int index)
    {
        return status.get(index);
    }
    
    int getType(int index)
    {
        return types.get(index).intValue();
    }

    /**
     * Statistics receive the new type together with the entry's current status before the list is
     * updated.
     */
    protected void setType(int index, int value)
    {
        StatisticsMgr.get().set(this.name, this.indexReference, index, getStatus(index).getOrder(), value);
        types.set(index, new Integer(value));
    }

    int getMessageIndex(int index)
    {
        return messages.get(index).intValue();
    }

    protected Object getMessage(int index)
    {
        return transaction.get(index);
    }

    protected Date getDate(int index)
    {
        return dates.get(index);
    }

    protected String getResponse(int index)
    {
        return responses.get(index);
    }

    protected IAuthorizationFactory getFactory(int index)
    {
        return factories.get(index);
    }

    protected IAuthorizationFactory getFactoryResponse(int index)
    {
        return factoryResponses.get(index);
    }

    protected IApprovalFactory getFactoryApproval(int index)
    {
        return factoryApprovals.get(index);
    }

    //================
    // Validators
    //================

    protected boolean lastMessageIs(Status status)
    {
        // The queue must not be empty, since size() - 1 would be -1.
        return this.getStatus(size() - 1) == status;
    }

    protected boolean isMessageEnabled(int index)
    {
        // An entry counts as enabled only when its stored object is non-null.
        return transaction.get(index) != null;
    }

    protected String getTransactionId(int index)
    {
        return transactionId.get(index);
    }

}
