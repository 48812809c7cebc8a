/*
 * Builds an authorization service from an XML configuration and routes POS events to its
 * persistent queues, connection managers and authorization components. The constructor parses the
 * configuration and registers the instance as an event listener. On INIT_POS_1, create() fills the
 * queue, connection and component maps in that order, and then the background Pending thread is
 * started. The public authorize, authorizeSaf and query methods chain messages through named
 * components. Transaction events act on the closable-component list, and END_OF_DAY closes batches
 * through cierre().
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.as_config.Connection;
import com.norsarel.asr.xml.as_config.OptionType;
import com.norsarel.asr.xml.as_config.OptionsType;
import com.norsarel.asr.xml.as_config.PolicyType;
import com.norsarel.asr.xml.as_config.Queue;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Authorization Service
 */
public class AuthorizationService extends ActionStub implements IEventAction, IEventListener {
	/**
	 * Base name of the preferred configuration; its ".XML" file wins whenever it exists.
	 */
	private static final String AS_CONFIG_FILE_NAME_V4 = "P_REGAS";

	/**
	 * Fallback base name, used only when the V4 file is absent.
	 */
	private static final String AS_CONFIG_FILE_NAME_V2 = "as-config";

	/**
	 * Per-component flag recorded by addClosableComponent; on a cancel-type event it is passed as
	 * the send argument of anularApproved.
	 */
	private static class ComponentControl {
		final boolean send;

		ComponentControl(boolean send) {
			this.send = send;
		}
	}


	/**
	 * Relative path, so existence is checked against the process working directory.
	 */
	private static final File AS_CONFIG_FILE_V4 = new File(AS_CONFIG_FILE_NAME_V4 + ".XML");

	private static final File AS_CONFIG_FILE_V2 = new File(AS_CONFIG_FILE_NAME_V2 + ".xml");


	/**
	 * Keyed by configured component name; create() adds only enabled components, so disabled ones
	 * are unknown to every lookup.
	 */
	private final Map<String, AuthorizationComponent> components; 

	private final Map<String, AuthorizationPersistens> persistensModules;
	/**
	 * Each queue maps to the first enabled component configured with it; later components sharing
	 * the queue are not added, so background sends, TRX_CLEAR and end-of-day work reach a queue
	 * only through that first component.
	 */
	private final Map<AuthorizationPersistens, AuthorizationComponent> persistensComponentMap;			// map de componentes autorizadores de cada persistens
	/**
	 * A name can map to null when reflective creation in createConnectionMgr fails.
	 */
	private final Map<String, IConnectionMgr> connectionModules;

	/**
	 * Created in the constructor but started only on INIT_POS_1; a Java thread can be started
	 * once.
	 */
	private final Thread pendingThread;
	private final Pending pendingInterface;
	private final com.norsarel.asr.xml.as_config.AuthorizationService config;
	/**
	 * LinkedHashMap keeps insertion order, so cancel and close events handle components in the
	 * order they were added; re-adding a name replaces its flag but keeps its first position.
	 */
	private final Map<String, ComponentControl> closableComponentList = new LinkedHashMap<String, ComponentControl>();

	/**
	 * Set by get() from the Action registry or directly by main(); the constructor refuses to run
	 * once it is set.
	 */
	static AuthorizationService INSTANCE = null;

	/**
	 * Resolves lazily and returns null while no action of this class is registered; a registered
	 * action of another type throws.
	 */
	public static AuthorizationService get() {
		if (INSTANCE == null) {
			Action action = Action.get(AuthorizationService.class);
			if (action != null) {
				if (!(action instanceof AuthorizationService)) {
					throw new RuntimeException();
				}
				INSTANCE = (AuthorizationService) action;
			}
		}
		return INSTANCE;
	}

