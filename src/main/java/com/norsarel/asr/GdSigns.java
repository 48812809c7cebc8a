/*
 * Handles operator sign-on, sign-off, pause and resume, password checking and changing, supervisor
 * authorization, and end-of-day closing for the register. The numbered actions are dispatched
 * through the Action base class, and the static helpers are shared with other actions. Most steps
 * work on shared records: lCTL holds whichever checker or supervisor record was last read, lPAS
 * and lPROPAS hold password data and the password profile, and ctl, tra and input carry terminal,
 * transaction and keyboard state. Logon finds the operator with chk_persno, verifies the password
 * with chk_passwd, may force a new one through new_passwd, then rewrites the record. Static fields
 * set by chk_persno are read by the later password and change-password steps, so that call must
 * come first.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.ess.Message;
import com.norsarel.jutils.DesEncrypter;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

/**
 * Signon, logon..
 */

class GdSigns extends Action {

    /**
     * Prefix that marks an unset password in the lPAS record under version compatibility 2;
     * chk_passwd_enhanced tests the stored value with startsWith, not with equality.
     */
    private static final String BLANK_PASSWORD_CLA = "00000000000000000000000000000000";

    /**
     * Empty password in version 4 compatibility (24 characters)
     */
    public static final String BLANK_PASSWORD_V4 = "000000000000000000000000";

    /**
     * Bit flag tested against lPROPAS.complexityRules; when set, hot_passwd_enhanced rejects a
     * password in which any one digit appears too often.
     */
    private static final int COMPLEXITY_RULE_DIGIT_REPEAT = 1;

    /**
     * Bit flag tested against lPROPAS.complexityRules; when set, hot_passwd_enhanced rejects
     * passwords containing long runs of digits that each differ by one from the previous digit.
     */
    private static final int COMPLEXITY_RULE_DIGIT_SEQUENCE = 2;

    /**
     * When true and an ESS service exists, sc_checks and chk_autho_remote send the request to the
     * ESS service's authorizeSupervisor instead of the local supervisor dialog in chk_autho.
     */
    public static boolean remoteEssAuthorization = false;

    // If this flag is set, login works only with Personnel Number
    private static boolean personnelNumberLoginOnly = false;

    /**
     * When true, logon and logoff of an operator numbered below 800 pulse the cash drawer through
     * DevIo.drwPulse.
     */
    public static boolean configCashDrawerInOperator = true;

    /**
     * When true, action4 does not pulse the drawer if the close was requested by an operator
     * numbered 800 or above (tra.who).
     */
    public static boolean configDontOpenCashDrawerOnSupervisorClose = false;

    /**
     * Forces the reboot check in action3 even under version compatibility 2, where it would
     * otherwise be skipped.
     */
    public static boolean configCheckLoggedOperator = false;

    // Cashier supervisor flags

    private static int cashierRecord = 0;

    /**
     * Record number of the supervisor record that matched the typed employee number in the last
     * chk_persno scan, or 0; reset at the start of every chk_persno call.
     */
    private static int supervisorRecord = 0;

    /**
     * Record number of a matching supervisor found during an operator-open scan. It is reset only
     * when chk_persno runs with isOperatorOpen, so it survives other calls. chk_passwd_enhanced
     * then verifies against this record, and action3 and action6 use it to restrict what follows.
     */
    private static int supervisorRecordPassword = 0;

    /**
     * Set when the matched supervisor record has an empty or expired password; chk_persno then
     * drops any cashier match so the supervisor record is chosen and the password can be renewed.
     */
    private static boolean supervisorEmptyOrExpiredPassword = false;

    // [sub] sc_checks
    // ---------------
    static ErrorCode sc_checks(final int ic, final int sc) {
        // Decides whether the register record found by the two codes needs supervisor
        // authorization, and obtains it. Returns unavailable when no record exists, ok when no
        // authorization is needed, and otherwise the authorization result. Every authorization
        // attempt is also queued through AuthorizationQueue.writeDC.
        Log.group(GdSigns.class).debug("sc_checks: " + ic + ", " + sc);

        int rec;

        // reg.find returns 0 when no record matches, so 0 means the register code is not defined.
        if ((rec = reg.find(ic, sc)) == 0) {
            return ErrorCode.unavailable();
        }

        lREG.read(rec, -1);
        // Only records with bit 0x10 of tflg set go on to authorization; any other record passes
        // at once.
        if ((lREG.tflg & 0x10) == 0) {
            return ErrorCode.ok();
        }
        // An operator numbered 800 or above who is signed on, with keylock bit 4 set, needs no
        // separate authorization.
        if (ctl.ckr_nbr > 799 && (input.getLck() & 4) > 0) {
            return ErrorCode.ok();
        }

        // Shows the record text on display 2 so the approving supervisor can see what is being
        // authorized.
        stsLine.init(lREG.text).show(IGdPos.DSP_DISPLAY_2);

        // Remote path, taken only when a config message exists for the codes. Otherwise execution
        // falls through to the local dialog below.
        if (remoteEssAuthorization && getEssService() != null) {
            Log.group(GdSigns.class).debug("ESS::S_REG Codes: " + ic + ", " + sc);
            final Message message = getEssService().getConfig().getConfigMessageByInternalCode(ic, sc);
            if (message != null) {
                final ErrorCode sts = getEssService().authorizeSupervisor(message, false, Mnemo.getInfo(38));
                // The two codes are packed as first*100+second, so codes 3 and 5 are written as
                // 305. The supervisor fields come from ctl, as set by the authorization just made.
                AuthorizationQueue.get().writeDC(ic * 100 + sc, message.getCode(), 0, ctl.sup_nbr, sts.getCode(),
                        ctl.supResume, ctl.sup_pers);
                return sts;
            } else {
                Log.group(GdSigns.class).debug("ESS::Message not found");
            }
        }

        // Local path: chk_autho runs with changeStatus true. The record then gets the ESS message
        // code when one is configured for the codes, or 0 otherwise.
        final ErrorCode sts = chk_autho(Mnemo.getInfo(38), true);
        if (getEssService() != null) {
            final Message message = getEssService().getConfig().getConfigMessageByInternalCode(ic, sc);
            if (message != null) {
                AuthorizationQueue.get().writeDC(ic * 100 + sc, message.getCode(), 0, ctl.sup_nbr, sts.getCode(),
                        ctl.supResume, ctl.sup_pers);
            } else {
                AuthorizationQueue.get().writeDC(ic * 100 + sc, 0, 0, ctl.sup_nbr, sts.getCode(),
                        ctl.supResume, ctl.sup_pers);
            }
        } else {
            AuthorizationQueue.get().writeDC(ic * 100 + sc, 0, 0, ctl.sup_nbr, sts.getCode(),
                    ctl.supResume, ctl.sup_pers);
        }

        return sts;
    }

    /**
     * Checks the supervisor authorization and optionally writes the authorization record
     *
     * @param essCode
     *            ESS message code written to the authorization record
     * @param text
     *            Text to display
     * @param changeStatus
     *            Close without logoff
     * @param writeDC
     *            True to write the authorization record
     * @return Operation completion code
     */
    public static ErrorCode chk_autho_base(final int essCode, final String text, final boolean changeStatus,
            final boolean writeDC) {
        // Runs the local check with no level limit. writeDC false lets callers skip the queue
        // record; when written, the record has internal code 0 and index 0.
        final ErrorCode sts = chk_autho(text, changeStatus);
        if (writeDC) {
            AuthorizationQueue.get().writeDC(0, essCode, 0, ctl.sup_nbr, sts.getCode(), ctl.supResume,
                    ctl.getSup_pers());
        }
        return sts;
    }

    /**
     * chk_autho_remote with default index 0
     *
     * @param component
     *            Name of component authorization
     * @param text
     *            Text to display
     * @return Operation completion code
     */
    static ErrorCode chk_autho_remote(final String component, final String text) {
        // Convenience overload: changeStatus true, index 0, no item and level 0 (no level limit,
        // because chk_autho only enforces level when it is above 0).
        return chk_autho_remote(component, text, true, 0);
    }

    /**
     * chk_autho_remote with default item == null
     *
     * @param component
     *            Name of component authorization
     * @param text
     *            Text to display
     * @param changeStatus
     *            Close without logoff
     * @param index
     *            Multiple authorization index
     * @return Operation completion code
     */
    static ErrorCode chk_autho_remote(final String component, final String text,
            final boolean changeStatus, final int index) {
        // Passes a null item, so the remote ESS call receives no item data.
        return chk_autho_remote(component, text, changeStatus, index, null);
    }

    /**
     * chk_autho_remote with default level = 0
     *
     * @param component
     *            Name of component authorization
     * @param text
     *            Text to display
     * @param changeStatus
     *            Close without logoff
     * @param index
     *            Multiple authorization index
     * @param item
     *            Itemdata
     * @return Operation completion code
     */
    static ErrorCode chk_autho_remote(final String component, final String text,
            final boolean changeStatus, final int index, final Itemdata item) {
        // Level 0 means no supervisor level restriction in chk_autho.
        return chk_autho_remote(component, text, changeStatus, index, item, 0);
    }

    /**
     * Get Authorization from Remote POS
     *
     * @param component
     *            Name of component authorization
     * @param text
     *            Text to display
     * @param changeStatus
     *            Close without logoff
     * @param index
     *            Multiple authorization index
     * @param item
     *            Itemdata
     * @param level
     *            Level authorization
     * @return Operation completion code
     */
    static ErrorCode chk_autho_remote(final String component, final String text,
            final boolean changeStatus, final int index, final Itemdata item, final int level) {
        // Looks up the component by name. On the remote path an unknown name falls back to the
        // default config message instead of failing.
        Log.group(GdSigns.class).debug("chk_autho_remote: " + component);
        if (remoteEssAuthorization && getEssService() != null) {
            Message message = getEssService().getConfig().getConfigMessageByName(component);
            Log.group(GdSigns.class).debug("ESS::Message Code:" + component);
            if (message == null) {
                Log.group(GdSigns.class).debug("ESS::Message not found, using default");
                message = getEssService().getConfig().getDefaultConfigMessage();
            }
            // The item and changeStatus are forwarded to the ESS service, and the queued record
            // uses the index to tell apart multiple authorizations.
            final ErrorCode sts = getEssService().authorizeSupervisor(message, changeStatus, item, text);
            AuthorizationQueue.get().writeDC(0, message.getCode(), index, ctl.sup_nbr, sts.getCode(),
                    ctl.supResume, ctl.sup_pers);
            return sts;
        }

        // Local path with the level limit. The queued record carries the message code when the ESS
        // config knows the component, and 0 otherwise.
        final ErrorCode sts = chk_autho(text, changeStatus, level);
        if (getEssService() != null) {
            final Message message = getEssService().getConfig().getConfigMessageByName(component);
            if (message != null) {
                AuthorizationQueue.get().writeDC(0, message.getCode(), index, ctl.sup_nbr, sts.getCode(),
                        ctl.supResume, ctl.sup_pers);
            } else {
                // The component is unknown to the ESS config, so it is logged and recorded with
                // message code 0, but the local result is still returned.
                Log.group(GdSigns.class).warn("Authorization component not defined: " + component);
                AuthorizationQueue.get().writeDC(0, 0, index, ctl.sup_nbr, sts.getCode(),
                        ctl.supResume, ctl.sup_pers);
            }
        } else {
            // No ESS service is available, so no message code can be resolved and 0 is recorded.
            Log.group(GdSigns.class).warn("Authorization component not defined");
            AuthorizationQueue.get().writeDC(0, 0, index, ctl.sup_nbr, sts.getCode(),
                    ctl.supResume, ctl.sup_pers);
        }

        return sts;
    }

    /**
     * Get Authorization from Remote POS
     *
     * @param component
     *            Code of component authorization
     * @param text
     *            Text to display
     * @param changeStatus
     *            Close without logoff
     * @param index
     *            Multiple authorization index
     * @return Operation completion code
     */
    static ErrorCode chk_autho_remote(final int component, final String text, final boolean changeStatus, final int index) {
        // Same flow as the name-based overload, but keyed by numeric message code. It takes no
        // item, and the local path uses no level limit.
        Log.group(GdSigns.class).debug("chk_autho_remote: " + component);
        if (remoteEssAuthorization && getEssService() != null) {
            Message message = getEssService().getConfig().getConfigMessageByCode(component);
            if (message == null) {
                Log.group(GdSigns.class).debug("ESS::Message not found, using default");
                message = getEssService().getConfig().getDefaultConfigMessage();
            }
            // The dereference relies on the default config message being present when the code is
            // unknown.
            Log.group(GdSigns.class).debug("ESS::Message Name:" + message.getType());
            final ErrorCode sts = getEssService().authorizeSupervisor(message, changeStatus, text);
            AuthorizationQueue.get().writeDC(0, message.getCode(), index, ctl.sup_nbr, sts.getCode(),
                    ctl.supResume, ctl.sup_pers);
            return sts;
        }

        // Local check with changeStatus as given and no level limit.
        final ErrorCode sts = chk_autho(text, changeStatus);
        if (getEssService() != null) {
            final Message message = getEssService().getConfig().getConfigMessageByCode(component);
            if (message != null) {
                AuthorizationQueue.get().writeDC(0, message.getCode(), index, ctl.sup_nbr, sts.getCode(),
                        ctl.supResume, ctl.sup_pers);
            } else {
                Log.group(GdSigns.class).warn("Authorization component not defined: " + component);
                AuthorizationQueue.get().writeDC(0, 0, index, ctl.sup_nbr, sts.getCode(),
                        ctl.supResume, ctl.sup_pers);
            }
        } else {
            Log.group(GdSigns.class).warn("Authorization component not defined: " + component);
            AuthorizationQueue.get().writeDC(0, 0, index, ctl.sup_nbr, sts.getCode(),
                    ctl.supResume, ctl.sup_pers);
        }

        return sts;
    }

    /**
     * chk_autho without level restriction
     *
     * @param text
     *            Text to display
     * @param changeStatus
     *            Close without logoff
     * @return Operation completion code
     */
    private static ErrorCode chk_autho(final String text, final boolean changeStatus) {
        // Level -1 disables the level check, which only applies when level is above 0.
        return chk_autho(text, changeStatus, -1);
    }

