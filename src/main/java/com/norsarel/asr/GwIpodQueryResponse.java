/*
 * Reply to a negociacion query, holding a response code and message, start date and time as text,
 * and an array of Plu entries. Each Plu carries ean, price, an integer quantity and a weight flag,
 * and getWeight reads the quantity in thousandths.
 */
package com.norsarel.asr;

import java.io.Serializable;

public class GwIpodQueryResponse extends GwFactory {
  private static final long serialVersionUID = 111211110000000001L;

  public int responseCode;
  public String responseMessage;
  public String startDate;
  public String startTime;
  public Plu[] plu;

  public GwIpodQueryResponse() {
  }

  public void createTransaction() {
    super.createTransaction(RunTime.get(), "query-response", "negociacion");
  }
 
  public static class Plu implements Serializable  {
    private static final long serialVersionUID = 111211110000000001L;

    public String ean;
    public int price;
    public int quantity;
    public boolean weight;
    
    public Plu() {
    }
    
    /**
     * Example: a quantity of 1250 gives 1.25.
     */
    public double getWeight() {
      return this.quantity / 1000.0D;
    }
    
    /**
     * Adds to the quantity in the same integer units, so getWeight reflects the accumulated total.
     */
    public void accum(int qty) {
      this.quantity += qty;
    }
    
  }
  
}
