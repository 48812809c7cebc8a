/*
 * A search takes a callback plus time and count limits, a prefix flag, a department list and a
 * detail flag. Results come back through ICallback as collections of Plu records marked exact or
 * not, followed by end or error; isBusy and stop let a caller check and halt a search.
 */
package com.norsarel.asr;

import java.util.Collection;
import java.util.List;

public interface ISearchPlu {
  /**
   * Immutable PLU record; price is held as an int.
   */
  public class Plu {
  	public final String ean;
    public final String department;
    public final int flag;
    public final String text;
    public final String additionalText;
    public final int price;
    
    public Plu(String ean, String department, int flag, String text, String additionalText, int price) {
    	this.ean = ean;
      this.department = department;
      this.flag = flag;
      this.text = text;
      this.additionalText = additionalText;
      this.price = price;
    }
  }
  public interface ICallback {
    public void found(boolean exact, Collection<Plu> plus);
    public void end(boolean exact);
    public void error();
  }
  public boolean isBusy();
  public void stop();
  public void search(ICallback callback, int maxTime, int maxCount, boolean prefix, List<String> departments, boolean detail);
}
