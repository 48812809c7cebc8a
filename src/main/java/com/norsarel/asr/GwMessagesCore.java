/*
 * Base for gateway messages built from a shared ObjectFactory. It parses gateway Transaction XML
 * into objects and turns objects back into XML. createTransaction builds a transaction header from
 * the method, the service, the current date and hour, and the terminal's transaction, store,
 * terminal and checker numbers. write and read store that header field by field, so both must use
 * the same order.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlMessages;
import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.gateway.core.ObjectFactory;
import com.norsarel.jutils.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBException;

public class GwMessagesCore extends XmlMessages {

   /**
    * Stays null when the ObjectFactory constructor throws, and later calls that use it then fail
    * with a NullPointerException.
    */
   protected final ObjectFactory factory;

   public static final String dateFormat = "yyyyMMdd";
   public static final String timeFormat = "HHmmss";

   public GwMessagesCore() {
      ObjectFactory tmp = null;
      try {
         tmp = new ObjectFactory();
      } catch (JAXBException e) {
          Log.group(getClass()).error(e);
      }
      factory = tmp;
   }

   public Object create(String xml) {

      // Null or empty input returns null without calling the parser.
      if (xml == null || xml.length() == 0) {
         return null;
      }

      // Parses as UTF-8.
      return XmlParser.unmarshall(com.norsarel.asr.xml.gateway.core.Transaction.class, xml, true, "utf-8");

   }

   public String toString(Object root) {
      return toXmlString(com.norsarel.asr.xml.gateway.core.Transaction.class, root);
   }

   public static com.norsarel.asr.xml.gateway.core.Transaction createTransaction(ObjectFactory factory, RunTime runtime, String method, String service)
         throws JAXBException {
      // Date and hour are formatted from one Date, so they describe the same moment; the hour for
      // 14:05:09 becomes "140509".
      Date date = GregorianCalendar.getInstance().getTime();
      com.norsarel.asr.xml.gateway.core.Transaction tran = factory.createTransaction();
      tran.setMethod(method);
      tran.setService(service);
      tran.setDate(new SimpleDateFormat(dateFormat).format(date));
      tran.setHour(new SimpleDateFormat(timeFormat).format(date));
      // These four numbers come from runtime.terminal at the moment of the call.
      tran.setTransaction(runtime.terminal.getTransactionNumber());
      tran.setStore(runtime.terminal.getStoreNumber());
      tran.setTerminal(runtime.terminal.getTerminalNumber());
      tran.setChecker(runtime.terminal.getCheckerNumber());
      return tran;
   }
   
   protected com.norsarel.asr.xml.gateway.core.Transaction createTransaction(RunTime runtime, String method, String service) throws JAXBException {
      return createTransaction(factory, runtime, method, service);
   }
   
   /**
    * Writes four strings and then four ints; read must consume them in exactly this order.
    */
   public void write(com.norsarel.asr.xml.gateway.core.Transaction transaccion, ObjectOutputStream oos) throws IOException {
      // Writes only the header fields; nested elements such as an execute-task or tx-relationship
      // element are not stored.
      oos.writeObject(transaccion.getMethod());
      oos.writeObject(transaccion.getService());
      oos.writeObject(transaccion.getDate());
      oos.writeObject(transaccion.getHour());
      oos.writeInt(transaccion.getTransaction());
      oos.writeInt(transaccion.getStore());
      oos.writeInt(transaccion.getTerminal());
      oos.writeInt(transaccion.getChecker());
   }
   
   /**
    * Reverses write field by field, casting each stored object to String.
    */
   public Object read(ObjectInputStream ois) throws JAXBException, IOException, ClassNotFoundException {

      com.norsarel.asr.xml.gateway.core.Transaction tran = factory.createTransaction();
      tran.setMethod((String) ois.readObject());
      tran.setService((String) ois.readObject());
      tran.setDate((String) ois.readObject());
      tran.setHour((String) ois.readObject());
      tran.setTransaction(ois.readInt());
      tran.setStore(ois.readInt());
      tran.setTerminal(ois.readInt());
      tran.setChecker(ois.readInt());
      return tran;
   }

}
