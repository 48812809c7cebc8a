/*
 * Computes tax with rate per thousand: collect(5000.0) at rate 200 gives round(1000000/1000) =
 * 1000, while exempt extracts a tax share already included in a total.
 */
package com.norsarel.asr;

class TaxRates extends FmtIo {
  int flat;
  int rate; // 200 - 20.0%
  long tld_amt;
  String text;

  void reset() {
    tld_amt = 0L;
  }

  long collect(double total) {
    return Math.round(((double) rate * total) / 1000.0);
  }

  long collect(long total) {
    return roundBy(rate * total, 1000);
  }

  long exempt(long total) {
    return roundBy(rate * total * 10 / (1000 + rate), 10);
  }

}
