/*
 * Receives XML commands from a self-checkout controller, turns each into a `Message` and either
 * answers it or drives the POS as if a cashier were typing. `processXml` first calls `getMessage`,
 * which parses the XML, records it in `FastLane`, clears two per-message ignore flags and marks a
 * tender as in progress. It then calls `processMessage`, which dispatches on the message name to
 * one handler per command. Handlers read the fields they need and then do one of two things: send
 * a reply through `FastLane.sendMessage`, or inject keys, lines, scans and swipes through
 * `DeviceHelper`. State that later POS events depend on, such as the current UPC, quantity, price
 * and the in-progress flags, is stored in `FastLane` before the keys are injected. `voidItem`
 * moves the grid selection to an item and is reused by the change-price and change-quantity
 * handlers.
 */
package com.norsarel.asr;

import com.norsarel.asr.FastLane.AuthenticationLevel;
import com.norsarel.asr.FastLane.DataNeededEntryMethod;
import com.norsarel.asr.xml.fastlane_automation_api.Message;
import com.norsarel.asr.xml.fastlane_automation_api.Message.Fields.Field;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.XmlParser;
import com.norsarel.pipeserver.AutomationApiListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.norsarel.asr.FastLane.AuthenticationLevel.CASH_OFFICE_PERSON;
import static com.norsarel.asr.FastLane.AuthenticationLevel.INVALID_USER_PASS;
import static com.norsarel.asr.FastLane.AuthenticationLevel.NORMAL_ATTENDANT;
import static com.norsarel.asr.FastLane.ItemVoidExceptionType.EVENT;
import static com.norsarel.asr.FastLane.PosState.busy;
import static com.norsarel.asr.SelfCheckoutState.ENTER_TENDER_MODE;
import static com.norsarel.asr.SelfCheckoutState.REQUEST_COMMAND;
import static com.norsarel.asr.SelfCheckoutState.VOID_ITEM;
import static com.norsarel.asr.SelfCheckoutState.VOID_TRANSACTION;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static org.apache.log4j.Level.ERROR;

/**
 * Holds no instance state; its only fields are static constants, and everything a later message or
 * POS event needs is kept in `FastLane`, `FastLaneConfig` or `SelfCheckoutState`.
 */
public class AutomationApiHandler implements AutomationApiListener {

    /**
     * Reported as the `Version` field of the `InitializationComplete` reply.
     */
    private static final String PROTOCOL_VERSION = "2.5.0.0000";
    /**
     * Sent unchanged as the `HeartbeatTimeout` field of the `InitializationComplete` reply.
     */
    private static final int HEARTBEAT_TIMEOUT = 3000;

