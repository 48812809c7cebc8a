/*
 * Opens a named javax.comm port, which must be a parallel port, and wraps its output in an
 * auto-flushing PrintStream for writing lines. connect must succeed before println writes
 * anything; until then, and after close, println and close do nothing. Each connect failure is
 * rethrown as a plain Exception with a message. The printer status flags are logged on connect and
 * around each line written.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.PrintStream;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.ParallelPort;
import javax.comm.PortInUseException;

class ParallelPortIO {

    private CommPortIdentifier portId; 
    private ParallelPort       port;
    protected PrintStream      os;
    /**
     * Set only once connect has fully succeeded; it guards both println and close.
     */
    private boolean            available = false;

    public ParallelPortIO () {
    }

    public void connect (String portName) throws Exception { 

	try {
	    // A missing port name throws NoSuchPortException, which is caught in the outer block.
	    portId = CommPortIdentifier.getPortIdentifier (portName);
	    if (portId.getPortType() != CommPortIdentifier.PORT_PARALLEL) {
		throw new Exception ("Device " + portName + " is not parallel port");
	    }

	    try {
		// Opens with "ParallelPort" as the owner name and a 2 millisecond timeout.
		port = (ParallelPort) portId.open ("ParallelPort", 2);

        // Autoflush is on, so each println is flushed to the port at once.
        os = new PrintStream (port.getOutputStream (), true);

        Log.group(getClass()).info("isPrinterTimedOut: " + port.isPrinterTimedOut());
        Log.group(getClass()).info("isPrinterError: " + port.isPrinterError());
        Log.group(getClass()).info("isPaperOut: " + port.isPaperOut());
        Log.group(getClass()).info("Mode: " + port.getMode());

		available = true;
	    }
	    catch (PortInUseException e) {
		// A port that is in use gets the same "not found" message as a port that does not exist.
		throw new Exception ("Device " + portName + " not found");
	    }
	} 
	catch (NoSuchPortException e) {
	    throw new Exception ("Device " + portName + " not found");
	}
    }

    /**
     * Does nothing if connect never succeeded or close has already run, so repeated calls are
     * harmless.
     */
    public void close() {
	// The output stream and then the port itself are closed, and available is cleared.
	if (available) {
	    os.close();
	    port.close();
	    available = false;
	}
    }

    public void println (String line) {
      // When not connected the line is dropped without any error.
      if (available) {
        Log.group(getClass()).info("Before println: " + port.isPrinterError());

        // PrintStream does not throw IOException; a failed write only shows in the status flags
        // logged below.
        os.println(line);

        Log.group(getClass()).info("isPrinterTimedOut: " + port.isPrinterTimedOut());
        Log.group(getClass()).info("isPrinterError: " + port.isPrinterError());
        Log.group(getClass()).info("isPaperOut: " + port.isPaperOut());
      }
    }

  static public final int TIMEOUTSECONDS = 2;
}
