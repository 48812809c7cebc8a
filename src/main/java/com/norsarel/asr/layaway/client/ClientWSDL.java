/*
 * Implements the layaway operations over a SOAP service reached through the generated
 * Layaway_Service stub. Each supported operation logs its arguments, calls connect to build the
 * stub lazily, and makes remote calls whose results are converted to the shared JSON model
 * classes. On any exception it logs the error, drops the stub so the next call reconnects, and
 * returns null. connect also checks the server version against 1.0.0 and discards the stub when
 * the server is older, so that case also ends in null. Url and Timeout must be configured before
 * the first call, and five operations throw instead of calling the server.
 */
package com.norsarel.asr.layaway.client;

import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.json.CancelReason;
import com.norsarel.asr.layaway.json.DateHelper;
import com.norsarel.asr.layaway.json.Item;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.LayawayRequest;
import com.norsarel.asr.layaway.json.LayawayResponse;
import com.norsarel.asr.layaway.json.LayawayType;
import com.norsarel.asr.layaway.json.Location;
import com.norsarel.asr.layaway.json.Plan;
import com.norsarel.asr.layaway.json.StatusEnum;
import com.norsarel.asr.layaway.json.Tender;
import com.norsarel.asr.layaway.json.Transaction;
import com.norsarel.asr.layaway.json.TypeEnum;
import com.norsarel.asr.layaway.ws.Layaway_Service;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;
import com.norsarel.jutils.Version;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

/**
 * Serializable, but the stub and logger are transient, so a deserialized copy reconnects on first
 * use and logs through getLogger's fallback.
 */
public class ClientWSDL implements IPOSConfigure, Serializable, ILayaway {
	private static final String EOL = "\r\n";
	/**
	 * Lowest server version connect accepts, checked with Version.compareTo.
	 */
	private static final Version REQUIRED_VERSION = new Version(1,0,0);

	/**
	 * Null until connect succeeds, and reset to null after any failed call or version mismatch;
	 * isConnected tests it.
	 */
	private transient Layaway_Service connection;
	private final transient Logger logger = Logger.getLogger("layaway");
	private String configUrl;
	/**
	 * Value from the Timeout element, 0 if it was never configured, applied to both connect and
	 * request timeouts.
	 */
	private int configTimeout;

	/**
	 * After deserialization the final transient logger is null because field initializers do not
	 * run, so the class log group is used instead.
	 */
	public Logger getLogger() {
		if(logger!=null) {
			return logger;
		}
		return Log.group(this.getClass());
	}

	@Override
	public List<LayawayType> queryLayawayType(List<TypeEnum> layaways, String store) {
		// Only the first requested type is logged and sent, so the list must hold at least one
		// element.
		getLogger().info("+ QueryLayawayType" + EOL + 
				"Type=" + layaways.get(0) + EOL +
				"Store=" + store);
		// Read operations pass true so that a too-old server also puts a fatal message on the
		// panel.
		connect(true);
		if(isConnected()) {
			try {
				return LayawayType.create1(connection.getServerPort().queryLayawayType(layaways.get(0).toXML(), store));
			} catch (Exception e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
				// Dropping the stub forces a fresh connect and version check on the next call.
				connection=null;
				
			}
		}
		return null;
	}

	@Override
	public List<Transaction> queryPayments(Long layawayId) {
		getLogger().info("+ QueryPayments" + EOL + 
				"Id=" + layawayId);
		connect(true);
		if(isConnected()) {
			try {
				return Transaction.create1(connection.getServerPort().queryPayments(layawayId));
			} catch (Exception e) {
				Log.group(this.getClass()).info(e);
				connection=null;
			}
		}
		return null;
	}

	@Override
	public Transaction queryLastPayment(Long layawayId) {
		getLogger().info("+ QueryLastPayment" + EOL + 
				"Id=" + layawayId);
		connect(true);
		if(isConnected()) {
			try {
				return new Transaction(connection.getServerPort().queryLastPayment(layawayId));
			} catch (Exception e) {
				Log.group(this.getClass()).info(e);
				connection=null;
			}
		}
		return null;
	}

	@Override
	public Layaway queryLayaway(Long lawaway_id) {
		getLogger().info("+ QueryLayaway" + EOL + 
				"Id=" + lawaway_id);
		connect(true);
		if(isConnected()) {
			try {
				return new Layaway(connection.getServerPort().queryLayaway(lawaway_id));
			} catch (Exception e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
				connection=null;
				
			}
		}
		return null;
	}

