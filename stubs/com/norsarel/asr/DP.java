// Replacement for the maker's local digital-promotions engine (outside code no registry serves),
// written from its callers DPClient and DPMgr: it keeps the engine's call protocol and computes the
// rewards of the promotions file (DPMgr's DP_PATH/DPFILE_PATH "DPFILE") from the items, tenders and
// totals the program feeds it. Format of the file: README.md, section stubs/.
package com.norsarel.asr;

import com.norsarel.dp.IDP;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local digital-promotions engine. One promotion a line of the promotions file ("#" starts a
 * comment), fields separated by ";":
 * <pre>
 * code;ITEM;plu;units;off;description        each full group of units of the plu: off (cents or N%)
 * code;TOTAL;minimum;off;description         sale of at least minimum (cents): off the sale
 * code;TENDER;tender;off;description         each payment with the tender: off the payment
 * code;POINTS;plu|*;per;points;description   member: points for each full per (cents) spent
 * code;PROMOVAR;plu|*;var;value;description  promo variable var gains value a unit (once for *)
 * code;MESSAGE;plu|*;text                    cashier message with its tokens, once a sale
 * code;REDEEM;var;value;description          member: the points in its promo variable var pay value each
 * </pre>
 * After every event the rewards are computed again; GetReward hands out what changed (new,
 * replaced, reversed) as the engine's comma-separated reward records.
 */
public class DP implements IDP {

    /** GetReward's result code for "no further reward". */
    static final String NO_MORE_REWARDS = "1";

    private static class Promotion {
        long code;
        String kind;
        String trigger;
        long number;
        String value;
        String text;
    }

    private static class Entry {
        int id;
        String code;
        long quantity;
        long amount;
        boolean voided;
    }

    private static class Given {
        long entryID;
        Promotion promotion;
        int type;
        long amount;
        long base;
        long promoVar;
        long quantity;
        String buffer = "";

        String record(int reversal, int replacement, long rewardID) {
            boolean discount = type <= 5;
            String description = promotion.text == null ? "" : promotion.text.replace(',', ' ');
            return "0," + entryID + "," + rewardID + "," + promotion.code + ",0,0," + description + ","
                    + reversal + "," + replacement + ",0,0,0," + type + "," + amount + "," + base + ",0,0,"
                    + promoVar + "," + quantity + ",0," + base + "," + (discount ? quantity : 0) + ",0,"
                    + (discount ? -amount : 0) + ",0,0,0,0,0," + (type == 6 ? 1 : 0) + ","
                    + (type == 16 ? 1 : 0) + "," + buffer.replace(',', ' ') + ",0,1,1,0,1";
        }
    }

    private boolean initialized;
    private boolean open;
    private boolean inTransaction;
    private final List<Promotion> promotions = new ArrayList<>();
    private final List<Entry> items = new ArrayList<>();
    private final List<Entry> tenders = new ArrayList<>();
    private final Map<Long, Given> given = new LinkedHashMap<>();
    private final Deque<String> pending = new ArrayDeque<>();
    private long mainItemizer;
    private String member;
    private long earnedPoints;
    private long usedPoints;

    public boolean Init() {
        initialized = true;
        return true;
    }

    public void UnInit() {
        initialized = false;
        open = false;
    }

    public boolean IsRestored() {
        return false;
    }

    public void Reboot() {
        inTransaction = false;
    }

