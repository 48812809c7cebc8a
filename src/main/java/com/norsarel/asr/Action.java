/*
 * Holds the shared machinery behind every POS action: a static registry that maps fully qualified
 * class names to action instances, an ordered list of event listeners, and the device, display and
 * timer state that the static helpers share. init fills the registry, wires user-defined listeners
 * and starts devices and network I/O; idle, when called, refreshes the clock, displays and device
 * watches, doing its heavier work only on one call in four. execByEvent looks up the current
 * event's action class, runs optional pre, post and error actions around it, and exec dispatches
 * by action code to action0..action9 or to an IEventAction working on a copy of the event.
 * publishEvent hands an ActionEvent to listeners in registration order and stops at the first
 * nonzero status.
 */
package com.norsarel.asr;

import com.norsarel.jutils.DesEncrypter;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Shell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Subclasses override only the actionN methods they need; exec routes action codes 1 to 9 to the
 * matching method and any other code to action0.
 */
public abstract class Action extends Basis
{
	/**
	 * Assigned by init; the display helpers and the error paths of exec and publishEvent
	 * dereference it, so they need init to have run first.
	 */
	public static Gui gui = null;

    /**
     * Maps a user-supplied name to a class name; filled by addUserDefined and read by init to wire
     * listeners.
     */
    private static final Map<String, String> userDefined = new HashMap<String, String>();
	
	/**
	 * Names of user-defined actions that were asked to listen for events but do not implement
	 * IEventListener; this class only appends to it.
	 */
	static final List<String> userDefinedEventListener = new ArrayList<String>();
	
	/**
	 * Keyed by fully qualified class name; put replaces any earlier entry under the same name, and
	 * get, getByName, execByEvent and executeAction all look up by that key.
	 */
	static final Map<String, Action> actionMap = new HashMap<String, Action>();
	
	/**
	 * Call order in publishEvent follows insertion order; addEventListener rejects a listener
	 * already present by identity.
	 */
	private static List<IEventListener> eventListeners = new ArrayList<IEventListener>();
	
	private static ActionEvent lastEventPublished = null;
	
	/**
	 * Only the keys matter: publishEvent checks containsKey to decide whether to log calls and
	 * responses for a listener class.
	 */
	private static Map<String,String> traceMap = new HashMap<String, String>();

	protected static Map<String, IPOSConfigure> additionalcustomerConfiguration = new HashMap<String, IPOSConfigure>();
    
    /**
     * A negative value switches off the sleep and weekUp handling in idle; zero or more is the
     * idle-second threshold.
     */
    public static int			configSecondsToSleep 	= -1;       
    
    public static String   		configBatchNameToSleep 	= "";
    
    public static String 		configBatchNameToWeekUp	= "";
    
    public static boolean       showInfoCustomer        = true;
    
    /**
     * Set by sleep and cleared by weekUp, so each batch runs once per transition.
     */
    private static boolean 		sleeped 				= false;
		
	private static int 			secondsElapsed 			= 0;
	
	private static boolean		enableEventAskSupervisor = true;
	
	/**
	 * The copy of the event handed to the last IEventAction run by exec; setGotoAlter works on it.
	 */
	private static Event rtEvent = null;
	
	static void init(Gui panel)
	{
		gui = panel;
		
		// Built-in actions are put after any user-defined ones, so a user-defined entry registered
		// earlier under one of these class names is replaced here.
		actionMap.put(GdSigns.class.getName(), new GdSigns());
		actionMap.put(GdRegis.class.getName(), new GdRegis());
		actionMap.put(GdCusto.class.getName(), new GdCusto());
		actionMap.put(GdTrans.class.getName(), new GdTrans());
		actionMap.put(GdSales.class.getName(), new GdSales());
		actionMap.put(GdPrice.class.getName(), new GdPrice());
		actionMap.put(GdMoney.class.getName(), new GdMoney());
		actionMap.put(GdTndrs.class.getName(), new GdTndrs());
		actionMap.put(GdCashc.class.getName(), new GdCashc());
		actionMap.put(GdSuper.class.getName(), new GdSuper());
		actionMap.put(GdMaint.class.getName(), new GdMaint());			
		actionMap.put(ValidationMgr.class.getName(), ValidationMgr.getInstance());		
		actionMap.put(ItemMgr.class.getName(), ItemMgr.getInstance());
		actionMap.put(EssService.class.getName(), EssService.instance);
		
		
		// For each user-defined entry whose registered action implements IEventListener, adds it
		// as a listener; addEventListener ignores ones already present, so entries wired earlier
		// by addUserDefined are not added twice.
		Iterator<String> iter = userDefined.keySet().iterator();
		
		while(iter.hasNext())
		{
			String key = iter.next();
			String name = userDefined.get(key);
									
			if (actionMap.get(name) instanceof IEventListener)
			{
				IEventListener action = 
					(IEventListener)actionMap.get(name);
			
				Action.addEventListener(action);
			}
		}
		
		// Takes characters 20 to 34 of trl_line; a shorter string makes substring throw.
		timeFormat = trl_line.substring(20, 35);
        		
		ctl.setDatim();
		
		/* Draw and open main POS window */
		panel.dspMainPicture("GdPos");
		
		// Stores options[13] in optAuth and tests its bit of value 2; status 2 is shown only when
		// that bit is clear, e.g. options[13]=1 gives 1&2=0 and shows it, while 3 gives 2 and
		// skips it.
		if (((input.optAuth = options[13]) & 2) < 2)
		{
			panel.panel.dspStatus(2, null, true, false);
		}
		// Each property is parsed as an integer and any value above zero enables the flag; "00"
		// gives false, "01" gives true, and a non-numeric value throws NumberFormatException.
		input.supervisorOnlyMSR = new Integer(System.getProperty("SUPERVISOR_ONLY_MSR", "00")).intValue() > 0;
		input.useSupervisorPassword = new Integer(System.getProperty("USE_SUPERVISOR_PASSWORD", "01")).intValue() > 0;
		input.printSupervisorEmployeeNumber = new Integer(System.getProperty("PRINT_SUPERVISOR_EMPLOYEE_NUMBER", "00")).intValue() > 0;
			
		showHeader(false);
		dspLine.init(Mnemo.getMenu(85));
			
		FiscalMgr.create (
				System.getProperty("FISCAL_IMPLEMENTATION","com.norsarel.asr.Fiscal"));
		
		PosIo.initPosIo();
		
		DevIo.start();
		
		// Outside compatibility mode 2, version[0] is forced to 100 before netio.start receives
		// version[1].
		if (!Engine.isVersionCompatibility2())
			version[0] = 100;
		
		netio.start(lFile, version[1], ctl.zero);
		
		if (Engine.isVersionCompatibility2())
		{
			fileAccessIo = new FileAccessClient();
			fileAccessIo.start();
		}
		
		GdPrice.serverPriceThread.start();
		
		if (Engine.isVersionCompatibility2())
			GdPrice.luUpdateThread.start();
		
		/* Cypher the STO string */
		new DesEncrypter(STO).encrypt(STO);
		
		DepositRefundGroupMgr.getInstance().initialize();
		
		// The EFT, BCR and scale devices are initialised only when the status left by this read is
		// below 90.
		lLAN.read(1, -1);
		
		if (lLAN.sts < 90)
		{
			EftIo.initialize();
			BcrIo.initialize();
			WghIo.initialize(DevIo.scale);
		}	
		
		String eventTrace = System.getProperty("EVENT_TRACE","");
		
		// Each comma-separated class name becomes a traceMap key.
		String[] events = eventTrace.split(",");
		
		for(int i = 0; i < events.length; i++)
			traceMap.put(events[i], "");
		
		// Dump the actionMap.
		for (int i=0; i < actionMap.keySet().toArray().length; i++)
		{
			String key = (String) actionMap.keySet().toArray()[i];
			Log.group(Action.class).info("ActionMap: " + key + "->" + actionMap.get(key));
		}

	}
	/**
	 * Returns null for an unregistered class and throws ClassCastException if the registered
	 * action does not implement IPOSConfigure.
	 */
	public static IPOSConfigure getByConfiguration(Class c) {
		return (IPOSConfigure)actionMap.get(c.getName());
	}
	
