/*
 * Base for transaction-relationship message factories. createTxRel builds a transaction whose
 * service is "tx-relationship" and attaches an empty relationship element. write and read keep
 * only the header fields from GwMessagesCore.
 */
package com.norsarel.asr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.xml.bind.JAXBException;

public abstract class GwTxRel extends GwMessagesCore implements IAuthorizationFactory {

   /**
    * Uses the instance factory, so it fails if the ObjectFactory could not be created.
    */
   public com.norsarel.asr.xml.gateway.core.Transaction createTxRel(RunTime runTime, String method) throws JAXBException {
      com.norsarel.asr.xml.gateway.core.Transaction tran = super.createTransaction(runTime, method, "tx-relationship");
      tran.setTxRelationship(factory.createTransactionTypeTxRelationshipType());
      return tran;
   }

   @Override
   public void write(Object o, ObjectOutputStream oos) throws IOException {

      // The object must be a gateway Transaction; any other type throws ClassCastException.
      com.norsarel.asr.xml.gateway.core.Transaction tran = (com.norsarel.asr.xml.gateway.core.Transaction) o;
      super.write(tran, oos);

   }

   @Override
   public Object read(ObjectInputStream ois) throws IOException, ClassNotFoundException {
      com.norsarel.asr.xml.gateway.core.Transaction tran = null;

      try {
         tran = (com.norsarel.asr.xml.gateway.core.Transaction) super.read(ois);
         // write stores no relationship content, so read attaches a new empty relationship element
         // to the restored header.
         tran.setTxRelationship(factory.createTransactionTypeTxRelationshipType());
         return tran;

      } catch (JAXBException e) {
         // A JAXBException from creating the transaction gives null instead of an exception.
         return null;
      }

   }

}
