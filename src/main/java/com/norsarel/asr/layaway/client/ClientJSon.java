/*
 * Implements the layaway operations as HTTP calls to a JSON service whose base address and
 * timeouts come from the Client configuration element. Each public operation packs its arguments
 * into an ordered map of JSON strings and passes it to send. send derives the endpoint path and
 * HTTP verb from the calling method's own name, sends the arguments as request headers and returns
 * the whole response body. fromJson turns that body into the declared return type, and it shares
 * one date pattern with toJson. configure must run before any operation, since send reads the
 * configured URL.
 */
package com.norsarel.asr.layaway.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norsarel.asr.POSConfigurations;
import com.norsarel.asr.layaway.json.CancelReason;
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
import com.norsarel.jutils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Keeps no connection between calls: every operation opens a fresh HttpURLConnection, so the
 * fields hold only configuration and the two verb names.
 */
public class ClientJSon implements ILayaway {

	/**
	 * Base service address; a trailing slash is optional because send adds one only when it is
	 * missing.
	 */
	private String configUrl;
	/**
	 * Connect and read timeouts in milliseconds, passed straight to HttpURLConnection; the
	 * configured fallback of 0 means wait indefinitely.
	 */
	private int configConnectionTimeout;
	private int configReadTimeout;

	private final String HTTP_GET="GET";
	private final String HTTP_POST="POST";

	/**
	 * Performs one HTTP exchange for the public operation that called it and returns the body
	 * lines joined without separators. It returns an empty string when the URL is malformed, the
	 * method is rejected or any I/O fails, including error status codes raised by getInputStream,
	 * and callers then get null from fromJson.
	 */
	private String send(Map<String,String> map) {
		try {
			String sep = "/";
			if(configUrl.endsWith("/")) {
				sep="";
			}
			// Must be called directly inside send, because getMethod counts stack frames; the
			// result is the public operation name, e.g. payment.
			String m = getMethod();
			String http;
			// queryPayments and getVersion go out as GET, while createLayaway or voidPayment go
			// out as POST, so renaming an operation changes both its URL path and possibly its
			// verb.
			if(m.contains("query") || m.equals("getVersion")) {
				http = HTTP_GET;
			} else {
				http = HTTP_POST;
			}
			URL obj = new URL(configUrl + sep + m);
			Log.group(this.getClass()).info("Send: " + obj + ", " + configConnectionTimeout + ", " + configReadTimeout);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setConnectTimeout(configConnectionTimeout);
			con.setReadTimeout(configReadTimeout);
			con.setRequestMethod(http);
			con.setRequestProperty("Content-Type", "application/json");
			// Arguments travel as request headers named after the map keys, not as a request body,
			// and each pair is logged first.
			for(Map.Entry<String, String> e : map.entrySet()) {
				Log.group(this.getClass()).info("" + e.getKey() + "->" + e.getValue());
				con.setRequestProperty(e.getKey(), e.getValue());
			}
			// getInputStream sends the request, and reading stops at end of stream.
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuilder response = new StringBuilder();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			Log.group(this.getClass()).info("Response: " + response.toString());
			in.close();
			return response.toString();
		} catch (MalformedURLException e) {
			Log.group(this.getClass()).info(e.getMessage());
		} catch (ProtocolException e) {
			Log.group(this.getClass()).info(e.getMessage());
		} catch (IOException e) {
			Log.group(this.getClass()).info(e.getMessage());
		}
		return "";
	}
	
	/**
	 * Frame 0 is getMethod, frame 1 is send and frame 2 is the public operation, so putting
	 * another helper between them would send requests to the wrong path.
	 */
	private String getMethod() {
		Exception e = new Exception();
		e.fillInStackTrace();
		return e.getStackTrace()[2].getMethodName();
	}

