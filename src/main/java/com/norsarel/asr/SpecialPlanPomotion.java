/*
 * Groups special plans with a set of sale entries to form a promotion. getAmountPlan sums what is
 * still unpaid on those entries. validateAmountPlan uses that sum to cap a tender, and
 * getInstallments uses it to choose which installment counts to offer. applyAmountSpecialPlan then
 * spreads a paid amount over the same entries. Each of these walks DPMgr's item iterator.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Prorate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class SpecialPlanPomotion implements Serializable, Cloneable {

  private HashSet<SpecialPlan> planList;

  /**
   * Maps an item's DPEntryID to how much of that entry's quantity the promotion covers.
   */
  private HashMap<Integer, Integer> itemList;
  private String promotionName;
  private int EFTTransactionCode;
  private long promotionCode;
  /**
   * The plan most recently passed to addPlan; deletePlan does not clear it.
   */
  private SpecialPlan lastPlan;
  /**
   * Optional per-DPEntryID amounts subtracted from the plan total in getAmountPlan.
   */
  private Map<Long, Long> mapDiscount;
  private int promotionCostCenter;
  private int days;
  private int type = 0;

  public SpecialPlanPomotion(long promotionCode) {
    itemList = new HashMap<Integer, Integer>();
    planList = new HashSet<SpecialPlan>();
    this.promotionCode = promotionCode;
  }

  public void addItemList(int entryID, int qty) {
    itemList.put(entryID, qty);
  }

  public void deleteItemList(int entryID) {
    itemList.remove(entryID);
  }

  public void addPlan(SpecialPlan plan) {
    planList.add(plan);
    lastPlan = plan;
  }

  public SpecialPlan getLastPlan() {
    return lastPlan;
  }

  public void deletePlan(SpecialPlan plan) {
    planList.remove(plan);
  }

  public String getPromotionName() {
    return promotionName;
  }

  public void setPromotionName(String promotionName) {
    this.promotionName = promotionName;
  }

  public void setMapDiscount(Map<Long, Long> mapDiscount) {
    this.mapDiscount = mapDiscount;
  }

  public String getPromotionName(int installment) {
    String name = getPromotionName();
    // Replaces the first "%i" with the installment count, so "Pay in %i" with 6 gives "Pay in 6".
    // A name that was never set throws NullPointerException here.
    if (getPromotionName().indexOf("%i") >= 0) {
      name = name.substring(0, getPromotionName().indexOf("%i")) + installment + name.substring(getPromotionName().indexOf("%i") + 2);
    }
    return name;
  }

  public boolean isTenderInPromotion(Itemdata tender) {
    Iterator<SpecialPlan> it = planList.iterator();
    while (it.hasNext()) {
      if (it.next().isTenderInSpecialPlan(tender)) {
        return true;
      }
    }
    return false;
  }

  public long getAmountPlan(ISpecialPlanCallback callback) {
    Itemdata item = null;
    Integer qty = null;
    Iterator it = DPMgr.getInstance().getItemIterator();
    long result = 0;
    long amount;

    while (it.hasNext()) {
      item = (Itemdata) it.next();
      qty = itemList.get(item.DPEntryID);
      if (qty != null) {
        if (callback != null) {
          // Unit amount times the covered quantity, minus what earlier tenders already used. For
          // example, an amount of 900 for quantity 3, with 2 covered and 100 used, gives 300*2-100
          // = 500. A callback, when given, supplies the item amount instead of getAmt.
          amount = ((callback.getItemAmount((Item) item) / item.getQty()) * qty) - item.getSpecialPlanAmountUsed();
        } else {
          amount = ((item.getAmt() / item.getQty()) * qty) - item.getSpecialPlanAmountUsed();
        }
        // Used-up entries add nothing rather than a negative amount, but any discount for them is
        // still subtracted.
        if (amount > 0) {
          result = result + amount;
        }
        if (mapDiscount != null && mapDiscount.get((long) item.DPEntryID) != null) {
          result = result - mapDiscount.get((long) item.DPEntryID);
        }
      }
    }
    return result;
  }

  public void applyAmountSpecialPlan(long tenderAmount) {
    Itemdata item = null;
    Integer qty;
    Iterator it = DPMgr.getInstance().getItemIterator();
    List<Long> values = new ArrayList<Long>();
    while (it.hasNext()) {
      item = (Itemdata) it.next();
      qty = itemList.get(item.DPEntryID);
      if (qty != null) {
        long amount = item.getQuantityAmount(qty) - item.getSpecialPlanAmountUsed();
        values.add(amount);
      }
    }
    // The first pass collects each covered entry's remaining amount. Prorate.create then turns
    // those amounts and the tender amount into one share per entry.
    Prorate prorate = Prorate.create(values, tenderAmount);
    List<Long> result = prorate.get();
    int i = 0;

    // The second pass matches shares by position i, so the iterator must return covered entries in
    // the same order as in the first pass.
    it = DPMgr.getInstance().getItemIterator();
    while (it.hasNext()) {
      item = (Itemdata) it.next();
      qty = itemList.get(item.DPEntryID);
      if (qty != null) {
        item.setSpecialPlanAmountUsed(item.getSpecialPlanAmountUsed() + result.get(i++));
      }
    }
  }

  public int getEFTTransactionCode() {
    return EFTTransactionCode;
  }

  public void setEFTTransactionCode(int EFTTransactionCode) {
    this.EFTTransactionCode = EFTTransactionCode;
  }

  public boolean validateAmountPlan(Itemdata tender) {

    // The tender amount without surcharge may exceed the remaining plan amount only by the
    // tender's specialPlanException.
    if ((tender.amt - tender.tenderSurcharge) > getAmountPlan(null) + tender.specialPlanException) {
      return false;
    }
    return true;
  }

  public SortedSet<Integer> getInstallments(Itemdata tender, ISpecialPlanCallback callback) {
    TreeSet<Integer> installments = new TreeSet<Integer>();
    Iterator<SpecialPlan> it = planList.iterator();
    long amount = getAmountPlan(callback);
    if (tender != null) {
      // Installment counts are sized on the smaller of the plan amount and the tender's absolute
      // amount.
      amount = Math.min(amount, Math.abs(tender.getAmt()));
    }
    while (it.hasNext()) {
      SpecialPlan plan = it.next();
      for (int i = plan.getBeginInstallment(); i <= plan.getEndInstallment(); i++) {

        Integer installment = i;

        if (!installments.contains(installment)) {
          // Each count is added at most once. A zero minimum allows any count; otherwise the
          // rounded per-installment amount must reach the minimum. With amount 1000 and minimum
          // 200, 5 passes (200) but 6 does not (167).
          if (plan.getMinimumInstallmentAmount() == 0 || installment > 0 && Math.round((float) amount / installment) >= plan.getMinimumInstallmentAmount()) {
            installments.add(installment);
          }
        }
      }
    }
    return installments;
  }

  public long getPromotionCode() {
    return promotionCode;
  }

  @Override
  protected SpecialPlanPomotion clone() throws CloneNotSupportedException {
    // Gives the clone its own plan set, item map, discount map and plans. The cloned lastPlan is a
    // separate copy, not the same object as its entry in the cloned set.
    SpecialPlanPomotion clone = (SpecialPlanPomotion) super.clone();
    if (planList != null) {
      clone.planList = clone(planList);
    }
    if (itemList != null) {
      clone.itemList = (HashMap) itemList.clone();
    }
    if (lastPlan != null) {
      clone.lastPlan = lastPlan.clone();
    }
    if (mapDiscount != null) {
      clone.mapDiscount = (Map) ((HashMap) mapDiscount).clone();
    }
    return clone;
  }

  private HashSet<SpecialPlan> clone(HashSet<SpecialPlan> specialPlanSet) throws CloneNotSupportedException {
    HashSet<SpecialPlan> clone = new HashSet<SpecialPlan>();
    for (SpecialPlan s : specialPlanSet) {
      clone.add(s.clone());
    }
    return clone;
  }

  public int getPromotionCostCenter() {
    return promotionCostCenter;
  }

  public void setPromotionCostCenter(int promotionCostCenter) {
    this.promotionCostCenter = promotionCostCenter;
  }

  public int getDays() {
    return days;
  }

  public void setDays(int days) {
    this.days = days;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

}
