/*
 * Sends the data-collect records of each committed transaction to a remote host over TCP, as an
 * XML gateway insert-transaction message. At ALMOST_COMMITED_TRANSACTION_1, onEvent ends the
 * handler's collection. At COMMITED_TRANSACTION, it takes the next batch of records, derives a
 * RecordF from the last record and sends both on a background thread. Both events act only when
 * getNetoIoState is nonzero. configure must handle the Connection element before any send, so that
 * the client has its host, port and options.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.gateway.core.ObjectFactory;
import com.norsarel.asr.xml.gateway.core.Transaction;
import com.norsarel.idcreader.RecordF;
import com.norsarel.jutils.Log;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.xml.sax.Attributes;

public class ActionDCUpdate implements IPOSConfigure, IEventListener {

  public static final String dateFormat = "yyyyMMdd";
  public static final String timeFormat = "HHmmss";
  /**
   * One client is shared by every send thread, and each thread holds its lock while it connects,
   * sends and closes.
   */
  public final SimpleTcpProtocol client;
  private String host;
  private int port;
  private final ObjectFactory factory;
  private boolean debug;

  public ActionDCUpdate() throws JAXBException {
    this.client = new SimpleTcpProtocol();
    this.factory = new ObjectFactory();
  }
  private final DataCollectHandler dcHandler = new DataCollectHandler();

  /**
   * Fills an insert-transaction from the RecordF: date and time are formatted with the patterns
   * above, and store, terminal and receipt number are parsed as ints. The relationship type is
   * DETAIL, and the joined records go in as the detail. A JAXBException is logged and null is
   * returned. A NumberFormatException propagates into send's catch block.
   */
  private Transaction create(RecordF r, String dc) {
    try {
      Transaction trx = GwFactoryCore.createTransaction(factory, RunTime.get(), "insert-transaction", "tx-relationship");
      trx.setTxRelationship(factory.createTransactionTypeTxRelationshipType());
      trx.getTxRelationship().setInsertTransaction(factory.createTransactionTypeTxRelationshipTypeInsertTransactionType());
      trx.getTxRelationship().getInsertTransaction().setDate(new SimpleDateFormat(dateFormat).format(r.getDate1()));
      trx.getTxRelationship().getInsertTransaction().setTime(new SimpleDateFormat(timeFormat).format(r.getTime1()));
      trx.getTxRelationship().getInsertTransaction().setStore(Integer.parseInt(r.getBranchNumber()));
      trx.getTxRelationship().getInsertTransaction().setTerminal(Integer.parseInt(r.getPosTerminal()));
      trx.getTxRelationship().getInsertTransaction().setTransaction(Integer.parseInt(r.getReceiptNumber()));
      trx.getTxRelationship().getInsertTransaction().setRelationshipType("DETAIL");
      trx.getTxRelationship().getInsertTransaction().setTransactionDetail(dc);
      return trx;
    }
    catch (JAXBException ex) {
      Log.group(getClass()).info(ex);
    }
    return null;
  }

  /**
   * Each send starts a new thread that shares the single client, so sends take turns on the client
   * lock. The finally block always closes the client, even after a failed connect.
   */
  public void send(final RecordF recordF, final String dc) {
    Thread thread = new Thread(new Runnable() {

      public void run() {
        Thread.currentThread().setName("DCUpdate");
        synchronized (client) {
        try {
          // When connect returns false nothing is sent, but the finally block still closes the
          // client.
          if (client.connect(host, port)) {
            Transaction trx = create(recordF, dc);
            String msg = XmlParser.toString(Transaction.class, trx);
            if (debug) {
              Log.group(getClass()).info("Send: " + msg);
            }
            String response = client.send(msg);
            if (debug) {
              Log.group(getClass()).info("Response: " + response);
            }
          }
        }
        catch (Exception e) {
          Log.group(getClass()).error(e);
        }
        finally {
          client.close();
        }
        }
      }
    });
    thread.start();
  }

  public void configure(String string, Attributes atrbts) {
  }

  /**
   * For a Connection element, every attribute is copied under its lowercased local name into the
   * options passed to client.create. Port defaults to 0, Debug to false, Encoding to UTF-8 and
   * Timeout to 5000.
   */
  public void configure(String name, Attributes attrs, String contents) {
    if (name.equals("Connection")) {
      Map<String, String> options = new HashMap<String, String>();
      for (int i = 0; i < attrs.getLength(); i++) {
        options.put(attrs.getLocalName(i).toLowerCase(), attrs.getValue(i));
      }
      this.host = attrs.getValue("Host");
      this.port = POSConfigurations.getIntegerAttribute(attrs, "Port", 0);
      this.debug = POSConfigurations.getBooleanAttribute(attrs, "Debug", false);
      String encoding = attrs.getValue("Encoding");
      if (encoding == null) {
        encoding = "UTF-8";
      }
      client.setDebug(debug);
      client.create("DCUpdate", options, encoding, POSConfigurations.getIntegerAttribute(attrs, "Timeout", 5000));
    }
  }

  public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
    if (event == ActionEvent.ALMOST_COMMITED_TRANSACTION_1 && (runtime.getNetoIoState() != 0)) {
      dcHandler.end();
    }
    if (event == ActionEvent.COMMITED_TRANSACTION && (runtime.getNetoIoState() != 0)) {
      String[] dc = dcHandler.nextAsString();
      // When the handler has no next batch, nothing is sent.
      if (dc != null) {
        send(createRecordF(dc), toString(dc));
      }
    }
    return null;
  }

  /**
   * Appends CRLF after every record, including the last one; ["A","B"] gives "A\r\nB\r\n".
   */
  private String toString(String[] records) {
    StringBuffer sb = new StringBuffer();
    for (String string : records) {
      sb.append(string + "\r\n");
    }
    return sb.toString();
  }

  private RecordF createRecordF(String[] dc) {
    // The last record must have 'F' at index 32. A record shorter than 33 characters throws
    // StringIndexOutOfBoundsException, and any other character gives null.
    if (dc[dc.length - 1].charAt(32) == 'F') {
      return new RecordF(dc.length, dc[dc.length - 1]);
    }
    return null;
  }
}