	/**
	 * Parses the body into the type captured by the TypeToken. An empty body, which is send's
	 * failure value, yields null silently, and a non-empty body that parses to null is printed to
	 * stdout. Malformed JSON makes Gson throw to the caller.
	 */
	private <T> T fromJson(String json, TypeToken<T> typeToken) {
		// Two-digit year pattern; it must match the one in toJson for dates to read back the way
		// they were sent.
		Gson gson = new GsonBuilder().setDateFormat("yy-MM-dd HH:mm:ss").create();
		T obj = gson.fromJson(json, typeToken.getType());
		if(obj==null && json.length()>0) {
			System.out.println("Error in response: " + json);
		}
		return obj;
	}

	/**
	 * Gives the header text for one argument: strings pass through unquoted, null stays null, and
	 * anything else becomes Gson JSON, so 42L gives 42 and a list gives a JSON array.
	 */
	private String toJson(Object o) {
		if(o instanceof String) {
			return (String)o;
		} else if(o==null) {
			return null;
		}
		Gson gson = new GsonBuilder().setDateFormat("yy-MM-dd HH:mm:ss").create();
		return gson.toJson(o);
	}

	@Override
	public List<Layaway> queryCustomerLayaway(Integer docType, String docNum, List<StatusEnum> status) {
		Map<String,String> params = new LinkedHashMap<String, String>();
		// Prefixing with an empty string turns a null result into the text null, so each of these
		// headers gets a value.
		params.put("docType", "" + toJson(docType));
		params.put("docNum", "" + toJson(docNum));
		params.put("status", "" + toJson(status));
		return fromJson(send(params), new TypeToken<List<Layaway>>(){});
	}

	@Override
	public Layaway queryLayaway(Long lawaway_id) {
		Map<String,String> params = new LinkedHashMap<String, String>();
		// No prefix here, so a null id leaves a null value in the map.
		params.put("lawaway_id", toJson(lawaway_id));
		return fromJson(send(params), new TypeToken<Layaway>(){});
	}

	@Override
	public List<LayawayType> queryLayawayType(List<TypeEnum> layaways, String store) {
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("layaways", "" + toJson(layaways));
		params.put("store", "" + toJson(store));
		return fromJson(send(params), new TypeToken<List<LayawayType>>(){});
	}

	@Override
	public Transaction queryLastPayment(Long lawaway_id) {
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("lawaway_id", toJson(lawaway_id));
		return fromJson(send(params), new TypeToken<Transaction>(){});
	}

	@Override
	public List<Transaction> queryPayments(Long lawaway_id) {
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("lawaway_id", toJson(lawaway_id));
		return fromJson(send(params), new TypeToken<List<Transaction>>(){});
	}

	@Override
	public LayawayResponse createLayaway(LayawayRequest request, List<Tender> advance, List<Item> items, List<Plan> plans, List<Location> locations) {
		Map<String,String> params = new LinkedHashMap<String, String>();
		// Each part of the new layaway goes in its own header as a separate JSON document.
		params.put("request", toJson(request));
		params.put("advance", toJson(advance));
		params.put("items", toJson(items));
		params.put("plans", toJson(plans));
		params.put("locations", toJson(locations));
		return fromJson(send(params), new TypeToken<LayawayResponse>(){});
	}

	@Override
	public LayawayResponse payment(Long lawaway_id, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders) {
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("lawaway_id", toJson(lawaway_id));
		params.put("date", toJson(date));
		params.put("store", toJson(store));
		params.put("pos", toJson(pos));
		params.put("sequence", toJson(sequence));
		params.put("cashier", toJson(cashier));
		params.put("amount", toJson(amount));
		params.put("tenders", toJson(tenders));
		return fromJson(send(params), new TypeToken<LayawayResponse>(){});
	}

	@Override
	public LayawayResponse voidPayment(Long lawaway_id, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders, Transaction lastPayment) {
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("lawaway_id", toJson(lawaway_id));
		params.put("date", toJson(date));
		params.put("store", toJson(store));
		params.put("pos", toJson(pos));
		params.put("sequence", toJson(sequence));
		params.put("cashier", toJson(cashier));
		params.put("amount", toJson(amount));
		params.put("tenders", toJson(tenders));
		params.put("lastPayment", toJson(lastPayment));
		return fromJson(send(params), new TypeToken<LayawayResponse>(){});
	}

