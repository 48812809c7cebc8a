package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;

/**
 * Base class for a data entry input.
 * 
 */
public abstract class InputDataEntry implements IInputDataEntry {

	/**
	 * This is a constant value to establish that there will not be other
	 * DataEntries according to the result.
	 */
	static final int END_INPUTS = 0;
	
	/**
	 * Order of this input in the collection.
	 */
	protected final int inputOrder;

	/**
	 * Input order to execute when the user press Ok
	 */
	protected int nextInputOnOk;

	/**
	 * Input order to execute when the user press Cancel
	 */
	protected int nextInputOnCancel;

	/**
	 * full class name that implements the IValidationRoutine interface. The
	 * validation routine determines if the input is correct with other values as
	 * base.
	 */
	protected String validationRoutineClassName;

	/**
	 * Options of the validation routine as key-value pairs.
	 */
	protected Map<String, String> validationRoutineOptions;

	/**
	 * The routine can explicitly indicate to set a tender amount.
	 */
	protected boolean getTenderAmount;

	/**
	 * full class name that implements the IDefaultValueRoutine interface. The
	 * DefaultValueRoutine returns the default value to be shown in the GUI
	 */
	protected String defaultValueRoutineClassName;

	/** Requires supervisor authorization */
	protected boolean supervisorAuthorization;

	/** Name of the variable to be created with the input value */
	protected final String ID;

	/** Result of the input, provided to the classes routines */
	protected String resultInput = "";

	protected String descriptionResultInput = null;

	/** If the value can be manually edited or not */
	protected boolean editable;

	/** Number or digits allowed as mandatory to execute the input */
	protected int minimumDigits;

	/**
	 * Number or digits allowed to execute the input. This also will be limited
	 * by the getMask() if applied
	 */
	protected int maximumDigits;

	/** Caption text to be shown as Dsp1 */
	protected String captionText;

	/** Prompt text to be shown in the keyboard bar */
	protected String promptText;

	protected int essMessageType;

	/** Mask that will be applied to the input */
	protected String mask;

	protected String tag;

	/** Tag that must be exists to process the dataentry */
	protected String ifTagExists;

	/** If must write this variable to the IDC, or not. default true */
	protected boolean writeToIdc;
	/**
	 * If must send this variable to the Gui Listeners, or not. default true
	 */
	protected boolean sendToGuiListeners = true;

	/** Audio to play for this input */
	protected String playAudio;

	/**
	 * Keyword of the context to display
	 */
	protected String contextToDisplay;

	/**
	 * Indicate if this input will execute an idle timeout, measured as the
	 * time since the last input
	 */
	private boolean hasIdleTimeout;

	/**
	 * Milliseconds since the last input until the idle timeout is reached
	 */
	private int timeout;

	/**
	 * Indicate if the last executed input reached the idle timeout.
	 * 
	 */
	private boolean reachedTimeout;

	/** Thread to verify timeout */
	private Thread timeoutThread;

	/** Default entry to show on init */
	private String defaultEntry;

	/** Indicate if the input is inside of a Miscelaneous sale or merchandise */
	protected boolean inMiscInput;

	/** Pattern */
	private String groupPattern = null;

	/** List of definitions for the groups */
	private List<GroupInputDataEntry> groupList;
	
	protected boolean primaryKey;
	
	private GuiModalId guiModalId;
	
	private List<Object> guiArguments = new ArrayList<>();

	protected String conditionalRoutineClassName;
	protected List<String> conditionalRoutineOptions;
	
	private static boolean disableSupervisorAuthorization = false;
	
	/**
	 * Starts editable with one to one digits, no mask and IDC writing on; subclasses or setters
	 * widen these limits afterwards.
	 */
	public InputDataEntry(String ID, Integer inputOrder) {
		this.ID = ID;
		this.inputOrder = inputOrder.intValue();
		editable = true;
		setMinimumDigits(1);
		setMaximumDigits(1);
		mask = null; // No mask is the default
		writeToIdc = true;
		groupList = new ArrayList<>();
	}
	
