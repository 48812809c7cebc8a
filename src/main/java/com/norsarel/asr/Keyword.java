/*
 * Reads a named value by reflection from one of four source objects. getRawValue picks the object
 * by source, then searches its class and each superclass for a field or a method with no
 * arguments. The int, long and string readers turn that raw value into a number or text and fall
 * back to 0 or "". Subclasses build getValue on top of these readers.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Keyword of the Dictionary block: a named value read from a field (Type="Field") or a
 * no-argument method (Type="Method") of the source object: the item (Source "Item" or empty),
 * "Transaction", "Terminal" or "Customer". Subclasses format the value (date, time, money).
 */
abstract class Keyword implements IKeyword
{
	private final String name;
	private final String type;
	private final String fieldMethodName;
	private final String source;

	Keyword(String name, String type, String fieldMethodName, String source)
	{
		this.name = name;
		// Any type other than "Method" (case ignored) is looked up as a field.
		this.type = type == null ? "Field" : type;
		this.fieldMethodName = fieldMethodName;
		// An empty source matches none of the names in target, so the item itself is used.
		this.source = source == null ? "" : source;
	}

	public String getName()
	{
		return name;
	}

	public abstract String getValue(Itemdata item, String mask);

	private Object target(Itemdata item)
	{
		if (source.equalsIgnoreCase("Transaction"))
			return Struc.tra;
		if (source.equalsIgnoreCase("Terminal"))
			return Struc.ctl;
		if (source.equalsIgnoreCase("Customer"))
			return Struc.cus;
		return item;
	}

	/** Raw value, null when it cannot be read. */
	Object getRawValue(Itemdata item)
	{
		Object obj = target(item);
		if (obj == null || fieldMethodName == null)
			return null;
		try
		{
			// The search goes from the runtime class upward, so private members of superclasses
			// are found too. The first class that declares the name wins.
			for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass())
			{
				if (type.equalsIgnoreCase("Method"))
				{
					// Only methods with this exact name and no parameters match.
					for (Method m : c.getDeclaredMethods())
						if (m.getName().equals(fieldMethodName) && m.getParameterTypes().length == 0)
						{
							m.setAccessible(true);
							return m.invoke(obj);
						}
				}
				else
				{
					try
					{
						Field f = c.getDeclaredField(fieldMethodName);
						f.setAccessible(true);
						return f.get(obj);
					}
					catch (NoSuchFieldException e)
					{
						// try the superclass
					}
				}
			}
			// Reached when no class in the chain declares the name. A missing target or name
			// returns null earlier, with no warning.
			Log.group(getClass()).warn("Keyword " + name + ": no " + type + " " + fieldMethodName + " in " + obj.getClass().getName());
		}
		catch (Exception e)
		{
			Log.group(getClass()).error("Keyword " + name + ": " + e);
		}
		return null;
	}

	int getIntValue(Itemdata item)
	{
		Object v = getRawValue(item);
		if (v instanceof Number)
			return ((Number) v).intValue();
		try
		{
			// "42" or " 7 " (after trim) parse to 42 and 7, while "3.5" or "abc" give 0. A Number
			// is truncated, so 3.9 gives 3.
			return v == null ? 0 : Integer.parseInt(v.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	long getLongValue(Itemdata item)
	{
		Object v = getRawValue(item);
		if (v instanceof Number)
			return ((Number) v).longValue();
		try
		{
			return v == null ? 0L : Long.parseLong(v.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return 0L;
		}
	}

	String getStringValue(Itemdata item)
	{
		Object v = getRawValue(item);
		return v == null ? "" : v.toString();
	}
}
