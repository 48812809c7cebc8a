/*
 * Keeps named groups of JAXB classes and turns XML text or files into objects by trying each class
 * of a group in turn; it also writes an object back to XML text. Each call builds a fresh
 * JAXBContext from the package of the class passed in, so the class only selects the generated
 * package and the XML root element decides the resulting type. Failures come back as null rather
 * than as thrown exceptions.
 */
package com.norsarel.asr.xml;

import com.norsarel.jutils.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Level;

public class XmlGroupParser {
	/**
	 * Maps a group name to the classes tried, in array order; add with an existing name replaces
	 * its array.
	 */
	private final Map<String, Class[]> groups = new HashMap<String,Class[]>();
	
	public void add(String groupName, Class[] classes) {
		groups.put(groupName, classes);
	}

	/**
	 * A group must be registered with add before parse, otherwise xs is null and the first loop
	 * throws NullPointerException. The first pass is silent; the second repeats the same attempts
	 * with debug on, so each failure is logged before null is returned.
	 */
	public Object parse(String groupName, String response) {
		Class[] xs = groups.get(groupName);
		for (int i = 0; i < xs.length; i++) {
			Object rta = unmarshall(xs[i], response, false);
			if (rta != null)
				return rta;
		}
		for (int i = 0; i < xs.length; i++) {
			Object rta = unmarshall(xs[i], response, true);
			if (rta != null)
				return rta;
		}
		return null;
	}

	public static Object unmarshall(Class className, String xml, boolean debug) {
		try {
			final JAXBContext context = JAXBContext.newInstance(className
					.getPackage().getName());
			final Unmarshaller unmarshaller = context.createUnmarshaller();
			unmarshaller.setValidating(false);
			// getBytes here uses the platform default charset.
			final byte[] bArray = xml.getBytes();

			final ByteArrayInputStream bais = new ByteArrayInputStream(bArray);
			return unmarshaller.unmarshal(bais);
		} catch (JAXBException e) {
			if (debug)
				Log.stackTrace(Level.ERROR, XmlParser.class.getClass(), e);
			return null;
		}
	}

	public static Object unmarshall(Class className, File file, boolean debug) {
		try {
			final JAXBContext context = JAXBContext.newInstance(className
					.getPackage().getName());
			final Unmarshaller unmarshaller = context.createUnmarshaller();
			unmarshaller.setValidating(false);
			return unmarshaller.unmarshal(file);
		} catch (JAXBException e) {
			if (debug)
				Log.stackTrace(Level.ERROR, XmlParser.class.getClass(),
						"FileName \'" + file.getAbsolutePath() + "\'", e);
			return null;
		}
	}

	
	/**
	 * Returns null when marshalling fails, after logging either kind of failure.
	 */
	public static String toString(Class className, Object root) {
		try {
			final JAXBContext context = JAXBContext.newInstance(className
					.getPackage().getName());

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