	public InputDataEntry(String ID, Integer inputOrder, String mask) {
		this(ID, inputOrder);
		this.mask = mask;
	}

	public String getID() {
		return ID;
	}

	public int getInputOrder() {
		return inputOrder;
	}

	/**
	 * This can be used to inject code to be executed before the input is called
	 */
	protected void beforeInput() {
		// The watcher thread is created per attempt, so each repeat of the input loop gets a fresh
		// idle countdown.
		if (hasIdleTimeout) {
			createTimeoutThread();
		}
	}

	/**
	 * Creates the thread to verify idle timeout
	 */
	private void createTimeoutThread() {
		// Polls once per second, so the idle timeout fires up to about one second late. Example: a
		// 5000 ms timeout with the last key at 0 ms fires at the first check at or after 5000 ms.
		timeoutThread = new Thread(new Runnable() {
			public void run() {
				Log.group(getClass()).info("DataEntry Timeout Started: " + timeout);
				RunTime runtime = RunTime.get();
				// Cleared at the start of every watch so isReachedTimeout reflects only the latest
				// attempt.
				reachedTimeout = false;
				while (!Thread.currentThread().isInterrupted()) {
					long current = GregorianCalendar.getInstance().getTimeInMillis();
					// Rechecks the interrupt just before firing so a thread stopped by afterInput
					// does not inject a key after the input ended.
					if (!Thread.currentThread().isInterrupted()
							&& current - runtime.input.getLastInputTime() >= timeout) {
						Log.group(getClass()).info("DataEntry Reached Key Timeout");
						reachedTimeout = true;
						// Key code 27 is sent to close the pending input; the thread then ends
						// without waiting for another interrupt.
						runtime.sendKey(27);
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt during sleep clears the interrupt flag, so the loop is left
						// here instead of relying on the while condition.
						break;
					}
				}
			}
		});
		timeoutThread.start();
	}


	public boolean execute() {
		// Convenience entry point that runs without earlier results, against a throwaway item,
		// with the key shown in the log.
		Item itemTmp = Item.create();
		List<InputResult> list = new ArrayList<InputResult>();
		return execute(list, itemTmp);
	}

	public boolean execute(List<InputResult> actionResultList, Itemdata item) {
		return execute(actionResultList, item, true);
	}

