/*
 * Runs direct EFT requests through IEft.directTef. Inputs are name/value pairs, and fields whose
 * name has a dot after the first character are packed into one encoded additional-data field; the
 * request code is then appended. Responses come back as "name=>value" strings, which FieldMap
 * parses, and any additional-data field is expanded back into separate entries. createMap performs
 * the same expansion on an already received response, while eliminateAdditionalData packs a
 * response array the other way.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EftDirect {
  /**
   * Name of the field that holds the encoded block of dotted fields, in both requests and
   * responses.
   */
  public static final String F_ADDITIONAL_DATA = "additional_data";
  public static final String F_CODE_TRANSACTION = "codTransaccion";
  public static final String F_CATEGORIA_RESPUESTA = "categoriaRsp";
  public static final String F_CODIGO_ERROR = "codigoError";

  /**
   * When true, direct logs every input pair, output name and response line at debug level.
   */
  public static boolean debug = true;

  private final IEft eft;

  public EftDirect(IEft eft) {
    this.eft = eft;
  }

  public IEft getEft() {
    return eft;
  }

  public static class FieldMap {
    private static final String SEPARATOR = "=>";

    private final Map<String, String> map = new HashMap<String, String>();

    public FieldMap(String[] fields) {
      for (int i = 0; i < fields.length; i++) {
        // Splits on every "=>", so only the first two parts are used: "a=>b=>c" stores a -> b.
        // Strings without a separator are skipped, and a repeated name keeps the last value.
        String value[] = fields[i].split(SEPARATOR);
        if (value.length >= 2) {
          map.put(value[0], value[1]);
        }
      }
    }

    public String[] getFields() {
      String[] str = new String[map.keySet().size()];
      return map.keySet().toArray(str);
    }

    public void setField(String name, String value) {
      map.put(name, value);
    }

    /**
     * Tries the names in order and returns the first value present, or null if none is found.
     */
    public String get(String name1, String name2) {
      String tmp = get(name1);
      if (tmp != null) {
        return tmp;
      } else {
        return get(name2);
      }
    }

    public String get(String name1, String name2, String name3, String name4) {
      String tmp = get(name1);
      if (tmp != null) {
        return tmp;
      } else {
        return get(name2, name3, name4);
      }
    }

    public String get(String name1, String name2, String name3) {
      String tmp = get(name1);
      if (tmp != null) {
        return tmp;
      } else {
        return get(name2, name3);
      }
    }

    public String get(String name) {
      return map.get(name);
    }

    /**
     * Indexed fields are stored under name[num]; e.g. get("plan", 2) reads "plan[2]".
     */
    public String get(String name, int num) {
      return map.get(name + "[" + Integer.toString(num) + "]");
    }

    public int getInteger(String name, int num) {
      return getInteger(name + "[" + Integer.toString(num) + "]");
    }

    public char getChar(String name, int num) {
      return getChar(name + "[" + Integer.toString(num) + "]");
    }

    public float getFloat(String name, int num) {
      return getFloat(name + "[" + Integer.toString(num) + "]");
    }

    /**
     * Returns the first character of the trimmed value, or a space when the field is missing or
     * blank.
     */
    public char getChar(String name) {
      char ret = ' ';

      Object value = get(name);
      if (value != null) {
        if (value instanceof Character) {
          return (Character)value;
        } else if (value instanceof String) {
          String tmp = (String)value;
          tmp = tmp.trim();
          if (tmp.length() > 0) {
            ret = tmp.charAt(0);
          }
        }
      }

      return ret;
    }

    /**
     * A missing or blank field yields 0; non-numeric text throws NumberFormatException from
     * Integer.parseInt.
     */
    public int getInteger(String name) {
      int ret = 0;

      Object value = get(name);
      if (value != null) {
        if (value instanceof Integer) {
          ret = (Integer)value;
        } else if (value instanceof String) {
          if (((String)value).trim().length() > 0) {
            ret = Integer.parseInt(((String)value).trim());
          }
        }
      }

      return ret;
    }

    /**
     * Same as getInteger(name), but a missing or blank field yields defaultValue; a null
     * defaultValue throws NullPointerException when unboxed.
     */
    public int getInteger(String name, Integer defaultValue) {
      int ret = defaultValue;

      Object value = get(name);
      if (value != null) {
        if (value instanceof Integer) {
          ret = (Integer)value;
        } else if (value instanceof String) {
          if (((String)value).trim().length() > 0) {
            ret = Integer.parseInt(((String)value).trim());
          }
        }
      }

      return ret;
    }

    /**
     * Returns null when the field is missing or its text does not match format; a new
     * SimpleDateFormat is built on each call.
     */
    public Date getDate(String name, String format) {
      Date ret = null;

      String value = get(name);
      if (value != null) {
        try {
          return new SimpleDateFormat(format).parse(value);
        } catch (ParseException ex) {
          return null;
        }
      }

      return ret;
    }

    /**
     * A missing field yields 0; blank or non-numeric text throws NumberFormatException.
     */
    public float getFloat(String name) {
      float ret = 0.0f;

      Object value = get(name);
      if (value != null) {
        if (value instanceof Float) {
          ret = (Float)value;
        } else if (value instanceof String) {
          ret = Float.parseFloat((String)value);
        }
      }

      return ret;
    }

    /**
     * Inverse of the constructor: emits "name=>value" for each entry in HashMap iteration order,
     * which is unspecified.
     */
    public String[] toArray() {
      Object[] entrySet = map.entrySet().toArray();
      String[] ss = new String[entrySet.length];
      for (int i = 0; i < entrySet.length; i++) {
        @SuppressWarnings("unchecked")
        Map.Entry<String, String> entry = (Map.Entry<String, String>)entrySet[i];
        ss[i] = entry.getKey().toString() + SEPARATOR + entry.getValue().toString();
      }
      return ss;
    }
  }

  /**
   * Keeps the encoded field and adds each decoded entry as its own field; a decoded name
   * overwrites a top-level field with the same name.
   */
  public static FieldMap createMap(String[] fields, String[] response) {
    FieldMap map = new FieldMap(response);
    String additionalDataValue = map.get(F_ADDITIONAL_DATA);
    EftAdditionalData additionalData = new EftAdditionalData();
    if (additionalDataValue != null) {
      additionalData.clearFields();
      additionalData.decode(additionalDataValue);

      Object[] entrySet = additionalData.entrySet().toArray();
      for (int i = 0; i < entrySet.length; i++) {
        @SuppressWarnings("unchecked")
        Map.Entry<String, String> entry = (Map.Entry<String, String>)entrySet[i];
        map.setField(entry.getKey().toString(), entry.getValue().toString());
      }
    }

    return map;
  }

  /**
   * Returns null when inFields and in differ in length, or when the backend returns no response
   * lines.
   */
  public FieldMap direct(int req, String[] inFields, String[] in, String[] outFields) {

    Log.group(getClass()).debug("EftDirect: " + req);
    if (inFields.length == in.length) {
      EftAdditionalData additionalData = new EftAdditionalData();

      List<String> fields = new ArrayList<String>();
      List<String> values = new ArrayList<String>();

      // Empty fields are skipped; dotted names go into the additional data block
      for (int i = 0; i < inFields.length; i++) {
        if (inFields[i] == null || in[i] == null || in[i].length() <= 0) {

        } else if (isAdditionalField(inFields[i])) {
          additionalData.setString(inFields[i], in[i]);
        } else {
          fields.add(inFields[i]);
          values.add(in[i]);
        }
      }

      // The request code is always sent, appended after the caller's fields.
      fields.add(F_CODE_TRANSACTION);
      values.add(Integer.toString(req));

      // The additional-data field is sent only if at least one dotted field had a non-empty value.
      if (additionalData.size() > 0) {
        fields.add(F_ADDITIONAL_DATA);
        values.add(additionalData.encode());
      }

      String[] fieldArray = new String[fields.size()];
      String[] inArray = new String[fields.size()];

      fields.toArray(fieldArray);
      values.toArray(inArray);

      if (debug) {
        for (int i = 0; i < fieldArray.length; i++) {
          Log.group(getClass()).debug("Input: " + fieldArray[i] + "=>" + inArray[i]);
        }
        for (int i = 0; i < outFields.length; i++) {
          Log.group(getClass()).debug("Output: " + outFields[i]);
        }
      }

      // The backend receives the packed names and values plus the wanted output names; its reply
      // lines are parsed as "name=>value".
      String[] response = eft.directTef(5, fieldArray, inArray, outFields);
      if (response != null && response.length > 0) {
        if (debug) {
          for (int i = 0; i < response.length; i++) {
            Log.group(getClass()).debug("Response: " + response[i]);
          }
        }

        FieldMap map = new FieldMap(response);
        String additionalDataValue = map.get(F_ADDITIONAL_DATA);
        if (additionalDataValue != null) {
          // Reuses the request's additional-data object, cleared first so decoding starts from an
          // empty set.
          additionalData.clearFields();
          additionalData.decode(additionalDataValue);

          Object[] entrySet = additionalData.entrySet().toArray();
          for (int i = 0; i < entrySet.length; i++) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry<String, String>)entrySet[i];
            map.setField(entry.getKey().toString(), entry.getValue().toString());
          }
        }

        return map;
      } else {
        Log.group(getClass()).error("DirectEft: Response error");
      }
    }

    return null;
  }

  /**
   * Non-empty dotted fields are re-encoded into one additional_data entry, other non-empty fields
   * stay as "name=>value", and empty fields are dropped. The additional_data entry is appended
   * even when no dotted field exists.
   */
  public static String[] eliminateAdditionalData(String[] response) {
    FieldMap map = new FieldMap(response);
    String[] fields = map.getFields();

    EftAdditionalData additionalData = new EftAdditionalData();
    List<String> responses = new ArrayList<String>();

    for (int i = 0; i < fields.length; i++) {
      if (map.get(fields[i]) == null || map.get(fields[i]).length() <= 0) {

      } else if (isAdditionalField(fields[i])) {
        additionalData.setString(fields[i], map.get(fields[i]));
      } else {
        responses.add(fields[i] + "=>" + map.get(fields[i]));
      }
    }

    responses.add(F_ADDITIONAL_DATA + "=>" + additionalData.encode());

    String[] tmp = new String[responses.size()];
    responses.toArray(tmp);

    return tmp;
  }

  /**
   * Requires a dot after the first character: "card.type" is an additional field, while ".x" and
   * "amount" are not.
   */
  private static boolean isAdditionalField(String fieldName) {
    return fieldName.indexOf('.') > 0;
  }
}
