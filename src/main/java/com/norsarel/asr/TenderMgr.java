package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TenderMgr implements IEventListener {

    // Possible place to add Data Entries for current tender.
    public enum DataEntryPlace {
        BEFORE_AMOUNT,
        BEFORE_DP,
        AFTER_AMOUNT,
        AFTER_DONATION
    }

    static TenderMgr instance = null;

    // Tender Restriction
    private List<TenderRestrictionByTender> tenderRestrictionByTenderList;

    // Tender Restriction by Amount
    private List<TenderRestriction> tenderRestrictionList;

    // Tender Restriction by tender and amount
    private List<TenderRestrictionByAmount> tenderRestrictionByAmountList;

    // Tender Exclusion List
    private List<TenderRestrictionByAC> tenderExclusionByACList;

    // Tender Inclusion List
    private List<TenderRestrictionByAC> tenderInclusionByACList;

    // Tenders that cannot be the first tender. Other tender have to be entered before.
    private List<TenderFirstRestrictionByAC> tenderFirstRestriccionByACList;

    // Tender SReg accumulation List
    private List<TenderSRegByAC> tenderSRegByACList;

    // Tenders with DataEntry
    private List<TenderDataEntry> tenderDataEntryList;

    // Tender Repeatable Restriction
    private List<TenderRepetitionRestriction> tenderRepetitionList;

    // Tender Limit allows change
    private List<TenderChangeDueLimit> tenderChangeDueLimitList;

    // Tender change due warnings
    private List<TenderChangeDueWarning> tenderChangeDueWarningList;

    // Tender Media Change List
    private List<TenderMediaChange> tenderMediaChangeList;

    // Check Tender Authorization
    private List<TenderAuthorization> tenderAuthorizationList;

    // Tender Free Donation validation
    private TenderFreeDonation tenderFreeDonation;

    // Change Due Donation
    private List<TenderChangeDueDonation> tenderChangeDueDonationList;

    // The donation validation for this transaction
    private int donationValidationCode = 0;

    /**
     * The tender whose donation was accepted; BEGIN_TRANSACTION clears it.
     */
    private Itemdata tenderDonation;

    // Rounding Amount Donation
    private List<TenderRoundingAmountDonation> tenderRoundingAmountDonationList;

    // Surcharge Items
    private HashMap<Integer, TenderSurchargeItem> tenderSurchargeList;

    // Tender Rounding Change validation
    private TenderChangeDueRounding tenderChangeDueRounding;

    /**
     * Off unless set elsewhere; when on, tenders are authorized in authorization-list order and
     * the order is logged.
     */
    static boolean configSortAuthorizationTenders = false;

    private TenderSubtotalDonation tenderSubtotalDonation;
    
    private TenderMandatoryMgr tenderMandatoryMgr;
    
    private List<TenderMandatoryByItem> tenderMandatoryByItemList;
    
    private HashMap<Integer, TenderPrinterAdditionalInfo> tndPrinterAdditionalInfo;

    /**
     * Initializer
     */
    private TenderMgr() {
        tenderSRegByACList = new ArrayList<TenderSRegByAC>();
        tenderRestrictionList = new ArrayList<TenderRestriction>();
        tenderExclusionByACList = new ArrayList<TenderRestrictionByAC>();
        tenderInclusionByACList = new ArrayList<TenderRestrictionByAC>();
        tenderRestrictionByAmountList = new ArrayList<TenderRestrictionByAmount>();
        tenderDataEntryList = new ArrayList<TenderDataEntry>();
        tenderRepetitionList = new ArrayList<TenderRepetitionRestriction>();
        tenderChangeDueLimitList = new ArrayList<TenderChangeDueLimit>();
        tenderChangeDueWarningList = new ArrayList<TenderChangeDueWarning>();
        tenderMediaChangeList = new ArrayList<TenderMediaChange>();
        tenderAuthorizationList = new ArrayList<TenderAuthorization>();
        tenderSurchargeList = new HashMap<Integer, TenderSurchargeItem>();
        tenderChangeDueDonationList = new ArrayList<TenderChangeDueDonation>();
        tenderRoundingAmountDonationList = new ArrayList<TenderRoundingAmountDonation>();
        tenderRestrictionByTenderList = new ArrayList<TenderRestrictionByTender>();
        tenderMandatoryMgr = new TenderMandatoryMgr();
        tenderMandatoryByItemList = new ArrayList<TenderMandatoryByItem>();
        tenderFirstRestriccionByACList = new ArrayList<TenderFirstRestrictionByAC>();
        this.tndPrinterAdditionalInfo = new HashMap<Integer, TenderPrinterAdditionalInfo>();

        // The manager registers itself at construction, so the singleton gets transaction events
        // for as long as it lives.
        Action.addEventListener(this);
    }

    /***************************************************************************
     * Methods for TendersMgr Instance
     **************************************************************************/

    /**
     * Access to TendersMgr singleton
     */
    public static TenderMgr getInstance() {
        // Lazy creation with no locking. It assumes one thread, or else two managers could
        // register as listeners.
        if (instance == null) {
            instance = new TenderMgr();
        }

        return instance;
    }

    /**
     * Add a TenderRestrinction class to the manager
     */
    public void addTenderRestriction(TenderRestriction tenderRestriction) {
        tenderRestrictionList.add(tenderRestriction);
    }

    /**
     * Add a TenderExclusion class to the manager
     */
    public void addTenderExclusionByAC(TenderRestrictionByAC tenderExclusion) {
        tenderExclusionByACList.add(tenderExclusion);
    }

    /**
     * Add a TenderRestrictionByAmount class to the manager
     */
    public void addTenderRestrictionByAmountList(TenderRestrictionByAmount tenderRestriction) {
        tenderRestrictionByAmountList.add(tenderRestriction);
    }

    /**
     * Add a TenderRestrictionByTender class to the manager
     */
    public void addTenderRestrictionByTender(TenderRestrictionByTender tenderExclusion) {
        tenderRestrictionByTenderList.add(tenderExclusion);
    }

    /**
     * Add a TenderInclusion class to the manager
     */
    public void addTenderInclusionByAC(TenderRestrictionByAC tenderInclusion) {
        tenderInclusionByACList.add(tenderInclusion);
    }

    /**
     * Add a TenderFirstRestrictionByAC class to the manager
     */
    public void addTenderFirstRestriccionByAC(TenderFirstRestrictionByAC tenderInclusion) {
        tenderFirstRestriccionByACList.add(tenderInclusion);
    }

    /**
     * Add a TenderSRegByAC class to the manager
     */
    public void addTenderSRegByAC(TenderSRegByAC tender) {
        tenderSRegByACList.add(tender);
    }

    /**
     * Add a TenderDataEntry to the manager
     */
    public void addTenderDataEntry(int tenderCode, int dataEntryCode, int actionCode, int mode, String number, DataEntryPlace dataEntryPlace, String dataEntryAsTdrNbr) {
        tenderDataEntryList.add(new TenderDataEntry(tenderCode, dataEntryCode, actionCode, mode, number, dataEntryPlace, dataEntryAsTdrNbr));
    }

    /**
     * Add a TenderDataEntry to the manager
     */
    public void addTenderDataEntry(int tenderCode, int dataEntryCode, int actionCode, int mode, String number, DataEntryPlace dataEntryPlace) {
        tenderDataEntryList.add(new TenderDataEntry(tenderCode, dataEntryCode, actionCode, mode, number, dataEntryPlace));
    }

    /**
     * Add a TenderRepetitionRestriction class to the manager
     */
    public void addTenderRepetitionRestriction(TenderRepetitionRestriction tenderRepetitionRestriction) {
        tenderRepetitionList.add(tenderRepetitionRestriction);
    }

    /**
     * Add a TenderChangeDueLimit class to the manager
     */
    public void addTenderChangeDueLimit(TenderChangeDueLimit tenderChangeDueLimit) {
        tenderChangeDueLimitList.add(tenderChangeDueLimit);
    }

    /**
     * Add a TenderChangeDueWarning class to the manager
     */
    public void addTenderChangeDueWarning(TenderChangeDueWarning tenderChangeDueWarning) {
        tenderChangeDueWarningList.add(tenderChangeDueWarning);
    }

    /**
     * Add a TenderMediaChange class to the manager
     */
    public void addTenderMediaChange(TenderMediaChange tenderMediaChange) {
        tenderMediaChangeList.add(tenderMediaChange);
    }

    /**
     * Add a TenderAuthorization class to the manager
     */
    public void addTenderAuthorization(TenderAuthorization tenderAuthorization) {
        tenderAuthorizationList.add(tenderAuthorization);
    }

    /**
     * Add a TenderRoundingAmountDonation class to the manager
     */
    public void addTenderRoundingAmountDonation(TenderRoundingAmountDonation tenderRoundingAmountDonation) {
        tenderRoundingAmountDonationList.add(tenderRoundingAmountDonation);
    }

    /**
     * @param tenderFreeDonation The tenderFreeDonation to set.
     */
    public void setTenderFreeDonation(TenderFreeDonation tenderFreeDonation) {
        this.tenderFreeDonation = tenderFreeDonation;
    }

    /**
     * @param tenderSubtotalDonation The tenderSubtotalDonation to set.
     */
    public void setTenderSubtotalDonation(TenderSubtotalDonation tenderSubtotalDonation) {
        this.tenderSubtotalDonation = tenderSubtotalDonation;
    }

    /**
     * Add a TenderChangeDueDonation class to the manager
     */
    public void addTenderChangeDueDonation(TenderChangeDueDonation tenderChangeDueDonation) {
        tenderChangeDueDonationList.add(tenderChangeDueDonation);
    }

    /**
     * Add a Surcharge Item for a Tender (itemCode as parameter)
     */
    public void addTenderSurcharge(int tenderCode, String itemCode, String itemDescription) {
        // Only one surcharge per tender code is kept; a later call replaces it.
        tenderSurchargeList.put(new Integer(tenderCode),
            new TenderSurchargeItem(itemCode, itemDescription));
    }

    /**
     * Add printer additional info for a Tender; ignored when no data entry id is given
     */
    public void addTndPrinterAdditionalInfo(int tenderCode, String dataEntryID, String prefix) {
        // With no data entry id nothing is stored, and a null prefix is stored as an empty one. A
        // later call for the same tender code replaces the earlier entry.
        if (dataEntryID == null || dataEntryID.trim().length() == 0) {
            return;
        }
        if (prefix == null) {
            prefix = "";
        }
        this.tndPrinterAdditionalInfo.put(new Integer(tenderCode), new TenderPrinterAdditionalInfo(tenderCode, dataEntryID, prefix));
    }

    /**
     * Return the printer additional info for a Tender Code
     */
    public TenderPrinterAdditionalInfo getTenderPrinterAdditionalInfo(int tenderCode) {
        return this.tndPrinterAdditionalInfo.get(new Integer(tenderCode));
    }

    /**
     * Add a TenderMandatoryByItem class to the manager
     */
    public void addTenderMandatoryByItem(TenderMandatoryByItem tender) {
        tenderMandatoryByItemList.add(tender);
    }

    /**
     * Return an Item which is substituted as a Surcharge for a Tender Code
     */
    public Itemdata getItemSurcharge(int tenderCode) {
        return getItemSurcharge(tenderCode, null);
    }

    /**
     * Return an Item which is substituted as a Surcharge for a Tender Code
     */
    public Itemdata getItemSurcharge(int tenderCode, Itemdata tender) {
        // An item in the transaction whose number matches the tender number wins over the
        // configured surcharge for the tender code.
        if (tender != null && tender.getNumber() != null && tender.getNumber().length() > 0) {
            Itemdata item = RunTime.get().transaction.findItem(tender.getNumber(), false); 
            if (item != null) {
                return item;
            }
        }
        
        TenderSurchargeItem surcharge = tenderSurchargeList.get(new Integer(tenderCode));

        if (surcharge != null) {
            return surcharge.getItemSurcharge();
        }

        return null;
    }

    /**
     * Validate tender amount with the restrictions applied. Return true if
     * the tender amount is restricted or false if the tender can be applied to
     * the transaction.
     */
    public boolean isTenderInRestrictionAmount(Itemdata tender) {
        // Amount restrictions apply only in sale mode (mode 1); other modes are never restricted
        // here.
        if (!isSaleTransaction()) {
            return false;
        }

        for (int i = 0; i < tenderRestrictionList.size(); i++) {
            if (tenderRestrictionList.get(i).isRestricted(tender)) {
                return true;
            }
        }

        return false;
    }
    
    public boolean isTenderInFirstRestriction(Itemdata tender) {
        for (int i = 0; i < tenderFirstRestriccionByACList.size(); i++) {
            // A tender is blocked as first tender when any rule matches it. The caller must tell
            // whether other tenders already exist.
            if (tenderFirstRestriccionByACList.get(i).isTenderRestriccion(tender.tnd, tender.subTenderCode, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Validate whether the tender amount is in the range resctriction or not.
     */
    public boolean isTenderRestrictionByAmount(int tenderCode, int subTenderCode, long amount, long foreignAmount) {
        for (TenderRestrictionByAmount restriction : tenderRestrictionByAmountList) {
            // A tender is restricted when any rule rejects its limits. An empty list allows
            // everything.
            if (!restriction.isTenderLimitValid(tenderCode, subTenderCode, amount, foreignAmount, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Validate whether the tender is Excluded or not.
     */
    public boolean isTenderExcluded(int tenderCode, int subTenderCode) {
        return isTenderExcluded(tenderCode, subTenderCode, true);
    }

    /**
     * Validate whether the tender is Excluded or not.
     */
    public boolean isTenderExcluded(int tenderCode, int subTenderCode, boolean showMessage) {

        // First we will validate the tender exclusions
        for (int i = 0; i < this.tenderExclusionByACList.size(); i++) {
            if (tenderExclusionByACList.get(i).isTenderIncluded(tenderCode, subTenderCode, true)) {
                return true;
            }
        }

        boolean isAnyInclusionInCurrentMode = false;
        String message = "";

        // Secondly we will validate the tender inclusions
        for (int i = 0; i < this.tenderInclusionByACList.size(); i++) {
            TenderRestrictionByAC restriction = tenderInclusionByACList.get(i);
            // A tender listed in any inclusion is allowed right away. The per-tender restrictions
            // below are then not checked.
            if (restriction.isTenderIncluded(tenderCode, subTenderCode, false)) {
                return false;
            }

            // An inclusion list that applies to the current mode restricts every tender not named
            // in it. When several apply, the message shown is the one from the last of them.
            if (restriction.isTransactionMode()) {
                isAnyInclusionInCurrentMode = true;
                message = restriction.getErrorMessage();
            }
        }

        if (isAnyInclusionInCurrentMode) {
            if (showMessage) {
                Action.gui.clearLink(message, 1, true);
            }
            return true;
        }

        // Each tender already in the transaction is checked against every restriction defined for
        // it. Any match blocks the new tender.
        for (Tender t : RunTime.get().transaction.getTenders()) {
            for (TenderRestrictionByTender restr : tenderRestrictionByTenderList) {
                if (restr.isTenderDefined(t.getTenderCode(), t.getSubTenderCode())
                        && restr.isRestricted(tenderCode, subTenderCode, showMessage)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Validate whether the tender is allowed to be changed for the media
     */
    public boolean isTenderMediaChangeEnabled(Itemdata tender) {
        // Outside media change transactions (code 30) every tender is allowed. Inside one, a
        // tender is allowed only when some rule enables it, so an empty list blocks every tender.
        if (!isMediaChangeTransaction()) {
            return true;
        }

        for (int i = 0; i < this.tenderMediaChangeList.size(); i++) {
            if (tenderMediaChangeList.get(i).isTenderMediaChangeEnable(tender)) {
                return true;
            }
        }

        return false;

    }

    /**
     * Validate repetitive tenders
     */
    public boolean isTenderRepetitionRestricted(int tenderCode) {
        // Repetition limits apply only in sale mode.
        if (!isSaleTransaction()) {
            return false;
        }

        for (int i = 0; i < tenderRepetitionList.size(); i++) {
            if (tenderRepetitionList.get(i).isTenderRepetitionRestricted(tenderCode)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Validate whether a tender allows changes
     */
    public boolean isTenderChangeAllowed(Itemdata tender) {

        // Only the first limit that matches the tender decides. A tender with no matching limit
        // always allows change.
        for (TenderChangeDueLimit tndChange : tenderChangeDueLimitList) {
            if (tndChange.isCurrentTender(tender)) {
                return tndChange.isChangeAllowed();
            }
        }

        return true;
    }

    /**
     * Validate if change validation are allowed or not
     */
    public boolean validateTenderChangeDueLimit(long balance, Itemdata tender) {
        // The first call only marks the tender; limits are checked on later calls.
        if (!tender.getValidateTenderChange()) {
            tender.setValidateTenderChange(true);
            return true;
        }

        for (int i = 0; i < this.tenderChangeDueLimitList.size(); i++) {
            TenderChangeDueLimit tenderLimit = tenderChangeDueLimitList.get(i);

            // The first limit that rejects the change returns false right away, and no warnings
            // are shown then.
            if (!tenderLimit.validateChangeDue(balance, tender)) {
                return false;
            }
        }

        // Every matching warning is shown. Warnings never block the change.
        for (int j = 0; j < this.tenderChangeDueWarningList.size(); j++) {
            TenderChangeDueWarning tenderWarning = tenderChangeDueWarningList.get(j);
            tenderWarning.showWarningMessage(balance, tender);
        }

        return true;
    }

    /**
     * Set a rounding Change class to the manager
     */
    public void setTenderChangeDueRounding(TenderChangeDueRounding tenderChangeDueRounding) {
        this.tenderChangeDueRounding = tenderChangeDueRounding;
    }

    /**
     * Round the change with the RoundingChangeDue validation, if one is set.
     */
    public void roundChange(Itemdata tender, long balance) {
        if (tenderChangeDueRounding != null) {
            tenderChangeDueRounding.roundChange(tender, balance);
        }
    }

    /**
     * ask for donation acording to the tender
     */
    public void askForDonation(Itemdata tender, long balance) {
        donationValidationCode = 0;
        
        // Donations are asked only in a positive sale (mode 1, spf1 0) that has not disabled them.
        // A subtotal donation, when set, turns off every per-tender donation.
        if (isPositiveSaleTransaction() && !RunTime.get().transaction.getDisableDonations()) {
            boolean donationReady = false;

            if (tenderSubtotalDonation == null) {

                /* First we will check if the tender free donation is set */
                if (tenderFreeDonation != null) {
                    donationReady = tenderFreeDonation.askForDonation(tender, balance);

                    if (donationReady) {
                        donationValidationCode = tenderFreeDonation.getValidationCode();
                        tenderDonation = tender;
                    }
                }

                // Lets check if there is any rounding donation defined
                if (tenderRoundingAmountDonationList != null && !donationReady) {

                    for (TenderRoundingAmountDonation tenderRoundingAmountDonation : tenderRoundingAmountDonationList) {
                        // The donationReady check keeps later rules from asking again once one has
                        // accepted, even though the loop goes on.
                        if (!donationReady && tenderRoundingAmountDonation.isDonationEnabledForTender(tender)) {
                            if (tenderRoundingAmountDonation.askForDonation(tender, balance)) {
                                donationValidationCode = tenderRoundingAmountDonation.getValidationCode();
                                tenderDonation = tender;
                                donationReady = true;
                            }
                        }
                    }
                }

                // Lets check if there is any change due donation defined
                if (tenderChangeDueDonationList != null && !donationReady) {
                    for (TenderChangeDueDonation tenderChangeDueDonation : tenderChangeDueDonationList) {
                        if (!donationReady && tenderChangeDueDonation.isDonationEnabledForTender(tender)) {
                            if (tenderChangeDueDonation.askForDonation(tender, balance)) {
                                donationValidationCode = tenderChangeDueDonation.getValidationCode();
                                tenderDonation = tender;
                                donationReady = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Ask for a DataEntry for the current tender
     */
    public boolean proccessDataEntry(Itemdata tender, DataEntryPlace dataEntryPlace) {
        for (int i = 0; i < tenderDataEntryList.size(); i++) {
            TenderDataEntry tenderDataEntry = tenderDataEntryList.get(i);
            // Only the first data entry matching the tender and place runs. Its result is
            // returned, and later matches are ignored.
            if (tenderDataEntry.isCorrect(tender.tnd, dataEntryPlace)) {
                DataEntry dataEntry = DataEntryMgr.getInstance().getDataEntry(tenderDataEntry.getDataEntryCode());
                // A matching rule whose data entry code is unknown is skipped, and the search goes
                // on.
                if (dataEntry != null) {

                    boolean result = dataEntry.execute(tender);
                    if(result && tenderDataEntry.isThereDataEntryAsTdrNumber()){
                        InputDataEntry in = dataEntry.getInputDataEntryById(tenderDataEntry.getDataEntryAsTdrNumber());
                        if (in != null) {
                            // The tender number is replaced only by a non-empty input result, so
                            // an empty answer keeps the earlier number.
                            if(!in.getResult().isEmpty()){
                                tender.setNumber(in.getResult());
                            }
                        }
                    }
                    return result;
                }
            }
        }

        // With no matching data entry the tender goes on as accepted.
        return true;
    }

    /**
     * Process the SReg Accumulation
     */
    public void proccessSRegAccumulate(Itemdata tender) {
        for (int i = 0; i < tenderSRegByACList.size(); i++) {
            TenderSRegByAC t = tenderSRegByACList.get(i);

            if (t.isTenderIncluded(tender.tnd, tender.subTenderCode)) {
                Table.accumReg(t.getIC(), t.getSC(), tender.cnt, tender.getAmt());
            }
        }
    }

    /**
     * One tender paired with its authorization entry (null if none), its position in the caller's
     * list and its sort key.
     */
    private static class SortData implements Comparable<SortData> {
        final Itemdata tender;
        final TenderAuthorization tenderAuthorization;
        final int index; //original index
        final int sort; //position in the authorization list

        SortData(Itemdata tender, TenderAuthorization tenderAuthorization, int index, int sort) {
            this.tender = tender;
            this.tenderAuthorization = tenderAuthorization;
            this.index = index;
            this.sort = sort;
        }

        @Override
        public String toString() {
            boolean pinpad = tender.ecn != null && tender.ecn.pinpadRequired;
            return "Tnd=" + tender.tnd + " Amt=" + tender.amt + " PinPad=" + pinpad;
        }

        /**
         * Tenders with equal tender codes are ordered pinpad-free first. This holds only when both
         * tenders have a non-null ecn; if either lacks one, the two are compared by authorization
         * list position, which is equal for the same tender code, so Collections.sort keeps their
         * input order.
         */
        @Override
        public int compareTo(SortData other) {
            // for the same tender code, tenders without pinpad go first
            if (tender.tnd == other.tender.tnd) {
                if (tender.ecn != null && tender.ecn.pinpadRequired && other.tender.ecn != null && !(other.tender.ecn.pinpadRequired)) {
                    return 1;
                }
                if (tender.ecn != null && !tender.ecn.pinpadRequired && other.tender.ecn != null && other.tender.ecn.pinpadRequired) {
                    return -1;
                }
            }
            // otherwise order by position in the authorization list
            return new Integer(sort).compareTo(new Integer(other.sort));
        }
    }

    private List<SortData> createTenderList(List tenders) {
        List<SortData> sortTenders = new ArrayList<SortData>();

        for (int i = 0; i < tenders.size(); i++) {
            Itemdata tender = (Itemdata) tenders.get(i);

            int index = getTenderAuthorizationIndex(tender);
            if (index >= 0) {
                sortTenders.add(new SortData(tender, getTenderAuthorization(index), i, index));
            } else {
                sortTenders.add(new SortData(tender, null, i, -1));
            }
        }
        // Sorting is off unless configSortAuthorizationTenders is set, and authorizeAll and
        // reverseAll then visit tenders in the order of the given list. SortData.index always
        // keeps the tender's position in that input list, so the authorization receives the same
        // position either way.
        if (configSortAuthorizationTenders) {
            Collections.sort(sortTenders);
        }
        return sortTenders;
    }

    /**
     * Function to authorize all the tenders at total time.
     */
    public boolean authorizeAll(List tenders) {
        boolean rta = true;

        List<SortData> sortTenders = createTenderList(tenders);

        if (configSortAuthorizationTenders) { //log the sorted order
            StringBuffer b = new StringBuffer();
            for (SortData sortData : sortTenders) {
                b.append(sortData + ", ");
            }
            Log.group(getClass()).info("New Authorization Order: " + b.toString());
        }

        for (int i = 0; i < sortTenders.size(); i++) {
            Itemdata tender = sortTenders.get(i).tender;

            TenderAuthorization tenderAuthorization = sortTenders.get(i).tenderAuthorization;

            if (tenderAuthorization != null && !tender.skipAuthorization) {   
                // The authorization gets the tender's position in the caller's list, not its
                // position after sorting.
                ErrorCode authorizeResult = tenderAuthorization.authorize(sortTenders.get(i).index, tender);
                // Once any authorization fails, rta stays false. The loop then stops, so later
                // tenders are never sent for authorization.
                rta = rta && authorizeResult.isOk();
                // The authorization data entries are added only while every tender so far has
                // authorized and the tender has an ecn.
                if (rta && tender.ecn != null) {
                    tender.addDataEntryValue(new InputResult("CODAUT", tender.ecn.authorizationCode));
                    tender.addDataEntryValue(new InputResult("ONLINE", tender.ecn.approvalMode));
                    tender.addDataEntryValue(new InputResult("NROCUP", "" + tender.ecn.ticketNumber));
                    tender.addDataEntryValue(new InputResult("NROLOT", "" + tender.ecn.batchNumber));
                }
            }

            // A failure stops the loop. Tenders that were authorized earlier are not reversed
            // here; the caller has to reverse them.
            if (!rta) {
                break;
            }
        }

        return rta;
    }

    /**
     * Reverse All Authorizations for a given List of Tender (Itemdata)
     */
    public void reverseAll(List tenders) {

        // Reversal builds the same ordered list as authorizeAll, so reversals follow the
        // authorization order, not its reverse.
        List<SortData> sortTenders = createTenderList(tenders);

        for (int i = 0; i < sortTenders.size(); i++) {
            Itemdata tender = sortTenders.get(i).tender;

            TenderAuthorization tenderAuthorization = sortTenders.get(i).tenderAuthorization;

            // Tenders marked skipAuthorization are skipped here as they are in authorizeAll, so no
            // void is sent for something never authorized.
            if (tenderAuthorization != null && !tender.skipAuthorization) {
                tenderAuthorization.voidTender(sortTenders.get(i).index, tender);
            }
        }
    }

    /**
     * Get the TenderAuthorization for a given Tender (Itemdata)
     */
    public TenderAuthorization getTenderAuthorization(Itemdata tender) {
        int i = getTenderAuthorizationIndex(tender);
        if (i >= 0) {
            return getTenderAuthorization(i);
        }
        return null;
    }

    /**
     * Get the TenderAuthorization position for a given Tender (Itemdata), or -1
     */
    public int getTenderAuthorizationIndex(Itemdata tender) {

        for (int i = 0; i < tenderAuthorizationList.size(); i++) {
            TenderAuthorization tenderAuthorization = tenderAuthorizationList.get(i);
            // Only the tender code is matched, so the first entry wins and the sub tender code is
            // ignored.
            if (tenderAuthorization.getTenderCode() == tender.tnd) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Validate the tender entry against the mandatory tender restrictions
     */
    public ErrorCode validateTenderEntry(int tenderCode, int tenderSubCode, long amount) {
        return tenderMandatoryMgr.validateTenderEntry(tenderCode, tenderSubCode, amount);
    }

    /**
     * Get the TenderAuthorization instance for the given position
     */
    public TenderAuthorization getTenderAuthorization(int index) {
        // The index must come from getTenderAuthorizationIndex; -1 or an index out of range
        // throws.
        return tenderAuthorizationList.get(index);
    }

    /**
     * Add a tender mandatory restriction
     */
    public void addMandatoryTender(TenderMandatory tender) {
        tenderMandatoryMgr.addTenderMandatory(tender);
    }

    @Override
    public EventResponse onEvent(RunTime runTime, Object source, ActionEvent name, Object value) {
        // We start with an undefined donation state.
        if (name.equals(ActionEvent.BEGIN_TRANSACTION)) {
            donationValidationCode = 0;
            tenderDonation = null;
        }
        
        // Mandatory tender rules built from items are rebuilt at each BEGIN_TOTAL_1. The clear
        // also drops rules added through addMandatoryTender, and item rules from an earlier total
        // do not build up.
        if (name.equals(ActionEvent.BEGIN_TOTAL_1)) {
            tenderMandatoryMgr.clear();
            for (TenderMandatoryByItem tender : tenderMandatoryByItemList) {
                if (tender.hasItemInTransaction()) {
                    // Math.abs makes the required amount positive even when the item group totals
                    // negative, for example -500 becomes 500.
                    long total = Math.abs(tender.getTotalAmountGroup());
                    tenderMandatoryMgr.addTenderMandatory(new TenderMandatory( 
                        tender.getTenderList(), total, tender.getErrorMessage(), 
                        tender.isPartialTenderEnabled())
                    );
                }
            }
        }
        
        if (name.equals(ActionEvent.BEGIN_TOTAL)) {
            for (int i = 0; i < tenderAuthorizationList.size(); i++) {
                TenderAuthorization tenderAuthorization = tenderAuthorizationList.get(i);
                tenderAuthorization.beginTotal();
            }
        }
        
        if (name.equals(ActionEvent.TENDER_ADDED)) {
            Item tender = (Item) value;
            tenderMandatoryMgr.addApplyTenderAmount(tender.tnd, tender.subTenderCode, tender.amt);          
        }
        
        if (name.equals(ActionEvent.BEFORE_PRINT_SUBTOTAL)) {
            // If there is a donation validation for this transaction we will execute it
            // The donation has to be put in the temporary validation group in order to be executed.
            if (donationValidationCode > 0) {
                // The donation tender saved by askForDonation is passed to the validation. It is
                // null when no donation was accepted.
                runTime.validationMgr.addTemporaryValidation(donationValidationCode, tenderDonation, 0);
            }
            
            for (TenderRestrictionByAmount restriction : tenderRestrictionByAmountList) {
                restriction.addValidation();
            }
        }

        if (name.equals(ActionEvent.ALMOST_COMMITED_TRANSACTION)) {
            // Commit Authorization
            for (int i = 0; i < tenderAuthorizationList.size(); i++) {
                TenderAuthorization tenderAuthorization = tenderAuthorizationList.get(i);
                tenderAuthorization.total();
            }
        }

        if (name.equals(ActionEvent.CANCEL_TRANSACTION)) {
            // Cancel Authorization
            for (int i = 0; i < tenderAuthorizationList.size(); i++) {
                TenderAuthorization tenderAuthorization = tenderAuthorizationList.get(i);
                tenderAuthorization.cancel();
            }
        }

        if (name.equals(ActionEvent.REVERT_TENDER_TOTAL)) {
            // Reverse Authorization
            reverseAll((List) value);

            // Void all, once per authorization id
            Map<String, Boolean> reversed = new HashMap<String, Boolean>();
            // Several list entries can share one id. voidAll runs once per distinct id, on the
            // first entry in list order that has it, so a shared device is not voided twice.
            for (int i = 0; i < tenderAuthorizationList.size(); i++) {
                TenderAuthorization tenderAuthorization = tenderAuthorizationList.get(i);
                if (!reversed.containsKey(tenderAuthorization.getId())) {
                    tenderAuthorization.voidAll();
                    reversed.put(tenderAuthorization.getId(), Boolean.TRUE);
                }
            }
        }

        return null;
    }

    /**
     * Validate if there is an active authorization device an execute a
     * validation if it is needed
     */
    public ErrorCode validateAuthorization(int pos, Itemdata tender) {
        TenderAuthorization tenderAuthorization = getTenderAuthorization(tender);

        // Without an authorization entry, or when skipAuthorization is set, a tender always
        // validates as ok.
        if (tenderAuthorization != null && !tender.skipAuthorization) {
            return tenderAuthorization.validate(pos, tender);
        }
        return ErrorCode.ok();
    }

    /**
     * Validate if there is an active authorization device an execute a
     * validation if it is needed
     */
    public ErrorCode validateWithFinalAmountAuthorization(int pos, Itemdata tender) {
        TenderAuthorization tenderAuthorization = getTenderAuthorization(tender);

        if (tenderAuthorization != null && !tender.skipAuthorization) {
            return tenderAuthorization.validateWithFinalAmount(pos, tender);
        }
        return ErrorCode.ok();
    }

    /**
     * Validate if there is an active authorization device an execute a
     * validation if it is needed
     */
    public ErrorCode validateBeforeAmountAuthorization(int pos, Itemdata tender) {
        TenderAuthorization tenderAuthorization = getTenderAuthorization(tender);

        if (tenderAuthorization != null && !tender.skipAuthorization) {
            return tenderAuthorization.validateBeforeAmount(pos, tender);
        }
        return ErrorCode.ok();
    }

    /*************************************************************************
     * Private methods to facilitate the usage
     ************************************************************************/

    /*
     * Returns Yes if the transaction is a Sale one
     */
    private boolean isSaleTransaction() {
        if (Struc.tra.mode == 1) {
            return true;
        }
        return false;
    }

    /**
     * Check if transaction Sale and positive amount (Special Flag 1 = 0)
     */
    private boolean isPositiveSaleTransaction() {
        if ((Struc.tra.mode == 1) && (Struc.tra.spf1 == 0)) {
            return true;
        }
        return false;
    }

    /**
     * @return Returns yes if the transaction is for Media Change
     */
    public boolean isMediaChangeTransaction() {
        if (Struc.tra.code == 30) {
            return true;
        }
        return false;
    }

    /**
     * @return Returns the tenderChangeDueRounding.
     */
    public TenderChangeDueRounding getTenderChangeDueRounding() {
        return tenderChangeDueRounding;
    }

    /**
     * Get subtotal donation if apply
     */
    public long getSubtotalDonation() {
        long retVal = 0;
        if (tenderSubtotalDonation != null) {
            retVal = tenderSubtotalDonation.getSubTotaldonation();
        }
        return retVal;
    }
    
    public TenderFreeDonation getTenderFreeDonation() {
        return tenderFreeDonation;
    }
    
    public Item getTenderDonation() {
        return (Item) tenderDonation;
    }
    
    public TenderSubtotalDonation getTenderSubtotalDonation() {
        return tenderSubtotalDonation;
    }
}
