/*
 * Coordinates supervisor authorizations between the point-of-sale terminal and an ESS message
 * server, and passes news messages between the cashier and that server. The constructor builds one
 * PendingAuthorizations list and shares it with both the EssMessages sender and the
 * EssMessageConsumer, so requests recorded here and states changed by incoming responses meet in
 * the same list. authorizeSupervisor records each request. Synchronous ones are sent at once and
 * resolved on the spot, while asynchronous ones wait until sendPending attaches an item and sends
 * them. Before a transaction closes, validateAutorizations lets a supervisor settle what is still
 * open through a selection list, re-enters rejected items through GdPrice and then clears the
 * list. onEvent closes open dialogs when a server response arrives, shows news and voids open
 * server requests when a transaction ends or is cancelled.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.ess.Message;
import com.norsarel.asr.xml.ess.ReceiveNews;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as an Action, whose action1 to action5 entry points give key-driven access to reconnect,
 * the authorization list and news, and as its own event listener.
 */
class EssService extends Action implements IEventListener {

    /**
     * Built over the same server and authorizations objects, so incoming responses update the list
     * this class reads; it also buffers the news that showNews takes.
     */
    private final EssMessageConsumer listener;
    private final EssMessages server;
    private final PendingAuthorizations authorizations;
    private final EssConfig config;
    public static final String E_UNKNOWN = "---- unknown ----";
    public static final String E_EVENT_AUTHORIZATION = "Event";
    public static final String E_OPEN_CASHDRAWER = "OpenCashdrawer";
    public static final String E_SALES_QUALIFICATIONS = "SalesQualifications";
    public static final String E_TENDER_HOTVAL = "TenderHotval";
    public static final String E_TENDER_BANK = "TenderBank";
    public static final String E_TENDER = "Tender";
    public static final String E_TENDER_OUT_RANGE = "TenderOutRange";
    public static final String E_TENDER_CHANGE_DUE_OVERLIMIT = "TenderChangeDue";
    public static final String E_TENDER_AMOUNT_OVERLIMIT = "TenderAmount";
    public static final String E_DATAENTRY = "Dataentry";
    public static final String E_DIFERENCE = "Diference";
    public static final String E_ITEM_MGR_ERROR_CORRECT = "ItemManagerErrorCorrect";
    public static final String E_ITEM_MGR_VOID = "ItemManagerVoid";
    public static final String E_ITEM_MGR_PRICE_OVERRIDE = "ItemManagerOverride";
    public static final String E_ITEM_MGR_RESTRICTION = "ItemManagerRestriction";
    public static final String E_ERROR_CORRECT_ITEM = "ErrorCorrectItem";
    public static final String E_VOID_ITEM = "VoidItem";
    public static final String E_PRICE_OVERRIDE_ITEM = "PriceOverrideItem";
    public static final String E_AUTHORIZATION_FUNCTION = "AuthorizationFunction";
    public static final String E_ESS_AUTHORIZATION = "EssAuthorization";
    public static final String E_CREDIT_VOUCHER = "CreditVoucher";
    public static final String E_EVENT_SUPERVISOR = "EventSupervisor";
    public static final String E_EFT_OFFLINE="EftOffline";
    public static final String E_TRANSACTION_SUPERVISOR="TrxSupervisor";
    public static final String E_VALIDATION_REPRINT = "ValidationReprint";
    public static final String E_CANCEL_TRANSACTION = "CancelTransaction";

    public static EssService instance;
    /**
     * Set only while the manual-wait dialog is open, so onEvent can close it from outside when a
     * response arrives; null at all other times.
     */
    private ModalShow dlgAutorization = null;
    /**
     * Set only while the authorization selection list is open, so onEvent can end it and have it
     * redrawn with the updated states.
     */
    private ModalSelection dlgAuthorizations = null;
    /**
     * Call counter shared by all instances, used to throttle updateStatusLabel while no ESS server
     * is available.
     */
    private static int countDisplayStatus = 0;

    public IEssFormatMessage essFormatMessage;

    /**
     * Order matters: the authorizations list and the server must exist before the consumer, which
     * is given both. Registering as a listener here is what routes transaction and response events
     * to onEvent.
     */
    EssService(String ip, int port, int timeout) {
        authorizations = new PendingAuthorizations();
        server = new EssMessages(ip, port, timeout);
        listener = new EssMessageConsumer(server, authorizations);
        config = new EssConfig();
        addEventListener(this);
    }

    /**
     * Must run after construction, since messages are only consumed once the consumer is started.
     */
    void init() {
        listener.start();
    }

    /**
     * Acts only on entries of type -1, 0 or 3, the same types the manual loops treat as still
     * open. It voids the request on the server, then marks the entry state 4 and internal so
     * showAuthorizations leaves it out. Any other type is left untouched.
     */
    public void cancelAuthorization(int idMessage) {
        Log.group(GdSigns.class).info("ESS::cancelAuthorization: " + idMessage);
        Authorization authorization = authorizations.getById(idMessage);
        if (authorization.getType() == -1 || authorization.getType() == 0 || authorization.getType() == 3) {
            server.sendVoidAuthorizationRequirement(idMessage);
            authorizations.setAuthorizationState(idMessage, 4, "AUTORIZACION INTERNA");
            authorizations.setInternal(idMessage, true);
        }
    }

    /**
     * Same as the four-argument form with no item attached, so an asynchronous request made this
     * way carries a null item until sendPending sets one.
     */
    public ErrorCode authorizeSupervisor(Message message, boolean changeStatus, String text) {
        return authorizeSupervisor(message, changeStatus, null, text);
    }