	/**
	 * execute the data entry looking for set the result in the variable ID and
	 * verify the valid input using the validation routine.
	 * 
	 * @param actionResultList
	 *            Results of all the previous inputs. This is for considerations
	 *            in the validation routine.
	 * @param item
	 *            Itemdata to receive the tender amount of the validation routine
	 * @param showPbInLog
	 *            <code>true</code> to indicate if the pb must be shown when
	 *            the key is pressed.
	 *            
	 * @return <code>true</code> if the input were done successfully, otherwise <code>false</code>.<br/>
	 */
	public boolean execute(List<InputResult> actionResultList, Itemdata item, boolean showPbInLog) {

		// Cleared first so an input skipped or refused below never exposes the result of a
		// previous run.
		resultInput = "";

		// When ifTagExists is set, the input runs only if an earlier result with that exact ID is
		// already in the list; otherwise it reports failure without prompting.
		if (ifTagExists != null) {
			boolean found = false;
			for (int i = 0; i < actionResultList.size(); i++) {
				InputResult tmp = actionResultList.get(i);
				if (tmp.getID().equals(ifTagExists)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}

		// A disabled input counts as successful although nothing is asked and resultInput stays
		// empty.
		if (!isEnabled()) {
			return true;
		}

		// Control of the access (if required)
		if (!supervisorAuthorization()) {
			return false;
		}
		boolean executeInput;
		boolean result;
		// repeat the input while the validation routine rejects it
		do{
			beforeInput(); // This for the idle timeout
			ConIo input = Action.input;
	
			ConIo.showPbInLog = showPbInLog;
		
			// The item is cast to Item, so callers must pass an Item instance here.
			result = executeInput(actionResultList, (Item) item);
			// Must run after every attempt, including failed ones, so the idle watcher started in
			// beforeInput is always stopped.
			afterInput();
			
			executeInput = result && !applyValidation(actionResultList, item);
		
		}
		while((executeInput));
		
		// Returns the outcome of the last input, which after the loop is either false or a value
		// the validation accepted.
		return result;
	}
	
	/**
	 * This can be used to inject code after the input has been executed
	 */
	protected void afterInput() {
		if (hasIdleTimeout) {
			Log.group(getClass()).info("Interrupt Timeout Thread");
			timeoutThread.interrupt();
			timeoutThread = null;
		}
	}

	/**
	 * Adds all results of the input
	 * 
	 * @param actionResultList
	 */
	public void addResults(List<InputResult> actionResultList) {
		// A null or empty ID adds no result for the input value itself; tags and groups are still
		// added.
		if (ID != null && ID.length() > 0) {
			actionResultList.add(new InputResult(ID, getResult(), getWriteToIdc(),
					primaryKey));
		}
		// A tag of the form name=value adds that pair; a bare tag adds name with value "true".
		// Example: "_PAID=5" adds ID "_PAID" with value "5".
		if (tag != null && tag.length() > 0) {
			String value = "true";
			String id = tag;

			if (tag.indexOf('=') >= 0) {
				id = tag.substring(0, tag.indexOf('='));
				value = tag.substring(tag.indexOf('=') + 1);
			}

			// A tag whose first character is '_' is kept out of the IDC; the check uses the whole
			// tag, so the underscore stays part of the ID.
			actionResultList.add(new InputResult(id, value, tag.charAt(0) != '_'));
		}
		// The pattern must match the whole result, as matches() is used; with no match, no group
		// results are added.
		if (groupPattern != null) {
			try {
				Pattern p = Pattern.compile(groupPattern);
				Matcher m = p.matcher (getResult());
				
				for (int index = 0; index < groupList.size() && m.matches(); index++) {
					GroupInputDataEntry group = groupList.get(index);
					// Groups that did not take part in the match return null and are skipped, so
					// optional groups add nothing.
					String value = m.group(group.getGroupNumber());
					
					if (value != null) {
						actionResultList.add(new InputResult(group.getName(), value, group
								.isWriteToIdc()));
					}
				}
			} catch (Exception e) {
				// A bad pattern or a group number beyond the pattern's groups is logged and the
				// remaining groups are dropped.
				Log.stackTrace(Level.ERROR, this.getClass(), e);
			}
		}
	}

	/**
	 * Applies the validation routine, if defined, to the input result.
	 */
	protected boolean applyValidation(List<InputResult> actionResultList, Itemdata item) {
		// Without a routine every input is accepted.
		if (validationRoutineClassName == null) {
			return true;
		}
		
		boolean result = true;
		
		try {
			// The routine is loaded by name and built through its public no-argument constructor
			// on every call, so no state survives between validations.
			Class<? extends IValidationRoutine> validationRoutineClass = Class
					.forName(validationRoutineClassName)
					.asSubclass(IValidationRoutine.class);
			Class<?>[] params = new Class[] {};
			Object args[] = new Object[] {};
			Constructor<? extends IValidationRoutine> ctor = validationRoutineClass.getConstructor(params);
			IValidationRoutine validationInstance = ctor.newInstance(args);
			
			// The options map is handed over as configured and may be null if none were set.
			validationInstance.create(validationRoutineOptions);
			
			result = validationInstance.validate(actionResultList, resultInput);

			if (!result) {
				Action.gui.clearLink(validationInstance.getErrorMessage(),
						1);
			}
			
			// The tender amount is copied even when validation failed, so the item may change on a
			// rejected entry.
			if (getTenderAmount) {
				item.tenderAmount = validationInstance.getTenderAmount();
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			Action.gui.clearLink("ERROR AL INVOCAR VALIDACION",
					1);
		}
		return result;
	}

	/**
	 * Default entry to show on init
	 * 
	 * @param defaultEntry
	 */
	public void setDefaultEntry(String defaultEntry) {
		this.defaultEntry = defaultEntry;
	}

	/**
	 * Set the input order when the user press Ok
	 * 
	 * @param nextInputOnOk
	 */
	public void setNextInputOnOk(int nextInputOnOk) {
		this.nextInputOnOk = nextInputOnOk;
	}

	boolean isPrimaryKey() {
		return primaryKey;
	}

	void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}
	/**
	 * Return the input order when the user press Ok
	 * 
	 * @return
	 */
	public int getNextInputOnOk() {
		return nextInputOnOk;
	}

	/**
	 * Set the input order when the user press Cancel
	 * 
	 * @param nextInputOnCancel
	 */
	public void setNextInputOnCancel(int nextInputOnCancel) {
		this.nextInputOnCancel = nextInputOnCancel;
	}

	/**
	 * Return the input order when the user press Cancel
	 * 
	 * @return
	 */
	public int getNextInputOnCancel() {
		return nextInputOnCancel;
	}


	/**
	 * Set the validation routine class name
	 * 
	 * @param validationRoutineClassName
	 * @param getTenderAmount whether routine can set tender amount value
	 * @param options routine options as key-value
	 */
	public void setValidationRoutineClassName(
			String validationRoutineClassName,
			boolean getTenderAmount, 
			Map<String, String> options) {
		this.validationRoutineClassName = validationRoutineClassName;
		this.getTenderAmount = getTenderAmount;
		this.validationRoutineOptions = options;
		
	}

	/**
	 * Indicate if a validation routine is defined, used as fast-way to
	 * validate.
	 * 
	 * @return
	 */
	public boolean isValidationRoutineDefined() {
		return validationRoutineClassName != null;
	}

	/**
	 * Set the class name of what implements the IDefaultValueRoutine interface
	 * 
	 * @param defaultValueRoutineClassName
	 */
	public void setDefaultValueRoutineClassName(String defaultValueRoutineClassName) {
		this.defaultValueRoutineClassName = defaultValueRoutineClassName;
	}

	/**
	 * Set if this input will have access control
	 * 
	 * @param supervisorAuthorization
	 */
	public void setSupervisorAuthorization(boolean supervisorAuthorization) {
		this.supervisorAuthorization = supervisorAuthorization;
	}

	public boolean isSupervisorAuthorization() {
		return supervisorAuthorization;
	}

	/**
	 * Return the result of the data entry
	 * 
	 * @return
	 */
	public String getResult() {
		return resultInput;
	}

	/**
	 * Set if the result will be taken from the default value or if it can be
	 * manually changed.
	 * 
	 * @param editable
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Get the value to be shown as default
	 * 
	 * @return
	 */
	public String getDefaultEntryValue() {
		// With no routine configured, the stored default is returned and may be null, which
		// initInput treats as having no default.
		if (defaultValueRoutineClassName == null) {
			return defaultEntry;
		} else {
			String result = "";
			try {
				@SuppressWarnings("unchecked")
				Class<? extends IDefaultValueRoutine> defaultValueRoutineClass = (Class<? extends IDefaultValueRoutine>) Class
						.forName(defaultValueRoutineClassName).asSubclass(
								IDefaultValueRoutine.class);

				Class[] params = new Class[] {};
				Object args[] = new Object[] {};
				// The routine needs a public no-argument constructor, as for validation routines.
				Constructor ctor = defaultValueRoutineClass
						.getConstructor(params);
				IDefaultValueRoutine routineInstance = (IDefaultValueRoutine) ctor
						.newInstance(args);
				result = routineInstance.getDefaultValue();
			} catch (Exception e) {
				// Empty String when exception happens
			}
			return result;
		}
	}

	/**
	 * Requests the supervisor authorization if this input requires it.
	 * 
	 * @return <code>true</code> if the operator has the authorization to access
	 *         this input, otherwise <code>false</code>
	 */
	protected boolean supervisorAuthorization() {
		// The static switch turns off authorization for every input at once.
		if (supervisorAuthorization && !disableSupervisorAuthorization) {
			ErrorCode sts;
			// The remote message form is used only when the ESS service exists, remote
			// authorization is on and a positive message type is configured.
			if (EssService.instance != null && GdSigns.remoteEssAuthorization
					&& essMessageType > 0) {
				sts = GdSigns.chk_autho_remote(essMessageType,
						Mnemo.getInfo(38), true, 0);
			} else {
				sts = GdSigns.chk_autho_remote(
						"Dataentry", Mnemo
								.getInfo(38));
			}
			// Any error code refuses access; the error text is shown before returning.
			if (sts.isAnyError()) {
				Action.gui.showMessage(Mnemo.getInfo(sts.getCode()),
						1, true);
				return false;
			}
		}
		return true;
	}

	/**
	 * @param minimumDigits
	 *            the Minimum Digits to set
	 */
	protected void setMinimumDigits(int minimumDigits) {
		this.minimumDigits = minimumDigits;
	}

	/**
	 * @return the Minimum Digits
	 */
	protected int getMinimumDigits() {
		return minimumDigits;
	}

	/**
	 * @param maximumDigits
	 *            the Maximum Digits to set
	 */
	protected void setMaximumDigits(int maximumDigits) {
		this.maximumDigits = maximumDigits;
	}

	/**
	 * @return the Maximum Digits
	 */
	public int getMaximumDigits() {
		return maximumDigits;
	}

	@Deprecated
	public int getMaximunDigits() {
		// The assertion only fires with assertions enabled; otherwise the call is delegated
		// unchanged.
		assert Engine.isVersionCompatibility2() : "Deprecated method, use getMaximumDigits() instead.";
		return getMaximumDigits();
	}

	/**
	 * Return the effective limit of characters to apply to this input.
	 * @return
	 */
	public int getMaximumDigitsAllowed() {
		// A mask overrides maximumDigits; the limit is the full mask length, separators included.
		// Example: mask "99/99" allows 5.
		if (getMask() == null) {
			return maximumDigits;
		} else {
			return getMask().length();
		}
	}

	@Deprecated
	public int getMaximunDigitsAllowed() {
		assert Engine.isVersionCompatibility2() : "Deprecated method, use getMaximumDigitsAllowed() instead.";
		return getMaximumDigitsAllowed();
	}

	/**
	 * Return the mask to apply. Null indicate no mask.
	 * @return
	 */
	public String getMask() {
		return mask;
	}

	/**
	 * Initialize the Action.input in order to be able to receive the key
	 * inputs.
	 */
	protected void initInput() {
		initInput(0);
	}
	
	/**
	 * Initialize the Action.input in order to be able to receive the key
	 * inputs with the given flags.
	 */
	protected void initInput(int flags) {
		// A single space stands in when no prompt text is set.
		Action.input.setPrompt(promptText!=null?promptText:" ");
		String defaultValue = getDefaultEntryValue();
		// With a default value the flag 128 is added; when not editable, both lengths are 0 so the
		// default cannot be changed by typing.
		if (defaultValue!=null){
			if (getMask() == null) {
				Action.input.init(128 + flags, editable?getMaximumDigits():0, editable?getMaximumDigits():0, 0);
			} else {
				Action.input.initMask(getMask(), editable);
			}
			Action.input.showDefault(defaultValue);
		} else {
			if (getMask() == null) {
				Action.input.init(0 + flags, getMaximumDigits(),getMaximumDigits(), 0);
			} else {
				Action.input.initMask(getMask());
			}
		}

		
		if(captionText != null) {
				Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, captionText);
		}

	}

	/**
	 * Indicate if the entered key is a terminator key for this input.
	 */
	protected boolean isTerminatorKey() {
		return false;
	}

	/**
	 * Stores the incoming input data as result of this data entry.
	 */
	protected void assignInput() {
	}

	/**
	 * Specifies wether the data entry input must repeat itself if there are
	 * those cases when the data entered is not liked
	 * @return
	 */
	protected boolean getRepeatEntry(){
		return false;
	};

	/**
	 * @return the essMessageType
	 */
	int getEssMessageType() {
		return essMessageType;
	}

	/**
	 * @param essMessageType
	 *            the essMessageType to set
	 */
	void setEssMessageType(int essMessageType) {
		this.essMessageType = essMessageType;
	}

	/**
	 * Set the tag associated to this data entry
	 * 
	 * @param tag
	 */
	void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * If the IfTagExists tag will be validated in the input.
	 * 
	 * @return
	 */
	String getIfTagExists() {
		return ifTagExists;
	}

	/**
	 * Set the tag to be verified on the input.
	 * 
	 * @param ifTagExists
	 */
	void setIfTagExists(String ifTagExists) {
		this.ifTagExists = ifTagExists;
	}

	/**
	 * Set if the input will be written or not to the IDC.
	 * @param writeToIdc
	 */
	void setWriteToIdc(boolean writeToIdc) {
		this.writeToIdc = writeToIdc;
	}

	/**
	 * Indicate if the input must be written to the IDC or not
	 */
	boolean getWriteToIdc() {
		return writeToIdc;
	}

	/**
	 * Set if the input will be sent to the Gui Listeners or not.
	 * 
	 * @param sendToGuiListeners
	 */
	void setSendToGuiListeners(boolean sendToGuiListeners) {
		this.sendToGuiListeners = sendToGuiListeners;
	}

	/**
	 * Indicate if the input must be sent to the Gui Listeners or not
	 */
	boolean getSendToGuiListeners(){
		return sendToGuiListeners;
	}

	/**
	 * @param playAudio The playAudio to set.
	 */
	public void setPlayAudio(String playAudio) {
		this.playAudio = playAudio;
	}

	/**
	 * @return Returns the playAudio.
	 */
	public String getPlayAudio() {
		return playAudio;
	}

	/**
	 * @param contextToDisplay The contextToDisplay to set.
	 */
	public void setContextToDisplay(String contextToDisplay) {
		this.contextToDisplay = contextToDisplay;
	}

	/**
	 * @return Returns the contextToDisplay.
	 */
	public String getContextToDisplay() {
		return contextToDisplay;
	}


	/**
	 * Return the captionText.
	 * 
	 * @return The captionText to return
	 */
	public String getCaptionText() {
		return captionText;
	}

	/**
	 * Return the promptText.
	 * 
	 * @return The promptText to return
	 */
	public String getPromptText() {
		return promptText;
	}

	/**
	 * Indicate if the last execution has reached the input timeout.
	 * 
	 * @return
	 */
	public boolean isReachedTimeout() {
		return reachedTimeout;
	}

	/**
	 * Set if the input has an idle timeout, for this the DataEntry must be
	 * closed if the time since the last input reach the specified timeout
	 * 
	 * @param hasIdleTimeout
	 */
	public void setHasIdleTimeout(boolean hasIdleTimeout) {
		this.hasIdleTimeout = hasIdleTimeout;
	}

	/**
	 * Timeout to create the thread that verify the idle timeout for this input
	 * 
	 * @param timeout
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Return the description result or, in case of this is not assigned return
	 * the result
	 * 
	 * @return
	 */
	public String getDescriptionResultInput() {
		return descriptionResultInput != null ? descriptionResultInput
				: resultInput;
	}

	/**
	 * Return <code>true</code> if the DataEntry is part of a Miscelaneous
	 * sale/merchandise, <code>false</code> otherwise
	 * 
	 * @return
	 */
	public boolean isInMiscInput() {
		return inMiscInput;
	}

	/**
	 * Set <code>true</code> if the DataEntry is part of a Miscelaneous
	 * sale/merchandise
	 * 
	 * @param inMiscInput
	 */
	public void setInMiscInput(boolean inMiscInput) {
		this.inMiscInput = inMiscInput;
	}

	/**
	 * Set source pattern to separat the input result
	 * 
	 * @param pattern
	 */
	public void setGroupPattern(String pattern) {
		this.groupPattern = pattern;
	}

	/**
	 * Set the definition of a new group.
	 * 
	 * @param groupNumber
	 *            Group definition
	 * @param name
	 *            Name of the variable which will work with the result
	 * @param writeToIdc
	 *            Write or not to IDC
	 */
	public void addGroup(int groupNumber, String name, boolean writeToIdc) {
		groupList.add(new GroupInputDataEntry(groupNumber, name, writeToIdc));
	}
	
	/**
	 * Return the next gui/modal definition
	 * @return next gui/modal definition
	 */
	public GuiModalId getGuiModalId() {
		return guiModalId;
	}

	/**
	 * Set the next gui/modal definition
	 * @param guiModalId <code>GuiModalId</code> to open after input
	 */
	public void setGuiModalId(GuiModalId guiModalId) {
		this.guiModalId = guiModalId;
	}
	
	/**
	 * Set the arguments to define for the next GuiModal. 
	 * @param arguments Argument list 
	 */
	public void setGuiArguments(List<Object> arguments) {
		// Null is refused so getGuiArguments can always wrap the list.
		if (arguments==null) {
			throw new NullPointerException();
		}
		this.guiArguments = arguments;
	}

	/**
	 * Returns the list of arguments specified to set for the next GuiModal
	 * @return The list of arguments specified to set for the next GuiModal
	 */
	public List<Object> getGuiArguments() {
		// The view is read-only but backed by the list passed to setGuiArguments, so later changes
		// through that list still show.
		return Collections.unmodifiableList(guiArguments);
	}

	/**
	 * Disable or enable the supervisor authorization.
	 * @param disableSupervisorAuthorization
	 */
	public static void setDisableSupervisorAuthorization(boolean disableSupervisorAuthorization) {
		InputDataEntry.disableSupervisorAuthorization = disableSupervisorAuthorization;
	}

	public void setConditionalRoutineClassName(String conditionalRoutineClassName, List<String> options) {
		this.conditionalRoutineClassName = conditionalRoutineClassName;
		this.conditionalRoutineOptions = options;
		
	}

	/**
	 * Determine if the input is enabled to execute considering the Conditional Routine if it is defined.
	 * @return <code>true</code> if conditional routine is not defined or conditional routine defined cheks true
	 */
	protected boolean isEnabled() {
		// Without a conditional routine the input is always enabled.
		if (conditionalRoutineClassName == null) {
			return true;
		}
		boolean result = true;
		
		try {
			// A new routine instance is built on every check through its public no-argument
			// constructor.
			Class<? extends IDataEntryConditional> conditionalRoutineClass = Class
					.forName(conditionalRoutineClassName)
					.asSubclass(IDataEntryConditional.class);
			Class<?>[] params = new Class[] {};
			Object args[] = new Object[] {};
			Constructor<? extends IDataEntryConditional> ctor = conditionalRoutineClass.getConstructor(params);
			IDataEntryConditional conditionalInstance = ctor.newInstance(args);
			
			conditionalInstance.create(conditionalRoutineOptions);
			
			result = conditionalInstance.isEnabled();

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			Action.gui.clearLink("ERROR EXECUTING CONDITIONAL ROUTINE",
					1);
		}
		return result;
	}
}