    /** Reads the promotions file: 0 when it was read, 1 when the engine or the file is missing. */
    public long Open(long terminal, long options) {
        open = false;
        promotions.clear();
        if (!initialized)
            return 1L;
        try {
            File file = new File(DPMgr.getInstance().getDPFileName());
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                String[] f = line.split(";", -1);
                Promotion p = new Promotion();
                p.code = Long.parseLong(f[0].trim());
                p.kind = f[1].trim().toUpperCase();
                p.trigger = f[2].trim();
                if (p.kind.equals("MESSAGE")) {
                    p.text = f[3];
                } else if (p.kind.equals("TOTAL") || p.kind.equals("TENDER") || p.kind.equals("REDEEM")) {
                    p.value = f[3].trim();
                    p.text = f[4].trim();
                } else {
                    p.number = Long.parseLong(f[3].trim());
                    p.value = f[4].trim();
                    p.text = f[5].trim();
                }
                promotions.add(p);
            }
        } catch (Exception e) {
            return 1L;
        }
        open = true;
        return 0L;
    }

    public long Close() {
        open = false;
        return 0L;
    }

    public long StartTransaction(long transaction, boolean training) {
        if (!open)
            return 1L;
        clear();
        inTransaction = true;
        return 0L;
    }

    private void clear() {
        items.clear();
        tenders.clear();
        given.clear();
        pending.clear();
        mainItemizer = 0;
        member = null;
        earnedPoints = 0;
        usedPoints = 0;
    }

    public long ItemEntryEvent(int entryId, String code, int department, long price, long weight, long quantity,
            long amount, boolean voided, boolean discountable, boolean minimumOrder, boolean calculate,
            long minimumItemizer, long discountableItemizer, long mainItemizer, String structure) {
        if (!inTransaction)
            return 1L;
        Entry e = new Entry();
        e.id = entryId;
        e.code = code == null ? "" : code.trim();
        e.quantity = Math.abs(quantity) * (voided ? -1 : 1);
        e.amount = amount;
        e.voided = voided;
        items.add(e);
        this.mainItemizer = mainItemizer;
        if (calculate)
            compute();
        return 0L;
    }

    public long ItemEntryEventExt1(int entryId, String code, int department, long price, long weight, long quantity,
            long amount, boolean voided, boolean discountable, boolean minimumOrder, boolean calculate,
            long minimumItemizer, long discountableItemizer, long mainItemizer, String structure, long extra) {
        return ItemEntryEvent(entryId, code, department, price, weight, quantity, amount, voided, discountable,
                minimumOrder, calculate, minimumItemizer, discountableItemizer, mainItemizer, structure);
    }

    /** A voided payment takes back the last payment of the same tender and amount. */
    public long TenderEvent(int entryId, int tender, int subTender, long amount, boolean voided,
            long minimumItemizer, long discountableItemizer, long mainItemizer, int installments) {
        if (!inTransaction)
            return 1L;
        if (voided) {
            for (int i = tenders.size() - 1; i >= 0; i--)
                if (tenders.get(i).code.equals(String.valueOf(tender)) && tenders.get(i).amount == Math.abs(amount)) {
                    tenders.remove(i);
                    break;
                }
        } else {
            Entry e = new Entry();
            e.id = entryId;
            e.code = String.valueOf(tender);
            e.amount = amount;
            tenders.add(e);
        }
        this.mainItemizer = mainItemizer;
        compute();
        return 0L;
    }

    public long TenderEventExt1(int entryId, int tender, int subTender, long amount, boolean voided,
            long minimumItemizer, long discountableItemizer, long mainItemizer, int installments, int bankCode) {
        return TenderEvent(entryId, tender, subTender, amount, voided, minimumItemizer, discountableItemizer,
                mainItemizer, installments);
    }

    public long TotalEvent(long minimumItemizer, long discountableItemizer, long mainItemizer) {
        if (!inTransaction)
            return 1L;
        this.mainItemizer = mainItemizer;
        compute();
        return 0L;
    }

    public String GetReward() {
        return pending.isEmpty() ? NO_MORE_REWARDS : pending.poll();
    }

    /** Members come as their record (MemberDataEvent); a bare id is not known here. */
    public String MemberIDEvent(String memberId) {
        return "ERROR: member " + memberId + " not found";
    }

    public String MemberDataEvent(String memberData) {
        if (!inTransaction)
            return "ERROR: no transaction";
        member = memberData;
        compute();
        return memberData;
    }

    /** The member's record after the sale: the points earned added, the promo variables gained. */
    public String UpdateMember(boolean update) {
        if (member == null)
            return "";
        long net = attribute(member, "NetPts") + earnedPoints - usedPoints;
        StringBuilder xml = new StringBuilder("<Member NetPts=\"" + net + "\" PtsLTD=\""
                + (attribute(member, "PtsLTD") + earnedPoints) + "\" PtsRedeemedLTD=\""
                + attribute(member, "PtsRedeemedLTD") + "\"/>\n<Updates>");
        for (Given g : given.values())
            if (g.type == 16)
                xml.append("<PromoVar ID=\"").append(g.promoVar).append("\" Val=\"").append(g.amount).append("\"/>");
        return xml.append("</Updates>").toString();
    }

    private static long attribute(String xml, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"(-?\\d+)\"").matcher(xml);
        return m.find() ? Long.parseLong(m.group(1)) : 0L;
    }

    public long EndTransaction() {
        boolean was = inTransaction;
        inTransaction = false;
        clear();
        return was ? 0L : 1L;
    }

    public long CancelTransaction() {
        return EndTransaction();
    }

    // ------------------------------------------------------------------------------------------
    // Reward computation
    // ------------------------------------------------------------------------------------------

    /** Units sold of the code ("*": of every item) and the last entry still selling it. */
    private long units(String code, int[] last) {
        long units = 0;
        for (Entry e : items)
            if (code.equals("*") || e.code.equals(code)) {
                units += e.quantity;
                if (!e.voided)
                    last[0] = e.id;
            }
        return units;
    }

    private long amountOf(String code) {
        long amount = 0;
        for (Entry e : items)
            if (code.equals("*") || e.code.equals(code))
                amount += e.amount;
        return amount;
    }

    /** Discount (negative) of value "N%" or cents on the base. */
    private static long off(String value, long base) {
        if (value.endsWith("%"))
            return -Math.round(base * Double.parseDouble(value.substring(0, value.length() - 1)) / 100.0);
        return -Math.min(Long.parseLong(value), base);
    }

    private void put(Map<Long, Given> rewards, Promotion p, long entryID, int type, long amount, long base,
            long quantity) {
        Given g = new Given();
        g.promotion = p;
        g.entryID = entryID;
        g.type = type;
        g.amount = amount;
        g.base = base;
        g.quantity = quantity;
        rewards.put(p.code * 100000L + entryID, g);
    }

    private void compute() {
        Map<Long, Given> rewards = new LinkedHashMap<>();
        long itemsAmount = amountOf("*");
        long itemDiscounts = 0;
        // The itemizer holds what the program added besides the items and the discounts given
        // here (its manual rewards and total adjustments).
        long fedBack = 0;
        for (Given g : given.values())
            if (g.type <= 5)
                fedBack += g.amount;
        long other = mainItemizer - itemsAmount - fedBack;

        for (Promotion p : promotions) {
            int[] last = { 0 };
            if (p.kind.equals("ITEM")) {
                long units = units(p.trigger, last);
                long groups = p.number > 0 ? units / p.number : 0;
                if (groups > 0 && last[0] != 0) {
                    long unitAmount = Math.abs(amountOf(p.trigger)) / Math.max(1, units);
                    long base = unitAmount * p.number * groups;
                    long amount = p.value.endsWith("%") ? off(p.value, base) : -Math.min(groups * Long.parseLong(p.value), base);
                    put(rewards, p, last[0], p.value.endsWith("%") ? 1 : 0, amount, base, groups * p.number);
                    itemDiscounts += amount;
                }
            } else if (p.kind.equals("PROMOVAR") || p.kind.equals("MESSAGE")) {
                long units = units(p.trigger, last);
                if (units > 0 && last[0] != 0) {
                    if (p.kind.equals("MESSAGE")) {
                        first(p, rewards);
                    } else {
                        long value = Long.parseLong(p.value) * (p.trigger.equals("*") ? 1 : units);
                        put(rewards, p, 0, 16, value, amountOf(p.trigger), units);
                        rewards.get(p.code * 100000L).promoVar = p.number;
                    }
                }
            }
        }
        long sale = itemsAmount + itemDiscounts + other;
        for (Promotion p : promotions) {
            if (p.kind.equals("TOTAL") && sale > 0 && sale >= Long.parseLong(p.trigger)) {
                put(rewards, p, 0, p.value.endsWith("%") ? 1 : 0, off(p.value, sale), sale, 1);
            } else if (p.kind.equals("TENDER")) {
                for (Entry t : tenders)
                    if (t.code.equals(p.trigger) && t.amount > 0)
                        put(rewards, p, t.id, p.value.endsWith("%") ? 1 : 0, off(p.value, t.amount), t.amount, 1);
            } else if (p.kind.equals("REDEEM") && member != null) {
                Matcher m = Pattern.compile("<PromoVar ID=\"" + Long.parseLong(p.trigger) + "\" Val=\"(\\d+)\"").matcher(member);
                long points = m.find() ? Long.parseLong(m.group(1)) : 0;
                long perPoint = Long.parseLong(p.value);
                long amount = perPoint > 0 ? Math.min(points * perPoint, Math.max(0, sale)) : 0;
                if (amount > 0) {
                    put(rewards, p, 0, 0, -amount, sale, amount / perPoint);
                    usedPoints = amount / perPoint;
                }
            } else if (p.kind.equals("POINTS") && member != null && p.number > 0) {
                long spent = p.trigger.equals("*") ? sale : amountOf(p.trigger);
                long points = spent / p.number * Long.parseLong(p.value);
                if (points > 0)
                    put(rewards, p, 0, 6, points, spent, 1);
            }
        }
        earnedPoints = 0;
        if (!rewards.values().stream().anyMatch(g -> g.promotion.kind.equals("REDEEM")))
            usedPoints = 0;
        for (Given g : rewards.values())
            if (g.type == 6)
                earnedPoints += g.amount;
        hand(rewards);
    }

    /** A message goes once a sale, on the first entry that sold its code. */
    private void first(Promotion p, Map<Long, Given> rewards) {
        for (Given g : given.values())
            if (g.promotion == p) {
                rewards.put(p.code * 100000L + g.entryID, g);
                return;
            }
        int[] last = { 0 };
        for (Entry e : items)
            if (!e.voided && (p.trigger.equals("*") || e.code.equals(p.trigger))) {
                last[0] = e.id;
                break;
            }
        put(rewards, p, last[0], 21, 0, 0, 1);
        rewards.get(p.code * 100000L + last[0]).buffer = p.text;
    }

    /** Queues the differences to what was handed out before. */
    private void hand(Map<Long, Given> rewards) {
        for (Map.Entry<Long, Given> e : given.entrySet())
            if (!rewards.containsKey(e.getKey()))
                pending.add(e.getValue().record(1, 0, e.getKey()));
        for (Map.Entry<Long, Given> e : rewards.entrySet()) {
            Given old = given.get(e.getKey());
            if (old == null)
                pending.add(e.getValue().record(0, 0, e.getKey()));
            else if (old.amount != e.getValue().amount)
                pending.add(e.getValue().record(0, 1, e.getKey()));
        }
        given.clear();
        given.putAll(rewards);
    }
}