    /**
     * Four paths by mode and priority, where priority 1 is synchronous. Local synchronous requests
     * are sent, then resolved at once by a local supervisor prompt, marked state 4 (approved) or 5
     * (rejected) and notified. Remote synchronous requests are sent and then block in
     * waitAuthorization. Asynchronous requests of either mode are only stored with the item, to be
     * sent by sendPending, and ok is returned right away.
     */
    public ErrorCode authorizeSupervisor(Message message, boolean changeStatus, Itemdata item, String text) {
        Log.group(GdSigns.class).info("ESS::Authorization: Type=" + message.getCode() + ", Mode=" + message.getAuthorizationMode() + ", Priority=" + message.getPriority());

        // Reconnects before any request is sent, so synchronous requirements sent further down go
        // over a live connection when possible.
        if (!server.getConnection().isConnected()) {
            server.reconnect();
        }
        // Clears the terminal's supervisor fields so that any supervisor number used after the
        // prompt comes from this authorization and not an earlier one.
        clearSupervisor(RunTime.get().terminal);

        // The literal is compared first, so a null mode falls into the remote branch instead of
        // throwing.
        if ("local".equals(message.getAuthorizationMode())) {
            if (message.getPriority() == 1) { // Synchronous
                // The message's own text, when not empty, replaces the caller's text, both for the
                // stored request and for the prompt.
                if (message.getText() != null && message.getText().length() > 0) {
                    text = message.getText();
                }
                int id = getEssService().authorizeLocalSynchronous(message.getCode(), message.getPriority(), text, 0);
                ErrorCode sts = GdSigns.chk_autho_base(message.getCode(), text, changeStatus, false);
                // The outcome is written to the list before notifying, so the notification carries
                // the updated entry. The supervisor number is sent only on approval and 0
                // otherwise.
                authorizations.setAuthorizationState(id, sts.isOk() ? 4 : 5, "SUPERVISOR MANUAL");
                server.sendLocalAuthorizationNotification(authorizations.getById(id), sts.isOk() ? ctl.sup_nbr : 0, sts.isOk()); // Send directly when sync
                return sts;
            } else {
                getEssService().authorizeLocalAsynchronous(message.getCode(), message.getPriority(), item);
            }
        } else {
            if (message.getPriority() == 1) { // Only sync
                int id = getEssService().authorizeRemoteSynchronous(message.getCode(), message.getPriority(), message.getText(), 0);
                return getEssService().waitAuthorization(message.getText(), id);
            } else {
                getEssService().authorizeRemoteAsynchronous(message.getCode(), message.getPriority(), item);
            }
        }
        // Asynchronous paths report success now; their outcome is only settled later in
        // validateAutorizations.
        return ErrorCode.ok();
    }

    private void clearSupervisor(Term t) {
        t.sup = 0;
        t.sup_nbr = 0;
        t.sup_pers = 0;
        t.sup_name = "";
    }

    /**
     * Voids on the server only the entries still of type 0, then drops every entry locally
     * whatever its type, so the list is always empty afterwards.
     */
    private void clearAuthorizations() {
        if (authorizations.size() > 0) {
            Log.group(this.getClass()).debug("ESS::clearAuthorizations");
            for (int i = 0; i < authorizations.size(); i++) {
                Authorization authorization = authorizations.get(i);
                if (authorization.getType() == 0) {
                    server.sendVoidAuthorizationRequirement(authorization.getId());
                }
            }
            authorizations.clear();
        }
    }

    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {
        if (name.equals(ActionEvent.ESS_AUTHORIZATION_RESPONSE)) {
            Log.group(GdSigns.class).debug("ESS::onEvent: " + name + " DLG: " + dlgAutorization + ", " + dlgAuthorizations);
            // The -1 handed to modalMain matches the code waitAuthorization tests for, so it can
            // tell a response from a cashier closing the dialog.
            if (dlgAutorization != null) {
                dlgAutorization.key = 0;
                dlgAutorization.modalMain(-1);
            }
            // Ending the selection list lets the do-while in showAndAuthorize run again and redraw
            // the rows with the states the response just changed.
            if (dlgAuthorizations != null) {
                input.setKey(11);
                dlgAuthorizations.modalMain(0);
            }
            return null;
        }
        // News pops up only on these transaction events and only when remote ESS authorization is
        // enabled.
        if ((name.equals(ActionEvent.BEGIN_TRANSACTION)
                || name.equals(ActionEvent.END_TRANSACTION)
                || name.equals(ActionEvent.SALE_ITEM)
                || name.equals(ActionEvent.CANCEL_TRANSACTION))
                && getEssService() != null && GdSigns.remoteEssAuthorization) {
            showNews();
        }
        // ESS - Clear all authorization from server
        if (name.equals(ActionEvent.CANCEL_TRANSACTION)
                || name.equals(ActionEvent.END_TRANSACTION)) {
            // Runs after showNews for a cancel, so news is still shown before the pending requests
            // are voided.
            clearAuthorizations();
        }

        return null;
    }

