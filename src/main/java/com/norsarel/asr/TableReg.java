/*
 * Register table keyed by ic*100+sc, e.g. find(3, 7) looks up key 307.
 */
package com.norsarel.asr;

/**
 * Pre-defined Register data
 */
class TableReg extends TableSls {
  
  TableReg(SlsIo parent) {
    super(parent);
  }
  
  int find(int ic, int sc) {
    return super.find(ic * 100 + sc);
  }
  
  /**
   * Tenders take ic values from 10 up: tnd 2 with sc 5 gives key 1205.
   */
  int findTnd(int tnd, int sc) {
    return find(10 + tnd, sc);
  }
  
  
}
