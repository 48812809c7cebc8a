/*
 * Gson adapters that turn an XMLGregorianCalendar into a JSON string and back. Serializer and
 * Deserializer are registered separately and share no state, so either can be used alone.
 */
package com.norsarel.asr;

import java.lang.reflect.Type;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Gson adapters that write an XMLGregorianCalendar as its lexical XML text (e.g.
 * "2024-01-31T23:59:59") and read it back from that text.
 */
public class XMLGregorianCalendarConverter
{
  public static class Serializer implements JsonSerializer<XMLGregorianCalendar>
  {
    public JsonElement serialize(XMLGregorianCalendar src, Type typeOfSrc, JsonSerializationContext context)
    {
      // toXMLFormat writes only the fields that are set, so a date-only value is written as just
      // the date and is read back the same way.
      return new JsonPrimitive(src.toXMLFormat());
    }
  }

  public static class Deserializer implements JsonDeserializer<XMLGregorianCalendar>
  {
    public XMLGregorianCalendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException
    {
      try {
        // A new DatatypeFactory is looked up on each call. Text that is not a valid XML date or
        // time makes newXMLGregorianCalendar throw IllegalArgumentException, which is caught
        // below.
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(json.getAsString());
      } catch (DatatypeConfigurationException e) {
        // A factory that cannot be created is reported as a JsonParseException too, so callers
        // handle a single exception type.
        throw new JsonParseException(e);
      } catch (IllegalArgumentException e) {
        throw new JsonParseException(e);
      }
    }
  }
}
