package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.Arrays;

import jpos.JposException;
import jpos.Scale;
import jpos.events.DataEvent;
import jpos.events.DataListener;

import org.apache.log4j.Level;

/**
 * This class handles the operations involving the weigh scale. A regular scale without timeout is used in
 * asynchronous mode with a DataListener; otherwise the weight is read synchronously.
 */
class WghIo extends PosIo implements DataListener
{
	/** The singleton instance of this weight IO class. */
	static WghIo sca1 = null;

	/** The JPOS access gate object for the JPOS weight scale device. */
	Scale co;
	
	/** The device object that the weight thread monitors. */
	Device dev;

	/** Makes initial calls to the weight scale to start listening for data events. */
	static void initialize(Device dev)
	{
		// No instance is created when the device version is 0, and every static entry point then
		// does nothing. control() returns false in that case.
		if ( dev.version > 0 )	/* Version 0 means no JPOS scale installed */
		{
			sca1 = new WghIo();
			sca1.start( dev );
		}
	}

	/** Makes final calls on the weight scale to make sure that no more data events will come. */
	static void terminate()
	{
		if ( sca1 != null )
		{
			sca1.stop();
			sca1 = null;
		}
	}

	/**
	 * Sets the price per unit and the item text; the text is shown on the scale display at the next command.
	 */
	static void setItemData(int price, String text)
	{
		if ( sca1 != null )
		{
			// The text is shown and then cleared on the next write, so it is displayed once per
			// setItemData call.
			sca1.pricePerUnit = price;
			sca1.itemText = text;
		}
	}

	/**
	 * Tells the scale to take the appropriate action based on the given command.
	 * @return false if there is no scale or the command failed.
	 */
	static boolean control( int cmd )
	{
		boolean ok = false;
		if ( sca1 != null )
		{
			ok = sca1.write( cmd );
		}
		return ok;
	}

	/** An integer array that, after the weight is retrieved, will hold the weight data. */
	int[] wght = new int[1];

	/** Returns whether scale is using jpos regular or key scale which is defined on the ini file by system property. */
	private boolean useRegularScale = false;
	static boolean useKeyScale = false;
	
	/** Whether the asynchronous readWeight request has already been sent to a regular scale. */
	private boolean weightCommandSent = false;
	
	/** Timeout value specified in milliseconds. A 0 value selects asynchronous mode; otherwise the weight is read synchronously. */
	private int timeout = 0;

	/** Item text to show on the scale display. */
	String itemText;
	
	/** Price per unit of the current item. */
	int pricePerUnit;

	/** Opens the weight scale device and, for a regular scale without timeout, sets asynchronous mode and adds a listener. */
	synchronized void start( Device d )
	{
		dev = d;
		try
		{
			co = new Scale();
			jposOpen( System.getProperty( "asr.ScaleBaseName", "Scale." ) + "1", co, true );
			useRegularScale = System.getProperty( "asr.UseJposRegularScale", "false" ).equals( "true" );
			useKeyScale = System.getProperty("asr.UseJposKeyScale", "false" ).equals("true");
			timeout = Integer.parseInt( System.getProperty( "asr.ScaleTimeout", "0" ) );
			// Asynchronous mode and the listener are used only for a regular scale with a timeout
			// of 0. Otherwise the weight is read synchronously in write.
			if (useRegularScale && timeout == 0 )
			{
				co.setAsyncMode( true );
				co.addDataListener( this );
			}
		}
		catch (JposException je)
		{
			jposError(je, co, false);
		}
		catch (RuntimeException re)
		{
			Log.stackTrace(Level.ERROR, getClass(), re);
		}
	}

	/** Displays text on the scale if the scale supports it.
	 * @param txt The string the scale will display.
	 */
	synchronized void display(String txt)
	{
		try
		{
			// The display is only updated when the timeout is 0.
			if ( timeout == 0 )
			{
				int len = co.getMaxDisplayTextChars();
				if (len > 0)
					co.displayText(rightFill(txt, len, ' '));
			}
		}
		catch (JposException je)
		{
			jposError(je, co, false);
		}
	}

