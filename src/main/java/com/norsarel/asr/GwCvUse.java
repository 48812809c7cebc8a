/*
 * Builds, prints and serializes the "use" part of a credit-voucher transaction. create gets a
 * transaction with an empty credit-voucher section from GwCv.create with method "use", adds a new
 * use section and fills it from the arguments. write puts the header through GwCv.write and then
 * the use fields in a fixed order, and read takes them back in that same order. The order of
 * writes and reads must stay in step.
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
 * The Class GwCvUse: use of a credit voucher in a sale (its reversal carries the negated amount).
 */
public class GwCvUse extends GwCv {

  /* (non-Javadoc)
   * @see com.norsarel.asr.GwFactory#create(com.norsarel.asr.RunTime, java.lang.Object[])
   */
  public Object create(
    RunTime runTime,
    Object[] args
  ) {
    // Args in order: date, store, terminal, transaction number, order, amount. A JAXB failure
    // returns null.
    Transaction tran = null;

    try {
      // Only JAXBException is caught, so an argument of the wrong type or a shorter array throws
      // out of the method.
      Date                   date         = (Date                 )args[0];
      Integer                store        = (Integer              )args[1];
      Integer                terminal     = (Integer              )args[2];
      Integer                transaction  = (Integer              )args[3];
      Integer                order        = (Integer              )args[4];
      Long                   amount       = (Long                 )args[5];

      tran = super.create(runTime, "use");

      // The credit-voucher section from super.create has no use section yet, so it is created here
      // before the setters below reach it through getUse().
      tran.getCreditVoucher().setUse(factory.createTransactionTypeCreditVoucherTypeUseType());
      tran.getCreditVoucher().getUse().setDate(dateFormat.format(date));
      tran.getCreditVoucher().getUse().setStore(store);
      tran.getCreditVoucher().getUse().setTerminal(terminal);
      tran.getCreditVoucher().getUse().setTransaction(transaction);
      tran.getCreditVoucher().getUse().setOrder(order);
      tran.getCreditVoucher().getUse().setAmount(amount);

      return tran;
    } catch(JAXBException e) {
      Log.stackTrace(Level.ERROR, getClass(), e);
    }
    return null;
  }

  /* (non-Javadoc)
   * @see com.norsarel.asr.GwFactory#toNiceString(java.lang.Object)
   */
  public String toNiceString(Object o) {
    Transaction tran = (Transaction)o;
    // Gives one line of name=value pairs, for example "Date=... Store=12 Terminal=3 Transaction=45
    // Order=1 Amount=1500".
    StringBuffer buffer = new StringBuffer();
    buffer.append("Date=" + tran.getCreditVoucher().getUse().getDate());
    buffer.append(" Store=" + tran.getCreditVoucher().getUse().getStore());
    buffer.append(" Terminal=" + tran.getCreditVoucher().getUse().getTerminal());
    buffer.append(" Transaction=" + tran.getCreditVoucher().getUse().getTransaction());
    buffer.append(" Order=" + tran.getCreditVoucher().getUse().getOrder());
    buffer.append(" Amount=" + tran.getCreditVoucher().getUse().getAmount());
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
    // The header goes first, then the date as an object, four ints and one long; read must consume
    // exactly this sequence.
    super.write(o, oos);
    oos.writeObject(tran.getCreditVoucher().getUse().getDate());
    oos.writeInt(tran.getCreditVoucher().getUse().getStore());
    oos.writeInt(tran.getCreditVoucher().getUse().getTerminal());
    oos.writeInt(tran.getCreditVoucher().getUse().getTransaction());
    oos.writeInt(tran.getCreditVoucher().getUse().getOrder());
    oos.writeLong(tran.getCreditVoucher().getUse().getAmount());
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
      // The header comes back with an empty credit-voucher section, so the use section is rebuilt
      // before its fields are filled.
      tran = (Transaction)super.read(ois);
      tran.getCreditVoucher().setUse(factory.createTransactionTypeCreditVoucherTypeUseType());
      // The fields are read in the order write wrote them; reading one out of order would shift
      // every field after it.
      tran.getCreditVoucher().getUse().setDate((String)ois.readObject());
      tran.getCreditVoucher().getUse().setStore(ois.readInt());
      tran.getCreditVoucher().getUse().setTerminal(ois.readInt());
      tran.getCreditVoucher().getUse().setTransaction(ois.readInt());
      tran.getCreditVoucher().getUse().setOrder(ois.readInt());
      tran.getCreditVoucher().getUse().setAmount(ois.readLong());
      return tran;
    } catch(Exception e) {}

    // Reached when any step fails. This includes a null header from super.read, whose
    // getCreditVoucher call then throws.
    return null;
  }
}