	/**
	 * Returns null when no action is registered under the class's name.
	 */
	public static Action get(Class c)
	{
		if (actionMap != null)
			return actionMap.get(c.getName());
		
		return null;
	}
	
	public static Action getByName(String className)
	{
		if (actionMap != null)
			return actionMap.get(className);
		
		return null;
	}
	
	static EssService getEssService()
	{
		return (EssService)actionMap.get(EssService.class.getName());	
	}
	
	/**
	 * Loads the class by name, requires it to be an Action subclass with a public no-argument
	 * constructor, and returns a new instance; any failure (class not found, wrong type, missing
	 * or throwing constructor) is logged and yields null.
	 */
	private static Action createInstance(String className)
    {
    	Action action = null;
    	
    	try
    	{
		    Class<? extends Action> c = Class.forName(className).asSubclass(Action.class);
		
		    Class[] params = {};
		    Object args[] = {};
		    
		    Constructor<? extends Action> ctor = c.getConstructor(params);
		    
		    action = (Action) ctor.newInstance(args);
		    
		    if(action==null) 
		    	Log.group(Action.class).error("Error Action implementation not found," + className);
		}
    	catch (Exception e)
		{
			Log.stackTrace(Level.ERROR, Action.class, "Error Action implementation not found," + className, e);
		}
    	
		return action;
    }
	
	/**
	 * Shuts down the EFT, scale and BCR devices first, then the network, then the tables, and
	 * stops DevIo last.
	 */
	static void stop()
	{
		EftIo.terminate();
		WghIo.terminate();
		BcrIo.terminate();
		
		netio.stop();
		
		if (Engine.isVersionCompatibility2())
		{
			Table.lPAS.closeAll();
		}
		
		Table.lPROPAS.close();
		
		DevIo.stop();
	}
		
