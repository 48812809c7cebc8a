package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

import org.apache.log4j.Level;

/**
 * A device of the register: its id, the serial port it is wired to (setting asr.&lt;id&gt;Port,
 * null when not installed), the version of its service (0 = not installed) and its state, kept
 * by the device classes (e.g. the scale: &gt;0 command pending, -1 waiting for weight).
 * Device input reaches the engine as posted commands (postInput).
 */
class Device
{
  final String id;
  String name;
  int version = 0;
  int state = 0;

  Device(String id)
  {
    this.id = id;
    String port = System.getProperty("asr." + id + "Port");
    // A blank port setting counts as not installed: name stays null.
    name = port != null && port.trim().length() > 0 ? port.trim() : null;
  }

  /**
   * Posts device input to the engine, e.g. "RDR0" with the label read or "MSR2" with a track:
   * the command text followed by the data.
   */
  static void postInput(String cmd, byte[] data)
  {
    Engine engine = Engine.getInstance();

    // Input arriving before the engine exists is logged and dropped.
    if (engine == null) {
      Log.group(Device.class).warn("Device input before engine start: " + cmd);
      return;
    }
    // Data bytes are appended as text in the platform charset; null data posts the command alone.
    engine.postAction(data == null ? cmd : cmd + new String(data));
  }

  /**
   * Opens the device's serial port with the line parameters (javax.comm values: data bits
   * 5..8, stop bits 1/2/3=1.5, parity 0 none 1 odd 2 even).
   */
  SerialPort open(int baud, int dataBits, int stopBits, int parity) throws Exception
  {
    CommPortIdentifier port = CommPortIdentifier.getPortIdentifier(name);
    // The port is owned as "GdPos." + id, waiting up to 2000 ms for another owner to release it.
    SerialPort serial = (SerialPort) port.open("GdPos." + id, 2000);

    try {
      serial.setSerialPortParams(baud, dataBits, stopBits, parity);
    } catch (Exception e) {
      // Closed when the parameters are refused, so the port is not left held.
      serial.close();
      throw e;
    }
    return serial;
  }

  /**
   * Writes len bytes of data; 0 when done, -1 (logged) when the write failed.
   */
  int write(SerialPort port, byte[] data, int len)
  {
    try {
      OutputStream out = port.getOutputStream();
      out.write(data, 0, len);
      out.flush();
      return 0;
    } catch (Exception e) {
      error(e);
      return -1;
    }
  }

  /**
   * Reads up to len bytes into data, waiting at most the timeout in seconds for them; bytes not
   * received leave data unchanged.
   */
  void read(SerialPort port, byte[] data, int len, int timeout)
  {
    // Seconds are widened to long milliseconds before adding, e.g. timeout 3 ends 3000 ms from
    // now.
    long end = System.currentTimeMillis() + timeout * 1000L;
    int got = 0;

    try {
      InputStream in = port.getInputStream();
      while (got < len) {
        if (in.available() > 0) {
          // Reads only what is available, so the loop never blocks past the deadline; it polls
          // every 10 ms. No count is returned.
          int n = in.read(data, got, Math.min(len - got, in.available()));
          if (n < 0)
            break;
          got += n;
        } else if (System.currentTimeMillis() >= end)
          break;
        else
          Thread.sleep(10);
      }
    } catch (InterruptedException e) {
      // The interrupt status is restored for the caller.
      Thread.currentThread().interrupt();
    } catch (Exception e) {
      error(e);
    }
  }

  /** Logs a device failure. */
  void error(Exception e)
  {
    Log.stackTrace(Level.ERROR, getClass(), "Device " + id + (name != null ? " (" + name + ")" : ""), e);
  }
}
