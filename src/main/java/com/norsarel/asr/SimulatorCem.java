/*
 * Simulates the loyalty and invoice-customer service by answering each call from JSON files on
 * disk instead of a remote endpoint. Each service method packs its arguments into a list of
 * key/value attributes and passes them to send. send first looks in servers/cem-json for a queued
 * file named after the operation plus a dot. If there is none, it asks the JSON dispatcher to pick
 * a file by matching the attributes. The chosen file is parsed with Gson into the requested
 * response class; the connect methods are empty, so only the optional configure call affects
 * behaviour.
 */
package com.norsarel.asr;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norsarel.asr.simulator.Attribute;
import com.norsarel.asr.simulator.JsonDispatcher;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;
import com.norsarel.jutils.Version;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.EndpointReference;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

public class SimulatorCem implements ILoyaltyConnection, IPOSConfigure {

	/**
	 * Folder that holds both the queued response files and dispatcher.json; the path is relative,
	 * so it resolves against the working directory.
	 */
	private final File dir = new File("servers/cem-json");
	private final Logger logger = Log.getLogger("cem");
	private final JsonDispatcher dispatcher = new JsonDispatcher(dir.getPath(), "dispatcher.json");
	/**
	 * When true, queued response files are kept after being served, so the same file answers every
	 * later call to that operation; it defaults to false.
	 */
	private boolean notDeleteResponse;

	@Override
	public void configure(String name, Attributes attrs) {}
	
	@Override
	public void configure(String name, Attributes attrs, String elementValue) {
		// Only the element named DoNotDeleteResponse is acted on; Boolean.parseBoolean gives false
		// for anything but a case-insensitive "true", including null.
		if (name.equals("DoNotDeleteResponse"))
			notDeleteResponse = Boolean.parseBoolean(elementValue);
	}

	@Override
	public IPromoVarsData createPromoVarsData() {
		return new SimulatorObjects.PromoVarsData();
	}

	@Override
	public IPromoVarData createPromoVarData() {
		return new SimulatorObjects.PromoVarData();
	}

	@Override
	public IInvoiceCustomerQueryResponse createInvoiceCustomerQueryResponse() {
		return new SimulatorObjects.InvoiceCustomerQueryResponse();
	}

	@Override
	public ILoyaltyQueryResponse createLoyaltyQueryResponse() {
		return new SimulatorObjects.LoyaltyQueryResponse();
	}

	@Override
	public JAXBElement<String> createUpdateLoyaltyCustomerCustomerXmlData(String data) {
		// Wraps the raw XML text under the fixed element name Simulator, with no namespace.
		return new JAXBElement<String>(new QName("Simulator"), String.class, data);
	}

	@Override
	public ICustomerPromotions createCustomerPromotions() {
		SimulatorObjects.CustomerPromotions cp = new SimulatorObjects.CustomerPromotions();
		return cp;
	}
	
	@Override
	public void connect(URL url, QName qName) {}
	
	@Override
	public void connect() {}

	/**
	 * Returns null when no response file is found, when reading fails, or when the JSON does not
	 * fit clazz; those errors are logged, not thrown.
	 */
	public <T> T send(String op, Class<T> clazz, Collection<Attribute> attrs) {
		Gson gson = create();
		File file;
		boolean del = false;
		Log.group(getClass()).info("Send: " + op);
		if (logger != null) {
			logger.info(op + ":");
			for (Attribute attr : attrs)
				logger.info("\t" + attr.key + "=" + attr.value);
		}
		// Queued files win over dispatcher rules, and only they are marked for deletion, so
		// dispatcher files stay as reusable fixtures.
		file = existsAny(op);
		del = file != null;
		if (file == null)
			file = dispatcher.match(op, attrs);
		if (file != null && file.exists())
			try {
				Log.group(getClass()).info("Simulator response: " + file.getName());
				String s = Util.readAsciiFile(file).toString();

				return gson.fromJson(s, clazz);
			} catch (IOException e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
			} catch (RuntimeException e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
			} finally {
				// The finally block also runs after a parse error, so a bad queued file is still
				// consumed. With files op.1.json and op.2.json, the first call serves and deletes
				// op.1.json, and the next call gets op.2.json.
				if (notDeleteResponse == false && file != null && del == true)
					file.delete();
			}
		return null;
	}

