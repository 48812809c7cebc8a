/*
 * Adds a data-entry result holding the summed amount of the current transaction's clean items that
 * belong to one item group. Options "1" (result id) and "2" (group number) configure it, and input
 * always succeeds without asking for anything.
 */
package com.norsarel.asr;

import java.util.List;
import java.util.Map;

public class GroupItemTotal extends InputDataEntry implements IOptions {

  private String id;
  private int group;

  
  public GroupItemTotal(String NAME, Integer ORDER) {
    super(NAME, ORDER);
  }

  /**
   * Both options are required; "2" must parse as an integer or parseInt throws. For example,
   * "1"=TOT and "2"=7 later adds a result TOT holding the total of group 7.
   */
  @Override
  public void create(Map options) {
    if (options.get("1") == null)
      throw new RuntimeException("MUST DEFINE ID");
    if (options.get("2") == null)
      throw new RuntimeException("MUST DEFINE GROUP NUMBER");
    id = (String) options.get("1");
    group = Integer.parseInt((String)options.get("2"));
  }

  public boolean executeInput(List<InputResult> actionResultList, Item performer) {
    return true;  
  }
  
  @Override
  public void addResults(List<InputResult> results) {
    results.add(new InputResult(id,""+groupItemTotal(group)));
  }
  
  /**
   * Sums amounts of matching clean items; with no items or no matches the result is 0.
   */
  private static long groupItemTotal(final int group) {
    long total = 0;
    List list = RunTime.get().transaction.getCleanItems();
    for (Object item: list) {
      if (RunTime.get().itemMgr.isItemInGroup(group, (Item) item)) {
        total += ((Item)item).getAmt();
      }
    }
    return total; 
  }
}
