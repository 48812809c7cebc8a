/*
 * Adds nothing to FiscalLayoutStub; construction only runs the stub's constructor.
 */
package com.norsarel.asr;

class FiscalDummyLayout extends FiscalLayoutStub {

  public FiscalDummyLayout() {
    super();
  }

}
