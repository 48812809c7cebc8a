/*
 * Builds a relate-transaction request from five positional arguments, summarises it, and carries
 * it through object streams. write sends the base fields through the superclass, then store, date,
 * terminal, transaction and relationship type. read rebuilds the element from the superclass
 * result and consumes those fields in the same order, so the two methods must change together.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Level;

public class GwTxRelRelateTransaction extends GwTxRel {
	private static final long serialVersionUID = 111111120000000003L;
	
	@Override
	public Object create(RunTime runTime, Object[] args) {
		com.norsarel.asr.xml.gateway.core.Transaction tran = null;
		try {
			// args must hold at least five entries: Integer store, String date, Integer terminal,
			// Integer transaction and String relationship type. The element is attached first
			// because every setter below goes through it.
			tran = super.createTxRel(runTime, "relate-transaction");
			tran.getTxRelationship().setRelateTransaction(factory.createTransactionTypeTxRelationshipTypeRelateTransactionType());
			tran.getTxRelationship().getRelateTransaction().setStore((Integer)args[0]);
			tran.getTxRelationship().getRelateTransaction().setDate((String)args[1]);
			tran.getTxRelationship().getRelateTransaction().setTerminal((Integer)args[2]);
			tran.getTxRelationship().getRelateTransaction().setTransaction((Integer)args[3]);
			tran.getTxRelationship().getRelateTransaction().setRelationshipType((String)args[4]);
			return tran;
		} catch (JAXBException e) {
			// JAXB failures are logged and yield null; cast and index errors still propagate.
			Log.stackTrace(Level.ERROR, this.getClass(), e);
			return null;}}

	@Override
	public String toNiceString(Object o) {
		com.norsarel.asr.xml.gateway.core.Transaction tran = (com.norsarel.asr.xml.gateway.core.Transaction) o;
		StringBuffer str = new StringBuffer();
		str.append("Store="+tran.getTxRelationship().getRelateTransaction().getStore());
		str.append("Date="+tran.getTxRelationship().getRelateTransaction().getDate());
		str.append("Terminal="+tran.getTxRelationship().getRelateTransaction().getTerminal());
		str.append("Transaction="+tran.getTxRelationship().getRelateTransaction().getTransaction());
		str.append("RelationshipType="+tran.getTxRelationship().getRelateTransaction().getRelationshipType());
		return str.toString();
	}
	
	@Override
	public void write(Object o, ObjectOutputStream oos) throws IOException {
		
		final com.norsarel.asr.xml.gateway.core.Transaction tran = (com.norsarel.asr.xml.gateway.core.Transaction) o;
		// The base fields go first so that read can hand the stream to super.read before it
		// consumes these five values.
		super.write(o, oos);
		oos.writeInt(tran.getTxRelationship().getRelateTransaction().getStore());
		oos.writeObject((tran.getTxRelationship().getRelateTransaction().getDate()));
		oos.writeInt(tran.getTxRelationship().getRelateTransaction().getTerminal());
		oos.writeInt(tran.getTxRelationship().getRelateTransaction().getTransaction());
		oos.writeObject((tran.getTxRelationship().getRelateTransaction().getRelationshipType()));
	
	}

	@Override
	public Object read(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		com.norsarel.asr.xml.gateway.core.Transaction tran = null;
		try {
			tran = (com.norsarel.asr.xml.gateway.core.Transaction) super.read(ois); 
				// A fresh element is attached because only the base read's shell exists at this
				// point. Its fields are then filled in write order: the ints come from readInt and
				// the strings from readObject.
				tran.getTxRelationship().setRelateTransaction(factory.createTransactionTypeTxRelationshipTypeRelateTransactionType());
				tran.getTxRelationship().getRelateTransaction().setStore((ois.readInt()));
				tran.getTxRelationship().getRelateTransaction().setDate((String) ois.readObject());
				tran.getTxRelationship().getRelateTransaction().setTerminal((ois.readInt()));
				tran.getTxRelationship().getRelateTransaction().setTransaction((ois.readInt()));
				tran.getTxRelationship().getRelateTransaction().setRelationshipType((String)ois.readObject());
			return tran;
		} catch (Exception e) {
			// Any exception, including stream and class errors, becomes null here, so callers must
			// check the result.
			return null;
		}
	}
}