    /**
     * Core local supervisor authorization. It first short-circuits for resumed transactions and
     * for an already active supervisor, then handles the keylock, then asks for the supervisor
     * number using one of four entry modes. The number is validated down to the lCTL record and
     * password. On success ctl.sup, sup_nbr, sup_pers and sup_name are set, and unless
     * changeStatus and ConIo.changeAuthorizationStatus are both true, lock bit 0x10 is set so
     * later calls pass immediately.
     */
    private static ErrorCode chk_autho(final String text, final boolean changeStatus, final int level) {
        int rec;

        // In a resumed transaction (tra.res above 0) authorization is granted without asking,
        // unless askSupervisorInResume requires it again.
        if (tra.res > 0 && !tra.askSupervisorInResume) {
            return ErrorCode.ok();
        }
        // Lock bit 0x10 is set here on a successful sign-in and toggled by key_autho. While it is
        // set every authorization passes.
        if ((input.getLck() & 0x10) > 0) {
            return ErrorCode.ok();
        }

        // Without keylock position 4 the operator is prompted through clearLink. Lock bit 4 must
        // be set afterwards, otherwise keylockPosition is returned.
        if (!input.isLockPos(4)) {

            if (text != null) {
                stsLine.init(text).show(IGdPos.DSP_DISPLAY_1);
            }

            final String info = Mnemo.getInfo(56);
            // mon.autho is 33 only while the prompt is waiting and is cleared as soon as clearLink
            // returns.
            mon.autho = 33;
            gui.clearLink(info, 33);
            mon.autho = 0;

            if ((input.getLck() & 4) == 0) {
                return ErrorCode.keylockPosition();
            }

            // Presets key 13, one of the terminator values accepted by the number check further
            // down.
            input.setKey(13);
        }

        // With optAuth below 2 no supervisor number is asked for; passing the keylock step is
        // enough.
        if (ConIo.optAuth < 2) {
            return ErrorCode.ok();
        }
        // Refreshes lCTL when ctl.lan is 0, before records are listed or searched.
        if (ctl.lan == 0) {
            lCTL.update();
        }

        input.setPrompt(Mnemo.getText(2));

        // An empty or null text falls back to the generic authorization info text on display 1.
        if (text != null && text.length() != 0) {
            gui.dspDisplay(IGdPos.DSP_DISPLAY_1, text);
        } else {
            gui.dspDisplay(IGdPos.DSP_DISPLAY_1, Mnemo.getInfo(38));
        }

        // Exactly one entry mode is used, in this priority: MSR-only dialog, supervisor selection
        // menu, scanner data entry, plain number entry. A dialog code above 0 ends the check with
        // that code.
        if (ConIo.supervisorOnlyMSR) {

            final Modal dlg = gui.modalFactory.createModal("com.norsarel.asr.ClrDlg",
                    new Object[] { Mnemo.getInfo(38), new Integer(1) }, GuiModalId.SUPERVISOR_MSR);
            dlg.input.init(0x180, 0, 0, 0);
            dlg.enableMSR = true;
            dlg.exitMandatoryOnESC = true;
            dlg.show("CLR");

            if (dlg.code > 0) {
                return ErrorCode.create(dlg.code);
            }

        } else if (AuthorizationMgr.getInstance().useSupervisorMenu()) {

            // The menu lists every lCTL record flagged as supervisor, showing the key padded to 3
            // digits and the record text.
            input.init(0, Terminal.getPersonnelNumbertLenght(), 3, 0);
            final ModalSelection dlg = gui.modalFactory.createModalSelection("com.norsarel.asr.SelDlg",
                    new Object[] { Mnemo.getText(22) }, GuiModalId.SUPERVISOR_MENU);
            rec = 0;

            // Record numbers start at 1, and read returns a value above 0 while records remain, so
            // the loop visits all records in order.
            while (lCTL.read(++rec, -1) > 0) {
                if (!lCTL.isSupervisor()) {
                    continue;
                }
                dlg.add(9, editNum(lCTL.key, 3), " " + lCTL.text);
            }

            // block false is also set for the two data-entry dialogs before they are shown.
            dlg.block = false;
            dlg.show("AUT");

            if (dlg.code > 0) {
                return ErrorCode.create(dlg.code);
            }

        } else if (AuthorizationMgr.getInstance().useSupervisorScanner()) {

            final Modal dlg = gui.modalFactory.createModal("com.norsarel.asr.DataEntryDlg",
                    new Object[] { "SUP" }, GuiModalId.SUPERVISOR);
            dlg.block = false;
            input.init(0, 16, 0, 0);
            dlg.show("SUP");
            // In scanner mode only terminator key 20303 is accepted; any other key gives
            // invalidData before the dialog code is looked at.
            if (input.getKey() != 20303) {
                return ErrorCode.invalidData();
            }

            if (dlg.code > 0) {
                return ErrorCode.create(dlg.code);
            }

        } else {

            final Modal dlg = gui.modalFactory.createModal("com.norsarel.asr.DataEntryDlg",
                    new Object[] { "SUP" }, GuiModalId.SUPERVISOR);
            dlg.block = false;
            input.init(0, Terminal.getPersonnelNumbertLenght(), 3, 0);
            dlg.show("SUP");

            if (dlg.code > 0) {
                return ErrorCode.create(dlg.code);
            }

        }

        // A missing key becomes 11, which is neither 13 nor 0x4000 or above, so the flow ends in
        // inputError.
        if (input.getKey() == 0) {
            input.setKey(11);
        }

        // At least one digit must have been entered; with none, the method ends in inputError.
        if (input.getNum() >= 1) {

            // Accepted terminators are key 13 or any key value of 0x4000 or above. For example
            // 0x4001 passes, while 12 falls through to inputError.
            if (input.getKey() == 13 || input.getKey() >= 0x4000) {

                // In MSR-only mode a plain key entry (below 0x4000) is refused even though Enter
                // is otherwise allowed.
                if (input.getKey() < 0x4000 && ConIo.supervisorOnlyMSR) {
                    return ErrorCode.invalidData();
                }

                // In scanner mode the entry must end with key 20303 here as well.
                if (input.getKey() != 20303 && AuthorizationMgr.getInstance().useSupervisorScanner()) {
                    return ErrorCode.invalidData();
                }

                // chk_persno maps a typed employee number to an operator key by resetting the
                // input, so the scans below read the key rather than the employee number.
                ErrorCode sts = ErrorCode.create(chk_persno(input.getNum(), false, true));
                if (sts.isFailed()) {
                    return sts;
                }
                // The input must be adjusted after chk_persno may have replaced it; a failure code
                // is returned unchanged.
                if ((sts = input.adjust(input.getPnt())).isFailed()) {
                    return sts;
                }

                // Only numbers 800 and above are supervisors here. 0 gives inputError, and 799
                // gives outOfRange.
                final int nbr = input.scanNum(input.getNum());
                if (nbr == 0) {
                    return ErrorCode.inputError();
                }
                // A number below 800 names a cashier, so it cannot authorize.
                if (nbr < 800) {
                    return ErrorCode.outOfRange();
                }

                if ((rec = lCTL.find(nbr)) == 0) {
                    return ErrorCode.unavailable();
                }

                // When ctl.lan is below 1, the record is read again with selector 0. A result
                // below 1 means off line, and a key other than the requested number shows the SRV
                // notice and refuses.
                if (ctl.lan < 1) {
                    if (lCTL.read(rec, 0) < 1) {
                        return ErrorCode.lanOffLine();
                    }
                    if (lCTL.key != nbr) {
                        stsLine.init(Mnemo.getInfo(15)).onto(15, "SRV").show(IGdPos.DSP_DISPLAY_2);
                        return ErrorCode.unavailable();
                    }
                }

                // With employee-number validation enabled, a supervisor record without an employee
                // number cannot authorize.
                if (AuthorizationMgr.getInstance().isValidateEmployeeNumber()
                        && lCTL.getEmployeeNumber() == 0) {
                    return ErrorCode.unavailable();
                }

                // A level above 0 is a ceiling on lCTL.lvl. For example, level 2 accepts
                // supervisors with lvl 1 or 2 and refuses lvl 3.
                if (level > 0 && lCTL.lvl > level) {
                    return ErrorCode.supervisorLevelError();
                }

                // Verifies the password of the supervisor record just loaded into lCTL.
                if ((sts = chk_passwd(Mnemo.getInfo(38))).isFailed()) {
                    return sts;
                }

                // A sec of 0 on the record, which chk_passwd_enhanced sets for blank or expired
                // passwords, refuses the authorization.
                if (lCTL.sec == 0) {
                    return ErrorCode.unavailable();
                }

                // The journal line shows either the employee number or the 3-digit supervisor
                // number, depending on the configuration.
                if (ConIo.printSupervisorEmployeeNumber) {
                    prtLine.init(Mnemo.getText(2)).upto(22, editNum(lCTL.getEmployeeNumber(),
                            Terminal.getPersonnelNumbertLenght()));
                    prtLine.onto(25, Mnemo.getInfo(38)).book(1);
                } else {
                    prtLine.init(Mnemo.getText(2)).upto(17, editNum(nbr, 3));
                    prtLine.onto(20, Mnemo.getInfo(38)).book(1);
                }

                // These ctl fields are what the callers pass on to AuthorizationQueue.writeDC
                // after this method returns.
                ctl.sup = rec;
                ctl.sup_nbr = nbr;
                ctl.sup_pers = lCTL.getEmployeeNumber();
                ctl.sup_name = lCTL.text;

                // Returns without setting lock bit 0x10, so the supervisor stays unauthorized for
                // the next request.
                if (changeStatus && ConIo.changeAuthorizationStatus) {
                    return ErrorCode.ok();
                }

                // Keeps the supervisor signed in. Later chk_autho calls pass at the 0x10 test
                // until key_autho clears the bit.
                input.setLck(input.getLck() | 0x10);

                showAutho();

                return ErrorCode.ok();
            }
        }
        return ErrorCode.inputError();
    }

    // [sub] key_autho
    // ---------------
    static ErrorCode key_autho(final String code) {
        // Toggles the supervisor sign-in held in lock bit 0x10. It is refused when authorization
        // entry is off (optAuth below 2) or when the signed-on operator is already a supervisor
        // (800 or above).
        if (ConIo.optAuth < 2 || ctl.ckr_nbr > 799) {
            return ErrorCode.inputError();
        }

        // With the bit clear, authorization is requested with changeStatus false, so a successful
        // local check sets the bit and keeps the supervisor in.
        if ((input.getLck() & 0x10) == 0) {
            return chk_autho_remote(code, Mnemo.getInfo(38), false, 0);
        } else {
            // With the bit set, the supervisor is signed out: the bit is cleared, the display is
            // refreshed and the supervisor fields are zeroed.
            input.setLck(input.getLck() & ~0x10);
            showAutho();
            ctl.sup_nbr = 0;
            ctl.sup = 0;
            return ErrorCode.ok();
        }
    }

    // Pause Menu
    // ----------
    static ErrorCode chk_pause() {
        // Pause is allowed only for an operator below 800 whose ctl.ckr_sec is at least 1, and
        // only when options[10] bit 0x08 enables it.
        if (ctl.ckr_nbr > 799 || ctl.ckr_sec < 1) {
            return ErrorCode.inputError();
        }
        if ((options[10] & 0x08) == 0) {
            return ErrorCode.inputError();
        }

        // Loads the signed-on checker so chk_passwd verifies that operator's password.
        lCTL.read(ctl.ckr, -1);
        ErrorCode sts;
        // Repeats the password prompt until it succeeds. Key 11 leaves the loop only when lock bit
        // 0x02 is set; any other failure shows its info message and asks again.
        while ((sts = chk_passwd(Mnemo.getMenu(27))).isFailed()) {
            if (input.getKey() == 11) {
                if ((input.getLck() & 0x02) > 0) {
                    break;
                } else {
                    continue;
                }
            } else {
                gui.clearLink(Mnemo.getInfo(sts.getCode()), 1);
                continue;
            }
        }
        return ErrorCode.ok();
    }

    /**
     * Check Operator Password
     *
     * @param msg
     *            message to display
     * @return code error operation
     *
     */
    static ErrorCode chk_passwd(final String msg) {

        // Supervisor records skip the check entirely when supervisor passwords are disabled.
        if (!ConIo.useSupervisorPassword && lCTL.isSupervisor()) {
            return ErrorCode.ok();
        }

        // BirIo.verify is asked first, with the name "CKR_" followed by the key formatted to 4
        // digits.
        final int rta = BirIo.verify("CKR_" + editNum(lCTL.key, 4));

        // A result of 0 or above from BirIo.verify is the final answer; only a negative result
        // falls back to the typed password check.
        if (rta >= 0) {
            return ErrorCode.create(rta);
        }

        return chk_passwd_enhanced(msg);
    }

    /**
     * Validate password is not used
     *
     * @param sec
     *            password to be checked
     * @return true if the password has been used before
     */
    static boolean hot_passwd(final int sec) {
        // Values below 1 always count as used, so 0 or negative secrets are never accepted as new.
        if (sec < 1) {
            return true;
        }
        // The secret is formatted to the lPWD fixed width and looked up; any hit means it was used
        // before.
        return lPWD.find(editNum(sec, lPWD.fixSize)) > 0;
    }

