/*
 * Builds, describes and serializes the generate request of a credit-voucher gateway transaction.
 * create reads order, amount, reason, supervisor, customer number and customer name from fixed
 * positions in args. It lets the GwCv base build a transaction for the generate method and then
 * fills a new generate element, turning the reason and supervisor integers into text. write and
 * read persist the same fields after the base fields and in the same order, so the two methods
 * must change together. toNiceString gives a short order and amount summary.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.Transaction;
import com.norsarel.jutils.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Level;

public class GwCvGenerate extends GwCv implements Serializable {

  public Object create(
    RunTime runTime,
    Object[] args
  ) {
    Transaction tran = null;

    try {
      // args must hold these types at positions 0 to 5. A wrong type throws ClassCastException and
      // a shorter array throws ArrayIndexOutOfBoundsException; neither is caught here.
      Integer                order          = (Integer                )args[0];
      Long                   amount         = (Long                   )args[1];
      Integer                reason         = (Integer                )args[2];
      Integer                supervisor     = (Integer                )args[3];
      String                 customerNumber = (String                 )args[4];
      String                 customerName   = (String                 )args[5];

      tran = super.create(runTime, "generate");

      // The generate element is created before any field is set, because each setter below reaches
      // it through getGenerate.
      tran.getCreditVoucher().setGenerate(factory.createTransactionTypeCreditVoucherTypeGenerateType());
      tran.getCreditVoucher().getGenerate().setOrder(order);
      tran.getCreditVoucher().getGenerate().setAmount(amount);

      // Optional fields are only set when given, so a null leaves them unset; integers become
      // text, e.g. reason 7 is stored as "7".
      if( reason != null ) {
        tran.getCreditVoucher().getGenerate().setReasonCode("" + reason);
      }

      if( supervisor != null ) {
        tran.getCreditVoucher().getGenerate().setSupervisor("" + supervisor);
      }

      if( customerNumber != null ) {
        tran.getCreditVoucher().getGenerate().setCustomerNumber("" + customerNumber);
      }

      if( customerName != null ) {
        tran.getCreditVoucher().getGenerate().setCustomerName("" + customerName);
      }

      return tran;
    } catch(JAXBException e) {
      // On a JAXB failure the stack trace is logged and the method falls through to return null.
      Log.stackTrace(Level.ERROR, getClass(), e);
    }
    return null;
  }

  public String toNiceString(Object o) {
    Transaction tran = (Transaction)o;
    StringBuffer buffer = new StringBuffer();
    // Example: order 12 and amount 3500 give "Order=12 Amount=3500".
    buffer.append("Order=" + tran.getCreditVoucher().getGenerate().getOrder());
    buffer.append(" Amount=" + tran.getCreditVoucher().getGenerate().getAmount());
    return buffer.toString();
  }

  /**
   * Write the message object to output stream 
   * @param o
   * @param oos
   * @throws IOException
   */
  public void write(
    Object o,
    ObjectOutputStream oos
  )
    throws IOException {
    // The base fields are written first, then order, amount, reason, supervisor and customer
    // number and name; read must consume them in this same order.
    Transaction tran = (Transaction)o;
    super.write(o, oos);
    oos.writeInt(tran.getCreditVoucher().getGenerate().getOrder());
    oos.writeLong(tran.getCreditVoucher().getGenerate().getAmount());
    // The optional text fields go through writeObject, so a null value is written and read back as
    // null.
    oos.writeObject(tran.getCreditVoucher().getGenerate().getReasonCode());
    oos.writeObject(tran.getCreditVoucher().getGenerate().getSupervisor());
    oos.writeObject(tran.getCreditVoucher().getGenerate().getCustomerNumber());
    oos.writeObject(tran.getCreditVoucher().getGenerate().getCustomerName());
  }

  /**
   * Read the message object from input stream
   * @param ois
   * @return message created 
   * @throws IOException
   */
  public Object read(
    ObjectInputStream ois
  )
    throws IOException,
           ClassNotFoundException {
    Transaction tran = null;

    try {
      tran = (Transaction)super.read(ois);
      // The generate element is recreated from the fields write stored.
      tran.getCreditVoucher().setGenerate(factory.createTransactionTypeCreditVoucherTypeGenerateType());
      // These primitive reads must match the writeInt and writeLong calls one for one, or every
      // later field is misread.
      tran.getCreditVoucher().getGenerate().setOrder(ois.readInt());
      tran.getCreditVoucher().getGenerate().setAmount(ois.readLong());
      tran.getCreditVoucher().getGenerate().setReasonCode((String)ois.readObject());
      tran.getCreditVoucher().getGenerate().setSupervisor((String)ois.readObject());
      tran.getCreditVoucher().getGenerate().setCustomerNumber((String)ois.readObject());
      tran.getCreditVoucher().getGenerate().setCustomerName((String)ois.readObject());
      return tran;
    } catch(Exception e) {}

    // Reached when reading or casting fails; the caller gets null instead of an exception.
    return null;
  }
}