	/**
	 * Returns the alphabetically first entry in dir whose name starts with op plus a dot, or null
	 * if none matches or dir cannot be listed. The dot keeps loyaltyAndPointsUpdate from picking
	 * up loyaltyAndPointsUpdateCustomerPromotions files.
	 */
	private File existsAny(String op) {
		String[] tmp = dir.list();
		List<String> ls = new ArrayList<String>();
		if (tmp != null) {
			for(String s : tmp)
				if (s.startsWith(op + ".")) ls.add(s);
		}
		// Sorting is by string, not by number: a.10.json comes before a.2.json, so zero-padded
		// sequence numbers are needed to serve files in the intended order.
		Collections.sort(ls);
		if (ls.size() > 0) return new File(dir, ls.get(0));
		return null;
	}
	
	/**
	 * Builds a new pretty-printing Gson on every call, with adapters so XMLGregorianCalendar
	 * fields can be read from and written to JSON.
	 */
	public static Gson create() {
		GsonBuilder b = new GsonBuilder();
		b.setPrettyPrinting();
		b.registerTypeAdapter(XMLGregorianCalendar.class, new XMLGregorianCalendarConverter.Serializer());
		b.registerTypeAdapter(XMLGregorianCalendar.class, new XMLGregorianCalendarConverter.Deserializer());
		return b.create();
	}

	@Override
	public IInvoiceCustomerQueryResponse invoiceCustomerQuery(Integer type, String code) {
		List<Attribute> ls = new ArrayList<Attribute>();
		ls.add(new Attribute("idType", type));
		ls.add(new Attribute("idNumber", code));
		return send("invoiceCustomerQuery", SimulatorObjects.InvoiceCustomerQueryResponse.class, ls);
	}

	@Override
	public IOperationResponse addInvoiceCustomer(Integer idType, String idNumber, IInvoiceCustomerQueryResponse response) {
		List<Attribute> ls = new ArrayList<Attribute>();
		ls.add(new Attribute("idType", idType));
		ls.add(new Attribute("idNumber", idNumber));
		return send("addInvoiceCustomer", SimulatorObjects.OperationResponse.class, ls);
	}

	@Override
	public IOperationResponse updateInvoiceCustomerTradeName(Integer idType, String idNumber, 
			String tradeName) {
		List<Attribute> ls = new ArrayList<Attribute>();
		ls.add(new Attribute("idType", idType));
		ls.add(new Attribute("idNumber", idNumber));
		ls.add(new Attribute("tradeName", tradeName));
		return send("updateInvoiceCustomerTradeName", SimulatorObjects.OperationResponse.class, ls);
	}

	@Override
	public IUpdateLoyaltyResponse updateLoyaltyCustomer(String code, Integer type, String customerXmlData) {
		List<Attribute> ls = new ArrayList<Attribute>();
		ls.add(new Attribute("idType", type));
		ls.add(new Attribute("idNumber", code));
		ls.add(new Attribute("customerXmlData", customerXmlData));
		return send("updateLoyaltyCustomer", SimulatorObjects.UpdateLoyaltyResponse.class, ls);
	}

	@Override
	public IOperationResponse loyaltyAndPointsUpdate(
			Integer idType, String idNumber, Integer newPoints, IPromoVarsData promoVarsData, String cashier, String nroTarjeta, 
			String trxType, String date, String branch, String pos, String sequence, Integer points, Integer redemptedPoints, 
			String originalDate, String originalBranch, String originalPos, String originalSequence) {
		
		List<Attribute> ls = new ArrayList<Attribute>();
		ls.add(new Attribute("idType", idType));
		ls.add(new Attribute("idNumber", idNumber));
		ls.add(new Attribute("newPoints", newPoints));
		int index = 1;
		// Each promo var adds three attributes numbered from 1. For example, two entries give
		// promoVar.1, value.1, costCenter.1, promoVar.2, value.2 and costCenter.2, which
		// dispatcher rules can match by key.
		for(IPromoVarData d : promoVarsData.getPromoVarData()) {
			ls.add(new Attribute("promoVar." + index, d.getPromoVar()));
			ls.add(new Attribute("value." + index, d.getValue()));
			ls.add(new Attribute("costCenter." + index, d.getCostCenter()));
			index++;
		}
		ls.add(new Attribute("cashier", cashier));
		ls.add(new Attribute("nroTarjeta", nroTarjeta));
		ls.add(new Attribute("trxType", trxType));
		ls.add(new Attribute("date", date));
		ls.add(new Attribute("branch", branch));
		ls.add(new Attribute("pos", pos));
		ls.add(new Attribute("sequence", sequence));
		ls.add(new Attribute("points", points));
		ls.add(new Attribute("redemptedPoints", redemptedPoints));

		ls.add(new Attribute("originalDate", originalDate));
		ls.add(new Attribute("originalBranch", originalBranch));
		ls.add(new Attribute("originalPos", originalPos));
		ls.add(new Attribute("originalSequence", originalSequence));

		return send("loyaltyAndPointsUpdate", SimulatorObjects.OperationResponse.class, ls);
	}

