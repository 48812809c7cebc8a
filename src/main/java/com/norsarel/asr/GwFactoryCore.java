/*
 * Base for authorization objects that carry their gateway Transaction with them. On the way out,
 * createTransaction builds the header and fills the transaction from this object's fields through
 * TransactionToObject, and toString marshals it. On the way in, create(String) parses a response,
 * makes a new instance of the same concrete class and fills it from the transaction. Because the
 * transaction field is transient, read rebuilds it after deserialization through the abstract
 * no-argument createTransaction.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.core.ObjectFactory;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;
import com.norsarel.jutils.XmlParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Level;

public abstract class GwFactoryCore extends GwMessagesCore implements IAuthorizationFactory {

   /**
    * Fixed so that serialized instances of this class stay readable.
    */
   private static final long serialVersionUID = 111211110000000001L;

   /**
    * Java serialization leaves this transient field out, so after readObject it is null until the
    * no-argument createTransaction runs.
    */
   private transient com.norsarel.asr.xml.gateway.core.Transaction transaction;

   @Override
   protected com.norsarel.asr.xml.gateway.core.Transaction createTransaction(RunTime runtime, String service, String method) {
      try {
         // The parameters arrive as (service, method) and are passed on in the (method, service)
         // order that the superclass expects.
         transaction = super.createTransaction(runtime, method, service);

         ObjectFactory factory = new ObjectFactory();

         // Copies this object's data into the new transaction, using the service and method just
         // set on it.
         TransactionToObject.createTransaction(factory, transaction, this, "transaction", transaction.getService(), transaction.getMethod());

         return transaction;

      } catch (JAXBException e) {
         // silently ignored
      } catch (Exception e) {
         Log.stackTrace(Level.ERROR, getClass(), e);
      }

      return null;
   }

   public abstract void createTransaction();

   @Override
   public Object create(String response) {
      com.norsarel.asr.xml.gateway.core.Transaction transaction = (com.norsarel.asr.xml.gateway.core.Transaction) XmlParser.unmarshall(com.norsarel.asr.xml.gateway.core.Transaction.class, response, true);
      if (transaction != null) {
         // Makes an instance of the runtime subclass by class name, so the result has the same
         // concrete type as this factory.
         Object rta = Util.createInstance(getClass().getName());
         ((GwFactoryCore) rta).transaction = transaction;
         TransactionToObject.createObject(rta, transaction, transaction.getService(), transaction.getMethod());
         return rta;
      }
      return null;
   }

   @Override
   public Object create(RunTime runTime, Object[] args) {
      // Only accepts an object that is already a GwFactoryCore and returns it unchanged; anything
      // else gives null.
      if (args[0] instanceof GwFactoryCore) {
         return args[0];
      } else {
         return null;
      }
   }

   @Override
   public String toString(Object o) {
      if (o instanceof GwFactoryCore) {

         // Marshals the object's stored transaction; for a deserialized object this is whatever
         // the no-argument createTransaction rebuilt.
         return XmlParser.marshall(com.norsarel.asr.xml.gateway.core.Transaction.class, ((GwFactoryCore) o).transaction);
      } else {
         return null;
      }
   }

   @Override
   public String toNiceString(Object o) {
      return o.toString();
   }

   @Override
   public void write(Object o, ObjectOutputStream oos) throws IOException {
      if (o instanceof Serializable) {
         Serializable tmp = (Serializable) o;
         // Two true flags go before the object; read expects both and rejects the stream
         // otherwise.
         oos.writeBoolean(true);
         oos.writeBoolean(true);
         oos.writeObject(tmp);
      } else {
         // A non-Serializable object fails with an unchecked exception and nothing is written.
         throw new RuntimeException("Fatal Error not Serializable");
      }
   }

   @Override
   public Object read(ObjectInputStream ois) throws IOException, ClassNotFoundException {
      // Both flags must be true in the order write produced them; otherwise the object is not read
      // and null is returned.
      if (ois.readBoolean() && ois.readBoolean()) {
         Object rta = ois.readObject();
         if (rta != null && rta instanceof GwFactoryCore) {
            ((GwFactoryCore) rta).createTransaction();
            return rta;
         }
      }

      return null;
   }

}
