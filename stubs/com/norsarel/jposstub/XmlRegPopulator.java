// Stand-in for the Xerces-based jpos.xml reader of the JavaPOS config loader: reads the entries of
// a jpos.xml file (JavaPOS config loader format) with the JDK XML parser. Chosen by the system
// property jpos.config.regPopulatorClass; the file is named by jpos.config.populatorFile.
package com.norsarel.jposstub;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jpos.config.simple.AbstractRegPopulator;
import jpos.config.simple.SimpleEntry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlRegPopulator extends AbstractRegPopulator
{
	/** jpos.xml element attributes and the entry properties they become. */
	private static final String[][] ATTRS = {
			{ "creation", "factoryClass", "serviceInstanceFactoryClass" },
			{ "creation", "serviceClass", "serviceClass" },
			{ "vendor", "name", "vendorName" },
			{ "vendor", "url", "vendorURL" },
			{ "jpos", "category", "deviceCategory" },
			{ "jpos", "version", "jposVersion" },
			{ "product", "name", "productName" },
			{ "product", "description", "productDescription" },
			{ "product", "url", "productURL" } };

	private String fileName = "jpos.xml";

	public XmlRegPopulator()
	{
		super(XmlRegPopulator.class.getName());
	}

	public String getClassName()
	{
		return XmlRegPopulator.class.getName();
	}

	public String getName()
	{
		return "jpos.xml reader (JDK parser)";
	}

	public URL getEntriesURL()
	{
		return createURLFromFile(new File(fileName));
	}

	public void load()
	{
		// read directly: the loader is still being set up while it loads its registry
		load(System.getProperty("jpos.config.populatorFile", "jpos.xml"));
	}

	@SuppressWarnings("unchecked")
	public void load(String name)
	{
		fileName = name;
		getJposEntries().clear();
		lastLoadException = null;
		try
		{
			DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			b.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			InputStream in = new java.io.FileInputStream(name);
			Document doc;
			try
			{
				doc = b.parse(in);
			}
			finally
			{
				in.close();
			}
			NodeList list = doc.getElementsByTagName("JposEntry");
			for (int i = 0; i < list.getLength(); i++)
			{
				Element e = (Element) list.item(i);
				String logicalName = e.getAttribute("logicalName");
				SimpleEntry entry = new SimpleEntry(logicalName, this);
				entry.addProperty("logicalName", logicalName);
				for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				{
					if (!(n instanceof Element))
						continue;
					Element c = (Element) n;
					// Each prop value is stored as a String here and its type attribute is
					// ignored, unlike the JavaPOS config loader, which converts the value to the
					// type it names.
					if (c.getTagName().equals("prop"))
						entry.addProperty(c.getAttribute("name"), c.getAttribute("value"));
					else
					{
						NamedNodeMap attrs = c.getAttributes();
						for (String[] a : ATTRS)
							if (a[0].equals(c.getTagName()) && attrs.getNamedItem(a[1]) != null)
								entry.addProperty(a[2], c.getAttribute(a[1]));
					}
				}
				getJposEntries().put(logicalName, entry);
			}
		}
		catch (Exception ex)
		{
			lastLoadException = ex;
		}
	}

	/**
	 * Saving always throws in this stub, unlike the JavaPOS config loader's Xerces populator,
	 * which writes the entries back to the XML file.
	 */
	public void save(Enumeration entries) throws Exception
	{
		throw new UnsupportedOperationException("jpos.xml is edited by hand");
	}

	public void save(Enumeration entries, String name) throws Exception
	{
		throw new UnsupportedOperationException("jpos.xml is edited by hand");
	}
}
