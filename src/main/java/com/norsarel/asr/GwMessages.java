package com.norsarel.asr;

import com.norsarel.asr.xml.XmlMessages;
import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.gateway.ObjectFactory;
import com.norsarel.jutils.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBException;

/**
 * Expone metodos para la creacion de mensajes compatibles con Gateway.
 *
 */
public class GwMessages extends XmlMessages {

	public static final long serialVersionUID = 111211110000000001L;
	
	/**
	+ Factoria de objetos de transaccion
	*/
	protected final ObjectFactory factory;

	/**
	+ Formato de fecha
	*/
	public static final String dateFormat = "yyyyMMdd";

	/**
	+ Formato de hora
	*/
	public static final String timeFormat = "HHmmss";
	
	public GwMessages() {
		super();
		ObjectFactory tmp = null;
		try {
			tmp = new ObjectFactory();
		} catch (JAXBException e) {			
			Log.group(getClass()).error(e);
		}
		// The factory stays null if its creation failed; the error is only logged, so later calls
		// that use it will fail with a NullPointerException.
		factory = tmp;
	}

	/**
	 * Convierte el mensaje xml en un objeto Transaccion,utilice el metodo para recopilar el resultado de un servicio Gateway.
	 * @param xml String con el xml.
	 * @return {@link Object} El objeto nuevo es un {@link com.norsarel.asr.xml.gateway.Transaction}, o null si el xml esta vacio.
	 */
	public Object create(String xml) {
		if (xml == null || xml.length() == 0)
			return null;
		// Empty or null input yields null rather than a parse error; any other text is
		// unmarshalled as a gateway Transaction, read as UTF-8.
		return XmlParser.unmarshall(com.norsarel.asr.xml.gateway.Transaction.class, xml, true, "utf-8");
	}

	public String toString(Object root) {
		return toXmlString(com.norsarel.asr.xml.gateway.Transaction.class, root);
	}
	
	/**
	 * Devuelve una nueva transaccion.
	 * @param runtime runtime.
	 * @param method Metodo del servicio.
	 * @param service Nombre del servicio.
	 * @return Objeto transaccion nuevo.
	 * @throws JAXBException 
	 */
	public com.norsarel.asr.xml.gateway.Transaction createTransaction(
			RunTime runtime,
			String method,
			String service) throws JAXBException {
		return createTransaction(factory, runtime, method, service);
	}
	/**
	 * Devuelve una nueva transaccion.
	 * @param factory Factory de objetos de transaccion.
	 * @param runtime runtime.
	 * @param method Metodo del servicio.
	 * @param service Nombre del servicio.
	 * @return Objeto transaccion nuevo.
	 * @throws JAXBException 
	 */
	public static com.norsarel.asr.xml.gateway.Transaction createTransaction(
			ObjectFactory factory,
			RunTime runtime,
			String method,
			String service) throws JAXBException {
		// One timestamp feeds both date and hour, so the two fields always describe the same
		// instant, e.g. 20240131 and 235959, never a date from one day and an hour from the next.
		Date date = GregorianCalendar.getInstance().getTime();
	
		// Creamos la transaccion
		com.norsarel.asr.xml.gateway.Transaction tran = factory.createTransaction();
		// Inicializamos los datos de la peticion
		tran.setMethod(method);
		tran.setService(service);
		
		// SimpleDateFormat is not thread-safe, so a new instance is built on each call instead of
		// being shared.
		tran.setDate(new SimpleDateFormat(dateFormat).format(date));
		tran.setHour(new SimpleDateFormat(timeFormat).format(date));
		// Solicitamos numero de transaccion
		tran.setTransaction(runtime.terminal.getTransactionNumber());
		// Tienda/Maquina/Cajero
		tran.setStore(runtime.terminal.getStoreNumber());
		tran.setTerminal(runtime.terminal.getTerminalNumber());
		tran.setChecker(runtime.terminal.getCheckerNumber());
		return tran;
	}
	
	/**
	 * Escribe Objeto transaccion
	 * @param transaccion Objeto transaccion.
	 * @param oos Flujo.
	 * @throws IOException
	 */
	public void write(com.norsarel.asr.xml.gateway.Transaction transaccion, ObjectOutputStream oos) throws IOException {
		// The field order here must match read() exactly: four strings (method, service, date,
		// hour), then four ints (transaction, store, terminal, checker).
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
	 * Lee objeto transaccion
	 * @param ois Flujo.
	 * @return Objeto leido
	 */
	public Object read(ObjectInputStream ois) throws JAXBException, IOException, ClassNotFoundException{
		// Reads fields in the same order write() emits them; a stream from any other layout fails
		// the cast or misassigns the numbers.
		com.norsarel.asr.xml.gateway.Transaction tran = factory.createTransaction();
		// Inicializamos los datos de la peticion
		tran.setMethod((String)ois.readObject());
		tran.setService((String)ois.readObject());
		
		tran.setDate((String)ois.readObject());
		tran.setHour((String)ois.readObject());
		// Solicitamos numero de transaccion
		tran.setTransaction(ois.readInt());
		// Tienda/Maquina/Cajero
		tran.setStore(ois.readInt());
		tran.setTerminal(ois.readInt());
		tran.setChecker(ois.readInt());
		return tran;
	}
	
	
	public ObjectFactory getFactory(){
		return factory;
	}
}