    /**
     * Loops while the manual-wait dialog is closed by server responses. If the entry is found with
     * type 1 it returns ok, and with type 2 it returns the ESS pending code. With any other type
     * it falls back to a local supervisor prompt. If the entry is not found yet, it pauses and
     * reopens the dialog. If the cashier closes the dialog instead, the loop is left and the same
     * local prompt is used.
     */
    private ErrorCode waitAuthorization(String text, final int id) {
        while (true) {
            Log.group(this.getClass()).info("ESS::waitAuthorization");
            dlgAutorization = gui.modalFactory.createModalShow("com.norsarel.asr.ShowDlg", new Object[]{" AUTORIZACION MANUAL ", new Integer(1), new Boolean(true)}, GuiModalId.ESS_MANUAL_AUTHORIZATION);
            dlgAutorization.show("CLR");
            int code = dlgAutorization.code;
            dlgAutorization = null;
            // -1 means the dialog was closed by an ESS authorization response
            if (code != -1) {
                break;
            }
            // The consumer may not have updated the entry yet when the dialog closes, hence the
            // null case below that retries.
            Authorization auth = authorizations.getById(id);
            if (auth != null) {
                if (auth.getType() == 1) {
                    return ErrorCode.ok();
                }
                if (auth.getType() == 2) {
                    return ErrorCode.essPendiente();
                }
                // A response arrived but with a type that is neither accepted nor pending, so the
                // cashier is shown a wait notice before the local supervisor prompt.
                dlgAutorization = gui.modalFactory.createModalShow("com.norsarel.asr.ShowDlg", new Object[]{" ESPERAR SUPERVISOR ", new Integer(1), new Boolean(true)}, GuiModalId.ESS_WAIT_SUPERVISOR);
                dlgAutorization.show("CLR");

                /**
                 * Reset prompt waiting for authorization
                 */
                Basis.stsLine.init(text).show(IGdPos.DSP_DISPLAY_2);
                // end reset
                ErrorCode sts = GdSigns.chk_autho_base(getEssService().getConfig().getConfigMessageByName(E_ESS_AUTHORIZATION).getCode(), Mnemo.getInfo(38), true, true);
                // Same closing steps as the cashier-closed path after the loop: the local result
                // decides state 4 or 5, and the server is notified.
                authorizations.setAuthorizationState(id, sts.isOk() ? 4 : 5, "SUPERVISOR MANUAL");
                server.sendLocalAuthorizationNotification(authorizations.getById(id), sts.isOk() ? ctl.sup_nbr : 0, sts.isOk());
                return sts;
            } else {
                try {
                    // Pauses 300 ms before reopening the dialog, so a response that has not
                    // reached the list yet is looked up again instead of the loop spinning.
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    /* Nada */
                }
            }
        }

        /**
         * Reset prompt waiting for authorization
         */
        Basis.stsLine.init(text).show(IGdPos.DSP_DISPLAY_2);
        // end reset
        ErrorCode sts = GdSigns.chk_autho_base(getEssService().getConfig().getConfigMessageByName(E_ESS_AUTHORIZATION).getCode(), Mnemo.getInfo(38), true, true);
        authorizations.setAuthorizationState(id, sts.isOk() ? 4 : 5, "SUPERVISOR MANUAL");
        server.sendLocalAuthorizationNotification(authorizations.getById(id), sts.isOk() ? ctl.sup_nbr : 0, sts.isOk());
        return sts;
    }

    /**
     * Sends the asynchronous requests still waiting for an item, choosing the group by what the
     * item is. Void items send group 1, and non-void items with spf2 bit 0x80 send group 2; for
     * example spf2 0x81 takes the price-override path. Any other item sends nothing. Empty
     * asynchronous entries are pruned first, except the last one.
     */
    public void sendPending(Itemdata item) {
        Log.group(GdSigns.class).debug("ESS::sendPending:: " + authorizations.size());
        if (authorizations.size() > 0) {

            authorizations.eliminateAllEmptyAsynchronousExceptLast();
            Log.group(GdSigns.class).debug(authorizations.toString());

            if (item.isVoid()) {
                sendPendingVoidAuthorizations(item);
            } else {
                if ((item.getSpf2() & 0x80) > 0) {
                    sendPendingPriceOverrideAuthorizations(item);
                }
            }
        }
    }

    private void sendPendingVoidAuthorizations(Itemdata item) {
        // Fills the item's description into every not-yet-sent entry of group 1 and returns those
        // entries, which are each then sent. The same group number is what validateAutorizations
        // reads back with getRejectedByReason(1).
        List<Authorization> ids = authorizations.setDescriptionAllNotSentState(1, item);
        Iterator<Authorization> iter = ids.iterator();
        while (iter.hasNext()) {
            Authorization authorization = iter.next();
            server.sendAuthorizationRequirement(authorization);
        }
    }

    private void sendPendingPriceOverrideAuthorizations(Itemdata item) {
        // Same as the void case but for group 2, which validateAutorizations reverts with
        // getRejectedByReason(2).
        List<Authorization> ids = authorizations.setDescriptionAllNotSentState(2, item);
        Iterator<Authorization> iter = ids.iterator();
        while (iter.hasNext()) {
            Authorization authorization = iter.next();
            server.sendAuthorizationRequirement(authorization);
        }
    }

    /**
     * Stored as local and not sent; sendPending sends it once an item is known.
     */
    private void authorizeLocalAsynchronous(int code, int priority, Itemdata item) {
        authorizations.add(code, priority, false, item);
    }

    /**
     * Adds the entry and sends it at once, returning the new id so the caller can resolve it and
     * set its state.
     */
    private int authorizeLocalSynchronous(int code, int priority, String msg, long totamr) {
        int id = authorizations.add(code, priority, false, msg, totamr);
        server.sendAuthorizationRequirement(authorizations.getById(id));
        return id;
    }

    /**
     * Stored as remote and not sent until sendPending.
     */
    private void authorizeRemoteAsynchronous(int code, int priority, Itemdata item) {
        authorizations.add(code, priority, true, item);
    }

    /**
     * Adds and sends at once; the returned id is what waitAuthorization looks up when responses
     * arrive.
     */
    private int authorizeRemoteSynchronous(int code, int priority, String msg, long totamr) {
        int id = authorizations.add(code, priority, true, msg, totamr);
        server.sendAuthorizationRequirement(authorizations.getById(id));
        return id;
    }