	/** Executes a scale command and posts the result as input.
	 * @param cmd The scale command.
	 * @return A boolean upon success or failure of the command.
	 */
	synchronized boolean write( int cmd )
	{
		return write( cmd, true );
	}

	/** Executes a scale command, reading the weight where required.
	 * @param cmd The scale command.
	 * @param sendInput A boolean that allows for use of the postInput method in the Device class if desired.
	 * @return A boolean upon success or failure of the command.
	 */
	synchronized boolean write( int cmd, boolean sendInput )
	{
		boolean ok = true;

		if ( itemText != null )
		{
			display( itemText );
			itemText = null;
		}
		try
		{
			/* if this is a jpos scale and we want to wait for
			   weight then request weight */
			if ( !Engine.isVersionCompatibility2() && cmd == 1 )
			{
				// cmd 1 sets dev.state to -1. With a timeout of 0 it also starts an asynchronous
				// read whose result arrives through dataOccurred.
				dev.state = -1;
				if ( timeout == 0 )
				{
					co.setDataEventEnabled( true );
					co.readWeight( wght, -1 );
				}
			}
			if ((cmd == 2))
			{
				// cmd 2 resets the flag so the next asynchronous request is sent again. It returns
				// before any weight is read.
				weightCommandSent = false;
				if ( !Engine.isVersionCompatibility2() && timeout == 0 )
				{
					co.clearInput();
					display("");
				}
				return ok;
			}
		}
		catch (JposException je)
		{
			jposError( je, co );
			ok = false;
		}
		// When the engine is not in compatibility mode and the timeout is 0, commands below 4 only
		// start an asynchronous request here and post no synchronous weight.
		if ( !Engine.isVersionCompatibility2() && cmd < 4 && timeout == 0 )	/* again, only if jpos scale waiting for weight */
			return ok;
		try
		{
			if ( useRegularScale )
			{
				if (timeout == 0)
				{
					// Only one readWeight request is issued until cmd 2 resets the flag, so
					// repeated commands do not stack requests.
					if (!weightCommandSent)
					{
						weightCommandSent = true;
						co.readWeight( null, 0 );
					}
					return ok;
				}
                Log.group( getClass() ).info("co.readWeight, timeout : " + timeout);
				long startTime = System.currentTimeMillis();
				do
				{
					co.readWeight( wght, timeout );
                    Log.group( getClass() ).info("co.readWeight, wght : " + Arrays.toString(wght));
				} while (cmd != 4 && wght[0] == 0 && System.currentTimeMillis() <= startTime + timeout);
			}
			else
			{
				co.directIO(604, wght, null );
			}
		}
		catch (JposException je)
		{
			// A failed read sets the weight to 0, so the input posted below carries 0.
			wght[0] = 0;
			ok = false;
			Log.stackTrace( Level.ERROR, getClass(), je );
		}
		if ( sendInput )
		{
			if ( !Engine.isVersionCompatibility2() && timeout == 0 )
				Device.postInput( "SCA4" + cmd + wght[0], null );
			else
			{
				String msg = "SCA" + cmd;

				// cmd 4 posts even when the weight is 0, for example "SCA44" followed by "0".
				// Other commands post nothing for a zero weight.
				if ( cmd == 4 )
					msg += cmd;
				else
				{
					if ( wght[0] == 0 )
						return ok;
					dev.state = -1;
				}
				Device.postInput( msg + wght[0], null );
			}
		}
		return ok;
	}

	/** Closes the scale device. */
	synchronized void stop()
	{
		jposClose( co );
	}

	/**
	 * The overridden DataListener implementation that posts the scale event status as input.
	 */
	public void dataOccurred( DataEvent e)
	{
		if ( !Engine.isVersionCompatibility2() )
			display(""); 

		/* Implementation to support KeyScales */
		if (e.getStatus() != 0 && useKeyScale)
		{
			Device.postInput( "SCK1" + e.getStatus(), null );
		}
		else 
		/* Implementation to support RegularScales */
		if (e.getStatus() != 0 && useRegularScale)
		{
			Device.postInput( "SCA1" + e.getStatus(), null );
		}
	}
}
