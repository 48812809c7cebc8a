/*
 * Keeps a named, ordered list of persistent transaction queues and stores it in a file with Java
 * object serialization. The last queue in the list is the current transaction. startTransaction
 * opens a queue, send adds a message to it and sends it, and closeTransaction copies it to the
 * historical file and drops it once nothing is pending. sendAllPending resends older queues that
 * still hold pending messages. A policy map decides which of these steps run, and StatisticsMgr
 * counters under this name follow the list through add, clearMessages and updateStatMgr. Most
 * changes end with save, which rewrites the whole file as name, batchId, count, each transaction
 * and a trailing position long.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.as_config.Queue;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

class AuthorizationPersistens 
{
    /**
     * hasPolicy treats the presence of this key as a match for any policy asked about.
     */
    public static final String	P_ALL						= "all";
    public static final String	P_DELETE_ON_EOD				= "deleteOnEod";
    
    public static final String	P_SEND_IN_BACKGROUND		= "sendInBackground";
    public static final String	P_SEND_BEFORE_TICKET		= "sendBeforeTicket";
    public static final String	P_SEND_BEFORE_NEW_TRANSACTION	= "sendBeforeNewTransaction";
    public static final String	P_SEND_ON_CLEAR				= "sendOnClear";
    public static final String  P_SEND_ON_INIT              = "sendOnInit";    
    public static final String	P_DONT_SEND_PENDING			= "dontSendPending";
	public static final String  P_DELETE_IF_OLDER_THAN		= "deleteOlderThan";
    
    public static final String	P_VALIDATE_SEND_BEFORE_NEW_TRANSACTION	= "validateSendBeforeNewTransaction";
    
    public static final String  P_ADD_TO_DATACOLLECT_ON_EOD		= "addToDataCollectOnEod";
    public static final String  P_DELETE_HISTORICAL_ON_EOD      = "deleteHistoricalOnEod";

    public static final String  P_SEND_ON_REVERSE_ACTIVATION	= "sendOnReverseActivation";

    public static final String  P_DONT_SEND_SAF_IN_MAIN			= "dontSendSafInMain";

    /**
     * hasPolicy(Map, String) returns true for this value whatever the map holds.
     */
    public static final String	P_NONE							= "none";

    
    /**
     * Gates debug logging in load and closeTransaction; sendAllPending takes its own debug
     * parameter, which hides this field inside that method.
     */
    public static boolean	debug						= true;
    
    /**
     * When false, save writes nothing; enableHistorical gates the historical file in the same way
     * in append.
     */
    private final boolean	enabled;
    private final boolean enableHistorical; 
    
	private final String	name;
    private final String	fileName;
    private final String	fileNameHistorial;    
	/**
	 * getCurrent treats the last element as the current transaction, and the methods here cast
	 * every element to PersistentQueue.
	 */
	private final List<TransactionPersistens> transactions;
	private final Map<String, String> policies;
	private final Queue     config;
	/**
	 * Incremented only by closeBatch; written by save and append and restored by load.
	 */
	private int batchId;
	/**
	 * Reset to 0 on each sendAllPending call, then set to the configured error delay when a
	 * queue's last status is not-sent or sent-without-response.
	 */
	private int sendDelay;
    
    AuthorizationPersistens(Queue config, String name, String fileName, String fileNameHistorial, boolean enabled, boolean historical, Map<String, String> policies) {
    	this.config = config;
        this.name = name;
        this.fileName = fileName;
        this.fileNameHistorial = fileNameHistorial;
        this.transactions = new ArrayList<TransactionPersistens>();
        this.enabled = enabled;
        this.enableHistorical = historical;
        // The HashMap copy constructor takes a snapshot, so later changes to the caller's map do
        // not alter the policies here.
        this.policies = new HashMap<String, String>(policies);
    }
    
	/**
	 * An absent policy yields 0; otherwise the stored string goes through Util.parseInt.
	 */
	public int getPolicyIntValue(String policy) {
		Object val = policies.get(policy);
		if (val != null) {
			return Util.parseInt(val.toString());
		}
		return 0;
    }
    
    public boolean hasPolicy(String policy) {
    	return hasPolicy(policies, policy);
    }
    
    /**
     * Turns the list into a map with empty-string values, because the map check only tests keys
     * for non-null values. A null list gives false, even for P_NONE.
     */
    public static boolean hasPolicy(List<String> policies, String policy) {
		if(policies == null) return false;
		Map<String, String> map = new HashMap<String, String>();
		for (String string : policies) {
			map.put(string,"");
		}
		return hasPolicy(map, policy);
	}

	/**
	 * policy must not be null, since equals is called on it. Example: a map holding only "all"
	 * answers true for "sendOnInit".
	 */
	public static boolean hasPolicy(Map<String, String> policies, String policy) {
		if (policy.equals(AuthorizationPersistens.P_NONE)) {
    		return true;
    	}
    	boolean rta = false;
    	if (policies.get(policy) != null || policies.get(AuthorizationPersistens.P_ALL) != null) {
    		rta = true;
    	}
    	return rta;
	}

    
	/**
	 * Acts only when the policy passed in is itself present, or "all" is. For
	 * P_DELETE_IF_OLDER_THAN the stored value is a maximum age in milliseconds.
	 */
	public void deleteAllPending(String policy) {
		boolean save = false;
		
		if (hasPolicy(policy)) {
    		if(policy.equals(P_DELETE_IF_OLDER_THAN)){
    			int time = getPolicyIntValue(P_DELETE_IF_OLDER_THAN);
    			int size = transactions.size();
    			// Walks from the end so that removing an entry does not shift the entries still to
    			// be visited.
    			for(int i = 0; i < size; i ++) {
    				int index = (size - i) - 1;
    				PersistentQueue transaction = (PersistentQueue) transactions.get(index);
    				Date date = transaction.getDateOfHeadMessage();
    				
					if(transaction.hasAnyPending()) {
						Calendar current = GregorianCalendar.getInstance();
						// The cutoff is now minus time. With a time of 60000 at 10:05:00 the
						// cutoff is 10:04:00, so a pending queue whose head message is dated
						// 10:03:30 is removed.
						current.add(Calendar.MILLISECOND, -time);
						if(current.getTime().getTime() > date.getTime()) {
							Log.group(getClass()).info("Deleting, because: Current - " + time + "ms = " + new SimpleDateFormat("HH:mm:ss").format(current.getTime()) + " > " + new SimpleDateFormat("HH:mm:ss").format(date));
							transactions.remove(index);
							save = true;
						}		     
					}   			
    			}
			}else if(policy.equals(P_DELETE_ON_EOD)){
				Log.group(getClass()).debug(name + "::Delete All Pending Transactions, EOD");
				transactions.clear();
				save = true;
			}
    		
    		// After removals, positions are renumbered and statistics rebuilt before the list is
    		// written.
    		if(save){
    			recreateTransactionList();
				save();
    		}
    	}
	}
    
    /**
     * An empty list is ready. A current queue with messages blocks closing. Otherwise every queue
     * must report no pending messages.
     */
    boolean readyCloseBatch() {
    	if (transactions.size() == 0) {
    		return true;
    	}
    	if (getCurrent().size() > 0) {
    		return false;
    	}
    	for (int i = 0; i < transactions.size(); i++) {
    		PersistentQueue transaction = (PersistentQueue) transactions.get(i);
    		if (!transaction.hasNoPending()) {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * The batch counter advances only when readyCloseBatch allows it; the list is then cleared,
     * statistics rebuilt and the file rewritten.
     */
    void closeBatch() {
    	if (readyCloseBatch()) {
        	batchId ++;
            transactions.clear();
            updateStatMgr();
            save();
        	Log.group(getClass()).info(name + "::New Batch ID " + batchId);    		
    	}
    }
    
    /**
     * With the validate policy, refuses while any queue is pending. An empty current queue is
     * dropped with its statistics entry before the new one is added, so repeated calls do not pile
     * up empty queues. This method does not save.
     */
    boolean startTransaction() {
    	if (hasPolicy(AuthorizationPersistens.P_VALIDATE_SEND_BEFORE_NEW_TRANSACTION)) {
    		if (hasAnyPending()) {
    			return false;
    		}
    	}
    	if(getCurrent() != null && getCurrent().size() == 0){
			transactions.remove(transactions.size() - 1);
			StatisticsMgr.get().clearMessages(name);
    	}

    	// The new queue's index equals its position in the list.
    	transactions.add(new PersistentQueue(name, true, transactions.size()));
    	StatisticsMgr.get().add(name);
    	return true;
    }
    
    /**
     * Open means a current queue exists and holds at least one message.
     */
    boolean isOpen() {
    	return (getCurrent() != null && getCurrent().size() > 0);
    }
    
    public boolean hasAnyPending() {
    	for (int i = 0; i < transactions.size(); i++) {
    		PersistentQueue t = (PersistentQueue) transactions.get(i);
    		if (t.hasAnyPending()) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * For a non-empty current queue, optionally removes temporary messages, copies it to the
     * historical file, and drops it when nothing is pending. If the list then becomes empty, a
     * fresh queue is started. Whatever is current afterwards is marked not open, and save runs
     * even when there was no current queue.
     */
    void closeTransaction(boolean clearTemporaly) {
    	if (getCurrent() != null) {
    		if (getCurrent().size() > 0) {
    			if (clearTemporaly) {
        			getCurrent().deleteTemporalyMessages();
    			}
				if(debug)
					  Log.group(getClass()).debug(name + "::Saving current in historial");
    			appendCurrent();
    			
    			if (getCurrent().hasNoPending()) {
    				transactions.remove(transactions.size() - 1);
    				StatisticsMgr.get().clearMessages(name);
    				
    				if(getCurrent() == null){
    					startTransaction();
    				}
    			} else {
    				Log.group(getClass()).warn("Closing open transaction");
    			}
    			
    			// After the removal the current queue may be an older pending one; a non-empty
    			// current queue gets a new empty queue after it.
    			if (getCurrent().size() > 0) {
    				Log.group(getClass()).warn("Has pending messages, closing transaction");
        			startTransaction();
    			}
    		}
    		getCurrent().setOpen(false);
    	}
    	save();
    }
    
    /**
     * A missing file is created at once from the current, empty state. The trailing position long
     * is read and discarded. On an error the exception is logged, and the list keeps whatever was
     * loaded before the failure.
     */
    void load() {
    	transactions.clear();
        File file = new File(fileName);
        if (!file.exists()) {
    		save();
        	return;
        }
    	try {
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            load(ois);
            ois.readLong();
            ois.close();
            fis.close();
            updateStatMgr();
        } catch (Exception e) {
          Log.stackTrace(Level.ERROR, getClass(), e);
        }
    }
    
    /**
     * Reads the historical file, where each appended block was written by its own
     * ObjectOutputStream and so carries its own stream header. A new ObjectInputStream therefore
     * starts at each block offset. Transactions from all blocks pile up in the list, and batchId
     * ends as the last block's value. Any exception inside a block silently ends the loop.
     */
    void loadAll(String fileName) {
    	transactions.clear();
        File file = new File(fileName);
        if (!file.exists()) {
        	return;
        }
    	try {
            FileInputStream fis = new FileInputStream(file);
            // The whole file is read into one buffer with a single read call, and len is the count
            // that call returned.
            byte b[] = new byte[(int) file.length()];
            int len = fis.read(b);
            long offset = 0;
            ObjectInputStream ois = null;
            while (true) {
	            ois = new ObjectInputStream(new ByteArrayInputStream(b, (int)offset, len));
	            
	            try {
		            load(ois);
		            // each appended block ends with its end position; skip the long's block header and data
		            offset = ois.readLong() + 10;
		            if (offset < len) {
		            	continue;
		            }
	            } catch (Exception e) {
	            } finally {
	            	ois.close();
	            }
            	break;
            }
            fis.close();
        } catch (Exception e) {
          Log.stackTrace(Level.ERROR, getClass(), e);
        }
    }

    /**
     * The stored name is read and dropped. Each transaction receives the current list size as its
     * index, so indexes stay contiguous even when TransactionPersistens.load returns null. A
     * skipped transaction's statistics entry is added and then cleared.
     */
    private void load(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.readObject();
        batchId = ois.readInt();
    	int size = ois.readInt();
    	
		if(debug){
	      Log.group(getClass()).debug("Batch ID: " + batchId);
		  Log.group(getClass()).debug("Transactions: " + size);
		}
    	
    	for(int i=0; i < size; i++){
    		StatisticsMgr.get().add(name);
    		TransactionPersistens transaction = TransactionPersistens.load(new PersistentQueue(name, false, transactions.size()), ois);
    		if(transaction != null)
    			transactions.add(transaction);
    		else
    		    StatisticsMgr.get().clearMessages(name);
    	}    	
    }
    
    /**
     * Synchronized and overwriting, so the file always holds exactly one block. The position long
     * equals the number of bytes written so far; load reads it and ignores it.
     */
    synchronized void save() {
    	if (enabled) {
            try {
                File file = new File(fileName);
                FileOutputStream fos = new FileOutputStream(file);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(name);
                oos.writeInt(batchId);
                oos.writeInt(transactions.size());
                for (int i = 0; i < transactions.size(); i++) {
                	TransactionPersistens transaction = transactions.get(i);
                	transaction.save(oos);
                }
                oos.flush();
                fos.flush();
                long len = fos.getChannel().position();
                oos.writeLong(len);
                oos.close();
                fos.close();
            } catch (Exception e) {
                Log.stackTrace(Level.ERROR, getClass(), e);
            }    		
    	}
    }
    
    /**
     * Precondition: the list is not empty, since the index used is size minus one.
     */
    void appendCurrent() {
    	append(transactions.size() - 1);
    }
    
    /**
     * Always logs. When enableHistorical is set, it appends one block with a count of 1, laid out
     * as save lays out a block. Because the stream is opened in append mode, the position long is
     * the absolute file offset after the block body, which loadAll uses to find the next block.
     */
    private void append(int index) {
    	logCurrentTransaction(name + "::Historical");
    	if (enableHistorical) {
            try {
                File file = new File(fileNameHistorial);
                FileOutputStream fos = new FileOutputStream(file, true);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(name);
                oos.writeInt(batchId);
                oos.writeInt(1);
                PersistentQueue transaction = (PersistentQueue) transactions.get(index);
                transaction.save(oos);
                oos.flush();
                fos.flush();
                long len = fos.getChannel().position();
                oos.writeLong(len);
                oos.close();
                fos.close();
            } catch (Exception e) {
                Log.stackTrace(Level.ERROR, getClass(), e);
            }
    	}
    }
    
    void logCurrentTransaction(String prefix) {
    	Log.group(getClass()).debug(prefix + "::Pending Queue Size[" + size() + "]");
    	if (getCurrent() != null) {
    		if (getCurrent().size() > 0) {
    			Log.group(getClass()).debug(prefix + "::Current Transaction[" + getCurrent().size() + "]\r\n" + getCurrent().toString());
    		} else {
    			Log.group(getClass()).debug(prefix + "::Current Transaction[EMPTY]");
    		}
    	} else {
    		Log.group(getClass()).debug(prefix + "::Current Transaction[NOT INITIALIZED]");
    	}
    }
    
    /**
     * Needs a current queue, so startTransaction must come first. The first save puts the message
     * on disk before any send is tried. The skip policy can come from this object's map or from
     * the caller's list.
     */
    void send(IConnectionMgr connection, IAuthorizationFactory factory, IAuthorizationFactory factoryResponse, IApprovalFactory factoryApproval, Object o, int type, int message_index, List<String> policies) {
    	getCurrent().add(factory, factoryResponse, factoryApproval, o, type, message_index);
    	save();
        boolean dontSend = hasPolicy(P_DONT_SEND_SAF_IN_MAIN) || hasPolicy(policies, P_DONT_SEND_SAF_IN_MAIN);
        // bit 0 of the message type marks a SAF message
        dontSend &= (getCurrent().getType(getCurrent().size() - 1) & 1) != 0;
        
        if(dontSend){
        	Log.group(getClass()).debug(name + "::Skipping SAF message by policy");
        }else{
        	getCurrent().send(connection, getCurrent().size() - 1, false);
        }
    	// The second save records the state the send left behind.
    	save();
    }
    
    Object getStatus(int index) {
    	return (getCurrent().getStatus(index));
    }

    /**
     * Removes every queue with nothing pending and keeps the order; i advances only past kept
     * queues. Example: [A done, B pending, C done] becomes [B]. A new transaction is then started
     * if the list is empty or its last queue has messages, and startTransaction may still refuse
     * under the validate policy.
     */
    void cleanUpPending() {
		Log.group(getClass()).info(name + "::CleanUpPending");
    	int i = 0;
    	while (transactions.size() > 0) {
        	if (((PersistentQueue) transactions.get(i)).hasNoPending()) {
        		transactions.remove(i);        		
        	} else {
        		i ++;
        	}
    		if (i >= transactions.size()) {
    			break;
    		}
    	}
    	if (getCurrent() == null || (getCurrent() != null && getCurrent().size() > 0)) {
    		startTransaction();
    	}
    	recreateTransactionList();
		save();
    }
    
    /**
     * Works only on the current queue and saves only if it had pending messages.
     */
    void sendCurrentPending(IConnectionMgr connection, IAuthorizationFactory factoryResponse, IApprovalFactory factoryApproval) {
    	boolean hasAnyPending = false;
    	
    	if (getCurrent() != null) {
        	PersistentQueue t = getCurrent();
    		if (t.hasAnyPending()) {
    			hasAnyPending = true;
    			
   				t.sendAllPendings(connection);
    		}
		}
        
        if (hasAnyPending) {
    		save();
        }    	
    }
    
    /**
     * P_DONT_SEND_PENDING overrides any policy match. Each pending queue is sent; a queue that
     * ends with nothing pending is copied to the historical file and removed, and i-- revisits the
     * same position. The loop stops as soon as the connection reports that the last message was
     * not sent.
     */
    void sendAllPending(IConnectionMgr connection, IAuthorizationFactory factoryResponse, IApprovalFactory factoryApproval, String policy, boolean debug) {
    	boolean hasAnyPending = false;
    	
        boolean check = hasPolicy(policy); 
    	if(debug)
    		Log.group(getClass()).debug(name + "::Policy Check: " + policy + " = " + check);
    	
        if(hasPolicy(P_DONT_SEND_PENDING)){
	    	if(debug)
	    		Log.group(getClass()).debug(name + "::Dont Send Pending");
        	check = false;
        }
    	sendDelay = 0;
        if(check){
        	int endIndex = 1; // the current (last) transaction is skipped unless sending on init
        	if(P_SEND_ON_INIT.equals(policy))
        		endIndex = 0;
        	
        	// The bound is evaluated again on each pass, so after removals the current queue stays
        	// excluded. Example: with 3 queues and no P_SEND_ON_INIT, positions 0 and 1 are
        	// visited.
        	for (int i = 0; i < transactions.size()-endIndex; i++) {
        		PersistentQueue t = (PersistentQueue) transactions.get(i);
        		if (t.hasAnyPending()) {
        			hasAnyPending = true;
        			
        			t.sendAllPendings(connection);
        			if (config.getSendErrorDelay() > 0 && (t.getLastStatus() == TransactionQueue.Status.S_NOT_SENT || t.getLastStatus() == TransactionQueue.Status.S_SENT_NO_RESPONSE)) {
        				sendDelay = config.getSendErrorDelay();
        			}
        			if (config.getSendDelay() > 0 && t.getLastStatus() == TransactionQueue.Status.S_SENT_WITH_RESPONSE) {
        				try {
							// Blocks the calling thread for the configured delay after each queue
							// whose last message got a response.
							Thread.sleep(config.getSendDelay());
						} catch (InterruptedException e) {
							Log.group(getClass()).error(name + "::"+e);
						}
        			}
        			
        			if (!t.hasAnyPending()) {
        				if(debug)
        					Log.group(getClass()).debug(name + "::Saving Pending In Historical");
        				append(i);
        				transactions.remove(i);
        				i--;
        			}
        			// check last message sent
        			if (!connection.hasLastMessageSent()) {
        				Log.group(getClass()).debug(name + "::Trunking Queue, no connection");
        				break;
        			}
        		}
        	}
            if (hasAnyPending) {
            	recreateTransactionList();
            	save();
            }    	
        }
    }
    
    /**
     * An exception from one queue is logged and the loop goes on to the rest before saving.
     */
    void activateAllAnulacion() {
		Log.group(getClass()).info(name + "::activateAllAnulacion");
    	for (int i = 0; i < transactions.size(); i++) {
    		PersistentQueue t = (PersistentQueue) transactions.get(i);
    		try {
    			t.activateAnulacion();
    		} catch (Exception e) {
        		Log.group(getClass()).error(name + "::activateAnulacion error");
        		e.printStackTrace();    			
    		}
    	}
		save();
    }

    /**
     * Unlike activateAllAnulacion, an exception here leaves the loop and skips save.
     */
    void activateAllReverse() {
		Log.group(getClass()).info(name + "::activateAllReverse");
    	for (int i = 0; i < transactions.size(); i++) {
    		PersistentQueue t = (PersistentQueue) transactions.get(i);
			t.activateReverse();
    	}
		save();
    }
    
    /**
     * Labels each queue prefix + batchId + "." + position from 1; prefix "Q", batch 4, second
     * queue gives "Q4.2".
     */
    String toString(String prefix) {
    	String tmp = "";
    	for (int i = 0; i < transactions.size(); i++) {
    		PersistentQueue t = (PersistentQueue) transactions.get(i);
    		tmp += t.toString(prefix + batchId + "." + (i + 1)) + "\r\n";
    	}
    	return tmp;
    }
       
    String getFileName() {
    	return fileName;
    }

    String getFileNameHistorial() {
    	return fileNameHistorial;
    }

    /**
     * Returns null when the list is empty.
     */
    PersistentQueue getCurrent() {
    	if (transactions.size() == 0) {
    		return null;
    	}
    	return (PersistentQueue) transactions.get(transactions.size() - 1);
    }
    
    int size() {
    	return transactions.size();
    }
    
    String getName() {
    	return name;
    }
    
    void logAll() {
    	for (int i = 0; i < transactions.size(); i++) {
    		if(transactions.get(i) != null){
        		PersistentQueue q = (PersistentQueue) transactions.get(i); 
        		if (q.size() > 0) {
        			Log.group(getClass()).debug(name + "::[" + i + "] Size["+q.size()+"]\r\n" + q.toString());
        		} else {
        			Log.group(getClass()).debug(name + "::[" + i + "] Size[EMPTY]");
        		}
    		}else{
    			Log.group(getClass()).debug(name + "::[" + i + "] Size[NOT INITIALIZED]");
    		}
    	}
    }
    
    /**
     * Sets each transaction's index to its list position after removals, then rebuilds statistics.
     */
    private void recreateTransactionList() {
		Log.group(getClass()).info(name + "::RecreateTransactionList");
		for(int j=0; j < transactions.size(); j++){
			TransactionPersistens transaction = transactions.get(j);
			transaction.setIndex(j);
		}
		updateStatMgr();
	}    
    
    /**
     * Clears this name's counters, then adds one entry per queue and lets each queue report its
     * own messages.
     */
    void updateStatMgr(){
    	StatisticsMgr.get().clear(name);
    	for(int j=0; j < transactions.size(); j++){
			TransactionPersistens transaction = transactions.get(j);
    		StatisticsMgr.get().add(name);
			transaction.updateStatMgr();
    	}
    }

	public Queue getConfig() {
		return config;
	}

	/**
	 * The list position is passed as each transaction's index.
	 */
	public void addToDataCollectHistoricalPendingStatus(boolean pendingQueue, IEodFactory factory) {
    	for(int j=0; j < transactions.size(); j++){
			TransactionPersistens transaction = transactions.get(j);
			transaction.addToDataCollectHistoricalPendingStatus(pendingQueue, factory, j);
    	}
	}

	public void deleteAll() {
		transactions.clear();
		save();
	}

	/**
	 * Read-only view that is backed by the live list, so it reflects later changes.
	 */
	List<TransactionPersistens> getTransactions() {
		return Collections.unmodifiableList(transactions);
	}

	/**
	 * Value left by the most recent sendAllPending call.
	 */
	public int getSendDelay() {
		return sendDelay;
	}
}
