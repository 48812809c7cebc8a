/*
 * Configured from a map by create; processCleanItem reads an input list of item data and adds to
 * an output list, given a promotion code and an add flag.
 */
package com.norsarel.asr;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IProcessCleanItem {
  public enum Operation {
    ADD,
    VOID
  }

  /**
   * Serializable record of a position and an ADD or VOID operation; toString gives, for example,
   * "3 VOID".
   */
  public static class CleanItemOperation implements Serializable {
    public final int position;
    public final Operation operation;

    public CleanItemOperation(int position,Operation operation) {
      this.position=position;
      this.operation=operation;
    }

    @Override
    public String toString() {
      return position+" "+operation;
    }
  }

  public void create(Map cfg);
  public void processCleanItem(List<? extends Itemdata> input, List<Itemdata> output,String promotionCode, boolean add);
}