	/**
	 * Everything up to the tick gate runs on each call; the rest runs only when the incremented
	 * mon.tick is a multiple of 4.
	 */
	static void idle()
	{
		IGdPos panel = gui.panel;
		
		/* Update system date and time from RT clock */
		
		ctl.setDatim();
		
		FileSnmp.getInstance().updateDynamicData();
		
		// Reacts only when the network state differs from ctl.lan and is below 3: state 1 shows a
		// placeholder instead of the host name, and the status flag is raised only for state 2.
		if (netio.state != ctl.lan
				&& netio.state < 3)
		{
			String s;
	
			ctl.lan = netio.state;
			s = (ctl.lan == 1 ? "--//--" :
				 netio.lanHost(SRV));
	
			panel.dspStatus
			(1, s, true, ctl.lan == 2);
	
			// change the OPL indicator
			DevIo.oplSignal(0,ctl.lan);
		}
	
		// Posts key 11 while mon.autho is positive and the lock bit of value 4 is set.
		if (mon.autho > 0
				&& (input.getLck() & 4) > 0) {
			Engine.getInstance().postKey(11);
		}
		
		if (mon.adv_rec >= 0) {
			Notes.advertize();
			}
		
		// Example: tick values 5, 6 and 7 return here, while 8 gives 8&3=0 and continues.
		if ((++ mon.tick & 3) > 0) {
			return;
		}
		
		input.setTic(input.getTic()+1);	/* Increment one second tick */
		secondsElapsed += 1;
		
		// When the counter has just reached 1 and no background action ran, the elapsed count
		// restarts at 1; this is the state the weekUp branch below waits for.
		if (input.getTic() == 1 && !Engine.getInstance().isActionInBackground())
			secondsElapsed = 1;
		
		// Cleared after the check, so the background flag affects only the current counted tick.
		Engine.getInstance().setActionInBackground(false);
		
		// Example: with 300 configured, sleep runs on the first counted tick where secondsElapsed
		// is 301, and weekUp runs once the count is restarted at 1.
		if (configSecondsToSleep >= 0)
		{				
			if (!sleeped &&	secondsElapsed > configSecondsToSleep)
				sleep();
			else if (sleeped && secondsElapsed == 1)
				weekUp();
		}
		
		
	
		if (mon.clock >= 0) {
			/* Check if date/time changed */
			
			int mm = ctl.time /100 % 100;
			
			if (mm != mon.clock) {
				hdrLine.init(' ').onto(6, editDate(ctl.date))
				.onto(15, editTime(ctl.time /100)).show(IGdPos.DSP_DISPLAY_0);
				
				mon.clock = mm;				
				
				GuiEventManager.get().publishGuiEvent(new GuiStateClock(ctl.date, ctl.time));
			}
		}
		
		
	
		// The counter grows by 2 per counted tick, so from 0 it passes 2, 4 and 6, and
		// showTotal(-1) runs on the third tick and keeps running while the counter stays above 5.
		if (mon.total >= 0) {
			/* Clear "Total" after several seconds */
			
			if ((mon.total += 2) > 5) {
				showTotal(-1);
			}
		}
		
	
		// Bit 0 of mon.odisp selects the operator display line and bit 1 chooses between panel
		// text (below 2) and mon.opd_alt; XOR with 2 alternates the two on each counted tick.
		if (mon.odisp >= 0) {
			/* Toggle Operator Display */
			
			DevIo.oplDisplay(mon.odisp &1,
			mon.odisp <2 ? panel.getDisplayText(mon.odisp +1) : mon.opd_alt);
			mon.odisp ^=2;
		}
	
		if (mon.money >= 0) {
			/* Count cash */
			
			BcrIo.watch(mon.money);
		}
		
		if (DevIo.drwWatch(2)) {
			/* Clear after disconnect */
			
			Engine.getInstance().postKey(11);
		}
		
		if (DevIo.scale.state >0) {
			/* Weighing scale control */
			
			WghIo.control(DevIo.scale.state);
		}
		
	
		// (tic & 5)==0 holds when bits 0 and 2 are clear, e.g. tic 2, 8 or 10, so the alert
		// repeats only on those ticks.
		if ((input.getTic() &5)==0 && ctl.ckr_nbr >0
				&& mon.alert >0) {
			/* Batch/security alert */
			
			DevIo.alert(1);
		}
		
		// Only the first matching branch runs: an idle screen shows fiscal messages and the header
		// action; otherwise the LAN, HoCus, image and watch monitors are checked in that order,
		// with the closed-state clear as the fallback.
		if (input.isEmpty() && panel.getModal() == null && !Engine.getInstance().isInAction())
		{
		
		FiscalMgr.getInstance().showMessages();
		
		if (Engine.getInstance().hasActionInHeader()) {
			
			Engine.getInstance().postAction("ACTION");
		}
		
		}
		else if (mon.lan99 > 0) {
			/* LAN positions ready ? */
			
			if ((input.getTic() &3)==0 && lLAN.read(mon.lan99, 0) >0 && lLAN.sts >=90) {
				Engine.getInstance().postKey(11);
			}
		}
		else if (mon.hocus > 0) {
			/* Hoc-Us positions ready ? */
			
			if ((input.getTic()&1)==0 && HoCus.isReady()) {
				RunTime.get().sendKey(11);
			}
		}
		else if (mon.image > 0) {
			/* Screen image copied ? */
			
			if (netio.isCopied(mon.image)) {
				Engine.getInstance().postKey(11);
			}
		}
		else if (mon.watch >0) {
			/* Advanced security/batch control */
			
			if ((input.getTic()&3)==0) {
				Notes.watch(0);
			}
		}
		else
		{
			// With no operator signed on and more than 30 counted ticks, posts key 11 on each
			// counted tick; Boolean.valueOf treats any value other than "true" (in any case) as
			// false.
			if (ctl.ckr_nbr == 0 && input.getTic() > 30)
			{
				Boolean sendClear = Boolean.valueOf(System.getProperty("asr.SendClearOnTickOnClosedState","true"));
				
				if (sendClear) Engine.getInstance().postKey(11);
			}
			
		}
		
		if (GdSigns.remoteEssAuthorization && getEssService() != null)
		{
			getEssService().updateStatusLabel();
			if (panel.getModal() == null) getEssService().showNews();
		}
	}
	
	/**
	 * Runs the sleep batch in the background with both output streams sent to the file "output" in
	 * the working directory, which FileOutputStream truncates on each call; sleeped is set before
	 * launching, so a failed launch still counts as asleep.
	 */
	private static void sleep()
	{
		sleeped = true;
		
		String[] cmd = new String[1];
	     
		cmd[0] = configBatchNameToSleep;
		
 		Log.group(Action.class).debug("Sleep");
 		
		try
		{
 			OutputStream stream = new FileOutputStream(new File("output"));
 			Shell.execBackground(cmd, null, null, stream, stream);
		}
		catch (Exception e)
		{
			Log.group(Action.class).error(e);
		}
	}
	
	/**
	 * Does nothing unless sleep has run; public so it can be triggered outside idle.
	 */
	public static void weekUp()
	{
		if (sleeped)
		{
			sleeped = false;
			
			String[] cmd = new String[1];
		     
			cmd[0] = configBatchNameToWeekUp;
			
	 		Log.group(Action.class).debug("WeekUp");
			
			try
			{
				OutputStream stream = new FileOutputStream(new File("output"));
				Shell.execBackground(cmd, null, null, stream, stream);
			}
			
			catch (Exception e)
			{
				Log.group(Action.class).error(e);
			}
		}
	}

	/**
	 * Key 11 resets the selection and returns sts unchanged; otherwise the handlers below may
	 * replace sts, and any result of zero or less forces key 11 and an input error, e.g. key 240
	 * while closed runs showHelp, which returns 0.
	 */
	static ErrorCode spec(int sts)
	{
		ErrorCode rta;
		
		if (input.getKey() == 11)
		{
			input.setSel(0);
			return ErrorCode.create(sts);
		}
		
		if (ctl.ckr_nbr > 0)
		{
			// The prompt is saved before the handlers and restored after them.
			String nod = input.getPrompt();

			if (input.getKey() == 30)
				sts = gui.panel.dataViewRoll(false);
			if (input.getKey() == 31)
				sts = gui.panel.dataViewRoll(true);
			
			if (input.getKey() == 12)
				sts = ElJrn.toggle();
			
			if (input.getKey() == 10)
				sts = GdSigns.key_autho("AuthorizationFunction").getCode();

			if (input.getKey() == 168)
			{
				rta = GdSigns.chk_pause();
				sts = rta.getCode();
			}
			
			if (input.getKey() == 240)
				sts = Notes.show_me();

			input.setPrompt(nod);
		}
		else
		{
			if (input.getKey() == 240)
				sts = Action.showHelp();
		}

		if (sts > 0)
		{
			return ErrorCode.create(sts);
		}
		else
		{
			input.setKey(11);
			return ErrorCode.inputError();
		}
	}
	
