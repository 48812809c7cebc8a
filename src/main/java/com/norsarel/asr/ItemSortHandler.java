/*
 * Splits a list of items into department groups, each titled with its department name from the
 * current transaction, and sorts the items inside each group. setCleanItems rebuilds groups from
 * scratch and works on a copy, so the caller's list keeps its order. getGroups returns the same
 * list that the next call refills.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemSortHandler {

    public static class ItemGroup {

        private List<Item> items = new ArrayList<Item>();
        private String groupTitle = "";

        public void addItem(Item item) {
            items.add(item);
        }

        public void sortItems(Comparator<Item> itemComparator) {
            Collections.sort(items, itemComparator);
        }

        public List<Item> getItems() {
            return items;
        }

        public String getGroupTitle() {
            return groupTitle;
        }

        public void setGroupTitle(String groupTitle) {
            this.groupTitle = groupTitle;
        }
    }

    public static class DefaultGroupComparator implements Comparator<Item> {

        @Override
        public int compare(Item i1, Item i2) {
            // Orders by department number, ascending.
            return i1.getDpt_nbr() - i2.getDpt_nbr();
        }
    }

    public static class DefaultItemComparator implements Comparator<Item> {

        @Override
        public int compare(Item i1, Item i2) {
            // Orders alphabetically by item text, ignoring case.
            return i1.getText().compareToIgnoreCase(i2.getText());
        }
    }
    /**
     * Groups are cleared at the start of each setCleanItems call, so only the latest items are
     * grouped.
     */
    private List<ItemGroup> groups = new ArrayList<ItemGroup>();

    public void setCleanItems(List<Item> items, Comparator<Item> groupComparator, Comparator<Item> itemComparator) {

        groups.clear();
        //correctly create a new list, as the original list should not be sorted (sort affects the original list)
        List<Item> newList = new ArrayList<Item>(items);
        // A new group opens whenever the department differs from the previous item's, so
        // groupComparator must keep equal departments adjacent; departments 2,2,5 give two groups,
        // but 2,5,2 would give three.
        Collections.sort(newList, groupComparator);
        // -1 makes the first item always open a group.
        int prevDepNumber = -1;
        int itemsSize = newList.size();
        for (int i = 0; i < itemsSize; i++) {
            Item itm = newList.get(i);
            int currentDptNbr = itm.getDpt_nbr();
            if (currentDptNbr != prevDepNumber) {
                prevDepNumber = currentDptNbr;
                ItemGroup group = new ItemGroup();
                String departmentName = RunTime.get().transaction.getDepartmentName(currentDptNbr);
                group.setGroupTitle(departmentName);
                groups.add(group);
            }

            // The group most recently opened is the one for the current department.
            ItemGroup currentGroup = groups.get(groups.size() - 1);
            currentGroup.addItem(itm);
        }

        int groupsSize = groups.size();
        for (int i = 0; i < groupsSize; i++) {
            ItemGroup group = groups.get(i);
            group.sortItems(itemComparator);
        }
    }

    public List<ItemGroup> getGroups() {
        return groups;
    }
}
