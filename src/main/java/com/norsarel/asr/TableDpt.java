package com.norsarel.asr;

/**
 * Department data
 */
class TableDpt extends TableSls {

  long[] dsc_sls;
  int[] dsc_cnt;
  long[] pnt_sls;

  TableDpt(SlsIo parent) {
    super(parent);
    // The three arrays are sized by key.length, so every index valid for the base table is valid
    // here.
    dsc_sls = new long[key.length];
    dsc_cnt = new int[key.length];
    pnt_sls = new long[key.length];
  }
  
  void reset() {
    // pnt_sls, dsc_sls and dsc_cnt are zeroed before the base reset.
    for (int i = pnt_sls.length; i-->0; ) {
      pnt_sls[i] = dsc_sls[i] = 0L;
      dsc_cnt[i] = 0;
    }
    super.reset();
  }
  
}
