/*
 * Client or server side of a plain TCP text exchange. Configure it with create, then open a link
 * with connect for an outgoing socket or with accept for an already-connected one. Both wrap the
 * socket's input in a reader using the configured encoding and keep its raw output stream. send
 * writes a request and reads a reply framed by STX and ETX, sendNoResponse writes and flushes, and
 * recv reads raw text in several modes. Any I/O failure inside these calls closes the link and
 * nulls the socket, reader and writer, after which sends and receives return null or do nothing
 * until reconnected.
 */
package com.norsarel.asr.ppl;

import com.norsarel.asr.IProtocol;
import com.norsarel.jutils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;

/**
 * Implementation of IProtocol for use TCP Sockets client. Send and
 * receive data to a TCP Server.
 * 
 */
class SimpleTcpProtocol implements IProtocol {

  /**
   * Constructor
   * 
   */
  public SimpleTcpProtocol() {
  }

  /**
   * Set name, encoding and socket timeout; debug is enabled by the
   * "protocol-debug" option
   */

  public void create(String protocolName, Map options, String encoding, int soTimeout) {
    this.name = protocolName;
    this.encoding = encoding;
    this.timeout = soTimeout;
    // Debug is on when the "protocol-debug" key has any non-null value; the field's default of
    // true holds only until create runs.
    debug = (options != null && options.get("protocol-debug") != null);
  }

  /**
   * Accept new connection
   */

  public void accept(Socket serverSocket) {
    this.client = serverSocket;
    try {
      if (debug) {
        Log.group(getClass()).info("Encoding: " + encoding);
      }
      // The timeout applies to each read; in standard Java sockets, 0 means block forever.
      client.setSoTimeout(timeout);
      InputStreamReader stream = new InputStreamReader(client.getInputStream(),
              encoding);
      reader = new BufferedReader(stream);
      writer = client.getOutputStream();
    } catch (Exception e) {
      // A failure here is only logged, so reader or writer may stay null while client is set.
      Log.group(getClass()).error(name + "::" + e);
    }

  }

  public Object getConnection() {
    return null;
  }

  /**
   * Create a copy for each new client accepted
   */
  public IProtocol copy() {
    // The copy carries over only the name; encoding, timeout and debug start at their field
    // defaults, so create or the setters must be called on it before use.
    SimpleTcpProtocol p = new SimpleTcpProtocol();
    p.name = this.name;

    return p;
  }

  public boolean connect(String ip, int port) {
    if (debug) {
      Log.group(getClass()).info(name + "::Connect to " + ip + ":" + port);
    }
    lastMessageSent = false;
    try {
      client = new Socket(ip, port);
      client.setSoTimeout(timeout);
      InputStreamReader stream = new InputStreamReader(client.getInputStream(),
              encoding);
      reader = new BufferedReader(stream);
      writer = client.getOutputStream();
    } catch (Exception e) {
      Log.group(getClass()).error(name + "::" + e);
      // close releases whatever was opened before the failure and resets the fields, so
      // isConnected reports false.
      close();
      return false;
    }
    return true;
  }

  /**
   * Close the data connection
   */

  public void close() {
    if (debug) {
      Log.group(getClass()).info(name + "::Closing connection");
    }
    // Resources are closed in order; an IOException from one skips closing the later ones, but all
    // three fields are still nulled below.
    try {
      if (reader != null) {
        reader.close();
      }
      if (writer != null) {
        writer.close();
      }
      if (client != null) {
        client.close();
      }
    } catch (IOException e) {
      // do nothing
    }
    client = null;
    writer = null;
    reader = null;
  }

  public String send(String request) {
    if (debug) {
      Log.group(getClass()).info(name + "::send \'" + request + "\'");
    }
    lastMessageSent = false;
    if (client != null) {
      try {
        byte[] record = request.getBytes(encoding);
        writer.write(record);
        // Set once the bytes are written, so it stays true even if reading the reply then fails.
        lastMessageSent = true;
        return recvStxEtx();
      } catch (Exception e) {
        if (debug) {
          Log.group(getClass()).warn(name + "::" + e);
        }
        close();
        return null;
      }
    }
    return null;
  }

  public void sendNoResponse(String request) {
    if (debug) {
      Log.group(getClass()).info(
              name + "::send " + request.length() + "\'" + request + "\'");
    }
    lastMessageSent = false;
    if (client != null) {
      try {
        byte[] record = request.getBytes(encoding);
        writer.write(record);
        writer.flush();
        lastMessageSent = true;
        return;
      } catch (Exception e) {
        if (debug) {
          Log.group(getClass()).warn(name + "::" + e);
        }
        close();
      }
    }

  }

