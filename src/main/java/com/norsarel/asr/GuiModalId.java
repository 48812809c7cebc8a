/*
 * Fixed set of named identifiers for GUI modals. Each constant is a distinct instance built by
 * create, and toString gives its description.
 */
package com.norsarel.asr;

public class GuiModalId {

   /**
    * This constant is null, so it can only be checked by comparing with null, and calling toString
    * on it throws a NullPointerException.
    */
   public static final GuiModalId NO_EVENT = null;
   // common events
   public static final GuiModalId CLEAR_LINK = create("ClearLink");
   public static final GuiModalId PRICE_INQUIRY = create("PriceInquiry");
   public static final GuiModalId PRICE_INQUIRY_CLOSED = create("PriceInquiryClosed");
   public static final GuiModalId QUANTITY_REQUIRED = create("QuantityRequired");
   public static final GuiModalId BIRTH_DATE_REQUIRED = create("BirthDateRequired");
   public static final GuiModalId ACCEPT_NUMBER = create("AcceptNumber");
   public static final GuiModalId CLEAR_IMAGE_LINK = create("ClearImageLink");
   public static final GuiModalId BCR = create("Bcr");
   public static final GuiModalId DP_MODAL = create("DpModal");
   public static final GuiModalId FISCAL_ID = create("FiscalId");
   public static final GuiModalId SHORT_CODES = create("ShortCodes");
   public static final GuiModalId SUPERVISOR = create("Supervisor");
   public static final GuiModalId SUPERVISOR_MSR = create("SupervisorMsr");
   public static final GuiModalId WEIGHT_REQUIRED = create("WeightRequired");
   public static final GuiModalId CLEAR_LINK_COND_PROMOVAR_DP = create("ClearLinkCondPromoVarDp");
   public static final GuiModalId PASSWORD = create("Password");
   public static final GuiModalId TENDER_RESTRICTION_BY_AMOUNT = create("TenderRestrictionByAmount");
   public static final GuiModalId DEVICE_SERVICES_1 = create("DeviceServices1");
   public static final GuiModalId DEVICE_SERVICES_2 = create("DeviceServices2");
   public static final GuiModalId JOURNAL_WATCH = create("JournalWatch");
   public static final GuiModalId SHORT_CODES_SELECTION = create("ShortCodesSelection");
   public static final GuiModalId LB_SHOW = create("LbShow");
   public static final GuiModalId SUPERVISOR_MENU = create("SupervisorMenu");
   public static final GuiModalId EFT_DIALOG = create("EftDialog");
   public static final GuiModalId ESS_AUTHORIZATIONS = create("EssAuthorizations");
   public static final GuiModalId ESS_NEWS = create("EssNews");
   public static final GuiModalId REG_NUMBER = create("RegNumber");
   public static final GuiModalId CHECKER_NUMBER = create("CheckerNumber");
   public static final GuiModalId NOTES = create("Notes");
   public static final GuiModalId THEMES = create("Themes");
   public static final GuiModalId MENU_SELECTION = create("MenuSelection");
   public static final GuiModalId REASON_CODE = create("ReasonCode");
   public static final GuiModalId PLAY_HTML = create("PlayHtml");
   public static final GuiModalId PLAY_VIDEO = create("PlayVideo");
   public static final GuiModalId ESS_MANUAL_AUTHORIZATION = create("EssManualAuthorization");
   public static final GuiModalId ESS_WAIT_SUPERVISOR = create("EssWaitSupervisor");
   public static final GuiModalId SHOW_MESSAGE = create("ShowMessage");
   public static final GuiModalId DP_CASHIER_MESSAGE = create("DpCashierMessage");

   public static final GuiModalId DONATION = create("Donation");
   public static final GuiModalId SALESMAN = create("Salesman");
   public static final GuiModalId SPECIAL_PLANS = create("SpecialPlans");
   public static final GuiModalId INSTALLMENT_PLANS = create("InstallmentPlans");
   public static final GuiModalId QUANTITY_MANDATORY = create("QuantityMandatory");

   /**
    * Only read by toString; equals and hashCode are not overridden, so two ids built from the same
    * description are still different objects.
    */
   private final String description;

   private GuiModalId(String description) {
      super();
      this.description = description;
   }

   /**
    * Each call returns a new instance. Only the constants above compare equal by reference to
    * themselves, so calling create("Bcr") does not give back BCR.
    */
   public static GuiModalId create(String description) {
      return new GuiModalId(description);
   }

   @Override
   public String toString() {
      // For example, BCR prints as "GuiModalId.Bcr".
      return "GuiModalId." + description;
   }

}