	/**
	 * A non-null status list must be non-empty, because the log line reads its first element.
	 */
	@Override
	public List<Layaway> queryCustomerLayaway(Integer docType, String docNum, List<StatusEnum> status) {
		getLogger().info("+ QueryCustomerLayaway" + EOL + 
				"DocType=" + docType + EOL +
				"Document=" + docNum + EOL +
				"Status=" + ((status!=null)?status.get(0).name():"null"));
		connect(true);
		if(isConnected()) {
			try {
				List<Layaway> ls = new ArrayList<Layaway>();
				// A null status list means a single call with no status filter.
				if(status==null) {
					return Layaway.create1(connection.getServerPort().queryCustomerLayaway(docType, docNum,(com.norsarel.asr.layaway.ws.StatusEnum)null));
				}
				// Makes one remote call per status and appends the results in list order, skipping
				// EXPIRED entries. A list holding only EXPIRED returns an empty list without
				// calling the server, and a failure on any call discards what was gathered and
				// returns null.
				for(StatusEnum s : status) {
					if(s.equals(StatusEnum.EXPIRED)) { // Filter client layaway by status but not expired
						continue;
					}
					// The model enum is mapped to the stub enum through its value text.
					List<Layaway> l = Layaway.create1(connection.getServerPort().queryCustomerLayaway(docType, docNum, com.norsarel.asr.layaway.ws.StatusEnum.fromValue(s.value())));
					if(l!=null && l.size()>0) {
						ls.addAll(l);
					}
				}
				return ls;
			} catch (Exception e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
				connection=null;
			}
		}
		return null;
	}

	@Override
	public LayawayResponse payment(Long lawaway_id, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders) {
		getLogger().info("+ Payment" + EOL + 
				"Id=" + lawaway_id + EOL + 
				"Amount=" + LayawayLogger.toAmount(amount) + EOL + 
				LayawayLogger.toStringTenders("Tender", tenders));
		// Write operations pass false: a version mismatch still drops the stub and returns null,
		// but shows no panel message.
		connect(false);
		if(isConnected()) {
			try {
				return LayawayResponse.create1(connection.getServerPort().payment(lawaway_id,DateHelper.toXMLDate(date),store,pos,sequence,cashier,amount,Tender.toXML(tenders)));
			} catch (Exception e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
				connection=null;
			}
		}
		return null;
	}

	@Override
	public LayawayResponse voidPayment(Long lawaway_id, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders, Transaction lastPayment) {
		getLogger().info("+ VoidPayment" + EOL + 
				"Id=" + lawaway_id + EOL +
				"Amount=" + LayawayLogger.toAmount(amount) + EOL +
				LayawayLogger.toStringTenders("Tender", tenders) +
				LayawayLogger.toString(lastPayment));
		connect(false);
		if(isConnected()) {
			try {
				return LayawayResponse.create1(connection.getServerPort().voidPayment(lastPayment.toXML(),lawaway_id,DateHelper.toXMLDate(date),store,pos,sequence,cashier,amount,Tender.toXML(tenders)));
			} catch (Exception e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
				connection=null;
			}
		}
		return null;
	}

	@Override
	public LayawayResponse voidLayaway(Long lawaway_id, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders, CancelReason cancelReason, long cancelFeeItem) {
		getLogger().info("+ VoidLayaway" + EOL + 
				"Id=" + lawaway_id + EOL +
				"Amount=" + LayawayLogger.toAmount(amount) + EOL +
				LayawayLogger.toStringTenders("Tender", tenders) + EOL +
				"CancelReason=" + cancelReason);
		connect(false);
		if(isConnected()) {
			try {
				return LayawayResponse.create1(connection.getServerPort().voidLayaway(lawaway_id,DateHelper.toXMLDate(date),store,pos,sequence,cashier,amount,Tender.toXML(tenders)));
			} catch (Exception e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
				connection=null;
			}
		}
		return null;
	}

	@Override
	public LayawayResponse createLayaway(LayawayRequest request, List<Tender> advance, List<Item> items, List<Plan> plan, List<Location> locations) {
		getLogger().info("+ CreateLayaway" + EOL +
				LayawayLogger.toString(request) +
				LayawayLogger.toStringTenders("Advance", advance) +
				LayawayLogger.toStringItems(items) + 
				LayawayLogger.toStringPlan(plan));
		connect(false);
		if(isConnected()) {
			try {
				// The request, advance tenders, items and plans are each converted to stub form
				// before the call.
				return LayawayResponse.create1(connection.getServerPort().createLayaway(request.toXML(),Tender.toXML(advance),Item.toXML(items),Plan.toXML(plan)));
			} catch (Exception e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
				connection=null;
			}
		}
		return null;
	}

