/*
 * Merges a base XML file with override files found in the working directory and writes the result
 * to a separate generated file. create lists and parses the override files, then parses the base
 * file, then walks each override tree against the base DOM. Elements match by tag name and by
 * their attributes that do not start with an underscore; underscore-prefixed attributes overwrite
 * the plain ones, unmatched elements are appended, and _Replace or _Remove flags swap out or
 * delete the matched element. The merged DOM is written as indented UTF-8, and the saved flag
 * carries the write result back to create.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Level;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlOverrideHierarchy
{
	/**
	 * Name of the system property holding the exit code that create passes to eventStop when the
	 * base file cannot be parsed; its value must parse as an int or Integer.parseInt throws.
	 */
	public static final String EXITCODE_ON_CONFIG_ERROR = "EXITCODE_ON_CONFIG_ERROR";
	public static final String DEFAULT_EXITCODE_ON_CONFIG_ERROR = "1";

	/**
	 * Extension shared by the base, override and generated file names, so the case checks in
	 * listChildren use the same spelling.
	 */
	private final String EXT;
	private final String encoding = "UTF-8";

	private boolean debug = false;
	/**
	 * Result of the last save, reset to false before each write and returned by create.
	 */
	private boolean saved = false;

	private final String fileName;
	private final String fileNameOutput;
	/**
	 * Marker attributes on override elements; searchNode and overrideAttributes skip them because
	 * they start with an underscore, and removeSpecialAttributes strips them from copied nodes.
	 */
	private static final String NODE_NAME_APPEND = "_Append";
	private static final String NODE_NAME_REPLACE = "_Replace";
	private static final String NODE_NAME_REMOVE = "_Remove";

	public XmlOverrideHierarchy(String fileNamePrefix)
	{
		EXT = Engine.isVersionCompatibility2() ? ".xml" : ".XML";
		fileName = fileNamePrefix;
		// Example: prefix "Config" with the lowercase extension gives "Config.generated.xml".
		fileNameOutput = fileName + ".generated" + EXT;
	}

	public String getFileNameOutput()
	{
		return fileNameOutput;
	}

	public boolean create()
	{
		return create(true);
	}

	/**
	 * Returns false without touching the output when no override file qualifies or the base file
	 * fails to parse; otherwise true only if the write succeeded.
	 */
	public boolean create(boolean debug)
	{
		List<Document> children = listChildren();	
		if (children.size() >0 )
		{
			Document root = parseXml(new File(fileName + EXT));

			if (root == null)
			{
				// A parse failure has already called eventStop(0) inside parseXml; this second
				// call uses the configurable exit code.
				Engine.getInstance().eventStop(Integer.parseInt(System.getProperty(EXITCODE_ON_CONFIG_ERROR, DEFAULT_EXITCODE_ON_CONFIG_ERROR)));
				return false;
			}
			else if (debug)
				Log.group(getClass()).info("Found Root Document: " + this.fileName + EXT);
			
			new java.io.File(fileNameOutput).delete();
			
			// Mutates root in place, applying override documents in the sorted file-name order
			// from listChildren, so a later file wins on a conflicting attribute.
			this.process(root, children);
			
			String xml = format(root, true);
			save(xml);
			
			if (debug)
			   Log.group(getClass()).info(xml);
			return saved;
		}
		return false;
	}
	
	/**
	 * Depth-first dump, one line per node with its name and attributes; text nodes log with an
	 * empty attribute list.
	 */
	public void log(Node root)
	{
		Log.group(getClass()).info(root.getNodeName()+" "+toString(root.getAttributes()));
		for (int i = 0; root.getChildNodes() != null && i < root.getChildNodes().getLength(); i++)
		{
			log(root.getChildNodes().item(i));
		}
	}

	private String toString(NamedNodeMap attributes)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i=0; attributes!=null && i< attributes.getLength(); i++)
			buffer.append(attributes.item(i).getNodeName()+"='"+attributes.item(i).getNodeValue()+"' ");
		return buffer.toString();
	}

	/**
	 * saved becomes true only after the streams close without error; any exception is logged and
	 * leaves it false.
	 */
	private void save(String xml)
	{
		saved = false;
		try
		{
			OutputStream fout = new FileOutputStream(fileNameOutput);
			OutputStream bout = new BufferedOutputStream(fout);
			OutputStreamWriter out = new OutputStreamWriter(bout, encoding);

			out.write(xml);

			out.close();
			bout.close();
			fout.close();
			saved = true;
		}
		catch (Exception e)
		{
			Log.group(getClass()).error(e);
		}
	}

	private void process(Document root, List<Document> children)
	{
		for (int i = 0; i < children.size(); i++)
		{
			Document doc = children.get(i);
			// Passing the document's child list makes the override's root element get matched
			// against the base document's root element.
			process(root, doc.getChildNodes());
		}
	}

	/**
	 * Replace and Remove apply only when source matches target by name and plain attributes, with
	 * _Replace taking precedence if both are set; without either flag the source's children are
	 * merged into target. Non-element targets are ignored.
	 */
	private void process(Node target, Node source)
	{
		if (target instanceof Element || target instanceof Attr)
		{
   		  if (getAttributeBoolean(source, NODE_NAME_REPLACE) || getAttributeBoolean(source, NODE_NAME_REMOVE))
		  {
			   // target and source must be Replace only if there are the same type.
		     if (target.getNodeName().equals(source.getNodeName()) && searchNode(target, source.getAttributes()))
		     {
		    	if (debug)
		           Log.group(getClass()).info("Replace/Remove Node = "+target.getNodeName());
		    	if (getAttributeBoolean(source, NODE_NAME_REPLACE))
			     replace(target, source);
			    else if (getAttributeBoolean(source, NODE_NAME_REMOVE))
			     remove(target);
		     }
		  }
		  else
		  {
			NodeList children = source.getChildNodes();
			process(target, children);			 
		  }
		}
	}

	/**
	 * Non-element children of the override, such as text, are skipped, so changed text reaches the
	 * base only through _Replace or an appended copy.
	 */
	private void process(Node target, NodeList children)
	{
		for (int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			if (node instanceof Element || node instanceof Attr)
			{
				if (debug)
					Log.group(getClass()).info("Source[" + i + "] = " + node.getNodeName());
				// Example: source <Item Code="A" _Value="2"/> matches target <Item Code="A"
				// Value="1"/>, which then gets Value="2".
				Node match = searchNode(target.getChildNodes(), node);

				if (debug && match != null)
					Log.group(getClass()).info("Found Target = " + match.getNodeName());

				// A match marked _Append is not duplicated: it falls into the else branch and is
				// only logged as an error.
				if (match != null && !getAttributeBoolean(node, NODE_NAME_APPEND))
				{
					if (overrideAttributes(match, node.getAttributes()) && debug)
						Log.group(getClass()).info("Attributes Overrided");
					// Recursion
					process(match, node);
				}
				else
				{
					if (debug)
						Log.group(getClass()).info("Target Not Found, Appending");
					// At the top level target is the Document itself, so an unmatched override
					// root is never appended.
					if (target instanceof Element && node instanceof Element)
					{
						if (match == null)
						{
							if (debug)
								Log.group(getClass()).info("Append: " + target.getClass() + ", " + node.getClass());
							// importNode to avoid: Wrong document Exception
							Node newNode = target.getOwnerDocument().importNode(node, true);
							removeSpecialAttributes(newNode);
							target.appendChild(newNode);
						}
						else
						{
							Log.group(getClass()).error("Target Found, But Appending is true");
						}
					}
				}
			}
		}
	}

	private Node searchNode(NodeList list, Node source)
	{
		for (int i = 0; i < list.getLength(); i++)
		{
			if (list.item(i).getNodeName().equals(source.getNodeName()) && searchNode(list.item(i), source.getAttributes()))
				return list.item(i);
		}
		return null;
	}

	/**
	 * Override attributes that being with an underscore "_". eg: _Value="A Default Value"
	 * must override the "Value" attribute. <br>
	 * Skip _Append, _Remove and _Replace attributes.
	 * @param target
	 * @param attributes
	 * @return boolean
	 */
	private boolean overrideAttributes(Node target, NamedNodeMap attributes)
	{
		boolean overridden =false;
		if (target instanceof Element)
		{
			Element element = (Element) target;
			for (int i = 0; element.getAttributes() != null && attributes != null && i < attributes.getLength(); i++)
			{
				if (attributes.item(i).getNodeName().charAt(0) == '_')
				{
					if (attributes.item(i).getNodeName().equals(NODE_NAME_APPEND)
							|| attributes.item(i).getNodeName().equals(NODE_NAME_REPLACE)
							|| attributes.item(i).getNodeName().equals(NODE_NAME_REMOVE))
						continue;
					overridden = true;
				   // The leading underscore is dropped: _Value="5" overwrites an existing Value or
				   // adds it.
				   String attrName=attributes.item(i).getNodeName().substring(1), value = attributes.item(i).getNodeValue();
				   if (element.getAttributes().getNamedItem(attrName)!=null)
					 element.getAttributes().getNamedItem(attrName).setNodeValue(value);
				   else
					 element.setAttribute(attrName, value);
				}
			}
		}
		return overridden;
	}

	/**
	 * Search the Attribute=Value properties (as XPath) to be found in order to
	 * avoid searching the Tag not equivalent.
	 * 
	 * @param target
	 * @param attributes
	 * @return boolean
	 */
	private boolean searchNode(Node target, NamedNodeMap attributes)
	{
		// Nodes without attribute maps, such as text, match only one another.
		if (attributes == null)
			return (target.getAttributes() == null);
		if (target.getAttributes() == null)
			return false;

		for (int i = 0; i < attributes.getLength(); i++)
		{
			// Only plain attributes act as keys; extra attributes on the target do not block a
			// match, and a source with no plain attributes matches any element of the same name.
			if (attributes.item(i).getNodeName().charAt(0) != '_')
			{
				Node attribute = target.getAttributes().getNamedItem(attributes.item(i).getNodeName());
				if (attributes.item(i).getNodeName().equals(NODE_NAME_APPEND)
						|| attributes.item(i).getNodeName().equals(NODE_NAME_REPLACE)
						|| attributes.item(i).getNodeName().equals(NODE_NAME_REMOVE))
					continue;
				if (attribute == null)
					return false;
				else if (!attribute.getNodeValue().equals(attributes.item(i).getNodeValue()))
					return false;
			}
		}
		return true;
	}
	/**
	 * Deep-copies source into the target's document and puts it where target stood, by taking the
	 * next sibling before removal; with no sibling the copy goes last.
	 */
	private void replace(Node target, Node source)
	{
		// importNode to avoid: Wrong document Exception
		Node newNode = target.getOwnerDocument().importNode(source, true);
		
		Node parent = target.getParentNode(); 
		Node sibling = target.getNextSibling();
		parent.removeChild(target);
		
		removeSpecialAttributes(newNode);
		
		if (sibling != null)
			parent.insertBefore(newNode, sibling);
		else
		    parent.appendChild(newNode);
	}
		
	private void remove(Node target)
	{
		Node parent = target.getParentNode(); 
		parent.removeChild(target);
	}

	/**
	 * Remove _Append, _Remove and _Replace attributes of the newNode after a replace or append.
	 * @param newNode
	 */
	private void removeSpecialAttributes(Node newNode)
	{
		for (int i = 0; i < newNode.getAttributes().getLength(); i++)
		{
		  if ( newNode.getAttributes().item(i).getNodeName().equals(NODE_NAME_APPEND))
			  newNode.getAttributes().removeNamedItem(NODE_NAME_APPEND);
		  else if ( newNode.getAttributes().item(i).getNodeName().equals(NODE_NAME_REMOVE))
				  newNode.getAttributes().removeNamedItem(NODE_NAME_REMOVE);
		  else if ( newNode.getAttributes().item(i).getNodeName().equals(NODE_NAME_REPLACE))
			  newNode.getAttributes().removeNamedItem(NODE_NAME_REPLACE);
		}
	}

	/**
	 * True only when the attribute exists and its trimmed value equals "true" in any case.
	 */
	private boolean getAttributeBoolean(Node s, String attr)
	{
		if (s != null && s.getAttributes() != null)
		{
			Node named = s.getAttributes().getNamedItem(attr);
			return named != null && named.getNodeValue() != null && named.getNodeValue().trim().equalsIgnoreCase("true");
		}
		return false;
	}
	/**
	 * Scans the working directory sorted by name. A file qualifies when "hierarchy" appears after
	 * its first character, it starts with the prefix, ends with EXT, and is neither the base nor
	 * the generated file; e.g. "Config.hierarchy.store.xml" for prefix "Config". Files that fail
	 * to parse are skipped.
	 */
	private List<Document> listChildren()
	{
		List<Document> children = new ArrayList<Document>();

		String dir[] = (new File(".")).list();
		assert (dir != null);
		Arrays.sort(dir);
		for (int i = 0; i < dir.length; i++)
		{
			if (dir[i].toString().indexOf("hierarchy") > 0)
			{
				if (dir[i].startsWith(fileName) && !dir[i].equals(fileName + EXT) && dir[i].endsWith(EXT)
						&& dir[i].indexOf(fileNameOutput) < 0)
				{
					Log.group(getClass()).info("Adding Document = " + dir[i]);
					Document doc = parseXml(new File(dir[i]));
					if (doc != null)
						children.add(doc);
				}
			}
		}
		return children;
	}

	/**
	 * Reads the file as UTF-8; any parse or I/O failure is logged as fatal, calls eventStop(0) and
	 * returns null.
	 */
	private Document parseXml(File file)
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis, encoding);

			InputSource is = new InputSource(isr);

			return (db.parse(is));
		}
		catch (ParserConfigurationException e)
		{
			Log.stackTrace(Level.FATAL, getClass(), "Error in configuration file, POS will exit.", e);
			Engine.getInstance().eventStop(0);
		}
		catch (SAXException e)
		{
			Log.stackTrace(Level.FATAL, getClass(), "Error in configuration file, POS will exit.", e);
			Engine.getInstance().eventStop(0);
		}
		catch (IOException e)
		{
			Log.stackTrace(Level.FATAL, getClass(), "Error in configuration file, POS will exit.", e);
			Engine.getInstance().eventStop(0);
		}
		return null;
	}

	/**
	 * Serializes into memory and decodes with the same encoding; returns null if serialization
	 * fails.
	 */
	public String format(Document xml, boolean indent)
	{
		try
		{
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			format(xml, indent, out);
			String result = out.toString(encoding);
			out.close();
			return result;
		}
		catch (Exception e)
		{
			Log.group(getClass()).error(e);
		}
		return null;

	}

	public void format(Document doc, boolean indent, OutputStream out) throws Exception
	{
		TransformerFactory tfactory = TransformerFactory.newInstance();

		try
		{
			Transformer serializer;

			serializer = tfactory.newTransformer();

			serializer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			serializer.setOutputProperty(OutputKeys.ENCODING, encoding);
			// Processor-specific output key setting the indentation width to two spaces.
			serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

			serializer.transform(new DOMSource(doc), new StreamResult(out));

		}
		catch (TransformerException e)
		{
			// this is fatal, just dump the stack and throw a runtime exception
			e.printStackTrace();

			throw new RuntimeException(e);
		}
	}
}
