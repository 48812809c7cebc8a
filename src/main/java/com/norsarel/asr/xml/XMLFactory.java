package com.norsarel.asr.xml;

import com.norsarel.jutils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Static helpers only; each call builds a new JAXBContext from the package of the given class, so
 * any class in the generated package selects the same context.
 */
public final class XMLFactory {

  /**
   * No se pueden crear instancias de esta clase
   */
  private XMLFactory() {
  }

  /**
   * El nombre de la clase en esta caso, es el nombre de un package, la misma
   * generada por JAXB
   * @param className
   *          Paquete a utilizar para la lectura
   * @param xmlFileName
   *          Nombre del archivo XML en el FileSystem
   * @return Clase Raiz ya unmarshall o null si existe una exception
   */
  public static Object unmarshallFromFile(final Class className,
      final String xmlFileName) {
    try {
      final File f = new File(xmlFileName);
      final JAXBContext context =
          JAXBContext.newInstance(className.getPackage().getName());
      final Unmarshaller unmarshaller = context.createUnmarshaller();
      return unmarshaller.unmarshal(f);
    } catch (JAXBException e) {
      Log.group(XMLFactory.class).error(e);
      Log.group(XMLFactory.class).error("Error, file name = " + xmlFileName);
      // Callers get null instead of an exception and must check for it; the error and the file
      // name are logged first.
      return null;
    }
  }

  /**
   * El nombre de la clase en esta caso, es el nombre de un package, la misma
   * generada por JAXB
   * @param className
   *          Nombre de la raiz
   * @param xmlString
   *          String temporal
   * @return Clase raiz ya unmarshall o null si existe una exception.
   */
  public static Object unmarshallFromString(final Class className,
      final String xmlString) {
    try {
      final JAXBContext context =
          JAXBContext.newInstance(className.getPackage().getName());
      final Unmarshaller unmarshaller = context.createUnmarshaller();
      // getBytes() uses the platform default charset, so characters outside it may be altered
      // before parsing.
      return unmarshaller.unmarshal(new ByteArrayInputStream(xmlString
          .getBytes()));
    } catch (JAXBException e) {
      Log.group(XMLFactory.class).error(e);
      // The whole XML text is logged between quotes, so large messages produce large log lines.
      Log.group(XMLFactory.class).error("\'" + xmlString + "\'");
      return null;
    }
  }

  /**
   * Marshall de una clase JAXB hacia un String a partir del nombre de la clase
   * y su raiz correspondiente
   * @param clss
   *          Nombre de la clase
   * @param root
   *          Clase raiz
   * @return Null o el String marshall
   */
  public static String marshallToString(final Class clss, final Object root) {
    try {
      final JAXBContext context =
          JAXBContext.newInstance(clss.getPackage().getName());

      final Marshaller marshaller = context.createMarshaller();
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      marshaller.marshal(root, out);
      // toString() decodes with the platform default charset, matching what the marshaller wrote
      // only when the defaults agree.
      return out.toString();
    } catch (JAXBException e) {
      Log.group(XMLFactory.class).error(e);
      return null;
    }
  }
}
