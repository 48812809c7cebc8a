/*
 * Tracks ISC tax for Peru while items are sold and discounted, and keeps it in sales registers.
 * Each ISC item's amount is added to an in-memory base per ISC rate and to a base register per VAT
 * group. The ISC total is then recomputed from the rate bases into a single tax register. On each
 * subtotal print, item and global discounts are worked out again. Only the change since the last
 * pass is applied, so repeated subtotals do not discount twice. Committing the transaction clears
 * the per-transaction maps.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Prorate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PeruSPSATaxCalculator implements ITaxCalculator, IEventListener {
  private static final int IC_BASE_TAX_ISC = 8;
  private static final int SC_BASE_TAX_ISC = 61;
  private static final int IC_TAX_ISC = 8;
  private static final int SC_TAX_ISC = 71;
  private static final int TAX_ISC_CODE = 1;
  /**
   * ISC base per ISC rate for the current transaction. The keys are raw rates, read later as
   * millionths.
   */
  private Map<Long, Long> mapTaxes = new HashMap<Long, Long>();
  /**
   * Discount totals already applied, per ISC rate and per VAT group. They let accumDiscounts apply
   * only deltas.
   */
  private Map<Long, Long> appliedRateDiscounts = new HashMap<Long, Long>();
  private Map<Integer, Long> appliedVatDiscounts = new HashMap<Integer, Long>();
  private boolean initialized = false;

  /**
   * Registers the event listener lazily on the first computePrice call, and only once per object.
   */
  private void init() {
    if (!initialized) {
      Action.addEventListener(this);
      initialized = true;
    }
  }

  public int computePrice(int price, boolean finalPrice, boolean assignTaxes, Item item) {
    init();
    int vatRate = Struc.vat[item.vat].rate;
    // Here vatRate is in thousandths. For example, price 1180 with rate 180 gives 1180 / 1.18 =
    // 1000.
    double baseUnitaryAmount = price / (1 + (double)vatRate / 1000d);

    if (assignTaxes) {
      item.setBaseUnitaryAmount((int)Math.round(baseUnitaryAmount));
      item.price = price;

    }
    return price;
  }

  /**
   * This will accum isc taxes to be printed on a register. The accum is based on the isc rate taxes.
   * @param item
   */
  public void acummSpecialTaxes(Item item) {
    // Only non-reward lines count. In a void transaction, only lines with no credit amount count.
    // Each ISC line adds its amount to the base of its rate and of its VAT register, then the ISC
    // tax is recomputed.
    RunTime runtime = RunTime.get();

    if (item.rewardEntryId <= 0 && (!runtime.transaction.isAnyVoidTransaction() || item.crd == 0)) {
      if (item.taxCode1 == TAX_ISC_CODE) {
        // The cast assumes every item with ISC tax code 1 is an ItemPeru.
        ItemPeru pluPeru = (ItemPeru)item;
        Long base = mapTaxes.get(pluPeru.iscTaxRate);
        if (base == null) {
          base = new Long(0);
          mapTaxes.put(pluPeru.iscTaxRate, base);
        }
        mapTaxes.put(pluPeru.iscTaxRate, base + item.amt);
        Table.accumReg(IC_BASE_TAX_ISC, SC_BASE_TAX_ISC + item.vat, 1, item.amt);
        computeISCTax();
      }
    }
  }

  private void accumDiscounts() {
    RunTime runtime = RunTime.get();
    // A line's total is its absolute amount minus its own discount rewards. Those rewards are kept
    // separately so they can be added back to its share of the global discount.
    List items = runtime.transaction.getCleanItems();
    List<Long> itemTotals = new ArrayList<Long>();
    List<Long> itemDiscount = new ArrayList<Long>();

    //compute the item totals
    for (int i = 0; i < items.size(); i++) {
      Item itm = (Item)items.get(i);

      Reward[] rewards = RunTime.get().dp.getItemDiscountRewards(itm, false, true, true);

      long totalRewards = 0;
      for (int index = 0; index < rewards.length; index++) {
        totalRewards += Math.abs(rewards[index].getExtendedRewardAmount());
      }

      itemTotals.add(new Long(Math.abs(itm.getAmt()) - totalRewards));
      itemDiscount.add(new Long(Math.abs(totalRewards)));
    }

    Reward[] rewards = RunTime.get().dp.getGlobalDiscountRewards(true, true);
    long globalDiscount = 0;
    for (int i = 0; i < rewards.length; i++) {
      globalDiscount += Math.abs(rewards[i].getExtendedRewardAmount());
    }

    // Prorate splits the global discount over the item totals. The shares are read back in the
    // same item order.
    Prorate prorate = Prorate.create(itemTotals, globalDiscount);
    List<Long> discounts = prorate.get();
    Map<Long, Long> rateDiscounts = new HashMap<Long, Long>();
    Map<Integer, Long> vatDiscounts = new HashMap<Integer, Long>();

    for (int i = 0; i < items.size(); i++) {
      ItemPeru itm = (ItemPeru)items.get(i);

      long discount = discounts.get(i) + itemDiscount.get(i);
      if (discount > 0) {
        // Only ISC items have their discounts grouped, by VAT group and by ISC rate.
        if (itm.taxCode1 == TAX_ISC_CODE) {
          addTo(vatDiscounts, Integer.valueOf(itm.vat), discount);
          addTo(rateDiscounts, itm.iscTaxRate, discount);
        }
      }
    }
    Set<Integer> vats = new HashSet<Integer>(appliedVatDiscounts.keySet());
    vats.addAll(vatDiscounts.keySet());
    for (Integer vat : vats) {
      // Only the change is applied. If 50 was applied before and 80 is due now, the VAT base
      // register is lowered by 30. A group that no longer has discounts gets its earlier amount
      // added back.
      long delta = amountOf(vatDiscounts, vat) - amountOf(appliedVatDiscounts, vat);
      if (delta != 0) {
        Table.accumReg(IC_BASE_TAX_ISC, SC_BASE_TAX_ISC + vat.intValue(), 1, -delta);
      }
    }
    Set<Long> rates = new HashSet<Long>(appliedRateDiscounts.keySet());
    rates.addAll(rateDiscounts.keySet());
    for (Long rate : rates) {
      long delta = amountOf(rateDiscounts, rate) - amountOf(appliedRateDiscounts, rate);
      if (delta != 0) {
        long base = amountOf(mapTaxes, rate);
        // In a void transaction the rate base moves the other way, so the delta is added instead
        // of subtracted.
        if (runtime.transaction.isAnyVoidTransaction())
          mapTaxes.put(rate, base + delta);
        else
          mapTaxes.put(rate, base - delta);
      }
    }
    // The new totals become the baseline for the next subtotal pass.
    appliedRateDiscounts = rateDiscounts;
    appliedVatDiscounts = vatDiscounts;
    computeISCTax();
  }

  private static <K> long amountOf(Map<K, Long> map, K key) {
    Long value = map.get(key);
    return value == null ? 0 : value.longValue();
  }

  private static <K> void addTo(Map<K, Long> map, K key, long amount) {
    map.put(key, amountOf(map, key) + amount);
  }

  /**
   * The ISC of all rates is summed and booked only to the VAT group 1 register. The difference
   * from the register's current total is accumulated, so the register ends up holding totalIsc.
   */
  private void computeISCTax() {
    int indexVat = 1;
    long totalIsc = 0;
    for (Iterator<Map.Entry<Long, Long>> it = mapTaxes.entrySet().iterator(); it.hasNext();) {
      Map.Entry<Long, Long> entry = it.next();
      long taxRate = entry.getKey();
      long base = entry.getValue();
      totalIsc += computeISCTax(base, indexVat, taxRate);
    }
    long iscPreviousAmount = getSREGTotal(IC_TAX_ISC, SC_TAX_ISC + indexVat);
    if (totalIsc - iscPreviousAmount != 0) {
      Table.accumReg(IC_TAX_ISC, SC_TAX_ISC + indexVat, 1, totalIsc - iscPreviousAmount);
    }
  }

  /**
   * VAT is taken off first, then the ISC rate in millionths. A base of 2360 with VAT 180 gives
   * 2000. With rate 100000, 2000 / 1.1 rounds to 1818, so the ISC is 182.
   */
  private long computeISCTax(long totalAmountISC, int indexVat, long rate) {
    int vatRate = Struc.vat[indexVat].rate;
    long totalBaseISC = Math.round(totalAmountISC / (1 + (double)vatRate / 1000d));
    long base = Math.round(totalBaseISC / (1 + (double)rate / 1000000d));
    return totalBaseISC - base;
  }

  /**
   * Get the subtotal of net amount of the items with the same vat status (indexVat)
   */
  public long getTotalNetAmount(int indexVat, long netAmount) {
    // Takes the ISC already booked for the group out of the net amount.
    return netAmount - getSREGTotal(IC_TAX_ISC, SC_TAX_ISC + indexVat);
  }

  /**
   * Get the subtotal of taxes of the items with the same vat status (indexVat)
   */
  public long getTotalVatAmount(int indexVat, long vatAmount) {
    return vatAmount;
  }

  public void printSpecialTaxes(int indexVat) {
    // Nothing is printed or written when the group has no ISC. Otherwise a line with the name and
    // rate of additional tax 1 and the amount is booked, and an internal-tax record is written.
    long iscAmount = getSREGTotal(IC_TAX_ISC, SC_TAX_ISC + indexVat);
    if (iscAmount != 0) {
      String taxRate = Basis.editRate(Struc.additionalTax1[1].rate);
      Struc.prtLine.init(Struc.additionalTax1[1].text).upto(25, taxRate).upto(40, Basis.editMoney(0, iscAmount)).book(3);
      Itmdc.IDC_write(IdcType.INTERNAL_TAX, indexVat, 9, taxRate, 100, iscAmount);
    }
  }

  /**
   * Returns 0 when the register pair is not found. Otherwise it returns the total of the sales row
   * before the found index.
   */
  private static long getSREGTotal(int ic, int sc) {
    long result = 0;
    int rec = Table.reg.find(ic, sc);
    if (rec >= 0) {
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

  public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
    // A commit starts the next transaction with empty bases and no applied discounts. Registers
    // are not touched here.
    if (event.equals(ActionEvent.COMMITED_TRANSACTION)) {
      mapTaxes = new HashMap<Long, Long>();
      appliedRateDiscounts = new HashMap<Long, Long>();
      appliedVatDiscounts = new HashMap<Integer, Long>();
    } else if (event.equals(ActionEvent.BEFORE_PRINT_SUBTOTAL)) {
      accumDiscounts();
    }
    return null;
  }
  
}