    /**
     * Rejects every open entry (type 0, -1 or 3). The supervisor is prompted only until one change
     * succeeds; if the first prompt fails, the next open entry prompts again. Unlike
     * manualAuthorizeAll it keeps going after a failure. For example, with three open entries and
     * a failed first prompt, the second entry prompts again.
     */
    private void manualRejectAll() {
        // Avoid two prompts for authorization of the same Supervisor
        boolean askForSuperVisor = true;
        for (int i = 0; i < authorizations.size(); i++) {
            Authorization authorization = authorizations.get(i);
            if (authorization.getType() == 0 || authorization.getType() == -1 || authorization.getType() == 3) {
                //fila para rechazar
                if (manualAuthorize(i, false, askForSuperVisor)) {
                    askForSuperVisor = false;
                }
            }
        }
    }

    /**
     * Approves open entries in order with one supervisor prompt, but stops at the first failure,
     * leaving later entries open so showAndAuthorize keeps looping.
     */
    private void manualAuthorizeAll() {
        // Avoid two prompts for authorization of the same Supervisor
        boolean askForSuperVisor = true;
        for (int i = 0; i < authorizations.size(); i++) {
            Authorization authorization = authorizations.get(i);
            if (authorization.getType() == 0 || authorization.getType() == -1 || authorization.getType() == 3) {
                if (manualAuthorize(i, true, askForSuperVisor)) {
                    askForSuperVisor = false;
                } else {
                    // No se encuentra autorizado o no ha ingresado PIN.
                    return;
                }
            }
        }
    }

    /**
     * Here we will check if the Supervisor that needs to authorize the
     * operations is the same that was allready authorized or has the
     * appropriated Level
     *
     * @param index position in the pending authorizations
     * @param aut true to authorize, false to reject
     * @param askForSuperVisor ::boolean
     * @return true when the authorization state was changed
     */
    private boolean manualAuthorize(int index, boolean aut, boolean askForSuperVisor) {
        // With askForSuperVisor false no prompt runs and sts stays ok, so the level check uses the
        // supervisor number left by the earlier prompt in the same loop.
        Authorization authorization = authorizations.get(index);

            ErrorCode sts = ErrorCode.ok();
            if (askForSuperVisor) {
                sts = GdSigns.chk_autho_base(getEssService().getConfig().getConfigMessageByName(E_ESS_AUTHORIZATION).getCode(), Mnemo.getInfo(38), true, true);
                if (sts.isFailed()) {
                    // The failure is shown only for a failed prompt; a supervisor outside the
                    // level just returns false without a message.
                    gui.clearLink(Mnemo.getInfo(sts.getCode()), 1);
                }
            }
            if (sts.isOk()) {
                String level = getEssService().getConfig().getConfigMessageByName(E_ESS_AUTHORIZATION).getLevel();
                // Has no level ? everyone
                // Has at least one profile to current supervisor
                boolean supervisorInLevel = true;
                // A null level allows any supervisor; otherwise the number must fall in a profile
                // of one of the listed levels.
                if (level != null) {
                    supervisorInLevel = checkSupervisorLevel(ctl.sup_nbr, level);
                }
                if (supervisorInLevel) {
                    // State 4 is written when approving and 5 when rejecting, and the supervisor
                    // number is notified only on approval.
                    authorizations.setAuthorizationState(authorization.getId(), aut ? 4 : 5, "SUPERVISOR MANUAL");
                    server.sendLocalAuthorizationNotification(authorization, aut ? ctl.sup_nbr : 0, aut);
                    return true;
                }
            }
        return false;
    }

    /**
     * Display list of the authorizations
     *
     * @return 7 when the user exits the list, 0 otherwise
     */
    private int showAndAuthorize() {
        // An empty list returns 0 without showing anything, which validateAutorizations treats as
        // not exited.
        if (authorizations.size() == 0) {
            return 0;
        }
        do {
            int pos = showAuthorizations();
            Log.group(this.getClass()).debug("ESS::List position:: " + pos);
            if (pos >= 0) {
                // Positions beyond the entries encode the options. For example, with 3 entries, 3
                // approves all, 4 rejects all and 5 exits with 7. A negative position (nothing
                // chosen) falls through and the list is shown again.
                if (pos == authorizations.size() + 2) {
                    return 7; // SALIR
                } else if (pos == authorizations.size() + 1) { // RECHAZAR PENDIENTES
                    manualRejectAll();
                } else if (pos == authorizations.size()) { // AUTORIZAR PENDIENTES
                    manualAuthorizeAll();
                } else {
                    Authorization authorization = authorizations.get(pos);
                    // Entries already in state 4 are not prompted again when picked.
                    if (authorization.getType() != 4) {
                        manualAuthorize(pos, true, true);
                    }
                }
            }
        } while (!authorizations.isAllAcceptable()); // To run again the show !
        // Reached only once every entry is acceptable, so 0 means the list was settled and not
        // left.
        return 0;
    }

