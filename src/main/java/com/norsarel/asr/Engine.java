package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Level;

public class Engine implements Runnable, ActionListener {
    private Frame frame;
    private Gui gui;
    private ConIo input = Action.input;
    private EventMgr event = Action.event;
    private Thread tick = new Thread(this, "GdPos"); // Ticking thread
    private Thread focus; // Idle focus routine, disabled if
    // configUseModalDialog
    private int idleState;
    private static EventWorker workerThread = null;

    private final boolean queuedEvents = false;

    private final boolean debugWorkerThread = false;

    private int dynaEventLast = 0; // Cache the Last Read event for dynamic Keys
    // processing
    private int menuEvent = 0; // Event base of the active menu, zero if none
    private int doAction = 0; // Counter of POS Actions in progress in actionPerformedQueued

    // Labels saved by logEventSwitch() before an action runs
    private int oldNext;
    private int oldAlt;

    /**
     * Key code processed again by eventMain() after a successful event
     */
    private int processEventKey;

    /**
     * List of running servers
     */
    private static final List<Object> servers = new ArrayList<Object>();

    /**
     * Singleton instance
     */
    private static Engine INSTANCE = null;

    /**
     * Version for construct POS Version string
     */
    private String POS_VERSION = null;

    public static boolean configFilterNativePrinting = false;
    public boolean enableNativePrinting = false;

    /**
     * Handle all incoming keys in generic way
     */
    public IKeyHandler keyHandler = null;

    private boolean configUseModalDialog;

    public final JsEventListener jsEventListner = new JsEventListener();

    private static boolean versionCompatibility2;

    private boolean useXInvokerAndWait;

    private IOptions claConfig = null;

    private boolean actionInBackground;

    private boolean waitingKey;

    //
    // Constructor and auxiliary Public Methods
    //
    public Engine(String version) {
        POS_VERSION = version;
    }

    //
    // Bridge from engine to Modal
    //
    private IModal getModal() {
        return gui.panel.getModal();
    }

    public EventMgr getEvent() {
        return event;
    }

    /**
     * A pending waitingKey counts as idle even with actions running; otherwise the engine is idle
     * only when no action is running and the system event queue is empty.
     */
    public boolean isIdle() {
        if (getInstance().isWaitingKey()) {
            return true;
        }
        return doAction == 0 && frame.getToolkit().getSystemEventQueue().peekEvent() == null;
    }

    /**
     * Checks whether the current thread is the event dispatch thread.
     * 
     * @return true on the event dispatch thread, false if there is no frame yet
     */
    public boolean isDispatcherThread() {
        if (frame != null) {
            // The system event queue is fetched before asking EventQueue whether this is the
            // dispatch thread.
            frame.getToolkit().getSystemEventQueue(); // Touch the system event queue
            // before checking
            return EventQueue.isDispatchThread();
        }
        return false;
    }

    public boolean hasActionInHeader() {
        if (event.isEventHeader() && event.getActionClass() != null && event.getActionClass().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Singleton instance
     * 
     * @return
     */
    public static Engine getInstance() {
        return INSTANCE;
    }

    /**
     * Singleton instance, mainly for startup
     * 
     * @return
     */
    public static Engine getInstance(String version) {
        INSTANCE = new Engine(version);
        return INSTANCE;
    }

    /**
     * Generate Ticks by Action Perform by sending to event queue
     */
    @Override
    public void run() {
        // The ticker only posts a TICK when idleState is 0; it moves to -1 at once so that at most
        // one TICK is queued until actionPerformedQueued sets it back to 0 after Action.idle()
        // returns.
        while (true) {
            if (idleState == 0) {
                idleState--;
                postAction("TICK");
            }
            try {
                tick.sleep(250);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Initializes main Engine Loop And Register Key Listener
     */
    public void init(Frame frame, Gui gui) {
        Log.group(getClass()).info("Register KeyListener On Frame: " + frame);
        this.frame = frame;
        this.gui = gui;

        if (ConIo.keyboardEnabled) {
            frame.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    keyPressedQueued(e);
                }
            });
        }

        if (configUseModalDialog) {
            frame.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    focusLostQueued(e);
                }
            });

        }

        if (gui.panel.getIdleObject() != null) {
            gui.panel.getIdleObject().addActionListener(this);
        }

