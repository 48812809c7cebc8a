/*
 * Reads the POS XML configuration for electronic funds transfer. The "Eft" element's attributes
 * set this object's options and many static EftAuthorization settings, register this object, then
 * pass the enable flag and implementation class name to EftManager. Elements with text content set
 * EftAuthorization prompt messages. VoucherExclusion elements add per-voucher rules that exclude
 * items by amount range and sub-tender code.
 */
package com.norsarel.asr;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

public class EftConfiguration implements IPOSConfigure {
  /**
   * Excludes an item when its absolute amount lies within minimum..maximum inclusive and its
   * sub-tender code is in the set.
   */
  static class VoucherExclusion {
    private final long minimum, maximum;
    private final Set<Integer> subTenderSet;

    public VoucherExclusion(long minimum, long maximum, Set<Integer> subTenderSet) {
      this.minimum = minimum;
      this.maximum = maximum;
      this.subTenderSet = subTenderSet;
    }

    /**
     * Uses the absolute amount, so negative amounts match the same range. Example with range
     * 100..500 and set {3}: an item of -250 with sub-tender 3 is excluded, while one of 600 or one
     * with sub-tender 4 is not.
     */
    public boolean isExcluded(Item item) {
      if (Math.abs(item.getAmt()) >= minimum && Math.abs(item.getAmt()) <= maximum &&
          subTenderSet.contains(item.subTenderCode)) {
        return true;
      }
      return false;
    }
  }

  public boolean forkAuthorization = false;
  public String authorizationMessage = null;
  public boolean showSpecialPlanInVoidTransaction = false;
  public boolean dontShowCreditCardNumber = false;
  public String showCreditCardString = "****";
  /**
   * Keyed by the Voucher attribute; a later VoucherExclusion element with the same code replaces
   * the earlier rule.
   */
  public Map<String, VoucherExclusion> voucherExclusion = new HashMap<String, VoucherExclusion>();

  @Override
  public void configure(String element, Attributes attrs) {
    if (element.equals("Eft")) {
      // A missing attribute takes the default given in the call, e.g. 2 surcharge decimal places
      // and cash back allowed.
      boolean enable = POSConfigurations.getBooleanAttribute(attrs, "enabled", false);
      forkAuthorization = POSConfigurations.getBooleanAttribute(attrs, "ForkAuthorization", false);
      showSpecialPlanInVoidTransaction = POSConfigurations.getBooleanAttribute(attrs, "ShowSpecialPlanInVoidTransaction", false);
      // Stays null when the attribute is absent, unlike the boolean and integer options, which
      // fall back to defaults.
      authorizationMessage = attrs.getValue("AuthorizationMessage");
      EftAuthorization.configAskSupervisorOnOfflineAuthorization = POSConfigurations.getBooleanAttribute(attrs, "AskSupervisorOnOffline", false);
      EftAuthorization.configSurchargeDecimalPlaces = POSConfigurations.getIntegerAttribute(attrs, "SurchargeDecimalPlaces", 2);
      EftAuthorization.configAllowCashBack = POSConfigurations.getBooleanAttribute(attrs, "AllowCashBack", true);
      EftAuthorization.configCashBackMultipleOf = POSConfigurations.getIntegerAttribute(attrs, "CashBackMultipleOf", 0);
      EftAuthorization.configCashBackControlCash = POSConfigurations.getBooleanAttribute(attrs, "CashBackControlCash", false);
      EftAuthorization.configValidationCashBack = POSConfigurations.toLongList(attrs.getValue("ValidationCashBack"));
      dontShowCreditCardNumber = POSConfigurations.getBooleanAttribute(attrs, "DontShowCreditCardNumber", false);
      // Keeps the "****" default unless the attribute is present.
      if (attrs.getValue("ShowCreditCardString") != null) {
        showCreditCardString = attrs.getValue("ShowCreditCardString");
      }

      String className = attrs.getValue("ClassName");
      if (className == null) {
        // Without a ClassName attribute, the EftJni implementation is used.
        className = EftJni.class.getName();
      }
      // Registration and EftManager configuration happen only for the Eft element. EftManager
      // builds the implementation from className only when enable is true.
      ActionStub.addAdditionalConfig(getClass(), this);
      EftManager.get().configure(enable, className);
    }
  }

