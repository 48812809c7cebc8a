/*
 * Tracks annotated configuration fields that still hold their default value. put adds one entry
 * per field. remove drops the matching entries once the configuration supplies a value. log
 * reports whatever is left. All four public methods synchronize on the manager, because they share
 * one list.
 */
package com.norsarel.asr.annotation;

import com.norsarel.asr.IPOSConfigure;
import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps, for each annotated configuration field, a placeholder entry with its default value until
 * a real value is read from the configuration; log() then shows what was left unconfigured, as
 * the XML that would configure it.
 */
public class ConfigurationManager
{
	private static class Entry
	{
		Class<? extends IPOSConfigure> clazz;
		String name;
		String node;
		String attribute;
		String keyName;
		String defaultValue;
		String defaultKeyValue;
		/**
		 * Used only by toString, to show the enclosing configuration class.
		 */
		Class<? extends IPOSConfigure> parent;

		/**
		 * All five keys must agree, and a null key matches only null. clazz is compared with
		 * equals, so the stored class must not be null.
		 */
		boolean matches(Class<? extends IPOSConfigure> clazz, String name, String node, String attribute, String keyName)
		{
			return this.clazz.equals(clazz) && same(this.name, name) && same(this.node, node)
					&& same(this.attribute, attribute) && same(this.keyName, keyName);
		}

		private static boolean same(String a, String b)
		{
			return a == null ? b == null : a.equals(b);
		}

		/**
		 * Rebuilds the XML element that would set the default. For example, with node Timeout,
		 * attribute value and default 30 it gives <Timeout value="30"/>. With no attribute it
		 * gives <Timeout>30</Timeout>. With a keyName, key="defaultKeyValue" is placed before the
		 * attribute.
		 */
		@Override
		public String toString()
		{
			StringBuilder b = new StringBuilder(clazz.getName());
			if(parent != null)
				b.append(" (in ").append(parent.getName()).append(")");
			b.append(": <").append(node);
			if(keyName != null)
				b.append(' ').append(keyName).append("=\"").append(defaultKeyValue).append('"');
			if(attribute != null)
				b.append(' ').append(attribute).append("=\"").append(defaultValue).append("\"/>");
			else
				b.append('>').append(defaultValue).append("</").append(node).append('>');
			return b.toString();
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	/**
	 * Compares only class and name, so this is true if any entry for the field exists, whatever
	 * its node, attribute or key.
	 */
	public synchronized boolean exists(Class<? extends IPOSConfigure> clazz, String name)
	{
		for(Entry e : entries)
			if(e.clazz.equals(clazz) && Entry.same(e.name, name))
				return true;
		return false;
	}

	/**
	 * Does not check for duplicates, so two calls with the same keys store two entries.
	 */
	public synchronized void put(Class<? extends IPOSConfigure> clazz, String name, String node, String attribute, String keyName,
			String defaultValue, String defaultKeyValue, Class<? extends IPOSConfigure> parent)
	{
		Entry e = new Entry();
		e.clazz = clazz;
		e.name = name;
		e.node = node;
		e.attribute = attribute;
		e.keyName = keyName;
		e.defaultValue = defaultValue;
		e.defaultKeyValue = defaultKeyValue;
		e.parent = parent;
		entries.add(e);
	}

	/**
	 * Removes every matching entry, not just the first. Going through the iterator lets it delete
	 * while looping without a ConcurrentModificationException.
	 */
	public synchronized void remove(Class<? extends IPOSConfigure> clazz, String name, String node, String attribute, String keyName)
	{
		for(Iterator<Entry> it = entries.iterator(); it.hasNext();)
			if(it.next().matches(clazz, name, node, attribute, keyName))
				it.remove();
	}

	public synchronized void log()
	{
		for(Entry e : entries)
			Log.group(getClass()).info("Not configured, default " + e);
	}
}
