package com.norsarel.asr;

/**
 * Validates value when tender is tried over specified limits.
 */
class TenderRestrictionByAmount {

  /**
   * Tender code in the menu section.
   */
  private final int tenderCode;

  /**
   * SUBTender code in the menu section.
   */
  private final int subTenderCode;

  /**
   * Action code in the menu section.
   */
  private final int actionCode;

  /**
   * Mode code in the menu section.
   */
  private final int mode;

  /**
   * Error message to display over the screen.
   */
  private final String errorMessage;

  /**
   * Number code in the number section.
   */
  private final String number;

  /**
   * Minimum value for the tender in the menu.
   */
  private final long minimum;

  /**
   * Max value for the tender in the menu.
   */
  private final long maximum;

  /**
   * Validates to a maximum amount per Foreign tender instead to the
   *   maximum amount of base currency.
   */
  private final boolean foreign;

  /**
   * If accum is true, the tender restriction will sum all tenders
   *  used so far plus current one to be compared vs the maximum.
   */
  private final boolean accum;

  /**
   * If askForSupervisor variable is true, a supervisor permission is
   * asked to push past the maximum.
   */
  private final boolean askForSupervisor;

  /**
   * If validationCode is different to 0,
   * then trigger validation to prevent this tender.
   */
  private final int validationCode;

  /**
   * If true, then it displays a message but no actual restriction is performed.
   * E.g. the tender is allowed.
   */
  private final boolean warnOnly;

  /**
   * Constructor that triggers a
   * restriction of tender by maximum amount.
   *
   * @param actionCode code of the action.
   * @param mode code of the transaction mode.
   * @param tenderCode code of the tender (0-39).
   * @param subTenderCode code of the subtender (0-39).
   * @param number code of the transaction code (required for example for Returns).
   * @param minimum amount allowed for this tender.
   * @param maximum amount allowed for this tender.
   * @param errorMessage to display in the ConsDisplay if the restriction is true.
   * @param foreign if true the amount refers to a foreign tender instead of the base currency.
   * @param accum if true it accumulates the criteria vs other tenders of same type.
   * @param askForSupervisor if true it asks or supervisor code if limit is exceeded.
   * @param validationCode of the validation to apply in case of tender fail.
   * @param warnOnly the restriction only warns, it will allow to tender.
   */
  public TenderRestrictionByAmount(final int actionCode, final int mode, final int tenderCode, final int subTenderCode, final String number,
                                   final long minimum, final long maximum, final String errorMessage, final boolean foreign, final boolean accum,
                                   final boolean askForSupervisor, final int validationCode, final boolean warnOnly) {
      this.actionCode = actionCode;
      this.mode = mode;
      this.tenderCode = tenderCode;
      this.subTenderCode = subTenderCode;
      this.number = number;
      this.errorMessage = errorMessage;
      this.minimum = minimum;
      this.maximum = maximum;
      this.foreign = foreign;
      this.accum = accum;
      this.askForSupervisor = askForSupervisor;
      this.validationCode = validationCode;
      this.warnOnly = warnOnly;
  }

  /**
   * Checks if the tender amount is valid.
   *
   * @param tenderCode of the tender.
   * @param subTenderCode tenderCode of the subtender.
   * @param amount as the absolute value of the tender.
   * @param foreignAmount amount as the absolute value of the foreign tender.
   * @param showMessage if true displays the error message in the ConsDisplay.
   * @return true if this tender amount is valid.
   */
  public boolean isTenderLimitValid(final int tenderCode, final int subTenderCode, final long amount,
          final long foreignAmount, final boolean showMessage) {
      if (isTender(tenderCode, subTenderCode) && (actionCode == Struc.tra.code) && Struc.tra.isTransactionMode(mode)
              && Struc.tra.isTransactionSubCode(number)) {
          // Both amounts are taken as absolute values, so returns and sales are held to the same
          // minimum and maximum.
          long tenderAmount = foreign ? Math.abs(foreignAmount) : Math.abs(amount);
          // With accum set, every matching tender already in the list is added to the current one
          // before the limits are compared.
          if (accum) {
              final Tender[] tenders = RunTime.get().getTenderList();
              for (final Tender tender : tenders) {
                  if (isTender(tender.getTenderCode(), tender.getSubTenderCode())) {
                      tenderAmount += foreign ? Math.abs(tender.getTenderAsItem().getPos()) : Math.abs(tender.getAmt());
                  }
              }
          }
          // A limit of 0 or less turns that bound off.
          if ((minimum > 0) && (tenderAmount < minimum)) {
              if (showMessage) {
                  Action.gui.clearLink(errorMessage, 1, false, GuiModalId.TENDER_RESTRICTION_BY_AMOUNT);
                  // A warning shows the message but still accepts the tender. Without showMessage
                  // neither the warning nor the supervisor override is reached, so the tender is
                  // refused.
                  if (warnOnly) {
                    return true;
                  }
                  if (askForSupervisor) {
                      // A supervisor approval overrides the limit; if it is refused or fails, the
                      // tender is rejected.
                      final ErrorCode sts = GdSigns.chk_autho_remote("TenderAmount", "");
                      return sts.isOk();
                  }
              }
              return false;
          } else if ((maximum > 0) && (tenderAmount > maximum)) {
              if (showMessage) {
                  Action.gui.clearLink(errorMessage, 1, false, GuiModalId.TENDER_RESTRICTION_BY_AMOUNT);
                  if (warnOnly) {
                    return true;
                  }
                  if (askForSupervisor) {
                      final ErrorCode sts = GdSigns.chk_autho_remote("TenderAmount", "");
                      return sts.isOk();
                  }
              }
              return false;
          }
      } else {
          // Tenders or transactions that this rule does not cover always pass.
          return true;
      }
      return true;
  }

  /**
   * shortcut to check if the given tendercode and  subtender are allowed.
   * @param tenderCode of the tender to be checked.
   * @param subTenderCode of the subtender to be checked.
   * @return true if the data belongs to this object menu config.
   */
  private boolean isTender(final int tenderCode, final int subTenderCode) {
    return ((this.tenderCode == tenderCode) && ((this.subTenderCode == subTenderCode) || (this.subTenderCode == 0) || (subTenderCode == 0)));
  }

  /**
   * Trigger a temp validation if required.
   * The validation is required from the menu config.
   */
  public void addValidation() {
    // A validation code of 0 means no validation is configured.
    if (validationCode == 0) {
      return;
    }
    final Tender[] tenders = RunTime.get().getTenderList();
    Item item = null;
    long tenderAmount = 0;
    // The amounts of all matching tenders are added up, and the last matching tender becomes the
    // template item for the validation.
    for (final Tender tender : tenders) {
      if (isTender(tender.getTenderCode(), tender.getSubTenderCode())) {
        tenderAmount += foreign ? Math.abs(tender.getTenderAsItem().getPos()) : Math.abs(tender.getAmt());
        item = tender.getTenderAsItem();
      }
    }
    // With no matching tender the total stays 0 and this branch is skipped, so item is never null
    // when it is copied.
    if ((maximum > 0) && (tenderAmount > maximum)) {
      // The tender item is copied and given the summed amount, so the applied tender itself stays
      // unchanged.
      item = item.copyItem();
      item.setAmt(tenderAmount);
      RunTime.get().validationMgr.addTemporaryValidation(validationCode, item, 0);
    }
  }

}
