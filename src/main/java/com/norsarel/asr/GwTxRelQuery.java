/*
 * Builds an outgoing transaction-relationship query from four positional arguments and renders it
 * as a one-line summary. Stream serialization is not supported for this type.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Level;

public class GwTxRelQuery extends GwTxRel {
	private static final long serialVersionUID = 111111120000000001L;

	
	/* (non-Javadoc)
	 * @see com.norsarel.asr.GwTxRel#create(com.norsarel.asr.RunTime, java.lang.Object[])
	 */
	@Override
	public Object create (RunTime runTime, Object[] args) {
		com.norsarel.asr.xml.gateway.core.Transaction tran =null;
		try {
			// The base class supplies the transaction shell, and the query element must be
			// attached before any getQuery() call below, because those calls read it. args must
			// hold at least four entries: Integer store, String date, Integer terminal and Integer
			// transaction. A wrong type throws ClassCastException, which this method does not
			// catch.
			tran = super.createTxRel(runTime, "query");
			tran.getTxRelationship().setQuery(factory.createTransactionTypeTxRelationshipTypeQueryType());
			tran.getTxRelationship().getQuery().setStore((Integer) args[0]);
			tran.getTxRelationship().getQuery().setDate((String) args[1]);
			tran.getTxRelationship().getQuery().setTerminal((Integer) args[2]);
			tran.getTxRelationship().getQuery().setTransaction((Integer) args[3]);
			return tran;
		} catch (JAXBException e) {
			
			// Only JAXB failures are caught here: they are logged and the caller receives null
			// instead of a transaction.
			Log.stackTrace(Level.ERROR, this.getClass(), e);
			return null;}
	}
	
	public String toNiceString(Object o) {
		com.norsarel.asr.xml.gateway.core.Transaction tran = (com.norsarel.asr.xml.gateway.core.Transaction) o;
		StringBuffer str = new StringBuffer();
		str.append("Store="+tran.getTxRelationship().getQuery().getStore());
		str.append("Date="+tran.getTxRelationship().getQuery().getDate());
		str.append("Terminal="+tran.getTxRelationship().getQuery().getTerminal());
		str.append("Transaction="+tran.getTxRelationship().getQuery().getTransaction());

		return str.toString();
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