	/**
	 * Returns ok when the event names no action class; an unknown class throws RuntimeException
	 * instead of returning an error code.
	 */
	public  static ErrorCode execByEvent() 
	{
		if(event.getActionClass() == null || event.getActionClass().length() == 0)
			return ErrorCode.ok();
		
		// A pre action runs only on event lines; its failure stops the main action from running.
		if (event.isEventLine() && event.getPreActionClass() != null && event.getPreActionClass().length() > 0)
		{
			int line = event.getCurrentLine();
			
			// keep this line to detect jumps inside the action.
			
			Log.group(Action.class).info("Executing Pre Action = " + event.getPreActionClass() + ".action" + event.getPreActionCode() + "(" + event.getPreActionSpec() + ")");
			
			Action action = actionMap.get(event.getPreActionClass());
			
			ErrorCode preRta = ErrorCode.ok();
			
			if (action != null)
				preRta = action.exec(event.getPreActionSpec(), event.getPreActionCode());
			
			// Only the current line is reset here, unlike executeAction, so base, nxt and alt keep
			// whatever the pre action set.
			event.next(line,0);  // reinitialize line.
			
			if (preRta.isAnyError()) 
			{
				Log.group(Action.class).info("Failed Pre Action: " + preRta);
				return preRta;
			}
		}
		
		Action action = actionMap.get(event.getActionClass());
		
		// Captured to detect whether the main action redirected the flow.
		int nextBeforeAction = event.nxt;
		int altBeforeAction	 = event.alt;
		
		if (action == null)
		{
			Log.group(Action.class).error("Action Class unknown, " + event.getActionClass());
			throw new RuntimeException("Action Class unknown, " + event.getActionClass());
		}
		
		ErrorCode rta = action.exec(event.getActionSpec());
		
		// The post action runs only if the main action kept the expected target: nxt unchanged,
		// or, for post-on-alt, nxt now equal to the old alt, e.g. with nxt 12 and alt 20 an action
		// that sets nxt to 20 triggers a post-on-alt action.
		if (rta.isOk() && event.isEventLine() && event.getPostActionClass() != null && event.getPostActionClass().length() > 0)
		{
			// Only if the action has not changed the expected next line.
			if ((!event.isPostOnAlt() && nextBeforeAction == event.nxt) || (event.isPostOnAlt() && event.nxt == altBeforeAction))
			{
				// A failing post action's code replaces the main result; the error action's result
				// below is ignored and the main failure is returned.
				ErrorCode posRta = executeAction(event.getPostActionClass(),event.getPostActionSpec(),event.getPostActionCode());
				
				if (posRta.isAnyError()) return posRta;
			}
		}
		else if (rta.isAnyError() && event.isEventLine() && event.getErrorActionClass() != null && event.getErrorActionClass().length() > 0)
			executeAction(event.getErrorActionClass(), event.getErrorActionSpec(),event.getErrorActionCode());
		
		return rta;
	}
	
	/**
	 * Unlike execByEvent, an unknown class here is skipped and yields ok.
	 */
	private static ErrorCode executeAction(String actionClass, int actionSpec,int actionCode)
	{
		int		line;
		int		base;
		int		nxt;
		int		alt;
        
		line = event.getCurrentLine();
		
		// keep those variables to detect jumps inside the action.
		base = event.base;
		nxt	 = event.nxt;
		alt	 = event.alt;
        
		Log.group(Action.class).info("Executing Action = " + actionClass + ".action" + actionCode + "(" + actionSpec + ")");
		
		Action a = actionMap.get(actionClass);
		
		ErrorCode posRta = ErrorCode.ok();
		
		if (a != null)
		{
			posRta = a.exec(actionSpec,actionCode);
		}
		
		// Line, base, nxt and alt are all restored, so a post or error action cannot redirect the
		// event flow.
		event.next(line,0);  // reinitialize line.
		
		// restore positions of event.
		event.base = base;
		event.nxt = nxt;
		event.alt = alt;
		
		if (posRta.isAnyError()) 
			Log.group(Action.class).info("Failed Action: " + posRta);
		
		return  posRta;
	}
			
	/**
	 * Uses the action code of the current event.
	 */
	public final ErrorCode exec(int spec)
	{		
		return exec(spec, event.getActionCode());
	}
	
	public final ErrorCode exec(int spec, int actionCode)
	{		
		// A call outside an EventWorker while events are queued is only logged; execution
		// continues.
		if(Engine.getInstance().isQueuedEvents() && !(Thread.currentThread() instanceof EventWorker))
			Log.group(this.getClass()).error("Possible event error, thread not event worker");
		
		// An action code excluded for this class returns unavailable before any supervisor check
		// or data entry.
		if (ActionMgr.getInstance().excludeAction(this.getClass(), actionCode)) return ErrorCode.unavailable();
		
		try
		{				
			// Input text and number are saved before listeners and the remote authorization run,
			// then restored afterwards, or cleared when the saved text was empty.
			if(isEnableEventAskSupervisor() && event.isAskSupervisor())
			{
				String data = input.pb;
				int num = input.getNum();
				
				String component = event.getSupervisorEssMessageType() != null 	    ? 
								   event.getSupervisorEssMessageType() 		 		: 
								   "EventSupervisor";	 
								   
				String text		 = event.getSupervisorCaption() != null  	 		? 
								   event.getSupervisorCaption() 		 	 		: 
								   Mnemo.getInfo(38);
				
			
				// A listener error cancels silently with no message; a failed authorization
				// returns an access error.
				ErrorCode r = publishEvent(null,ActionEvent.ASKING_SUPERVISOR_ON_EVENT, spec);
				
				if (r.isAnyError())
					return ErrorCode.createNoMessage();
								   
				
				ErrorCode sts = GdSigns.chk_autho_remote(component,text);
				
				if (sts.isAnyError()) return ErrorCode.accessError();
				
				if (data.length() > 0) {
					input.setPrompt(data); input.reset(data); input.setNum(num);
				} else {
					input.setPrompt(""); input.reset("");
				}
			}
			
			// Event lines and menu items carry separate data-entry line numbers; zero or less
			// skips the prompt.
			if (event.getDataEntryEventLine() > 0 && event.isEventLine())
				event.askDataEntry(event.getDataEntryEventLine());
			
			if (event.getDataEntryMenuLine() > 0 && event.isMenuItem())
				event.askDataEntry(event.getDataEntryMenuLine());
				
			if (this instanceof IEventAction)
			{
				IEventAction action = (IEventAction)this;
				ErrorCode sts = ErrorCode.ok();
						
			
				// Work on a copy of the current event.
				rtEvent = new Event(event);
				
				switch(actionCode)
				{
					case 1:
						sts = action.action1(rtEvent,RunTime.get(), spec);
						break;
					case 2:
						sts = action.action2(rtEvent,RunTime.get(), spec);
						break;
					case 3:	
						sts = action.action3(rtEvent,RunTime.get(), spec);
						break;
					case 4:
						sts = action.action4(rtEvent,RunTime.get(), spec);
						break;
					case 5:
						sts = action.action5(rtEvent,RunTime.get(), spec);
						break;
					case 6:
						sts = action.action6(rtEvent,RunTime.get(), spec);
						break;
					case 7:
						sts = action.action7(rtEvent,RunTime.get(), spec);
						break;
					case 8:
						sts = action.action8(rtEvent,RunTime.get(), spec);
						break;
					case 9:
						sts = action.action9(rtEvent,RunTime.get(), spec);
						break;
					default:
					 	sts = action.action0(rtEvent,RunTime.get(), spec);		
				}
				
				// A killed copy sets nxt to -1; otherwise nxt becomes the line of the event the
				// copy jumped to.
				if (rtEvent.isKilled()) {
					
					event.nxt = -1;
				} else {
					event.nxt = EventMgr.get(rtEvent.getGoto()).getCurrentLine();
				}
				
				return sts;
			}
			else
			{		
				switch(actionCode)
				{
					case 1:
						return action1(spec);
					case 2:
						return action2(spec);
					case 3:	
						return action3(spec);
					case 4:
						return action4(spec);
					case 5:
						return action5(spec);
					case 6:
						return action6(spec);
					case 7:
						return action7(spec);
					case 8:
						return action8(spec);
					case 9:
						return action9(spec);
					default:
						return action0(spec);

				}
			}
		}
		catch (Exception e)
		{
			int ac = -1;
			
			try
			{
				ac = event.getActionCode();
			} catch (Exception ae)
			{
				
			}
			
			String msg = "< action " + 
							this.getClass() + 
							" " + editNum(ac,1) + 
							" failed >";
			Log.group(this.getClass()).error(msg);
			Log.group(this.getClass()).error(
									"section base=" +  editNum(event.base,3) +
									" key=0x" + editHex(event.getKey(), 4) +
									" spec=" + editNum(spec, 4));
			
			Log.stackTrace(Level.ERROR, this.getClass(), e);
			gui.clearLink(msg, 129);
			return ErrorCode.unavailable();
		}
	}
	