	public AuthorizationService()
	{
		if (INSTANCE != null) {
			throw new RuntimeException();
		}
		// May be null; the constructor still finishes so every final field is assigned before the
		// engine is asked to stop.
		config = createConfig();

		components = new HashMap<String, AuthorizationComponent>();
		persistensModules = new HashMap<String, AuthorizationPersistens>();
		persistensComponentMap = new HashMap<AuthorizationPersistens, AuthorizationComponent>();
		connectionModules = new HashMap<String, IConnectionMgr>();

		pendingInterface = new Pending();
		pendingThread = new Thread(pendingInterface);

		// Registration makes onEvent receive INIT_POS_1, STOP_POS and the transaction events
		// below.
		ActionStub.addEventListener(this);

		if (config == null) {
			Log.stackTrace(Level.ERROR, getClass(), new RuntimeException("Cannot load config"));
			Engine.getInstance().eventStop(0);
		}
	}

	public static com.norsarel.asr.xml.as_config.AuthorizationService createConfig() {
		// The override hierarchy is built from the same base name that getAsConfigFile later
		// resolves to a file.
		XmlOverrideHierarchy override = new XmlOverrideHierarchy(getAsConfigFileName());

		// When create(false) reports success, the file it produced is parsed instead of the plain
		// configuration file.
		if (override.create(false)) {
			return (com.norsarel.asr.xml.as_config.AuthorizationService) XmlParser
			.unmarshall(com.norsarel.asr.xml.as_config.AuthorizationService.class,
					new File(override.getFileNameOutput()), true);
		}

		return (com.norsarel.asr.xml.as_config.AuthorizationService) XmlParser.unmarshall(com.norsarel.asr.xml.as_config.AuthorizationService.class, getAsConfigFile(), true);
	}

	/**
	 * Must choose the same variant as getAsConfigFile, since both test only whether the V4 file
	 * exists.
	 */
	private static String getAsConfigFileName() {
		if (AS_CONFIG_FILE_V4.exists()) {
			return AS_CONFIG_FILE_NAME_V4;
		}

		return AS_CONFIG_FILE_NAME_V2;
	}

	static File getAsConfigFile() {
		if (AS_CONFIG_FILE_V4.exists()) {
			return AS_CONFIG_FILE_V4;
		}

		return AS_CONFIG_FILE_V2;
	}

	/**
	 * The Pending class is a runnable which automatically sends pending messages
	 *
	 */
	private class Pending implements Runnable {
		/**
		 * Set by kill() on STOP_POS; the loop checks it after each one-second sleep and at the top
		 * of every pass.
		 */
		private boolean killed = false;

		void kill() {
			killed = true;
		}

		/**
		 * Whenever the pending thread is initialized also 
		 * it cleans up messages which are no longer valid .
		 */
		@Override
		public void run() {
			try {
				// Example: a configured delay of 2500 ms gives 2500 / 1000 = 2 one-second sleeps,
				// and a configured 500 ms is raised to 1000, giving one sleep.
				int delay = 30 * 1000;
				if (config != null) {
					delay = config.getDispatcherDelay();
					if (delay < 1000) delay = 1000;
				}
				Thread.currentThread().setName("GdPos:AS");
				Log.group(getClass()).info("AS Dispatcher Thread Running, Delay = " + delay);
				while (!killed) {
					try {
						// The keys are snapshotted on every pass, and each queue-owning component
						// is sent in turn.
						Object[] keys = persistensComponentMap.keySet().toArray(); 
						for (int i=0; i < keys.length; i++) {
							AuthorizationComponent c = persistensComponentMap.get(keys[i]);
							c.sendPending("sendInBackground", false);
							// The queue's own send delay is waited after each component, before
							// the next queue is served.
							long d = c.getPersistentQueue().getSendDelay();
							if (d > 0) Thread.sleep(d);
						}
						// Old pending messages are deleted in a second loop, after every queue has
						// had its send attempt.
						for (int i=0; i < keys.length; i++) {
							AuthorizationComponent c = persistensComponentMap.get(keys[i]);
							c.deleteAllPending("deleteOlderThan");
						}

						// sleep in one-second steps so that kill() is noticed quickly
						for (int i = 0; i < delay / 1000; i++) {
							try {
								// An interrupt is swallowed here, so only the killed flag ends the
								// loop.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
							if (killed) break;
						}
					} catch (Exception e) {
						// An exception in one pass is logged, and the while loop goes on with the
						// next pass.
						Log.stackTrace(Level.ERROR, getClass(), e);
					}
				}
				Log.group(getClass()).info("AS Dispatcher Thread Killed");
			} catch (Exception e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
			}
		}
	}

