/*
 * Bridges POS action events to FastLane: onEvent turns each lifecycle, item, tender and
 * transaction event into FastLane calls, and configure copies configuration commands into
 * FastLaneConfig. FastLane is used only through static calls, so the flags it holds (change price,
 * change quantity, price rollback, item in progress) persist from one event to the next. The
 * connection is opened on INIT_POS and torn down on STOP_POS. Voided linked items are numbered
 * through this class's three instance fields, which carry state across SALE_ITEM events.
 */
package com.norsarel.asr;

import java.util.Arrays;

import org.xml.sax.Attributes;

public class ActionFastLane extends ActionStub implements IEventAction, IEventListener {

    /**
     * Set while a chain of voided linked items is being reported; each further void in the chain
     * then goes out with the running index and the primary EANUPC instead of the void item number.
     */
    private boolean isNextLinked = false;
    /**
     * Index for the next voided linked item, seeded with the primary item's void number plus one
     * and incremented per linked void; a primary voided as 5 gives its linked items 6, 7 and so
     * on.
     */
    private int nextLinkedIdx = 0;
    /**
     * EANUPC of the first voided item of the current linked chain, sent with every later void in
     * that chain and reset to empty when the chain ends.
     */
    private String primaryEanupc = "";

    public ActionFastLane() {
        super();
    }

