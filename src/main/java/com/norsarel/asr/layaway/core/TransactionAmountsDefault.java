/*
 * Breaks the current transaction's discounts down per item, computing everything once in the
 * constructor from RunTime's clean items and rewards. Item-level rewards are attached to each item
 * first. Each non-zero global reward is then split with Prorate across the items by their amounts
 * after item discounts, and each share is attached as a global discount. The accessors sum these
 * signed discounts per item or across the transaction. A new instance is needed to see any later
 * change to the transaction.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.Item;
import com.norsarel.asr.Reward;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Prorate;

import java.util.ArrayList;
import java.util.List;

public class TransactionAmountsDefault {
  private List<HelperItem> itemList;

  public static class HelperItem {
    public static class  RewardHelper {
      private final long discount;
      private final boolean isItemDiscount;
      private final long promotionCode;
      private final int department;
      private final int extendedDepartment;
      private final String text;
      
      /**
       * Callers may pass a discount of either sign: only its magnitude is kept, and the
       * transaction decides the sign. Example: 250 is stored as 250, or as -250 in a void
       * transaction.
       */
      private RewardHelper(long id,String text,long total,boolean isItemDiscount,int department,int extendedDepartment) {
        promotionCode = id;
        this.department = department;
        this.extendedDepartment = extendedDepartment;
        this.text = text;
        RunTime runtime = RunTime.get();
        // void transactions carry the discount with a negative sign
        discount = runtime.transaction.isAnyVoidTransaction() ? -Math.abs(total) : Math.abs(total);
        this.isItemDiscount = isItemDiscount;
      }
      
      public long getDiscount() {
        return discount;
      }
      
      public boolean isItemDiscount() {
        return isItemDiscount;
      }
      
      public long getPromotionCode() {
        return promotionCode;
      }
      
      public int getDepartment() {
        return department;
      }
      
      public int getExtendedDepartment() {
        return extendedDepartment;
      }
      
      public String getText() {
        return text;
      }
    }
    private final Item item;
    private List<RewardHelper> rewards = new ArrayList<RewardHelper>();
    
    public HelperItem(Item item) {
      this.item = item;
    }
    
    public Item getItem() {
      return item;
    }
    
    private void addGlobalDiscount(Reward reward,long discount) {
      rewards.add(new RewardHelper(reward.getPromotionCode(),reward.getPromotionDescription(),Math.abs(discount),false,reward.getRewardDepartment(),reward.getExtendedRewardDepartment()));
    }
    
    /**
     * Takes each reward's extended prorated amount as a magnitude and marks it as an item
     * discount.
     */
    private void addItemDiscount(Reward[] rs) {
      if (rs.length != 0) {
        for (int i=0; i<rs.length; i++) {
          long discount = Math.abs(RunTime.get().dp.getExtendedProratedRewardAmount(rs[i]));
          rewards.add(new RewardHelper(rs[i].getPromotionCode(),rs[i].getPromotionDescription(),discount,true,rs[i].getRewardDepartment(),rs[i].getExtendedRewardDepartment()));
        }
      }
    }
    
    public long getTotalDiscount() {
      long total = 0;
      for (int i=0; i<rewards.size(); i++) {
        RewardHelper r = rewards.get(i);
        total += r.discount;
      }
      return total;
    }
    public long getTotalGlobalDiscount() {
      long total = 0;
      for (int i=0; i<rewards.size(); i++) {
        RewardHelper r = rewards.get(i);
        if (!r.isItemDiscount) {
          total += r.discount;
        }
      }
      return total;
    }
    public long getTotalItemDiscount() {
      long total = 0;
      for (int i=0; i<rewards.size(); i++) {
        RewardHelper r = rewards.get(i);
        if (r.isItemDiscount) {
          total += r.discount;
        }
      }
      return total;
    }

    public long getTotalAmount() {
      // Subtracts the signed discounts, so in a void transaction the negative discounts raise the
      // result.
      return item.getAmt() - getTotalDiscount();
    }

    public long getTotalAmountItemDiscount() {
      return item.getAmt() - getTotalItemDiscount();
    }

    /**
     * For weight items, starts from the weight unit price, or from prpos when prpos is non-zero
     * and smaller in magnitude, then subtracts the item discount spread over qty times dec/1000.
     * Example: unit 1000, qty 1, dec 500 and discount 100 give 1000 - 200 = 800. Other items
     * divide the amount less the item discount by the same quantity: amount 3000, discount 300,
     * qty 3 and dec 1000 give 900.
     */
    public long getUnitPriceWithItemDiscount() {
      if (item.isWeight()) {
        int unit = item.getUnitPriceWeight();
        if ((item.getPrpos() != 0) && (Math.abs(item.getPrpos()) < Math.abs(unit))) {
          unit = item.getPrpos();
        }
        return Math.abs(unit) - Math.abs(Math.round((getTotalItemDiscount() / (item.getQty() * (item.getDec()/1000.0)))));
      }
      else {
        return Math.round(Math.abs((item.getAmt() - getTotalItemDiscount()) / (item.getQty() * (item.getDec()/1000.0))));
      }
    }
    
    public List<RewardHelper> getRewards() {
      return rewards;
    }
    
  }

  public TransactionAmountsDefault() {
    processDiscount();
  }

  /**
   * Item discounts are attached first, so the amounts used for prorating are net of item discounts
   * only, before any global share is added.
   */
  private void processDiscount() {
    itemList = new ArrayList<HelperItem>();
    RunTime runtime = RunTime.get();
    List cleanItems = runtime.transaction.getCleanItems();
    for (int i=0; i<cleanItems.size(); i++) {
      Item item = (Item)cleanItems.get(i);
      Reward[] rewards = runtime.dp.getItemDiscountRewards(item,false,true,true);
      HelperItem helperItem = new HelperItem(item); 
      helperItem.addItemDiscount(rewards);
      itemList.add(helperItem);
    }

    List<Long> totals = new ArrayList<Long>();
    for (int i=0; i<itemList.size(); i++) {
      totals.add(new Long(itemList.get(i).getTotalAmount()));
    }
    Reward[] rewards = runtime.dp.getGlobalDiscountRewards(false,true);
    for (int i=0; i<rewards.length; i++) {
      long totalDiscount = Math.abs(rewards[i].getExtendedProratedRewardAmount());
      // Rewards with a zero amount are skipped and add no entries.
      if (totalDiscount != 0) {
        Prorate prorate = Prorate.create(totals,totalDiscount);
        // Shares are read by index, so the result must hold one share per item, in itemList order.
        List<Long> result = prorate.get();
      for (int j=0; j<itemList.size(); j++) {
          HelperItem itm = itemList.get(j);
          itm.addGlobalDiscount(rewards[i],result.get(j));
        }
      }
    }
  }

  public long getTotal() {
    RunTime runtime = RunTime.get();
    // Computed from RunTime alone: the transaction amount plus the discount total plus the item
    // manager's deposit refund total, independent of itemList.
    return runtime.transaction.getAmt() + runtime.dp.getTotalDiscount() + runtime.itemMgr.getTotalDepositRefund();
  }

  /**
   * Sums only the prorated global shares across all items.
   */
  public long getGlobalDiscount() {
    long total = 0;
    for (int i=0; i<itemList.size(); i++) {
      HelperItem itm = itemList.get(i);
      total += itm.getTotalGlobalDiscount();
    }
    return total;
  }
  
  public long getTotalDiscount() {
    long total = 0;
    for (int i=0; i<itemList.size(); i++) {
      HelperItem itm = itemList.get(i);
      total += itm.getTotalDiscount();
    }
    return total;
  }

  public List<HelperItem> getItemList() {
    return itemList;
  }
}
