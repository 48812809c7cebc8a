/*
 * Holds one layaway line item and converts it between a flat Attributes map, the web-service Item
 * type and this immutable value. The package-private constructor reads one item's sub-map, as
 * produced by createSubMapList, and the static list builders wrap each element in order.
 * Department and type exist only on the map side: the web-service constructor fixes them to 0 and
 * NORMAL, and toXML does not write them. add writes neither orderId nor rewards.
 */
package com.norsarel.asr.layaway.json;

import com.norsarel.asr.simulator.Attribute;
import com.norsarel.asr.simulator.Attributes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Item implements IWSDL, Serializable {

    private final String itemCode;
    private final String itemDescription;
    private final String orderId;
    private final List<Reward> rewards;
    private final long totalNetPrice;
    private final long totalDiscount;
    private final long totalNetPriceOverride;
    private final long unitPrice;
    private final int quantity;
    private int department;
    private final ItemType type;

    public Item(ItemType type, String itemCode, String itemDescription, String orderId, int quantity, long totalDiscount, long totalNetPrice, long totalNetPriceOverride, long unitPrice, int department) {
        this.itemCode = itemCode;
        this.itemDescription = itemDescription;
        this.orderId = orderId;
        this.quantity = quantity;
        this.rewards = new ArrayList<>();
        this.totalDiscount = totalDiscount;
        this.totalNetPrice = totalNetPrice;
        this.totalNetPriceOverride = totalNetPriceOverride;
        this.unitPrice = unitPrice;
        this.department = department;
        this.type = type;
    }

    /**
     * orderId, department and type are read with defaults of null, "0" and NORMAL; an unknown type
     * name makes ItemType.valueOf throw IllegalArgumentException.
     */
    Item(Attributes as) {
        this.itemCode = as.get("itemCode").get();
        this.itemDescription = as.get("itemDescription").get();
        this.quantity = as.get("quantity").getAsInt();
        this.totalDiscount = as.get("totalDiscount").getAsLong();
        this.totalNetPrice = as.get("totalNetPrice").getAsLong();
        this.totalNetPriceOverride = as.get("totalNetPriceOverride").getAsLong();
        this.unitPrice = as.get("unitPrice").getAsLong();
        this.orderId = as.get("orderId", null).get();
        // Rewards are the sub-maps under the reward. prefix within this item's own attributes,
        // each built by Reward.create.
        List<Attributes> rs = as.createSubMapList("reward.");
        this.rewards = Reward.create(rs);
        this.department = as.get("department", "0").getAsInt();
        this.type = ItemType.valueOf(as.get("type", ItemType.NORMAL.name()).get());
    }

    /**
     * The web-service item supplies no department or type here, so they take 0 and NORMAL.
     */
    public Item(com.norsarel.asr.layaway.ws.Item r) {
        this.itemCode = r.getItemCode();
        this.itemDescription = r.getItemDescription();
        this.orderId = r.getOrderId();
        this.quantity = r.getQuantity();
        this.rewards = Reward.create1(r.getRewards());
        this.totalDiscount = r.getTotalDiscount();
        this.totalNetPrice = r.getTotalNetPrice();
        this.totalNetPriceOverride = r.getTotalNetPriceOverride();
        this.unitPrice = r.getUnitPrice();
        this.department = 0;
        this.type = ItemType.NORMAL;
    }

    @Override
    public com.norsarel.asr.layaway.ws.Item toXML() {
        final com.norsarel.asr.layaway.ws.Item item = new com.norsarel.asr.layaway.ws.Item();
        item.setItemCode(this.itemCode);
        item.setItemDescription(this.itemDescription);
        item.setQuantity(this.quantity);
        item.setTotalDiscount(this.totalDiscount);
        item.setTotalNetPrice(this.totalNetPrice);
        item.setTotalNetPriceOverride(this.totalNetPriceOverride);
        item.setUnitPrice(this.unitPrice);
        item.setOrderId(this.orderId);
        item.getRewards().addAll(Reward.toXML(this.rewards));
        return item;
    }

    /**
     * A null input gives an empty list rather than an exception.
     */
    public static List<Item> create1(List<com.norsarel.asr.layaway.ws.Item> xs) {
        final List<Item> ls = new ArrayList<>();
        if (xs != null) {
            for (com.norsarel.asr.layaway.ws.Item a : xs) {
                ls.add(new Item(a));
            }
        }
        return ls;
    }

    /**
     * Unlike create1, a null list throws NullPointerException from iterator().
     */
    static List<Item> create(List<Attributes> as) {
        final List<Item> ls = new ArrayList<>();
        final Iterator<Attributes> iterator = as.iterator();
        while (iterator.hasNext()) {
            final Attributes attributes = iterator.next();
            ls.add(new Item(attributes));
        }
        return ls;
    }

    /**
     * Writes items with one-based indexes, so the first item's code goes to item.1.itemCode and
     * the second's to item.2.itemCode; the parameter named tenders holds items.
     */
    public static void add(Attributes as, List<Item> tenders) {
        int i = 1;
        final Iterator<Item> iterator = tenders.iterator();
        while (iterator.hasNext()) {
            final Item item = iterator.next();
            add(as, i, item);
            i++;
        }
    }

    /**
     * Writes nine keys per item; read back through the map constructor, orderId then falls to its
     * null default and the reward list comes only from any reward. keys already present.
     */
    private static void add(Attributes as, int i, Item item) {
        as.put(new Attribute("item." + i + ".itemCode", item.getItemCode()));
        as.put(new Attribute("item." + i + ".itemDescription", item.getItemDescription()));
        as.put(new Attribute("item." + i + ".quantity", item.getQuantity()));
        as.put(new Attribute("item." + i + ".totalDiscount", item.getTotalDiscount()));
        as.put(new Attribute("item." + i + ".totalNetPrice", item.getTotalNetPrice()));
        as.put(new Attribute("item." + i + ".totalNetPriceOverride", item.getTotalNetPriceOverride()));
        as.put(new Attribute("item." + i + ".unitPrice", item.getUnitPrice()));
        as.put(new Attribute("item." + i + ".department", item.getDepartment()));
        as.put(new Attribute("item." + i + ".type", item.getType().name()));
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getQuantity() {
        return quantity;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public long getTotalDiscount() {
        return totalDiscount;
    }

    public long getTotalNetPrice() {
        return totalNetPrice;
    }

    public long getTotalNetPriceOverride() {
        return totalNetPriceOverride;
    }

    public long getUnitPrice() {
        return unitPrice;
    }

    /**
     * Converts each item with toXML, keeping list order; the parameter named rewards holds items,
     * and a null list throws.
     */
    public static List<com.norsarel.asr.layaway.ws.Item> toXML(List<Item> rewards) {
        final List<com.norsarel.asr.layaway.ws.Item> ls = new ArrayList<>();
        for (Item r : rewards) {
            ls.add(r.toXML());
        }
        return ls;
    }

    public int getDepartment() {
        return department;
    }

    public ItemType getType() {
        return type;
    }


}
