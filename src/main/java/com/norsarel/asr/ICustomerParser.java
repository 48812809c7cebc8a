/*
 * Configurable parser that fills a Customer from a barcode and a HshIo.
 */
package com.norsarel.asr;

public interface ICustomerParser extends IPOSConfigure {

	boolean isAvailable(Customer customer);

	void parse(HshIo cust, String barcode, Customer customerToImport);

}
