package com.norsarel.asr;

/**
 * This class is responsible for generate taxes and compute prices.
 * The scope of this class contains the particular methods of peru tax calculator.
 *
 */
public class PeruTaxCalculator implements ITaxCalculator {
  private static final int IC_BASE_TAX_ISC = 8;
  private static final int SC_BASE_TAX_ISC = 61;
  private static final int IC_TAX_ISC = 8;
  private static final int SC_TAX_ISC = 71;
  private static final int TAX_ISC_CODE = 1;

  /**
   * Compute the price for the item.
   *
   * @param finalPrice is this the final price of the item?
   * @param assignTaxes assign the tax values to the item.
   *
   * @return the result price.
   */
  public int computePrice(int price, boolean finalPrice, boolean assignTaxes, Item item) {
    int vatRate = Struc.vat[item.vat].rate;
    double baseUnitaryAmount = price / (1 + (double)vatRate / 1000d);

    if (assignTaxes) {
      item.setBaseUnitaryAmount((int)Math.round(baseUnitaryAmount));
      item.price = price;

    }
    return price;
  }

  /**
   * This will accum the base of the isc taxes of the item (or of its discount) and call a compute ISC tax to recalculate
   * the amount of the taxes.
   * @param item
   */
  public void acummSpecialTaxes(Item item) {
    // Reward lines reduce the ISC base instead of adding to it.
    if (item.rewardEntryId > 0) {
      boolean globalDiscount = true;
      Item itemPromotion = DPMgr.getInstance().getItemReward(item.rewardEntryId);
      if (itemPromotion != null) {
        Reward reward = DPMgr.getInstance().getRewardById(item.rewardId);
        // An item reward on an ISC item reduces the ISC base by its credit directly; any other
        // reward counts as global.
        if (reward != null && reward.getVendorSponsoredReward() == 0) {
          globalDiscount = false;
          if (itemPromotion.taxCode1 == TAX_ISC_CODE) {
            Table.accumReg(IC_BASE_TAX_ISC, SC_BASE_TAX_ISC + item.vat, 1, item.crd);
            computeISCTax(item.vat);
          }
        }
      }

      if (globalDiscount) {
        //Si se aplica descuento global, se aplica a la base del ISC en forma proporcional
        long totalAmount = getSREGTotal(IC_TAX_ISC - 1, SC_TAX_ISC - 60 + item.vat) - item.crd;
        long totalISC = getSREGTotal(IC_BASE_TAX_ISC, SC_BASE_TAX_ISC + item.vat);
        // A zero total would divide by zero, so no share is booked then.
        if (totalAmount != 0) {
          // ISC share of the discount, e.g. credit 100 with ISC base 500 of total 1000 gives 50.
          long discount = Math.round(item.crd * ((double)totalISC / (double)totalAmount));
          Table.accumReg(IC_BASE_TAX_ISC, SC_BASE_TAX_ISC + item.vat, 1, discount);
          computeISCTax(item.vat);
        }

      }
    } else if (item.taxCode1 == TAX_ISC_CODE) {
      Table.accumReg(IC_BASE_TAX_ISC, SC_BASE_TAX_ISC + item.vat, 1, item.amt);
      computeISCTax(item.vat);
    }
  }

  private void computeISCTax(int indexVat) {
    long totalAmountISC = getSREGTotal(IC_BASE_TAX_ISC, SC_BASE_TAX_ISC + indexVat); //IMPORTANT: including ISC taxes in the total amount.
    long iscPreviousAmount = getSREGTotal(IC_TAX_ISC, SC_TAX_ISC + indexVat);
    int vatRate = Struc.vat[indexVat].rate;
    // The base includes VAT and ISC; VAT comes out first, then ISC at the configured rate in
    // tenths of a percent.
    long totalBaseISC = Math.round(totalAmountISC / (1 + (double)vatRate / 1000d));
    long base = Math.round(totalBaseISC / (1 + (double)Struc.additionalTax1[1].rate / 1000d));
    long iscAmount = totalBaseISC - base;
    // Books only the change against the running register total.
    Table.accumReg(IC_TAX_ISC, SC_TAX_ISC + indexVat, 1, iscAmount - iscPreviousAmount);
  }

  /**
   * Get the subtotal of net amount of the items with the same vat status (indexVat)
   */
  public long getTotalNetAmount(int indexVat, long netAmount) {
    return netAmount - getSREGTotal(IC_TAX_ISC, SC_TAX_ISC + indexVat);
  }

  /**
   * Get the subtotal of taxes of the items with the same vat status (indexVat)
   */
  public long getTotalVatAmount(int indexVat, long vatAmount) {
    return vatAmount;
  }

  public void printSpecialTaxes(int indexVat) {
    long iscAmount = getSREGTotal(IC_TAX_ISC, SC_TAX_ISC + indexVat);
    if (iscAmount != 0) {
      String taxRate = Basis.editRate(Struc.additionalTax1[1].rate);
      Struc.prtLine.init(Struc.additionalTax1[1].text).upto(25, taxRate).upto(40, Basis.editMoney(0, iscAmount)).book(3);
      Itmdc.IDC_write(IdcType.INTERNAL_TAX, indexVat, 9, taxRate, 100, iscAmount);
    }

  }

  private static long getSREGTotal(int ic, int sc) {
    long result = 0;
    int rec = Table.reg.find(ic, sc);
    if (rec >= 0) {
      // find returns a one-based record here, hence rec - 1.
      result = Table.reg.sales[rec - 1][0].total;
    }
    return result;
  }

  /**
   * Get the ISC amount for the tax group specified (indexVat)
   */
  public static long getISCAmount(int indexVat) {
    return getSREGTotal(IC_TAX_ISC, SC_TAX_ISC + indexVat);
  }

  /**
   * Get the ISC name
   */
  public static String getISCName() {
    return Struc.additionalTax1[1].text;
  }

}