	/**
	 * Queues and connections must exist before components, because each enabled component looks
	 * both up by name and throws a RuntimeException if one is missing. Components added before the
	 * failure stay in the map. With a null config nothing is built and every map stays empty.
	 */
	public void create(boolean createFactory)
	{
		if (config == null) {
			Log.group(getClass()).error("Cannot Configure AS service");
			return ;
		}

		for (Iterator iter = config.getPersistentQueues().getQueue().iterator(); iter.hasNext();) {
			Queue q = (Queue) iter.next();

			// Policy names are map keys, so a duplicate name keeps the last value.
			Map<String, String> policies = new HashMap<String, String>();
			for (int i = 0; i < q.getPolicy().size(); i++) {
				PolicyType p = q.getPolicy().get(i);
				policies.put(p.getName(), p.getValue());
			}

			persistensModules.put(q.getName(), new AuthorizationPersistens(
					q, 
					q.getName(),
					q.getPendingFileName(), 
					q.getHistoricalFileName(),
					q.isEnabled(),
					q.isEnableHistorical(),
					policies
			));
		}

		for (Iterator iter = config.getConnections().getConnection().iterator(); iter.hasNext();) {
			Connection c = (Connection) iter.next();

			// Only this exact type builds its protocol by class name and wraps it with host and
			// port; any other type is instantiated reflectively from its name.
			if (c.getType().equals(ConnectionMgr.class.getName())) {
				IProtocol protocol = (IProtocol) Util.createInstance(c.getProtocol());
				Map<String, String> options = createOptions(c.getOptions());
				protocol.create(c.getName(), options, c.getEncoding(), c.getTimeout());
				connectionModules.put(c.getName(), new ConnectionMgr(
						c.getName(), 
						c.getHost(),
						c.getPort(),
						protocol
				));
			}
			else
			{
				// A null result is stored, so a component that uses this connection later fails
				// with "Connection not available".
				IConnectionMgr manager = createConnectionMgr(c.getType(), c.getName());
				connectionModules.put(c.getName(), manager);
			}
		}

		for (Iterator iter = config.getAuthorizationComponent().iterator(); iter.hasNext();) {
			com.norsarel.asr.xml.as_config.AuthorizationComponent c = (com.norsarel.asr.xml.as_config.AuthorizationComponent) iter.next();
			if (c.isEnabled()) {
				IConnectionMgr connection = connectionModules.get(c.getConnectionInstance().getName()); 
				if (connection == null) throw new RuntimeException("Connection not available:" + c.getConnectionInstance().getName());
				if (c.getPersistens() != null) {
					AuthorizationPersistens persistent = persistensModules.get(c.getPersistens().getName());
					if (persistent == null) throw new RuntimeException("Persistent Queue not available:" + c.getPersistens().getName());
					components.put(c.getName(), new AuthorizationComponent(c, persistent, connection, createFactory));
					//agrego el componente autorizador para cada persistens para su posterior envio
					if(persistensComponentMap.get(persistensModules.get(c.getPersistens().getName())) == null){
						persistensComponentMap.put(persistensModules.get(c.getPersistens().getName()),components.get(c.getName()));
					}
				} else {
					// A component without a queue never enters persistensComponentMap, so
					// background sending and end-of-day work skip it.
					components.put(c.getName(), new AuthorizationComponent(c, null, connection, createFactory));
				}
			}
		}
	}

	/**
	 * Inicia el thread de envio de mensajes pendientes
	 */
	private void startPendingThread() {
		try {
			// A thread that ran and ended is not alive, so start() throws
			// IllegalThreadStateException, which is caught and logged together with the thread
			// state.
			if (!pendingThread.isAlive()) {
				pendingThread.start();
			}
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, getClass(),"IsAlive: " + pendingThread.isAlive()
					+ " IsInterrupted: " + pendingThread.isInterrupted() + " IsDaemon: "
					+ pendingThread.isDaemon(), e);
		}
	}

