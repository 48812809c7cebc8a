/*
 * Works out how much of the configured item group is still unpaid and types that amount as
 * keystrokes. executeInput nets each non-excluded item of its item discounts, then spreads the
 * global discounts over those nets with Prorate. It sums the shares of the group's items,
 * subtracts tenders and, if noChange is set, caps the result at what the transaction still owes.
 * create must fill the options first, and addResults reports the amount field that the last
 * executeInput set.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Prorate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemGroupDefaultAmount extends InputDataEntry implements IOptions {
    private int               itemGroup;
    private Set<Integer>      tenderCode;
    private String            id;
    private long              amount;
    private boolean           sponsor=true;
    private boolean           noChange=true;

    public ItemGroupDefaultAmount(String ID, Integer inputOrder) {
        super(ID,inputOrder);
    }

    public boolean executeInput(List<InputResult> actionResultList, Item item) {
        RunTime               run=RunTime.get();
        long totalAmount=0;
        // Reset so that a run which sends nothing reports 0 through addResults.
        amount=0;

        List           items = run.transaction.getCleanItems();
        List<Long> itemTotals = new ArrayList<>();

        for (int i=0;i<items.size();i++) {
            ItemCla itm = (ItemCla)items.get(i);
            if (itm.isPromoExcluded())
                continue;
            Reward[] rewards = RunTime.get().dp.getItemDiscountRewards(itm, sponsor, true, true);
            long totalRewards=0;
            for (int index=0; index<rewards.length; index++)
                totalRewards += Math.abs(rewards[index].getExtendedRewardAmount()) ;
            // Net of each item, e.g. amt 1000 with rewards of 150 and 50 gives 800; excluded items
            // add no entry.
            itemTotals.add(new Long(Math.abs(Math.abs(itm.getAmt())-totalRewards)));
        }

        Reward[] rewards = RunTime.get().dp.getGlobalDiscountRewards(sponsor, true);
        long globalDiscount=0;
        for (int i=0; i<rewards.length; i++) {
            globalDiscount += Math.abs(rewards[i].getExtendedRewardAmount());
        }
        // Prorate splits globalDiscount over itemTotals, one share per entry, so discounts lines
        // up index for index with itemTotals.
        Prorate         prorate = Prorate.create(itemTotals, globalDiscount);
        List<Long>  discounts = prorate.get();

        // itemTotals and discounts only hold entries for items that are not promo excluded
        int totalIndex=0;
        for (int i=0;i<items.size();i++) {
            ItemCla itm = (ItemCla)items.get(i);
            if (run.itemMgr.isItemInGroup(itemGroup,itm) && !itm.isPromoExcluded()) {
                // An item's net minus its share of the global discount, e.g. 800 - 40 = 760.
                totalAmount += (itemTotals.get(totalIndex)-discounts.get(totalIndex));
            }
            if (!itm.isPromoExcluded())
                totalIndex++;
        }


        long tenderTotal=0;
        if (totalAmount>0) {
            // No tender codes, or code 0, means every tender counts; otherwise only tenders whose
            // code is in the set are subtracted.
            if (tenderCode==null || tenderCode.contains(0)) {
                totalAmount -= Math.abs(run.transaction.getTotalTenders());
            }
            else {
                List<Tender> tenders = run.transaction.getTenders();
                for (Tender tender :tenders) {
                    if (tenderCode.contains(tender.getTenderCode())) {
                        tenderTotal += Math.abs(tender.getAmt());
                    }
                }
                totalAmount -= tenderTotal;
            }

            if (noChange) {
                long total = Math.abs(run.transaction.getTotalTransaction());
                long totalTenders = Math.abs(run.transaction.getTotalTenders());
                // Keeps tenders from going past the transaction total, e.g. total 5000, tenders
                // 3000, amount 2500 becomes 2000.
                if (totalTenders+totalAmount > total)
                    totalAmount = total-totalTenders;
            }

            // A negative result after the cap sends nothing and leaves amount at 0.
            if (totalAmount>= 0) {
                String dataToSend=String.valueOf(totalAmount);
                // Each digit is sent as a separate key, e.g. 2000 sends '2','0','0','0'.
                for (int i=0; i<dataToSend.length();i++) {
                    run.sendKey(dataToSend.charAt(i));
                }
                amount = totalAmount;
            }

         }

     return true;
    }

    @Override
    public void addResults(List<InputResult> actionResultList) {
        // A result is only added when an id option was configured.
        if (id!=null && id.length()>0)
            actionResultList.add(new InputResult(id, ""+amount));
    }

    @Override
    public void create(Map options) {
        // itemGroup is required: if the key is absent, get returns null and toString throws; the
        // other keys keep their defaults.
        itemGroup =  Integer.parseInt(options.get("itemGroup").toString());
        if (options.get("tenderCode")!=null)
            tenderCode =  POSConfigurations.toIntSet(options.get("tenderCode").toString());
        if (options.get("id")!=null)
            id =  options.get("id").toString();
        if (options.get("sponsor")!=null)
            sponsor =  Boolean.parseBoolean(options.get("sponsor").toString());
        if (options.get("nochange")!=null)
            noChange =  Boolean.parseBoolean(options.get("nochange").toString());
   }
}
