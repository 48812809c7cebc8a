package com.norsarel.asr;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.norsarel.jutils.Log;

/**
 * Static DOM helpers for the simulators and the DP log: parsing, pretty printing, child search and
 * typed attribute reading. Every getter accepts a null node and then answers the default.
 */
public class DomUtil
{
  /** Parses an XML file; null when it cannot be read or parsed. */
  public static Node parseXmlDom(String fileName)
  {
    try {
      // Read or parse errors are logged with the file name.
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
    } catch (Exception e) {
      Log.group(DomUtil.class).error(fileName + ": " + e);
      return null;
    }
  }

  /** The first element below node (depth first) with the given name, or null. */
  public static Node searchChildNode(Node node, String name)
  {
    if (node == null)
      return null;
    NodeList children = node.getChildNodes();
    // Direct children are checked first, so a direct match wins over a deeper one found earlier in
    // document order.
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
        return child;
    }
    // Then each child is searched in turn, depth first.
    for (int i = 0; i < children.getLength(); i++) {
      Node found = searchChildNode(children.item(i), name);
      if (found != null)
        return found;
    }
    return null;
  }

  private static String getAttribute(Node node, String name)
  {
    if (node == null)
      return null;
    NamedNodeMap attributes = node.getAttributes();
    if (attributes == null)
      return null;
    Node attribute = attributes.getNamedItem(name);
    // Values are trimmed; a missing attribute or a node without attributes gives null.
    return attribute == null ? null : attribute.getNodeValue().trim();
  }

  /** True when the attribute is "true" or "yes" (any case). */
  public static boolean getAttributeAsBoolean(Node node, String name)
  {
    String value = getAttribute(node, name);
    // Any other value, and a missing attribute, gives false.
    return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"));
  }

  public static int getAttributeAsInteger(Node node, String name, int defaultValue)
  {
    String value = getAttribute(node, name);
    try {
      // A trimmed value that is not an int or is out of int range gives the default.
      return value == null ? defaultValue : Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** The child elements of node, in document order. */
  public static Element[] getElementNodeList(Node node)
  {
    List<Element> list = new ArrayList<Element>();
    if (node != null) {
      NodeList children = node.getChildNodes();
      for (int i = 0; i < children.getLength(); i++)
        if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
          list.add((Element) children.item(i));
    }
    return list.toArray(new Element[list.size()]);
  }

  public static String getElementNodeValue(Element element)
  {
    // The text of all descendants, concatenated.
    return element == null ? null : element.getTextContent();
  }

  /** The XML text indented, one element a line; the text unchanged when it does not parse. */
  public static String toNiceXml(String xml)
  {
    try {
      // Leading blanks are trimmed since they would make the parse fail before the declaration;
      // null text ends up returned as null.
      Node document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      // Two-space indent, through the xml.apache.org output property.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      StringWriter writer = new StringWriter();
      transformer.transform(new DOMSource(document), new StreamResult(writer));
      return writer.toString();
    } catch (Exception e) {
      // Any parse or transform failure returns the text as given.
      return xml;
    }
  }
}
