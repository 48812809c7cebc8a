/*
 * Sends HTTP and HTTPS requests whose timeouts, keystore, protocol, basic credentials and default
 * headers come from the two configure callbacks, so those callbacks must run before send or both
 * timeouts stay at zero, which the platform treats as no timeout. The send method opens the
 * connection through openConnection, sets the method, headers and body, then reads the reply and
 * keeps the status code and a sent flag for the caller to query. The SSL socket factory is built
 * on the first HTTPS connection and reused for all later ones, so configuration changed afterwards
 * does not reach it.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.NCRKeyStore;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

/***
 * Cliente HTTP/HTTPS configurable.
 */
public class HttpsConnection implements IPOSConfigure{

	/**
	 * Name and value pair applied with setRequestProperty, either from configuration or passed per
	 * call.
	 */
	public static class HttpHeader{
		private final String key;
		private final String value;
		public HttpHeader(String key, String value){
			this.key=key;
			this.value=value;
		}
	}
	/**
	 * Built lazily by openConnection and then shared by every HTTPS connection from this instance.
	 */
	private SSLSocketFactory sslSocketFactory = null;

	/**
	 * Configuracion
	 */
	private int configConnectionTimeout;
	/**
	 * Configuracion
	 */
	private int configReadTimeout;
	/**
	 * Configuracion
	 */
	private String configJks;
	/**
	 * Configuracion
	 */
	private Boolean debug = true;
	/**
	 * Basic authorization credentials.
	 */
	private String configBasicAuthorization;
	/**
	 * Password (keystore).
	 */
	private String password;
	/**
	 * Protocol.
	 */
	private String configSSLProtocol;
	/**
	 * Configuration.
	 */
	private boolean configTrustAny;
	/**
	 * Additional HTTP headers
	 */
	private ArrayList<HttpHeader> headers = new ArrayList<>();
	/**
	 * Response code
	 */
	private int responseCode;
	/**
	 * Sent
	 */
	private boolean sent;
	
	
	/**
	 * Applies the configured timeouts to any connection, and for HTTPS also attaches the cached
	 * socket factory, wrapping key store and SSL setup failures in IOException.
	 */
	public HttpURLConnection openConnection(URL url) throws IOException {
		
		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		
		con.setConnectTimeout(configConnectionTimeout);
		con.setReadTimeout(configReadTimeout);
		if (con instanceof HttpsURLConnection) {
			
			Log.group(this.getClass()).debug("HttpsURLConnection...");
			try {
				if (sslSocketFactory == null){
					// With TrustAny the context gets no key managers, so no client certificate is
					// offered.
					if (configTrustAny){
						TrustManagerFactory defaultTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
						// A null key store makes the factory use the platform's default trust
						// material.
						defaultTmf.init((KeyStore) null);
						
						TrustManager[] trustManager = defaultTmf.getTrustManagers();

						SSLContext sslContext = null;
						try {
							sslContext = SSLContext.getInstance(configSSLProtocol);
							sslContext.init(null, trustManager, new SecureRandom());
						} catch (NoSuchAlgorithmException e) {
							Log.group(this.getClass()).error(e);
						} catch (KeyManagementException e) {
							Log.group(this.getClass()).error(e);
						}
						sslSocketFactory =  sslContext.getSocketFactory();
					} else {
						// cargamos el keystore
						FileInputStream fin = new FileInputStream(configJks);
						// The same JKS file supplies both the client keys and the trusted
						// certificates, read with the configured password.
						KeyStore ks = KeyStore.getInstance("JKS");
						ks.load(fin, password.toCharArray());
						fin.close();
						fin=null;
						// KEY MANAGERS
						KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
						// The key password must equal the store password here, since both use the
						// same value.
						kmf.init(ks,password.toCharArray());
						KeyManager[] km = kmf.getKeyManagers();
						// TRUST MANAGERS
						TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
						tmf.init(ks);
						TrustManager[] tm = tmf.getTrustManagers();
						
						SSLContext sslContextTSL = SSLContext.getInstance(configSSLProtocol);
						// A null random source lets the context pick its own default.
						sslContextTSL.init(km, tm, null);
						sslSocketFactory = sslContextTSL.getSocketFactory();
					}
				}
				((HttpsURLConnection)con).setSSLSocketFactory(sslSocketFactory);
				
			} catch (KeyStoreException e) {
				throw new IOException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			} catch (CertificateException e) {
				throw new IOException(e);
			} catch (UnrecoverableKeyException e) {
				throw new IOException(e);
			} catch (KeyManagementException e) {
				throw new IOException(e);
			}
		}
		return con;
	}
	
	
	/**
	 * 
	 * @param method Method (GET,POST,...)
	 * @param contentType application/json,...
	 * @param url URL.
	 * @param content JSON Content.
	 * @return Respuesta, o null si hay error
	 */
	public String send(String method, 
			String contentType, 
			String url, 
			String content){
			// Delegates with no per-call headers.
			return send(method,contentType,url,content,null);
	}