    // [sub] get_passwd & new_passwd
    // -----------------------------
    static ErrorCode get_passwd(final String msg) {
        // Legacy password entry: 2 digits under version compatibility 2, otherwise 4.
        final int len = Engine.isVersionCompatibility2() ? 2 : 4;

        if (msg != null) {
            gui.dspDisplay(IGdPos.DSP_DISPLAY_1, msg);
        }

        input.setPrompt(Mnemo.getText(73));
        // The same length is passed as both maximum and minimum entry length.
        input.init(0x40, len, len, 0);
        final Modal dlg = gui.modalFactory.createModal("com.norsarel.asr.PwdDlg",
                new Object[] { lCTL.text }, GuiModalId.PASSWORD);

        // Mnemo text 1 labels a cashier, text 2 a supervisor, followed by the key padded to 3
        // digits.
        stsLine.init(Mnemo.getText(!lCTL.isSupervisor() ? 1 : 2)).upto(20,
                editNum(lCTL.key, 3));
        dlg.setAttribute("number.text", stsLine.toString());

        stsLine.init(Mnemo.getText(7)).upto(20, editNum(lCTL.getEmployeeNumber(),
                Terminal.getPersonnelNumbertLenght()));
        dlg.setAttribute("data.text", stsLine.toString());

        // oplToggle switches the operator display to the record text while the dialog is open and
        // back afterwards.
        oplToggle(2, lCTL.text);
        dlg.show("PWD");
        oplToggle(0, null);

        if (dlg.code > 0) {
            return ErrorCode.create(dlg.code);
        }

        // A missing key becomes 11 and so fails the key 13 test below, ending in inputError.
        if (input.getKey() == 0) {
            input.setKey(11);
        }

        if (input.getNum() >= 1) {

            if (input.getKey() == 13) {

                // The minimum digit count is the high nibble of options[10]. For example, 0x4A >>
                // 4 is 4, so fewer than 4 digits gives tooFewDigits.
                if (input.getNum() < (options[10] >> 4)) {
                    return ErrorCode.tooFewDigits();
                }

                // Returns the adjust result, which callers treat as the outcome of the password
                // entry.
                return input.adjust(input.getPnt());

            }
        }
        return ErrorCode.inputError();
    }

    /**
     * Set New Password
     *
     * @return new password
     */
    static ErrorCode new_passwd() {
        // Supervisor records (key 800 or above) skip the change when supervisor passwords are
        // disabled.
        if (!ConIo.useSupervisorPassword && lCTL.key >= 800) {
            return ErrorCode.ok();
        }

        final long ret = new_passwd_enhanced();
        // Any negative result, that is a cancelled entry, becomes code -1; callers such as action3
        // test for a value below 0.
        if (ret < 0) {
            return ErrorCode.create(-1);
        }
        // Secrets above Integer.MAX_VALUE are capped, so 3000000000 becomes 2147483647 instead of
        // wrapping negative and looking like a cancel.
        if (ret > Integer.MAX_VALUE) {
            return ErrorCode.create(Integer.MAX_VALUE);
        }
        return ErrorCode.create((int) ret);
    }

    /**
     * Call check password
     *
     * @param msg
     *            text
     * @return <code>ErrorCode</code>
     */
    static ErrorCode chk_passwd_enhanced(final String msg) {

        // Verifies the typed password against the stored encrypted one, enforcing the lPROPAS
        // profile: wrong-entry lockout, digit limits and expiry. A blank or expired password sets
        // the secret number to 0, which callers take as "a new password is required". A wrong
        // entry increments the stored wrong-entry counter.
        final boolean versionCompatibility2 = Engine.isVersionCompatibility2();
        final boolean isSupervisor = lCTL.isSupervisor();
        final int shortNumber = lCTL.key;
        int previousRecord = 0;
        boolean resetSec = false;

        // Under version compatibility 2 the password data lives in lPAS, under the same record
        // number as the lCTL record.
        if (versionCompatibility2) {
            if (lPAS.read(lCTL.recordNumber, 0) <= 0) {
                return ErrorCode.invalidData();
            }
        }

        try {

            // When chk_persno matched a supervisor record for the same employee as the one logging
            // on, that supervisor record's password is checked instead. The original record is
            // remembered so the finally block can reload it.
            if (supervisorRecordPassword != 0 && lCTL.getEmployeeNumber() == ctl.employeeNumber
                    && supervisorRecordPassword != lCTL.recordNumber) {
                previousRecord = lCTL.recordNumber;
                lCTL.read(supervisorRecordPassword, -1);
                if (versionCompatibility2 && lPAS.read(lCTL.recordNumber, 0) <= 0) {
                    return ErrorCode.invalidData();
                }
            }

            // ctl.lPASRecord records which record later rewrites, including those in
            // setNewPassword, go to.
            ctl.lPASRecord = lCTL.recordNumber;

            final int profileKey = versionCompatibility2 ? lPAS.profile : lCTL.profile;
            // The profile key comes from lPAS or lCTL by version. A missing profile is logged and
            // refused, because every limit below depends on it.
            if (lPROPAS.find(profileKey) == 0) {
                Log.group(GdSigns.class).error("Cannot find profile key " + profileKey);
                return ErrorCode.invalidData();
            }

            // The blank marker differs by version and is matched as a prefix of the stored
            // password.
            final String blankPassword = versionCompatibility2 ? BLANK_PASSWORD_CLA : BLANK_PASSWORD_V4;

            final String password = versionCompatibility2 ? lPAS.password : lCTL.password;
            // A blank password does not prompt at all. Supervisors are refused (info 66) when
            // supervisor password changes are disabled or a transaction is active. Otherwise the
            // secret becomes 0 and ok is returned, so the caller asks for a new password.
            if (password.startsWith(blankPassword)) {
                if (lCTL.isSupervisor()) {

                    if (!AuthorizationMgr.getInstance().isEnableChangeSupervisorPassword()
                            || tra.isActive()) {
                        gui.clearLink(Mnemo.getInfo(66), 1);
                        return ErrorCode.invalidData();
                    }
                }
                // set current checker secret number to 0
                lCTL.setSecretNumber(0);
                // resetSec makes the finally block also zero the secret of the restored original
                // record, so the caller still sees 0.
                resetSec = true;
                return ErrorCode.ok();
            }

            final int wrongEntries = versionCompatibility2 ? lPAS.wrongEntries : lCTL.wrongEntries;
            // maxWrongEntries 0 disables the lockout. With a limit of 3, a counter already at 3 is
            // refused before any prompt.
            if (lPROPAS.maxWrongEntries > 0 && wrongEntries >= lPROPAS.maxWrongEntries) {
                gui.clearLink(Mnemo.getInfo(67), 1);
                return ErrorCode.invalidData();
            }

            // The prompt uses the record selected above, but isSupervisor and shortNumber were
            // taken before any switch, so the dialog labels the operator who is logging on.
            gui.dspDisplay(IGdPos.DSP_DISPLAY_1, msg);

            ErrorCode sts;
            if ((sts = get_passwd_enhanced(isSupervisor, shortNumber)).isFailed()) {
                return sts;
            }

            // The typed digits become the secret number now; it is zeroed again below if the
            // password has expired.
            lCTL.setSecretNumber(input.scanLong(input.getNum()));

            // The encryption key depends on lCTL.key, so the result is only comparable with the
            // password stored in the record currently loaded.
            final String encrypted = getPasswordEncrypted(input.pb);

            // The stored value is compared by prefix with the freshly encrypted entry.
            if (password.startsWith(encrypted)) {

                final Terminal ter = Terminal.create();
                ter.setDatim();

                final int date = versionCompatibility2 ? lPAS.date : lCTL.datePwd;

                // Expired when the password date, advanced by the profile duration with incDates,
                // is not after today. The secret is then zeroed so a new password is forced, and
                // supervisors are refused (info 68) under the same conditions as for a blank
                // password.
                if (cmpDates(incDates(date, lPROPAS.duration), ter.date) <= 0) {
                    // set checker secret number to 0
                    lCTL.setSecretNumber(0);

                    if (lCTL.isSupervisor()) {
                        if (!AuthorizationMgr.getInstance().isEnableChangeSupervisorPassword()
                                || tra.isActive()) {
                            gui.clearLink(Mnemo.getInfo(68), 1);
                            return ErrorCode.invalidData();
                        }
                    }
                }

                // A correct entry clears the wrong-entry counter, but the record is only rewritten
                // when the counter was above 0.
                if (wrongEntries > 0) {

                    if (versionCompatibility2) {
                        lPAS.wrongEntries = 0;
                        lPAS.rewriteRecord(ctl.lPASRecord);
                    } else {
                        lCTL.wrongEntries = 0;
                        lCTL.rewrite(lCTL.recordNumber);
                    }
                }
                return ErrorCode.ok();
            }

            // A wrong entry increments and persists the counter. Without version compatibility 2
            // and with ctl.lan 0, the new count is also reported through netio.regckr with code
            // 76.
            if (versionCompatibility2) {
                lPAS.wrongEntries++;
                lPAS.rewriteRecord(ctl.lPASRecord);
            } else {
                lCTL.wrongEntries++;
                lCTL.rewrite(lCTL.recordNumber);

                if (ctl.lan == 0) {
                    netio.regckr(lCTL.wrongEntries, lCTL.key, 76);
                }
            }
        } finally {
            // Reloads the operator's own record whenever the supervisor record was checked,
            // including on early returns, so callers continue with the logon record.
            if (previousRecord != 0) {
                lCTL.read(previousRecord, -1);
                if (resetSec) {
                    lCTL.setSecretNumber(0);
                }
            }
        }

        // Reached only after a wrong password.
        return ErrorCode.invalidData();
    }

    /**
     * Call get password
     *
     * @return <code>ErrorCode</code>
     */
    static ErrorCode get_passwd_enhanced() {
        // Uses the role and key of the record currently in lCTL.
        return get_passwd_enhanced(lCTL.isSupervisor(), lCTL.key);
    }

    /**
     * Call get password for current checker/supervisor
     *
     * @return <code>ErrorCode</code>
     */
    static ErrorCode get_passwd_enhanced(final boolean isSupervisor, final int shortNumber) {
        // The profile's maxDigits is both the maximum and minimum length passed to input.init; the
        // real minimum is checked against minDigits after entry.
        final int len = lPROPAS.maxDigits;

        input.setPrompt(Mnemo.getText(73));
        // Flag 0x40 is the same one used by get_passwd.
        input.init(0x40, len, len, 0);
        final Modal dlg = gui.modalFactory.createModal("com.norsarel.asr.PwdDlg",
                new Object[] { lCTL.text }, GuiModalId.PASSWORD);

        stsLine.init(Mnemo.getText(!isSupervisor ? 1 : 2)).upto(20,
                editNum(shortNumber, 3));
        dlg.setAttribute("number.text", stsLine.toString());

        stsLine.init(Mnemo.getText(7)).upto(20, editNum(lCTL.getEmployeeNumber(),
                Terminal.getPersonnelNumbertLenght()));
        dlg.setAttribute("data.text", stsLine.toString());

        oplToggle(2, lCTL.text);

        dlg.show("PWD");
        oplToggle(0, null);

        if (dlg.code > 0) {
            return ErrorCode.create(dlg.code);
        }

        // A missing key becomes 11, which fails the key 13 test and gives inputError.
        // new_passwd_enhanced also reads key 11 as a cancel.
        if (input.getKey() == 0) {
            input.setKey(11);
        }

        if (input.getNum() >= 1) {
            if (input.getKey() == 13) {

                // For example, with minDigits 4 a 3-digit entry gives tooFewDigits.
                if (input.getNum() < lPROPAS.minDigits) {
                    return ErrorCode.tooFewDigits();
                }

                return input.adjust(input.getPnt());
            }
        }
        return ErrorCode.inputError();
    }

    /**
     * Set New Password
     *
     * @return new password
     */
    static long new_passwd_enhanced() {
        // Two-step entry of a new password: the first loop asks until an acceptable secret is
        // typed, the second asks for confirmation. Key 11 in either step returns -1. On a
        // confirmed match setNewPassword stores the password still held in input.pb, and the
        // secret is returned.
        int ind;
        long sec;

        do {
            gui.dspDisplay(IGdPos.DSP_DISPLAY_1, Mnemo.getInfo(48));

            // A result of 0 or below means a valid entry; a positive code is shown as an info
            // message and the entry is asked for again.
            ind = get_passwd_enhanced().getCode();

            // Key 11 is the cancel case and is tested before the result code.
            if (input.getKey() == 11) {
                return -1;
            }

            if (ind <= 0) {

                sec = input.scanLong(input.getNum());

                // The same secret as the record's current sec gives info 7; a value rejected by
                // hot_passwd_enhanced (history or complexity) gives info 8.
                if (sec == lCTL.sec) {
                    ind = 7;
                } else if (hot_passwd_enhanced(sec)) {
                    ind = 8;
                }
                // No rejection code, so the new secret is accepted and the confirmation step
                // begins.
                if (ind < 1) {
                    break;
                }
            }

            // Shows the rejection or entry error and repeats the first prompt.
            gui.clearLink(Mnemo.getInfo(ind), 1);

        } while (true);

        // Confirmation loop. Only this second prompt repeats on a mismatch; the first secret is
        // kept.
        while (true) {
            gui.dspDisplay(IGdPos.DSP_DISPLAY_1, Mnemo.getInfo(40));

            ind = get_passwd_enhanced().getCode();

            if (input.getKey() == 11) {
                return -1;
            }

            if (ind <= 0) {

                // The confirmed digits must equal the first secret. For example, 1234 then 1243
                // shows info 8 and asks for the confirmation again.
                if (sec == input.scanLong(input.getNum())) {
                    setNewPassword();
                    return sec;
                }
                // A mismatch reuses info 8, the same message as a rejected password.
                ind = 8;
            }
            gui.clearLink(Mnemo.getInfo(ind), 1);
        }
    }

