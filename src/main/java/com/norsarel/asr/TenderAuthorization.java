/*
 * Wraps an authorization plugin loaded by class name and forwards authorize, validate, void and
 * total calls to it. getInstance caches one wrapper per id and tender code, while the plugin
 * object is cached per id alone, so wrappers sharing an id share one plugin. A plugin implements
 * either ITenderAuthorization, whose methods return ErrorCode, or IAuthorization, whose boolean
 * results become ErrorCode.ok or invalidData. Every call checks which interface applies at run
 * time. If the plugin could not be created, the checking calls return invalidData and the void,
 * cancel and total calls do nothing.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

class TenderAuthorization
{
	private final int tenderCode;

	private final String className;

	private final String type;

	private final String id;

	private IServiceAuthorization instance;

	/**
	 * Keyed by id, a dot and the tender code, e.g. id "A" with code 3 gives "A.3"; entries are
	 * only ever added.
	 */
	private static final Map<String, TenderAuthorization> instances = new HashMap<>();

	/**
	 * Keyed by id alone, so the class first created for an id is reused by later wrappers with
	 * that id, whatever className they pass.
	 */
	private static final Map<String, IServiceAuthorization> classInstances = new HashMap<>();

	/**
	 * Only the first call for an id and tender code builds a wrapper; later calls return the
	 * cached one and ignore className, printerDefinition and type.
	 */
	static TenderAuthorization getInstance(String id, int tenderCode, String className, HashMap<String, List<PrinterDefinition>> printerDefinition, String type)
	{
		String tmpId = id + "." + new Integer(tenderCode).toString();
		if (instances.containsKey(tmpId) == false)
		{

			TenderAuthorization tmp = new TenderAuthorization(id, tenderCode, className, printerDefinition, type);

			instances.put(tmpId, tmp);
		}

		return instances.get(tmpId);
	}

	public int getTenderCode()
	{
		return tenderCode;
	}

	private TenderAuthorization(String id, int tenderCode, String className, Map<String, List<PrinterDefinition>> printerDefinition, String type)
	{

		this.tenderCode = tenderCode;
		this.className = className;
		this.type = type;
		this.id = id;

		// A plugin already created for this id is reused, and createInstance runs only when none
		// exists yet.
		instance = classInstances.get(id);

		if (instance == null)
		{
			createInstance(id, printerDefinition, tenderCode);
		}

		// If the class could not be loaded, instance stays null and init is skipped.
		if (instance instanceof ITenderAuthorization)
		{
			// init runs for every new wrapper, so a shared plugin is initialised once for each
			// tender code that uses it.
			getTenderAuthorization().init(RunTime.get(), printerDefinition, tenderCode);
		}
		else if (instance != null)
		{
			getAuthorization().init(RunTime.get(), printerDefinition, tenderCode);
		}

	}

	private ITenderAuthorization getTenderAuthorization()
	{
		return ((ITenderAuthorization) instance);
	}

	private IAuthorization getAuthorization()
	{
		return ((IAuthorization) instance);
	}

	/**
	 * Loads className, requires it to implement IServiceAuthorization and calls its public
	 * no-argument constructor. Any failure is logged and leaves instance null; only a successful
	 * instance is cached under id.
	 */
	private void createInstance(String id, Map<String, List<PrinterDefinition>> printerDefinition, int tenderCode)
	{

		try
		{
			@SuppressWarnings("unchecked")
			Class<? extends IServiceAuthorization> classInputClass = (Class<? extends IServiceAuthorization>) Class.forName(className).asSubclass(IServiceAuthorization.class);

			@SuppressWarnings("unchecked")
			Class<IServiceAuthorization>[] params = new Class[0];
			Object[] args = new Object[0];
			Constructor<? extends IServiceAuthorization> ctor = classInputClass.getConstructor(params);

			instance = (IServiceAuthorization) ctor.newInstance(args);

			classInstances.put(id, instance);
		}
		catch (Exception e)
		{
			Log.stackTrace(Level.ERROR, getClass(), "While creating instance of class " + className, e);
		}

	}

	ErrorCode authorize(int pos, Itemdata tender)
	{
		if (instance != null)
		{
			if (instance instanceof ITenderAuthorization)
			{
				// The tender is cast to Item, so callers must pass an Item or get a
				// ClassCastException.
				return getTenderAuthorization().authorize(pos, RunTime.get(), (Item) tender, type);
			}
			else
			{
				return toErrorCode(getAuthorization().authorize(pos, RunTime.get(), (Item) tender, type));
			}
		}
		return ErrorCode.invalidData();
	}

	ErrorCode validate(int pos, Itemdata tender)
	{
		if (instance != null)
		{
			if (instance instanceof ITenderAuthorization)
			{
				return getTenderAuthorization().validate(pos, RunTime.get(), (Item) tender, type);
			}
			else
			{
				return toErrorCode(getAuthorization().validate(pos, RunTime.get(), (Item) tender, type));
			}
		}
		return toErrorCode(false);
	}

	private ErrorCode toErrorCode(boolean result)
	{
		return result ? ErrorCode.ok() : ErrorCode.invalidData();
	}

	ErrorCode validateWithFinalAmount(int pos, Itemdata tender)
	{
		if (instance != null)
		{
			if (instance instanceof ITenderAuthorization)
			{
				return getTenderAuthorization().validateWithFinalAmount(pos, RunTime.get(), (Item) tender, type);
			}
			else
			{
				return toErrorCode(getAuthorization().validateWithFinalAmount(pos, RunTime.get(), (Item) tender, type));
			}

		}
		return toErrorCode(false);
	}

	ErrorCode validateBeforeAmount(int pos, Itemdata tender)
	{
		if (instance != null)
		{
			if (instance instanceof ITenderAuthorization)
			{
				return getTenderAuthorization().validateBeforeAmount(pos, RunTime.get(), (Item) tender, type);
			}
			else
			{
				return toErrorCode(getAuthorization().validateBeforeAmount(pos, RunTime.get(), (Item) tender, type));
			}
		}
		return toErrorCode(false);
	}

	public void voidTender(int pos, Itemdata tender)
	{
		if (instance != null)
		{
			if (instance instanceof ITenderAuthorization)
			{
				getTenderAuthorization().voidTender(pos, RunTime.get(), (Item) tender, type);
			}
			else
			{
				getAuthorization().voidTender(pos, RunTime.get(), (Item) tender, type);
			}
		}

	}

	public void voidAll()
	{
		if (instance != null)
		{
			if (instance instanceof ITenderAuthorization)
			{
				getTenderAuthorization().voidAll(RunTime.get(), type);
			}
			else
			{
				getAuthorization().voidAll(RunTime.get(), type);
			}
		}

	}

	public void cancel()
	{
		if (instance != null)
		{
			if (instance instanceof ITenderAuthorization)
			{
				getTenderAuthorization().cancel(RunTime.get());
			}
			else
			{
				getAuthorization().cancel(RunTime.get());
			}
		}

	}

	public void beginTotal()
	{
		if (instance != null)
		{
			if (instance instanceof ITenderAuthorization)
			{
				getTenderAuthorization().beginTotal(RunTime.get());
			}
			else
			{
				getAuthorization().beginTotal(RunTime.get());
			}
		}

	}

	public void total()
	{
		if (instance != null)
		{
			if (instance instanceof ITenderAuthorization)
			{
				getTenderAuthorization().total(RunTime.get());
			}
			else
			{
				getAuthorization().total(RunTime.get());
			}
		}

	}

	public String getType()
	{
		return type;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * Returns the plugin cached for id, or null if none was created. A plugin that is not an
	 * ITenderAuthorization makes the cast throw ClassCastException.
	 */
	public static ITenderAuthorization getAuthorizationInstance(String id)
	{
		return ((ITenderAuthorization) classInstances.get(id));
	}
}