	/**
	 * Returns null when the options element is absent; a duplicate option name keeps the last
	 * value.
	 */
	private Map<String, String> createOptions(OptionsType options) {
		if (options != null) {
			Map<String, String> map = new HashMap<String, String>();
			List optionList = options.getOption();
			for (int index = 0; index < optionList.size(); index++) {
				OptionType option = (OptionType) optionList.get(index);
				map.put(option.getName(), option.getValue());
			}
			return map;
		}
		return null;
	}


	@SuppressWarnings("unchecked")
	private IConnectionMgr createConnectionMgr(String className, String name) {
		try {
			Class<? extends IConnectionMgr> classInputClass = Class.forName(className)
			.asSubclass(IConnectionMgr.class);
			Class[] params = new Class[] { String.class };
			Object[] args = new Object[] { name };
			Constructor<? extends IConnectionMgr> ctor = classInputClass.getConstructor(params);
			return ctor.newInstance(args);
		} catch (Exception e) {
			Log.group(getClass()).info(e);
		}
		return null;
	}

	private void updateStatMgr()
	{
		// Covers every configured queue, including queues that no enabled component uses.
		Object[] ps = persistensModules.values().toArray();
		for (int i=0; i < ps.length; i++) {
			AuthorizationPersistens p = (AuthorizationPersistens) ps[i];
			p.updateStatMgr();
		}
	}


	/**
	 * Only queue-owning components load and send, one per queue.
	 */
	public void loadAndsendPending() {
		Object[] keys = persistensComponentMap.keySet().toArray(); 
		for (int i=0; i < keys.length; i++) {
			AuthorizationComponent c = persistensComponentMap.get(keys[i]);
			c.loadAndsendPending();
		}
	}

	/**
	 * Saves each queue-owning component; the name argument does not select among them.
	 */
	public void saveMessages(String cName) {
		Object[] keys = persistensComponentMap.keySet().toArray(); 
		for (int i=0; i < keys.length; i++) {
			AuthorizationComponent c = persistensComponentMap.get(keys[i]);
			c.save();
		}
	}

	// ********************************************************** //
	// ******* METODOS ESTATICOS PARA AUTORIZACIONES ************ //

