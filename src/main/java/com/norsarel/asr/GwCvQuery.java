/*
 * Builds, describes and serializes the query request of a credit-voucher gateway transaction.
 * create reads date, store, terminal, transaction and order from fixed positions in args. It has
 * the GwCv base build a transaction for the query method, then fills a new query element,
 * formatting the date with the inherited dateFormat. write stores the base fields and then the
 * query fields, and read restores them in the same order into a fresh query element.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.Transaction;
import com.norsarel.jutils.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Level;

/**
 * The Class GwCvQuery.
 */
public class GwCvQuery extends GwCv {
  
  /* (non-Javadoc)
   * @see com.norsarel.asr.GwFactory#create(com.norsarel.asr.RunTime, java.lang.Object[])
   */
  public Object create(
    RunTime runTime,
    Object[] args
  ) {
    Transaction tran = null;

    try {
      // args positions 0 to 4 must hold a Date followed by four Integers, in this order.
      Date                   date         = (Date                 )args[0];
      Integer                store        = (Integer              )args[1];
      Integer                terminal     = (Integer              )args[2];
      Integer                transaction  = (Integer              )args[3];
      Integer                order        = (Integer              )args[4];

      tran = super.create(runTime, "query");

      tran.getCreditVoucher().setQuery(factory.createTransactionTypeCreditVoucherTypeQueryType());
      // The date is kept as formatted text, so write and read treat it as an object (a String)
      // rather than a Date.
      tran.getCreditVoucher().getQuery().setDate(dateFormat.format(date));
      tran.getCreditVoucher().getQuery().setStore(store);
      tran.getCreditVoucher().getQuery().setTerminal(terminal);
      tran.getCreditVoucher().getQuery().setTransaction(transaction);
      tran.getCreditVoucher().getQuery().setOrder(order);

      return tran;
    } catch(JAXBException e) {
      // JAXB failures are logged, and the method falls through to return null.
      Log.stackTrace(Level.ERROR, getClass(), e);
    }
    return null;
  }

  /* (non-Javadoc)
   * @see com.norsarel.asr.GwFactory#toNiceString(java.lang.Object)
   */
  public String toNiceString(Object o) {
    Transaction tran = (Transaction)o;
    StringBuffer buffer = new StringBuffer();
    // Example: store 3, terminal 12, transaction 450 and order 1 produce " Store=3 Terminal=12
    // Transaction=450 Order=1" after the date part.
    buffer.append("Date=" + tran.getCreditVoucher().getQuery().getDate());
    buffer.append(" Store=" + tran.getCreditVoucher().getQuery().getStore());
    buffer.append(" Terminal=" + tran.getCreditVoucher().getQuery().getTerminal());
    buffer.append(" Transaction=" + tran.getCreditVoucher().getQuery().getTransaction());
    buffer.append(" Order=" + tran.getCreditVoucher().getQuery().getOrder());
    return buffer.toString();
  }

  /* (non-Javadoc)
   * @see com.norsarel.asr.GwFactory#write(java.lang.Object, java.io.ObjectOutputStream)
   */
  public void write(
    Object o,
    ObjectOutputStream oos
  )
    throws IOException {
    Transaction tran = (Transaction)o;
    super.write(o, oos);
    oos.writeObject(tran.getCreditVoucher().getQuery().getDate());
    // The four numeric fields are unboxed for writeInt, and read must use readInt for each in this
    // same order.
    oos.writeInt(tran.getCreditVoucher().getQuery().getStore());
    oos.writeInt(tran.getCreditVoucher().getQuery().getTerminal());
    oos.writeInt(tran.getCreditVoucher().getQuery().getTransaction());
    oos.writeInt(tran.getCreditVoucher().getQuery().getOrder());
  }

  /* (non-Javadoc)
   * @see com.norsarel.asr.GwFactory#read(java.io.ObjectInputStream)
   */
  public Object read(
    ObjectInputStream ois
  )
    throws IOException,
           ClassNotFoundException {
    Transaction tran = null;

    try {
      tran = (Transaction)super.read(ois);
      // A new query element replaces whatever the base read produced, and each field is then read
      // back in write order.
      tran.getCreditVoucher().setQuery(factory.createTransactionTypeCreditVoucherTypeQueryType());
      tran.getCreditVoucher().getQuery().setDate((String)ois.readObject());
      tran.getCreditVoucher().getQuery().setStore(ois.readInt());
      tran.getCreditVoucher().getQuery().setTerminal(ois.readInt());
      tran.getCreditVoucher().getQuery().setTransaction(ois.readInt());
      tran.getCreditVoucher().getQuery().setOrder(ois.readInt());
      return tran;
    } catch(Exception e) {}

    // Any exception while reading, including a failed cast, ends with a null result.
    return null;
  }
}
