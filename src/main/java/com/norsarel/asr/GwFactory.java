/*
 * Abstract base for gateway messages whose content is held in subclass fields and exchanged as an
 * XML Transaction. createTransaction asks GwMessages for a transaction, then passes it, this
 * object and the transaction's service and method to TransactionToObject. create(String) goes the
 * other way: it unmarshals XML, builds a new instance of the same runtime class and hands both to
 * TransactionToObject.createObject. For persistence the whole object is written with Java
 * serialization. Because the transaction field is transient, read calls the no-argument
 * createTransaction to rebuild it.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.ObjectFactory;
import com.norsarel.asr.xml.gateway.Transaction;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;
import com.norsarel.jutils.XmlParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Level;

/**
 * Factory generic and abstract
 */
public abstract class GwFactory extends GwMessages implements IAuthorizationFactory  {
  /**
   * serial 
   */
  private static final long serialVersionUID = 111211110000000001L;
  /**
   * xml creado por la transaccion
   */
  private transient Transaction transaction;
  
  /* (non-Javadoc)
   * @see com.norsarel.asr.GwMessages#createTransaction(com.norsarel.asr.RunTime, java.lang.String, java.lang.String)
   */
  public Transaction createTransaction(RunTime runtime,String service, String method) {
    try {
      transaction = super.createTransaction(runtime,method,service);

      // A new ObjectFactory is made on every call and handed to TransactionToObject together with
      // this instance.
      ObjectFactory factory = new ObjectFactory();

      TransactionToObject.createTransaction(factory, transaction, this, "transaction",transaction.getService(),transaction.getMethod());

      return transaction;
    } catch(JAXBException e) {
    } catch(Exception e) {
      // Other exceptions are logged; both failure paths end by returning null.
      Log.stackTrace(Level.ERROR, getClass(), e);
    }
    return null;
  }

  /**
   * creo el transaction
   */
  public abstract void createTransaction();

  /**
   * crea la tran a partir de la respuesta
   */
  public Object create(String response) {
    // When unmarshalling yields null, this method returns null as well.
    Transaction transaction = (Transaction)XmlParser.unmarshall(Transaction.class, response, true);
    if( transaction != null) {
      // The result is a fresh instance of the runtime class made from its name, so a subclass gets
      // its own type back, with the parsed transaction attached before its fields are filled.
      Object rta = Util.createInstance(getClass().getName());

      ((GwFactory)rta).transaction = transaction;

      TransactionToObject.createObject(rta, transaction, transaction.getService(),transaction.getMethod());

      return rta;
    }
    return null;
  }

  /* (non-Javadoc)
   * @see com.norsarel.asr.IAuthorizationFactory#create(com.norsarel.asr.RunTime, java.lang.Object[])
   */
  public Object create(
    RunTime runTime,
    Object[] args
  ) {
    // Only hands back a GwFactory that was already built and passed in args[0]; anything else
    // yields null.
    if (args[0] instanceof GwFactory) {
      return args[0];
    }
    return null;
  }

  /**
   * lo paso a string
   */
  public String toString(Object o) {
    if(o instanceof GwFactory) {
      // Marshals the transaction stored in the given message, not the one held by this factory;
      // objects that are not a GwFactory give null.
      return XmlParser.marshall(Transaction.class,((GwFactory)o).transaction);
    }
    return null;
  }
 
  /**
   * lo obtengo en un nice string
   */
  public String toNiceString(Object o) {
    // Relies on the message's own toString, e.g. a GwIpodQuery with code "A1" gives "Q A1".
    return o.toString();
  }
   
  /**
   * lo escribo
   */
  public void write(Object o, ObjectOutputStream oos) throws IOException {
    if (o instanceof Serializable) {
      Serializable tmp = (Serializable)o;
      // Two true flags go before the object, and read consumes them in the same order before
      // reading the object itself.
      oos.writeBoolean(true);
      if(tmp != null) { 
        oos.writeBoolean(true);
        oos.writeObject(tmp);
      }
    } else {
      throw new RuntimeException("Fatal Error not Serializable");
    }
    return;
  }
  
  /**
   * lo leo
   */
  public Object read(ObjectInputStream ois) throws IOException,ClassNotFoundException {
    // A false first flag means no message was stored, and the second flag guards reading the
    // object.
    if (!ois.readBoolean())  {
      return null;
    }

    if (ois.readBoolean()) {
      Object rta = ois.readObject();
      // Deserialization does not restore the transient transaction, so it is rebuilt before the
      // message is returned; objects that are not a GwFactory give null.
      if(rta != null && rta instanceof GwFactory) {
        ((GwFactory)rta).createTransaction();
        return rta;
      }
    }
  
    return null;
  }
}
