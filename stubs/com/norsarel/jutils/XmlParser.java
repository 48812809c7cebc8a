// Replacement for the maker's library com.norsarel.jutils: JAXB marshalling helpers.
package com.norsarel.jutils;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Level;

public final class XmlParser
{
	private XmlParser()
	{
	}

	/** XML text of the object; null (logged) when it cannot be marshalled. */
	public static String marshall(Class<?> type, Object obj)
	{
		try
		{
			Marshaller m = JAXBContext.newInstance(type).createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			StringWriter w = new StringWriter();
			m.marshal(obj, w);
			return w.toString();
		}
		catch (JAXBException e)
		{
			Log.stackTrace(Level.ERROR, XmlParser.class, "Cannot marshall " + type.getName(), e);
			return null;
		}
	}

	/** Object read from the XML text; null (logged) when it cannot be read. strict: any error in the content fails the read. */
	public static Object unmarshall(Class<?> type, String xml, boolean strict)
	{
		return read(type, new StreamSource(new StringReader(xml)), strict);
	}

	/** Object read from the XML file; null (logged) when it cannot be read. strict: any error in the content fails the read. */
	public static Object unmarshall(Class<?> type, File f, boolean strict)
	{
		return read(type, new StreamSource(f), strict);
	}

	private static Object read(Class<?> type, StreamSource src, final boolean strict)
	{
		try
		{
			Unmarshaller u = JAXBContext.newInstance(type).createUnmarshaller();
			u.setEventHandler(new ValidationEventHandler()
			{
				public boolean handleEvent(ValidationEvent event)
				{
					Log.group(XmlParser.class).warn("XML: " + event.getMessage());
					return event.getSeverity() == ValidationEvent.WARNING
							|| (!strict && event.getSeverity() == ValidationEvent.ERROR);
				}
			});
			Object o = u.unmarshal(src);
			if (o instanceof javax.xml.bind.JAXBElement)
				o = ((javax.xml.bind.JAXBElement<?>) o).getValue();
			return o;
		}
		catch (JAXBException e)
		{
			Log.stackTrace(Level.ERROR, XmlParser.class, "Cannot unmarshall " + type.getName() + " from " + src.getSystemId(), e);
			return null;
		}
	}
}
