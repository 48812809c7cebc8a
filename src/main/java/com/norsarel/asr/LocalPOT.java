/*
 * Sales file whose records hold a 4-digit key followed by each block's edited Total; every block
 * slot shares the one Total passed in.
 */
package com.norsarel.asr;

class LocalPOT
    extends SlsIo
{ 
  int    blk;

  LocalPOT (String f, int n, Total t)
  {
    super (f, 4, n, 0, 0);
    while (n > 0)
      block [--n] = t;
  }


  public void write ()
  {
    onto (0, editNum (key, 4));
    int ind = 0;
    while (ind < block.length)
      block [ind++].edit (this);
    super.write ();
  }

}