    /**
     * Sets the new password
     */
    static void setNewPassword() {
        // Encrypts input.pb, so it must be called while the input still holds the new password and
        // lCTL holds the owning record. The password history is rotated, the password date is
        // stamped, the wrong-entry counter is cleared, and the record is saved.
        final String encrypted = getPasswordEncrypted(input.pb);
        int i;

        final boolean versionCompatibility2 = Engine.isVersionCompatibility2();
        if (versionCompatibility2) {
            // Version compatibility 2 keeps 10 entries in lPAS.passwords; shifting drops index 9
            // and frees index 0.
            for (i = 9; i > 0; i--) {
                lPAS.passwords[i] = lPAS.passwords[i - 1];
            }
        } else {
            // Otherwise lCTL keeps the current password separately plus 12 history entries;
            // shifting drops index 11.
            for (i = 11; i > 0; i--) {
                lCTL.passwords[i] = lCTL.passwords[i - 1];
            }
        }

        // In lPAS the new password is both the current one and history entry 0.
        if (versionCompatibility2) {
            final String[] passwords = lPAS.passwords;
            lPAS.password = encrypted;
            passwords[0] = encrypted;
        } else {
            // In lCTL the old current password moves into history entry 0 before being replaced,
            // so history never includes the current one.
            lCTL.passwords[0] = lCTL.password;
            lCTL.password = encrypted;
        }

        // The password date comes from a fresh terminal date, which hot_passwd_enhanced-based
        // expiry later measures from.
        final Terminal ter = Terminal.create();
        ter.setDatim();

        if (versionCompatibility2) {
            lPAS.date = ter.date;
            lPAS.wrongEntries = 0;
            lPAS.rewriteRecord(ctl.lPASRecord, 0);
        } else {
            lCTL.datePwd = ter.date;
            lCTL.wrongEntries = 0;
            lCTL.rewrite(lCTL.recordNumber);
            if (ctl.lan == 0) {
                netio.rewriteCkr(lCTL);
            }
        }

        if (versionCompatibility2) {
            // The lPAS write is confirmed through its succeful flag: a failure shows info 73, and
            // a success is written again with selector -1 and synced.
            if (!lPAS.succeful) {
                gui.clearLink(Mnemo.getInfo(73), 1);
            } else {
                lPAS.rewriteRecord(ctl.lPASRecord, -1);
                lPAS.sync();
            }
        }
    }

    /**
     * Validate password is not used
     *
     * @param sec
     *            password to be checked
     * @return true if the password is rejected
     */
    static boolean hot_passwd_enhanced(final long sec) {
        // Returns true when the new password must be rejected. It checks the secret value, reuse
        // against the current password and repeatControl history entries, then the complexity
        // rules on the typed digits in input.pb.
        if (sec < 1) {
            return true;
        }

        String password;
        final String encrypted = getPasswordEncrypted(input.pb);

        // Checks repeatControl + 1 passwords. For example, repeatControl 2 without version
        // compatibility 2 checks the current password, passwords[0] and passwords[1].
        for (int i = 0; i <= lPROPAS.repeatControl; i++) {
            if (Engine.isVersionCompatibility2()) {
                password = lPAS.passwords[i];
            } else {
                // Without version compatibility 2, slot 0 of the check is the current password
                // held outside the history array.
                if (i == 0) {
                    password = lCTL.password;
                } else {
                    password = lCTL.passwords[i - 1];
                }
            }

            if (password.startsWith(encrypted)) {
                return true;
            }
        }
        // complexity rules
        if (lPROPAS.complexityRules != 0) {

            // The rule threshold is a digit count derived from the profile.
            int maxRuleDigits;
            if (lPROPAS.complexityPercentage == 0) {
                maxRuleDigits = lPROPAS.maxDigits;
            } else {
                // Integer percentage of maxDigits, rounded down. For example, 6 digits at 50
                // percent give 3, and 6 digits at 40 percent give 2.
                maxRuleDigits = (lPROPAS.maxDigits * lPROPAS.complexityPercentage) / 100;
            }

            if ((lPROPAS.complexityRules & COMPLEXITY_RULE_DIGIT_REPEAT) != 0) {

                // Counts each digit 0 to 9 across the whole entry. With a threshold of 3, "121314"
                // contains three 1s and is rejected.
                for (int digit = 0; digit <= 9; digit++) {
                    int digitCount = 0;
                    for (int i = 0; i < input.pb.length(); i++) {
                        if (input.pb.charAt(i) == '0' + digit) {
                            digitCount++;
                        }
                    }
                    // The test is at or above the threshold, so reaching the limit already
                    // rejects.
                    if (digitCount >= maxRuleDigits) {
                        Log.group(GdSigns.class)
                                .debug("Password rejected by digit repeat rule.");
                        return true;
                    }
                }
            }

            if ((lPROPAS.complexityRules & COMPLEXITY_RULE_DIGIT_SEQUENCE) != 0) {

                // lastChar starts at 0, which can never be one away from a digit character, so the
                // first digit never counts as a step.
                char lastChar = 0;
                int sequenceLength = 0;
                for (int i = 0; i < input.pb.length(); i++) {
                    // Counts steps of plus or minus one between neighbouring digits, so rising,
                    // falling and zig-zag runs all count. With a threshold of 3, "1234" reaches 3
                    // steps and is rejected, "123" is not, and "1212" also reaches 3.
                    if (input.pb.charAt(i) == lastChar + 1
                            || input.pb.charAt(i) == lastChar - 1) {
                        sequenceLength++;
                        if (sequenceLength >= maxRuleDigits) {
                            Log.group(GdSigns.class)
                                    .debug("Password rejected by digit sequence rule.");
                            return true;
                        }
                    } else {
                        // Any other digit breaks the run and the count restarts.
                        sequenceLength = 0;
                    }
                    lastChar = input.pb.charAt(i);
                }
            }

        }

        return false;
    }

    /**
     * Get the encrypted secret
     *
     * @param key
     *            password
     * @return password encrypted
     */
    static String getPasswordEncrypted(final String key) {
        // The key combines STO with the current lCTL key, so the same password encrypts
        // differently for different records, and lCTL must hold the owning record.
        final DesEncrypter encrypter = new DesEncrypter(STO + lCTL.key);
        return encrypter.encrypt(key);
    }

    // [sub] chk_persno
    // ----------------
    static int chk_persno(final int ind, final boolean cashier, final boolean supervisor) {
        // Convenience overload for searches that are not an operator open;
        // supervisorRecordPassword is left as it was.
        return chk_persno(ind, cashier, supervisor, false);
    }

    /**
     *
     * @param ind
     *            Index
     * @param cashier
     *            True if checks Cashier (Password, Settled transaction)
     * @param supervisor
     *            True if checks Supervisor (Password, Voided transaction, Display Mode...)
     * @param isOperatorOpen
     *            True if checks Operator Open (Supervisor Employee Number, Password)
     * @return Operation completion code
     */
    static int chk_persno(int ind, final boolean cashier, boolean supervisor,
            final boolean isOperatorOpen) {
        // Per-call match state is cleared here. supervisorRecordPassword is kept unless this is an
        // operator open, so a later password check can still use it.
        supervisorRecord = 0;
        cashierRecord = 0;
        supervisorEmptyOrExpiredPassword = false;
        if (isOperatorOpen) {
            supervisorRecordPassword = 0;
        }
        // ind is the number of digits typed. Entries of up to 3 digits are taken as operator keys,
        // unless personnelNumberLoginOnly forces an employee-number search.
        if (ind < 4 && !personnelNumberLoginOnly) {

            // -1 lets callers use the short entry directly as the key (action3 treats 0 or below
            // as success). It is returned when options[1] bit 8 is clear or lock bit 4 is set.
            if ((options[1] & 8) == 0) {
                return -1;
            }

            if ((input.getLck() & 4) > 0) {
                return -1;
            }

            // Otherwise a short entry is refused: 9 when optAuth bit 2 is set, else 1.
            return (ConIo.optAuth & 2) > 0 ? 9 : 1;
        }

        // A positive chk_cusspc code is returned as is. Otherwise its code becomes the start of
        // the record scan, so 0 starts at record 1.
        if ((ind = GdCusto.chk_cusspc(Terminal.getPersonnelNumbertLenght()).getCode()) > 0) {
            return ind;
        }

        // The typed digits are read as an employee number.
        long nbr = input.scanLong(input.getNum());
        // Drops the last decimal digit, so a scanned 123456 is searched as 12345.
        if (AuthorizationMgr.getInstance().useSupervisorScannerCheckDigit()) {
            nbr = eliminateCheckDigit(nbr);
        }

        if (nbr == 0) {
            return 8;
        }

        // With supervisor-as-cashier enabled, the signed-on cashier cannot also approve as
        // supervisor unless self approval is allowed. Only the cashier role is searched then, and
        // a caller that did not ask for a cashier gets 7.
        if (Terminal.isSupervisorAsCashierEnabled()
                && supervisor
                && ctl.cashierEmployeeNumber == nbr
                && !Terminal.isSupervisorSelfApproval()) {
            supervisor = false;
            if (!cashier) {
                return 7;
            }
        }

        // Forward scan over all records. Keys below 1 and from 1000 to 8999 are skipped, so only
        // keys 1 to 999 and 9000 or above are compared.
        while (lCTL.read(++ind, -1) > 0) {
            // && binds tighter than ||, so the skip is key < 1, or key in 1000 to 8999.
            if (lCTL.key < 1 || lCTL.key > 999 && lCTL.key < 9000) {
                continue;
            }
            // With supervisor-as-cashier, every match is collected into the static record fields
            // and the scan continues, so a later match replaces an earlier one of the same role.
            if (Terminal.isSupervisorAsCashierEnabled()) {

                // Check for Cashier and Supervisor Number
                evaluateCashierOrSupervisor(nbr, ind, cashier, supervisor, false, isOperatorOpen);
            } else {
                // Otherwise the first employee-number match wins: the input is replaced by the
                // 3-digit key, so callers scan the key instead.
                if (lCTL.getEmployeeNumber() == nbr) {
                    input.reset(editNum(lCTL.key, 3));
                    return 0;
                }
            }
        }

        // Second scan backwards from the last record with selector 0. It stops at the first
        // supervisor record met. A match here is written back at the same record number before
        // use.
        while (lCTL.read(--ind, 0) > 0) {
            // Stops before reaching any supervisor record, so this pass covers only the trailing
            // non-supervisor records.
            if (lCTL.isSupervisor()) {
                break;
            }
            if (Terminal.isSupervisorAsCashierEnabled()) {
                // Check for Cashier and Supervisor Number
                evaluateCashierOrSupervisor(nbr, ind, cashier, supervisor, true, isOperatorOpen);
            } else {

                // The first match from the end wins and is saved with rewrite before returning.
                if (lCTL.getEmployeeNumber() == nbr) {
                    input.reset(editNum(lCTL.key, 3));
                    lCTL.rewrite(ind);
                    return 0;
                }
            }
        }

        // Resolves the collected matches. A supervisor open (sts 1) on another register, when
        // controlled from this one with ctl.lan 0, refuses with 7. Then the cashier is dropped for
        // an empty or expired supervisor password, a menu chooses when both roles matched, and the
        // supervisor wins over the cashier.
        if (Terminal.isSupervisorAsCashierEnabled()) {
            if (supervisorRecord != 0 && Terminal.isSupervisorControlOtherPOS()
                    && ctl.lan == 0) {
                lCTL.read(supervisorRecord, 0);
                // Checks that the supervisor is authorized on this terminal
                if (lCTL.sts == 1 && lCTL.reg != ctl.reg_nbr) {
                    stsLine.init(Mnemo.getInfo(37))
                            .upto(20, editKey(lCTL.reg, 3))
                            .show(IGdPos.DSP_DISPLAY_1);
                    gui.clearLink(Mnemo.getInfo(7), 33);
                    return 7;
                }
            }

            // Dropping the cashier forces the supervisor record, so its empty or expired password
            // gets renewed.
            if (supervisorEmptyOrExpiredPassword && cashierRecord != 0) {
                cashierRecord = 0;
            }

            // Both roles share the employee number, so the operator chooses which one to use.
            if (supervisorRecord != 0 && cashierRecord != 0) {
                cashierSupervisorDataEntry();
            }

            // The chosen record is left loaded in lCTL and its key put into the input, the same
            // way as in the simple path.
            if (supervisorRecord != 0) {
                lCTL.read(supervisorRecord, -1);
                input.reset(editNum(lCTL.key, 3));
                return 0;
            }

            // Only cashier is found
            if (cashierRecord != 0) {
                // Reached only when no supervisor remains.
                lCTL.read(cashierRecord, -1);
                input.reset(editNum(lCTL.key, 3));
                return 0;
            }
        }

        return 8;
    }

    /**
     * DataEntry when exists cashier and supervisor with the same employee number
     */
    private static void cashierSupervisorDataEntry() {
        // Runs the configured data entry to pick a role. TYPE equal to CASHIER, ignoring case,
        // keeps the cashier; any other value keeps the supervisor.
        final Item item = Item.create();
        // When the data entry does not complete, both matches are dropped, so chk_persno ends with
        // code 8.
        if (DataEntryMgr.getInstance().getDataEntry(Terminal.getSupervisorCashierDataEntry()).execute(item)) {
            final String type = item.getDataEntry("TYPE");
            // The comparison assumes TYPE is present whenever execute returns true.
            if (type.equalsIgnoreCase("CASHIER")) {
                supervisorRecord = 0;
            } else {
                cashierRecord = 0;
            }
        } else {
            // Clearing both makes the caller fall through to "not found".
            supervisorRecord = 0;
            cashierRecord = 0;
        }
    }

    /**
     * Records the currently loaded lCTL record as a candidate when its employee number matches.
     * Supervisor records count only if the caller wants a supervisor, but always mark the
     * open-password record on an operator open. Cashier records count only if a cashier is wanted.
     */
    private static void evaluateCashierOrSupervisor(final long nbr, final int recordNumber,
            final boolean cashier, final boolean supervisor, final boolean write, final boolean isOperatorOpen) {
        // Nothing is recorded for a non-matching record, so the previous candidates stay.
        if (lCTL.getEmployeeNumber() == nbr) {
            if (write) {
                lCTL.rewrite(recordNumber);
            }
            // The password state of any matching supervisor record is flagged even when the
            // supervisor role itself is not wanted.
            if (lCTL.isSupervisor()) {
                if (supervisor) {
                    supervisorRecord = recordNumber;
                }
                if (isOperatorOpen) {
                    supervisorRecordPassword = recordNumber;
                }
                // Either condition is enough for chk_persno to prefer the supervisor over a
                // cashier.
                if (lCTL.isEmptyPassword() || lCTL.isExpiredPassword()) {
                    supervisorEmptyOrExpiredPassword = true;
                }
            } else {
                if (cashier) {
                    cashierRecord = recordNumber;
                }
            }
        }
    }