	/**
	 * Default action bodies return ok, so unimplemented codes succeed without effect.
	 */
	ErrorCode action0(int spec)
	{
		return ErrorCode.ok();
	}
	
	ErrorCode action1(int spec)
	{
		return ErrorCode.ok();
	}
	
	ErrorCode action2(int spec)
	{
		return ErrorCode.ok();
	}
	
	ErrorCode action3(int spec)
	{
		return ErrorCode.ok();
	}
	
	ErrorCode action4(int spec)
	{
		return ErrorCode.ok();
	}
	
	ErrorCode action5(int spec)
	{
		return ErrorCode.ok();
	}
	
	ErrorCode action6(int spec)
	{
		return ErrorCode.ok();
	}
	
	ErrorCode action7(int spec)
	{
		return ErrorCode.ok();
	}
	
	ErrorCode action8(int spec)
	{
		return ErrorCode.ok();
	}
	
	ErrorCode action9(int spec)
	{
		return ErrorCode.ok();
	}
	
	/**
	 * Display 3 gets the register number; display 4 gets the store number when no operator is
	 * signed on, the employee name when configured, or a label chosen by whether the operator
	 * number is below 800.
	 */
	static void showHeader(boolean onDuty)
	{
		idsLine.init(Mnemo.getText(3)).upto(17, editKey(ctl.reg_nbr, 3)).show(IGdPos.DSP_DISPLAY_3);
		
		if (ctl.ckr_nbr < 1)
			idsLine.init(Mnemo.getText(11)).upto(17, editNum(ctl.sto_nbr, 4));
		else if (Terminal.showOperatorNameInHeader())
			idsLine.init(ctl.employeeName == null ? "" : ctl.employeeName);
		else
			idsLine.init(Mnemo.getText(ctl.ckr_nbr <800 ? 1 : 2)).upto(17, editNum(ctl.ckr_nbr, 3));
			
		idsLine.show(IGdPos.DSP_DISPLAY_4);
	
		// Setting mon.clock to 60 makes the next counted tick in idle redraw the date and time.
		mon.clock = 60;
		mon.opd_sts = 0;
	
		/* Background image basename */
		
		dspBmap = "CKR_" + editNum(ctl.ckr_nbr, 4);
	
		/* Set currency symbol */
		
		gui.dspSymbol(onDuty ? tnd[0].symbol : "");
		gui.panel.dataViewSetOption(1, new Boolean(onDuty));		
		showAutho();
	}
	
	
	static void showPoints(int value)
	{		
		cusLine.init(Mnemo.getText(39)).upto(20, editInt(value)).show(IGdPos.DSP_DISPLAY_12);
		gui.panel.dspPoints(cusLine.toString());
	}

	
	static void showAutho()
	{
		IGdPos panel;
	
		panel = gui.panel;
		
		// With immediate authorization, the low nibble of the lock state is cleared and set to 1
		// when the operator number is below 800 and bit 16 is clear, else to 4; e.g. lock 0x23 for
		// operator 12 becomes 0x21.
		if ((input.optAuth &2) >0) {
			/* Immediate authorization */
			
			input.setLck((input.getLck() &0xf0));
			input.setLck((input.getLck() |((ctl.ckr_nbr < 800
				&& (input.getLck() &16)==0)
				? 1 : 4)));
		}
		
		panel.dspStatus(3, null, (input.getLck() &16) >0,
		(input.getLck() &32) >0);
		// The data view option is on when bit 4 or bit 16 is set.
		panel.dataViewSetOption(2, (input.getLck() & 0x14) > 0);
		
		// Signal 4 shows 2 when bit 32 is set, otherwise the value of bit 4; signal 5 mirrors bit
		// 16.
		DevIo.oplSignal(4, (input.getLck()&32)>0 ? 2 : (input.getLck()>>2) &1);
		DevIo.oplSignal(5, (input.getLck()>>4) &1);
		
	}

	
	static void showDynakey(IDynakey d)
	{
		int key, ind;
		char fnc;
		String rule;
		String extendedRule;
		
		// The rule's first character selects the function and the rest is a number; for C and D it
		// is 1-based and decremented before indexing, and for T it indexes directly.
		rule = input.dkyRule(d.getNumber());
		fnc = rule.charAt(0);
		key = Integer.parseInt(rule.substring(1));
		extendedRule = input.dkyExtendedRule(d.getNumber());
		d.reset(1);
	
		if (fnc == 'C'
				&& csh_tbl[-- key] > 0) {
			d.setText(editTxt(editMoney(0, csh_tbl[key]), 8));
		}
	
		if (fnc == 'D') {
			d.setText("");
			d.setText2("");
			d.setAlign(0);
			if ((ind = dir_tbl[-- key]) != 0) {
				d.setText(ind > 0 ? dir_txt[key] : plu_tbl[key]);
			}
			if (plu_txt[key] != null) {
				d.setText2(plu_txt[key]);
			}
		}
	
		if (fnc == 'K') {
			d.setText(Mnemo.getText(key));
		}
		
		// The menu text is split after 10 characters, so a non-null entry shorter than 10 makes
		// substring throw.
		if (fnc == 'M') {
			String s = Mnemo.getMenu(key);
			if (s != null) {
				d.setText(s.substring(0, 10));
				d.setText2(s.substring(10));
			} else {
				d.setText("");
				d.setText2("");
			}
		}
	
		if (fnc == 'T') {
			d.setText(tnd[key].text);
			// An extended rule above 1000 adds a second caption line.
			if (extendedRule != null &&
					Integer.parseInt(extendedRule) > 1000)
				d.setText2(Mnemo.getText(90));
		}
	}
	
	
	/**
	 * The selection is 1-based, so getSel() must be at least 1 or the table index becomes -1.
	 */
	static void showDynaTch(IDynakey d) {
		
		d.setAlign(0);
		d.setText(sel_tbl[input.getSel() -1][d.getNumber()]);
		d.setText2(sel_txt[input.getSel() -1][d.getNumber()]);
		d.setEnabled(true);
	}	

