package com.norsarel.asr;

/** Keyword whose value is the text of the field or method. */
class StringKeyword extends Keyword
{
	public StringKeyword(String name, String type, String fieldMethodName, String source)
	{
		super(name, type, fieldMethodName, source);
	}

	@Override
	public String getValue(Itemdata item, String mask)
	{
		// The mask is ignored; the text is returned as it stands.
		return getStringValue(item);
	}
}
