// Stand-in for the printf library com.braju.format: argument list of Format.sprintf.
package com.braju.format;

import java.util.ArrayList;
import java.util.List;

public class Parameters
{
	private final List<Object> values = new ArrayList<Object>();

	/** Appends an argument; returns this for chaining. */
	public Parameters add(int v)
	{
		values.add(Integer.valueOf(v));
		return this;
	}

	Object[] toArray()
	{
		return values.toArray();
	}
}
