// Stand-in for JavaPOS device services (no device is driven): the common part of every stand-in
// service. ServiceFactory wraps it in a java.lang.reflect.Proxy that implements the
// jpos.services.<Category>Service114 interface of the entry's category. A call is served by a
// public method of the same name and parameters in this class or its subclass; any other getX()
// returns the value last set by setX(...), else the <prop name="X"> of the jpos.xml entry, else
// 0/false/"". Output goes to files under the entry's "deviceDir" (default devices/), input is read
// from the file <deviceDir>/<logicalName>.in (lines, consumed when read) while the device is enabled.
package com.norsarel.jposstub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

import org.apache.log4j.Logger;

public class StubService implements InvocationHandler, JposConst
{
	protected final String logicalName;
	protected final JposEntry entry;
	protected final Logger log;
	protected EventCallbacks callbacks;
	protected int state = JPOS_S_CLOSED;
	protected boolean claimed;
	protected boolean enabled;
	protected boolean dataEventEnabled;
	protected boolean freezeEvents;
	private final Map<String, Object> values = new HashMap<String, Object>();
	private final LinkedList<Runnable> dataQueue = new LinkedList<Runnable>();
	private ExecutorService events;
	private Thread poller;
	private int outputId;

	public StubService(String logicalName, JposEntry entry)
	{
		this.logicalName = logicalName;
		this.entry = entry;
		this.log = Logger.getLogger("jposstub." + logicalName);
	}

	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
	{
		Method own = null;
		try
		{
			own = getClass().getMethod(m.getName(), m.getParameterTypes());
		}
		catch (NoSuchMethodException e)
		{
		}
		if (own != null)
		{
			try
			{
				return own.invoke(this, args);
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause();
			}
		}
		String name = m.getName();
		if (name.startsWith("get") && m.getParameterTypes().length == 0)
		{
			requireOpen();
			return get(name.substring(3), m.getReturnType());
		}
		if (name.startsWith("set") && m.getParameterTypes().length == 1)
		{
			requireOpen();
			synchronized (this)
			{
				values.put(name.substring(3), args[0]);
			}
			return null;
		}
		// a method this stand-in does not carry out: accepted (and logged) when the device is enabled
		requireEnabled();
		log.info(name + (args == null ? "()" : java.util.Arrays.deepToString(args)) + " not carried out by the stand-in");
		return null;
	}

	// ------------------------------------------------------------ properties

	/** Value last set, else the jpos.xml property of the name, else 0/false/"". */
	protected synchronized Object get(String name, Class<?> type)
	{
		Object v = values.get(name);
		if (v == null && entry.hasPropertyWithName(name))
			v = convert(String.valueOf(entry.getPropertyValue(name)), type);
		if (v != null)
			return v;
		if (type == int.class)
			return Integer.valueOf(0);
		if (type == long.class)
			return Long.valueOf(0);
		if (type == boolean.class)
			return Boolean.FALSE;
		if (type == String.class)
			return "";
		if (type == byte[].class)
			return new byte[0];
		return null;
	}

	protected synchronized void put(String name, Object value)
	{
		values.put(name, value);
	}

	protected int getInt(String name)
	{
		return ((Integer) get(name, int.class)).intValue();
	}

	protected long getLong(String name)
	{
		return ((Long) get(name, long.class)).longValue();
	}

	protected boolean getBool(String name)
	{
		return ((Boolean) get(name, boolean.class)).booleanValue();
	}

	protected String getStr(String name)
	{
		return (String) get(name, String.class);
	}

	private static Object convert(String s, Class<?> type)
	{
		s = s.trim();
		if (type == int.class)
			return Integer.valueOf(s);
		if (type == long.class)
			return Long.valueOf(s);
		if (type == boolean.class)
			return Boolean.valueOf(s);
		if (type == byte[].class)
			return s.getBytes(StandardCharsets.UTF_8);
		return s;
	}

	// ------------------------------------------------------------ life cycle

	public synchronized void open(String name, EventCallbacks cb) throws JposException
	{
		if (state != JPOS_S_CLOSED)
			throw new JposException(JPOS_E_ILLEGAL, "Already open");
		callbacks = cb;
		events = Executors.newSingleThreadExecutor();
		state = JPOS_S_IDLE;
		log.info("open " + name);
	}

	public synchronized void claim(int timeout) throws JposException
	{
		requireOpen();
		// The timeout is ignored here and the claim always succeeds, even when another instance
		// holds the device; UnifiedPOS waits up to the timeout and then throws JPOS_E_TIMEOUT.
		claimed = true;
	}

	public synchronized void release() throws JposException
	{
		requireOpen();
		if (enabled)
			setDeviceEnabled(false);
		claimed = false;
	}

