/*
 * Holds the one fiscal implementation, created by class name with FiscalDefault as fallback, and
 * formats printer text.
 */
package com.norsarel.asr;

public class FiscalMgr
{
	public static final int
		D_UNDEF_WITH_BUG = -1,
		D_UNDEF = 0, D_TICKET = 1;

	private static IFiscal instance;

	public static IFiscal getInstance()
	{
		// Null until create runs.
		return instance == null ? null : instance.getCurrentInstance();
	}

	public static void create( final String className )
	{
		instance = (IFiscal)Reflection.createInstance( className );
		if( instance == null ) { instance = new FiscalDefault(); }
		instance.create();
	}

	public static String parseText( boolean bold, String text )
	{
	  final char ESC = 0x1b;
	  // Newlines go first, so the 40-character test and the escape wrapping apply to the joined
	  // text.
	  text = text.replaceAll( "\n", "" );
	  if( text.length() > 40 && ( text.charAt( 0 ) == ' ' || text.charAt( 0 ) == '*' ))
	  {
	    text = text.substring( 1 );
	  }
	  if( text.indexOf( ">" ) >= 0 )
	  {
	    text = text.replaceAll( ">", "" );
	    // Any '>' turns the whole line double-wide, not just the marked part.
	    text = ESC + "|2C" + text + ESC + "|1C";
	  }
	  if( bold ) { text = "" + ESC + "|bC" + text + ESC + "|N"; }
	  return text;
	}

}