    @Override
    public void processXml(String message) {
        try {
            Message msg = getMessage(message);
            processMessage(msg);

        } catch (RuntimeException e) {
            Log.stackTrace(ERROR, getClass(), e);
        } catch (InterruptedException e) {
            Log.stackTrace(ERROR, getClass(), e);
            // Catching `InterruptedException` clears the thread's interrupt status, so it is set
            // again for code further up the stack.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Public so that parsing and its side effects can run apart from dispatch. Callers must run it
     * before `processMessage`, because it resets per-message flags and sets the tender status.
     */
    public Message getMessage(String message) {
        // The raw XML goes through `maskPasswords` first, so credentials from `ValidateUserId` and
        // `SignOn` never reach the debug log.
        Log.group(getClass()).debug("processXml:" + maskPasswords(message));

        Message msg = (Message) XmlParser.unmarshall(Message.class, message, true);
        FastLane.setLastMessage(msg);
        // Both ignore flags last for one message only: `processItemMessage` may set
        // `ignoreEndTransaction`, and the next message to arrive clears it again here.
        FastLane.setIgnoreEndTransaction(false);
        FastLane.setIgnoreClearLink(false);
        // Runs before dispatch, so for a `Tender` message the tender type and the in-progress flag
        // are already stored when `processTender` runs.
        setTenderStatus(msg);
        return msg;
    }

    // hide password values before the message is logged
    private static String maskPasswords(String xml) {
        if (xml == null) {
            return null;
        }
        // Keeps the attribute prefix through `$1` and replaces only the value. For example,
        // `name="Password" value="abc"` becomes `name="Password" value="****"`. The pattern
        // matches only when `name` comes before `value`.
        return xml.replaceAll("(name\\s*=\\s*\"Password\"\\s+value\\s*=\\s*\")[^\"]*", "$1****");
    }

    /**
     * Matches message names case-sensitively, except `RequestPosState`, which is compared ignoring
     * case. An unknown name is only logged and gets no reply.
     */
    public void processMessage(Message msg) throws InterruptedException {
        if (msg.getName().equals("Initialize")) {
            processInitialize(msg);

        } else if (msg.getName().equalsIgnoreCase("RequestPosState")) {
            processRequestPosState(msg);

        } else if (msg.getName().equals("RequestTime")) {
            processRequestTime();

        } else if (msg.getName().equals("ValidateUserId")) {
            processValidateUserId(msg);

        } else if (msg.getName().equals("SignOn")) {
            processSignOnMessage(msg);

        } else if (msg.getName().equals("Item")) {
            processItemMessage(msg);

        } else if (msg.getName().equals("EnterTenderMode")) {
            processEnterTenderMode();

        } else if (msg.getName().equals("Tender")) {
            processTender(msg);

        } else if (msg.getName().equals("ClearError")) {
            // no action needed

        } else if (msg.getName().equals("VoidTransaction")) {
            processVoidTransaction();

        } else if (msg.getName().equals("SuspendTransaction")) {
            processSuspendTransaction();

        } else if (msg.getName().equals("DataNeededReply")) {
            // While a supervisor authorization is awaited, a `DataNeededReply` goes to the
            // supervisor handler, which clears that wait flag afterwards.
            if (FastLane.isWaitSupervisorAuthorization()) {
                processSupervisorAuthorizationReply(msg);
            } else {
                processDataNeededReply(msg);
            }
        } else if (msg.getName().equals("VoidItem")) {
            processVoidItem(msg);

        } else if (msg.getName().equals("ExitTenderMode")) {
            processExitTenderMode();

        } else if (msg.getName().equals("Language")) {
            processLanguage(msg);

        } else if (msg.getName().equals("SignOff")) {
            processSignOff();

        } else if (msg.getName().equals("ShuttingDown")) {
            processShutdown();

        } else if (msg.getName().equals("Loan")) {
            processLoan(msg);

        } else if (msg.getName().equals("Pickup")) {
            processPickup(msg);

        } else if (msg.getName().equals("Balance")) {
            processBalance(msg);

        } else if (msg.getName().equals("Command")) {
            processCommand(msg);

        } else if (msg.getName().equals("ChangeItemPrice")) {
          processChangeItemPrice(msg);

        } else if (msg.getName().equals("ChangeItemQuantity")) {
          processChangeItemQuantity(msg);

        } else {
            Log.group(this.getClass()).info("Unknown message: " + msg.getName());
        }
    }

    /**
     * A repeated `Initialize` while the POS state is anything other than inactive gets no reply.
     * Otherwise the language is set (the last `PrimaryLanguage` field wins), the table is sent,
     * and only then is `InitializationComplete` sent with the version, lane number and heartbeat
     * timeout.
     */
    private void processInitialize(Message msg) {
        // ignore second initialize message if I already serve it
        if (FastLane.getPosState() != FastLane.PosState.inactive) {
            return; // ignore reentrant initialize without complete
        }

        for (Field field : msg.getFields().getField()) {
            if (field.getName().equals("PrimaryLanguage")) {
                FastLane.setLanguage(field.getValue());
            }
        }

        FastLane.sendTable();

        AIMessage m = new AIMessage("InitializationComplete");
        m.addField("Version", PROTOCOL_VERSION);
        m.addField("LaneNumber", String.valueOf(RunTime.get().terminal.getTerminalNumber()));
        m.addField("HeartbeatTimeout", HEARTBEAT_TIMEOUT);
        FastLane.sendMessage(m);
    }

    /**
     * `CustomerLanguage` always wins, because the loop breaks as soon as it is found. A
     * `PrimaryLanguage` seen earlier is overwritten, and one that comes later is never read. For
     * example, Primary=en then Customer=fr gives fr.
     */
    private void processLanguage(Message msg) {
        String language = null;
        for (Field field : msg.getFields().getField()) {
            if (field.getName().equals("CustomerLanguage")) {
                language = field.getValue();
                break;
            } else if (field.getName().equals("PrimaryLanguage")) {
                language = field.getValue();
            }
        }
        if (language == null) {
            Log.group(getClass()).error("Incomplete Language message, cannot process");
            return;
        }
        FastLane.setLanguage(language);
    }

    /**
     * The message carries no fields this handler needs; it replies with the current POS state.
     */
    private void processRequestPosState(Message msg) throws InterruptedException {
        FastLane.sendPosState();
    }

    private void processRequestTime() {
        FastLane.sendTime();
    }

    /**
     * Both `UserId` and `Password` are required. Any other field is logged and ignored. A message
     * missing either one gets no reply at all.
     */
    private void processValidateUserId(Message msg) throws InterruptedException {
        String userId = null;
        String password = null;
        for (Field field : msg.getFields().getField()) {
            if (field.getName().equals("UserId")) {
                userId = field.getValue();
            } else if (field.getName().equals("Password")) {
                password = field.getValue();
            } else {
                Log.group(getClass()).warn("Unexpected field " + field.getName() + "=" + field.getValue());
            }
        }
        if (userId == null || password == null) {
            Log.group(getClass()).error("Incomplete ValidateUserId message, cannot process.");
            return;
        }

        // The credentials are stored before they are checked, so even a failed attempt becomes the
        // last user. `processSupervisorAuthorizationReply` later types these stored values.
        FastLane.setLastUser(userId);
        FastLane.setLastPassword(password);

        AuthenticationLevel authenticationLevel = getAuthenticationLevel(userId, password);

        AIMessage m = new AIMessage("ValidateUserId");
        String errorMessage = "";
        // An operator blocked by configuration is reported to the controller as an invalid user.
        // The configured text is attached as `Message.1` only when it is non-empty.
        if (authenticationLevel == AuthenticationLevel.DISABLED_BY_CONFIG) {
           authenticationLevel = INVALID_USER_PASS;
           errorMessage = FastLaneConfig.getDisableOperatorOnValidateUserIdMessage();
        }

        m.addField("AuthenticationLevel", authenticationLevel.getLevel());
        m.addField("UserId", userId);
        if (errorMessage != null && !errorMessage.isEmpty()) {
          m.addField("Message.1", errorMessage);
        }
        FastLane.sendMessage(m);
    }

    /**
     * Waits for a stable POS state and then checks the user against the control records. Any
     * `RuntimeException` along the way, such as a non-numeric `UserId` failing `parseLong`,
     * becomes `INVALID_USER_PASS`.
     */
    private AuthenticationLevel getAuthenticationLevel(String userId, String password) throws InterruptedException {
        FastLane.getStablePosState(10, 500L);

        try {
            long employeeNumber = Long.parseLong(userId);
            // Employee number zero is rejected before any record is read.
            if (employeeNumber == 0) {
                return INVALID_USER_PASS;
            }

            // read control data
            GdSigns.lLAN.read(1, -1);
            // A read status of 90 or more is treated as a failure.
            if (GdSigns.lLAN.sts >= 90) {
                return INVALID_USER_PASS;
            }

            // keys need to be created
            if (GdSigns.ctl.lan == 0) {
                // When `lan` is zero, the control records are updated before the search so that
                // there are keys to look through.
                GdSigns.lCTL.update();
            }

            // look for correct key
            int ind = 0;
            boolean found;
            do {
                ind++;
            } while ((found = GdSigns.lCTL.read(ind, -1) > 0)
                     && (GdSigns.lCTL.key < 1
                         //ignore system nodes
                         || GdSigns.lCTL.key > 999 && GdSigns.lCTL.key < 9000
                         || (FastLaneConfig.getAuthentLevelbyEmployeeNum() ? GdSigns.lCTL.getEmployeeNumber() != employeeNumber : GdSigns.lCTL.key != employeeNumber)));
            if (!found) {
                return INVALID_USER_PASS;
            }

            String pass;
            boolean isVersion2 = Engine.isVersionCompatibility2();
            // In version-2 compatibility mode the password comes from the PAS record at the
            // matched control record's number, and a failed read rejects the user. Otherwise it
            // comes from the control record itself.
            if (isVersion2) {
                // read PAS record
                if (GdSigns.lPAS.read(GdSigns.lCTL.recordNumber, 0) <= 0) {
                    return INVALID_USER_PASS;
                }
                pass = GdSigns.lPAS.password;
            } else {
                // get current password and compare
                pass = GdSigns.lCTL.password;
            }

            String encrypted = GdSigns.getPasswordEncrypted(password);

            // compare passwords
            if (!pass.startsWith(encrypted)) {
                return INVALID_USER_PASS;
            }

            // Supervisors are never affected by the operator-disable setting. A supervisor whose
            // key is configured as cash office gets `CASH_OFFICE_PERSON`; every other supervisor
            // gets `NORMAL_ATTENDANT`.
            if (GdSigns.lCTL.isSupervisor()) {
                if (FastLaneConfig.isCashOfficePerson(GdSigns.lCTL.key)) {
                    return CASH_OFFICE_PERSON;
                }
                return NORMAL_ATTENDANT;
            }

            // Only non-supervisors reach this point. When configuration disables operators they
            // get `DISABLED_BY_CONFIG`, which `processValidateUserId` turns into an invalid-user
            // reply.
            if (FastLaneConfig.isDisabledOperatorOnValidateUserId()) {
               return AuthenticationLevel.DISABLED_BY_CONFIG;
            }
            // must be operator
            return AuthenticationLevel.NORMAL_ATTENDANT;

        } catch (RuntimeException e) {
            Log.stackTrace(ERROR, getClass(), e);
            return INVALID_USER_PASS;
        }
    }

    /**
     * Sign-off, and leaving tender mode below, only inject configured keys. The POS's own reaction
     * produces whatever reply follows.
     */
    private void processSignOff() {
        DeviceHelper.sendKeys(FastLaneConfig.getSignOffKeys());
    }

    private void processExitTenderMode() {
        DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
    }

    /**
     * Needs both `UPC` and `ItemNumber`. A non-numeric `ItemNumber` is logged and left null, so
     * the message is then dropped as incomplete.
     */
    private void processVoidItem(Message msg) {
        String upc = null;
        Integer itemNumber = null;

        for (Field field : msg.getFields().getField()) {
            if (field.getName().equals("UPC")) {
                upc = field.getValue();
            } else if (field.getName().equals("ItemNumber")) {
                try {
                    itemNumber = Integer.valueOf(field.getValue());
                } catch (RuntimeException e) {
                    Log.stackTrace(ERROR, getClass(), e);
                }
            }
        }
        if (upc == null || itemNumber == null) {
            Log.group(getClass()).error("Incomplete voidItem message, cannot process.");
            return;
        }

        FastLane.setUpc(upc);

        // An item number of 0 or less means the item is not in the transaction. The configured
        // error text is used, falling back to `Mnemo` info 27, and is reported either as an
        // item-void exception or as an `itemVoided` result plus a totals update. The grid is never
        // touched in this case.
        if(itemNumber!=null && itemNumber <=0) {
            String errorMessage = FastLaneConfig.getCannotFindItemInTransactionError();
            if (errorMessage == null) {
                errorMessage = Mnemo.getInfo(27);
            }
            if (FastLaneConfig.getConfigUseItemVoidException()) {
                FastLane.sendItemVoidException(errorMessage, itemNumber, FastLane.Destination.customer, EVENT);
            } else {
                FastLane.itemVoided(upc, itemNumber, "", errorMessage);
                FastLane.updateTotals(false);
            }
            return;
        }

        if (RunTime.get().transaction.isCustomerSalesTransaction()) {
            // In a customer-sales transaction the grid has extra description lines at the top. For
            // example, with 2 such lines, item 3 is selected as grid row 5.
            itemNumber = itemNumber + FastLaneConfig.getLinesForCustomerSalesDescription(); //account the additional line for customer sale description
        }

        FastLane.setVoidItemNumber(itemNumber);
        voidItem(upc, itemNumber);
    }

    /**
     * Gives the signed number of rows between the selected grid row and the target item. A
     * positive result means moving down, a negative one moving up. For example, selected position
     * 2 (0-based) becomes row 3, so target 5 gives 2.
     */
    private int calculatePositionDiff(String upc, int itemNumber) {
        //how many lines we need to move in screen
        Item currentItem = RunTime.get().panel.dataViewGetSelectedItem();
        int currentPos = currentItem.position + 1; //0 based, change to 1 based
        Log.group(getClass()).debug("current pos=" + currentPos + " item=" + currentItem);
        return itemNumber - currentPos;
    }

    /**
     * `Type`, `Id`, `EntryMethod`, `Cancel` and `Confirmation` are parsed with no guard. A
     * non-numeric value throws, and `processXml` logs it without any key being sent.
     */
    private void processDataNeededReply(Message msg) {
        Integer type = null;
        Integer id = null;
        String data1 = null;
        String data2 = null;
        Boolean cancel = null;
        Boolean confirmation = null;
        DataNeededEntryMethod entryMethod = null;

        for (Field field : msg.getFields().getField()) {
            if (field.getName().equals("Type")) {
                type = Integer.valueOf(field.getValue());
            } else if (field.getName().equals("Id")) {
                id = Integer.valueOf(field.getValue());
            } else if (field.getName().equals("Data.1")) {
                data1 = field.getValue();
            } else if (field.getName().equals("Data.2")) {
                data2 = field.getValue();
            } else if (field.getName().equals("EntryMethod")) {
                entryMethod = DataNeededEntryMethod.valueOf(Integer.parseInt(field.getValue()));
            } else if (field.getName().equals("Cancel")) {
                cancel = Integer.parseInt(field.getValue()) != 0;
            } else if (field.getName().equals("Confirmation")) {
                confirmation = (Integer.parseInt(field.getValue()) != 0);
            }
        }

        // `Cancel`/`Confirmation` are built by autoboxing, so they hold `Boolean.TRUE`/`FALSE`,
        // and identity comparison works, with null matching neither. The cancel branch is taken
        // for `Cancel`=1, `Confirmation`=0, or a confirmed `ALERT` with `Id` 2.
        if (cancel == TRUE || confirmation == FALSE || (confirmation == TRUE && type == FastLane.DataNeededType.ALERT.getType() && id == 2)) {
            // cancel entry
            if (FastLane.getRequiredKey() != null) {
                // send special code
                int key = FastLane.getRequiredKey();
                // A pending required key is cleared before it is sent, so it is injected only
                // once.
                FastLane.setRequiredKey(null);
                DeviceHelper.sendKey(key);
            } else {

                // Paging back undoes a `MORE_OPTIONS` step. For example, with 5 max buttons,
                // forward from start 2 gives 6 (2+5−1), and back from 6 gives 2 (6−5+1).
                Integer startingIndex = FastLane.getMultipleSelectionStartIndex();
                if (startingIndex != null && startingIndex > 0) {
                    // back to previous page
                    FastLane.dataNeeded(FastLane.getMultipleDataNeededOptions(), startingIndex - FastLaneConfig.getDataNeededMaxButtons() + 1);
                } else {
                    // reset selection index and send escape
                    FastLane.setMultipleSelectionStartIndex(null);
                    // On the first page, or with no paging, the index is cleared so a later list
                    // starts fresh, and escape is sent.
                    DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
                }
            }

        } else if (confirmation == TRUE) {
            // A plain confirmation injects the fixed key code 266.
            DeviceHelper.sendKey(266);

        } else {

            // Data entry requires `Data.1`; without it nothing is sent.
            if (data1 == null) {
                Log.group(getClass()).error("Incomplete DataNeededReply, cannot process.");
                return;
            }

            // `&&` binds tighter than `||`. Data is typed when the entry method is
            // scanned-or-keyed, or when no entry method and no `Data.2` were given; every other
            // combination is sent as a swipe of both data fields.
            if (entryMethod == DataNeededEntryMethod.SCANNED_OR_KEYED || entryMethod == null && data2 == null) {
                // send manual line, swipe otherwise
                if (data1.startsWith("KEY:")) {
                    // string is mapped to key is special format
                    // this hack is used for pre-defined keys
                    DeviceHelper.sendKeys(FastLaneConfig.parseKeys(data1.substring("KEY:".length())));
                } else if (data1.equals("MORE_OPTIONS")) {
                    //More option will send the next set of data. No need escape key
                    FastLane.dataNeeded(FastLane.getMultipleDataNeededOptions(), FastLane.getMultipleSelectionStartIndex() + FastLaneConfig.getDataNeededMaxButtons() - 1);
                } else {
                    FastLane.setMultipleSelectionStartIndex(null); // Reset index here
                    if (FastLane.isChangePriceInProgress()) {
                        // While a price change is in progress, the typed value is recorded as the
                        // reason code for the item number stored by `voidItem` through
                        // `setChangePriceQtyItemNumber`.
                        FastLane.setItemChangePriceReasonCodeMap(FastLane.getChangePriceQtyItemNumber(), data1);
                    }
                    DeviceHelper.sendLine(data1);
                }
            } else {
                DeviceHelper.swipe(data1, data2);
            }
        }
    }

    /**
     * Only `Confirmation` is read. A 0 sends escape, and a 1 types the user and password saved by
     * `processValidateUserId`. The wait flag is cleared in every case, even when the field is
     * missing.
     */
    private void processSupervisorAuthorizationReply(Message msg) {
        Boolean confirmation = null;

        for (Field field : msg.getFields().getField()) {
            if (field.getName().equals("Confirmation")) {
                confirmation = (Integer.parseInt(field.getValue()) != 0);
            }
        }

        if (confirmation == null) {
            Log.group(getClass()).error("Confirmation field not found, cannot process");
        } else if (confirmation == FALSE) {
            DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
        } else if (confirmation == TRUE) {
            // last entered user/password is sent
            DeviceHelper.sendLine(FastLane.getLastUser());
            DeviceHelper.sendLine(FastLane.getLastPassword());
        }

        FastLane.setWaitSupervisorAuthorization(false);
    }

    /**
     * With an active transaction, the handler enters the `VOID_TRANSACTION` state and presses
     * cancel, unless voiding is disabled by configuration, in which case it only reports the void.
     * With no active transaction, it resets GUI flags and reports both a void and the end of the
     * transaction straight away.
     */
    private void processVoidTransaction() {
        Transaction tran = (Transaction) Struc.tra;
        if (tran.isActive()) {
            if (!FastLaneConfig.isDisabledVoidTransaction()) {
               SelfCheckoutState.currentState().changeState(VOID_TRANSACTION);
               doCancelTicket();
            } else {
               FastLane.transactionVoided();
            }
        } else {
            //There is no active transaction. End the current transaction now.
            GuiEventManager.get().publishGuiEvent(new GuiEvent("Gui.ResetFlags")); //Reset any global flags in the Gui.
            FastLane.transactionVoided();
            FastLane.endTransaction();
        }
    }

    private void doCancelTicket() {
        DeviceHelper.sendKey(FastLaneConfig.getCancelKey());
    }

    private void processSuspendTransaction() {
        DeviceHelper.sendKeys(FastLaneConfig.getSuspendKeys());
    }

    /**
     * Called from `getMessage` for every message but acts only on `Tender`. It stores the tender
     * type and marks a tender in progress. The `assert` is checked only when the JVM runs with
     * assertions enabled.
     */
    private void setTenderStatus(Message msg) {
        if (msg.getName().equals("Tender")) {

            String tenderType = null;
            for (Field field : msg.getFields().getField()) {
                if (field.getName().equals("TenderType")) {
                    tenderType = field.getValue();
                }
            }

            if (tenderType == null) {
                Log.group(getClass()).error("Incomplete Tender message, cannot set status.");
                return;
            }

            FastLane.setLastTenderType(tenderType);
            assert !FastLane.isTenderInProgress();
            FastLane.setTenderInProgress(true);
        }
    }

    /**
     * `Denomination` fields are applied while scanning, so they take effect even if the message is
     * then dropped as incomplete. Only `Cash` is carried out, by typing the amount. Any other
     * tender type is rejected back to the controller.
     */
    private void processTender(Message msg) {
        String tenderType = null;
        String tenderAmount = null;

        for (Field field : msg.getFields().getField()) {
            if (field.getName().equals("TenderType")) {
                tenderType = field.getValue();
            } else if (field.getName().equals("Amount")) {
                tenderAmount = field.getValue();
            } else if (field.getName().startsWith("Denomination")) {
                processTenderDenomination(field);
            }
        }

        if (tenderType == null || tenderAmount == null) {
            Log.group(getClass()).error("Incomplete Tender message, cannot process.");
            return;
        }

        if (tenderType.equals("Cash")) {
            // only cash is supported
            DeviceHelper.sendLine(tenderAmount);
        } else {
            Log.group(getClass()).warn("Unsupported tender type: " + tenderType);
            FastLane.tenderRejected();
        }
    }

    private void processTenderDenomination(Field field) {
        // Example: <Field name="Denomination.1" value="500" />
        // Set the denomination value to each TenderLevel instance.
        try {
            // For example, `Denomination.1` splits into two parts and sets tender level 1's
            // denomination from the value. A three-part name sets that level's `Level` from the
            // value as an enum name. A missing index, a non-numeric value or an unknown enum name
            // throws and is logged below.
            String[] split = field.getName().split("\\.");
            int index = Integer.parseInt(split[1]);

            if(split.length == 2) {
                FastLane.getTenderLevel(index).setDenomination( Integer.parseInt(field.getValue()) );
            } else if( split.length == 3 ) {
                FastLane.getTenderLevel(index).setLevel(TenderLevel.Level.valueOf( field.getValue() ));
            } else {
                Log.group(getClass()).error("Unexpected Denomination: " +  field.getName());
            }

        } catch (RuntimeException e) {
            Log.stackTrace(ERROR, getClass(), e);
        }
    }

    /**
     * Tender mode is entered only for a non-zero total: the state is changed, version reporting in
     * totals is flagged, and the total key is pressed. A zero total is reported to the attendant
     * as an `ENTER_TENDER_MODE` transaction exception with the configured error text.
     */
    private void processEnterTenderMode() {
        Transaction tran = (Transaction) Struc.tra;
        if (tran.getTotal() != 0) {
            SelfCheckoutState.currentState().changeState(ENTER_TENDER_MODE);
            SelfCheckoutState.currentState().setStateParamAsBool("SendVersionInTotals", true);
            DeviceHelper.sendKey(FastLaneConfig.getTotalKey());
        } else {
            FastLane.transactionException(FastLane.TransactionExceptionType.ENTER_TENDER_MODE, 1, FastLaneConfig.getAmountToLittleError(), FastLane.Destination.attendant);
        }
    }

    /**
     * `Scanned` defaults to true when absent, and only the value "1" keeps it true. `Quantity`,
     * `Weight`, `Price` and `TareCode` must be numeric, or the whole message is dropped with a
     * logged exception.
     */
    private void processItemMessage(Message msg) throws InterruptedException {
        String upc = null;
        boolean scanned = true;
        Integer quantity = null;
        Integer weight = null;
        Long price = null;

        for (Field field : msg.getFields().getField()) {
            if (field.getName().equals("UPC")) {
                upc = field.getValue();
            } else if (field.getName().equals("Scanned")) {
                scanned = field.getValue().equals("1");
            } else if (field.getName().equals("Quantity")) {
                quantity = Integer.parseInt(field.getValue());
            } else if (field.getName().equals("Weight")) {
                weight = Integer.parseInt(field.getValue());
            } else if (field.getName().equals("Price")) {
                price = Long.parseLong(field.getValue());
            } else if (field.getName().equals("TareCode")) {
                // The tare code is stored during the scan, before the UPC and state checks, so it
                // is set even for an item that is later rejected.
                FastLane.setTareCode(Integer.parseInt(field.getValue()));
            } else {
                Log.group(getClass()).warn("Unexpected field " + field.getName() + "=" + field.getValue());
            }
        }

        if (upc == null) {
            Log.group(getClass()).warn("Only Items by UPC are supported.");
            return;
        }

        // The item is refused when the POS is busy, input is still queued or a modal panel is
        // open. The UPC is stored before this check, so it is set even for a refused item.
        FastLane.PosState state = FastLane.getStablePosState(10, 100L);
        FastLane.setUpc(upc);

        if (state == busy || !Action.input.isEmpty() || Action.gui.panel.getModal() != null) {
            FastLane.itemExceptionInvalidState();
            return;
        }

        // A quantity is pre-entered on the item structure only for counts above 1 without a
        // weight. For example, `Quantity`=3 with no weight sets `qty` 3, while `Quantity`=1 leaves
        // it alone.
        if (quantity != null && quantity > 1 && weight == null) {
            Struc.itm.qty = quantity;
            Struc.itm.quantityEntered = true;
        }
        // Each per-item `FastLane` value is overwritten on every item, so null clears whatever the
        // previous item left behind.
        FastLane.setQuantity(quantity);
        FastLane.setWeight(weight);
        FastLane.setWeightRequired(false);
        FastLane.setPrice(price);
        FastLane.setRequiredAge(null);
        // True only while nothing has been sold yet. The next message's `getMessage` clears it
        // again.
        FastLane.setIgnoreEndTransaction(FastLane.getItemSoldCount() == 0);
        FastLane.setItemInProgress(true);
        if (scanned) {
            DeviceHelper.scan(upc);
        } else {
            DeviceHelper.sendLine(upc);
        }
    }

    /**
     * `LaneNumber` is accepted and ignored. User and password are typed as two lines, in that
     * order, and a message missing either is dropped.
     */
    private void processSignOnMessage(Message msg) {
        String user = null;
        String pass = null;

        for (Field field : msg.getFields().getField()) {
            if (field.getName().equals("UserId")) {
                user = field.getValue();
            } else if (field.getName().equals("Password")) {
                pass = field.getValue();
            } else if (field.getName().equals("LaneNumber")) {
                //not used
            } else {
                Log.group(this.getClass()).warn("Unexpected field " + field.getName() + "=" + field.getValue());
            }
        }
        if (user == null || pass == null) {
            Log.group(this.getClass()).error("Incomplete SignOn message, cannot process.");
            return;
        }
        DeviceHelper.sendLine(user);
        DeviceHelper.sendLine(pass);
    }

    /**
     * Uses only the first available option: release a waiting shutdown latch, else press the
     * configured shutdown key, else wait for a stable state and trigger the `GdSigns` action with
     * 0.
     */
    private void processShutdown() throws InterruptedException {

        if (FastLane.getShutdownLatch() != null) {
            FastLane.getShutdownLatch().countDown();

        } else if (FastLaneConfig.getShutdownKey() != null) {
            DeviceHelper.sendKey(FastLaneConfig.getShutdownKey());

        } else {
            FastLane.getStablePosState(10, 500L);
            // send normal shutdown
            Action.get(GdSigns.class).action2(0);
        }
    }

    /**
     * Expects `Denomination`/`Count` pairs in order; each `Count` closes the current pair. Counts
     * for a repeated denomination are added together, and denomination 0 is dropped. For example,
     * 500×2 then 500×3 gives {500=5}. The map keeps the order in which denominations were first
     * seen, and the asserts check the pairing only when assertions are enabled.
     */
    private Map<Integer, Integer> createDenomCountMap(Message msg) {
        Map<Integer, Integer> denomTotalMap = new LinkedHashMap<>();

        Integer denom = null;
        Integer count = null;
        for (Field field : msg.getFields().getField()) {
            if (field.getName().startsWith("Denomination")) {
                assert denom == null && count == null;
                denom = Integer.valueOf(field.getValue());
            } else if (field.getName().startsWith("Count")) {
                assert denom != null && count == null;
                count = Integer.valueOf(field.getValue());

                if (denom == 0) {
                     Log.group(getClass()).error("Received denomination 0 from SSCO, ignoring.");
                } else {
                    if (denomTotalMap.get(denom) == null) {
                        denomTotalMap.put(denom, count);
                    } else {
                        denomTotalMap.put(denom, denomTotalMap.get(denom) + count);
                    }
                }
                denom = null;
                count = null;
            }
        }
        return denomTotalMap;
    }

    /**
     * The counts, the in-transaction flag and the transaction number (as text) are all stored
     * before the loan keys are injected.
     */
    private void processLoan(Message msg) {
        Map<Integer, Integer> denomCountMap = createDenomCountMap(msg);
        FastLane.setDenominationCountMap(denomCountMap);
        FastLane.setInTransaction(true);
        FastLane.setTransactionNumber("" + RunTime.get().terminal.getTransactionNumber());
        DeviceHelper.sendKeys(FastLaneConfig.getLoanKeys());
    }

    /**
     * Does the same as a loan, but injects the configured pickup keys.
     */
    private void processPickup(Message msg) {
        Map<Integer, Integer> denomCountMap = createDenomCountMap(msg);
        FastLane.setDenominationCountMap(denomCountMap);
        FastLane.setTransactionNumber("" + RunTime.get().terminal.getTransactionNumber());
        FastLane.setInTransaction(true);
        DeviceHelper.sendKeys(FastLaneConfig.getPickupKeys());
    }

    /**
     * Only the first tender entry (`TenderType.1`/`Amount.1`) is read. A non-`Cash` balance is
     * logged and gets no reply.
     */
    private void processBalance(Message msg) {
        String tenderType = null;
        Long amount = null;

        for (Field field : msg.getFields().getField()) {
            if (field.getName().equals("TenderType.1")) {
                tenderType = field.getValue();
            } else if (field.getName().equals("Amount.1")) {
                amount = Long.valueOf(field.getValue());
            }
        }

        if (tenderType == null || amount == null) {
            Log.group(this.getClass()).error("Incomplete Balance message, cannot process.");
            return;
        }

        if (!tenderType.equals("Cash")) {
            Log.group(this.getClass()).error("Only Cash is supported");
            return;
        }
        FastLane.balance(amount);
    }

    /**
     * When `Command.1` is absent the empty string is looked up. A command with configured keys
     * enters `REQUEST_COMMAND`, records the command name as a state parameter and injects the
     * keys. Otherwise only the built-in commands are tried.
     */
    private void processCommand(Message msg) {
        String command = "";

        for (Field field : msg.getFields().getField()) {
            if (field.getName().equals("Command.1")) {
                command = field.getValue();
            }
        }

        List<Integer> keys = FastLaneConfig.getCommandKey(command);
        // No keys -> check on some core commands - e.g. PrintLastSaleReceipt
        if (keys != null) {
            SelfCheckoutState.currentState().changeState(REQUEST_COMMAND);
            SelfCheckoutState.currentState().setStateParam("CommandRequest", command);
            DeviceHelper.sendKeys(keys);
        } else {
            boolean processed = processCoreCommands(command);

            if (!processed) {
                Log.group(this.getClass()).error("No keys configured for command: " + command);
            }
        }
    }

    /**
     * `PrintLastSaleReceipt` is the only command recognised here; anything else returns false and
     * is logged by the caller.
     */
    private boolean processCoreCommands(String command) {
        if (command.equals("PrintLastSaleReceipt")) {
            FastLane.reprintLastReceiptList();
            return true;
        }

        return false;
    }

    //shared with other messages
    public void voidItem(String upc, int itemNumber) {

        try {
            int absoluteNumber = FastLane.getItemNumber(itemNumber); //always change to absolute number if possible
            int currentItemNumber = absoluteNumber < 0 ? itemNumber : absoluteNumber;
            int posDif = calculatePositionDiff(upc, currentItemNumber);

            // The item number and UPC are stored before any key is sent. `processDataNeededReply`
            // uses this item number to record a price-change reason code.
            FastLane.setChangePriceQtyItemNumber(itemNumber);
            FastLane.setVoidItemUpc(upc);

            while (posDif != 0) {
                int key;
                if (posDif > 0) {
                    key = FastLaneConfig.getDownKey();
                    posDif--;
                } else {
                    key = FastLaneConfig.getUpKey();
                    posDif++;
                }
                DeviceHelper.sendKey(key);
                Thread.yield();
            }

            SelfCheckoutState.currentState().changeState(VOID_ITEM);
            DeviceHelper.sendKey(FastLaneConfig.getErrorCorrectKey());
        } catch (RuntimeException e) {
            Log.stackTrace(ERROR, getClass(), e);
        }
    }

    /**
     * Needs `UPC`, `ItemNumber` and `NewPrice`; a non-numeric value is logged and left null, so
     * the message is dropped.
     */
    private void processChangeItemPrice(Message msg) {
      String upc = null;
      Integer itemNumber = null;
      Integer newPrice = null;

      for (Field field : msg.getFields().getField()) {
          if (field.getName().equals("UPC")) {
              upc = field.getValue();
          } else if (field.getName().equals("ItemNumber")) {
              try {
                  itemNumber = Integer.valueOf(field.getValue());
              } catch (RuntimeException e) {
                  Log.stackTrace(ERROR, getClass(), e);
              }
          } else if (field.getName().equals("NewPrice")) {
              try {
                  newPrice = Integer.valueOf(field.getValue());
              } catch (RuntimeException e) {
                  Log.stackTrace(ERROR, getClass(), e);
              }
          }
      }
      if (upc == null || itemNumber == null || newPrice == null) {
          Log.group(getClass()).error("Incomplete message, cannot process.");
          return;
      }
      FastLane.setUpc(upc);

      if(itemNumber!=null) {
        int itemQuantity = 0;
        // For a weighted item only the weight is stored, and `itemQuantity` stays 0. Otherwise the
        // quantity is taken from an earlier quantity change if there is one, else from the sold
        // quantity.
        Integer weight = FastLane.getItemSoldWeight(itemNumber);
        if (weight != null) {
          FastLane.setWeight(weight);
        } else {
          itemQuantity = FastLane.hasQuantityChange(itemNumber) ? FastLane.getChangedQuantity(itemNumber) : FastLane.getItemSoldQuantity(itemNumber); //check if item already had qty change
          FastLane.setQuantity(itemQuantity);
        }
        // Here only item number 0 counts as not found. The reply goes out through
        // `sendItemChangePrice` with the configured or `Mnemo` info 27 text.
        if (itemNumber == 0) {
          String errorMsg = FastLaneConfig.getCannotFindItemInTransactionError();
          if (errorMsg == null) {
            errorMsg = Mnemo.getInfo(27);
          }
          FastLane.sendItemChangePrice(errorMsg, itemNumber, newPrice);
          return;
        }
        //check quantity and price limits
        if((weight == null && itemQuantity > FastLaneConfig.getMaxQuantity()) || ((newPrice * itemQuantity) > FastLaneConfig.getMaxPrice())){
          FastLane.sendItemChangePrice(FastLaneConfig.getMaxQuantityPriceError(), itemNumber, newPrice);
          return;
        }
        if (itemQuantity > 1) {
          FastLane.setQuantityInPriceOverride(itemQuantity); //needs to be set before price change
        }
      }

      // Set before the grid selection, so a following `DataNeededReply` stores its value as the
      // price-change reason code.
      FastLane.setChangePriceInProgress(true);
      //account for the additional lines of the customer sale description
      if (RunTime.get().transaction.isCustomerSalesTransaction()) {
        // From here on `itemNumber` holds the shifted grid row; `voidItem`, the log line and the
        // price map all receive that value.
        itemNumber += FastLaneConfig.getLinesForCustomerSalesDescription();
      }
      voidItem(upc, itemNumber); //select an item in grid

      FastLane.setUpc(upc);
      FastLane.setPriceOverrideAmt(newPrice.toString());
      Log.group(AutomationApiHandler.class).info("Change Price Item Number:"+ itemNumber + " newPrice:"+newPrice);
      FastLane.setItemChangePriceMap(itemNumber, (long) newPrice);
      if (FastLane.hasQuantityChange(itemNumber)) {
        FastLane.setQuantityInPriceOverride(FastLane.getChangedQuantity(itemNumber));
      }
      //wait for the item to be selected in the items grid first
      try {
        // Waits for the configured delay before pressing override. If interrupted, it restores the
        // flag and presses the override key anyway.
        Thread.sleep(FastLaneConfig.getDelayChangePriceKey());
      } catch (InterruptedException e) {
        Log.stackTrace(ERROR, getClass(), e);
        Thread.currentThread().interrupt();
      }
      // A configured key list takes precedence over the single price-override key.
      if (FastLaneConfig.getPriceOverrideKeys() == null) {
        DeviceHelper.sendKey(FastLaneConfig.getPriceOverrideKey());
      } else {
        DeviceHelper.sendKeys(FastLaneConfig.getPriceOverrideKeys());
      }
    }


  /**
   * Needs `UPC`, `ItemNumber` and `Quantity`. The new quantity is stored before the checks, so it
   * is set even when the change is refused.
   */
  private void processChangeItemQuantity(Message msg) {
    String upc = null;
    Integer itemNumber = null;
    Integer quantity = null;
    for (Field field : msg.getFields().getField()) {
      if (field.getName().equals("UPC")) {
        upc = field.getValue();
      } else if (field.getName().equals("ItemNumber")) {
        try {
          itemNumber = Integer.valueOf(field.getValue());
        } catch (RuntimeException e) {
          Log.stackTrace(ERROR, getClass(), e);
        }
      } else if (field.getName().equals("Quantity")) {
        try {
          quantity = Integer.valueOf(field.getValue());
        } catch (RuntimeException e) {
          Log.stackTrace(ERROR, getClass(), e);
        }
      }
    }
    if (upc == null || itemNumber == null || quantity == null) {
      Log.group(getClass()).error("Incomplete message, cannot process.");
      return;
    }
    FastLane.setQuantity(quantity);
    FastLane.setUpc(upc);

    if (itemNumber != null) {
      if (itemNumber == 0) {
        String errorMsg = FastLaneConfig.getCannotFindItemInTransactionError();
        if (errorMsg == null) {
          errorMsg = Mnemo.getInfo(27);
        }
        FastLane.sendItemChangeQuantity(errorMsg, itemNumber);
        return;
      }
      //check quantity and price limits, including a previous price change
      if (quantity > FastLaneConfig.getMaxQuantity() || (FastLane.hasPriceChange(itemNumber) && (quantity * FastLane.getChangedPrice(itemNumber)) > FastLaneConfig.getMaxPrice())) {
        FastLane.sendItemChangeQuantity(FastLaneConfig.getMaxQuantityPriceError(), itemNumber);
        return;
      }
    }

    // The flag is set and the grid row is shifted for customer-sales lines before `voidItem`
    // selects the item. The UPC and quantity are stored again after the delay.
    FastLane.setChangeQuantityInProgress(true);
    if (RunTime.get().transaction.isCustomerSalesTransaction()) {
      itemNumber += FastLaneConfig.getLinesForCustomerSalesDescription();
    }
    voidItem(upc, itemNumber);
    //wait for the item to be selected in the items grid first
    try {
      Thread.sleep(FastLaneConfig.getDelayChangePriceKey());
    } catch (InterruptedException e) {
      Log.stackTrace(ERROR, getClass(), e);
      Thread.currentThread().interrupt();
    }
    FastLane.setUpc(upc);
    FastLane.setQuantity(quantity);

    Log.group(AutomationApiHandler.class).info("Change Quantity Item Number:"+ itemNumber + " newPrice:"+FastLane.hasPriceChange(itemNumber));
    // An earlier price change is re-applied at the new quantity. Otherwise, if `FastLane` holds a
    // non-zero price and configuration asks for it, that price's absolute value is used as the
    // override. In every other case the quantity digits are typed, for example "3", followed by
    // the quantity key.
    if(FastLane.hasPriceChange(itemNumber)) {
      FastLane.setPriceOverrideAmt(FastLane.getChangedPrice(itemNumber).toString());
      FastLane.setQuantityInPriceOverride(quantity);
      DeviceHelper.sendKey(FastLaneConfig.getPriceOverrideKey());
    } else if(FastLane.getPrice() != 0 && FastLaneConfig.isUseSalePriceOnQuantityChange()) {
      //item was on sale prior to qty change
      FastLane.setPriceOverrideAmt(String.valueOf(Math.abs(FastLane.getPrice())));
      FastLane.setQuantityInPriceOverride(quantity);
      DeviceHelper.sendKey(FastLaneConfig.getPriceOverrideKey());
    } else {
      DeviceHelper.sendKeys(quantity.toString());
      DeviceHelper.sendKey(FastLaneConfig.getQuantityKey());
    }
  }

}