    /**
     * Authorization general screen
     *
     * @return index of the selected authorization, size, size + 1 or size + 2
     * of the <code>authorizations</code> for the options, or -1 for none
     */
    private int showAuthorizations() {
        // Lists only entries that are remote, asynchronous (priority above 1) and not internal,
        // numbered from 01. The list records each shown row's index in authorizations, and j
        // counts the shown rows so that the three options follow as rows j, j+1 and j+2.
        dlgAuthorizations = gui.modalFactory.createModalSelection("com.norsarel.asr.SelDlg", new Object[]{" AUTORIZACIONES "}, GuiModalId.ESS_AUTHORIZATIONS);
        int j = 0;
        ArrayList<Integer> list = new ArrayList<Integer>();

        for (int i = 0; i < authorizations.size(); i++) {

            Authorization authorization = authorizations.get(i);
            String status = authorization.getTypeAsString();
            if (!authorization.isModeIsRemote()) {
                if (authorization.getType() == -1 || authorization.getType() == 0) {
                    status = "SUPERVISOR LOCAL";
                }
            }

            // Only remote asynchronous authorizations are listed
            if (!authorization.isInternal() && authorization.isModeIsRemote() && authorization.getPriority() > 1) {

                // The status and reject text are appended only when an ESS server is available;
                // otherwise just the type and message are shown.
                dlgAuthorizations.add(2, Util.padLeft("" + (j + 1), 2, '0'),
                        authorization.getTypePretty() + " " + authorization.getMessage()
                        + (EssConfig.ESS_SERVER_AVAILABLE
                                ? " [" + status + "] - " + authorization.getRejectedMessage()
                                : ""));
                j++;
                list.add(new Integer(i));
            }
        }
        // Add modal options
        dlgAuthorizations.add(2, Util.padLeft("" + (j + 1), 2, '0'), "  AUTORIZAR PENDIENTES");
        dlgAuthorizations.add(2, Util.padLeft("" + (j + 2), 2, '0'), "  RECHAZAR PENDIENTES");
        dlgAuthorizations.add(2, Util.padLeft("" + (j + 3), 2, '0'), "  SALIR");
        dlgAuthorizations.setSize(14);
        input.setPrompt(Mnemo.getText(15));
        input.init(0, 2, 2, 0);//Espacio numerico, espacio alfanumerico, controlar si hay que procesar alfanumerico

        dlgAuthorizations.show("");

        int row = dlgAuthorizations.getSelectedIndex();
        dlgAuthorizations = null;
        // With no row picked, a typed number is used instead: an empty input gives -1, a number
        // outside 1 to j+3 gives -1, and a non-number shows an error and gives -1; otherwise
        // convertPostion maps it.
        if (row == -1) {
            if (input.isEmpty()) {
                return -1;
            }

            try {
                int p = input.scanNum(input.getNum());
                if (p < 1 || p > j + 3) {
                    return -1;
                }
                return convertPostion(p);

            } catch (NumberFormatException nfe) {
                gui.clearLink("OPCION INVALIDA", 1);
                return -1;
            }
        } else {
            // Picked rows are mapped back. For example, with 5 entries of which indexes 1 and 4
            // are shown (j = 2), row 0 gives 1, row 1 gives 4, row 2 gives 5 (approve all), row 3
            // gives 6 and row 4 gives 7 (exit).
            if (row == j) {
                return authorizations.size(); // Authorize Pendig
            }
            if (row == j + 1) {
                return authorizations.size() + 1; // Reject
            }
            if (row == j + 2) {
                return authorizations.size() + 2; // Exit
            }
            return list.get(row);
        }
    }

    /**
     * Translate position from Gui to position in list
     *
     * @param p position shown in the Gui, starting at 1
     * @return index in the <code>authorizations</code>, or size, size + 1 or
     * size + 2 for the options
     */
    private int convertPostion(int p) {
        int j = 0;
        for (int i = 0; i < authorizations.size(); i++) {
            Authorization authorization = authorizations.get(i);
            if (!authorization.isInternal() && authorization.isModeIsRemote() && authorization.getPriority() > 1) {
                if (p == ++j) {
                    return i;
                }
            }
        }
        return authorizations.size() + p - j - 1;
    }

    /**
     * Shows the received news to the cashier and marks them as read
     */
    void showNews() {
        // Does nothing while another modal is open, so news never stacks on top of a dialog.
        if (gui.panel.getModal() == null) {
            // Taking the news also empties the consumer's buffer, so with ckr_nbr at 0 this batch
            // is neither shown nor acknowledged.
            List<ReceiveNews> list = listener.getAndClearNews();
            if (ctl.ckr_nbr > 0) {
                Iterator<ReceiveNews> iter = list.iterator();
                while (iter.hasNext()) {
                    ReceiveNews news = iter.next();
                    // Each message is shown again until showMessage returns 1, and only then is it
                    // reported as read to the server.
                    for (int sts = 0; sts != 1; sts = gui.showMessage(news.getNewsMessage(), 1, true)) {
                    }
                    server.sendReadNews(news.getIDMessage());
                }
            }
        }
    }

    /**
     * Builds a three-character flag shown in status slot 6. The first is * when connected. The
     * second is P when some entry is not acceptable, R when all are acceptable but one is
     * rejected, and A otherwise. The third is N for news, which overrides W for a waiting
     * supervisor. Status and wait are filled only when there are authorizations; for example,
     * connected with a pending entry and news gives [*PN].
     */
    public void updateStatusLabel() {
        // Without ESS server the status is only refreshed every 9 calls
        if (!EssConfig.ESS_SERVER_AVAILABLE && countDisplayStatus++ < 8) {
            return;
        }
        // Also reset when a server is available, so a later loss of the server starts a fresh
        // nine-call cycle.
        countDisplayStatus = 0;
        boolean hasAuthorizations = authorizations.size() > 0;
        String labelConnected = "-";
        String labelWait = "-";
        String labelStatus = "-";
        if (server.getConnection().isConnected()) {
            // Esta conectado (no conectado)
            labelConnected = "*";
        }
        if (hasAuthorizations) {
            if (!authorizations.isAllAcceptable()) {
                labelStatus = "P"; // Autorizaciones pendientes
            } else if (authorizations.isOneRejectedStatus()) {
                labelStatus = "R"; // Autorizaciones rechazadas
            } else {
                labelStatus = "A"; // Autorizaciones aceptadas
            }
            if (authorizations.isOneWaitSuperVisor()) {
                labelWait = "W";
            }
            // News only shows as N while there are authorizations; with an empty list the third
            // flag stays -.
            if (listener.hasNews()) {
                labelWait = "N";
            }
        }

        // Update the main window of the Cashier.
        gui.panel.dspStatus(6, "[" + labelConnected + labelStatus + labelWait + "]", true, false);
    }