	public static void showWarningMessage(String text)
	{
		// Alert level 2 on display 1, which clearWarningMessage resets to 0 while blanking the
		// text with a space.
		Action.gui.dspDisplaySetAllert(IGdPos.DSP_DISPLAY_1.display, 2);
		Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, text);
	}

	public static void clearWarningMessage()
	{
		Action.gui.dspDisplaySetAllert(IGdPos.DSP_DISPLAY_1.display, 0);
		Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, " ");
	}

	public boolean startAndAuthorize(RunTime runtime, String[] component, Object[][] args, String authorizationMessage)
	{
		// The transaction is started on the third entry, so component needs at least three names
		// before the chain runs.
		if (startTransaction(component[2])) {
			return authorize(runtime, component, args, authorizationMessage);
		}
		return false;
	}

	public boolean authorize(RunTime runtime, String component, MethodConnection.Method voidMessage, MethodConnection.Method reverseMessage, MethodConnection.Method message, String authorizationMessage)
	{
		// Builds the void, reverse and authorization chain on a single component.
		return authorize(runtime, new String[] { component, component, component}, new Object[][] {{voidMessage}, {reverseMessage}, {message}}, authorizationMessage);
	}

	public boolean authorize(RunTime runtime, String component, String voidMessage, String reverseMessage, String message, String authorizationMessage)
	{
		// String messages require AFString operation and response factories on the component.
		validateStringComponent(component);
		return authorize(runtime, new String[] { component, component, component}, new Object[][] {{voidMessage}, {reverseMessage}, {message}}, authorizationMessage);
	}

	public boolean authorize(RunTime runtime, String component, ILateBinding voidMessage, String reverseMessage, String message, String authorizationMessage)
	{
		validateStringComponent(component);
		return authorize(runtime, new String[] { component, component, component}, new Object[][] {{voidMessage}, {reverseMessage}, {message}}, authorizationMessage);
	}

	boolean authorize(RunTime runtime, String[] component, Object[][] args, String authorizationMessage)
	{
		// The approval factory always comes from the first component of the chain.
		return authorize(runtime, component, args, components.get(component[0]).getFactoryApproval(), authorizationMessage);
	}

	boolean authorize(RunTime runtime, String[] component, Object[][] args, IApprovalFactory approval, String displayMessage)
	{
		// Every component name must pair with one argument array.
		if (component.length != args.length) throw new RuntimeException("Error array length does not match");
		try {
			int messageIndex = -1;

			if (displayMessage != null) {
				showWarningMessage(displayMessage);
			}

			// message types: 32 for the first message, 64 for the following ones, 0 for the last
			int type = 32;
			for (int i = 0; i < args.length-1; i++) {
				if (components.get(component[i]) == null) throw new RuntimeException("Component " + component[i] + " does exists");
				//En el caso de la cadena de Void no es necesario revisar las respuestas
				components.get(component[i]).authorize(runtime, null, args[i], approval, false, true, true, messageIndex, type);
				// Each following call receives the last position in the previous component's list;
				// the first call gets -1.
				messageIndex = components.get(component[i]).size()-1;
				type = 64;
			}
			//Revisamos solo la respuesta del ultimo mensaje (Autorizacion)
			return components.get(component[args.length-1]).authorize(runtime, null, args[args.length-1], approval, true, false, false, messageIndex, 0);

		} finally {
			// Runs in every case, even when no display message was shown.
			clearWarningMessage();
		}
	}

	/**
	 * authorizeSaf should be used in collection env. , creates an array of two positions with the same component
	 * invoking authorize
	 */
	public boolean authorizeSaf(RunTime runtime, String component, String voidMessage, String message)
	{
		validateStringComponent(component);
		// Two-message form: void then message, sent with types 32 and 0, and no display text.
		return authorize(runtime, new String[] { component, component }, new Object[][] {{voidMessage}, {message}}, components.get(component).getFactoryApproval(), null); 
	}

	/**
	 * authorizeSaf should be used in collection env. , creates an array of two positions with the same component
	 * invoking authorize
	 */
	public boolean authorizeSaf(RunTime runtime, String component, ILateBinding voidMessage, String message)
	{
		validateStringComponent(component);
		// Goes through the SAF chain with no policies.
		return authorizeSaf(runtime, new String[] { component, component }, null, new Object[][] {{voidMessage}, {message}}, components.get(component).getFactoryApproval());
	}

	private void validateStringComponent(String component)
	{
		AuthorizationComponent c = components.get(component);
		if (c == null) throw new RuntimeException("Component not defined is " + getAsConfigFile().getName() + ": " + component);
		// Exact class equality is required, so a subclass of AFString is rejected.
		if (!c.getFactoryOperation().getClass().equals(AFString.class)) throw new RuntimeException("Factory Operation is not AFString: " + component);
		if (!c.getFactoryResponse().getClass().equals(AFString.class)) throw new RuntimeException("Factory Response is not AFString: " + component);
	}

	/**
	 * authorizeSaf should be used in collection env. , creates an array of two positions with the same component
	 * invoking authorize
	 */
	public boolean authorizeSaf(RunTime runtime, String component, MethodConnection.Method voidMessage, MethodConnection.Method message)
	{
		// Unlike the String variants, no factory validation is done here.
		return authorizeSaf(runtime, new String[] { component, component }, null, new Object[][] { { voidMessage }, { message } }, components.get(component)
				.getFactoryApproval());
	}

	boolean authorizeSaf(RunTime runtime, String[] component, Object[][] args)
	{
		return authorizeSaf(runtime, component, null, args, components.get(component[0]).getFactoryApproval()); 
	}

	boolean authorizeSaf(RunTime runtime, String[] component, List<String> policies, Object[][] args, IApprovalFactory approval)
	{
		// Throws only when the lengths differ and args has exactly two entries.
		if (component.length != args.length && args.length == 2) throw new RuntimeException("Error array length does not match");
		int messageIndex = -1;
		components.get(component[0]).authorize(runtime, policies, args[0], approval, false, true, true, messageIndex, 32);
		messageIndex = components.get(component[0]).size()-1;
		// A second call with null arguments and type 64 is made on the first component between the
		// void and the final message. Example: args {{void},{msg}} leads to calls with args[0],
		// null, and then args[1].
		components.get(component[0]).authorize(runtime, policies, null, approval, false, true, true, messageIndex, 64);
		messageIndex = components.get(component[0]).size()-1;
		return components.get(component[args.length-1]).authorize(runtime, policies, args[args.length-1], approval, true, true, false, messageIndex, 0);
	}

	public Object query(RunTime runtime, String component, MethodConnection.Method message)
	{
		// The reply is read from the message object itself, and the query's return value is
		// dropped.
		query(runtime, component, new Object[] { message });
		return message.getReturnObject(); 
	}

	public Object query(RunTime runtime, String component, Object[] args)
	{
		return query(runtime, component, args, true);
	}

	/**
	 * Applies the same component and AFString checks as validateStringComponent before casting the
	 * reply to String.
	 */
	public String query(RunTime runtime, String component, String message, boolean showMessage)
	{
		AuthorizationComponent c = components.get(component);
		if (c == null) throw new RuntimeException("Component not defined is " + getAsConfigFile().getName() + ": " + component);		
		if (!c.getFactoryOperation().getClass().equals(AFString.class)) throw new RuntimeException("Factory Operation is not AFString: " + component);
		if (!c.getFactoryResponse().getClass().equals(AFString.class)) throw new RuntimeException("Factory Response is not AFString: " + component);
		return (String)query(runtime, component, new Object[] { message }, showMessage);
	}

	Object query(RunTime runtime, String component, Object[] args, boolean showMessage)
	{
		// The fixed query text is shown, and it is cleared only when it was shown.
		if (showMessage) {
			showWarningMessage("ENV. CONSULTA");
		}
		try {
			return components.get(component).query(runtime, args);
		} finally {
			if (showMessage) {
				clearWarningMessage();
			}
		}
	}

	public boolean sendNoResponse(RunTime runtime, String component, Object[] args, String displayMessage)
	{
		if (displayMessage != null) {
			showWarningMessage(displayMessage);
		}
		try {
			return components.get(component).sendNoResponse(runtime, args);
		} finally {
			// Cleared even when displayMessage was null.
			clearWarningMessage();
		}
	}

	public Object getResponse(String component)
	{
		// Index 0 and the -2 used below are passed unchanged to the component's getResponse.
		return components.get(component).getResponse(0);
	}

	public Object getAnulacionResponse(String component) {
		return components.get(component).getResponse(-2);
	}

	public boolean exists(String component) {
		// Disabled components are never in the map, so this returns false for them.
		return components.get(component) != null;
	}

	public boolean isOpen(String component) {
		// This and the other name-based accessors dereference the lookup directly, so an unknown
		// name raises NullPointerException.
		return (components.get(component)).isOpen();
	}

	public boolean startTransaction(String component)
	{
		Log.group(getClass()).info(component + "::Trying to start transaction: " + component);
		// Only the component's own answer decides whether startAndAuthorize continues.
		return components.get(component).startTransaction();
	}

	public void deleteAll(String component)
	{
		(components.get(component)).deleteAll();		
	}

	public void clearTransaction(String component)
	{
		(components.get(component)).clearTransaction(true);
	}

	public void closeTransaction(String component) {
		components.get(component).closeTransaction();
	}

	public int size(String component) {
		return components.get(component).size();
	}

	@Deprecated
	public IConnectionMgr getConnectionCopy_Deprecated(String connection)
	{
		try {
			// Returns null when the manager does not support copying.
			return connectionModules.get(connection).copy();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Activa las anulaciones en todos los componentes con cola persistente
	 */
	public void activateAllAnulacion()
	{
		// Affects only queue-owning components, one per queue.
		Object[] keys = persistensComponentMap.keySet().toArray();
		for (int i=0; i < keys.length; i++) {
			AuthorizationComponent c = persistensComponentMap.get(keys[i]);
			c.activateAllAnulacion();
		}
	}

	public void activateReverse(String component, boolean send)
	{
		components.get(component).activateAllReverse();
		if (send) {
			// Pending messages are sent immediately under the "sendOnReverseActivation" policy
			// when send is true.
			components.get(component).sendPending("sendOnReverseActivation", true);
		}
	}

	public void approve(String component)
	{
		(components.get(component)).approve();
	}

	/**
	 * Passes false as the first argument; anularLastApproved differs only by passing true.
	 */
	public void anularApproved(String component, boolean send)
	{
		(components.get(component)).anularApproved(false, send);
	}
	
	public void anularLastApproved(String component, boolean send){
		(components.get(component)).anularApproved(true, send);
	}

	/**
	 * Logs into the provided component the current transaction
	 */
	public void logCurrentTransaction(String component)
	{
		(components.get(component)).logCurrentTransaction();
	}

	/**
	 * Obtiene el mensaje de cabeza de la fila
	 * @return Object head
	 */
	public Object getHeadMessage(String component) {
		return components.get(component).getHeadMessage();
	}

	public boolean hasAnyPending(String component) {
		return components.get(component).hasAnyPending();
	}

	public com.norsarel.asr.xml.as_config.AuthorizationService getConfig() {
		return config;
	}

	/**
	 * Enrols the component in the cancel, resume, revert and almost-committed handling; the list
	 * is emptied on TRX_CLEAR.
	 */
	public void addClosableComponent(String component, boolean send) {
		closableComponentList.put(component, new ComponentControl(send));
	}

	AuthorizationComponent getComponent(String component) {
		return components.get(component);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// ***********  Metodos de componentes autorizadores de transacciones *********** //

	@Override
	public EventResponse onEvent(RunTime runTime, Object source, ActionEvent name, Object value) {
		// Uses get() instead of this; the finally block starts the dispatcher even if create or
		// the initial send throws.
		if (name.equals(ActionEvent.INIT_POS_1)) {
			AuthorizationService as = get();
			if (as != null) {
				try {
					as.create(true);
					as.updateStatMgr();
					as.loadAndsendPending();
				} finally {
					as.startPendingThread();
				}
			}
		}

		if (name.equals(ActionEvent.STOP_POS)) {
			// join returns after at most one second, even if the thread is still inside a send.
			pendingInterface.kill();
			try {
				pendingThread.join(1000);
			} catch (InterruptedException e) {
			}
		}
		if (name.equals(ActionEvent.BEGIN_TRANSACTION)) {
			Object[] keys = persistensComponentMap.keySet().toArray(); 
			for (int i=0; i < keys.length; i++) {
				AuthorizationComponent c = persistensComponentMap.get(keys[i]);
				if(c != null) {
					// Pending messages go out before sale, void and misc transactions, except misc
					// transaction "9999", which action1 opens around the end-of-day close.
					if (runTime.transaction.isAnySaleTransaction() 
							|| runTime.transaction.isAnyVoidTransaction() 
							|| (runTime.transaction.isMiscTransaccion() && !runTime.transaction.isTransactionNumber("9999"))) {
						c.sendPending("sendBeforeTicket", true);
					}
				}
			}
		}
		if (name.equals(ActionEvent.TRX_CLEAR) ) {
			closableComponentList.clear();
			Object[] keys = persistensComponentMap.keySet().toArray(); 
			for (int i=0; i < keys.length; i++) {
				AuthorizationComponent c = persistensComponentMap.get(keys[i]);
				// Passes false, whereas the public clearTransaction passes true.
				c.clearTransaction(false);
			}
		}
		if (name.equals(ActionEvent.CANCEL_TRANSACTION) || name.equals(ActionEvent.RESUME_AFTER_TOTAL) || name.equals(ActionEvent.REVERT_TENDER_TOTAL)){
			// For each enrolled component, in insertion order: log, void approved messages using
			// the stored flag, then clear. The list itself is not emptied here.
			for (Iterator<String> iter = closableComponentList.keySet().iterator(); iter.hasNext();) {
				String c = iter.next();
				logCurrentTransaction(c);
				anularApproved(c, (closableComponentList.get(c)).send);
				clearTransaction(c);
			}
		}
		if (name.equals(ActionEvent.ALMOST_COMMITED_TRANSACTION)) {
			for (Iterator<String> iter = closableComponentList.keySet().iterator(); iter.hasNext();) {
				String c = iter.next();
				// Only components whose transaction is still open are closed.
				if (isOpen(c)){
					closeTransaction(c);
				}
			}
		}
		if (name.equals(ActionEvent.END_OF_DAY)) {
			// The returned ErrorCode is ignored.
			cierre();
		}

		return null;
	}

	/**
	 * Works in four passes over the queue-owning components. First it records historical pending
	 * status, then deletes pending messages under the "deleteOnEod" policy. Next it checks batch
	 * readiness and deletes historicals. Finally it closes batches only if every component was
	 * ready. Historicals are deleted even when a component is not ready, and the result is always
	 * ok.
	 */
	private ErrorCode cierre()
	{
		Log.group(getClass()).info("AS::EoD");

		boolean rta = true;
		Object[] keys = persistensComponentMap.keySet().toArray(); 
		for (int i=0; i < keys.length; i++) {
			AuthorizationComponent c = persistensComponentMap.get(keys[i]);
			c.addToDataCollectHistoricalPendingStatus();
		}
		for (int i=0; i < keys.length; i++) {
			AuthorizationComponent c = persistensComponentMap.get(keys[i]);
			c.deleteAllPending("deleteOnEod");
		}
		for (int i=0; i < keys.length; i++) {
			AuthorizationComponent c = persistensComponentMap.get(keys[i]);
			Log.group(getClass()).debug("AS::Component " + c.getName() + " " + (c.readyCloseBatch() ? "OK" : "NOT OK"));
			// Any component that is not ready makes rta false, which blocks every closeBatch call.
			if (!c.readyCloseBatch())
				rta &= false;
			//borro todos los historicos de AS
			c.deleteHistoricalOnEod();
		}
		if (rta) {
			keys = persistensComponentMap.keySet().toArray();
			for (int i=0; i < keys.length; i++) {
				AuthorizationComponent c = persistensComponentMap.get(keys[i]);
				c.closeBatch();
			}
		}
		return ErrorCode.ok();
	}

	/////////////////////////////////////////////////////////
	// ***************** Misc Transaction  ***************** //

	@Override
	public ErrorCode action1(Event event, RunTime runtime, int spec) {
		// Opening misc transaction "9999" keeps BEGIN_TRANSACTION from sending pending messages
		// during this close.
		runtime.transaction.startMiscTransaction(0, "9999");
		cierre();
		runtime.transaction.closeMiscTransaction(0);
		return ErrorCode.ok();
	}

	////////////////////////////////////////////////////////
	// ***************** Main/Test Class  ***************** //
	public static void main(String[] args) throws Exception
	{
		// Command-line dump: turns off statistics and debug output, then builds the service
		// directly with no factory.
		StatisticsMgr.enabled = false;
		AuthorizationPersistens.debug = false;
		TransactionQueue.debug = false;

		// INSTANCE is still null while the constructor runs, so its guard passes.
		AuthorizationService.INSTANCE = new AuthorizationService();
		AuthorizationService service = AuthorizationService.INSTANCE;
		service.create(false);
		if (args.length > 0) {
			// An unknown component name yields null and a NullPointerException on the next line.
			AuthorizationComponent c = service.components.get(args[0]);
			c.loadAll(c.getPersistensFileName());
			System.out.print(c.toString("P."));
			// The historical file is printed, prefixed "H.", only when its name is non-empty; the
			// pending file uses "P.".
			if (c.getPersistensFileNameHistorial() != null && c.getPersistensFileNameHistorial().length() > 0) {
				c.loadAll(c.getPersistensFileNameHistorial());
				System.out.print(c.toString("H."));
			}
		} else {
			System.out.println("Specify one of the following components: ");
			// With no argument, every enabled component name is listed instead.
			Object[] keys = service.components.keySet().toArray();
			for (int i=0; i < keys.length; i++) {
				System.out.println("\t" + keys[i]);
			}
		}
	}

}
