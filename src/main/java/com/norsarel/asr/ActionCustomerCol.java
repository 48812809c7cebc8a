/*
 * Looks up a customer by document type and number through a SOAP invoice service, attaches the
 * result to the current transaction, starts a sale or invoice transaction and copies the
 * customer's name, document and tax fields into configured data-entry ids. action0 reads TYPE and
 * CODE from a data entry and passes them to customerLookup, which calls invoiceCustomerQuery. If
 * the service can't be reached, or answers with code -1, customerLookup can fall back to a local
 * customer entry when TryLocalIfCemFailed is true. onEvent rebuilds the same customer from an
 * imported transaction's data entries when CustomerInVoid is true. configure fills every setting
 * from the XML configuration before any of these run.
 */
package com.norsarel.asr;

import com.norsarel.cem.colinvoice.ColInvoice;
import com.norsarel.cem.colinvoice.ColInvoicePortType;
import com.norsarel.cem.colinvoice.xsd.ColInvoiceCustomerQueryResponse;
import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

/*
<Action Name='Sales Customer Colombia'
    Class='com.norsarel.asr.ActionCustomerCol'>
  <Spec From='2001' To='2001' />
  <Spec From='2005' To='2005' />
  <Configuration>
    <DataEntryId>2001</DataEntryId>
    <WriteCustomerNameOnIDCWithID>96</WriteCustomerNameOnIDCWithID>
    <WriteCustomerDocTypeOnIDCWithID>98</WriteCustomerDocTypeOnIDCWithID>
    <WriteCustomerDocNumOnIDCWithID>97</WriteCustomerDocNumOnIDCWithID>
    <WriteCustomerTaxTypeOnIDCWithID>100</WriteCustomerTaxTypeOnIDCWithID>
    <WriteCustomerComputeReteIcaID>126</WriteCustomerComputeReteIcaID>
    <CustomerInVoid>false</CustomerInVoid>
    <TryLocalIfCemFailed>false</TryLocalIfCemFailed>
    <Timeout>1000</Timeout>
    <OfflineMessage>CEM OFFLINE</OfflineMessage>
  </Configuration>
</Action>
 */
public class ActionCustomerCol extends ActionStub implements IEventAction, IEventListener {

  /**
   * A spec equal to 1 starts a plain sale transaction. Any other spec starts an invoice
   * transaction with the fiscal document disabled.
   */
  private static final int SIMPLE_INVOICE = 1;
  /**
   * Id of the data entry that action0 executes, read from the DataEntryId element.
   */
  private int configDataEntry;

  /**
   * Carries the service's error code beside the message, which becomes "message (code)"; for
   * example CemException(5, "X") has the message "X (5)". Code -1 marks a service that is offline
   * or couldn't be reached, and customerLookup only allows a local fallback for that code.
   */
  public static class CemException extends Exception {

    private final int errorCode;

    public CemException(Integer errorCode, String errorMessage) {
      super(errorMessage + " (" + errorCode + ")");
      this.errorCode = errorCode;
    }

    public int getErrorCode() {
      return errorCode;
    }
  };

  /**
   * Data-entry ids, kept as strings, that receive each customer field. When an id is null, its
   * write method does nothing. onEvent also reads these same ids back from imported transactions.
   */
  private String
      writeCustomerNameOnIDCWithID = null,
      writeCustomerDocNumOnIDCWithID = null,
      writeCustomerDocTypeOnIDCWithID = null,
      writeCustomerComputeReteIcaID = null,
      writeCustomerTaxTypeOnIDCWithID = null;
  private boolean
      configTryLocalIfCemFailed = false;
  private String configUrl;
  /**
   * Timeout in milliseconds. Zero or a negative value leaves the client's defaults in place.
   */
  private int configTimeout;
  private String configOfflineMessage = "CEM OFFLINE";
  
  /**
   * When true, onEvent rebuilds the customer from the data entries of an imported transaction.
   */
  private boolean configCustomerInVoid = false;

  /**
   * Returns ok only when the data entry executes and the lookup succeeds. Otherwise it returns
   * invalidData. The event is passed on so the lookup can redirect the flow.
   */
  public ErrorCode action0(Event event, RunTime runtime, int spec) {
    final DataEntry de = runtime.dataEntryMgr.getDataEntry(configDataEntry);
    Item item = Item.create();
    if (de.execute(item)) {
      String code = item.getDataEntry("CODE");
      // Integer.valueOf throws NumberFormatException when TYPE is null or not numeric.
      Integer type = Integer.valueOf(item.getDataEntry("TYPE"));
      code = code.trim();
      if (customerLookup(event, runtime, spec, type, code)) {
        return ErrorCode.ok();
      }
    }
    return ErrorCode.invalidData();
  }

