/*
 * A single shared instance holds named groups of JAXB classes and parses XML text by trying each
 * class of a group until one succeeds, with an optional charset used to turn the text into bytes;
 * static helpers also read XML files and write objects back to text. Every helper builds a new
 * JAXBContext from the package of the given class, so the XML root element fixes the returned
 * type. Errors become null results, logged only when debug is set, except in toString, which
 * always logs.
 */
package com.norsarel.asr.xml;

import com.norsarel.jutils.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Level;

/**
 * Parser de XML por grupos de clases JAXB, con codificacion opcional.
 * Mantiene una clase singleton
 */
public class XmlParser {
	/**
	 * Shared by every caller of get(), since the constructor is private and INSTANCE is the only
	 * object; add with an existing name replaces that group.
	 */
	private Map<String,Class[]> groups = new HashMap<String,Class[]>();
	private static final XmlParser INSTANCE = new  XmlParser();
	
	public static XmlParser get() {
		return INSTANCE;
	}
	
	private XmlParser() {
	}
	
	public void add(String groupName, Class[] classes) {
		groups.put(groupName, classes);
	}

	public Object parse(String groupName, String response) {
		return parse(groupName, response, null);
	}
	
	/**
	 * groupName must already be registered, otherwise xs is null and the loop throws
	 * NullPointerException. A null encoding means the platform default charset. The first pass
	 * tries all classes silently and returns the first non-null result; only when all fail does
	 * the second pass repeat them with logging, after which null is returned.
	 */
	public Object parse(String groupName, String response, String encoding) {
		Class[] xs = groups.get(groupName);
		for (int i = 0;i < xs.length;i++) {
			Object rta = unmarshall(xs[i], response, false, encoding);
			if (rta != null)
				return rta;
		}
		for (int i = 0;i < xs.length;i++) {
			Object rta = unmarshall(xs[i], response, true, encoding);
			if (rta != null)
				return rta;
		}
		return null;
	}
	
	public static Object unmarshall(Class className, String xml, boolean debug) {
		return unmarshall(className, xml, debug, null);		
	}

	public static Object unmarshall(Class className, String xml, boolean debug, String encoding) {
		try {
			final JAXBContext context = JAXBContext.newInstance(className.getPackage().getName());
			final Unmarshaller unmarshaller = context.createUnmarshaller();
			unmarshaller.setValidating(false);
			// With an encoding such as "UTF-8" the text is encoded in that charset; an unknown
			// charset name raises UnsupportedEncodingException, which also yields null.
			byte[] bArray = null;
			if (encoding != null)
				bArray = xml.getBytes(encoding);
			else
				bArray = xml.getBytes();
			final ByteArrayInputStream bais = new ByteArrayInputStream(bArray);
			return unmarshaller.unmarshal(bais);
		} catch (JAXBException e) {
			if (debug)
				Log.stackTrace(Level.ERROR, XmlParser.class, e); 
		} catch (UnsupportedEncodingException e) {
			if (debug)
				Log.stackTrace(Level.ERROR, XmlParser.class, e); 
		}
		return null;
	}

	public static Object unmarshall(Class className, File file, boolean debug) {
		try {
			final JAXBContext context = JAXBContext.newInstance(className.getPackage().getName());
			final Unmarshaller unmarshaller = context.createUnmarshaller();
			unmarshaller.setValidating(false);
			return unmarshaller.unmarshal(file);
		} catch (JAXBException e) {
			if (debug) {
				Log.group(XmlParser.class).error(e);
				Log.group(XmlParser.class).error("FileName \'" + file.getAbsolutePath() + "\'");
			}
			return null;
		}
	}

	
	public static String toString(Class className, Object root) {
		try {
			final JAXBContext context = JAXBContext.newInstance(className.getPackage().getName());

			final Marshaller marshaller = context.createMarshaller();
			final StringWriter w = new StringWriter();
			marshaller.marshal(root, w);
			w.close();
			return w.getBuffer().toString();
		} catch (JAXBException e) {
			Log.group(XmlParser.class).error(e);
		} catch (IOException e) {
			Log.group(XmlParser.class).error(e);
		}
		return null;
	}

}
