package com.norsarel.asr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Authorization-service factory and message of a direct EFT request (EftConnection): the request
 * code, the input field names and values, the output fields wanted, and the response lines
 * ("name=&gt;value") once answered. create(RunTime, statements) builds the request from
 * { Integer req, String[] inFields, String[] in, String[] outFields }; create(String) reads a
 * response as sent back by EftConnection (toString(String[])). Maps are passed to the
 * connection as objects (toString(Object) gives null) and queued serialized.
 */
public abstract class EftMap implements IAuthorizationFactory, Serializable
{
  /**
   * Maps are queued serialized, so changing this id or the fields stops queued maps from being
   * read back.
   */
  private static final long serialVersionUID = 1122111100000000000L;

  /** Separator of the response lines in the text form. */
  static final String LINE_SEPARATOR = "\r\n";

  private int req;
  private String[] inFields;
  private String[] in;
  private String[] outFields;
  private String[] response;

  /** Plain map, as built by this class; subclasses convert it to their own type. */
  private static class Message extends EftMap
  {
    private static final long serialVersionUID = 1L;
  }

  protected void set(int req, String[] inFields, String[] in, String[] outFields, String[] response)
  {
    this.req = req;
    // The arrays are stored as given, not copied; later changes by the caller show in the map.
    this.inFields = inFields;
    this.in = in;
    this.outFields = outFields;
    this.response = response;
  }

  /**
   * The request of the statements; an empty map (isNull) when there are none.
   */
  public Object create(RunTime runtime, Object[] statements)
  {
    Message map = new Message();
    // With fewer than four statements the map stays empty (isNull). The elements must be Integer
    // and String[], or the casts throw ClassCastException.
    if (statements != null && statements.length >= 4) {
      map.set(((Integer) statements[0]).intValue(), (String[]) statements[1], (String[]) statements[2],
          (String[]) statements[3], null);
    }
    return map;
  }

  /**
   * This map's request with the response lines of the text; null text gives no response.
   */
  public Object create(String fieldName)
  {
    Message map = new Message();
    // split drops trailing empty lines; an empty text gives one empty line, not an empty response.
    map.set(req, inFields, in, outFields, fieldName == null ? null : fieldName.split(LINE_SEPARATOR));
    return map;
  }

  public int getReq()
  {
    return req;
  }

  public String[] getInFields()
  {
    return inFields;
  }

  public String[] getIn()
  {
    return in;
  }

  public String[] getOutFields()
  {
    return outFields;
  }

  /** Response lines; an empty array before any response. */
  public String[] getResponse()
  {
    // A new empty array on each call; the response itself is never null for callers.
    return response != null ? response : new String[0];
  }

  /** True while the map holds no request. */
  public boolean isNull()
  {
    // Only inFields decides: a map with a request code but no field names counts as empty.
    return inFields == null;
  }

  /**
   * Value sent for the input field, null when the field is not in the request.
   */
  public String getInputField(String name)
  {
    if (inFields == null || in == null)
      return null;
    // Names and values are paired by index; names past the end of in are never matched, and with
    // duplicate names the first one wins.
    for (int i = 0; i < inFields.length && i < in.length; i++)
      if (name.equals(inFields[i]))
        return in[i];
    return null;
  }

  /** Response lines joined into the text that create(String) reads back. */
  public static String toString(String[] lines)
  {
    StringBuilder sb = new StringBuilder();
    // Inverse of create(String): {"A=>1","B=>2"} gives "A=>1\r\nB=>2". A line containing CR LF
    // would come back as two lines.
    for (int i = 0; i < lines.length; i++) {
      if (i > 0)
        sb.append(LINE_SEPARATOR);
      sb.append(lines[i]);
    }
    return sb.toString();
  }

  /** null: the connection gets the map itself. */
  public String toString(Object auth)
  {
    return null;
  }

  /** Request code, fields and response for the logs. */
  public String toNiceString(Object auth)
  {
    if (!(auth instanceof EftMap))
      return String.valueOf(auth);
    EftMap map = (EftMap) auth;
    StringBuilder sb = new StringBuilder("Req=").append(map.req);
    if (map.inFields != null)
      for (int i = 0; i < map.inFields.length; i++)
        sb.append(' ').append(map.inFields[i]).append("=>").append(map.in != null && i < map.in.length ? map.in[i] : null);
    if (map.response != null)
      sb.append(" Response: ").append(toString(map.response).replace(LINE_SEPARATOR, " "));
    return sb.toString();
  }

  public void write(Object auth, ObjectOutputStream out) throws IOException
  {
    // The presence flag goes first so that a null map round-trips; read must take the same order.
    out.writeBoolean(auth != null);
    if (auth != null)
      out.writeObject(auth);
  }

  public Object read(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    return in.readBoolean() ? in.readObject() : null;
  }
}