        if (claConfig != null) {
            claConfig.create(new HashMap<>());
        }
    }

    public void createCla() {
        claConfig = (IOptions) Reflection.createInstance("com.norsarel.asr.ClaConfiguration");
        if (claConfig != null) {
            claConfig.create(null);
        }
    }

    /**
     * Post POS Action to Event Dispatcher Thread
     * 
     * @param cmd
     */
    public void postAction(String cmd) {
        EventQueue queue = frame.getToolkit().getSystemEventQueue();
        queue.postEvent(new java.awt.event.ActionEvent(gui.panel.getIdleObject(),
                java.awt.event.ActionEvent.ACTION_PERFORMED, cmd));
    }

    /**
     * Called when the frame loses focus; takes the focus back unless a modal is
     * up
     * 
     * @param e
     */
    public void focusLostQueued(FocusEvent e) {
        if (System.getProperty("DEVELOPMENT_ENVIROMENT", "NO").equals("YES")
                || System.getProperty("DEVELOPMENT_ENVIRONMENT", "NO").equals("YES")) {
            assert System.getProperty("DEVELOPMENT_ENVIRONMENT", "NO").equals("YES")
                    || isVersionCompatibility2() : "Fix typo: DEVELOPMENT_ENVIROMENT->DEVELOPMENT_ENVIRONMENT";
            Log.group(getClass()).debug("GdPos " + e.paramString() + " Modal: " + (getModal() != null));
        }

        if (getModal() == null) {
            frame.requestFocus();
        }
    }

    /**
     * Called When key on Asr is pressed
     * 
     * @param e
     */
    public void keyPressedQueued(KeyEvent e) {
        if (getModal() == null) {
            Log.group(getClass()).debug("KeyEvent: Virtual Code: " + e.getKeyCode() + " Char Code: "
                    + (int) e.getKeyChar() + " Modifiers: " + e.getModifiers() + " Modal: " + (getModal() != null));
            int code = input.keyBoard(e);
            if (code >= 0) {
                eventMain(code);
            }
        } else {
            if (!getModal().hasKeyboardListener()) {
                getModal().processLocalKeyEvent(e); // Forward to modal local keyboard listener, if any
            } else {
                Log.group(getClass()).debug("KeyEvent Discard Modal is Up: Virtual Code: " + e.getKeyCode()
                        + " Char Code: " + (int) e.getKeyChar() + " Modifiers: " + e.getModifiers() + " Modal: "
                        + (getModal() != null));
            }

            if (keyHandler != null) { // HACK, get key to keyHandler also
                Log.group(getClass()).info("Modal is up, send to handler also, Handler=" + keyHandler);
                keyHandler.key(input.getKey(), 0, input.pb);
            }
        }
    }

    /**
     * Called When key Mouse is pressed about POS Key Lock change
     * 
     * @param e
     */
    public void mousePressedQueued(MouseEvent e) {
        // Modifier bit 0x10 selects turning the keylock down by one step; any other click turns it
        // up by one. This only happens on terminals without a hardware keylock.
        int step = (e.getModifiers() & 0x10) > 0 ? -1 : +1;
        if (!DevIo.hasKeylock()) {
            input.keyLock(input.posLock + step);
            Action.showAutho();
        }
    }

    /**
     * Process the Device Events, Dyna Keys or POS Action
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        actionPerformedQueued(e);
    }

    /**
     * Dispatches a posted command to the event engine or the active modal
     */
    public void actionPerformedQueued(java.awt.event.ActionEvent e) {
        String cmd = e.getActionCommand();
        int code;

        if (cmd.equals("TICK")) {
            // idleState stays 1 while Action.idle() runs and returns to 0 even if it throws, so a
            // failing idle routine never stops the ticker from posting the next TICK.
            idleState = 1;
            try {
                Action.idle();
            } catch (Exception ex) {
                Log.stackTrace(Level.ERROR, getClass(), ex);
            }
            idleState = 0;
            return;
        }

        // doAction counts commands being dispatched, so isIdle() and isInAction() see work in
        // progress; the finally block always lowers it, including on the early returns below.
        doAction++;
        try {

            // The prefixes are tested one after another without else, so a command that matches
            // several prefixes runs each matching branch in order; an early return skips all later
            // branches.
            if (cmd.startsWith("CODE")) { // Process Key Input Code by
                // EventManger
                code = Integer.parseInt(cmd.substring(4));
                if (getModal() != null) {
                    return;
                }

                if ((code = input.accept(code)) >= 0) {
                    eventMain(code);
                }
            }

            if (cmd.startsWith("CODM")) { // Process Key Input Code by Modal
                // Manager
                code = Integer.parseInt(cmd.substring(4));
                if ((code = input.accept(code)) >= 0) {
                    if (getModal() != null) {
                        getModal().modalMain(code);
                    } else {
                        eventMain(code);
                    }
                }
            }

            if (cmd.startsWith("SET")) { // Set Buffer Command
                if (getModal() != null) {
                    return;
                }
                input.setPrompt("");
                // The SET command holds its buffer in characters 3 to 15, so a command shorter
                // than 16 characters throws StringIndexOutOfBoundsException.
                String s1 = cmd.substring(3, 16);
                input.reset(s1.trim());
                Action a = Action.getByName(GdPrice.class.getName());
                event.find(191);
                event.next(event.nxt);
                a.exec(6, 8);
                input.clear();
                // Key 11 is posted before the goto, so the main loop handles it after the current
                // command finishes.
                getInstance().postKey(11);
                if (menuEvent == 0) {
                    menuEvent = event.base;
                }
                eventGoto(event.nxt, 0); // Goto for menu button
            }

            if (cmd.startsWith("LIST")) { // List Item Command
                // A LIST command has the item key in characters 4 to 7 and a number from character
                // 9 on; for example "LIST1234x7" gives key "1234" and code 7.
                code = Integer.parseInt(cmd.substring(9));
                if (getModal() != null) {
                    return;
                }
                // A result below 1 from Match.chk_item is replaced by what input.accept(14)
                // returns.
                if ((code = Match.chk_item(cmd.substring(4, 8), code)) < 1) {
                    code = input.accept(14);
                }
                eventMain(code); // Process as if keyFuncs
            }

            if (cmd.startsWith("BIO")) { // Biometric Authorization Command
                code = Integer.parseInt(cmd.substring(3));
                if (getModal() != null) {
                    BirIo.status(code); // Forward to service directly
                }
            }

            if (cmd.startsWith("LCK")) { // Keylock Command
                input.keyLock(Integer.parseInt(cmd.substring(3)));
                Action.showAutho();
            }

            if (cmd.startsWith("RDR")) { // Barcode Reader
                code = input.label(cmd);
                if (getModal() == null) {
                    eventMain(code);
                } else {
                    getModal().modalMain(code);
                }
            }

            if (cmd.startsWith("MSR")) { // MSR Card Command
                code = input.track(cmd);
                if (code < 0) {
                    return;
                }
                if (getModal() == null) {
                    eventMain(code);
                } else {
                    getModal().modalMain(code);
                }
            }

            if (cmd.startsWith("MICR")) { // MICR Command
                code = input.micr(cmd);
                if (code < 0) {
                    return;
                }
                if (getModal() == null) {
                    eventMain(code);
                } else {
                    getModal().modalMain(code);
                }
            }

            if (cmd.startsWith("BILL")) { // Bill Acceptor Command
                code = input.bill(cmd);
                if (code < 0) {
                    return;
                }
                Log.group(getClass()).info("Process Bill=" + cmd + ", Accept=" + (getModal() == null));
                if (getModal() == null) {
                    eventMain(code);
                } else {
                    // Modal is up: post the bill command again later
                    final String command = cmd;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(50L);
                            } catch (InterruptedException e) {
                                // Ignore
                            }
                            Log.group(getClass()).info("Reinsert Bill command, cannot process, need event.xml engine.");
                            postAction(command);
                        }
                    });
                }
            }

            // Only "SCK1..." is handled; the text after the four-character prefix becomes the
            // input buffer and the key is set to 19275.
            if (cmd.startsWith("SCK") && cmd.charAt(3) == '1') { // Scanner
                // Key Command
                input.reset(cmd.substring(4));
                input.setKey(19275);
                if (getModal() == null) {
                    eventMain(0);
                }
            }

            // GdScale.weight() runs for every SCA command; a modal is quit only when it returns
            // true, and this assumes a modal is up at that moment.
            if (cmd.startsWith("SCA") && GdScale.weight(cmd)) {
                // Scale: Turn Off Modal Window if ->in motion<- condition was
                // passed
                getModal().quit();
            }

            if (cmd.startsWith("KEY_EVENT")) { // key activated or deactivated
                code = Integer.parseInt(cmd.substring(9));
                if (getModal() != null) {
                    Log.group(getClass()).debug("Key delivered to Modal: " + getModal().toString());
                    getModal().processLocalKeyEvent(PosKeyboard.getKeyEvent(code, gui.panel));
                    if (keyHandler != null) { // HACK, get key to keyHandler also
                        Log.group(getClass()).info("Modal is up, send to handler also, Handler=" + keyHandler);
                        keyHandler.key(code, 0, input.pb);
                    }
                } else {
                    int c = code;
                    code = input.keyBoard(PosKeyboard.getKeyEvent(code, gui.panel));
                    Log.group(getClass())
                            .debug("Key delivered to Main Panel: AsrCode = " + input.getKey() + " KeyCode = "
                                    + PosKeyboard.getKeyEvent(c, gui.panel).getKeyCode() + " Rta Code = " + code);

                    if (code >= 0) {
                        eventMain(code);
                    }
                }
            }

            // ACTION runs only with no modal and no menu active. A positive code is posted as a
            // key; a zero or negative code with no tic pending marks the action as running in the
            // background.
            if (cmd.startsWith("ACTION") && getModal() == null && menuEvent == 0) {
                if (keyHandler != null) {
                    Log.group(getClass()).info("Action event ocurred, discard event by Handler=" + keyHandler);
                } else {
                    logEventSwitch(event, true); // Log previous and new events label before
                    // execute
                    code = Action.execByEvent().getCode();
                    logEventSwitch(event, false); // log after execution
                    if (code > 0) {
                        postKey(code);
                        if (Action.configSecondsToSleep >= 0) {
                            Action.weekUp();
                        }
                    } else if (input.getTic() == 0) {
                        actionInBackground = true;
                    }
                }
            }

            if (cmd.startsWith("INNER-VOICE")) {
                code = Integer.parseInt(cmd.substring("INNER-VOICE".length()));
                postKey(code);
            }

            if (cmd.startsWith("EXEC") && getModal() == null) {
                try {
                    if (keyHandler != null) {
                        Log.group(getClass()).info("Action event ocurred, discard event by Handler=" + keyHandler);
                    } else {
                        Log.group(getClass()).info("EXEC Action: " + cmd.substring("EXEC".length()));
                        // An EXEC command has the form EXEC<class>(<ac>,<spec>), and the values
                        // are passed to exec in the order spec, ac; for example "EXECFoo(3,7)"
                        // calls exec(7, 3). A malformed command is caught and only logged.
                        String c = cmd.substring("EXEC".length(), cmd.indexOf('('));
                        int ac = Util.parseInt(cmd.substring(cmd.indexOf('(') + 1, cmd.indexOf(',')));
                        int spec = Util.parseInt(cmd.substring(cmd.indexOf(',') + 1, cmd.indexOf(')')));
                        Action a = Action.getByName(c);
                        if (a != null) {
                            a.exec(spec, ac);
                            Action.input.reset("");
                        } else {
                            Log.group(getClass()).error("Cannot find Action: " + c);
                        }
                    }
                } catch (Exception e1) {
                    Log.group(getClass()).error(e1);
                }
            }

            if (cmd.startsWith("MENU") && getModal() == null) {
                try {
                    Log.group(getClass()).info("MENU : " + cmd.substring("MENU".length()));
                    int key = Util.parseInt(cmd.substring("MENU".length()));
                    if (key > 0) {
                        ((GdSigns) Action.getByName(GdSigns.class.getName())).showMenu(key);
                    } else {
                        Log.group(getClass()).error("Key is zero");
                    }
                } catch (Exception e1) {
                    Log.group(getClass()).error(e1);
                }
            }
        } finally {
            doAction--;
            // A negative counter means more decrements than increments; it is logged and reset to
            // 0 so that isIdle() keeps working.
            if (doAction < 0) {
                Log.group(getClass()).error("Negative InAction Flag");
                doAction = 0;
            }
        }
    }

    /**
     * @param station
     * @param data
     */
    public void print(int station, String data) {
        try {
            print(station, data, false, false);
        } catch (ValidationRePrintException e) {
            Log.group(getClass()).info(e);
        }
    }

    /**
     * @param station
     * @param data
     * @param force
     *            print even if native printing is filtered
     * @param propagateError
     * @throws ValidationRePrintException
     */
    public void print(int station, String data, boolean force, boolean propagateError)
            throws ValidationRePrintException {
        // Mask 0x50 selects stations that also go to the electronic journal. This write happens
        // before the native printing filter, so the journal still gets the data when printing is
        // filtered.
        if ((station & 0x50) > 0) {
            ElJrn.write(station, data); // Write to Electronic Journal
        }

        if (!force && configFilterNativePrinting && !enableNativePrinting) {
            return;
        }

        // Device bits 8, 4, 2 and 1 are tested from the highest down, so one station mask can
        // print to several devices in that order.
        for (int dev = 8; dev > 0; dev >>= 1) {
            if ((station & dev) > 0) {
                DevIo.tpmPrint(dev, 0, data, propagateError);
            }
        }

        // Bit 0x20 sends the text to the fiscal printer, but only when free text is enabled there.
        if ((station & 0x20) > 0 && FiscalMgr.getInstance().isEnableFreeText()) { // FiscalPrinter
            FiscalMgr.getInstance().printNormal(data, propagateError); // Write to Fiscal Printer
        }
    }

    //
    // Main Event Processing Methods
    //

    /**
     * Called to run eventMain(-1);, begin Gui update loop, Process Initialization
     * Event Chain
     */
    void eventInit() {
        Log.group(getClass()).info("Init GdPos Engine");
        Thread.currentThread().setName("GdPos:dispatch");

        // The modal dialog setting is read here, before Modal.init, and init() later uses it to
        // decide on the focus listener; any value other than "yes" turns on the focus-polling
        // thread below.
        configUseModalDialog = System.getProperty("USE_MODAL_DIALOG", "yes").equalsIgnoreCase("yes");
        Modal.init(gui, configUseModalDialog);

        Struc.initBasic();
        Action.init(gui); // Distribute EventManager to Actions and initialize
        // some attributes
        Action.publishEvent(this, ActionEvent.INIT_POS_0, null);
        // eventMain(-1) starts processing the initialization chain before the ticker starts, so no
        // TICK can come in between.
        eventMain(-1);
        // Focus is taken off every child widget so that key events reach the frame's own
        // KeyListener.
        disableFocus(frame);
        frame.setFocusable(true);
        frame.requestFocus();

        tick.setName("GdPos:ticker");
        tick.start(); // Begin engine ticking and GUI refreshing

        if (!configUseModalDialog) {
            focus = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This loop takes back window focus every 250 ms until eventStop
                        // interrupts the thread.
                        while (!focus.isInterrupted()) {
                            gui.panel.getFrame().requestFocus(); // ensures that the window has focus
                            Thread.sleep(250L);
                        }
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                }
            }, "GdPos:focus");
            focus.start();
        }

        gui.cidBeginAgenda();
        gui.dspShort(0, getVersion());
        if (isErisEnabled()) {
            Object o = new PropertyServer(gui);
            if (o != null) {
                servers.add(o);
            }
        }

        if (EssService.instance != null && GdSigns.remoteEssAuthorization) {
            EssService.instance.init();
        }

        Action.addEventListener(gui);
        Action.addEventListener(new ActionHelper());
        Action.publishEvent(this, ActionEvent.INIT_POS, null); // Call custom initialization
        Action.publishEvent(this, ActionEvent.INIT_POS_1, null);
        Action.publishEvent(this, ActionEvent.INIT_POS_2, null);
        Action.publishEvent(this, ActionEvent.INIT_POS_3, null);

        // Save the SNMP values once all initialization events are published
        FileSnmp.getInstance().saveAll();

        DPMgr.getInstance().init();

        Action.logEventListeners();

        AdditionalTransactionTaxes.getInstance().init();
    }

    /**
     * Walk down on all widgets in frame and disable their focus capabilities
     * 
     * @param c
     */
    public static void disableFocus(Component c) {
        if (c instanceof Container) {
            for (int i = 0; i < ((Container) c).getComponents().length; i++) {
                disableFocus(((Container) c).getComponents()[i]);
            }
        }
        c.setFocusable(false);
    }

    public static boolean isErisEnabled() {
        return System.getProperty("ERIS_SYSTEM_TEST", "NO").equals("YES");
    }

    public static boolean isErisConnected() {
        for (Object s : servers) {
            if (s instanceof PropertyServer) {
                PropertyServer server = (PropertyServer) s;
                if (server.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * POS shutdown wrapper
     * 
     * @param sts
     */
    public void eventStop(int sts) { // Shutdown
        Action.publishEvent(this, ActionEvent.STOP_POS, null);
        Action.stop(); // Stop all active actions
        try {
            if (focus != null) {
                focus.interrupt();
            }
            // The threads are interrupted before the windows are disposed so that no TICK or focus
            // request reaches a disposed frame; System.exit follows even if cleanup throws.
            tick.interrupt();
            gui.dispose();
            frame.dispose();
            // A backslash file separator is used as the test for Windows.
            if (File.separatorChar == '\\') { // Only if windows is OS working
                DPMgr.getInstance().unInit();
            }

            // Close any active custom printing station
            if (ValidationMgr.getInstance().customPrintingStation != null) {
                ValidationMgr.getInstance().customPrintingStation.close();
            }
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
        Log.group(getClass()).info(getVersion() + ". EXIT: " + sts);
        System.exit(sts);
    }

    /**
     * Sets the dyna key state and enables the dyna keys used by the events of the
     * current record
     */
    void eventDyna(int state) {
        int ind = 0;
        int len = gui.panel.dynaGetCount();

        // Modify set of shown dynaKeys Buttons
        state = Action.get_state(state);

        // Any state other than 3, or a selection of 0, clears the selection and hides the panel.
        if (input.getSel() == 0 || state != 3) {
            input.setSel(-1);
            RunTime.get().panel.showPanel(false, "", false, null);
        }

        if (!ConIo.hasDyna()) {
            return;
        }

        // When the dyna state is unchanged and the event base is the same as in the last call,
        // nothing needs recomputing.
        if (input.getDky() != state) {
            gui.panel.dynaSetState(frame, input.setDky(state));
            while (ind < len) {
                Action.showDynakey(gui.panel.dynaGet(ind++)); // Force dynakey refresh
            }
        } else {
            if (event.base == dynaEventLast) {
                return;
            }
        }

        // Enable only enabled keys in actual set of events
        int[] code = ConIo.dynas[state];
        boolean[] visible = new boolean[len];
        int line = event.next(event.base);
        while (event.getKey() > 0) {
            for (ind = 0; ind < len; ind++) {
                visible[ind] |= menuEvent == 0 ? event.getKey() == code[ind] : event.getPosition() == ind + 1;
            }
            line = event.next(line);
        }

        dynaEventLast = event.read(event.base);

        for (ind = 0; ind < len; ind++) {
            IDynakey d = gui.panel.dynaGet(ind);
            boolean b = visible[ind] || code[ind] == 0;
            // setEnabled is called only when the state actually changes.
            if (d.isEnabled() ^ b) {
                d.setEnabled(b);
            }
        }
    }

    /**
     * Process Actual Event Status Code
     * 
     * @param sts
     *            : Event Return Code
     */
    void eventMain(int sts) {
        eventMain(ErrorCode.create(sts));
    }

    void eventMain(ErrorCode sts) {
        boolean loop;

        // This loop runs again only when an event succeeded and setProcessEventKey left a pending
        // key; processEventKey is cleared on every pass, so the pending key is used once.
        do {
            loop = false;

            // While a key handler is installed, it receives every key and the event engine does
            // nothing.
            if (keyHandler != null) {// Modified: key press ignored in Main Loop
                Log.group(getClass()).info("Key Ignored by Engine, Handler=" + keyHandler);
                keyHandler.key(input.getKey(), sts.getCode(), input.pb);
                return;
            }

            int line = event.base;
            int dyna = input.getDky();

            // Trace Stuff
            ActionStackTrace.getInstance()
                    .pushBeginEventMain(line, "Key: " + input.getKey() + " Status: " + sts + " Input: " + input.pb);

            // A status of 0 means a key is to be matched. Status codes below 0 make the while loop
            // below search the event lines, and codes above 0 are errors shown after the search.
            if (sts.getCode() == 0) {
                if (dyna == Action.get_state(event.getFlag() & 0xF)) {
                    dyna = 0;
                }
                // Key 11 (clear) goes back to the record's base when a dyna state is active, or to
                // the saved menu; otherwise it is searched like any other key.
                if (input.getKey() == 11) { // Restore Previous Dyna State or
                    // Menu
                    if (dyna > 0) {
                        event.nxt = line;
                    } else if (menuEvent > 0) {
                        event.nxt = menuEvent;
                    } else {
                        sts = ErrorCode.create(sts.getCode() - 1);
                    }
                } else {
                    sts = ErrorCode.create(sts.getCode() - 1);
                }

                while (sts.getCode() < 0) { // Find new event for current state and
                    // key
                    line = event.next(line);
                    // Key 0 marks the end of the record. When the input is empty, keys 20 and 21
                    // switch the dyna state, unless a menu is active, and become key 11; other
                    // keys fall back to Action.spec. Status 5 remains if nothing else applies.
                    if (event.getKey() == 0) {
                        sts = ErrorCode.create(5);
                        if (input.isEmpty()) { // No event was found - process
                            // dynas
                            if (input.getKey() > 19 && input.getKey() < 19 + 3) { // Process dyna or menu
                                // buttons
                                if (menuEvent < 1) {
                                    dyna = input.getKey() - 19; // move to known dyna
                                    // state by input
                                }
                                input.setKey(11);
                            } else {
                                sts = Action.spec(sts.getCode()); // Test predefined NonMenu Keys
                            }
                        }
                        break;
                    }

                    if (menuEvent > 0) {
                        // Menu buttons select the event by its position
                        if (input.isEmpty() && input.getKey() == (event.getPosition() + 128)) {
                            input.reset(Integer.toString(event.getKey()));
                            input.setKey(13);
                        }

                        if (input.getNum() >= 1) {
                            if (input.getKey() != 13 || event.getKey() != Integer.parseInt(input.pb)) {
                                continue; // Try finding next event
                            }
                            if ((sts = input.adjust(0)).getCode() > 0) {
                                break;
                            }
                            sts = ErrorCode.create(sts.getCode() + 1);
                            if ((event.getFlag() & input.getLck()) != 0) {
                                input.setNum(0);
                                ActionStackTrace.getInstance().pushActionByEvent(event); // Tracing

                                logEventSwitch(event, true);
                                sts = Action.execByEvent(); // Execute Action Here
                                logEventSwitch(event, false); // log after execution

                                ActionStackTrace.getInstance().pushAfterAction(line, sts); // Tracing

                                if (event.nxt < 0) {
                                    eventStop(sts.getCode()); // Main Program Exit
                                }
                                changeAuthorizationStatus();
                            }
                            break;
                        }
                    } else {
                        // An event is skipped if its key differs, if the input breaks its max, min
                        // or prefix, or if flag 0x80 is set and the typed number differs from the
                        // action spec.
                        if (event.getKey() != input.getKey()
                                || (!input.isEmpty()
                                        ? event.getMax() == 0 || input.getNum() < event.getMin()
                                                || event.getPrefix() != null && !event.getPrefix().isEmpty()
                                                        && !input.pb.startsWith(event.getPrefix())
                                        : event.getMin() > 0)
                                || ((event.getFlag() & 0x80) > 0 && !input.isEmpty() && event.getActionSpec() != Integer.parseInt(input.pb)
                                        // check if manual entry
                                        )) {
                            continue;
                        }

                        // Event matched the input: check the input against the event
                        // lock, max and min
                        if ((sts = input.adjust(event.getDec())).getCode() > 0) {
                            break;
                        }
                        sts = ErrorCode.create(sts.getCode() + 1);
                        if ((event.getFlag() & input.getLck()) != 0) { // Lock
                            // accepted
                            sts = ErrorCode.create(sts.getCode() + 1);
                            if (event.getMax() >= input.getNum()) {
                                sts = ErrorCode.create(sts.getCode() + 1);
                                if (event.getMin() <= input.getNum()) {
                                    ActionStackTrace.getInstance().pushActionByEvent(event); // Tracing

                                    // Log previous and new events label before execute
                                    logEventSwitch(event, true);
                                    sts = Action.execByEvent(); // Execute Action Here
                                    logEventSwitch(event, false); // log after execution

                                    ActionStackTrace.getInstance().pushAfterAction(line, sts); // Tracing

                                    // A negative next label from an action means the program exits
                                    // with that status.
                                    if (event.nxt < 0) {
                                        eventStop(sts.getCode()); // Main Program Exit
                                    }
                                    changeAuthorizationStatus();
                                }
                            }
                        }
                    }
                }
            }

            if (sts.getCode() > 0) { // On error show it and stay in the current state
                line = event.base;
                // Status 9999 and the clear key do not show an error message.
                if (input.getKey() != 11 && sts.getCode() != 9999) {
                    gui.clearLink(Mnemo.getInfo(sts.getCode()), 1);
                }
                if (sts.isSendClearKey()) {
                    RunTime.get().sendKey(11);
                }
            } else { // Event processed, go to next event
                // The first successful event saves the current base as menuEvent, so a later clear
                // returns to it. eventGoto resets it to 0 at an event header.
                if (menuEvent == 0) {
                    menuEvent = event.base;
                }
                line = event.nxt;
                dyna = 0;
            }

            eventGoto(line, dyna); // Jump to new event and then to new key
            // processing

            if (sts.getCode() == 0 && processEventKey > 0) {
                loop = true; // Process the pending key
                input.setKey(processEventKey);
            }
            processEventKey = 0;
        } while (loop);
    }

    /**
     * Main function for goto new line prompt ask for input data in Line Number.
     * Show special buttons and mnemonic sign according actual controls.
     * 
     * @param line
     *            : Line Number for Goto other state or next iteration
     * @param dyna
     *            : Dyna or Alternate State Key (dont move state if is zero)
     */
    public void eventGoto(int line, int dyna) {
        // Data entry prompts run only when the line is a different header than the current base.
        boolean newEventHeader = line != event.base;
        event.base = event.read(line);

        ActionStackTrace.getInstance().pushEndEventMain(line);

        // A jump must land on an event or menu header; any other line throws.
        if (!event.isEventHeader() && !event.isMenuHeader()) {
            throw new RuntimeException("Cannot not jump to middle of a record: " + event.getFullName());
        }

        if (newEventHeader && event.getDataEntryEventHeader() > 0) {
            event.askDataEntry(event.getDataEntryEventHeader());
        }

        if (newEventHeader && event.getDataEntryMenuHeader() > 0) {
            event.askDataEntry(event.getDataEntryMenuHeader());
        }

        if (event.isEventHeader()) {
            menuEvent = 0;
            Struc.dspLine.show(IGdPos.DSP_DISPLAY_1);
            Action.showShort("POS", event.getActionSpec());
        } else {
            if (event.getMenuTitle() > 0) {
                gui.dspDisplay(IGdPos.DSP_DISPLAY_1, Mnemo.getMenu(event.getMenuTitle()));
            }
            Action.showShort("MNU", event.getHelperNumber());
        }

        // With flag 0x80, the default tender amount is put into the operator line when the event
        // asks for it and the amount is nonzero.
        if ((event.getFlag() & 0x80) > 0) {
            if (event.isInitTotalAmount()) {
                long total = GdTndrs.getDefaultTenderAmount(null);
                Struc.oplLine.init(input.setPrompt(Mnemo.getText(36)));
                if (total != 0) {
                    Struc.oplLine.upto(20, Basis.editMoney(Struc.itm.tnd, total));
                }
            }

            Struc.oplLine.show(IGdPos.DSP_DISPLAY_2);
        }

        String prompt = gui.panel.getDisplayText(2);

        // Show the title prompt when a title is set or no input is required
        if (event.getTitle() > 0 || event.getMin() < 1) {
            input.setPrompt(Mnemo.getText(event.getTitle()));
            if (event.getTitle() > 0) {
                prompt = input.getPrompt();
            }
            Struc.oplLine.init(prompt);
            Struc.oplLine.show(IGdPos.DSP_DISPLAY_2);
        }

        // Publish the input request to the GUI
        GuiEvent guiEvent = new GuiInitInput(event, prompt, gui.panel.getDisplayText(1), event.getMin(), event.getMax());
        input.init(event.getFlag(), event.getMax(), event.getMin(), event.getDec());

        // A positive dyna argument takes priority; otherwise the low four bits of the new record's
        // flag give the state.
        eventDyna(dyna > 0 ? dyna : event.getFlag() & 0xF); // Set requested
        // dyna state or
        // the default from
        // NEW event record
        gui.dspPicture(Struc.dspBmap);

        GuiEventManager.get().publishGuiEvent(guiEvent);

        gui.panel.getFrame().requestFocus(); // ensures that the window has focus
    }

    /**
     * Logs changes of the next and alt labels made by an action.
     */
    // Fields oldNext and oldAlt keep the labels from before the action
    private void logEventSwitch(EventMgr event, boolean before) {
        if (before) {
            oldNext = event.nxt;
            oldAlt = event.alt;
        } else {
            // A negative next or alt label means exit, so EventMgr.get is not called with it.
            if (event.nxt < 0 || event.alt < 0) {
                Log.group(getClass()).debug("EventMgr::Next is -1");
            } else {
                // compare old and new values of next and alt. Log of it if difference found
                if (oldNext != event.nxt && event.nxt == oldAlt) {
                    Log.group(getClass()).debug("EventMgr::Next label has been switched by Alt label["
                            + EventMgr.get(oldNext).getName() + "->" + EventMgr.get(event.nxt).getName() + "]");
                } else if (oldNext != event.nxt) {
                    Log.group(getClass()).debug("EventMgr::Next label has been switched["
                            + EventMgr.get(oldNext).getName() + "->" + EventMgr.get(event.nxt).getName() + "]");
                }
                if (oldAlt != event.alt) {
                    Log.group(getClass()).debug("EventMgr::Alt label has been switched["
                            + EventMgr.get(oldAlt).getName() + "->" + EventMgr.get(event.alt).getName() + "]");
                }
            }
        }
    }

    public boolean isWaitingKey() {
        return waitingKey;
    }

    public void setWaitingKey(boolean waitingKey) {
        this.waitingKey = waitingKey;
    }

    private void changeAuthorizationStatus() {
        // The authorization status changes only when the event flag, the current lock and bit 0x10
        // all match.
        if ((event.getFlag() & input.getLck() & 0x10) != 0) {
            if (ConIo.changeAuthorizationStatus) {
                GdSigns.key_autho("Event");
            }
        }
    }

    public Object newInstanceServer(String className) {
        Object o = null;
        try {
            Class<?> c = Class.forName(className);
            @SuppressWarnings("unchecked")
            Constructor<?> ctor = c.getConstructor(new Class[] {
                    IGdPos.class });
            o = ctor.newInstance(new Object[] {
                    this });
            if (o == null) {
                Log.group(getClass()).error("Error Cannot create instance: " + className);
            }
        } catch (Exception e) {
            Log.group(getClass()).error("Error Cannot create instance: " + className);
            Log.group(getClass()).error(e);
        }

        return o;

    }

    public boolean isQueuedEvents() {
        return queuedEvents;
    }

    public int getIdleState() {
        return idleState;
    }

    public String getVersion() {
        return POS_VERSION;
    }

    public void addEventQueue(MouseEvent e) {
        // Without queued events no worker is started: the click is handled at once, as keys are.
        if (queuedEvents) {
            workerThread.addEventQueue(e);
        } else {
            mousePressedQueued(e);
        }
    }

    public void postKey(int key) {
        // While a modal is up, postKey only quits the modal and the key itself is not posted.
        if (getModal() != null) {
            getModal().quit();
        } else {
            getInstance().postAction("CODE" + key);
        }
    }

    public void postKeyModal(int key) {
        getInstance().postAction("CODM" + key);
    }

    public String getKeyboardBuffer() {
        return input.pb;
    }

    public String getEventName() {
        return event.getName();
    }

    public void setMaxKeyboardBuffer(int max) {
        input.setMax(max);
    }

    public static boolean isInternalVersion() {
        return Version.isInternal();
    }

    public static boolean isVersionCompatibility2() {
        return versionCompatibility2;
    }

    public static void setVersionCompatibility2(boolean versionCompatibility2) {
        Engine.versionCompatibility2 = versionCompatibility2;
    }

    public boolean isUseXInvokerAndWait() {
        return useXInvokerAndWait;
    }

    public void setUseXInvokerAndWait(boolean useXInvokerAndWait) {
        this.useXInvokerAndWait = useXInvokerAndWait;
    }

    public Object getClaConfig() {
        return claConfig;
    }

    public boolean isActionInBackground() {
        return actionInBackground;
    }

    public void setActionInBackground(boolean actionInBackground) {
        this.actionInBackground = actionInBackground;
    }

    public boolean isInAction() {
        return doAction > 0;
    }

    public void setProcessEventKey(int processEventKey) {
        this.processEventKey = processEventKey;
    }
}
