/*
 * Handles the generic credit-voucher response element, for formatting and marshalling only. create
 * returns null, and write and read throw UnsupportedOperationException, so this type is neither
 * built here nor persisted through streams. toNiceString reports the response code and message,
 * and toString marshals the whole Transaction to XML.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.Transaction;
import com.norsarel.asr.xml.gateway.TransactionType.CreditVoucherType.ResponseType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The Class GwCvResponse.
 */
public class GwCvResponse extends GwCv implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1111111200000000001L;

	/* (non-Javadoc)
	 * @see com.norsarel.asr.GwFactory#create(com.norsarel.asr.RunTime, java.lang.Object[])
	 */
	public Object create(RunTime runTime, Object[] args) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.GwFactory#toNiceString(java.lang.Object)
	 */
	public String toNiceString(Object o) {
		// Reads the same response element that both credit-voucher approval classes check; here it
		// must be present, since it is used without a null test.
		ResponseType xml = ((Transaction)o).getCreditVoucher().getResponse();
		StringBuffer buffer = new StringBuffer();
		// Example: code 3 with message "Denied" gives "Code=3 Message=Denied".
		buffer.append("Code=").append(xml.getResponseCode());
		buffer.append(" Message=").append(xml.getResponseMessage());
		return buffer.toString();
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.GwFactory#toString(java.lang.Object)
	 */
	public String toString(Object root) {
		return toXmlString(Transaction.class,root);
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.GwFactory#write(java.lang.Object, java.io.ObjectOutputStream)
	 */
	public void write(Object o, ObjectOutputStream oos) throws IOException {
		// Stream persistence is rejected outright, for writing here and for reading below.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.GwFactory#read(java.io.ObjectInputStream)
	 */
	public Object read(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		throw new UnsupportedOperationException();
	}

}