    /**
     * Main method where we must validate the autorizations
     *
     * @return false when the user left the list with pending authorizations
     */
    public boolean validateAutorizations() {
        Log.group(this.getClass()).info("ESS::validateAutorizations::");
        // Unlike sendPending this removes all empty asynchronous entries, including the last, so
        // requests that never got an item do not block validation.
        authorizations.eliminateAllEmptyAsynchronous();

        if (!authorizations.isAllAcceptable()) { // Pendientes, Rechazadas
            // Sent before the list opens; only a positive result (the exit code 7) stops the
            // validation.
            server.sendChangePriorityRequirement();

            int sts = showAndAuthorize();
            if (sts > 0) {
                return false;
            }
        } else if (authorizations.isOneRejected()) {
            // Show rejected 
            showAndAuthorize();
        }
        Log.group(this.getClass()).debug(authorizations.toString());

        if (!authorizations.isAllAuthorized()) { 
            // Set for the whole revert phase and released after both loops, so every item entry
            // below happens with it set.
            tra.setAuthorizationRevert(true);
            Log.group(this.getClass()).debug("ESS::Revert some operations");

            // Items rejected for reason 1 are reverted by voiding them
            List<Authorization> rejected = authorizations.getRejectedByReason(1);
            Iterator<Authorization> iter = rejected.iterator();
            while (iter.hasNext()) {
                Authorization element = iter.next();
                // Marking the entry reverted before re-entering the item means a second call to
                // this method skips it.
                if (element.getItem() != null && !element.isReverted()) {
                    element.setReverted(true);
                    itm = Itemdata.create();
                    Log.group(this.getClass()).debug("ESS::Item:: " + element.getItem().text);
                    Log.group(this.getClass()).debug("ESS::Spf1:: " + element.getItem().spf1);
                    
                    // Item Void 
                    int spf1 = element.getItem().spf1;
                    int anulationFlags = 0;
                    // Three cases on the two low spf1 bits. Neither set: bit 2 is added through
                    // anulationFlags, so 0 becomes 2. Both set: only bit 1 is cleared, so 3
                    // becomes 2. One set: both are cleared, so 1 or 2 becomes 0.
                    if ((spf1 & 2) == 0 && (spf1 & 1) == 0) {
                        // Si no tiene indicador de anulacion, no fue anulado.
                        anulationFlags |= 2;
                    } else if ((spf1 & 2) > 0 && (spf1 & 1) > 0) {
                        // Error anulacion ITEM
                        spf1 &= ~1;
                    } else {
                        spf1 &= ~3;
                    }
                    // Nunca insertar un anulacion cuando ya existen anulaciones
                    if (RunTime.get().transaction.isAnyVoidTransaction()) {
                        // Clears bits 0x4 and 0x8 whenever the transaction already holds a void,
                        // so none is added on top of it.
                        spf1 &= ~0xc;
                    }

                    // The local spf1 keeps the masked value without anulationFlags, which is what
                    // the check for a second entry further down reads.
                    itm.spf1 = spf1 | anulationFlags;
                    itm.generatedItem = true;
                    input.setPrompt("");
                    // Item key in the overridden price
                    input.reset(element.getItem().eanupc.trim());
                    itm.qty = element.getItem().qty;

                    itm.stat = element.getItem().stat;
                    itm.affectItemQuantity = true;//hack to not affect the quantity when the modifyPrice set the quantity.

                    if (element.getItem().isEnableDataEntryPrimaryKey()) {
                        itm.setAssignPriceFromPreviousDataEntry(true);
                        itm.addDataEntryValues(element.getItem().getDataEntryValues());
                    }
                    // When the barcode already carries the quantity, 1 is used so the barcode's
                    // quantity is not multiplied by the stored one.
                    if (quantityIncludedInBarcode(element.getItem(), element.getItem().getEanupc())) {
                        itm.qty = 1;
                    }
                    // Barcodes that carry the weight, or the amount of an amount-entry weighed
                    // item, are added with price 0 so the barcode provides it; other amount-entry
                    // items get their stored price.
                    if (weightIncludedInBarcode(element.getItem(), element.getItem().getEanupc())) {
                        RunTime.get().transaction.addItem(element.getItem().getEanupc().trim(),0L , itm);
                    } else if (isWeigthEnterAmountItem(element.getItem())) {
                        if (amountIncludedInBarcode(element.getItem().getEanupc())) {
                            RunTime.get().transaction.addItem(element.getItem().getEanupc().trim(), 0L, itm);
                        } else {
                            RunTime.get().transaction.addItem(element.getItem().getEanupc().trim(), element.getItem().getPrice(), itm);
                        }
                    } else {
                        int price = 0;
                        // For other items the price source is chosen: weighed items keep their
                        // decimals with prm set to 1, overridden items keep prpos, and items with
                        // no hashPrice send their price through prpov and the keyed input.
                        if (element.getItem().isWeight()) {
                            itm.prm = 1;//para que no valide en el peso.
                            itm.dec = element.getItem().dec;
                        } else if (element.getItem().isPriceOverride()) {
                            itm.prpos = element.getItem().prpos; //Colocar el precio ingresado al reiniciar
                        } else if (element.getItem().hashPrice == 0) {
                            itm.prpov = element.getItem().price;
                            price = element.getItem().price;
                        }

                        if (Action.get(GdPrice.class).action2(0).isOk()) {
                            if (GdPrice.needItemPriceAction7) {
                                // Spec 0 with the price put in the input is used only when a price
                                // was taken above; otherwise spec 1.
                                int spec = 1;
                                if (price > 0) {
                                    spec = 0;
                                    Basis.input.reset(String.valueOf(price));
                                }
                                ((GdPrice) Action.get(GdPrice.class)).action7NotEvent(spec);
                            }
                        } else {
                            // Cant add void sign
                            Log.group(this.getClass()).error("ESS::Cannot revert item: '" + element.getItem().eanupc + "'");
                        }
                    }
                    // Void price override item
                    if ((spf1 & 2) > 0) {
                        itm = Itemdata.create();
                        spf1 &= ~2;
                        itm.spf1 = spf1;
                        itm.generatedItem = true;
                        itm.affectItemQuantity = true; //hack to not affect the quantity when the modifyPrice set the quantity.
                        input.setPrompt("");
                        // Item key in the overridden price
                        input.reset(element.getItem().eanupc.trim());
                        itm.qty = element.getItem().qty;
                        if (Action.get(GdPrice.class).action2(0).isOk()) {
                            if (GdPrice.needItemPriceAction7) {
                                ((GdPrice) Action.get(GdPrice.class)).action7NotEvent(1);
                            }
                        } else {
                            // Cant add void sign
                            Log.group(this.getClass()).error("ESS::Cannot revert item: '" + element.getItem().eanupc + "'");
                        }
                    }
                } else {
                    Log.group(this.getClass()).warn("ESS::Item allready reverted");
                }
            }
            // Items rejected for reason 2 are added again and the modified item is voided
            rejected = authorizations.getRejectedByReason(2);
            Iterator<Authorization> viter = rejected.iterator();
            while (viter.hasNext()) {
                Authorization element = viter.next();
                if (element.getItem() != null && !element.isReverted()) {
                    element.setReverted(true);
                    // The copy is only used to work out the weighed flag (isWeight with ext 0) and
                    // the price before itm is replaced with a fresh item.
                    itm = element.getItem().copy();

                    boolean pesable = itm.isWeight() && itm.ext == 0;
                    long price = itm.prpos;
                    if (pesable) {
                        price = Basis.set_price(itm, price);
                    }
                    itm = Itemdata.create();
                    itm.qty = element.getItem().qty;
                    itm.generatedItem = true;
                    itm.affectItemQuantity = true; //hack to not affect the quantity when the modifyPrice set the quantity.

                    input.setPrompt("");
                    // Weighed items carry over their decimals and prm 1, as in the reason 1 loop.
                    if (pesable) {
                        itm.dec = element.getItem().dec;
                        itm.prm = 1;
                    }
                    // Item key in the overridden price
                    input.reset(element.getItem().eanupc.trim());
                    // Two entries: first the keyed barcode, then the original item copied with
                    // spf2 bit 0x80 cleared, spf1 bit 2 set and prpov 0. The second entry's result
                    // is checked and its error logged.
                    if (Action.get(GdPrice.class).action2(0).isOk()) {
                        if (GdPrice.needItemPriceAction7) {
                            ((GdPrice) Action.get(GdPrice.class)).action7NotEvent(1);
                        }
                        //Add new item with previous price override
                        itm = element.getItem().copy();
                        itm.setSpf2(itm.getSpf2() & ~0x80); //Colocar el SPF2
                        itm.spf1 |= 2;
                        itm.prpov = 0; // Por que no anula si llega con un valor
                        itm.generatedItem = true;
                        itm.affectItemQuantity = true; //hack to not affect the quantity when the modifyPrice set the quantity.
                        itm.stat = element.getItem().stat;
                        
                        // Clears bit 0x8 when the transaction already holds a void, matching the
                        // mask used in the reason 1 loop.
                        if (RunTime.get().transaction.isAnyVoidTransaction()) {
                            itm.spf1 &= ~8;
                        }
                        ErrorCode sts = ((GdPrice) Action.get(GdPrice.class)).action7NotEvent(1);
                        
                        if (sts.isAnyError()) {
                            Log.group(this.getClass()).error("Error removing modified item " + sts.getCode() + "=" + sts.getErrorString());
                            // Logs the entries of the error from index 2 up to index 9 at most,
                            // whatever the error's size.
                            for (int i = 2; i < Math.min(sts.getSize(), 10); i++) {
                                Log.group(this.getClass()).debug("at " + sts.get(i));
                            }
                        }
                    } else {
                        // Cannot add sign with overridden item
                        Log.group(this.getClass()).error("ESS::Cannot add item: '" + element.getItem().eanupc + "'");
                    }
                } else {
                    Log.group(this.getClass()).warn("ESS::Item allready reverted");
                }
            }

            // Release
            tra.setAuthorizationRevert(false);
        }
        // Also runs when everything was authorized, so a successful validation always leaves the
        // list empty and voids any type 0 entry on the server.
        clearAuthorizations();
        return true;
    }