    /**
     * Dispatches on event identity in one if-else chain, so at most one branch runs per call and
     * unlisted events do nothing; every path returns ok, including after an interruption. The
     * value argument is cast per event: Item for SALE_ITEM, Itemdata for TENDER_VALIDATED and
     * ErrorCode for BEGIN_TOTAL_CANCELED.
     */
    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {

        // FastLane calls in the branches can throw InterruptedException; it is caught once here
        // for all of them.
        try {
            if (event == ActionEvent.INIT_POS) {
                FastLane.connect();
                GuiEventManager.get().addListener(new FastLaneGuiListener());
                DPMgr.getInstance().addPropertyListener(new FastLanePropertyListener());
            } else if (event == ActionEvent.INIT_POS_1) {
                // Runs on INIT_POS_1 and adds this event to any cashManagementAmountEvent given
                // through configure.
                FastLaneConfig.setCashManagementAmountEvent("onhandAmount.onhandAmount");
            } else if (event == ActionEvent.CHECKER_LOGIN) {
                FastLane.signOn();
            } else if (event == ActionEvent.CHECKER_LOGOUT) {
                FastLane.signOff();
            } else if (event == ActionEvent.SALE_ITEM) {
                // The cast assumes SALE_ITEM always carries an Item. The branches below are tried
                // in order: no EANUPC, pending quantity change, pending price change, plain sale,
                // then void.
                Item item = (Item) value;

                if (item.getEanupc().isEmpty()) {
                    // Items without EANUPC are not reported to FastLane
                } else if (FastLane.isChangeQuantityInProgress()) {
                    // A non-void item completes the pending quantity change: the new quantity is
                    // sent against the stored change item number, that number is rebound to this
                    // item and the flag is cleared.
                    if (!item.isVoid()) {
                        FastLane.setQuantity(item.getQty());
                        FastLane.itemChangeQuantity(FastLane.getChangePriceQtyItemNumber());
                        FastLane.updateItemNumber(item, FastLane.getChangePriceQtyItemNumber());
                        FastLane.setChangeQuantityInProgress(false);
                    } else {
                        // A void arriving mid-change only records quantity and unit price; the
                        // flag stays set, so the next non-void SALE_ITEM still takes the branch
                        // above and finishes the change.
                        FastLane.setQuantity(item.getQty());
                        FastLane.setPrice(item.getAmt() / item.getQty());
                    }
                } else if (FastLane.isChangePriceInProgress()) {
                    if (!item.isVoid()) {
                        FastLane.setQuantity(item.getQty());
                        // Weight items report the unit weight price together with the line amount;
                        // other items report amount divided by quantity, so an amount of 750 for
                        // quantity 3 sends 250.
                        if (item.isWeight()) {
                            FastLane.setPrice((long) item.getUnitPriceWeight());
                            FastLane.itemChangePrice(item.getUnitPriceWeight(), item.getAmt(), FastLane.getChangePriceQtyItemNumber());
                        } else {
                            FastLane.setPrice(item.getAmt() / item.getQty());
                            FastLane.itemChangePrice(item.getAmt() / item.getQty(), FastLane.getChangePriceQtyItemNumber());
                        }
                        // As with a quantity change, the stored item number is rebound to this
                        // item and the pending flag cleared, so the next sale is handled as a
                        // plain sale.
                        FastLane.updateItemNumber(item, FastLane.getChangePriceQtyItemNumber());
                        FastLane.setChangePriceInProgress(false);
                    } else {
                        // A void here, as in the quantity branch, only stores quantity and price
                        // and leaves the change-price flag set.
                        FastLane.setQuantity(item.getQty());
                        FastLane.setPrice(item.getAmt() / item.getQty());
                    }
                } else if (!item.isVoid()) {
                    // The unit price is recorded before reporting. itemSold is skipped once after
                    // a price rollback, and the rollback flag is cleared after every non-void
                    // plain sale whether or not the item was sent.
                    FastLane.setPrice(item.getAmt() / item.getQty());
                    //Send up if last revert was not for change price
                    if (!FastLane.isChangePriceRollBackInProgress()) {
                        FastLane.itemSold(item);
                    }
                    FastLane.setChangePriceRollBackInProgress(false);
                } else { // item is void
                    // Inside a linked chain the void goes out with the running index and the
                    // primary EANUPC; an item with an empty link string is the last of the chain
                    // and resets the flag and primary EANUPC, so the following void is handled
                    // fresh.
                    if (isNextLinked) {
                        FastLane.itemVoided(item.getEanupc(), nextLinkedIdx, primaryEanupc);  
                        nextLinkedIdx++;
                        if (item.getStringLink().length() <= 0) {
                            isNextLinked = false;
                            primaryEanupc = "";
                        }
                    } else if (GdTrans.isConfigLinkedItemAfter() && item.isAnyLink()) {
                        // When GdTrans.isConfigLinkedItemAfter() holds and the item has any link,
                        // this void starts a chain: it is sent with its own void number, and the
                        // next linked voids are numbered from that number plus one.
                        FastLane.itemVoided(item.getEanupc(), FastLane.getVoidItemNumber());
                        nextLinkedIdx = FastLane.getVoidItemNumber() + 1;
                        primaryEanupc = item.getEanupc();
                        isNextLinked = true;
                    } else {
                        // Unlinked voids, or linked ones when that setting is off, go out one by
                        // one with the current void item number.
                        FastLane.itemVoided(item.getEanupc(), FastLane.getVoidItemNumber());
                    }
                }
            } else if (event == ActionEvent.SALE_ITEM_TRX_UPDATED) {

                // Totals are not sent while FastLane reports it is waiting for a linked item; the
                // item-in-progress flag is cleared in both cases.
                if (!FastLane.waitingForLinkedItem()){
                    FastLane.updateTotals(false);
                }

                FastLane.setItemInProgress(false);
            } else if (event == ActionEvent.TENDER_VALIDATED) {
                Itemdata tender = (Itemdata) value;

                // Only validated cash tenders are reported, with the donation added: an amount of
                // 2000 with a donation of 100 sends 2100.
                if (FastLane.getLastTenderType().equals("Cash")) {
                    FastLane.tenderAccepted(tender.getAmt() + tender.getDonation());
                }
            } else if (event == ActionEvent.TENDER_ADDED) {
                // The running transaction total is recorded as accepted before totals go out; this
                // is the one totals update in this method that passes true.
                FastLane.addToAcceptedTenderTotalList(runtime.transaction.getTotal());
                FastLane.updateTotals(true);
            } else if (event == ActionEvent.REVERT_TENDER_TOTAL) {
                // Tenders are cleared locally first; the void message is then sent when the state
                // parameter SendTenderVoidMessage is "1" or empty, and any other value suppresses
                // it.
                GdTndrs._tnd_clear(false, false);
                String sendTenderVoidMsg = SelfCheckoutState.currentState().getStateParam("SendTenderVoidMessage").toString();
                if (sendTenderVoidMsg.equals("1") || sendTenderVoidMsg.length() == 0) {
                    FastLane.tendersVoid();
                }
            } else if (event == ActionEvent.STOP_POS) {
                FastLane.shutdown();
                FastLane.closeAll();
            } else if (event == ActionEvent.BEGIN_TENDERS) {
                // Totals are sent before the POS state switches to finalization.
                FastLane.updateTotals(false);
                FastLane.sendPosState(FastLane.PosState.finalization);
            } else if (event == ActionEvent.BEGIN_TOTAL_CANCELED) {
                // Configured error text overrides the ErrorCode's own string, so value is read as
                // an ErrorCode only when no text is configured. The exception goes to the
                // attendant, and clear-link is ignored from then on.
                String cannotEnterTenderModeError = FastLaneConfig.getCannotEnterTenderModeError();
                if (cannotEnterTenderModeError == null)
                    cannotEnterTenderModeError = ((ErrorCode)value).getErrorString();

                FastLane.transactionException(FastLane.TransactionExceptionType.ENTER_TENDER_MODE,
                        1, cannotEnterTenderModeError, FastLane.Destination.attendant);
                FastLane.setIgnoreClearLink(true);
            } else if (event == ActionEvent.BEGIN_TRANSACTION) {
                // Transactions that are not sales start no FastLane transaction.
                if (runtime.transaction.isAnySaleTransaction())
                    FastLane.startTransaction();
            } else if (event == ActionEvent.FINALIZED_TRANSACTION) {
                // Action code 10 is reported as a loan and 11 as a pickup, both with the
                // transaction total; 99 completes end of day; every other code ends a normal
                // transaction.
                final int actionCode = runtime.transaction.getActionCode();

                if (actionCode == 10)
                    FastLane.loan(runtime.transaction.getTotal());
                else if (actionCode == 11)
                    FastLane.pickup(runtime.transaction.getTotal());
                else if (actionCode == 99)
                    FastLane.endOfDayComplete();
                else
                    FastLane.endTransaction();
            } else if (event == ActionEvent.CANCEL_TRANSACTION) {
                // A cancelled transaction that was suspended is reported as suspended, anything
                // else as voided.
                if (runtime.transaction.isSuspended())
                    FastLane.transactionSuspended();
                else
                    FastLane.transactionVoided();
            } else if (event == ActionEvent.REGISTER_DISCOUNT) {
                // Discounts are not reported to FastLane
            } else if (event == ActionEvent.TRX_CLEAR) {
                // Only the change-price flag is reset on clear; the change-quantity flag and the
                // linked-void fields are not touched here.
                FastLane.setChangePriceInProgress(false);
            } else if (event == ActionEvent.END_OF_DAY) {
                FastLane.endOfDay();
            }
        } catch (InterruptedException ie) {
            // Restores the interrupt status so the calling thread can still see it; the event
            // still returns ok.
            Thread.currentThread().interrupt();
        }
        return EventResponse.ok();
    }

