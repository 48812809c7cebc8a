/*
 * Loads the event configuration XML into one static, flattened table and lets each instance act as
 * a cursor over it. init() unmarshals the records and lays them out with each header first,
 * followed by that header's action lines (event records) or items (menu records). It then indexes
 * every entry by its full name and resolves each entry's next and alternate names to table
 * indices. An instance copies the state of the entry it moves to through next() or read(), and the
 * getters answer from whichever XML nodes are set. read() also notifies registered IEventLine
 * listeners when the cursor enters an event header.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.event.ActionType;
import com.norsarel.asr.xml.event.EventType;
import com.norsarel.asr.xml.event.Events;
import com.norsarel.asr.xml.event.ItemType;
import com.norsarel.asr.xml.event.MenuType;
import com.norsarel.asr.xml.event.Record;
import com.norsarel.jutils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

class EventMgr {

    /**
     * Index of the entry after which find() begins its key scan; every private constructor sets it
     * to 0.
     */
    int base;
    /**
     * Table index of the entry named by the current entry's next attribute, or 0 when none is set;
     * init() fills it in and next(int, int) copies it.
     */
    int nxt;
    /**
     * Same as nxt for the alt attribute; because 0 stands for no link, a link to entry 0 looks the
     * same as no link.
     */
    int alt;
    /**
     * Table index of the entry this cursor holds; it is -1 until the first read(), so read(0)
     * treats the first header as entered from nowhere and publishes an empty old name.
     */
    private int nbr = -1;
    /**
     * These four references decide what an entry is: a header carries only eventHeader or
     * menuHeader, and a line also carries currentEventLine or currentMenuItem; most getters test
     * them from line to header.
     */
    private EventType eventHeader = null;
    private MenuType menuHeader = null;
    private ItemType currentMenuItem = null;
    private ActionType currentEventLine = null;

    /**
     * Shared table built by init(), where entry i has nbr == i; every cursor copies its state from
     * here.
     */
    private static EventMgr[] events = null;
    /**
     * Maps full name to table index; with duplicate full names the later entry overwrites the
     * earlier one.
     */
    private static HashMap<String, Integer> eventMap = null;
    /**
     * Listeners survive a re-init because init() replaces only events and eventMap.
     */
    private static List<IEventLine> listeners = new ArrayList<IEventLine>();
    /**
     * Set on each init() from the system property USE_EVENT_V2 ("yes" in any case); it changes
     * header full names and how get(String) and search() match names.
     */
    private static boolean configUseEventV2 = false;

    /**
     * Builds the JAXB context from the package name of the given class, not from the class itself;
     * any JAXBException is logged and yields null.
     */
    private static Object unmarshall(Class className, String xmlFileName) {
        try {
            File f = new File(xmlFileName);
            JAXBContext context = JAXBContext.newInstance(className.getPackage().getName());
            Unmarshaller unmarshaller = context.createUnmarshaller();
            return unmarshaller.unmarshal(f);
        } catch (JAXBException e) {
            Log.group(EventMgr.class).error(e);
            return null;
        }
    }

    /**
     * Uses P_REGEVENT.XML when that file exists, otherwise event.xml.
     * The output of the override hierarchy takes precedence when it can be created.
     */
    private static Events unmarshall() {
        String name = "event";
        String ext = ".xml";
        if (new File("P_REGEVENT.XML").exists()) {
            name = "P_REGEVENT";
            ext = ".XML";
        }
        // XmlOverrideHierarchy receives the base name without extension; the extension is only
        // appended for the direct fallback read.
        XmlOverrideHierarchy override = new XmlOverrideHierarchy(name);
        if (override.create(false)) {
            return (Events)unmarshall(Events.class, override.getFileNameOutput());
        }
        return (Events) unmarshall(Events.class, name + ext);
    }

    /**
     * Called lazily by the first EventMgr() when the table is empty; init() itself always rebuilds
     * it; listeners registered before (the GUI) are kept.
     */
    static void init() {
        // Entries are collected in record order and copied to the array afterwards, so each header
        // sits directly before its own lines.
        List<EventMgr> tmp = new ArrayList<EventMgr>();
        configUseEventV2 = System.getProperty("USE_EVENT_V2") != null
                && System.getProperty("USE_EVENT_V2").equalsIgnoreCase("yes");
        Events e = unmarshall();
        Iterator iter = e.getRecord().iterator();
        while (iter.hasNext()) {
            Record record = (Record) iter.next();
            tmp.add(new EventMgr(record));
            // A record with an event node contributes its actions; any other record is read as a
            // menu record and contributes its items.
            if (record.getEvent() != null) {
                Iterator iterator = record.getEvent().getAction().iterator();
                while (iterator.hasNext()) {
                    com.norsarel.asr.xml.event.Action action = (com.norsarel.asr.xml.event.Action) iterator.next();
                    tmp.add(new EventMgr(record, action));
                }
            } else {
                Iterator iterator = record.getMenu().getItem().iterator();
                while (iterator.hasNext()) {
                    com.norsarel.asr.xml.event.Item item = (com.norsarel.asr.xml.event.Item) iterator.next();
                    tmp.add(new EventMgr(record, item));
                }
            }
        }
        events = new EventMgr[tmp.size()];
        for (int i = 0; i < tmp.size(); i++) {
            events[i] = tmp.get(i);
        }
        // Indexing runs over the finished array so that nbr equals the array position; get(String)
        // below depends on this map, so the map must exist before links are resolved.
        eventMap = new HashMap<String, Integer>();
        for (int i = 0; i < events.length; i++) {
            eventMap.put(events[i].getFullName(), new Integer(i));
            events[i].nbr = i;
        }
        // Link names go through get(String): for example next="Sale" without a dot becomes
        // "Sale.Sale" outside V2, the full name of header Sale, so nxt receives that header's
        // index.
        for (int i = 0; i < events.length; i++) {
            if (events[i].getNext().length() > 0) {
                events[i].nxt = get(events[i].getNext()).nbr;
            } else {
                events[i].nxt = 0;
            }
            if (events[i].getAlter().length() > 0) {
                events[i].alt = get(events[i].getAlter()).nbr;
            } else {
                events[i].alt = 0;
            }
        }
    }

    /**
     * Builds the shared table on first use and places this new cursor on entry 0; read(0)
     * publishes that entry to listeners when it is an event header.
     */
    EventMgr() {
        if (events == null) {
            init();
        }
        read(0);// SETFIRST
    }

    /**
     * Header entry: neither line reference is set, so isEventHeader() or isMenuHeader() is true
     * for it.
     */
    private EventMgr(Record record) {
        base = 0;
        eventHeader = record.getEvent();
        menuHeader = record.getMenu();
        currentEventLine = null;
        currentMenuItem = null;
    }

    private EventMgr(Record record, ActionType event) {
        base = 0;
        eventHeader = record.getEvent();
        menuHeader = record.getMenu();
        currentEventLine = event;
        currentMenuItem = null;
    }

    private EventMgr(Record record, ItemType item) {
        base = 0;
        eventHeader = record.getEvent();
        menuHeader = record.getMenu();
        currentEventLine = null;
        currentMenuItem = item;
    }

    public static void add(IEventLine listener) {
        listeners.add(listener);
    }

    /**
     * RunTime.get() is fetched for each listener just before its onChange call, and listeners are
     * called in registration order.
     */
    private static void publishEventLine(String oldLine, String newLine) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                RunTime runtime = RunTime.get();
                IEventLine e = listeners.get(i);
                e.onChange(runtime, oldLine, newLine);
            }
        }
    }

    /**
     * Outside V2 a bare name is doubled, so "Pay" looks up "Pay.Pay", the full name of header Pay.
     * An unknown name makes the map return null, the unboxing throws, and the catch logs it and
     * returns null.
     */
    static EventMgr get(String name) {
        try {
            if (!configUseEventV2 && !(name.indexOf('.') >= 0)) {
                name = name + "." + name;
            }
            return events[eventMap.get(name).intValue()];
        } catch (Exception e) {
            Log.group(EventMgr.class).error("Error can't find event line: " + name);
            return null;
        }
    }

    /**
     * Moves the cursor to entry line and returns its index. Listeners hear only when the index
     * changed and the new entry is an event header. The old name is the previous header's own
     * name, or its parent header when the cursor was on a line, so moving from line Sale.Item to
     * header Pay publishes ("Sale", "Pay").
     */
    int read(int line) {
        int old = nbr;
        int rta = next(line, 0);
        if (old != line) {
            if (isEventHeader() && old < 0) {
                publishEventLine("", getName());
            } else if (isEventHeader()) {
                if (get(old).isEventHeader()) {
                    publishEventLine(get(old).getName(), getName());
                } else {
                    publishEventLine(get(old).getParent(), getName());
                }
            }
        }
        return rta;
    }

    int next(int line) {
        // return next element of current
        return next(line, 1);
    }

    /**
     * Copies every per-entry field of events[line + inc] into this cursor, so later getters
     * describe that entry; line + inc must lie inside the table or the array access throws. A line
     * of -1 is returned unchanged and the cursor does not move.
     */
    int next(int line, int inc) {
        if (line == -1) {
            return -1;
        }
        EventMgr event = events[line + inc];
        nbr = event.nbr;
        alt = event.alt;
        nxt = event.nxt;
        currentEventLine = event.currentEventLine;
        currentMenuItem = event.currentMenuItem;
        eventHeader = event.eventHeader;
        menuHeader = event.menuHeader;
        return nbr;
    }

    /**
     * Scans forward from the entry after base while the current hex key is positive, which stops
     * at the next header because headers report key 0. With base 3 and entries 4 and 5 keyed 0x10
     * and 0x20, find(0x20) reads 16, moves to 5, reads 32 and returns 5. A miss returns 0 and
     * leaves the cursor on the last entry scanned.
     */
    int find(int code) {
        int line = next(base);
        while (getKey() > 0) {
            if (getKey() == code) {
                return line;
            }
            if (line + 1 >= events.length) {
                break;
            }
            line = next(line);
        }
        return 0;
    }

    static EventMgr get(int index) {
        return events[index];
    }

    public String toString() {
        return getFullName();
    }

    /**
     * Parses hex with or without a 0x prefix, so "0x1A" and "1A" both give 26; null or empty gives
     * 0, and non-hex text throws NumberFormatException.
     */
    private int hexToInt(String s) {
        if (s != null && s.length() > 0) {
            s = s.trim();
            if (s.startsWith("0x")) {
                return Integer.parseInt(s.substring(2), 16);
            } else {
                return Integer.parseInt(s, 16);
            }
        }
        return 0;
    }

    /**
     * @return EventHeaderName.EventItemName
     */
    String getFullName() {
        // In V2 headers use their plain name, e.g. "Pay"; otherwise a header repeats its own name,
        // "Pay.Pay", because getParent() returns a header's own name. Lines are always
        // "Header.Line".
        if (configUseEventV2 && (isEventHeader() || isMenuHeader())) {
            return getName();
        }
        return getParent() + "." + getName();
    }

    private String getNext() {
        if (currentEventLine != null) {
            return currentEventLine.getNext();
        } else if (currentMenuItem != null) {
            return currentMenuItem.getNext();
        }
        return "";
    }

    private String getAlter() {
        if (currentEventLine != null) {
            return currentEventLine.getAlt();
        } else if (currentMenuItem != null) {
            return currentMenuItem.getAlt();
        }
        return "";
    }

    String getName() {
        if (currentEventLine != null) {
            return currentEventLine.getName();
        } else if (currentMenuItem != null) {
            return currentMenuItem.getName();
        } else if (eventHeader != null) {
            return eventHeader.getName();
        } else if (menuHeader != null) {
            return menuHeader.getName();
        }
        throw new RuntimeException("ERROR CONFIG EVENT.XML");
    }

    /**
     * For a line this is the owning header's name; for a header it is its own name.
     */
    private String getParent() {
        if (currentEventLine != null) {
            return eventHeader.getName();
        } else if (currentMenuItem != null) {
            return menuHeader.getName();
        } else if (eventHeader != null) {     //asume nodo padre/raiz
            return eventHeader.getName();
        } else if (menuHeader != null) {
            return menuHeader.getName();
        }
        throw new RuntimeException("ERROR CONFIG EVENT.XML");
    }

    int getFlag() {
        if (currentEventLine != null) {
            return hexToInt(currentEventLine.getFlag());
        } else if (currentMenuItem != null) {
            return hexToInt(currentMenuItem.getFlag());
        } else if (eventHeader != null) {
            return hexToInt(eventHeader.getFlag());
        } else if (menuHeader != null) {
            return hexToInt(menuHeader.getFlag());
        }
        throw new RuntimeException("ERROR CONFIG EVENT.XML");
    }

    /**
     * Menu items fall through to the menu header's max, because currentMenuItem is not tested
     * here.
     */
    int getMax() {
        if (currentEventLine != null) {
            return currentEventLine.getMax();
        } else if (eventHeader != null) {
            return eventHeader.getMax();
        } else if (menuHeader != null) {
            return menuHeader.getMax();
        }
        throw new RuntimeException("ERROR CONFIG EVENT.XML");
    }

    /**
     * Headers answer with their msk attribute, and menu items likewise get the menu header's msk.
     */
    int getMin() {
        if (currentEventLine != null) {
            return currentEventLine.getMin();
        } else if (eventHeader != null) {
            return eventHeader.getMsk();
        } else if (menuHeader != null) {
            return menuHeader.getMsk();
        }
        throw new RuntimeException("ERROR CONFIG EVENT.XML");
    }

    int getKey() {
        if (currentEventLine != null) {
            return hexToInt(currentEventLine.getKey());
        } else if (currentMenuItem != null) {
            return hexToInt(currentMenuItem.getKey());
        }
        return 0;
    }

    String getPrefix() {
        if (currentEventLine != null) {
            return currentEventLine.getPrefix();
        }
        return null;
    }

    /**
     * Uses the event line's dec and falls back to the header's dec when that is 0. A menu item
     * returns its text value directly, so the 99 substitution is not applied to it; for other
     * entries a dec of 99 becomes RunTime.dpos.
     */
    int getDec() {
        int dec = 0;
        if (currentEventLine != null) {
            dec = currentEventLine.getDec();
        }
        if (dec == 0 && currentMenuItem != null) {
            return currentMenuItem.getText();
        }
        if (dec == 0 && eventHeader != null) {
            dec = eventHeader.getDec();
        }
        if (dec == 0 && menuHeader != null) {
            dec = menuHeader.getDec();
        }
        if (dec == 99) {
            dec = RunTime.dpos;
        }
        return dec;
    }

    /**
     * Only event lines, menu items and event headers yield a code; a menu header reaches the
     * exception, whose message carries the table index.
     */
    int getActionCode() {
        if (currentEventLine != null) {
            return currentEventLine.getActionCode();
        } else if (currentMenuItem != null) {
            return currentMenuItem.getActionCode();
        } else if (eventHeader != null) {
            return eventHeader.getActionCode();
        } else if (menuHeader != null) {
        }
        throw new RuntimeException("ERROR CONFIG EVENT.XML: " + nbr);
    }

    int getActionSpec() {
        if (currentEventLine != null) {
            return currentEventLine.getActionSpec();
        } else if (currentMenuItem != null) {
            return currentMenuItem.getActionSpec();
        } else if (eventHeader != null) {
            return eventHeader.getActionSpec();
        } else if (menuHeader != null) {
        }
        throw new RuntimeException("ERROR CONFIG EVENT.XML");
    }

    String getActionClass() {
        if (currentEventLine != null) {
            return currentEventLine.getActionClass();
        } else if (currentMenuItem != null) {
            return currentMenuItem.getActionClass();
        } else if (eventHeader != null) {
            return eventHeader.getActionClass();
        }
        throw new RuntimeException("ERROR CONFIG EVENT.XML");
    }

    /**
     * Valid only on a menu item; on any other entry currentMenuItem is null and the call throws
     * NullPointerException. The same holds for getMenuText() and isTenderMenu().
     */
    int getPosition() {
        return currentMenuItem.getPosition();
    }

    /**
     * Requires a menu entry, header or item, since menuHeader is dereferenced directly;
     * getHelperNumber() and isDynaMenu() have the same requirement.
     */
    int getMenuTitle() {
        return menuHeader.getMenuTitle();
    }

    int getMenuText() {
        return currentMenuItem.getText();
    }

    public boolean isTenderMenu() {
        return currentMenuItem.isTender();
    }

    public boolean isDynaMenu() {
        return menuHeader.isDynakey();
    }

    public int getTitle() {
        if (eventHeader != null) {
            return eventHeader.getTitle();
        } else if (menuHeader != null) {
            return menuHeader.getTitle();
        }
        throw new RuntimeException("ERROR CONFIG EVENT.XML");
    }

    /**
     * Lines and headers of the same kind differ only in whether the line reference is set.
     */
    public boolean isMenuItem() {
        return menuHeader != null && currentMenuItem != null;
    }

    public boolean isMenuHeader() {
        return menuHeader != null && currentMenuItem == null;
    }

    public boolean isEventLine() {
        return eventHeader != null && currentEventLine != null;
    }

    public boolean isEventHeader() {
        return eventHeader != null && currentEventLine == null;
    }

    public boolean isAskSupervisor() {
        if (currentEventLine != null && currentEventLine.isAskSupervisor()) {
            return true;
        } else if (currentMenuItem != null && currentMenuItem.isAskSupervisor()) {
            return true;
        }
        return false;
    }

    public String getSupervisorCaption() {
        if (currentEventLine != null
                && currentEventLine.getSupervisorCaption() != null) {
            return currentEventLine.getSupervisorCaption();
        } else if (currentMenuItem != null
                && currentMenuItem.getSupervisorCaption() != null) {
            return currentMenuItem.getSupervisorCaption();
        }
        return null;
    }

    public int getRecordNro() {
        return nbr;
    }

    public int getHelperNumber() {
        return menuHeader.getHelperNumber();
    }

    /**
     * @param eventName
     * @return returns the number of record in event.xml or 0 if not found
     */
    public static int search(String eventName) {
        // In V2 a dotted name is cut to its header part, so "Sale.Item" searches for "Sale"; a
        // name starting with a dot is not cut. Otherwise the full name must match, e.g.
        // "Sale.Sale" for a header. The scan is linear, and a miss returns 0, the same value as a
        // hit on entry 0.
        if (configUseEventV2 && eventName.indexOf('.') > 0) {
            eventName = eventName.substring(0, eventName.indexOf('.'));
        }
        for (int i = 0; i < events.length; i++) {
            if (events[i].getFullName().equals(eventName)) {
                return events[i].nbr;
            }
        }
        return 0;
    }

    // Pre, post and error actions are configured as class#code#spec
    public String getPreActionClass() {
        if (currentEventLine != null
                && currentEventLine.getPreAction() != null
                && currentEventLine.getPreAction().length() > 0) {
            return currentEventLine.getPreAction().split("#")[0];
        }
        return null;
    }

    public String getPostActionClass() {
        if (currentEventLine != null
                && currentEventLine.getPostAction() != null
                && currentEventLine.getPostAction().length() > 0) {
            return currentEventLine.getPostAction().split("#")[0];
        }
        return null;
    }

    public String getErrorActionClass() {
        if (currentEventLine != null
                && currentEventLine.getErrorAction() != null
                && currentEventLine.getErrorAction().length() > 0) {
            return currentEventLine.getErrorAction().split("#")[0];
        }
        return null;
    }

    /**
     * For example "Foo#12#3" gives class Foo, code 12 and spec 3. A value with fewer than three
     * parts throws ArrayIndexOutOfBoundsException for the missing field, and a non-numeric field
     * throws NumberFormatException; -1 means no action is configured.
     */
    public int getPreActionCode() {
        if (currentEventLine != null
                && currentEventLine.getPreAction() != null
                && currentEventLine.getPreAction().length() > 0) {
            return Integer.parseInt(currentEventLine.getPreAction().split(
                    "#")[1]);
        }
        return -1;
    }

    public int getPostActionCode() {
        if (currentEventLine != null
                && currentEventLine.getPostAction() != null
                && currentEventLine.getPostAction().length() > 0) {
            return Integer.parseInt(currentEventLine.getPostAction().split(
                    "#")[1]);
        }
        return -1;
    }

    public int getErrorActionCode() {
        if (currentEventLine != null
                && currentEventLine.getErrorAction() != null
                && currentEventLine.getErrorAction().length() > 0) {
            return Integer.parseInt(currentEventLine.getErrorAction().split(
                    "#")[1]);
        }
        return -1;
    }

    public int getPreActionSpec() {
        if (currentEventLine != null
                && currentEventLine.getPreAction() != null
                && currentEventLine.getPreAction().length() > 0) {
            return Integer.parseInt(currentEventLine.getPreAction().split(
                    "#")[2]);
        }
        return -1;
    }

    public int getPostActionSpec() {
        if (currentEventLine != null
                && currentEventLine.getPostAction() != null
                && currentEventLine.getPostAction().length() > 0) {
            return Integer.parseInt(currentEventLine.getPostAction().split(
                    "#")[2]);
        }
        return -1;
    }

    public int getErrorActionSpec() {
        if (currentEventLine != null
                && currentEventLine.getErrorAction() != null
                && currentEventLine.getErrorAction().length() > 0) {
            return Integer.parseInt(currentEventLine.getErrorAction().split(
                    "#")[2]);
        }
        return -1;
    }

    public int getCurrentLine() {
        return nbr;
    }

    /**
     * True only when a post action is configured and the line's onAlt flag is set.
     */
    public boolean isPostOnAlt() {
        if (currentEventLine != null
                && currentEventLine.getPostAction() != null
                && currentEventLine.getPostAction().length() > 0) {
            return currentEventLine.isOnAlt();
        }
        return false;
    }

    public boolean isSendToGuiListeners() {
        if (currentEventLine != null) {
            return currentEventLine.isSendToGuiListeners();
        }
        return false;
    }

    public String getIconName() {
        if (currentEventLine != null) {
            return currentEventLine.getIcon();
        }
        return null;
    }

    public boolean isInitTotalAmount() {
        if (menuHeader != null) {
            return menuHeader.isInitTotalAmount();
        }
        return false;
    }

    /**
     * Each data-entry getter returns the configured code when it is positive and 0 otherwise, so
     * negative values read as none.
     */
    public int getDataEntryEventHeader() {
        if (eventHeader != null) {
            if (eventHeader.getDataEntry() > 0) {
                return eventHeader.getDataEntry();
            }
        }
        return 0;
    }

    public int getDataEntryMenuHeader() {
        if (menuHeader != null) {
            if (menuHeader.getDataEntry() > 0) {
                return menuHeader.getDataEntry();
            }
        }
        return 0;
    }

    public int getDataEntryEventLine() {
        if (currentEventLine != null) {
            if (currentEventLine.getDataEntry() > 0) {
                return currentEventLine.getDataEntry();
            }
        }
        return 0;
    }

    public int getDataEntryMenuLine() {
        if (currentMenuItem != null) {
            if (currentMenuItem.getDataEntry() > 0) {
                return currentMenuItem.getDataEntry();
            }
        }
        return 0;
    }

    /**
     * With an item on the item runtime, the data entry works on that item. Otherwise it runs
     * standalone, and any returned values are added to the current transaction, which must
     * implement DataEntryReceptor for the cast to succeed. An unknown code is only logged at info
     * level.
     */
    public void askDataEntry(int code) {
        DataEntry de = DataEntryMgr.getInstance().getDataEntry(code);
        if (de != null) {
            RunTime rt = RunTime.getItemRuntime();
            if (rt.getItem() != null) {
                de.execute(rt.getItem());
            } else {
                IDataEntryReceptor receptor = de.execute();
                if (receptor != null) {
                    ((DataEntryReceptor) rt.transaction).addDataEntryValues(receptor.getDataEntryValues());
                }
            }
        } else {
            Log.group(getClass()).info("Error config, data entry not found: "
                    + code);
        }
    }

    public String getSupervisorEssMessageType() {
        // The event line takes precedence over the menu item, and headers yield null.
        if (currentEventLine != null) {
            return currentEventLine.getEssMessageType();
        } else if (currentMenuItem != null) {
            return currentMenuItem.getEssMessageType();
        }
        return null;
    }
}
