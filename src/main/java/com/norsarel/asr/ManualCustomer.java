/*
 * Copies manually entered customer details into the shared Struc transaction and customer records.
 */
package com.norsarel.asr;

public class ManualCustomer
{

    public void input(String number, String name, int taxPayerCondition, int docType, String documentNumber )
    {

        Struc.tra.number = number;
        Struc.cus.number = number;
        // The name is also stored as the address, and the second name line is cleared.
        Struc.cus.adrs = Struc.cus.name = name;
        Struc.cus.taxPayerCondition = taxPayerCondition;
        Struc.cus.documentType = docType;
        Struc.cus.documentNumber = documentNumber;
        Struc.cus.nam2="";

    }


}