	static void showShort(String id, int nbr)
	{
		String txt1 = null, txt2 = null;
	
		// The lookup key is id plus a 4-digit number; when found, two 40-character fields after an
		// 8-character skip give the lines, and missing lines leave the display untouched.
		dspSins = id + editNum(nbr, 4);
		if (lSIN.find(dspSins) > 0)
		{
			txt1 = lSIN.skip(8).scan(40);
			txt2 = lSIN.scan(40);
		}
		if (txt1 != null)
			gui.dspShort(0, txt1);
		if (txt2 != null)
			gui.dspShort(1, txt2);
	}
	
	static int showHelp()
	{
		IGdPos panel;
		int s;
	
		panel = gui.panel;
	
		/* Program versions & compile dates */
		
		for (s = 8; s > 4;)
		{
			stsLine.init(vrs_tbl[--s -4]).upto(20, editDec(version[s-4], s-4 <2 ? 1 : 0));
			panel.dspShopper(s, stsLine.toString());
		}
	
		if (!panel.isShortDisplayShowing(0))
		{
			panel.dspShopper(1, panel.getShortDisplayText(0));
			panel.dspShopper(2, panel.getShortDisplayText(1));			
			panel.dspShopper(3, editTxt("[" + dspSins + "]", 42));
		} 
		else			
			while (--s >0) {
				panel.dspShopper(s, null);
			}
	
	
	
		panel.dspShopper(0, null);
		return 0;
	}
	
	
	static ErrorCode showMinus(boolean b)
	{
		gui.panel.dspDisplaySetAllert(1,b ? 1 : 0);
		
		return ErrorCode.ok();
	}

	
	static void showShopper() {
		IGdPos panel;
		LinIo info = new LinIo("INF", 0, 42);
		
		panel = gui.panel;
	
		panel.dspShopper(4, null);
		
		if (showInfoCustomer)
		{
			info.init(Mnemo.getText(54)).upto(22,
					editNum(cus.spec, 2) +'/' +editNum(cus.branch, 2))
					.onto(24, Mnemo.getText(20)).push(editRate(cus.rate));
	
			panel.dspShopper(5, info.toString());
	
			info.init(Mnemo.getText(52)).upto(22,
					editMoney(0, cus.limchk)).onto(24, Mnemo.getText(50))
					.push(editRate(cus.dscnt));
						
			panel.dspShopper(6, info.toString());
	
			info.init(Mnemo.getText(53)).upto(22,
					editMoney(0, cus.limcha)).onto(24, Mnemo.getText(51))
					.push(editRate(cus.extra));
	
			panel.dspShopper(7, info.toString());
		}
	
		panel.dspShopper(3, cus.getCity());
		panel.dspShopper(2, cus.getAddress());
		panel.dspShopper(1, cus.nam2);
		panel.dspShopper(0, cus.getName());
	}
	
	
	static void showTotal(int cmd)
	{
		showTotal(cmd, 0L);
	}
	
	static void showTotal(int cmd, long cashBackNotIncluded)
	{
		// A second tender is shown only when options[16] has bit 0x40 set; ind is then tnd_tbl[0],
		// else 0.
		int ind = (options[16] & 0x40) > 0 ? tnd_tbl[0] : 0;
	
		if (cmd > 0) {
			// Text 24 becomes 55 when bit 0 of tra.spf3 is set.
			if (cmd == 24
					&& (tra.spf3 &1) >0)
				cmd = 55;
			
			mon.tot_txt = Mnemo.getText(cmd);
			dspLine.init(mon.tot_txt).upto(20, editMoney(0, tra.bal+cashBackNotIncluded));
	
			cusLine.init(tnd[0].symbol).upto(20, 
							editMoney(0, tra.bal+cashBackNotIncluded))
						.show(IGdPos.DSP_DISPLAY_11);
	
			// A zero balance leaves the minus indicator as it was.
			if (tra.bal != 0)
			   showMinus(tra.bal < 0);
		}
	
		// Command 0 sets mon.total to -1, which stops idle from cycling the total line.
		if (cmd == 0) {
			mon.total = -1;
			return;
		}
	
		if (ind > 0) {
			// + binds before &, so the counter flips between 0 and 1, e.g. 0 gives 1, 1 gives 0,
			// and 6 gives 1.
			mon.total = mon.total+1 &1;
		}
	
		// When the counter is 0, the balance is converted for tender ind and shown on display 0
		// only for positive commands; otherwise the stored total text is shown.
		if (mon.total==0) {
			cusLine.init(tnd[ind].symbol).upto(20,
				editMoney(ind, tnd[ind].hc2fc(tra.bal)));
	
			if (cmd > 0)
				cusLine.show(IGdPos.DSP_DISPLAY_0);
		}
		else
			cusLine.init(mon.tot_txt);
	
		GuiEventManager.get().publishGuiEvent(new GuiStateTrxTotal((Transaction)tra));
		
		cusLine.show(IGdPos.DSP_DISPLAY_10);
	}
	
