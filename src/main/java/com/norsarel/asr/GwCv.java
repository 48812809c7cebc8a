package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.Transaction;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.xml.bind.JAXBException;

/**
 * Base of the credit-voucher messages (service "credit-voucher"): query, generate and void
 * requests and their responses.
 */
public abstract class GwCv extends GwMessages implements IAuthorizationFactory {

  private static final long serialVersionUID = 111211110000000002L;

  /** Date format of the credit-voucher fields, the same as the transaction header's. */
  protected final DateFormat dateFormat = new SimpleDateFormat(GwMessages.dateFormat);

  /**
   * A new credit-voucher transaction for the method ("query", "generate", "void") with an empty
   * credit-voucher section.
   */
  public Transaction create(RunTime runTime, String method) throws JAXBException {
    Transaction tran = super.createTransaction(runTime, method, "credit-voucher");
    // Subclasses fill this section after the header, so it must exist before they add theirs.
    tran.setCreditVoucher(factory.createTransactionTypeCreditVoucherType());
    return tran;
  }

  public void write(Object o, ObjectOutputStream oos) throws IOException {
    super.write((Transaction) o, oos);
  }

  /**
   * The transaction header and an empty credit-voucher section.
   */
  public Object read(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    try {
      // The header is read first, in the same order that write sent it.
      Transaction tran = (Transaction) super.read(ois);
      tran.setCreditVoucher(factory.createTransactionTypeCreditVoucherType());
      return tran;
    } catch (JAXBException e) {
      // A JAXB failure reading the header gives null instead of an exception.
      return null;
    }
  }
}