  @Override
  public void configure(String element, Attributes attrs, String content) {
    // Each recognised element name stores its text in the matching static EftAuthorization field,
    // overwriting any earlier value; unrecognised names are ignored.
    if (element.equals("OptionMessage")) {
      EftAuthorization.configOptionMessage = content;
    } else if (element.equals("AvailablePlansMessage")) {
      EftAuthorization.configAvailablePlansMessage = content;
    } else if (element.equals("AuthorizationMessage")) {
      EftAuthorization.configAuthorizationMessage = content;
    } else if (element.equals("UsePinpadMessage")) {
      EftAuthorization.configUsePinpadMessage = content;
    } else if (element.equals("ConfirmAccountMessage")) {
      EftAuthorization.configConfirmAccountMessage = content;
    } else if (element.equals("ConfirmAmountMessage")) {
      EftAuthorization.configConfirmAmountMessage = content;
    } else if (element.equals("EnterPinMessage")) {
      EftAuthorization.configEnterPinMessage = content;
    } else if (element.equals("ErrorMessage")) {
      EftAuthorization.configErrorMessage = content;
    } else if (element.equals("WrongPinLengthMessage")) {
      EftAuthorization.configWrongPinLengthMessage = content;
    } else if (element.equals("AvailableAccountsMessage")) {
      EftAuthorization.configAvailableAccountsMessage = content;
    } else if (element.equals("MustSelectMenuOptionMessage")) {
      EftAuthorization.configMustSelectMenuOptionMessage = content;
    } else if (element.equals("AvailableDeferralPlansMessage")) {
      EftAuthorization.configAvailableDeferralPlansMessage = content;
    } else if (element.equals("BanksMessage")) {
      EftAuthorization.configBanksMessage = content;
    } else if (element.equals("SecurityCodeMessage")) {
      EftAuthorization.configSecurityCodeMessage = content;
    } else if (element.equals("EnterSecurityCodeMessage")) {
      EftAuthorization.configEnterSecurityCodeMessage = content;
    } else if (element.equals("DigitsMessage")) {
      EftAuthorization.configDigitsMessage = content;
    } else if (element.equals("EnterLast4DigitsMessage")) {
      EftAuthorization.configEnterLast4DigitsMessage = content;
    } else if (element.equals("ReenterLast4DigitsMessage")) {
      EftAuthorization.configReenterLast4DigitsMessage = content;
    } else if (element.equals("CallCode10Message")) {
      EftAuthorization.configCallCode10Message = content;
    } else if (element.equals("AuthorizationRejectedMessage")) {
      EftAuthorization.configAuthorizationRejectedMessage = content;
    } else if (element.equals("AuthorizationCard")) {
      EftAuthorization.configAuthorizationCard = content;
    } else if (element.equals("AskForAuthorization")) {
      EftAuthorization.configAskForAuthorization = content;
    } else if (element.equals("VoucherExclusion")) {
      // Null when the attribute is absent; HashMap accepts a null key, so such a rule is stored
      // under null.
      String voucherCode = attrs.getValue("Voucher");
      long minAmt = POSConfigurations.getLongAttribute(attrs, "Minimum", 0L);
      // Both bounds default to 0. With neither given, only zero amounts match; a positive Minimum
      // without a Maximum matches nothing.
      long maxAmt = POSConfigurations.getLongAttribute(attrs, "Maximum", 0L);
      Set<Integer> subTenderSet = POSConfigurations.toIntSet(attrs.getValue("SubTenderList"));
      voucherExclusion.put(voucherCode, new VoucherExclusion(minAmt, maxAmt, subTenderSet));
    }
  }
}