	private void setRequestProperty(HttpURLConnection con, String key, String value){
		// Authorization values are masked in the debug log so the credentials are not written out.
		if (debug)
			Log.group(this.getClass()).debug("Setting RequestProperty: "+key+" = "+("Authorization".equalsIgnoreCase(key)?"****":value));
		con.setRequestProperty(key, value);
	}
	
	/**
	 * Envia una peticion HTTP.
	 * @param method Method (GET,POST,...)
	 * @param contentType Content type, o null.
	 * @param url URL.
	 * @param content Content, o null.
	 * @param additionalHeaders Cabeceras adicionales, o null.
	 * @return Respuesta si el codigo es 200, si no null.
	 */
	public String send(String method, //
			String contentType, //
			String url, //
			String content, ArrayList<HttpHeader> additionalHeaders){

		// Every exception type caught below is only logged, so callers see null for both network
		// failures and non-200 replies.
		try {
			// Reset per call so isSent reflects only the latest request.
			sent=false;
			Log.group(this.getClass()).info("Send HTTP: "+method+" "+url);
		URL obj = new URL(url);
		HttpURLConnection con = openConnection(obj);

			// Only these four go through setRequestMethod; HEAD, OPTIONS, TRACE and any other name
			// take the reflection path.
			if (method.equals("GET") || 
					method.equals("POST") || 
					method.equals("PUT") || 
					method.equals("DELETE")){
				con.setRequestMethod(method);
			} else {
				
				// HttpURLConnection.setRequestMethod throws ProtocolException for names outside
				// its fixed list such as PATCH, so the method field is written directly instead.
				setRequestMethod(con,method);
				
			}
			if (contentType!=null){
				Log.group(this.getClass()).info("Content-Type: "+contentType);
				setRequestProperty(con,"Content-Type", contentType);
			}
			// Header basic authorization.
			if (configBasicAuthorization!=null)
				setRequestProperty(con,"Authorization", "Basic "+configBasicAuthorization);
			// Headers
			if (!headers.isEmpty()){
				Log.group(this.getClass()).debug("Setting the default headers");
				for (HttpHeader header : headers)
					setRequestProperty(con,header.key, header.value);
			}
			
			// Headers
			if (additionalHeaders!=null && !additionalHeaders.isEmpty()){
				Log.group(this.getClass()).debug("Setting the Additional headers");
				for (HttpHeader header : additionalHeaders)
					setRequestProperty(con, header.key, header.value);
			}
			
			// Without content no output stream is opened and the request carries no body.
			if (content!=null) {
				Log.group(this.getClass()).info("HTTP Content: "+content);
				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				// The content is encoded as UTF-8, so non-ASCII characters are sent intact.
				wr.write(content.getBytes(StandardCharsets.UTF_8));
				wr.flush();
				wr.close();
			}
			
			// Set before reading the reply, so true with a null result means the request went out
			// but the reply was missing, failed or not 200.
			sent=true; // enviado antes de leer la respuesta

			// Stored before the body is read, so getResponseCode holds the status even when
			// reading the body fails.
			this.responseCode = con.getResponseCode();
			
			Log.group(this.getClass()).info("HTTP Response code: "+getResponseCode());

			// For status 400 and above getInputStream throws IOException, which ends in the catch
			// below and returns null.
			BufferedReader in = new BufferedReader(
			        new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			// readLine drops line terminators, so a body with lines "a" and "b" comes back as
			// "ab".
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			
			in.close();
			// A 2xx code other than 200, such as 201, still returns null after its body has been
			// read.
			if (getResponseCode()!=200)
				return null;
			
			Log.group(this.getClass()).info("Response: "+response.toString());

			return response.toString();
		} catch (RuntimeException e){
			Log.stackTrace(Level.ERROR,this.getClass(),e);
		} catch (ProtocolException e) {
			Log.stackTrace(Level.ERROR,this.getClass(),e);
		} catch (IOException e) {
			Log.stackTrace(Level.ERROR,this.getClass(),e);
		}
		return null;
	}
	
	/**
	 * True once the request body, if any, has been written, even when the call later returned
	 * null.
	 */
	public boolean isSent(){
		return sent;
	}
	
	/**
	 * Ignores every element except HttpsConnection; missing attributes fall back to 5000 ms
	 * connect timeout, 20000 ms read timeout, debug on, TrustAny off and protocol TLS.
	 */
	@Override
	public void configure(String name, Attributes attrs) {
		if (name.equals("HttpsConnection")) {
			// Values are in milliseconds, as passed to setConnectTimeout and setReadTimeout.
			configConnectionTimeout = POSConfigurations.getIntegerAttribute(attrs, "ConnectionTimeout", 5000);
			configReadTimeout = POSConfigurations.getIntegerAttribute(attrs, "ReadTimeout", 20000);
			configJks=attrs.getValue("JKS");
			
			// Debug
			debug = attrs.getValue("Debug")!=null?Boolean.parseBoolean(attrs.getValue("Debug")):true;
			// Trust Any
			configTrustAny = attrs.getValue("TrustAny")!=null?Boolean.parseBoolean(attrs.getValue("TrustAny")):false;

			// Password (default).
			password = attrs.getValue("Password")!=null?attrs.getValue("Password"):"123456";
			// Password.
			if (attrs.getValue("PassFromKeystore")!=null)
				password = new NCRKeyStore().getPasswordFromKeystore(attrs.getValue("PassFromKeystore"),"ncr-keystore.jceks");
			// SSL Protocol.
			configSSLProtocol = //
					attrs.getValue("SSLProtocol")!=null ? //
					attrs.getValue("SSLProtocol") : "TLS";
		}
	}

	
	/**
	 * Handles elements that carry text or repeatable entries rather than single attributes.
	 */
	@Override
	public void configure(String name, Attributes attrs, String elementValue) {
		// Stored verbatim and sent after the "Basic " prefix, so it must already be in the encoded
		// form the server expects.
		if (name.equals("BasicAuthorization")) 
			configBasicAuthorization=elementValue;
		// Entries accumulate, and because setRequestProperty replaces a key, a later header with
		// the same key, or a per-call header, overrides an earlier one.
		if (name.equals("HttpHeader"))
			headers.add(new HttpHeader(attrs.getValue("Key"),attrs.getValue("Value")));
	}
	
	/**
	 * Fija un metodo HTTP no estandar mediante reflexion.
	 * @param cn
	 * @param method
	 * @throws IOException
	 */
	private void setRequestMethod(HttpURLConnection cn, String method) throws IOException{
		try {
			// Writes the method field declared in HttpURLConnection, which getRequestMethod and
			// the request line use.
			setProtectedFieldValue(HttpURLConnection.class,"method",cn,method);
		} catch (Exception ex){
			throw new IOException(ex);
		}
	}
	
	/**
	 * 
	 * @param clazz
	 * @param fieldName
	 * @param object
	 * @param newValue
	 * @throws Exception
	 */
	private static  <T> void setProtectedFieldValue(Class<T> clazz, String fieldName, T object, Object newValue) throws Exception {
		Field field =  clazz.getDeclaredField(fieldName);
		// Needed because the field is not public; a runtime that blocks this access makes it
		// throw, which setRequestMethod turns into IOException.
		field.setAccessible(true);
		field.set(object, newValue);
	}
	/**
	 * Envia una peticion PATCH de prueba.
	 * @param args
	 */
	public static void main(String[] args) {
		// Runs with no configuration, so both timeouts are zero and the PATCH request takes the
		// reflection path.
		new HttpsConnection().send("PATCH", null, "http://localhost:8080", null);
	}

	/**
	 * Holds the status of the last request that reached getResponseCode, and is unchanged if a
	 * later call failed before that point.
	 */
	public int getResponseCode() {
		return responseCode;
	}
}
