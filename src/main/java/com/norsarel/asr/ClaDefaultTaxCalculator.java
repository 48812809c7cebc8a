package com.norsarel.asr;

public class ClaDefaultTaxCalculator implements ITaxCalculator{
	/**
	 * calculate the price and its taxes. 
	 * 
	 * @param price: item unitary price with taxes
	 * @param volatil: not used
	 * @param isSalesTransaction: assign the computed taxes and price to the item
	 * @Param itm: the current item
	 * @return the price for the current customer
	 */
	
	
	public int computePrice( int price, boolean volatil, boolean isSalesTransaction, Item itm ) {
		// With no customer, the price passes through unchanged and no item tax fields are touched.
		CustomerCla cus = (CustomerCla)RunTime.get().customer ;
		if(cus == null){
			return price;
		}
		
		// Customers that do not take additional tax drop taxCode1 on sales, before the rates are
		// looked up.
		if (!cus.addItemAditionalTax() && itm.taxCode1 > 0 && isSalesTransaction){
			//se saca el impuesto especial
			itm.taxCode1 = 0;
		}

		int rate = Struc.vat[itm.vat].rate;
		int additionalTax1rate = Struc.additionalTax1[itm.taxCode1].rate;
		
		// Rates are in tenths of a percent: with price 1210 and rate 210, the net is 1210 / 1.21 =
		// 1000.
		double netAmount = (double)price/(1 + (double)(rate + additionalTax1rate) / 1000);
				
        if (isSalesTransaction ){
        	itm.tax1UnitaryAmount = (int)Struc.additionalTax1[itm.taxCode1].collect((long)netAmount);
        }
				
 		// Customers exempt from VAT pay the rounded net price, and on sales the item's VAT and
 		// tax1 data are cleared.
 		if(cus.vatNotTaxable()){
 			price = (int)Math.round(netAmount);
 			if (isSalesTransaction){
 				//se limpian los datos de impuestos
 				itm.vat = 0;
 				itm.taxCode1 = 0;
 				itm.tax1UnitaryAmount = 0; 				
 			}
 		} else if((itm.taxCode2 > 0 || itm.taxCode3 > 0) && cus.addItemAditionalTax()){
 			int additionalTax = 0;
 			if (itm.taxCode2 > 0){
 				additionalTax = Struc.additionalTax2[itm.taxCode2].rate;
 				if(isSalesTransaction){
 					itm.tax2UnitaryAmount = (int)Struc.additionalTax2[itm.taxCode2].collect(netAmount);
 				}
 			} else if (itm.taxCode3 > 0) {
 				additionalTax = Struc.additionalTax3[itm.taxCode3].rate;
 				if (isSalesTransaction){
 					itm.tax3UnitaryAmount = (int)Struc.additionalTax3[itm.taxCode3].collect(netAmount);
 				}
 			}
 			price = (int)Math.round((double)netAmount * (1 + (double)(rate + additionalTax1rate + additionalTax) / 1000));
 		} 
 		
        if (isSalesTransaction) {
            // round the net amount
            netAmount = (int) Math.round(netAmount);
            itm.price = price;
        }			
 			
		return price;
	}
 	
	
    /**
     * Does nothing.
     * @param indexVat - the vat tax index.
     */	
	public void printSpecialTaxes(int indexVat){
    }    
	    
	/**
	 * Returns the given net amount unchanged.
	 * @param indexVat the vat code index.
	 * @param defaultAmount default net amount
	 * @return defaultAmount
	 */
	public long getTotalNetAmount( int indexVat, long defaultAmount ){
		return defaultAmount;
	}

    /**
     * Does nothing.
     * @param itm the current item
     */	
	public void acummSpecialTaxes(Item itm){
	}
	
    /**
     * Returns the given vat amount unchanged.
     * @param indexVat the vat code index.
     * @param defaultAmount the default value
     * @return defaultAmount
     */
    public long getTotalVatAmount( int indexVat, long defaultAmount ){
    	return defaultAmount;
    }
       
}