  /**
   * tryLocal starts true and is cleared only after a remote success or a CemException whose code
   * isn't -1. So a RemoteException or a -1 error leads to the local lookup, but only if
   * configTryLocalIfCemFailed is set. Returns true when either path found the customer.
   */
  public boolean customerLookup(Event event, RunTime runtime, int spec, Integer type, String code) {
    boolean
        success = false, tryLocal = true;
    try {
      CustomerData customer = invoiceCustomerQuery(type, code, true);
      runtime.transaction.setCustomer(customer);
      if (spec == SIMPLE_INVOICE) {
        runtime.transaction.startSaleTransaction();
      }
      else {
        runtime.fiscal.setEnableFiscalDocument(false);
        runtime.transaction.startInvoiceTransaction(false);
      }
      writeCustomerName(runtime, customer);
      // Document and tax fields are written only when a document number is present. The two
      // narrower write methods take CustomerCla and CustomerCol, hence the casts.
      if (customer.getDocumentNumber() != null) {
        writeCustomerDocNum(runtime, customer);
        writeCustomerDocType(runtime, customer);
        writeCustomerTaxType(runtime, (CustomerCla) customer);
        writeCustomerComputeReteIca(runtime, (CustomerCol) customer);
      }
      tryLocal = false;
      success = true;
    } catch (RemoteException e) {
      // A connection failure shows the out-of-service message, sends the event to its alternate
      // path and leaves tryLocal true.
      runtime.panel.clearLink("FUERA DE SERVICIO", 1);
      if (event != null) {
        event.setGotoAlter();
      }
    } catch (CemException e) {
      runtime.panel.clearLink(e.getMessage(), 1);
      if (event != null) {
        event.setGotoAlter();
      }
      // Any code other than -1, for example 5, means the service answered, so no local lookup is
      // tried.
      if (e.getErrorCode() != -1) {
        tryLocal = false;
      }
    }
    if (tryLocal && configTryLocalIfCemFailed) {
      // The local path feeds the code in as keyboard input to doCustomerEnter(100), and on success
      // the customer is read from runtime.customer.
      runtime.enterKeyboardData(code);
      ErrorCode rta = Actions.doCustomerEnter(100);
      if (rta.isFailed()) {
        runtime.panel.clearLink("CLIENTE INEXISTENTE", 1);
        if (event != null) {
          event.setGotoAlter();
        }
      } else {
        if (event != null) {
          event.setGotoNext();
        }
        if (spec == SIMPLE_INVOICE) {
          runtime.transaction.startSaleTransaction();
        } else {
          runtime.fiscal.setEnableFiscalDocument(false);
          // spec == SIMPLE_INVOICE is always false in this branch, so false is passed, the same as
          // in the remote path.
          runtime.transaction.startInvoiceTransaction(spec == SIMPLE_INVOICE);
        }
        // Unlike the remote path, every field is written here with no check on the document
        // number.
        writeCustomerName(runtime, runtime.customer);
        writeCustomerDocNum(runtime, runtime.customer);
        writeCustomerDocType(runtime, runtime.customer);
        writeCustomerTaxType(runtime, (CustomerCla) runtime.customer);
        writeCustomerComputeReteIca(runtime, (CustomerCol) runtime.customer);
        success = true;
      }
    }
    return success;
  }