	public synchronized void close() throws JposException
	{
		requireOpen();
		if (claimed)
			release();
		state = JPOS_S_CLOSED;
		dataQueue.clear();
		events.shutdown();
		log.info("close " + logicalName);
	}

	public void deleteInstance() throws JposException
	{
	}

	public synchronized int getState() throws JposException
	{
		return state;
	}

	public synchronized boolean getClaimed() throws JposException
	{
		return claimed;
	}

	/** A sharable device (cash drawer, keylock) is enabled without a claim. */
	protected boolean sharable()
	{
		return "Keylock".equals(String.valueOf(entry.getPropertyValue("deviceCategory")));
	}

	public synchronized boolean getDeviceEnabled() throws JposException
	{
		return enabled;
	}

	public synchronized void setDeviceEnabled(boolean on) throws JposException
	{
		// A sharable device is enabled here even while closed; UnifiedPOS throws JPOS_E_CLOSED for
		// a closed device.
		if (!claimed && !sharable())
			throw new JposException(JPOS_E_NOTCLAIMED, logicalName + " not claimed");
		enabled = on;
		if (on && poller == null)
		{
			poller = new Thread(new Runnable()
			{
				public void run()
				{
					poll();
				}
			}, "jposstub-" + logicalName);
			poller.setDaemon(true);
			poller.start();
		}
		if (on)
			deliverData();
	}

	public synchronized boolean getDataEventEnabled() throws JposException
	{
		requireOpen();
		return dataEventEnabled;
	}

	public synchronized void setDataEventEnabled(boolean on) throws JposException
	{
		requireOpen();
		dataEventEnabled = on;
		deliverData();
	}

	public synchronized boolean getFreezeEvents() throws JposException
	{
		requireOpen();
		return freezeEvents;
	}

	public synchronized void setFreezeEvents(boolean on) throws JposException
	{
		requireOpen();
		freezeEvents = on;
		deliverData();
	}

	public synchronized int getDataCount() throws JposException
	{
		requireOpen();
		return dataQueue.size();
	}

	public synchronized void clearInput() throws JposException
	{
		requireClaimed();
		dataQueue.clear();
	}

	public int getDeviceServiceVersion() throws JposException
	{
		return 1014000;
	}

	public String getDeviceServiceDescription() throws JposException
	{
		return "Stand-in service for " + entry.getPropertyValue("deviceCategory") + " (files under " + dir() + ")";
	}

	public String getPhysicalDeviceName() throws JposException
	{
		return logicalName;
	}

	public String getPhysicalDeviceDescription() throws JposException
	{
		Object d = entry.getPropertyValue("productDescription");
		return d == null ? logicalName : d.toString();
	}

	public synchronized String getCheckHealthText() throws JposException
	{
		requireOpen();
		Object t = values.get("CheckHealthText");
		return t == null ? "" : t.toString();
	}

	/** Checks that the device files can be written. */
	public void checkHealth(int level) throws JposException
	{
		requireEnabled();
		boolean ok = dir().isDirectory() || dir().mkdirs();
		put("CheckHealthText", "Internal HCheck: " + (ok ? "Successful" : "Failed, cannot write " + dir()));
		if (!ok)
			throw new JposException(JPOS_E_FAILURE, "Cannot write " + dir());
	}

	public void directIO(int command, int[] data, Object object) throws JposException
	{
		requireEnabled();
		log.info("directIO " + command + " not carried out by the stand-in");
	}

	// ------------------------------------------------------------ checks

	protected synchronized void requireOpen() throws JposException
	{
		if (state == JPOS_S_CLOSED)
			throw new JposException(JPOS_E_CLOSED, logicalName + " closed");
	}

	protected synchronized void requireClaimed() throws JposException
	{
		requireOpen();
		if (!claimed)
			throw new JposException(JPOS_E_NOTCLAIMED, logicalName + " not claimed");
	}

	protected synchronized void requireEnabled() throws JposException
	{
		if (sharable())
			requireOpen();
		else
			requireClaimed();
		if (!enabled)
			throw new JposException(JPOS_E_DISABLED, logicalName + " disabled");
	}

	// ------------------------------------------------------------ events

	/** Queues a data event; apply sets the data properties when the event is delivered. */
	protected synchronized void queueData(final int status, Runnable apply)
	{
		final Runnable a = apply;
		dataQueue.add(new Runnable()
		{
			public void run()
			{
				if (a != null)
					a.run();
				callbacks.fireDataEvent(new DataEvent(callbacks.getEventSource(), status));
			}
		});
		deliverData();
	}