	@Override
	public LayawayResponse confirmLayawaySale(Long lawaway_id, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders) {
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("lawaway_id", toJson(lawaway_id));
		params.put("date", toJson(date));
		params.put("store", toJson(store));
		params.put("pos", toJson(pos));
		params.put("sequence", toJson(sequence));
		params.put("cashier", toJson(cashier));
		params.put("amount", toJson(amount));
		params.put("tenders", toJson(tenders));
		return fromJson(send(params), new TypeToken<LayawayResponse>(){});
	}

	@Override
	public LayawayResponse voidLayaway(Long lawaway_id, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders, CancelReason cancelReason, long cancelFeeItem) {
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("lawaway_id", toJson(lawaway_id));
		params.put("date", toJson(date));
		params.put("store", toJson(store));
		params.put("pos", toJson(pos));
		params.put("sequence", toJson(sequence));
		params.put("cashier", toJson(cashier));
		params.put("amount", toJson(amount));
		params.put("tenders", toJson(tenders));
		params.put("cancelReason", toJson(cancelReason));
		// The primitive cancelFeeItem is boxed to Long and therefore serialized as a plain number.
		params.put("cancelFeeItem", toJson(cancelFeeItem));
		return fromJson(send(params), new TypeToken<LayawayResponse>(){});
	}

	@Override
	public LayawayResponse restoreVoidLayaway(Long lawaway_id, Date date, String store, String pos, String sequence, String cashier) {
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("lawaway_id", toJson(lawaway_id));
		params.put("date", toJson(date));
		params.put("store", toJson(store));
		params.put("pos", toJson(pos));
		params.put("sequence", toJson(sequence));
		params.put("cashier", toJson(cashier));
		return fromJson(send(params), new TypeToken<LayawayResponse>(){});
	}

	@Override
	public LayawayResponse delivery(Long lawaway_id, Date date, String store, String pos, String sequence, String cashier) {
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("lawaway_id", toJson(lawaway_id));
		params.put("date", toJson(date));
		params.put("store", toJson(store));
		params.put("pos", toJson(pos));
		params.put("sequence", toJson(sequence));
		params.put("cashier", toJson(cashier));
		return fromJson(send(params), new TypeToken<LayawayResponse>(){});
	}

	@Override
	public LayawayResponse reimbursement(Long lawaway_id, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders) {
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("lawaway_id", toJson(lawaway_id));
		params.put("date", toJson(date));
		params.put("store", toJson(store));
		params.put("pos", toJson(pos));
		params.put("sequence", toJson(sequence));
		params.put("cashier", toJson(cashier));
		params.put("amount", toJson(amount));
		params.put("tenders", toJson(tenders));
		return fromJson(send(params), new TypeToken<LayawayResponse>(){});
	}

	@Override
	public LayawayResponse updateLocations(Long lawaway_id, List<Location> locations) {
		Map<String,String> params = new LinkedHashMap<String, String>();
		params.put("lawaway_id", toJson(lawaway_id));
		params.put("locations", toJson(locations));
		return fromJson(send(params), new TypeToken<LayawayResponse>(){});
	}

	@Override
	public String getVersion() {
		Map<String,String> params = new LinkedHashMap<String, String>();
		// Sends no headers; the body is parsed as a JSON string literal.
		return fromJson(send(params), new TypeToken<String>(){});
	}

	/**
	 * Attribute-only configuration is ignored; settings arrive through the three-argument
	 * overload.
	 */
	@Override
	public void configure(String name, Attributes attrs) {
	}

	@Override
	public void configure(String name, Attributes attrs, String elementValue) {
		// Only the Client element is read: Url is the base address, and 0 is passed as the
		// fallback for both timeout attributes.
		if(name.equals("Client")) {
			this.configUrl = attrs.getValue("Url");
			this.configConnectionTimeout = POSConfigurations.getIntegerAttribute(attrs, "ConnectionTimeout", 0);
			this.configReadTimeout = POSConfigurations.getIntegerAttribute(attrs, "ReadTimeout", 0);
			return;
		}
	}
}
