/*
 * Holds a Sales instance, created fresh for each new TableMmt.
 */
package com.norsarel.asr;

class TableMmt {
  
  Sales sls;
  
  TableMmt() {
    this.sls = new Sales();
  }
}