    private boolean isWeigthEnterAmountItem(Itemdata item) {
        // A weighed item whose barcode rule type is '$' is treated as entering an amount.
        return item.isWeight() && this.getRuleType(item.getEanupc()) == '$';
    }


    /**
     * Reads the rule type from the second character of the 'P' rule that ean_special returns for
     * the barcode, and gives 0 when there is no rule, so none of the rule checks match.
     */
    private char getRuleType(String ean) {
        char ruleType = 0;
        String rule = ean_special('P', ean);
        if (rule != null) {
            ruleType = rule.charAt(1);
        }
        return ruleType;
    }

    private boolean amountIncludedInBarcode(String ean) {
        // True when the 'P' rule's mask info for the barcode is not 0.
        return GdPrice.getPluMskInfo(ean_special('P', ean), ean) != 0;
    }

    private boolean quantityIncludedInBarcode(Itemdata item, String ean) {
        // Quantity comes from the barcode for rule '*', or for '#' on an item that is not weighed,
        // and only when the mask info is not 0.
        return (this.getRuleType(item.getEanupc()) == '*'
                || (this.getRuleType(item.getEanupc()) == '#' && !item.isWeight()))
                && GdPrice.getPluMskInfo(ean_special('P', ean), ean) != 0;
    }

    private boolean weightIncludedInBarcode(Itemdata item, String ean) {
        // The counterpart of the quantity check: rule '.', or '#' on a weighed item, with non-zero
        // mask info. A '#' item therefore counts as weight or quantity depending on isWeight.
        return (this.getRuleType(item.getEanupc()) == '.'
                || (this.getRuleType(item.getEanupc()) == '#' && item.isWeight()))
                && GdPrice.getPluMskInfo(ean_special('P', ean), ean) != 0;
    }