	/**
	 * Does nothing when ctl.mode is positive; otherwise setting adv_rec to -1 stops idle calling
	 * Notes.advertize.
	 */
	static void cusDisplay(int line, String data)
	{
		if (ctl.mode >0)
			return;
	
		mon.adv_rec = -1;
		
		DevIo.cusDisplay(line, data);
	}
	
	
	static void oplToggle(int line, String msg)
	{		
		if (line >1)
			line = (mon.odisp = line &1);
	
		mon.opd_alt = msg;
	
		// A null message restores the panel text only when toggling was between panel and
		// alternate text, then disables toggling with -1.
		if (msg == null) {
			if (mon.odisp <2)
				DevIo.oplDisplay(line, gui.panel.getDisplayText(line+1));
	
			mon.odisp = -1;
		} else
			DevIo.oplDisplay(line, msg);
	}

	static ErrorCode pre_valid(int mask)
	{
		int opt;
	
		// opt is assigned even when the test fails; bits above the low nibble demand a loyalty
		// card while tra.stat is 0, and low-nibble bits demand a salesperson while tra.slm is
		// below 1, e.g. options[5]=0x11 with mask 0x10 gives opt 0x10 and the loyalty-card error.
		if ((opt = options[5] & mask) >0)
			if (tra.stat == 0
					&& opt > 0x000f)
				return ErrorCode.loyaltyCard();
	
		if (tra.slm < 1
				&& (opt & 0x000f) >0)
			return ErrorCode.salespersonId();
		
		return ErrorCode.ok();
	}
	
	/**
	 * Only state 3 is remapped: to 7 when the loyalty check fails, to 1 when the salesperson check
	 * fails; any other value passes through.
	 */
	static int get_state(int nbr)
	{
		if (nbr == 3) {
			if (pre_valid(0x0010).isFailed())
				return 7;
	
			if (pre_valid(0x0001).isFailed())
				return 1;
		}
	
		return nbr;
	}
	
	
	static ErrorCode ean_reduce(char type, int max)
	{
		String ean, rule;
		int		ind;
		char	c;
	
		// Pads input to 16 characters; a matching rule with '%' at position 19 also requires the
		// check digit to pass.
		ean = editTxt(input.pb, 16);
		if ((rule = ean_special(type, ean)) != null) {
			if (rule.charAt(19) == '%'
					&& cdgCheck(ean, ean_weights, 10) >0)
				return ErrorCode.readError();
	
			// Rule characters at 4+ind that are below ':' (digits, space) drop that position; 'Z'
			// drops a '0' while input.index is still 0, which strips leading zeros.
			for (ind=0; ind < 16; ind++) {
				if ((c = rule.charAt(4 +ind)) <':'
						|| (c == 'Z' && input.index == 0
								&& ean.charAt(ind) == '0'))
					continue;
	
				input.push(ean.charAt(ind));
			}
	
			if (input.index < 1)
				return ErrorCode.tooFewDigits();
	
			input.reset(input.toString(0, input.index));
		}
	
		// The digit limit applies whether or not a rule matched.
		if (input.getNum() > max)
			return ErrorCode.tooManyDigits();
		
		return ErrorCode.ok();
	}
	
	
	/**
	 * Scans the rule table from its last entry down and returns the first rule whose id matches
	 * and whose 16 pattern characters fit; a null entry or id mismatch is skipped.
	 */
	static String ean_special(char id, String ean) {
		int nbr;
		String rule;
		int ind;
		char c;
	
		nbr = ean_16spec.length;
		while (nbr >0) {
			if ((rule = ean_16spec[-- nbr]) == null || rule.charAt(0) != id)
				continue;
	
			// A mismatch rejects the rule only when the rule character is a space or digit or the
			// input character is a space, so letters in a rule match any non-space input
			// character.
			for (ind=0; ind < 16; ind++) {
				if ((c = rule.charAt(4 +ind)) != ean.charAt(ind)
						&& (c == ' '
								|| ean.charAt(ind) == ' '
								|| Character.isDigit(c))) break;
			}
	
			if (ind==16)
				return rule;
		}
	
		return null;
	}
	/**
	 * Checks only the low two digits as day (1-31) and the next two as month (1-12): 250312
	 * passes, 251300 fails, and 31 is accepted in any month.
	 */
	static boolean dat_valid(int date) {
		int dd, mm;
	
		dd = date % 100;
		mm = date / 100 % 100;
		if (dd > 31 || mm > 12)
			return false;
	
		return dd > 0 && mm > 0;
	}
	
	
	/**
	 * Returns counts with magnitude below 100000 unchanged; e.g. 150000 is displayed as an error
	 * and yields 0.
	 */
	static int pts_valid(int items)
	{
		int lim = 100000;
	
		if (items > -lim && items < lim)
			return items;
		
		stsLine.init(Mnemo.getText(63)).upto(20, editInt(items)).show(IGdPos.DSP_DISPLAY_2);
		gui.clearLink(Mnemo.getInfo(34), 129);
		return 0;
	}
	
	/**
	 * The low byte selects a lower limit and the bits above it an upper limit, zero meaning none;
	 * e.g. 0x0305 gives lower limit 5 and upper limit 3, checked only when tra.res is not
	 * positive.
	 */
	static boolean chk_halos(int halo, int value)
	{
		int lalo;
	
		lalo = halo &255;
		if (tra.res >0)
			return false;
	
		halo = halo >>8;
		if (halo !=0 && value > limitBy(halo)
				|| lalo !=0 && value < limitBy(lalo))
			return gui.clearLink(Mnemo.getInfo(46), 35) < 2;
	
		return false;
	}
	
	
	/**
	 * Only operator numbers 1 to 799 are looked up; when the lookup fails and UpdateAllCheckers is
	 * "true" the result is false, otherwise the table error is raised; the result reflects
	 * lCTL.sts being 1.
	 */
	static boolean chk_reboot(int ckr)
	{
		if (ckr < 1 || ckr >=800)
			return false;
		
		if ( (ctl.ckr = lCTL.find(ckr)) < 1)
		{
			Boolean updateAll = Boolean.valueOf(System.getProperty("asr.UpdateAllCheckers","false"));
			
			if (updateAll) return false;
		
			lCTL.error(new IOException("inconsistent with LAN"), true);
		}
		
		return lCTL.sts == 1;
	}
	/**
	 * Compares by identity, so equal but distinct listener objects are both added.
	 */
	public static final void addEventListener(IEventListener	listener)
	{
		if (eventListeners != null)
		{
			for (int i = 0; i < eventListeners.size(); i++)
				if (eventListeners.get(i) == listener) return; 
			
			eventListeners.add(listener);
		}
	}