  /**
   * Builds a client for the ColInvoice service at configUrl, queries it by type and code, and maps
   * the reply into a CustomerCol. A malformed URL is only logged, leaving url null. A failure to
   * create the client, or a null reply, becomes CemException(-1, configOfflineMessage). A nonzero
   * reply code becomes a CemException carrying the service's own code and message. A
   * RemoteException from the call goes to the caller.
   */
  public CustomerData invoiceCustomerQuery(Integer type, String code, boolean selectMultiAddresses)
      throws RemoteException, CemException {
    QName qName = new QName("http://colinvoice.cem.norsarel.com", "ColInvoice");
    URL url = null;
    try {
      url = new URL(configUrl);
    }
    catch (Exception e) {
      Log.group(getClass()).error("URL mal formada");
    }
    ColInvoicePortType ci = null;
    try {
      ci = new ColInvoice(url, qName).getColInvoiceHttpSoap11Endpoint();
      // The timeout is applied only when it is positive.
      if (configTimeout > 0) {
        setTimeout(configTimeout, ci);
      }
    }
    catch (Exception e) {
      Log.stackTrace(Level.ERROR, getClass(), e);
      throw new CemException(-1, configOfflineMessage);
    }
    final ColInvoiceCustomerQueryResponse customerQueryResponse = ci.invoiceCustomerQuery(type, code, 0L, 0L);
    if (customerQueryResponse == null) throw new CemException(-1, configOfflineMessage);//CEM OFFLINE
    if (customerQueryResponse.getErrorCode() != 0) {
      throw new CemException(customerQueryResponse.getErrorCode(), customerQueryResponse.getErrorMessage() != null ? customerQueryResponse.getErrorMessage().getValue() : null);
    }
    CustomerCol customer = (CustomerCol) CustomerData.create();
    customer.setNumber(customerQueryResponse.getId().getValue());
    customer.setDocumentType(type);
    customer.setDocumentNumber(code);
    customer.setName(customerQueryResponse.getName().getValue());
    // withholdingICATax must equal exactly "1" to give true. A null value, or any other value,
    // gives false.
    customer.setComputeReteIca(customerQueryResponse.getWithholdingICATax().getValue() != null && (customerQueryResponse.getWithholdingICATax().getValue().equals("1")));
    // The tax payer type is set only when the reply carries a customer type.
    if (customerQueryResponse.getCustomerType() != null) {
      customer.setTaxPayerType(Util.parseInt(customerQueryResponse.getCustomerType().getValue()));
    }
    List municipality = customerQueryResponse.getMunicipality();
    // Each municipality string is parsed with Integer.parseInt and becomes a perception with zeros
    // in its other two values. A non-numeric entry throws NumberFormatException, which isn't
    // caught here.
    for (int m = 0; m < municipality.size(); m++) {
      String value = (String) municipality.get(m);
      CustomerPerceptionData per = new CustomerPerceptionData(Integer.parseInt(value), 0, 0);
      customer.addPerception(per);
    }
    return customer;
  }