	@Override
	public LayawayResponse confirmLayawaySale(Long lawaway_id, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders) {
		getLogger().info("+ ConfirmLayawaySale" + EOL + 
				"Id=" + lawaway_id + EOL + 
				"Amount=" + LayawayLogger.toAmount(amount) + EOL + 
				LayawayLogger.toStringTenders("Tender", tenders));
		connect(false);
		if(isConnected()) {
			try {
				return LayawayResponse.create1(connection.getServerPort().confirmLayawaySale(lawaway_id,DateHelper.toXMLDate(date),store,pos,sequence,cashier,amount,Tender.toXML(tenders)));
			} catch (Exception e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
				connection=null;
			}
		}
		return null;
	}

	/**
	 * Builds the stub only when none exists. The configured URL is the service description
	 * location and the QName names the service; after that the timeouts are applied and the server
	 * version is read.
	 */
	private void connect(boolean showVersionError) {
		if(connection==null)  {
			Log.group(this.getClass()).info("Connect: url=" + configUrl + ", timeout=" + configTimeout);
			try {
				connection = new Layaway_Service(new URL(configUrl),new QName("http://layaway.norsarel.com/","ServerService"));
				setTimeout((BindingProvider)connection.getServerPort(), configTimeout);
				Log.group(this.getClass()).info("Version Control ...");
				String version = connection.getServerPort().version();
				if(version!=null) {
					Log.group(this.getClass()).info("Layaway Version=" + version);
					// A version such as 1.2.0 splits into three parts and passes, while 0.9.5 is
					// older than 1.0.0 and is rejected. A null version, or one without exactly
					// three parts, skips the check and keeps the stub.
					String[] tmp = version.split("\\.");
					if(tmp.length==3) {
						if(new Version(Util.parseInt(tmp[0]),Util.parseInt(tmp[1]),Util.parseInt(tmp[2])).compareTo(REQUIRED_VERSION)<0) {
							Log.group(this.getClass()).error("Error requiered layaway version not compatible");
							if(showVersionError) {
								RunTime.get().panel.clearLink("FATAL ERROR SYSTEM MODULE NOT AVAILABLE", 1);
							}
							connection=null;
						}
					}
				}
			} catch (Exception e) {
				// A failure while building the stub or reading the version leaves it null, so the
				// caller's isConnected is false and the operation returns null.
				Log.stackTrace(Level.ERROR, getClass(), e);
				connection=null;
			}
		}
	}

	/**
	 * Sets both the reference-implementation and JDK-internal JAX-WS property names, so the
	 * timeout in milliseconds is seen by either runtime. The two system properties are JVM-wide
	 * and affect every later URL connection in the process.
	 */
	private void setTimeout(BindingProvider stub, long timeout) {
		Map<String, Object> context = stub.getRequestContext();
		context.put("com.sun.xml.ws.request.timeout", Long.valueOf(timeout));
		context.put("com.sun.xml.ws.connect.timeout", Long.valueOf(timeout));
		context.put("com.sun.xml.internal.ws.request.timeout", Long.valueOf(timeout));
		context.put("com.sun.xml.internal.ws.connect.timeout", Long.valueOf(timeout));
		System.setProperty("sun.net.client.defaultConnectTimeout", "" + timeout);
		System.setProperty("sun.net.client.defaultReadTimeout", "" + timeout);
	}

	/**
	 * Also requires the stub to yield a port, since every remote call obtains it through
	 * getServerPort.
	 */
	private boolean isConnected() {
		return connection!=null && connection.getServerPort()!=null;
	}

	@Override
	public void configure(String name, Attributes attrs) {
	}

	@Override
	public void configure(String name, Attributes attrs, String elementValue) {
		// Reads element text rather than attributes: Url holds the service address and Timeout the
		// timeout value.
		if(name.equals("Url")) {
			configUrl = elementValue;
		} else if(name.equals("Timeout")) {
			configTimeout = Util.parseInt(elementValue);
		}
	}

	/**
	 * This and the next four operations are not implemented by this client and always throw a
	 * RuntimeException.
	 */
	@Override
	public LayawayResponse restoreVoidLayaway(Long lawaway_id, Date date, String store, String pos, String sequence, String cashier) {
		throw new RuntimeException("NOT SUPPORTED");
	}

	@Override
	public LayawayResponse delivery(Long lawaway_id, Date date, String store, String pos, String sequence, String cashier) {
		throw new RuntimeException("NOT SUPPORTED");
	}

	@Override
	public LayawayResponse reimbursement(Long lawaway_id, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders) {
		throw new RuntimeException("NOT SUPPORTED");
	}

	@Override
	public LayawayResponse updateLocations(Long lawaway_id, List<Location> locations) {
		throw new RuntimeException("NOT SUPPORTED");
	}

	@Override
	public String getVersion() {
		throw new RuntimeException("NOT SUPPORTED");
	}

}
