package com.norsarel.asr;

/**
 * @category Customer (cliente)<p>
 * CustomerCol contains the definitions and constants which are established<br>
 * to the <b>colombia</b> country.<br>
 * 
 * 
 */
public class CustomerCol extends CustomerCla{
	
	// ////////////////////////////////////////////////
	// /////////// Constantes Generales ///////////
	// ////////////////////////////////////////////////
	public static final int TAXPAYER_REGULAR	= 0; //Regimen
	/**
	 * Taxpayer codes for this country differ from the CustomerCla values of the same name. Here 0
	 * means regular.
	 */
	public static final int TAXPAYER_EXEMPT = 1;
	public static final int TAXPAYER_EXCLUDED		= 2;
	
	private boolean computeReteIca;
	
  /**
   * New prices are computed by default until set otherwise.
   */
  private boolean computeNewPrice = true;		
	
	public boolean isComputeReteIca() {
		return computeReteIca;
	}

	public void setComputeReteIca(boolean computeRetiIca) {
		this.computeReteIca = computeRetiIca;
	}

	/**
	 * Verify if the current taxpayer type is TAXPAYER_EXEMPT
	 *
	 * @return  boolean true if yes.
	 */
  public boolean isExempt() {
    return getTaxPayerType() == TAXPAYER_EXEMPT;
  }
	  
	/**
	 * Verify if the current taxpayer type is TAXPAYER_EXCLUDED
	 *
	 * @return  boolean true if yes.
	 */
	public boolean isExcluded() {
		return getTaxPayerType() == TAXPAYER_EXCLUDED;
	}
	
	public boolean shouldComputeNewPrice() {
		return computeNewPrice;
	}
	
	public void setComputeNewPrice(boolean computeNewPrice) {
		this.computeNewPrice = computeNewPrice;
	}
}
