package com.norsarel.asr;

import java.util.HashMap;
import java.util.Map;

/** Keywords of the configuration (Dictionary block) by name, for templates and prints. */
public class Dictionary
{
	/**
	 * One dictionary shared by all callers.
	 */
	private static final Dictionary instance = new Dictionary();

	private final Map<String, Keyword> keywords = new HashMap<String, Keyword>();

	static Dictionary getInstance()
	{
		return instance;
	}

	void addKeyword(Keyword keyword)
	{
		// A later keyword of the same name replaces the earlier one.
		keywords.put(keyword.getName(), keyword);
	}

	/** Keyword of the name, null when unknown. */
	Keyword getKeyword(String name)
	{
		return keywords.get(name);
	}
}
