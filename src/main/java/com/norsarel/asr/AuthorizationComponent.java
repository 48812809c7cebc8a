/*
 * Drives one named authorization queue. It turns call arguments into messages with factories built
 * by reflection, hands them to the persistent queue to send through the connection manager, and
 * reads back status and responses. Transactions run start, then authorize or approve, then clear
 * or close; startTransaction first clears any transaction left open and sends pending messages its
 * policy allows. query and sendNoResponse skip the queue and call the manager directly, and query
 * also records timing statistics and writes SNMP traps on failure.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.as_config.PolicyType;
import com.norsarel.asr.xml.as_config.Queue;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

class AuthorizationComponent {

	private final IConnectionMgr manager;

	private final IAuthorizationFactory factoryOperation;

	private final IAuthorizationFactory factoryResponse;

	private final IApprovalFactory factoryApproval;

	private final IEodFactory factoryEod;

	private final AuthorizationPersistens persistens;

	private final String name;

	AuthorizationComponent(com.norsarel.asr.xml.as_config.AuthorizationComponent config,
			AuthorizationPersistens persistens, IConnectionMgr connection, boolean createFactory) {
		super();
		this.name = config.getName();
		this.manager = connection;
		// With createFactory false all four factories stay null. query, and authorize with
		// non-null args, then dereference a null factoryOperation, while sendNoResponse logs the
		// exception and returns false.
		if (createFactory) {
			factoryOperation = createInstance(config.getOperation().getFactory());
			// A missing response section passes null, which createInstance turns into a null
			// factory; getResponse and query then hand back raw response strings.
			factoryResponse = createInstance(
					config.getResponse() != null ? config.getResponse().getFactory() : null);
		} else {
			factoryOperation = null;
			factoryResponse = null;
		}
		IApprovalFactory tmp = null;
		// Approval and end-of-day factories are optional: a missing section, a null name or an
		// empty name leaves them null.
		if (createFactory && config.getApproval() != null
				&& config.getApproval().getFactory() != null
				&& config.getApproval().getFactory().length() > 0) {
			tmp = (IApprovalFactory) Util.createInstance(config.getApproval().getFactory());
		}
		factoryApproval = tmp;
		IEodFactory tmpEod = null;
		if (createFactory && config.getEod() != null && config.getEod().getFactory() != null
				&& config.getEod().getFactory().length() > 0) {
			tmpEod = (IEodFactory) Util.createInstance(config.getEod().getFactory());
		}
		this.factoryEod = tmpEod;
		this.persistens = persistens;
	}

	/**
	 * Loads the class by name, checks that it implements IAuthorizationFactory and calls its
	 * public no-argument constructor. Any failure, including a wrong type or a missing
	 * constructor, is logged and yields null rather than an exception, and a null or empty name
	 * also gives null.
	 */
	private IAuthorizationFactory createInstance(String className) {
		IAuthorizationFactory instance = null;

		if ((className != null) && (className.length() != 0)) {
			try {
				Class<? extends IAuthorizationFactory> classInputClass = Class.forName(className)
						.asSubclass(IAuthorizationFactory.class);
				Class[] params = {};
				Object[] args = {};

				Constructor<? extends IAuthorizationFactory> ctor = classInputClass
						.getConstructor(params);
				instance = ctor.newInstance(args);
			} catch (InvocationTargetException ex) {
				Log.stackTrace(Level.ERROR, getClass(),
						"While creating instance of class " + className, ex);
			} catch (Exception e) {
				Log.stackTrace(Level.ERROR, getClass(),
						"While creating instance of class " + className, e);
			}
		}
		return instance;
	}

	/**
	 * Startup recovery in a fixed order: load the stored queue, activate pending voids, send
	 * pending only under the sendOnInit policy, then clean up pending entries. The queue is logged
	 * before and after.
	 */
	void loadAndsendPending() {
		Log.group(getClass()).info(name + "::Load and Send");
		persistens.load();
		logAllTransaction();
		persistens.activateAllAnulacion();
		if (persistens.hasPolicy("sendOnInit")) {
			persistens.sendAllPending(manager, factoryResponse, factoryApproval, "sendOnInit", true);
		}
		persistens.cleanUpPending();
		logAllTransaction();
	}

	public void deleteAllPending(String policy) {
		persistens.deleteAllPending(policy);
	}

	void activateAllAnulacion() {
		persistens.activateAllAnulacion();
	}

	void loadAll(String fileName) {
		persistens.loadAll(fileName);
	}

	void activateAllReverse() {
		persistens.activateAllReverse();
	}

	/**
	 * Builds a message from args (none when args is null), sends it through the queue and then
	 * judges the last message of the current transaction. Example: needResponse true, temporary
	 * false, head true and addicionalType 0 give type 1|4 = 5; addicionalType is OR-ed in, so its
	 * bits merge with these. A temporary send skips the checks and returns true, and the queue is
	 * saved on every path.
	 */
	boolean authorize(RunTime runtime, List<String> policies, Object[] args,
			IApprovalFactory approval, boolean head, boolean needResponse, boolean temporary,
			int messageIndex, int addicionalType) {
		Log.group(getClass()).info(name+"::Authorize H="+head+" NR="+needResponse+" T="+temporary+" I="+messageIndex);
		Object message = null;
		if (args != null) {
			message = factoryOperation.create(runtime, args);
		}
		boolean rta = true;
		// bit 1: needs response, bit 2: temporary, bit 4: head
		int type = (needResponse ? 1 : 0) | (temporary ? 2 : 0)
				| (head ? 4 : 0) | addicionalType;
		persistens.send(manager, factoryOperation, factoryResponse,
				(approval == null) ? factoryApproval : approval, message, type, messageIndex, policies);
		logCurrentTransaction();
		if (!temporary) {
			if (persistens.getCurrent().lastMessageIs(PersistentQueue.S_NOT_SENT)) {
				Log.group(getClass()).info(name + "::Authorization not Ok::Message not sent");
				// Unsent messages are removed from the current transaction and the call fails.
				persistens.getCurrent().eliminateNotSentMessages();
				rta = false;
			} else if (persistens.getCurrent().lastMessageIs(PersistentQueue.S_SENT_NO_RESPONSE)) {
				// Without a required response, the last message at index size - 1 is marked for
				// reversal. With needResponse it stays queued for store-and-forward. Either way
				// the call reports failure.
				if (!needResponse) {
					persistens.getCurrent().activateReverse(persistens.getCurrent().size() - 1, false);
				} else {
					Log.group(getClass()).info(name + "::Dont Activate Reverse, we need a response(SAF) ...");
				}
				rta = false;
			} else {
				Object response = getResponse(0);
				if (response != null) {
					Log.group(getClass())
					.info(name + "::Authorization Ok::" + response.getClass());
					rta = true;
				} else {
					Log.group(getClass()).info(name + "::Authorization not Ok::Response object null");
					// A response the factory cannot parse counts as no response: the message is
					// marked sent-without-response and set for reversal.
					persistens.getCurrent().setLastMessageSentNoResponse();
					persistens.getCurrent().activateReverse(persistens.getCurrent().size() - 1, false);
					rta = false;
				}
			}
		}
		persistens.save();
		return rta;
	}

	/**
	 * The factory's string form replaces the built object when it is non-null. Returns null when
	 * no reply comes back, the parsed response (possibly null) when a response factory exists, and
	 * the raw text otherwise.
	 */
	Object query(RunTime runtime, Object[] args) {
		Log.group(getClass()).info(name + "::Query");
		long time = GregorianCalendar.getInstance().getTimeInMillis();
		boolean failed = true;
		String rtaMessage = null;
		try {
			Object obj = factoryOperation.create(runtime, args);
			String strObject = factoryOperation.toString(obj);
			if (strObject != null) {
				obj = strObject;
			}
			rtaMessage = manager.send(obj);

			// No response from the AS server counts as a failure.
			if (rtaMessage == null) {
				return null;
			} else {
				if (factoryResponse != null) {
					Object rta = factoryResponse.create(rtaMessage);
					if (rta != null) {
						failed = false;
						Log.group(getClass())
						.info(name + "::Response Object " + rta.getClass().getName());
					} else {
						Log.group(getClass()).info(name + "::Response Object Null");
					}
					return rta;
				}
				failed = false;
				return rtaMessage;
			}
		} finally {
			// Runs on every exit, exceptions included, and records the elapsed milliseconds and
			// the failed flag. A null reply or an exception writes trap variable 0 with the
			// manager name; an unparsable reply writes variables 1 and 2 with the name and the raw
			// text.
			long t = GregorianCalendar.getInstance().getTimeInMillis() - time;
			StatisticsMgr.get().update(manager.getName(), failed, t, 4);
			if (failed) {
				FileSnmp fileSnmp = FileSnmp.getInstance();
				if (rtaMessage == null) {
					fileSnmp.addTrapVariable(0, manager.getName());
					fileSnmp.writeTraps();
				} else {
					fileSnmp.addTrapVariable(1, manager.getName());
					fileSnmp.addTrapVariable(2, rtaMessage);
					fileSnmp.writeTraps();
				}
			}
		}
	}

	/**
	 * Errors while building or sending are logged and give false. Otherwise the result comes from
	 * the manager's last-sent flag.
	 */
	boolean sendNoResponse(RunTime runtime, Object[] args) {
		Log.group(getClass()).info(name + "::SendNoResponse");
		try {
			Object xml = factoryOperation.create(runtime, args);
			manager.sendNoResponse(factoryOperation.toString(xml));
		} catch (Exception e) {
			Log.group(AuthorizationComponent.class).error(e);
			return false;
		}
		return manager.hasLastMessageSent();
	}

	void approve() {
		persistens.getCurrent().approve();
		persistens.save();
	}

	/**
	 * Does nothing when there is no current transaction. Otherwise it voids approved messages
	 * (only the last when onlyLast), optionally sends current pending, and saves.
	 */
	void anularApproved(boolean onlyLast, boolean send) {
		if (persistens.getCurrent() != null) {
			persistens.getCurrent().anularApproved(onlyLast);
			if (send) persistens.sendCurrentPending(manager, factoryResponse, factoryApproval);
			persistens.save();
		}
	}

	/**
	 * Acts only on a transaction that holds messages. The order matters: optionally send its
	 * pending messages, close it passing false where closeTransaction passes true, then send all
	 * pending under sendOnClear.
	 */
	void clearTransaction(boolean sendCurrentPending) {
		if (persistens.getCurrent() != null && persistens.getCurrent().size() > 0) {
			Log.group(getClass()).info(name + "::Clear transaction");
			logCurrentTransaction();
			if (sendCurrentPending) persistens.sendCurrentPending(manager, factoryResponse, factoryApproval);
			persistens.closeTransaction(false);
			persistens.sendAllPending(manager, factoryResponse, factoryApproval, "sendOnClear", true);
			logCurrentTransaction();
		}
	}

	void closeTransaction() {
		Log.group(getClass()).info(name + "::Close transaction");
		logCurrentTransaction();
		persistens.closeTransaction(true);
		logCurrentTransaction();
	}

	/**
	 * A transaction still holding messages is cleared first, with its pending sent. Pending
	 * messages then go out under sendBeforeNewTransaction before the new transaction starts, and
	 * the queue is saved.
	 */
	synchronized boolean startTransaction() {
		Log.group(getClass()).info(name+"::Start transaction");
		if (persistens.getCurrent() != null && persistens.getCurrent().size() > 0) {
			Log.group(getClass()).info(name+"::Previos Transaction Not Closed");
			clearTransaction(true);
		}
		sendPending("sendBeforeNewTransaction", true);
		boolean rta = persistens.startTransaction();
		persistens.save();
		return  rta;
	}

	public boolean hasAnyPending() {
		return  persistens.hasAnyPending();
	}

	/**
	 * Requires a current transaction, since there is no null check here.
	 */
	int size() {
		return persistens.getCurrent().size();
	}

	String toString(String prefix) {
		return persistens.toString(prefix);
	}

	String toString(int i) {
		return persistens.getCurrent().toString(i);
	}

	/**
	 * Checks the policy before taking the lock; sendPendingSynch itself sends with no policy
	 * check.
	 */
	void sendPending(String policy, boolean debug) {
		if (persistens.hasPolicy(policy)) sendPendingSynch(policy, debug);
	}

	synchronized void sendPendingSynch(String policy, boolean debug) {
		persistens.sendAllPending(manager, factoryResponse, factoryApproval, policy, debug);
	}

	String getName() {
		return name;
	}

	boolean readyCloseBatch() {
		return persistens.readyCloseBatch();
	}

	void closeBatch() {
		persistens.closeBatch();
	}

	/**
	 * The offset counts back from the last message: with 3 messages, offset 0 reads index 2 and -1
	 * reads index 1. An index outside the list, or no current transaction, gives null. A stored
	 * response that the factory cannot parse writes an SNMP trap with the component name and the
	 * raw text.
	 */
	Object getResponse(int offset) {
		if (persistens.getCurrent() == null) return null;
		Object response = null;
		int index = persistens.getCurrent().size() - 1 + offset;
		if (index >= 0 && index < persistens.getCurrent().size()) {
			if (factoryResponse != null) {
				if (persistens.getCurrent().getResponse(index) != null) {
					response = factoryResponse.create(persistens.getCurrent().getResponse(index));
					if (response == null) {
						FileSnmp fileSnmp = FileSnmp.getInstance();
						fileSnmp.addTrapVariable(1, getName());
						fileSnmp.addTrapVariable(2, persistens.getCurrent().getResponse(index));
						fileSnmp.writeTraps();
					}
				}
			} else {
				response = persistens.getCurrent().getResponse(index);
			}
		}
		return response;
	}

	void logAllTransaction() {
		persistens.logAll();
	}

	void logCurrentTransaction() {
		if (persistens != null) {
			persistens.logCurrentTransaction(name);
		} else {
			Log.group(getClass()).debug(name + "::Persistent Queue is null");
		}
	}

	String getPersistensName() {
		return persistens.getName();
	}

	String getPersistensFileNameHistorial() {
		return persistens.getFileNameHistorial();
	}

	String getPersistensFileName() {
		return persistens.getFileName();
	}

	boolean currentIsOpen() {
		return persistens.getCurrent() != null && persistens.getCurrent().size() > 0;
	}

	/**
	 * Returns the last message of the open transaction, or null when none is open.
	 */
	Object getHeadMessage() {
		if (currentIsOpen()) {
			return persistens.getCurrent().getLastMessage();
		}
		return null;
	}

	/**
	 * Builds a second queue from the same configuration, with its policies copied into a map; the
	 * local name hides the field, so the component's own queue is untouched. Under
	 * addToDataCollectOnEod it loads the historical file and records it with an H. prefix, then
	 * loads the pending file with a P. prefix.
	 */
	void addToDataCollectHistoricalPendingStatus(){
		Queue q= persistens.getConfig();
        Map<String,String> policies = new HashMap<>();
		for (int i = 0; i < q.getPolicy().size(); i++){
			PolicyType p = q.getPolicy().get(i);
			policies.put(p.getName(),p.getValue());
		}
		AuthorizationPersistens persistens = new AuthorizationPersistens(q,q.getName(),q.getPendingFileName(),
				q.getHistoricalFileName(),q.isEnabled(),false,policies);
		if(persistens.hasPolicy("addToDataCollectOnEod")){
			persistens.loadAll(q.getHistoricalFileName());
			RunTime.get().transaction.addDataEntryValue(new InputResult("AS-QUE","H."+q.getName()));
			persistens.addToDataCollectHistoricalPendingStatus(false,factoryEod);
		}
		if(persistens.hasPolicy("addToDataCollectOnEod")){
			persistens.loadAll(q.getPendingFileName());
			RunTime.get().transaction.addDataEntryValue(new InputResult("AS-QUE","P."+q.getName()));
			persistens.addToDataCollectHistoricalPendingStatus(true,factoryEod);
		}
	}

	public void save() {
		persistens.save();
	}

	public void deleteHistoricalOnEod() {
		if(persistens.hasPolicy("deleteHistoricalOnEod")){
			// Logs only when the file was actually deleted; a failed delete is silent.
			if (new File(persistens.getFileNameHistorial()).delete()) {
				Log.group(getClass()).debug(name+"::Historical Deleted");
			}
		}
	}

	public void deleteAll() {
		Log.group(getClass()).debug(name+"::DeleteTransactions");
		persistens.deleteAll();
	}

	IAuthorizationFactory getFactoryOperation() {
		return factoryOperation;
	}

	IAuthorizationFactory getFactoryResponse() {
		return factoryResponse;
	}

	public IApprovalFactory getFactoryApproval() {
		return factoryApproval;
	}

	AuthorizationPersistens getPersistentQueue() {
		return persistens;
	}

	boolean isOpen() {
		return persistens.isOpen();
	}

}