	private synchronized void deliverData()
	{
		if (state == JPOS_S_CLOSED || !enabled || !dataEventEnabled || freezeEvents || dataQueue.isEmpty())
			return;
		final Runnable r = dataQueue.removeFirst();
		if (!keepsDataEventEnabled())
			dataEventEnabled = false;
		events.execute(new Runnable()
		{
			public void run()
			{
				synchronized (StubService.this)
				{
					if (state == JPOS_S_CLOSED)
						return;
				}
				r.run();
				deliverData();
			}
		});
	}

	/** True for a device whose caller enables its data events once: a delivery leaves them on. */
	protected boolean keepsDataEventEnabled()
	{
		return false;
	}

	protected synchronized void fireStatus(final int status)
	{
		if (state == JPOS_S_CLOSED)
			return;
		events.execute(new Runnable()
		{
			public void run()
			{
				callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(callbacks.getEventSource(), status));
			}
		});
	}

	protected synchronized void fireError(final int code, final int extended, final int locus)
	{
		if (state == JPOS_S_CLOSED)
			return;
		events.execute(new Runnable()
		{
			public void run()
			{
				callbacks.fireErrorEvent(new ErrorEvent(callbacks.getEventSource(), code, extended, locus, JPOS_ER_CLEAR));
			}
		});
	}

	/** In asynchronous mode, reports the output as completed and returns its id; 0 otherwise. */
	protected synchronized int outputComplete()
	{
		if (!getBool("AsyncMode"))
			return 0;
		final int id = ++outputId;
		put("OutputID", Integer.valueOf(id));
		events.execute(new Runnable()
		{
			public void run()
			{
				callbacks.fireOutputCompleteEvent(new OutputCompleteEvent(callbacks.getEventSource(), id));
			}
		});
		return id;
	}

	// ------------------------------------------------------------ files

	/** Folder of the device files: prop deviceDir, default devices (relative to the working directory). */
	protected File dir()
	{
		Object d = entry.getPropertyValue("deviceDir");
		return new File(d == null ? "devices" : d.toString());
	}

	/** Appends the text to the device file <logicalName><suffix>.txt. */
	protected void append(String suffix, String text) throws JposException
	{
		File f = new File(dir(), logicalName + suffix + ".txt");
		try
		{
			f.getParentFile().mkdirs();
			Writer w = new OutputStreamWriter(new FileOutputStream(f, true), StandardCharsets.UTF_8);
			try
			{
				w.write(text);
			}
			finally
			{
				w.close();
			}
		}
		catch (IOException e)
		{
			throw new JposException(JPOS_E_FAILURE, "Cannot write " + f, e);
		}
	}

	/** The input file of the device. */
	protected File inputFile()
	{
		return new File(dir(), logicalName + ".in");
	}

	/** Reads and removes the lines of the input file; empty when there is none. */
	protected List<String> takeInput()
	{
		List<String> lines = new ArrayList<String>();
		File f = inputFile();
		if (!f.isFile())
			return lines;
		try
		{
			lines.addAll(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8));
			Files.delete(f.toPath());
		}
		catch (IOException e)
		{
			log.warn("Cannot read " + f + ": " + e);
		}
		return lines;
	}

	private void poll()
	{
		for (;;)
		{
			synchronized (this)
			{
				if (state == JPOS_S_CLOSED)
				{
					poller = null;
					return;
				}
			}
			try
			{
				if (getDeviceEnabled())
					for (String line : takeInput())
						if (line.trim().length() > 0)
							input(line.trim());
				Thread.sleep(200);
			}
			catch (Exception e)
			{
				log.warn("input " + e);
			}
		}
	}

	/** A line of the input file; devices with input override it. */
	protected void input(String line) throws JposException
	{
	}

	/** The input line as a number; null (logged as "Not a <what>") when it is not one. */
	protected Integer number(String line, String what)
	{
		try
		{
			return Integer.valueOf(Integer.parseInt(line));
		}
		catch (NumberFormatException e)
		{
			log.warn("Not a " + what + ": " + line);
			return null;
		}
	}

	/**
	 * Runs r on the daemon thread jposstub-<logicalName>-<name> after the delay in ms of the entry's
	 * property (defaultMs without it), as the person at the device would act.
	 */
	protected void later(String property, long defaultMs, String name, final Runnable r)
	{
		final long delay = entry.hasPropertyWithName(property) ? Long.parseLong(entry.getPropertyValue(property).toString()) : defaultMs;
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep(delay);
				}
				catch (InterruptedException e)
				{
				}
				r.run();
			}
		}, "jposstub-" + logicalName + "-" + name);
		t.setDaemon(true);
		t.start();
	}
}