    /**
     * Removes the trailing check digit by dropping the last decimal character. For example, 98765
     * becomes 9876, and a single-digit value becomes 0, which chk_persno reports as code 8.
     */
    private static long eliminateCheckDigit(final long nbr) {
        String n = "" + nbr;
        // Works on the decimal string, so leading zeros of the scanned code are already gone
        // before the digit is cut.
        n = n.substring(0, n.length() - 1);
        if (n.length() > 0) {
            return Long.parseLong(n);
        }
        return 0;
    }

    // [sub] reg_eoday
    // ---------------
    static void reg_eoday() {
        // Rolls the POS counters over for end of day. Record 1 optionally has its transaction
        // number reset to 1. Its total is then copied into record 2, whose transaction number
        // advances modulo 10000, so 9999 becomes 0.
        long tot;
        int sc = 1;
        lPOS.read(sc);

        // The reset is written before the total is read, and the total is read from the same
        // in-memory record.
        if (Terminal.isResetTransactionNumberEOD()) {
            lPOS.trans = 1;
            lPOS.rewrite(sc);
        }

        // Record 1 must be read first, because reading record 2 replaces the lPOS fields.
        tot = lPOS.total;
        lPOS.read(++sc);
        // Wraps at 10000, so the count stays within four digits.
        lPOS.trans = (lPOS.trans + 1) % 10000;

        lPOS.total = tot;
        lPOS.rewrite(sc);
    }

    /**
     * Print off-line fiscal eoday report
     *
     * @param isMisc
     *            true if have to print Z misc
     */
    static void fiscal_eoday(final boolean isMisc) {
        // Listeners of VALIDATE_PRINTZ_REPORT can veto the Z report. Any error skips both printing
        // and saveEODFile.
        final ErrorCode sts = Action.publishEvent(GdSigns.class, ActionEvent.VALIDATE_PRINTZ_REPORT, isMisc);
        if (sts.isAnyError()) {
            Log.group(GdSigns.class).info("printZReport voided on core");
        } else {
            FiscalMgr.getInstance().printZReport();
            saveEODFile();
        }
    }

    /**
     * Hook for saving the end of day files; currently does nothing
     */
    static void saveEODFile() {
    }

    // [sub] eod_print
    // ---------------
    static void eod_print(final int spec, final int sel, final int type) {
        // Prints one end-of-day report. sel and type are stored in tra.comm and tra.tnd for the
        // report code to read. Spec 19 goes through GdSuper.action1, and specs 20 to 28 through
        // GdSuper.exec with the last digit, so 24 calls exec(24, 4).
        tra.comm = sel;
        tra.tnd = type;
        // 19 is not in the 20 to 28 range, so only action1 runs for it.
        if (spec == 19) {
            get(GdSuper.class).action1(spec);
        }

        // Report mode 9 is set before printing. The title is 0 for selector 0 and 18 for any other
        // selector.
        if (spec >= 20 && spec <= 28) {

            tra.mode = 9;
            prtTitle(sel == 0 ? 0 : 18);
            get(GdSuper.class).exec(spec, spec % 10);
            return;
        }
    }

    /**
     * Prints every non-empty entry of an end-of-day table with selector -1. Fiscal output is
     * switched to synchronous mode and a fresh itm is created before the loop.
     */
    void printReports(final EodTypes[] eod, final boolean print19) {
        int ac;
        FiscalMgr.getInstance().setAsyncMode(false);
        int ind = -1;
        itm = Itemdata.create();
        // Entries with action code 0 are placeholders and are skipped.
        while (++ind < eod.length) {
            if ((ac = eod[ind].ac) == 0) {
                continue;
            }
            // Report 19 is printed only when print19 is true; action7 passes false for its keyed
            // path.
            if (!print19 && ac == 19) {
                continue;
            }
            int type = eod[ind].type;
            // Types above 3 fall back to 0, so type 5 is printed as type 0.
            if (type > 3) {
                type = 0;
            }
            eod_print(ac, -1, type);
        }
    }

    /**
     * Indicate action menu
     *
     * @param code
     *            error code associated with menu
     */
    public void showMenu(final int code) {
        // Runs the menu whose event line is found for the code through action1(0). On success
        // control moves to event.nxt, and in every other case it returns to the event base saved
        // beforehand.
        final int current = event.base;
        final int line = event.find(code);
        // A code with no event line returns to the saved base without showing anything.
        if (line > 0) {
            event.read(line);
            final ErrorCode rta = action1(0);
            if (rta.isOk()) {
                Engine.getInstance().eventGoto(event.nxt, 0);
            } else {
                Engine.getInstance().eventGoto(current, 0);
            }
        } else {
            Engine.getInstance().eventGoto(current, 0);
        }
    }

    // #0
    // --
    @Override
    ErrorCode action0(final int spec) {
        // Placeholder action that always succeeds.
        return ErrorCode.ok();
    }

    // #1 Set Menu
    // -----------
    @Override
    ErrorCode action1(final int spec) {
        // Menu action. The header line is read from event.nxt, and the lines that follow are menu
        // items until an item with key 0. With no number typed, either a dynamic menu is loaded
        // into the key rules or a selection dialog is shown. The chosen number is then matched
        // against item keys, and that item's action is run.
        int code, line;

        line = event.read(event.nxt);
        // A number already typed skips the dialog and goes straight to matching.
        if (input.getNum() == 0) {

            // A dynamic menu fills the key layout for the key set in the low nibble of the header
            // flag instead of asking for a choice.
            if (input.getDky() >= 0 && event.isDynaMenu()) {

                // input.setDky selects which ConIo.rules row the loop below fills and is reset to
                // 0 afterwards.
                input.setDky(event.getFlag() & 0xF);
                code = event.next(line);

                while (event.getKey() > 0) {
                    // Positions are 1-based, so position 3 fills index 2. Items with position 0
                    // are left out of the layout.
                    if (event.getPosition() >= 1) {
                        ConIo.rules[input.getDky()][event.getPosition() - 1] = event.isTenderMenu() ? "T"
                                + editNum(event.getMenuText(), 2) : "M" + editNum(event.getMenuText(), 3);
                        ConIo.extendedRules[input.getDky()][event.getPosition() - 1] = ""
                                + event.getActionSpec();
                    }
                    code = event.next(code);
                }

                // Restores event.nxt to the header line, undoing the reads made while walking the
                // items.
                event.nxt = line;
                input.setDky(0);
                return ErrorCode.ok();
            }

            // Prompt text and entry limits (max, min, decimals) come from the header line.
            input.setPrompt(Mnemo.getText(event.getTitle()));
            input.init(0, event.getMax(), event.getMin(), event.getDec());

            gui.dspDisplay(IGdPos.DSP_DISPLAY_1, Mnemo.getMenu(event.getMenuTitle()));
            ModalSelection dlg = gui.modalFactory.createModalSelection("com.norsarel.asr.SelDlg",
                    new Object[] { Mnemo.getText(22) }, GuiModalId.MENU_SELECTION);

            // Each item is listed with its key padded to the maximum entry length. Tender menus
            // show the tender text, other menus their Mnemo menu text.
            code = event.next(line);
            while (event.getKey() > 0) {
                final String text = event.isTenderMenu() ? tnd[event.getMenuText()].text : Mnemo.getMenu(event
                        .getMenuText());
                dlg.add(8, editNum(event.getKey(), input.getMax()), " " + text);
                code = event.next(code);
            }
            dlg.show("MNU");

            if (dlg.code > 0) {
                return ErrorCode.create(dlg.code);
            }

            // A missing key becomes 11 and fails the key 13 test below.
            if (input.getKey() == 0) {
                input.setKey(11);
            }

            if (input.getNum() < 1) {
                return ErrorCode.inputError();
            }
            if (input.getKey() != 13) {
                return ErrorCode.inputError();
            }
            // A positive adjust code is returned as the error.
            if ((code = input.adjust(input.getPnt()).getCode()) > 0) {
                return ErrorCode.create(code);
            }
        }

        // Reading restarts after the header, so the typed number is matched against every item in
        // order.
        code = input.scanNum(input.getNum());
        line = event.next(line);

        while (event.getKey() > 0) {
            if (event.getKey() == code) {

                // The item's flag must share at least one bit with the keylock state, otherwise
                // keylockPosition is returned.
                if ((event.getFlag() & input.getLck()) == 0) {
                    return ErrorCode.keylockPosition();
                }

                // Clears the typed number so the dispatched action does not read the menu choice
                // as its own input.
                input.setNum(0);
                ActionStackTrace.getInstance().pushActionByEvent(event);
                // The action is bracketed by ActionStackTrace entries before and after, so the
                // trace records the event and its result.
                final ErrorCode sts = Action.execByEvent();
                ActionStackTrace.getInstance().pushAfterAction(0, sts);
                return sts;
            }
            line = event.next(line);
        }
        return ErrorCode.inputError();
    }

    // #2
    // --
    @Override
    ErrorCode action2(final int spec) {
        // Waits for the IDC file copy while ctl.lan is below 2, with mon.image holding the file
        // size during the wait. The loop only repeats while ctl.lan stays 0; any other value ends
        // it after one message.
        while (ctl.lan < 2 && !netio.isCopied(mon.image = lIDC.getSize())) {
            gui.clearLink(Mnemo.getInfo(26), 20);
            // Once ctl.lan is above 0 the wait is abandoned after one message.
            if (ctl.lan > 0) {
                break;
            }
        }
        // mon.image is cleared even when the loop never ran.
        mon.image = 0;
        event.nxt = -1;
        // Ends the event chain and returns the spec as the completion code. action4 passes 4, and
        // action7 passes 2 or 3.
        return ErrorCode.create(spec);
    }

