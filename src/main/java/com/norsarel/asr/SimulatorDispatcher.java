/*
 * Simulates method results from an XML dispatcher file and the fields callers have recorded.
 * Callers store fields under "input.", "output." or "internal." key prefixes. process reloads the
 * dispatcher file when its modification time has advanced and takes the file named by the first
 * grep whose conditions all match the fields. For a FileReturn request that file's text is
 * returned as is. Otherwise the file is parsed as XML, and the child named after the method drives
 * logging, a dump to dispatcher.dat, a pause, field updates, a call counter, an optional
 * reflectively built exception and the return value.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.simulator_dispatcher.And;
import com.norsarel.asr.xml.simulator_dispatcher.Dispatcher;
import com.norsarel.asr.xml.simulator_dispatcher.Grep;
import com.norsarel.jutils.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SimulatorDispatcher {
   // Class Properties
   private Dispatcher dispatcher;
   /**
    * Modification time of the dispatcher file at its last load; loadIfModified compares against
    * it.
    */
   private long time;
   /**
    * Keys carry the type prefix from typeToString. When staticFields is false, a repeated field
    * gets a numbered key such as "input.amount.1".
    */
   private final Map<String, String> fields = new HashMap<String, String>(); // <String:
                                                                             // Field
                                                                             // Name,
                                                                             // String:
                                                                             // Value>
   private final Map<String, Integer> indexes = new HashMap<String, Integer>(); // <String:
                                                                                // Field
                                                                                // Name,
                                                                                // Integer:
                                                                                // Index>
   private final String path;
   /**
    * exceptionClass and exceptionTypes are parallel arrays: index i gives an exception class and
    * the constructor parameter types used to build it.
    */
   private final File file;
   private final Class[][] exceptionTypes;
   private final Class[] exceptionClass;
   /**
    * When true, setField overwrites a field instead of storing repeats under numbered keys.
    */
   private final boolean staticFields;
   // Field types
   public final static Integer FT_INTERNAL = new Integer(0);
   public final static Integer FT_IN = new Integer(1);
   public final static Integer FT_OUT = new Integer(2);

   // Local Declarations
   public static class FileReturn {
   }

   /**
    * Pairs whether a method node existed with the value taken from its "return" attribute.
    */
   private static class Found {
      private final boolean found;
      private final Object value;

      public Found(boolean found, Object value) {
         this.found = found;
         this.value = value;
      }
   }

   /**
    * The dispatcher file is loaded right away, so it must exist and parse here. path is prepended
    * to every file name exactly as given, so it normally ends with a separator.
    */
   public SimulatorDispatcher(boolean staticFields, final String path, final String filename,
         Class[] exceptionClass, Class[][] exceptionTypes) {
      this.staticFields = staticFields;
      this.path = path;
      this.file = new File(path + filename);
      this.exceptionTypes = exceptionTypes;
      this.exceptionClass = exceptionClass;
      this.load();
   }

   // Member Methods
   private void load() {
      Log.group(getClass()).info("Loading Dispatcher File: " + file.getAbsolutePath());
      dispatcher = (Dispatcher) XmlParser.unmarshall(Dispatcher.class, file, true);
      // The time is read after parsing, so a later change to the file triggers a reload on the
      // next process call.
      time = file.lastModified();
   }

   private void loadIfModified() {
      // Loads when nothing has been loaded yet, or when the file's time is later than the recorded
      // one.
      if (dispatcher == null) {
         load();
      } else {
         if (file.lastModified() > time) {
            load();
         }
      }
   }

   /**
    * Maps each field-type constant, by identity, to its key prefix; any other Integer yields null.
    */
   private String typeToString(Integer type) {
      if (type == FT_IN) {
         return "input.";
      } else {
         if (type == FT_OUT) {
            return "output.";
         } else {
            if (type == FT_INTERNAL) {
               return "internal.";
            }
         }
      }
      return null;
   }

   private boolean isTypeKey(String key, Integer type) {
      return key.startsWith(typeToString(type));
   }

   public void setField(String field, String value) {
      setField(field, value, FT_IN);
   }

   public void setStaticField(String field, String value, Integer type) {
      fields.put(typeToString(type) + field, value);
   }

   /**
    * Example with staticFields false: the first setField("amount", "5") stores "input.amount". A
    * second call stores "input.amount.2"? No: it stores "input.amount.1", and a third stores
    * "input.amount.2". The base key keeps the first value. With staticFields true, each call
    * overwrites "input.amount".
    */
   public void setField(String field, String value, Integer type) {
      if (staticFields || fields.get(typeToString(type) + field) == null) {
         fields.put(typeToString(type) + field, value);
      } else {
         if (indexes.get(typeToString(type) + field) == null) {
            indexes.put(typeToString(type) + field, new Integer(0));
         }
         int index = indexes.get(typeToString(type) + field).intValue() + 1;
         indexes.put(typeToString(type) + field, new Integer(index));
         fields.put(typeToString(type) + field + "." + index, value);
      }
   }

   /*
    * Get field value of "real" fieldname
    */
   private String getField(String field) {
      // Takes a complete key, prefix included, exactly as stored. match uses it, so grep
      // conditions must name full keys such as "input.amount".
      return fields.get(field);
   }

   /*
    * Get field prepending the field name with "internal." | "input." | "output."
    */
   public String getField(String field, Integer type) {
      // A value starting with '#' refers to another field: "#total" resolves to the field "total"
      // of the same type, and chains of such references are followed recursively.
      String value = fields.get(typeToString(type) + field);
      if (value != null && value.length() > 0 && value.charAt(0) == '#') {
         // I am a pointer
         return getField(value.substring(1), type);
      } else {
         return value;
      }
   }

   /**
    * Also drops the repeat counters and the method call counts kept under internal keys.
    */
   public void clear() {
      fields.clear();
      indexes.clear();
   }

   /**
    * Errors during lookup or processing are logged and swallowed, giving null. Null also results
    * when no grep matches, the file is missing or the XML cannot be parsed. The only exception
    * rethrown is one built from a "throw" attribute.
    */
   public Object process(String methodName, Class returnType) throws Exception {
      Log.group(getClass()).debug("Process: " + methodName);
      Exception exception = null;
      try {
         loadIfModified();
         // Find matching attributes
         String filename = matchFileName();
         if (filename != null) {
            filename = path + filename;
            Log.group(getClass()).debug("Found Match: " + filename);
            // Method to get simple file string
            if (returnType.equals(FileReturn.class)) {
               return loadStringFile(filename);
            } else {
               if (!(new File(filename)).exists()) {
                  Log.group(getClass()).error("File not found: " + filename);
               } else {
                  Node d = DomUtil.parseXmlDom(filename);
                  if (d == null) {
                     Log.group(getClass()).error("Cannot parse xml document: " + filename);
                  } else {
                     // The order matters. log and output record the fields before updateFields
                     // changes them, and the call counter is increased before the throw check, so
                     // calls that throw are counted too.
                     d = DomUtil.searchChildNode(d, methodName);
                     log(d);
                     output(methodName, d);
                     delay(d);
                     updateFields(d);
                     createMethodCount(methodName, d);
                     // The exception is returned rather than thrown so that the catch below does
                     // not swallow it; it is rethrown after the try.
                     exception = throwException(d);
                     if (exception == null) {
                        Found found = getReturnValue(d, returnType);
                        if (!found.found) {
                           return null;
                        } else {
                           return found.value;
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         Log.stackTrace(Level.ERROR, this.getClass(), e);
      }
      if (exception != null) {
         throw exception;
      }
      return null;
   }

   /**
    * Reads the whole file in 1024-character chunks with the platform default charset. Any error is
    * logged and gives null.
    */
   private String loadStringFile(String filename) {
      FileReader reader = null;
      try {
         reader = new FileReader(new File(filename));
         StringBuffer buffer = new StringBuffer();
         char[] cbuf = new char[1024];
         int len;
         while ((len = reader.read(cbuf)) > 0) {
            buffer.append(new String(cbuf, 0, len));
         }
         return buffer.toString();
      } catch (Exception e) {
         Log.group(getClass()).info(e);
         return null;
      } finally {
         if (reader != null) {
            try {
               reader.close();
            } catch (IOException e) {
               Log.group(getClass()).info(e);
            }
         }
      }
   }

   /**
    * With method-count set, a counter is kept under "internal.$<method>.count". It starts at "0"
    * and is incremented before it is stored, so the first call stores "1" and the third stores
    * "3". setStaticField overwrites whatever staticFields says.
    */
   private void createMethodCount(String methodName, Node d) {
      if (DomUtil.getAttributeAsBoolean(d, "method-count")) {
         String methodCount = "$" + methodName + ".count";
         if (getField(methodCount, FT_INTERNAL) == null) {
            setStaticField(methodCount, "0", FT_INTERNAL);
         }
         setStaticField(methodCount, Integer.toString(Integer
               .parseInt(getField(methodCount, FT_INTERNAL)) + 1), FT_INTERNAL);
      }
   }

   private void delay(Node d) {
      // Pause length in milliseconds. An interrupt only ends the pause early.
      int sleep = DomUtil.getAttributeAsInteger(d, "sleep", 0);
      if (sleep > 0) {
         try {
            Thread.sleep(sleep);
         } catch (InterruptedException e) {
         }
      }
   }

   private void updateFields(Node d) {
      if (d != null) {
         // Each element under a "set" child is stored as an output field, named by the element and
         // valued by its text, with normal repeat numbering. Only when there is no "set" child
         // does a "clear" child wipe all fields.
         Node data = DomUtil.searchChildNode(d, "set");
         if (data != null) {
            Element[] elementList = DomUtil.getElementNodeList(data);
            for (int i = 0; i < elementList.length; i++) {
               setField(elementList[i].getNodeName(), DomUtil.getElementNodeValue(elementList[i]),
                     FT_OUT);
            }
         } else {
            data = DomUtil.searchChildNode(d, "clear");
            if (data != null) {
               clear();
            }
         }
      }
   }

   private void log(Node d) {
      // "debug" logs only input fields, while "debug-all" logs every stored field.
      if (d != null
            && (DomUtil.getAttributeAsBoolean(d, "debug") || DomUtil.getAttributeAsBoolean(d,
                  "debug-all"))) {
         Object[] entrySet = fields.entrySet().toArray();
         for (int i = 0; i < entrySet.length; i++) {
            String key = (String) ((Map.Entry) entrySet[i]).getKey();
            if (DomUtil.getAttributeAsBoolean(d, "debug-all") || isTypeKey(key, FT_IN)) {
               Log.group(getClass()).info(
                     key + " = "
                           + ((Map.Entry) entrySet[i]).getValue());
            }
         }
      }
   }

   private void output(String methodName, Node d) {
      if (d != null && DomUtil.getAttributeAsBoolean(d, "output")) {
         this.output(methodName);
      }
   }

   /**
    * Appends a header, a timestamp and each input field as key=value to dispatcher.dat under path.
    * Fields come out in the map's unspecified order.
    */
   public void output(String methodName) {
      Log.group(getClass()).info("Simulator Do Output");
      this.append(methodName + " -----------------------------------\r\n");
      // Set Date
      String date = new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(GregorianCalendar
            .getInstance().getTime());
      this.append("Date=" + date + "\r\n");
      Object[] entrySet = fields.entrySet().toArray();
      for (int i = 0; i < entrySet.length; i++) {
         String key = (String) ((Map.Entry) entrySet[i]).getKey();
         if (isTypeKey(key, FT_IN)) {
            this.append(key + "="
                  + ((Map.Entry) entrySet[i]).getValue() + "\r\n");
         }
      }
   }

   /**
    * Opens the file in append mode and closes it on each call. Errors are logged and not passed
    * on.
    */
   private void append(String str) {
      try {
         FileWriter writer = new FileWriter(path + "dispatcher.dat", true);
         writer.write(str);
         writer.close();
      } catch (Exception e) {
         Log.group(getClass()).error(e);
      }
   }

   /**
    * A "return" attribute is converted to Integer or String according to the requested type; any
    * other type gives null. A non-numeric value for Integer throws, and process catches that and
    * returns null.
    */
   private Found getReturnValue(Node d, Class type) {
      if (d != null) {
         if (d.getAttributes().getNamedItem("return") != null) {
            String value = d.getAttributes().getNamedItem("return").getNodeValue();
            if (type.equals(Integer.class)) {
               return new Found(true, new Integer(value));
            } else {
               if (type.equals(String.class)) {
                  return new Found(true, value);
               }
            }
         }
         return new Found(true, null);
      } else {
         return new Found(false, null);
      }
   }

   private Exception throwException(Node d) {
      // The attribute has the form "Name(arg1;arg2)". For example, "com.x.BadState(12;text)" gives
      // the class name "com.x.BadState" and the arguments ["12", "text"]. A value without
      // parentheses makes substring throw, which process logs before returning null.
      if (d != null && d.getAttributes().getNamedItem("throw") != null) {
         String exc = d.getAttributes().getNamedItem("throw").getNodeValue();
         if (exc == null) {
            return null;
         } else {
            Object[] args = createExcpetionArguments(exc.substring(0, exc.indexOf('(')), exc
                  .substring(exc.indexOf('(') + 1, exc.indexOf(')')).split(";"));
            return createExceptionInstance(exc.substring(0, exc.indexOf('(')), args);
         }
      }
      return null;
   }

   /**
    * Builds one argument per configured parameter type: Integer values are parsed and String
    * values are passed through. Surplus parameters, and those of other types, stay null. A class
    * that is not configured gives an empty array.
    */
   private Object[] createExcpetionArguments(String className, String[] args) {
      int index = searchException(className);
      if (index >= 0) {
         Object[] as = new Object[exceptionTypes[index].length];
         for (int i = 0; i < exceptionTypes[index].length; i++) {
            if (i < args.length) {
               if (exceptionTypes[index][i].equals(Integer.class)) {
                  as[i] = new Integer(args[i]);
               } else if (exceptionTypes[index][i].equals(String.class)) {
                  as[i] = args[i];
               }
            }
         }
         return as;
      }
      return new Object[] {};
   }

   /**
    * Looks up the configured constructor with exactly the configured parameter types. If
    * construction fails, it is logged and null is returned, so process continues to a normal
    * return value.
    */
   private Exception createExceptionInstance(String className, Object[] args) {
      int index = searchException(className);
      Exception instance = null;
      if (index >= 0) {
         try {
            Class<? extends Exception> classInputClass = Class.forName(
                  exceptionClass[index].getName()).asSubclass(Exception.class);
            Constructor<? extends Exception> ctor = classInputClass
                  .getConstructor(exceptionTypes[index]);
            instance = ctor.newInstance(args);
         } catch (Exception e) {
            Log.stackTrace(Level.ERROR, this.getClass(),
                  "While creating instance of class " + Arrays.toString(exceptionClass), e);
         }
      }
      return instance;
   }

   /**
    * Compares against fully qualified class names; -1 means the class is not configured.
    */
   private int searchException(String className) {
      for (int i = 0; i < this.exceptionClass.length; i++) {
         if (exceptionClass[i].getName().equals(className)) {
            return i;
         }
      }
      return -1;
   }

   private String matchFileName() {
      // Greps are tried in document order and the first match wins.
      for (int i = 0; i < dispatcher.getGrep().size(); i++) {
         Grep grep = dispatcher.getGrep().get(i);
         if (match(i, grep)) {
            return grep.getFileName();
         }
      }
      return null;
   }

   private boolean match(int index, Grep grep) {
      if (grep.isDebug()) {
         Log.group(getClass()).debug("Trying to Match[" + index + "]: " + grep.getFileName());
      }
      // Each condition is checked in turn. A missing field fails unless the condition is optional.
      // A present field passes outright with "any", fails with "not", and otherwise must equal the
      // value exactly. An empty condition list always matches.
      for (int i = 0; i < grep.getAnd().size(); i++) {
         And and = grep.getAnd().get(i);
         String value = getField(and.getField());
         if (value == null && !and.isOptional()) {
            return false;
         }
         if (value != null && !and.isAny()) {
            if (and.isNot()) {
               return false;
            }
            if (value.equals(and.getValue())) {
               if (grep.isDebug()) {
                  Log.group(getClass()).debug("Match Field: " + and.getField());
               }
            } else {
               return false;
            }
         }
      }
      return true;
   }

   public String[] getFieldAsArray(String field, Integer type) {
      // Resolves '#' references first, then splits on ';'. For example, "a;b" becomes ["a", "b"].
      // An absent field gives null.
      if (getField(field, type) != null) {
         return getField(field, type).split(";");
      }
      return null;
   }

   @Override
   public String toString() {
      // Lists each field as key=value followed by ", ", in the map's unspecified order.
      String tmp = "";
      Object[] entrySet = fields.entrySet().toArray();
      for (int i = 0; i < entrySet.length; i++) {
         tmp = tmp + ((Map.Entry) entrySet[i]).getKey() + "="
               + ((Map.Entry) entrySet[i]).getValue() + ", ";
      }
      return tmp;
   }

   public void saveValue(String field, String value, Integer type) {
      // Appends the prefixed key=value to dispatcher.dat without a line ending.
      this.append(typeToString(type) + field + "=" + value);
   }
}