    /**
     * Maps one configuration command, matched case-insensitively, to its FastLaneConfig setter
     * (filterInvalidCharacters goes to AIMessage instead); unknown commands are ignored and the
     * first matching name wins. Boolean.valueOf and parseBoolean give false for anything but
     * "true" in any case; Integer.parseInt and Long.parseLong throw NumberFormatException on bad
     * numbers; KEY_ON_CONDITION.valueOf throws IllegalArgumentException unless data is an exact
     * constant name. The Item...Map commands split data on semicolons, so "A;B;" gives [A, B],
     * with trailing empty entries dropped.
     */
    @Override
    public void configure(String command, Attributes attrs, String data) {

        // Only "true", ignoring case, enables; "yes" or "1" disable.
        if (command.equalsIgnoreCase("enabled"))
            FastLaneConfig.setEnabled(data.equalsIgnoreCase("true"));
        else if (command.equalsIgnoreCase("hostOut"))
            FastLaneConfig.setHostOut(data);
        else if (command.equalsIgnoreCase("portOut"))
            FastLaneConfig.setPortOut(data);
        else if (command.equalsIgnoreCase("hostIn"))
            FastLaneConfig.setHostIn(data);
        else if (command.equalsIgnoreCase("portIn"))
            FastLaneConfig.setPortIn(data);
        else if (command.equalsIgnoreCase("totalKey"))
            FastLaneConfig.setTotalKey(data);
        else if (command.equalsIgnoreCase("upKey"))
            FastLaneConfig.setUpKey(data);
        else if (command.equalsIgnoreCase("downKey"))
            FastLaneConfig.setDownKey(data);
        else if (command.equalsIgnoreCase("errorCorrectKey"))
            FastLaneConfig.setErrorCorrectKey(data);
        else if (command.equalsIgnoreCase("escapeKey"))
            FastLaneConfig.setEscapeKey(data);
        else if (command.equalsIgnoreCase("signOffKeys"))
            FastLaneConfig.setSignOffKeys(data);
        else if (command.equalsIgnoreCase("shutdownKey"))
            FastLaneConfig.setShutdownKey(data);
        else if (command.equalsIgnoreCase("cancelKey"))
            FastLaneConfig.setCancelKey(data);
        else if (command.equalsIgnoreCase("suspendKeys"))
            FastLaneConfig.setSuspendKeys(data);
        else if (command.equalsIgnoreCase("loanKeys"))
            FastLaneConfig.setLoanKeys(data);
        else if (command.equalsIgnoreCase("pickupKeys"))
            FastLaneConfig.setPickupKeys(data);
        else if (command.equalsIgnoreCase("nextDenomKey"))
            FastLaneConfig.setNextDenomKey(data);
        else if (command.equalsIgnoreCase("tableName"))
            FastLaneConfig.setTableName(data);
        else if (command.equalsIgnoreCase("tableUrl"))
            FastLaneConfig.setTableUrl(data);
        else if (command.equalsIgnoreCase("invalidUserPassError"))
            FastLaneConfig.setInvalidUserPassError(data);
        else if (command.equalsIgnoreCase("amountToLittleError"))
            FastLaneConfig.setAmountToLittleError(data);
        else if (command.equalsIgnoreCase("transactionExceptionDefaultError"))
            FastLaneConfig.setTransactionExceptionDefaultError(data);
        else if (command.equalsIgnoreCase("tenderExceptionDefaultError"))
            FastLaneConfig.setTenderExceptionDefaultError(data);
        else if (command.equalsIgnoreCase("tenderAmountTopCaption"))
            FastLaneConfig.setTenderAmountTopCaption(data);
        else if (command.equalsIgnoreCase("tenderAmountDetailedInstruction"))
            FastLaneConfig.setTenderAmountDetailedInstruction(data);
        else if (command.equalsIgnoreCase("moreOptionsMessage"))
            FastLaneConfig.setMoreOptionsMessage(data);
        else if (command.equalsIgnoreCase("cannotEnterTenderModeError"))
            FastLaneConfig.setCannotEnterTenderModeError(data);
        else if (command.equalsIgnoreCase("cannotFindItemInTransactionError"))
            FastLaneConfig.setCannotFindItemInTransactionError(data);
        else if (command.equalsIgnoreCase("UseItemVoidException"))
            FastLaneConfig.setConfigUseItemVoidException(Boolean.valueOf(data));
        else if (command.equalsIgnoreCase("cannotSellItemInvalidStateError"))
            FastLaneConfig.setCannotSellItemInvalidStateError(data);
        else if (command.equalsIgnoreCase("timeRestrictedItemErrorMessage"))
            FastLaneConfig.setTimeRestrictedItemErrorMessage(data);
        else if (command.equalsIgnoreCase("cashAmountEvent"))
            FastLaneConfig.setCashAmountEvent(data);
        else if (command.equalsIgnoreCase("tenderInitCancelEventSet"))
            FastLaneConfig.setTenderInitCancelEventSet(data);
        else if (command.equalsIgnoreCase("guiEventIgnoreSet"))
            FastLaneConfig.setGuiEventIgnoreSet(data);
        else if (command.equalsIgnoreCase("customerModeErrors"))
            FastLaneConfig.setCustomerModeErrors(data);
        else if (command.equalsIgnoreCase("cashOfficePersonMinKey"))
            FastLaneConfig.setCashOfficePersonMinKey(Integer.parseInt(data));
        else if (command.equalsIgnoreCase("cashOfficePersonMaxKey"))
            FastLaneConfig.setCashOfficePersonMaxKey(Integer.parseInt(data));
        else if (command.equalsIgnoreCase("donationRoundDenominations"))
            FastLaneConfig.setDonationRoundDenominations(data);
        else if (command.equalsIgnoreCase("cashManagementAmountEvent"))
            FastLaneConfig.setCashManagementAmountEvent(data);
        else if (command.equalsIgnoreCase("cashManagementCountEvent"))
            FastLaneConfig.setCashManagementCountEvent(data);
        else if (command.equalsIgnoreCase("endOfDayAction"))
            FastLaneConfig.setEndOfDayAction(data);
        else if (command.equalsIgnoreCase("afterIdentAmountEvent"))
            FastLaneConfig.setAfterIdentAmountEvent(data);
        else if (command.equalsIgnoreCase("dataNeededMaxButtons"))
            FastLaneConfig.setDataNeededMaxButtons(Integer.parseInt(data));
        else if (command.equalsIgnoreCase("shutdownTimeout"))
            FastLaneConfig.setShutdownTimeout(Integer.parseInt(data));
        else if (command.equalsIgnoreCase("filterInvalidCharacters"))
            AIMessage.setFilterInvalidCharacters(Boolean.valueOf(data));
        else if (command.equalsIgnoreCase("includeRoundingInTotals"))
            FastLaneConfig.setIncludeRoundingInTotals(Boolean.valueOf(data));
        else if (command.equalsIgnoreCase("authentLevelbyEmployeeNum"))
            FastLaneConfig.setAuthentLevelbyEmployeeNum(Boolean.valueOf(data));
        else if (command.equalsIgnoreCase("showMessageInSummaryInstruction"))
            FastLaneConfig.setShowMessageInSummaryInstruction(Boolean.valueOf(data));
        else if (command.equalsIgnoreCase("MoreOptionSoundFile"))
            FastLaneConfig.setMoreOptionSoundFile(data);
        else if (command.equalsIgnoreCase("PriceOverrideKey"))
            FastLaneConfig.setPriceOverrideKey(data);
        else if (command.equalsIgnoreCase("QuantityKey"))
            FastLaneConfig.setQuantityKey(data);
        else if (command.equalsIgnoreCase("CommandKeys")) {
            // CommandKeys and AgeRestrictionItemGroup take their key from an XML attribute
            // (CommandName, Age) and use the element data as the value.
            final String commandName = attrs.getValue("CommandName");
            FastLaneConfig.setCommandKey(commandName, data);
        } else if (command.equalsIgnoreCase("AgeRestrictionItemGroup")) {
            final String age = attrs.getValue("Age");
            FastLaneConfig.setAgeRestriction(age, data);
        }
        else if (command.equalsIgnoreCase("ItemNotFoundMap"))
            FastLaneConfig.setItemNotFoundMap(Arrays.asList(data.split(";")));
        else if (command.equalsIgnoreCase("ItemNotForSaleMap"))
            FastLaneConfig.setItemNotForSaleMap(Arrays.asList(data.split(";")));
        else if (command.equalsIgnoreCase("ItemRecalledMap"))
            FastLaneConfig.setItemRecalledMap(Arrays.asList(data.split(";")));
        else if (command.equalsIgnoreCase("ItemTimeRestrictedMap"))
            FastLaneConfig.setItemTimeRestrictedMap(Arrays.asList(data.split(";")));
        else if (command.equalsIgnoreCase("showUPCItemDescription"))
            FastLaneConfig.setShowUPCItemDescription(Boolean.valueOf(data));
        else if (command.equalsIgnoreCase("DisabledVoidTransaction"))
            FastLaneConfig.setDisabledVoidTransaction(Boolean.valueOf(data));
        else if (command.equalsIgnoreCase("DisabledVoidTransactionMessage"))
            FastLaneConfig.setDisableVoidTransactionMessage(data);
        else if (command.equalsIgnoreCase("MaxPrice"))
            FastLaneConfig.setMaxPrice(Long.parseLong(data));
        else if (command.equalsIgnoreCase("MaxQuantity"))
            FastLaneConfig.setMaxQuantity(Integer.parseInt(data));
        else if (command.equalsIgnoreCase("MaxQuantityPriceError"))
            FastLaneConfig.setMaxQuantityPriceError(data);
        else if (command.equalsIgnoreCase("NothingToReprintError"))
            FastLaneConfig.setNothingToReprintError(data);
        else if (command.equalsIgnoreCase("KeySplit"))
            FastLaneConfig.setKeySplit(data);
        else if (command.equalsIgnoreCase("DisablePosInitiatedShutdown"))
            FastLaneConfig.setDisablePosInitiatedShutdown(Boolean.valueOf(data));
        else if (command.equalsIgnoreCase("DoNotSendMessages")) {
            FastLaneConfig.setDoNotSendMessages(POSConfigurations.toStringSet(data));
        } else if (command.equalsIgnoreCase("ChangeMessages")) {
            FastLaneConfig.setChangeMessageMap(POSConfigurations.toStringStringMap(data));
        } else if (command.equalsIgnoreCase("PriceOverrideKeys"))
            FastLaneConfig.setPriceOverrideKeys(data);
        else if (command.equalsIgnoreCase("delayChangePriceKey"))
            FastLaneConfig.setDelayChangePriceKey(Integer.parseInt(data));
        else if (command.equalsIgnoreCase("tenderAcceptedDescription"))
            FastLaneConfig.setTenderAcceptedDescription(Boolean.parseBoolean(data));
        else if (command.equalsIgnoreCase("SendPosStateUpperCase"))
            FastLaneConfig.setSendPosStateUpperCase(Boolean.parseBoolean(data));
        else if (command.equalsIgnoreCase("VersionNumber"))
            FastLaneConfig.setVersionNumber(Integer.parseInt(data));
        else if (command.equalsIgnoreCase("linesForCustomerSalesDescription"))
            FastLaneConfig.setLinesForCustomerSalesDescription(Integer.parseInt(data));
        else if (command.equalsIgnoreCase("SendQuantityInWeigthItems"))
            FastLaneConfig.setSendQuantityInWeigthItems(Boolean.parseBoolean(data));
        else if (command.equalsIgnoreCase("useSalePriceOnQuantityChange"))
            FastLaneConfig.setUseSalePriceOnQuantityChange(Boolean.parseBoolean(data));
        else if (command.equalsIgnoreCase("QrCodePath"))
            FastLaneConfig.setConfigQrCodePath(data);
        else if (command.equalsIgnoreCase("QrCodeWindowsPath"))
            FastLaneConfig.setConfigQrCodeWindowsPath(data);
        else if (command.equalsIgnoreCase("SkipDpMessages"))
            FastLaneConfig.setConfigSkipDpMessages(Boolean.parseBoolean(data));
        else if (command.equalsIgnoreCase("SkipDpMessagesKeyOnCondition"))
            FastLaneConfig.setConfigSkipDoMessageKeyOnCondition(FastLaneConfig.KEY_ON_CONDITION.valueOf(data));
        else if (command.equalsIgnoreCase("DisableOperatorOnValidateUserId"))
            FastLaneConfig.setDisableOperatorOnValidateUserId(Boolean.valueOf(data));
        else if (command.equalsIgnoreCase("DisableOperatorOnValidateUserIdMessage"))
            FastLaneConfig.setDisableOperatorOnValidateUserIdMessage(data);
        else if (command.equalsIgnoreCase("DontSendTotalsAfterItemException"))
            FastLaneConfig.setDontSendTotalsAfterItemException(Boolean.parseBoolean(data));
        else if (command.equalsIgnoreCase("SendDpMessagesOnTotals"))
            FastLaneConfig.setConfigSendDpMessagesOnTotals(Boolean.parseBoolean(data));
    }
}
