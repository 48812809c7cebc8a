/*
 * Presents a relate-transaction response: create builds nothing, toNiceString gives its code and
 * message, toString renders it as XML, and the stream methods are not supported.
 */
package com.norsarel.asr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GwTxRelRelateTransactionResponse extends GwTxRel {
	private static final long serialVersionUID = 111111120000000005L;

	@Override
	public Object create(RunTime runTime, Object[] args) {
		return null;
	}
	public String toNiceString(Object o) {
		com.norsarel.asr.xml.gateway.core.TransactionType.TxRelationshipType.RelateTransactionResponseType xml = ((com.norsarel.asr.xml.gateway.core.Transaction)o).getTxRelationship().getRelateTransactionResponse();
		StringBuffer buffer = new StringBuffer();
		// Produces text like "Code=0 Message=...", taken from the transaction's relate-transaction
		// response element.
		buffer.append("Code=").append(xml.getResponseCode());
		buffer.append(" Message=").append(xml.getResponseMessage());
		return buffer.toString();
	}

	@Override
	public String toString(Object root) {
		return toXmlString(com.norsarel.asr.xml.gateway.core.Transaction.class, root);
	}
	@Override
	public void write(Object o, ObjectOutputStream oos) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object read(ObjectInputStream ois) throws IOException,
			ClassNotFoundException {
		throw new UnsupportedOperationException();
	}

}
