/*
 * Builds a gateway XML "relate-transaction" message that links a transaction, identified by store,
 * date, terminal and number, under a relationship type. The message is submitted through
 * AuthorizationServiceTrx.authorizeSaf, and Approval decides whether each response is accepted or
 * retried.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.gateway.ObjectFactory;
import com.norsarel.jutils.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.JAXBException;

public class RelateTransaction {

	private final String name;
	private final ObjectFactory factory;

	public RelateTransaction(final String name) throws JAXBException {

		this.name = name;
		this.factory = new ObjectFactory();
	}

	/**
	 * A null or non-String response asks for a retry. A parsed response with a non-zero response
	 * code also retries. Every other case is approved, including an unparsable response or one
	 * missing the response part.
	 */
	public static class Approval implements Serializable, IApprovalFactory {
		public IApprovalFactory.Response approve(final RunTime runtime,
		 final Object request, final Object response) {

			Object rta = response;

			if(rta == null || !(rta instanceof String))  {
				Log.group(this.getClass()).info("Response error " + rta);
				return IApprovalFactory.Response.R_RETRY;
			}

			com.norsarel.asr.xml.gateway.Transaction r = (com.norsarel.asr.xml.gateway.Transaction) XmlParser.unmarshall(com.norsarel.asr.xml.gateway.Transaction.class, (String)rta, true);
			if(r != null && r.getTxRelationship() != null && r.getTxRelationship().getRelateTransactionResponse() != null && r.getTxRelationship().getRelateTransactionResponse().getResponseCode() != 0) {
				Log.group(this.getClass()).info("Result error code = " + r.getTxRelationship().getRelateTransactionResponse().getResponseCode()) ;
				return IApprovalFactory.Response.R_RETRY;
			}

			return IApprovalFactory.Response.R_APPROVED;
		}
	}

	public void relateTrxSaf(final String relationShip, final int store, final int terminal, final Date date,
	 final int trx) throws JAXBException {

    	final RunTime runtime = RunTime.get();

		// The date is sent as an eight-digit year-month-day string.
		AuthorizationServiceTrx.get()
		 .authorizeSaf( RunTime.get(), name, new Approval(), (String) null, createRelate(runtime, store, new SimpleDateFormat("yyyyMMdd").format(date), terminal, trx, relationShip));
	}

	private String createRelate(final RunTime runtime, final int store, final String date, final int terminal, final int trx,
	 final String relationShip) throws JAXBException {

		final com.norsarel.asr.xml.gateway.Transaction tran = GwMessages.createTransaction(factory, runtime,"relate-transaction", "tx-relationship");

		// Each nested element is created before it is filled, because every setter below reaches
		// the object through the getters of its parent.
		tran.setTxRelationship(factory.createTransactionTypeTxRelationshipType());
		tran.getTxRelationship().setRelateTransaction(factory.createTransactionTypeTxRelationshipTypeRelateTransactionType());
		tran.getTxRelationship().getRelateTransaction().setStore(store);
		tran.getTxRelationship().getRelateTransaction().setDate(date);
		tran.getTxRelationship().getRelateTransaction().setTerminal(terminal);
		tran.getTxRelationship().getRelateTransaction().setTransaction(trx);
		tran.getTxRelationship().getRelateTransaction().setRelationshipType(relationShip);

		return XmlParser.toString(com.norsarel.asr.xml.gateway.Transaction.class, tran);
	}
	
}