  public String recv() {
    return recv(-1);
  }

  /**
   * bytesExpected selects the mode. -1 returns after the first read that delivers data. -2 keeps
   * reading until end of stream or a read exception such as a timeout. A positive count reads
   * until at least that many characters arrive, for example 10 requested with reads of 4 and 8
   * returns 12.
   */
  public String recv(int bytesExpected) {
    if (debug) {
      Log.group(getClass()).info(name + "::recv(" + bytesExpected + ")");
    }
    if (client != null) {
      try {
        int totalSize = 0;
        char[] data = new char[4096];
        StringBuffer rta = new StringBuffer();
        int i = 1;
        try {

          while (i > 0) {
            i = reader.read(data);
            if (debug) {
              Log.group(getClass()).info(name + "::size " + i);
            }
            if (i < 0) {
              break;
            }
            totalSize += i;
            rta.append(data, 0, i);
            if (bytesExpected == -2) {
              continue;
            }
            if (bytesExpected == -1 || totalSize >= bytesExpected) {
              break;
            }
          }
        } catch (Exception e) {
          // In mode -2 a timeout is the normal way to stop, so it is logged only when nothing
          // arrived; other modes rethrow it to the outer handler, which closes the link.
          if (bytesExpected != -2 || (bytesExpected == -2 && totalSize == 0)) {
            Log.group(getClass()).info(name + "::" + e);
          }
          if (bytesExpected != -2) {
            throw e;
          }
        }
        if (debug) {
          Log.group(getClass()).info(name + "::response = " + totalSize);
          Log.group(getClass()).info(name + "::\'" + rta.toString() + "\'");
        }
        // Returns null, not an empty string, when no characters were read.
        return (totalSize == 0) ? null : rta.toString();
      } catch (Exception e) {
        if (debug) {
          Log.group(getClass()).warn(name + "::" + e);
        }
        close();
        return null;
      }
    }
    return null;
  }

  public String recvStxEtx() {
    final char STX = 0x02;
    final char ETX = 0x03;

    if (debug) {
      Log.group(getClass()).info(name + "::recvStxEtx()");
    }
    if (client != null) {
      try {
        int totalSize = 0;
        char[] data = new char[4096];
        StringBuffer rta = new StringBuffer();
        int i = 1;
        try {

          boolean foundEtx = false;
          while (i > 0) {
            i = reader.read(data);

            if (debug) {
              Log.group(getClass()).info(name + "::size " + i);
            }
            // On finding ETX, i becomes its index so only the characters before ETX are appended.
            // For the chunk STX "OK" ETX, i becomes 3 and STX plus "OK" is kept.
            for (int j = 0; j < data.length; j++) {
              if (data[j] == ETX) {
                if (debug) {

                  Log.group(getClass()).info(name + "::Found ETX in index "
                                             + j);
                }
                i = j;
                foundEtx = true;
                break;
              }
            }

            if (i < 0) {
              break;
            }
            totalSize += i;
            rta.append(data, 0, i);
            if (foundEtx) {
              break;
            }
          }
        } catch (Exception e) {
          // A read exception only ends the loop; whatever was collected so far is still returned
          // and the link stays open.
          Log.group(getClass()).info(name + "::" + e);
        }
        String r = rta.toString();
        int stx = r.indexOf(STX);
        if (stx < 0) {
          Log.group(getClass()).info(name + "::No STX Found");
        } else {
          // Drops everything up to and including the first STX; without an STX the text is
          // returned whole.
          r = r.substring(stx + 1);

        }

        if (debug) {
          Log.group(getClass()).info(name + "::Response Size = " + totalSize);
          Log.group(getClass()).info(name + "::\'" + r + "\'");
        }
        // totalSize counts only appended characters, so a reply whose ETX is the first character
        // of a chunk yields null.
        return (totalSize == 0) ? null : r;
      } catch (Exception e) {
        if (debug) {
          Log.group(getClass()).warn(name + "::" + e);
        }
        close();
        return null;
      }
    }
    return null;
  }

  /**
   * Check to connected status
   * 
   * @return if connection is alive
   * @see java.net.Socket#isConnected
   */

  public boolean isConnected() {
    return client != null && client.isConnected();

  }

  /**
   * Check if message can be sent to end platform
   * 
   * @return last send method is sent through TCP
   */
  public boolean hasLastMessageSent() {
    return lastMessageSent;
  }

  boolean isDebug() {
    return debug;
  }

  void setDebug(boolean debug) {
    this.debug = debug;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  private Socket client;

  private String name;

  private String encoding;

  private OutputStream writer;

  private BufferedReader reader;

  private boolean lastMessageSent = false;

  private int timeout;

  private boolean debug = true;

}