    // #3
    // --
    @Override
    ErrorCode action3(final int spec) {
        // Operator logon. It locates the operator by the typed number and runs the reboot,
        // restriction and status checks. The password is then verified or renewed, the record is
        // marked open on this register, devices and journal are prepared, the logon lines are
        // printed, and recovery items are processed. Numbers below 800 are cashiers, numbers from
        // 800 up are supervisors.
        ErrorCode sts;
        String personnelInfo;
        int rta, ind, nbr, rec;
        int terminatorKey;
        long sec, origCodeL;
        String newPassword = null;
        boolean passwordChanged = false;

        LocalLAN l01 = lLAN;

        l01.read(1, -1);
        // A LAN status of 90 or above on record 1 refuses the logon with lanTransferInProgress.
        if (l01.sts >= 90) {
            return ErrorCode.lanTransferInProgress();
        }

        // The terminator is saved before chk_persno can replace the input.
        terminatorKey = input.getKey();
        origCodeL = 0;

        // keep the entered personnel number
        personnelInfo = (input.scanPeek(input.getNum()));
        // The raw typed number is kept as a long for the restriction checks and listeners, because
        // chk_persno may replace the input with the 3-digit key.
        origCodeL = Util.parseLong(input.scanPeek(input.getNum()));

        rec = 0;
        sec = 0;

        // Repeats the search while RETRY_OPERATOR_SEARCH listeners return a non-ok result. An ok
        // result ends the loop with the search error still in ind.
        do {
            if (ctl.lan == 0) {
                lCTL.update();
            }
            ind = chk_persno(input.getNum(), true, true, true);

            if (ind <= 0) {
                break;
            }
            // Only reached when the search failed (ind above 0).
            sts = Action.publishEvent(this, ActionEvent.RETRY_OPERATOR_SEARCH, origCodeL);

            if (sts.isOk()) {
                break;
            }
            // Rewinds the input position by the digit count so the next search reads the same
            // digits again.
            if (input.index >= input.getNum()) {
                input.index -= input.getNum();
            }
        } while (true);

        // A search that ended in failure returns its code.
        if (ind > 0) {
            return ErrorCode.create(ind);
        }
        if ((nbr = input.scanNum(input.getNum())) == 0) {
            return ErrorCode.invalidData();
        }
        // Supervisor logon requires keylock position 4.
        if (nbr >= 800 && !input.isLockPos(4)) {
            return ErrorCode.keylockPosition();
        }

        //
        // if the checker logged is not the same as previously loged after reboot, an authorization of supervisor is
        // required
        //
        if (!Engine.isVersionCompatibility2() || configCheckLoggedOperator) {
            // When the last checker recorded on LAN record 1 differs and chk_reboot is true, that
            // checker must be closed first. A cashier is refused with forcedClose. A supervisor
            // closes the previous checker through action5(100), which asks for the supervisor
            // again and ends in action4.
            if (l01.ckr != nbr && chk_reboot(l01.ckr)) {
                if (nbr < 800) {
                    return ErrorCode.forcedClose();
                }

                // The float block and work timer are set for the previous checker, because action5
                // and action4 act on that checker.
                lPOT.blk = ckrBlock(l01.ckr);
                ctl.work = tra.tim = sec_time();
                // event.alt gets the current base, so action5 can set event.nxt back to it after
                // the forced close.
                event.alt = event.base;
                // if supervisor as cashier => reset input with cashier employee number
                if (Terminal.isSupervisorAsCashierEnabled()) {
                    // The supervisor-as-cashier search replaced the input with a key, so the typed
                    // employee number is put back for action5's own search.
                    input.reset(personnelInfo);
                }
                // input.index is reset so action5 reads the number from the start.
                input.index = 0;
                return action5(100);
            }
        }

        // Checkers listed in a terminal restriction group may only log on at terminals that group
        // grants. A refusal shows the manager's message and returns unavailable.
        if (CheckerMgr.get().isCheckerInAnyRestriction(origCodeL)) {
            Log.group(getClass()).info("Checker is defined in a terminal restriction group: " + origCodeL);
            if (!CheckerMgr.get().isGrantCheckerLogonByTerminal(origCodeL,
                    RunTime.get().terminal.getTerminalNumber())) {
                final String message = CheckerMgr.get().getErrorMessageGrantCheckerLogonByTerminal(
                        origCodeL, RunTime.get().terminal.getTerminalNumber());

                RunTime.get().panel.clearLink(message, 1);
                return ErrorCode.unavailable();
            }
        }

        if (nbr < 800) {
            // Cashiers get ctl.view 1 when a transaction view exists; action4 and action5 use it
            // to toggle the journal back.
            ctl.view = Struc.isTransViewAvailable() ? 1 : 0;
        }

        // In MSR-only mode a supervisor must log on with a terminator of 0x4000 or above.
        if (nbr >= 800 && ConIo.supervisorOnlyMSR && terminatorKey < 0x4000) {
            return ErrorCode.invalidData();
        }

        // The record number found here is the one later rewritten as the open record.
        if ((ctl.ckr = lCTL.findLocalAndNewChecker(nbr)) == 0) {
            return ErrorCode.invalidData();
        }

        // With employee-number validation enabled, a record without an employee number is refused.
        if (AuthorizationMgr.getInstance().isValidateEmployeeNumber() && lCTL.getEmployeeNumber() == 0) {
            return ErrorCode.unavailable();
        }

        ctl.employeeNumber = lCTL.getEmployeeNumber();
        ctl.employeeName = lCTL.text;

        // When ctl.lan is below 2 the record is read again with selector 0. A negative result sets
        // tra.mode 2, which prints the notice at the end of logon. A key mismatch shows the SRV
        // notice and refuses.
        if (ctl.lan < 2) {
            LocalCTL l02 = lCTL;

            tra.mode = 0;
            if (l02.read(ctl.ckr, 0) < 0) {
                tra.mode = 2;
            }
            if (l02.key != nbr) {
                stsLine.init(Mnemo.getInfo(15)).onto(15, "SRV").show(IGdPos.DSP_DISPLAY_2);
                return ErrorCode.unavailable();
            }
        }

        // When ctl.lan is 2, mode 2 is set, and this register's own LAN record with status 98
        // refuses the logon.
        if (ctl.lan == 2) {
            tra.mode = 2;
            if (l01.read(0, ctl.reg_nbr) > 0 && l01.sts == 98) {
                stsLine.init(Mnemo.getMenu(2)).show(IGdPos.DSP_DISPLAY_2);
                return ErrorCode.unavailable();
            }
        }

        // A locked record (lck above 0) is refused, except lck 2, which action4 sets after a
        // supervisor close. That case can proceed when the confirmation returns 2 or more.
        if (lCTL.lck > 0) {
            if (lCTL.lck != 2) {
                return ErrorCode.unavailable();
            }
            gui.dspDisplay(IGdPos.DSP_DISPLAY_1, Mnemo.getInfo(55));
            if (gui.clearLink(Mnemo.getInfo(40), 35) < 2) {
                return ErrorCode.unavailable();
            }
        }

        // A record open (sts 1) on another register is refused, and that register is named on
        // display 1.
        if (lCTL.sts == 1 && lCTL.reg != ctl.reg_nbr) {
            stsLine.init(Mnemo.getInfo(37)).upto(20, editKey(
                    lCTL.reg, 3)).show(IGdPos.DSP_DISPLAY_1);
            gui.clearLink(Mnemo.getInfo(7), 33);
            return ErrorCode.unavailable();
        }

        // A non-zero pin ties the record to one group or register number; anywhere else it is
        // refused.
        if (lCTL.pin > 0 && lCTL.pin != ctl.grp_nbr && lCTL.pin != ctl.reg_nbr) {
            return ErrorCode.unavailable();
        }

        // A positive code refuses. A secret of 0 afterwards means the password was blank or
        // expired.
        if ((ind = chk_passwd(Mnemo.getMenu(20)).getCode()) > 0) {
            return ErrorCode.create(ind);
        }
        sec = lCTL.getSecretNumber();

        // Cleared here and set again only on a successful cashier logon, so a failed logon leaves
        // no cashier employee.
        ctl.cashierEmployeeNumber = 0;

        if (nbr < 800) {
            // A settled cashier (sts 19) may log on again only when the manager allows it.
            if (lCTL.sts == 19 && !AuthorizationMgr.getInstance().isAllowOpenCashierSettled()) {
                return ErrorCode.settled();
            }

            // A blank or expired password either gets a generated secret (options[10] bit 1) or
            // forces a new password. For example, date plus time summing to 1234567 gives 4567.
            if (sec == 0) {
                if ((options[10] & 1) > 0) {
                    sec = (ctl.date + ctl.time) % 10000;
                } else {
                    // When the password checked was a supervisor record's, a cashier cannot set a
                    // new one here and is refused.
                    if (supervisorRecordPassword != 0) {
                        return ErrorCode.unavailable();
                    }
                    // new_passwd returns a negative code when cancelled.
                    if ((sec = new_passwd().getCode()) < 0) {
                        return ErrorCode.unavailable();
                    }
                    passwordChanged = true;
                    // Keeps the newly stored encrypted value so it can be logged in the logon
                    // trailer.
                    newPassword = lCTL.password;
                }
            }

            // A negative block refuses the logon before anything is written.
            if ((lPOT.blk = ckrBlock(nbr)) < 0) {
                return ErrorCode.unavailable();
            }

            // Supervisor records never count as the cashier employee, which chk_persno uses to
            // stop self approval.
            ctl.cashierEmployeeNumber = lCTL.isSupervisor() ? 0 : lCTL.getEmployeeNumber();

            // Listeners of VALIDATE_CHECKER_LOGIN can veto the logon, and the cashier employee is
            // cleared again on a veto.
            sts = Action.publishEvent(this, ActionEvent.VALIDATE_CHECKER_LOGIN, nbr);
            if (!sts.isOk()) {
                ctl.cashierEmployeeNumber = 0;
                return sts;
            }

            // Reloads the logon record if another record was left in lCTL, because it is updated
            // and rewritten below.
            if (lCTL.recordNumber != ctl.ckr) {
                lCTL.read(ctl.ckr, -1);
            }

            // With ctl.lan 0 the server is told about the logon; a reply of 7 refuses it.
            if (ctl.lan == 0 && netio.regckr(0, nbr, spec) == 7) {
                ctl.cashierEmployeeNumber = 0;
                return ErrorCode.unavailable();
            }

            // The float block is also stored as the transaction amount.
            tra.amt = lPOT.blk;
            gui.cidBeginImageAgenda();

            // The drawer is pulsed only for cashier logon.
            if (configCashDrawerInOperator) {
                DevIo.drwPulse(0);
            }

            // Rebuilds each tender's alert value from its register totals: sub-codes 1 and 2 are
            // added and 3 is subtracted. Totals of 100, 20 and 30 give 90.
            for (ind = 0; ind < tnd.length; ind++) {
                tnd[ind].alert = 0;

                int sc = 0;
                while (++sc < 8) {
                    // Sub-codes 4 to 7 are skipped, so the inner loop only reads 1 to 3.
                    if (sc > 3 && sc <= 7) {
                        continue; // 4-7 optional (avoid read beyond EOF)
                    }
                    if ((rec = reg.findTnd(ind, sc)) < 1) {
                        continue;
                    }

                    if (ctl.ability > 0) {
                        ckrRead(rec, -1);
                    } else {
                        lREG.read(rec, -1);
                    }

                    Total tb = lREG.block[0];
                    // Only block 0 of each register record takes part.
                    tnd[ind].alert += (sc == 3) ? -tb.total : tb.total;
                }
            }
        } else {
            // Supervisor logon: no settlement or float checks, but the same veto event. A blank or
            // expired password always forces a new one.
            sts = Action.publishEvent(this, ActionEvent.VALIDATE_CHECKER_LOGIN, nbr);
            if (!sts.isOk()) {
                ctl.cashierEmployeeNumber = 0;
                return sts;
            }

            if (sec == 0) {
                if ((sec = new_passwd().getCode()) < 0) {
                    ctl.cashierEmployeeNumber = 0;
                    return ErrorCode.unavailable();
                }
                passwordChanged = true;
                newPassword = lCTL.password;
            }
        }

        // Signed-on state. The journal record pointer is set only for cashiers; supervisors start
        // at 0.
        ctl.ckr_nbr = nbr;
        ctl.ckr_sec = sec;
        ctl.ckr_age = lCTL.age;
        ctl.work = sec_time();
        // Cashiers continue from the journal's current size.
        lJRN.recno = nbr < 800 ? lJRN.getSize() : 0;
        // The fiscal date is set only for the first transaction.
        if (ctl.isFirstTransaction()) {
            FiscalMgr.getInstance().setFiscalDate();
        }
        // The logon is booked as a control transaction under this action's spec before the title
        // and lines are printed.
        GdRegis.set_ac_ctl(spec, true);
        tra.number = editNum(lCTL.getEmployeeNumber(), 8);
        prtTitle(20);
        prtLine.init((char) 0x20);

        // Prints the two version entries side by side, 20 columns apart.
        for (ind = 0; ind < 2; ind++) {
            prtLine.onto(ind * 20, vrs_tbl[ind]).push(editVersion(version[ind], true));
        }

        prtLine.book(3);

        // Cashier logon opens the EftIo and BcrIo devices and queries GdScale.
        if (nbr < 800) {
            EftIo.eftOpen();
            BcrIo.bcrOpen();
            GdScale.version();
        }

        prtLine.init((char) 0x20).book(2);
        prtLine.init(Mnemo.getText(nbr < 800 ? 1 : 2)).upto(17, editNum(nbr, 3));
        prtLine.onto(20, lCTL.text).book(3);

        // A supervisor with a secret is enrolled through BirIo. A positive result is shown as a
        // message, and 0 leads to collect. Otherwise, for a cashier or a supervisor without a
        // secret, the electronic journal is toggled when no transaction view exists.
        if (nbr > 799 && sec > 0) {
            personnelInfo = "CKR_" + editNum(nbr, 4);
            if ((rta = BirIo.enroll(personnelInfo)) > 0) {
                gui.clearLink(Mnemo.getInfo(rta), 145);
            }
            if (rta == 0) {
                BirIo.collect(personnelInfo);
            }
        } else if (!Struc.isTransViewAvailable()) {
            // Reached for cashiers and for supervisors with a zero secret alike.
            ElJrn.toggle();
        }

        // Open date and time are stored on the record; time is divided by 100 before storing.
        lCTL.dateOpn = ctl.date;
        lCTL.timeOpn = ctl.time / 100;

        // When the secret differs from the record's sec field, the password date and time are set
        // to this open. With options[10] bit 1 the generated secret is printed.
        if (sec != lCTL.sec) {
            if ((options[10] & 1) > 0) {
                prtLine.init(Mnemo.getText(73)).upto(17, editNum(sec, 4)).book(2);
            }
            lCTL.datePwd = lCTL.dateOpn;
            lCTL.timePwd = lCTL.timeOpn;
        }

        // Marks the record as open on this register with sec 1 and the current transaction code as
        // status. chk_persno and later logons rely on these fields.
        lCTL.lck = 0;
        lCTL.reg = ctl.reg_nbr;
        lCTL.sec = 1; // login OK
        lCTL.sts = tra.code;

        lCTL.rewrite(ctl.ckr);

        // Mode 2 from an off-line read prints the notice, then mode returns to 0.
        if (tra.mode == 2) {
            prtDwide(19, Mnemo.getInfo(16));
            tra.mode = 0;
        }

        // CHECKER_LOGIN is published after the record is saved and before the trailer is printed.
        publishEvent(this, ActionEvent.CHECKER_LOGIN, new Integer(nbr));
        GdRegis.prt_trailer(2);
        TView.clear();

        // A password set during logon is logged as a second trailer under code 76, except under
        // version compatibility 2.
        if (passwordChanged && !Engine.isVersionCompatibility2()) {
            GdRegis.set_ac_ctl(76);
            // The encrypted value is padded to 24 characters for the PASSWD data entry.
            String justifiedPassword = rightFill(newPassword, 24, ' ');
            RunTime.get().transaction.addDataEntryValue(new InputResult("PASSWD", justifiedPassword));
            GdRegis.prt_trailer(2);
        }

        // Optionally cancel a recovered void transaction or debit note
        if (System.getProperty("asr.cancelNCNDAfterRecovery", "false").equalsIgnoreCase("true")) {
            // Only when the system property asr.cancelNCNDAfterRecovery is true: a recovered void
            // transaction or debit note is marked as canceling and key 27 is sent.
            if (tra.isAnyVoidTransaction() || tra.isDebitNote()) {
                Struc.tra.canceling = true;
                RunTime time = RunTime.get();
                time.sendKey(27);
            }
        }
        // Recovery items are processed at the end of every successful logon.
        GdSales.proccessRecoveryItems();
        return ErrorCode.ok();
    }