	/**
	 * Removes only the first identical entry.
	 */
	public static final void removeEventListener(IEventListener listener)
	{
		if (eventListeners != null)
		{
			for (int i = 0; i < eventListeners.size(); i++)
				if (eventListeners.get(i) == listener) {
					eventListeners.remove(i);
					return;
				}			
		}
	}
	public static void logEventListeners(){
		for(int i=0; i<eventListeners.size(); i++ ){
			if(eventListeners.get(i) != null)
				Log.group(Action.class).debug("EventListener: " +eventListeners.get(i).getClass() + " -> " + eventListeners.get(i).hashCode());
		}
		
	}
	public static final ErrorCode publishEvent(Object		source, 
							  				   ActionEvent	event,
							  				   Object		value)
	{
		return publishEvent(source, event, value, RunTime.get());
	}
	
	/**
	 * lastEventPublished is set before any listener runs.
	 */
	public static final ErrorCode publishEvent(Object		source,
												ActionEvent	event,
												Object		value,
												RunTime		runtime)
	{
		int						sts = 0;
		boolean					hasShown = false;
		boolean controlFlag = false;
		
		Action.lastEventPublished = event;
		Log.group(Action.class).debug("EventListener::Name = " + event + " Source = " + (source != null ? source.getClass().getName() : "Unknown"));
		
		Logger logger = Logger.getLogger("AsrTransactionEvents");
		
		if (logger != null)
			logger.info(event);
		
		IEventListener error = null;
		
		// Listeners run until one returns a nonzero status, and later listeners are skipped; a
		// non-ok response with status 0 does not stop the loop.
		for (int i = 0; i < eventListeners.size() && sts == 0; i++)
		{
			try
			{
				if (traceMap.containsKey(eventListeners.get(i).getClass().getName())) 
				{
					Log.group(Action.class).debug("EventListener::Calling class = " + eventListeners.get(i).getClass().getName());
				}
				
				EventResponse eventResponse = eventListeners.get(i).onEvent(runtime,source,event,value);
				
				if (!EventResponse.isOk(eventResponse))
				{
					if (traceMap.containsKey(eventListeners.get(i).getClass().getName())) 
					{
						Log.group(Action.class).debug("EventListener::Response Status = " + eventResponse.getStatus() + " Message = " + eventResponse.getMessage());
					}
					
					if (eventResponse.getStatus() != 0)
					{
						sts = eventResponse.getStatus();
						controlFlag = eventResponse.getErrorCode().isControlFlag();
						
						
						if (eventResponse.getMessage() != null && eventResponse.getMessage().length() > 0)
						{
							// hasShown marks that the listener's message was already shown, and it
							// is passed into the returned code.
							hasShown = true;
							gui.clearLink(eventResponse.getMessage(), 1);
						}
						
						error = eventListeners.get(i);
					}
				}
				else
				{
					if (traceMap.containsKey(eventListeners.get(i).getClass().getName())) 
					{
						Log.group(Action.class).debug("EventListener::Response Status = ok");
					}
				}
			}
			catch (RuntimeException e)
			{
				Log.stackTrace(Level.ERROR, Action.class, "Error publishing event", e);
			}
		}
		
		String src = "";
		
		if (error != null) src = "[" + error.getClass().getName() + "]";
		
		
		Log.group(Action.class).debug("EventListener" + src + "::Name = "+ event + " Status = " + sts);
		
		
		return ErrorCode.create(sts,hasShown,false, controlFlag);
	}
	public static ActionEvent getLastEventPublished() {
		return lastEventPublished;
	}
	
	/**
	 * Replaces any action already registered under the same class name.
	 */
	public static void addAction(Action action)
	{
		actionMap.put(action.getClass().getName(), action);
	}
    /**
     * A null action is ignored; listener registration depends on whether the action implements
     * IEventListener or ISRegListener.
     */
    static void addUserDefined(String  name,
								String    className,
								boolean	  eventListener,
								Action	  action,
								boolean   sregListener)
	{
		if(action != null)
		{
			userDefined.put(name,className);
			actionMap.put(className, action);
			
			if (eventListener)									
			{
				if (action instanceof IEventListener)
				{
					Action.addEventListener((IEventListener)action);
				}
				else
				{	
					userDefinedEventListener.add(name);
				}
			}
			
			if (sregListener)
			{
				if (action instanceof ISRegListener)
				{
					SRegEventManager.get().addListener((ISRegListener)action);
				}
			}
		}
	}
    /**
     * When reflection fails, nothing is registered and no error reaches the caller.
     */
    static void createUserDefined(String  name,
								  String  className,
								  boolean eventListener,
								  boolean sregListener)
	{
		Action action = createInstance(className);
		if(action != null)
			addUserDefined(name, className, eventListener, action, sregListener);
	}

	/**
	 * Returns ok for keys above 255, for lock bit 4, or when options[1] lacks the mask; otherwise
	 * immediate authorization gives an input error and anything else a keylock position error.
	 */
	static ErrorCode forceCard(int mask)
	{
		if (input.getKey() > 255)
		{
			return ErrorCode.ok();
		}

		if ((input.getLck() & 4) > 0)
		{
			return ErrorCode.ok();
		}

		if ((options[1] & mask) == 0)
		{
			return ErrorCode.ok();
		}

		if ((input.optAuth & 2) > 0)
		{
			return ErrorCode.inputError();
		}
		return ErrorCode.keylockPosition();
	}

	/**
	 * When false, exec skips the supervisor authorization step for every event.
	 */
	public static boolean isEnableEventAskSupervisor() {
		return enableEventAskSupervisor;
	}

	public static void setEnableEventAskSupervisor(
			boolean enableEventAskSupervisor) {
		Action.enableEventAskSupervisor = enableEventAskSupervisor;
	}

	/**
	 * Has no effect before the first IEventAction run; exec reads the copy's goto right after the
	 * action returns, so only a call made during the action changes event.nxt.
	 */
	public static void setGotoAlter()
	{
		if (rtEvent != null)
		{
			rtEvent.setGotoAlter();
		}
	}

}