  /**
   * Acts only on IMPORT_TRX_VALIDATE when records are present and configCustomerInVoid is set. A
   * non-empty document-type entry decides whether a customer is rebuilt. The customer number comes
   * from the H record's additional info, and the other fields come from the ids this class writes
   * to. Runtime exceptions are logged and swallowed, so a failure before setCustomer leaves the
   * transaction's customer unchanged. Always returns null.
   */
  public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
    if (event == ActionEvent.IMPORT_TRX_VALIDATE) {
      TxRelationship.ImportData data = (TxRelationship.ImportData) value;
      if (data.getRecords() != null && configCustomerInVoid) {
        try {
          TransactionArray trx = DataCollect.create(data.getRecords());
          String type = trx.getTransactionDataEntry(writeCustomerDocTypeOnIDCWithID);
          if (type != null && !type.isEmpty()) {
            CustomerCol customer = (CustomerCol) CustomerData.create();
            customer.setNumber(trx.getRecordH().getAdditionalInfo());
            customer.setDocumentType(Util.parseInt(trx.getTransactionDataEntry(writeCustomerDocTypeOnIDCWithID)));
            customer.setDocumentNumber(trx.getTransactionDataEntry(writeCustomerDocNumOnIDCWithID));
            customer.setName(trx.getTransactionDataEntry(writeCustomerNameOnIDCWithID));
            customer.setComputeReteIca(Util.parseBoolean(trx.getTransactionDataEntry(writeCustomerComputeReteIcaID)));
            // The tax type is read only when its id is configured and the entry exists in the
            // imported transaction.
            if (writeCustomerTaxTypeOnIDCWithID != null
                    && trx.getTransactionDataEntry(writeCustomerTaxTypeOnIDCWithID) != null) {
              customer.setTaxPayerType(Util.parseInt(trx.getTransactionDataEntry(writeCustomerTaxTypeOnIDCWithID)));
            }
            writeCustomerName(runtime, customer);
            if (customer.getDocumentNumber() != null) {
              writeCustomerDocNum(runtime, customer);
              writeCustomerDocType(runtime, customer);
              // The customer is already a CustomerCol here, so no casts are needed.
              writeCustomerTaxType(runtime, customer);
              writeCustomerComputeReteIca(runtime, customer);
            }
            runtime.transaction.setCustomer(customer);
          }
        }
        catch (RuntimeException e) {
          Log.group(getClass()).error(e);
        }
      }
    }
    return null;
  }

  public void writeCustomerName(RunTime runtime, Customer customer) {
    if (writeCustomerNameOnIDCWithID != null) {
      // The name is trimmed and cut to fit before it is written.
      runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerNameOnIDCWithID, trimToDataEntryLegth(customer.getName())));
    }
  }
  
  /**
   * Trims whitespace, then keeps at most the first 28 characters; a 35-character name keeps
   * characters 0 to 27. A null name throws NullPointerException.
   */
  private String trimToDataEntryLegth(String text){
          text = text.trim();
          if (text.length() > 28) {
                text = text.substring(0, 28);
          }
        return text;
  }

  public void writeCustomerDocNum(RunTime runtime, Customer customer) {
    if (writeCustomerDocNumOnIDCWithID != null) {
      runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerDocNumOnIDCWithID, customer.getDocumentNumber()));
    }
  }

  public void writeCustomerDocType(RunTime runtime, Customer customer) {
    if (writeCustomerDocTypeOnIDCWithID != null) {
      runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerDocTypeOnIDCWithID, Integer.valueOf(customer.getDocumentType())));
    }
  }

  public void writeCustomerTaxType(RunTime runtime, CustomerCla customer) {
    if (writeCustomerTaxTypeOnIDCWithID != null) {
      runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerTaxTypeOnIDCWithID, Integer.valueOf(customer.getTaxPayerType())));
    }
  }

  public void writeCustomerComputeReteIca(RunTime runtime, CustomerCol customer) {
    if (writeCustomerComputeReteIcaID != null) {
      runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerComputeReteIcaID, Boolean.valueOf(customer.isComputeReteIca())));
    }
  }

  /**
   * Sets both the request and the connect timeout in the port's request context, under the
   * property names used by the standalone JAX-WS runtime and by the JDK-internal one, so either
   * runtime applies it. The two System.setProperty calls change the default connect and read
   * timeouts for the whole JVM, and so affect other HTTP URL connections made later.
   */
  private void setTimeout(Integer timeout, ColInvoicePortType ci) {
    Map<String, Object> map = ((BindingProvider) ci).getRequestContext();
    map.put("com.sun.xml.ws.request.timeout", timeout);//miliseconds
    map.put("com.sun.xml.ws.connect.timeout", timeout);
    map.put("com.sun.xml.internal.ws.request.timeout", timeout);
    map.put("com.sun.xml.internal.ws.connect.timeout", timeout);
    System.setProperty("sun.net.client.defaultConnectTimeout", timeout.toString());
    System.setProperty("sun.net.client.defaultReadTimeout", timeout.toString());
  }

  /**
   * Matches on the element name and ignores unknown names. DataEntryId uses Integer.parseInt, so a
   * non-numeric value throws. Boolean.valueOf gives true only for "true", in any letter case.
   */
  public void configure(String name, Attributes attrs, String elementValue) {
    if (name.equals("DataEntryId")) {
      configDataEntry = Integer.parseInt(elementValue);
    }
    else if (name.equals("WriteCustomerNameOnIDCWithID")) {
      writeCustomerNameOnIDCWithID = elementValue;
    }
    else if (name.equals("WriteCustomerDocNumOnIDCWithID")) {
      writeCustomerDocNumOnIDCWithID = elementValue;
    }
    else if (name.equals("WriteCustomerDocTypeOnIDCWithID")) {
      writeCustomerDocTypeOnIDCWithID = elementValue;
    }
    else if (name.equals("WriteCustomerComputeReteIcaID")) {
      writeCustomerComputeReteIcaID = elementValue;
    }
    else if (name.equals("WriteCustomerTaxTypeOnIDCWithID")) {
      writeCustomerTaxTypeOnIDCWithID = elementValue;
    }
    else if (name.equals("TryLocalIfCemFailed")) {
      configTryLocalIfCemFailed = Boolean.valueOf(elementValue);
    }
    else if (name.equals("CustomerInVoid")) {
      configCustomerInVoid = Boolean.valueOf(elementValue);
    }
    else if (name.equals("Url")) {
      configUrl = elementValue;
    }
    else if (name.equals("Timeout")) {
      configTimeout = Util.parseInt(elementValue);
    }
    else if (name.equals("OfflineMessage")) {
      configOfflineMessage = elementValue;
    }
  }

  public int getConfigDataEntry() {
    return configDataEntry;
  }

}