    // #4
    // --
    @Override
    ErrorCode action4(int spec) {
        // Operator logoff. The close can be vetoed; a cashier gets drawer and end-of-checker
        // reports. The record is marked closed (locked with lck 2 when a supervisor closed it),
        // the close trailer is printed, and either devices are closed or, for spec 99, end of day
        // runs.
        ErrorCode sts;
        boolean openDrawer = true;
        // Refused while ctl.mode is above 0.
        if (ctl.mode > 0) {
            return ErrorCode.unavailable();
        }

        // ctl.ckr is re-found from the signed-on number, because other actions may have moved it.
        if ((ctl.ckr = lCTL.find(ctl.ckr_nbr)) == 0) {
            return ErrorCode.unavailable();
        }

        // Listeners of VALIDATE_CHECKER_LOGOFF can veto the close.
        sts = Action.publishEvent(this, ActionEvent.VALIDATE_CHECKER_LOGOFF, new Integer(ctl.ckr_nbr));
        if (!sts.isOk()) {
            return sts;
        }

        // No drawer pulse when a supervisor forced the close and the option is set.
        if (configDontOpenCashDrawerOnSupervisorClose && tra.who >= 800) {
            openDrawer = false;
        }

        // Specs above 100 close without a drawer pulse and keep only the last two digits, so 102
        // becomes a plain close 2.
        if (spec > 100) {
            openDrawer = false;
            spec = spec % 100;
        }

        // Close 2 of a cashier asks for the cashier's password when options[10] bit 0x02 is set.
        if (spec == 2 && ctl.ckr_nbr < 800 && (options[10] & 0x02) > 0) {
            if ((sts = chk_passwd(Mnemo.getMenu(event.getDec()))).isFailed()) {
                return sts;
            }
        }

        lJRN.recno = 0;
        // Spec 0, used by action5 after a supervisor close, counts as close 2.
        if (spec == 0) {
            spec = 2;
        }
        // With ctl.lan 0 the record is read with selector 0 and the close is reported to the
        // server with its spec.
        if (ctl.lan == 0) {
            lCTL.read(ctl.ckr, 0);
            netio.regckr(0, lCTL.key, spec);
        }

        // Cashier close: optional drawer pulse and the end-of-checker reports, including report
        // 19.
        if (ctl.ckr_nbr < 800) {
            if (configCashDrawerInOperator && openDrawer) {
                DevIo.drwPulse(0);
            }
            printReports(eoc, true);
            // The record is found again after the reports before it is updated.
            ctl.ckr = lCTL.find(ctl.ckr_nbr);
        }

        lCTL.sts = spec;
        GdRegis.set_ac_ctl(spec, true);
        prtTitle(21);

        // A supervisor close (tra.who set by action5) prints the supervisor line and sets lck to
        // 2. action3 then asks for confirmation before the checker can log on again.
        if (tra.who > 0) {
            prtLine.init(Mnemo.getText(2)).upto(17, editNum(
                    tra.who, 3)).onto(20, Mnemo.getInfo(55)).book(3);
            // tra.mode also becomes 2.
            lCTL.lck = tra.mode = 2;
        }

        lCTL.dateCls = ctl.date;
        lCTL.timeCls = ctl.time / 100;
        lCTL.rewrite(ctl.ckr);
        // For settlement (spec 19) tra.number is left as set earlier; otherwise it is the employee
        // number.
        if (spec != 19) {
            tra.number = editNum(lCTL.getEmployeeNumber(), Terminal.getPersonnelNumbertLenght());
        }

        ctl.alert = false;

        // Spec 99 publishes END_OF_DAY, prints the fiscal Z, then publishes END_OF_DAY_AFTER_Z;
        // other specs publish CHECKER_LOGOUT.
        if (spec == 99) {
            publishEvent(null, ActionEvent.END_OF_DAY, null);
            fiscal_eoday(false);
            publishEvent(null, ActionEvent.END_OF_DAY_AFTER_Z, null);
        } else {
            publishEvent(this, ActionEvent.CHECKER_LOGOUT, new Integer(ctl.ckr_nbr));
        }

        GdRegis.prt_trailer(2);
        gui.cidBeginVideoAgenda();

        // End of day rolls the POS counters and ends through action2 with code 4, so devices and
        // the signed-on state are left as they are.
        if (spec == 99) {
            reg_eoday();
            return action2(4);
        }

        // Cashier close shuts the EftIo and BcrIo devices and toggles the journal back if ctl.view
        // was set at logon.
        if (ctl.ckr_nbr < 800) {
            EftIo.eftClose();
            BcrIo.bcrClose();
            if (ctl.view > 0) {
                ElJrn.toggle();
            }
        }

        // Clears the signed-on operator and the transaction before showing the CLOSE picture.
        ctl.ckr_nbr = 0;
        ctl.cashierEmployeeNumber = 0;
        GdTrans.tra_clear();

        gui.dspMainPicture("CLOSE");
        return ErrorCode.ok();
    }

    // #5
    // --
    @Override
    ErrorCode action5(int spec) {
        // Pause and resume. A spec above 0 books a pause transaction and signs the checker off the
        // display. A spec of 0 resumes: either the same cashier returns, or a supervisor closes
        // the paused checker. Spec 100 comes from action3's reboot path and accepts only a
        // supervisor.
        int who, ind, nbr, rec;
        int terminatorKey;

        lCTL.read(ctl.ckr, -1);
        boolean onlySupervisor = false;

        // Spec 100 turns off the cashier role in the search and then follows the resume path.
        if (spec == 100) {
            onlySupervisor = true;
            spec = 0;
        }

        // Pause: optional work time is accumulated under (9, 1, 1), then listeners of
        // VALIDATE_CHECKER_PAUSE can veto.
        if (spec > 0) {
            if (Terminal.getConfigAccumWorkingTimeInPauseTransaction()) {
                accumReg(9, 1, 1, sec_diff(ctl.work));
            }

            final ErrorCode accepted = Action.publishEvent(this, ActionEvent.VALIDATE_CHECKER_PAUSE, new Integer(
                    ctl.ckr_nbr));
            if (!accepted.isOk()) {
                return accepted;
            }

        }

        // The terminator is saved before chk_persno can replace the input.
        terminatorKey = input.getKey();

        GuiEventManager.get().publishGuiEvent(new GuiEvent("Gui.CheckerPause"));

        // The pause transaction is a full begin, print and finalize cycle, ending with the PAUSE
        // picture and ctl.ckr_nbr 0.
        if (spec > 0) {
            GdRegis.set_ac_ctl(spec);

            // The current transaction number is remembered before the transaction starts.
            ctl.current_tran = ctl.tran;
            DPMgr.getInstance().startTransaction();

            publishEvent(null, ActionEvent.BEGIN_TRANSACTION, null);

            prtTitle(event.getDec());
            tra.tim = sec_time();
            ValidationMgr.getInstance().addTransactionValidation(itm);
            ValidationMgr.getInstance().printValidations(1);

            prtLine.init((char) 0x20).book(2);
            GdRegis.set_trailer();
            prtLine.book(3);

            ValidationMgr.getInstance().printValidations(2);
            tra.number = editNum(lCTL.getEmployeeNumber(), Terminal.getPersonnelNumbertLenght());
            publishEvent(null, ActionEvent.END_TRANSACTION, null);
            publishEvent(null, ActionEvent.AFTER_END_TRANSACTION_BEFORE_DATA_ENTRIES, null);

            tra.writeDataEntryValuesToIDC();
            // The finalization flag is 1 when the terminator key is above 255, and 0 otherwise.
            Itmdc.IDC_write(IdcType.FINALIZATION, input.getKey() > 255 ? 1 : 0, 0, tra.number, tra.cnt,
                    tra.amt);
            tblWrite();
            if (Terminal.getConfigAccumWorkingTimeInPauseTransaction()) {
                // SREG is removed after the IDC write so the work time is accumulated on its own.
                tra.removeDataEntryValue("SREG"); // in order to accum work in pause it is removed from trailer
            }
            ValidationMgr.getInstance().printValidations(3);
            gui.cidBeginVideoAgenda();
            showHeader(false);
            ValidationMgr.getInstance().clearValidations(true);

            if (ctl.view > 0) {
                ElJrn.toggle();
            }
            gui.dspMainPicture("PAUSE");
            ctl.ckr_nbr = 0;
            return ErrorCode.ok();
        }
        // Resume: nbr is the key of the paused checker loaded from ctl.ckr at the start.
        nbr = lCTL.key;
        // Searches for the typed operator, with the cashier role only when not limited to
        // supervisors.
        if ((ind = chk_persno(input.getNum(), !onlySupervisor, true)) > 0) {
            return ErrorCode.create(ind);
        }

        who = input.scanNum(input.getNum());

        // A supervisor (800 or above) closes the paused checker. This needs keylock 4, an MSR
        // terminator in MSR-only mode, an existing record and the supervisor's password.
        if (who >= 800) {
            if (!input.isLockPos(4)) {
                return ErrorCode.keylockPosition();
            }

            if (terminatorKey < 0x4000 && ConIo.supervisorOnlyMSR) {
                return ErrorCode.invalidData();
            }

            // lCTL now holds the supervisor record, so the password check below is the
            // supervisor's.
            if ((rec = lCTL.find(who)) < 1) {
                return ErrorCode.invalidData();
            }

            // The supervisor's password is checked with info 55 as the message.
            if ((ind = chk_passwd(Mnemo.getInfo(55)).getCode()) > 0) {
                return ErrorCode.create(ind);
            }
            // tra.who makes action4 print the supervisor line and lock the checker record.
            // event.nxt returns to event.alt afterwards.
            tra.who = who;
            ctl.sup = rec;
            ctl.sup_nbr = who;
            // event.alt was set by action3 on the reboot path.
            event.nxt = event.alt;
        } else {
            // A cashier may only resume their own pause.
            if (who != nbr) {
                return ErrorCode.invalidData();
            }
            if ((ind = chk_passwd(Mnemo.getMenu(20)).getCode()) > 0) {
                return ErrorCode.create(ind);
            }
        }

        ctl.ckr_nbr = nbr;

        // Pause time since the pause started is accumulated under (9, 2, 1) for both kinds of
        // resume.
        accumReg(9, 2, 1, sec_diff(tra.tim));

        // The supervisor path ends by closing the paused checker with spec 0, that is close 2.
        if (who >= 800) {
            ctl.mode = 0;
            return action4(0);
        }

        // call after validate passwd
        gui.cidBeginImageAgenda();
        ElJrn.toggle();

        // Resume restores transaction code 1 and the float block as the amount, then prints the
        // resume trailer.
        tra.code = 1;
        tra.amt = lPOT.blk; // Rescue amount should be the opening float.

        ctl.current_tran = ctl.tran;

        GdRegis.prt_trailer(1);

        return ErrorCode.ok();
    }

    /**
     * Password change for the signed-on operator. Supervisor-related records are refused unless
     * supervisor password changes are enabled. The current password is verified, then BirIo.enroll
     * decides whether a new password is typed. The record is stamped and the change is logged in
     * the trailer.
     */
    @Override
    ErrorCode action6(final int spec) {
        ErrorCode sts;
        int rta;
        long sec;

        int ckr = ctl.ckr_nbr;

        if (ctl.mode > 0) {
            return ErrorCode.unavailable();
        }

        // Reloads the signed-on record so the checks use the operator's own data.
        lCTL.read(ctl.ckr, -1);
        // When the logon password came from a supervisor record and supervisor-as-cashier is on, a
        // non-supervisor record cannot change it here.
        if (supervisorRecordPassword > 0 && Terminal.isSupervisorAsCashierEnabled()
                && !lCTL.isSupervisor()) {
            return ErrorCode.unavailable();
        }

        // && binds tighter than ||, so this applies to supervisor records, or to any record when
        // the logon used a supervisor record with supervisor-as-cashier enabled.
        if (lCTL.isSupervisor() || supervisorRecordPassword > 0
                && Terminal.isSupervisorAsCashierEnabled()) {
            // Supervisors may change the password only when it is enabled
            if (!AuthorizationMgr.getInstance().isEnableChangeSupervisorPassword()) {
                gui.clearLink(Mnemo.getInfo(72), 1);
                return ErrorCode.invalidData();
            }
        }

        // The current password must be verified first; the menu text comes from the event's
        // decimal field.
        if ((sts = chk_passwd(Mnemo.getMenu(event.getDec()))).isFailed()) {
            return sts;
        }
        final String birName = "CKR_" + editNum(ckr, 4);

        // BirIo.enroll result: positive is an error, 0 keeps the current secret, and negative asks
        // for a new password through new_passwd.
        if ((rta = BirIo.enroll(birName)) > 0) {
            return ErrorCode.create(rta);
        }

        // With 0, no typed password is set and the secret stays as verified.
        if (rta == 0) {
            sec = lCTL.getSecretNumber();
        } else if ((sec = new_passwd().getCode()) < 0) {
            return ErrorCode.unavailable();
        }

        GdRegis.set_ac_ctl(spec);
        prtTitle(event.getDec());
        tra.number = editNum(ckr, 3);

        // A cashier's ctl.ckr_sec is cleared; for a supervisor a name line is printed instead.
        if (ctl.ckr_nbr < 800) {
            ctl.ckr_sec = 0;
        } else {
            prtLine.init(Mnemo.getText(1)).upto(17, tra.number).onto(20, lCTL.text).book(3);
        }

        // A changed secret reloads the record, stamps the password date and time, and rewrites it
        // with sec 1. An unchanged one sets mode 2 and calls BirIo.collect.
        if (sec != lCTL.sec) {
            lCTL.read(ctl.ckr, -1);
            // Set DATEPWD
            lCTL.datePwd = ctl.date;
            lCTL.timePwd = ctl.time / 100;
            tra.cnt = 0;
            lCTL.sec = 1;
            lCTL.rewrite(ctl.ckr);
        } else {
            // tra.mode 2 marks the unchanged case for the trailer.
            tra.mode = 2;
            BirIo.collect(birName);
        }

        sec = 0;

        // log password change in printer journal
        if (!Engine.isVersionCompatibility2()) {
            // Except under version compatibility 2, the stored password is logged as a PASSWD data
            // entry padded to 24 characters.
            String justifiedPassword = rightFill(lCTL.password, 24, ' ');
            RunTime.get().transaction.addDataEntryValue(new InputResult("PASSWD", justifiedPassword));
        }

        return GdRegis.prt_trailer(2);
    }

