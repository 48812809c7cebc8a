/*
 * Builds, describes and serializes the void request of a credit-voucher gateway transaction, which
 * carries only an order number. create takes the order from args[0], lets the GwCv base build a
 * transaction for the void method and attaches a new void element. write stores the base fields
 * followed by the order, and read restores them in that order.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.Transaction;
import com.norsarel.jutils.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Level;

/**
 * The Class GwCvVoid.
 */
public class GwCvVoid extends GwCv {
  
  /* (non-Javadoc)
   * @see com.norsarel.asr.GwFactory#create(com.norsarel.asr.RunTime, java.lang.Object[])
   */
  public Object create(
    RunTime runTime,
    Object[] args
  ) {
    Transaction tran = null;

    try {
      // args[0] must be an Integer; any further positions are ignored.
      Integer                order         = (Integer              )args[0];

      tran = super.create(runTime, "void");

      tran.getCreditVoucher().setVoid(factory.createTransactionTypeCreditVoucherTypeVoidType());
      tran.getCreditVoucher().getVoid().setOrder(order);

      return tran;
    } catch(JAXBException e) {
      // JAXB errors are logged, and null is returned instead of a transaction.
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
    // Example: order 8 gives "Order=8".
    buffer.append("Order=" + tran.getCreditVoucher().getVoid().getOrder());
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
    // The order is unboxed for writeInt, and read expects it as the only field after the base
    // ones.
    oos.writeInt(tran.getCreditVoucher().getVoid().getOrder());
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
      tran.getCreditVoucher().setVoid(factory.createTransactionTypeCreditVoucherTypeVoidType());
      tran.getCreditVoucher().getVoid().setOrder(ois.readInt());
      return tran;
    } catch(Exception e) {}

    // Any failure while reading or casting ends here with null.
    return null;
  }
}