    @Override
    public ErrorCode action1(int spec) {
        // Forces a reconnect whatever the current connection state.
        server.reconnect();
        return ErrorCode.ok();
    }

    @Override
    public ErrorCode action2(int spec) {
        // Opens the list outside validation; the exit code is ignored and nothing is reverted or
        // cleared here.
        showAndAuthorize();
        return ErrorCode.ok();
    }

    @Override
    public ErrorCode action3(int spec) {
        showNews();
        return ErrorCode.ok();
    }

    @Override
    public ErrorCode action4(int spec) {
        // Sends every configured News message whose code equals spec, so duplicate codes are each
        // sent and an unknown code sends nothing.
        List list = config.getMessageTypes();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Message msg = (Message) iter.next();
            if ("News".equalsIgnoreCase(msg.getType()) && spec == msg.getCode()) {
                server.sendSendNews(msg.getCode(), msg.getText(), msg.getPriority());
            }
        }
        return ErrorCode.ok();
    }

    @Override
    public ErrorCode action5(int spec) {
        // Shows only the configured News messages. listIndex maps each shown row to the message's
        // position in the full list, counted by i over all types. For example, with types Alert,
        // News A and News B, row 0 maps to 1 and row 1 maps to 2.
        ModalSelection dlg = gui.modalFactory.createModalSelection("com.norsarel.asr.SelDlg", new Object[]{" NOTICIAS "}, GuiModalId.ESS_NEWS);
        List list = config.getMessageTypes();
        int i = 0;
        ArrayList<Integer> listIndex = new ArrayList<Integer>();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Message msg = (Message) iter.next();
            if ("News".equalsIgnoreCase(msg.getType())) {
                dlg.add(2, Util.padLeft("" + (listIndex.size() + 1), 2, '0'), msg.getText());
                listIndex.add(new Integer(i));
            }
            i++;
        }
        input.setPrompt(Mnemo.getText(15));
        input.init(0, 2, 2, 0);//Espacio numerico, espacio alfanumerico, controlar si hay que procesar alfanumerico
        dlg.show("");
        int row = dlg.getSelectedIndex();
        // A typed number p picks row p - 1. A number past the shown rows or a non-number returns
        // invalid data, while 0 or less leaves nothing sent and returns ok.
        if (row == -1) {
            if (input.isEmpty()) {

                row = -1;
            } else {
                try {
                    int p = input.scanNum(input.getNum());
                    row = p - 1;
                } catch (NumberFormatException nfe) {
                    return ErrorCode.invalidData();
                }
            }
        }
        if (row >= 0) {
            if (row >= listIndex.size()) {
                return ErrorCode.invalidData();
            }
            Message msg = (Message) list.get(listIndex.get(row));
            server.sendSendNews(msg.getCode(), msg.getText(), msg.getPriority());
        }
        return ErrorCode.ok();
    }

    public EssConfig getConfig() {
        return config;
    }

    // Archivo de recuperacion
    public void readPendingAuthorizations(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        authorizations.read(ois);
    }

    public void writePendingAuthorizations(ObjectOutputStream oos) throws IOException {
        authorizations.write(oos);
    }

    public void setRecoveryItemdata(Itemdata itm) {
        authorizations.setRecoveryItemdata(itm);
    }

    /**
     * The level is a comma-separated list of level numbers. The supervisor passes if it falls
     * inside the inclusive from-to range of any profile of any listed level. For example, with
     * level "1,3" and a level 3 profile of 100 to 199, supervisor 150 passes.
     */
    public boolean checkSupervisorLevel(int supervisor, String level) {
        String[] levels = level.split(",");
        try {
            for (String levelName : levels) {
                int levelNumber = Integer.parseInt(levelName);
                List<EssAuthProfile> profiles = this.getConfig().getAuthProfileForLevel(levelNumber);
                for (EssAuthProfile profile : profiles) {
                    if (profile.getFrom() <= supervisor && supervisor <= profile.getTo()) {
                        return true;
                    }
                }
            }
            return false;

        } catch (Exception e) {
            // Any exception, such as parsing " 3" with its leading space, gives false even if a
            // later level would have matched.
            return false;
        }
    }
}
