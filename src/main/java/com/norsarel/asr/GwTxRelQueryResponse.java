/*
 * Presents a query response transaction: create builds nothing, toNiceString summarises the
 * response code, the message and any nested transaction detail, and toString renders the whole
 * transaction as XML.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.core.TransactionDetailType;
import com.norsarel.asr.xml.gateway.core.TransactionRelatedType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class GwTxRelQueryResponse extends GwTxRel {
	private static final long serialVersionUID = 111111120000000002L;
	
	@Override
	public Object create(RunTime runTime, Object[] args) {
		return null;
	} 

	public String toNiceString(Object o) {
		com.norsarel.asr.xml.gateway.core.TransactionType.TxRelationshipType.QueryResponseType xml = ((com.norsarel.asr.xml.gateway.core.Transaction)o).getTxRelationship().getQueryResponse();
		StringBuffer buffer = new StringBuffer();
		buffer.append("Code=").append(xml.getResponseCode());
		buffer.append(" Message=").append(xml.getResponseMessage());
		// Detail is printed only when the detail element and its IDC record list are both present;
		// otherwise the summary ends after the message.
		if (xml.getTransactionDetail() != null){
			if (xml.getTransactionDetail().getIdcRecord() != null){
				printTransactionDetail(xml.getTransactionDetail(),buffer);
			}
		}

		return buffer.toString();
	}
	
	/**
	 * Appends every IDC record, then each related transaction's relationship type followed by that
	 * transaction's own detail. The recursion goes as deep as the XML nesting, so one related
	 * entry yields " TransactionDetail  IDC Record=... TransactionRelated=type TransactionDetail
	 * ...".
	 */
	private void printTransactionDetail (TransactionDetailType detail,StringBuffer buffer){
		List idc = detail.getIdcRecord();
		buffer.append(" TransactionDetail");
		for (int i=0;i<idc.size();i++){
			buffer.append("  IDC Record=").append(idc.get(i));
		}
		List txList = detail.getTransactionRelated();
	
		for (int i=0;i<txList.size();i++){
			TransactionRelatedType tx = (TransactionRelatedType)txList.get(i);
			buffer.append(" TransactionRelated=").append(tx.getRelationshipType());
			printTransactionDetail(tx.getTransactionDetail(),buffer);
		}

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