	@Override
	public IOperationResponse loyaltyAndPointsUpdateCustomerPromotions(
			Integer idType, String idNumber, Integer newPoints, IPromoVarsData promoVarsData, String cashier, String nroTarjeta, 
			String trxType, String date, String branch, String pos, String sequence, Integer points, Integer redemptedPoints, 
			String originalDate, String originalBranch, String originalPos, String originalSequence,
			ICustomerPromotions customerPromotions) {
		
		List<Attribute> ls = new ArrayList<Attribute>();
		ls.add(new Attribute("idType", idType));
		ls.add(new Attribute("idNumber", idNumber));
		ls.add(new Attribute("newPoints", newPoints));
		int index = 1;
		for(IPromoVarData d : promoVarsData.getPromoVarData()) {
			ls.add(new Attribute("promoVar." + index, d.getPromoVar()));
			ls.add(new Attribute("value." + index, d.getValue()));
			// Unlike loyaltyAndPointsUpdate, a missing cost center is sent as 0 instead of null.
			ls.add(new Attribute("costCenter." + index, d.getCostCenter() != null?d.getCostCenter():0));
			index++;
		}
		ls.add(new Attribute("cashier", cashier));
		ls.add(new Attribute("nroTarjeta", nroTarjeta));
		ls.add(new Attribute("trxType", trxType));
		ls.add(new Attribute("date", date));
		ls.add(new Attribute("branch", branch));
		ls.add(new Attribute("pos", pos));
		ls.add(new Attribute("sequence", sequence));
		ls.add(new Attribute("points", points));
		ls.add(new Attribute("redemptedPoints", redemptedPoints));

		ls.add(new Attribute("originalDate", originalDate));
		ls.add(new Attribute("originalBranch", originalBranch));
		ls.add(new Attribute("originalPos", originalPos));
		ls.add(new Attribute("originalSequence", originalSequence));

		// Customer promotions are numbered again from 1 (custPromotion.1, custPromotion.2, and so
		// on), separately from the promo var numbering.
		index = 1;
		for(String d : customerPromotions.getCustPromotions()) {
			ls.add(new Attribute("custPromotion." + index, d));
			index++;
		}
		
		return send("loyaltyAndPointsUpdateCustomerPromotions", SimulatorObjects.OperationResponse.class, ls);
	}

	@Override
	public ILoyaltyQueryResponse loyaltyQueryWithCashierCardNum(Integer type, String code, String legajoCajero, String nroTarjeta) {
		List<Attribute> ls = new ArrayList<Attribute>();
		ls.add(new Attribute("idType", type));
		ls.add(new Attribute("idNumber", code));
		ls.add(new Attribute("legajoCajero", legajoCajero));
		ls.add(new Attribute("nroTarjeta", nroTarjeta));
		return send("loyaltyQueryWithCashierCardNum", SimulatorObjects.LoyaltyQueryResponse.class, ls);
	}

	@Override
	public Version getVersion() {
		return new Version(1, 26, 0);
	}

	@Override
	public BindingProvider getConnection() {
		// Both context getters return the same map, so a value put into the request context shows
		// up in the response context; the endpoint and binding getters return null.
		return new BindingProvider() {
			final Map<String, Object> map = new HashMap<String, Object>();
			
			@Override
			public Map<String, Object> getResponseContext() {
				return map;
			}
			
			@Override
			public Map<String, Object> getRequestContext() {
				return map;
			}
			
			@Override
			public <T extends EndpointReference> T getEndpointReference(Class<T> clazz) {
				return null;
			}
			
			@Override
			public EndpointReference getEndpointReference() {
				return null;
			}
			
			@Override
			public Binding getBinding() {
				return null;
			}
		};
	}
}