    // #7
    // --
    @Override
    ErrorCode action7(final int spec) {
        // End of day. With a key, either the keyed close runs (a signed operator, or key 52640)
        // or, for spec above 0, the prompt is set up. Then reports, the optional Z and the closing
        // trailer follow. Without a key it acts as a periodic poll that can start a cluster end of
        // day.
        ErrorCode sts;
        int nbr = 0, sec = 0;

        // The keyed path runs for key 52640, or when digits were typed, or when a spec is given.
        // Any other key falls through to the polling path.
        if (input.getKey() != 0 && (input.getKey() == 52640 || input.getNum() != 0 || spec != 0)) {
            // Key 52640 skips the operator search and uses the reports without 19.
            if (input.getKey() != 52640) {
                if (ctl.lan > 0) {
                    return ErrorCode.lanOffLine();
                }

                // With a spec, only the prompt is shown, and only while no LAN transfer (status 90
                // or above) runs.
                if (spec > 0) {
                    lLAN.read(1, -1);
                    if (lLAN.sts >= 90) {
                        return ErrorCode.unavailable();
                    }
                    dspLine.init(Mnemo.getMenu(18));
                    return ErrorCode.ok();
                }

                // Supervisor-only search; the typed employee number becomes a key.
                sts = ErrorCode.create(chk_persno(input.getNum(), false, true));
                if (sts.isFailed()) {
                    return sts;
                }

                if ((nbr = input.scanNum(input.getNum())) == 0) {
                    return ErrorCode.invalidData();
                }
                if ((ctl.ckr = lCTL.find(nbr)) == 0) {
                    return ErrorCode.invalidData();
                }
                // A supervisor needs keylock 4 and a successful read with selector 0. A cashier
                // record with status 0 is refused.
                if (nbr >= 800) {
                    if (!input.isLockPos(4)) {
                        return ErrorCode.keylockPosition();
                    }
                    if (lCTL.read(ctl.ckr, 0) < 1) {
                        return ErrorCode.lanOffLine();
                    }
                } else {
                    // Status 0 refuses the cashier here.
                    if (lCTL.sts == 0) {
                        return ErrorCode.unavailable();
                    }
                }

                // The operator's password is required before the reports run.
                if ((sts = chk_passwd(Mnemo.getMenu(18))).isFailed()) {
                    return sts;
                }

                // sec 9999 marks the operator path, so action2 later returns code 2 instead of 3.
                ctl.ckr_nbr = nbr;
                sec = 9999;
                printReports(eod, true);
                ctl.ckr_nbr = nbr;
                sec = 9999;
            } else {
                // Key 52640 path: report 19 is left out and tra.slip is set to 1.
                printReports(eod, false);
                tra.slip = 1;
            }

            // System property asr.PrintZOnlineEod, default true, controls whether the Z report and
            // its events run here.
            boolean printZEodOnline = Boolean.parseBoolean(System.getProperty("asr.PrintZOnlineEod", "true"));
            // The block belongs to the operator found above, or to number 0 on the key 52640 path.
            lPOT.blk = ckrBlock(nbr);
            if (printZEodOnline) {
                publishEvent(null, ActionEvent.END_OF_DAY, null);
                fiscal_eoday(false);
                publishEvent(null, ActionEvent.END_OF_DAY_AFTER_Z, null);
            }
            // The closing trailer with code 99 and the counter rollover only happen while the LAN
            // status is below 90.
            if (lLAN.sts < 90) {
                tra.mode = 9;
                tra.code = 99;
                prtTitle(18);
                EftIo.eftOrder(0);
                GdRegis.prt_trailer(2);
                reg_eoday();
            }
            // The operator is signed off before the event chain ends.
            ctl.ckr_nbr = 0;
            // Code 2 after an operator-driven end of day, 3 after the key 52640 path.
            return action2(sec > 0 ? 2 : 3);
        }

        // The polling work runs only when setTic, called with the low two tic bits, returns 1;
        // otherwise the call ends with ok.
        if ((input.setTic(input.getTic() & 3)) != 1) {
            return ErrorCode.ok();
        }
        // hot_maint runs on every such tick, before the LAN check.
        GdMaint.hot_maint();

        // A LAN status of 90 or above means an end of day is in progress. The checker comes from
        // the LAN record when ctl.lan is 0, and menu 18 is shown.
        lLAN.read(1, -1);
        if (lLAN.sts >= 90) {
            if (ctl.lan == 0) {
                nbr = lLAN.ckr;
            }
            gui.dspDisplay(IGdPos.DSP_DISPLAY_1, Mnemo.getMenu(18));
        } else if (ctl.lan == 0) {
            // Otherwise, when ctl.lan is 0, the server is polled for a checker requesting end of
            // day.
            nbr = netio.eodPoll(ctl.reg_nbr);
        }
        // No checker means nothing to do on this tick.
        if (nbr == 0) {
            return ErrorCode.ok();
        }
        ctl.ckr_nbr = nbr;
        // The checker is signed on as the operator and autoClusterEod is returned so the engine
        // continues with the cluster end of day.
        return ErrorCode.autoClusterEod();
    }

    // #8
    // --
    @Override
    ErrorCode action8(final int spec) {
        // Declares a remote register with a status code. Spec above 0 only stores the code and
        // heading; the declaration itself runs on the next call, which reads the register number.
        int sel, rta, ckr = 0;

        // tra.head keeps the decimal field for the title printed later.
        if (spec > 0) {
            tra.code = spec;
            dspLine.init(Mnemo.getMenu(tra.head = event.getDec()));
            return ErrorCode.ok();
        }

        // Zero is not a valid register number and gives invalidData.
        if ((sel = input.scanKey(input.getNum())) == 0) {
            return ErrorCode.invalidData();
        }

        // A negative LAN read is off line, and 0 means the register record does not exist.
        if ((rta = lLAN.read(0, sel)) < 1) {

            if (rta < 0) {
                return ErrorCode.lanOffLine();
            }
            return ErrorCode.invalidData();
        }

        // The register's checker is printed unless its status is 2, or 19 with a cashier. For
        // example, status 19 with checker 5 prints no checker line, and status 19 with 805 does.
        if (lLAN.sts != 2 && (lLAN.sts != 19 || lLAN.ckr >= 800)) {
            ckr = lLAN.ckr;
        }

        // Any non-zero reply from netio.declare is returned as the error.
        if ((rta = netio.declare(sel, ctl.ckr_nbr, tra.code)) != 0) {
            return ErrorCode.create(rta);
        }

        prtTitle(tra.head);

        prtLine.init(Mnemo.getText(3)).upto(17, editKey(sel, 3)).book(3);

        if (ckr > 0) {
            prtDwide(19, Mnemo.getMenu(21));
            prtLine.init(Mnemo.getText(ckr < 800 ? 1 : 2)).upto(17, editNum(ckr, 3)).book(3);
        }

        // tra.number records the declaration as "register/checker=code" before the code is
        // replaced by 28 for the trailer.
        tra.number = editKey(sel, 3) + "/" + editNum(ckr, 3) + "=" + editNum(tra.code, 2);
        // The trailer is printed under code 28, whatever code was declared.
        tra.code = 28;
        return GdRegis.prt_trailer(2);
    }

    // #9
    // --
    @Override
    ErrorCode action9(int spec) {
        // Cluster end of day. Spec 100 prints only the misc Z. Otherwise checkers or registers are
        // verified, every other register is declared and waited for, the end-of-day report table
        // is printed, and the sequence closes through action4(99). sel is 0 when ctl.lan is below
        // 3, and -1 otherwise.
        int ind = -1, rta, sel = ctl.lan < 3 ? 0 : -1, sc05 = reg.findTnd(0, 5), rec = 0;
        int type;

        // Misc Z: code 33, mode 0 and number "11", with fiscal_eoday(true) between the booking and
        // the trailer.
        if (spec == 100) {
            tra.code = 33;
            tra.mode = 0;
            tra.number = "11";
            GdRegis.set_ac_ctl(tra.code, true);
            Action.prtLine.init(Mnemo.getMenu(213)).book(0);
            fiscal_eoday(true);
            GdRegis.prt_trailer(2);
            return ErrorCode.ok();
        }

        // When ctl.lan is 2, end of day is refused.
        if (ctl.lan == 2) {
            return ErrorCode.unavailable();
        }

        // Only when a tender 0 sub-code 5 record exists, each active cashier or register is
        // checked. The first one whose block 0 shows a transaction count of 0 stops end of day
        // with menu message 28.
        if (sc05 > 0) {
            if (ctl.ability > 0) {
                // With ctl.ability above 0 the check runs per cashier, otherwise per LAN register.
                while ((rta = lCTL.read(++rec, sel)) > 0) {
                    // Only keys 1 to 799 with status 1 or 2 are checked.
                    if (lCTL.key <= 0 || lCTL.key > 799 || lCTL.sts < 1 || lCTL.sts > 2) {
                        continue;
                    }
                    if (sel < 0 && (lPOT.blk = ckrBlock(lCTL.key)) < 0
                            || sel >= 0 && netio.regckr(sel, lCTL.key, 28) > 0) {
                        continue;
                    }
                    // A failed read ends the scan; a negative LAN result is then turned into
                    // lanOffLine below.
                    if (ckrRead(sc05, sel) < 1) {
                        break; // the read method spec is SEL range dependent (-1 = SERVER)
                    }
                    // A record with transactions passes; one with none is shown on display 2 and
                    // refuses end of day.
                    if (lREG.block[0].trans > 0) {
                        continue;
                    }
                    stsLine.init(Mnemo.getText(1)).upto(20, editNum(lCTL.key, 3)).show(IGdPos.DSP_DISPLAY_2);
                    gui.clearLink(Mnemo.getMenu(28), 1);
                    return ErrorCode.unavailable();
                }
            } else {
                // Register records other than types R and M, those with a status of 90 or above,
                // and those with a zero tbl[0] are not checked.
                while ((rta = lLAN.read(++rec, sel)) > 0) {
                    // && binds tighter than ||, so any type other than R or M is skipped.
                    if (lLAN.type != 'R' && lLAN.type != 'M' || lLAN.sts >= 90 || lLAN.tbl[0] == 0) {
                        continue;
                    }
                    if ((rta = lREG.read(sc05, sel)) < 1) {
                        break; // the read method spec is SEL range dependent (-1 = SERVER)
                    }
                    if (lREG.block[0].trans > 0) {
                        continue;
                    }
                    stsLine.init(Mnemo.getText(3)).upto(20, editKey(lLAN.key, 3)).show(IGdPos.DSP_DISPLAY_2);
                    gui.clearLink(Mnemo.getMenu(28), 1);
                    return ErrorCode.unavailable();
                }
            }
            // rta holds the last read result, and a negative value is off line.
            if (rta < 0) {
                return ErrorCode.lanOffLine();
            }
        }

        // When ctl.lan is below 3, every other register of type R or C not already at status 90 or
        // above is declared. Inactive ones (no checker and no date) get the spec, the rest code
        // 28.
        if (ctl.lan < 3) {
            gui.dspDisplay(IGdPos.DSP_DISPLAY_1, Mnemo.getMenu(0));
            rec = 0;

            // The first pass only sends declarations; a positive reply stops end of day with that
            // code.
            while ((rta = lLAN.read(++rec, sel)) > 0) {
                if (lLAN.type != 'R' && lLAN.type != 'C' || lLAN.key == ctl.reg_nbr || lLAN.sts >= 90) {
                    continue;
                }
                // No checker and no date marks the register as inactive.
                boolean inactive = lLAN.ckr == 0 && lLAN.date == 0;
                rta = netio.declare(lLAN.key, ctl.ckr_nbr, inactive ? spec : 28);
                if (rta > 0) {
                    return ErrorCode.create(rta);
                }
            }

            if (rta < 0) {
                return ErrorCode.lanOffLine();
            }
            rec = 0;

            while ((rta = lLAN.read(++rec, sel)) > 0) {
                if (lLAN.type != 'R' && lLAN.type != 'C' || lLAN.key == ctl.reg_nbr || lLAN.sts >= 90) {
                    continue;
                }
                // Second pass: waits on each register in turn, with mon.lan99 holding the record
                // during the wait. A register still below status 90 afterwards cancels end of day.
                mon.lan99 = rec; // avoid transaction stop
                stsLine.init(Mnemo.getInfo(37)).upto(20, editKey(lLAN.key, 3));
                gui.clearLink(stsLine.toString(), 132); // wait until ACT or TIMEOUT
                mon.lan99 = 0; // reset timeout override dependant
                // lLAN.sts is the status after the wait, not the one read at the top of the loop.
                if (lLAN.sts < 90) {
                    return ErrorCode.cancelled();
                }
            }
            if (rta < 0) {
                return ErrorCode.lanOffLine();
            }
        }

        // Prints each end-of-day table entry; action codes of 0 are skipped and types above 3 fall
        // back to 0.
        while (++ind < eod.length) {
            if ((spec = eod[ind].ac) == 0) {
                continue;
            }
            type = eod[ind].type;
            if (type > 3) {
                type = 0;
            }
            // Reports 19 and 21 run once per open cashier (keys 1 to 799, status 1 or 2), each
            // with its own float block; ctl.ckr walks the records.
            if (spec == 19 || spec == 21) {
                ctl.ckr = 0;
                while (lCTL.read(++ctl.ckr, sel) > 0) {
                    // Status 0 and status above 2 are skipped, as are keys 0 and above 799.
                    if (lCTL.key == 0 || lCTL.key > 799 || lCTL.sts == 0 || lCTL.sts > 2) {
                        continue;
                    }
                    lPOT.blk = ckrBlock(lCTL.key);
                    Log.group(Action.class).debug("AC19/21 Checker = " + ctl.ckr + ", " + sel + ", " + type);
                    eod_print(spec, sel, type);

                }
            } else if (eod[ind].sel == 'S') {
                // Entries with selector 'S' run once per register of type R or M that has a
                // checker and a status above 90, using that register's key.
                rec = 0;
                while (lLAN.read(++rec, sel) > 0) {
                    // && binds tighter than ||, so any other type is skipped first.
                    if (lLAN.type != 'R' && lLAN.type != 'M' || lLAN.ckr == 0 || lLAN.sts <= 90) {
                        continue;
                    }
                    eod_print(spec, lLAN.key, type);
                }
            } else {
                // Any other entry prints once for the whole cluster.
                eod_print(spec, sel, type);
            }
            // With selector 0, losing the LAN during any report stops end of day.
            if (sel == 0 && ctl.lan > 0) {
                return ErrorCode.lanOffLine();
            }
        } // while (++ind < eod.length)
        // Spec 99 makes action4 print the fiscal Z, roll the counters with reg_eoday and end
        // through action2(4).
        spec = 99;

        GdRegis.set_ac_ctl(99);
        tra.mode = 9;
        prtTitle(18);
        EftIo.eftOrder(0);
        // The closing title and EftIo.eftOrder run first, then action4(99) completes the close.
        return action4(spec);
    }

    /**
     * When true, chk_persno no longer treats entries of up to 3 digits as operator keys and always
     * searches by employee number.
     */
    static void setPersonnelNumberLoginOnly(final boolean personnelNumberLoginOnly) {
        GdSigns.personnelNumberLoginOnly = personnelNumberLoginOnly;
    }
}
