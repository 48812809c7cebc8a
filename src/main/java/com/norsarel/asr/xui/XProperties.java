/*
 * Loads a properties file of UI settings and exposes it as a process-wide singleton, with the
 * constants naming keys read elsewhere. Values can be read as raw strings, as booleans or ints
 * with defaults, and as per-class debug flags.
 */
package com.norsarel.asr.xui;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class XProperties
{
	public static final String USE_JLABEL2D								= "use-jlabel2d";
	public static final String MODAL_SELECTION_FONT						= "modal-selection-font";
	public static final String SHOW_PICTURE_NAME						= "show-picture-name";
	public static final String REPAINT_DYNAKEY							= "repaint-dynakey";
	public static final String HIDE_DEPT_PICTURE						= "hide-dept-picture";
	public static final String LINUX_FONT_SIZE_SCALE					= "linux-font-size-scale";
	public static final String RELATIVE_PATH							= "relative-path";
	public static final String XGUI_EVENT_CLASS							= "xgui-event-class";
	public static final String MODAL_OPTIMIZATION						= "modal-optimization";
	public static final String DATA_ENTRY_VISUAL_ROWS					= "data-entry-visual-rows";
	public static final String DATA_ENTRY_VISUAL_ROW_HEIGHT				= "data-entry-visual-row-height";
	public static final String MODAL_USE_SUB_TITLE_LIMIT				= "modal-use-sub-title-limit";
	public static final String DATA_ENTRY_VISUAL_MENU_ROW_HEIGHT		= "data-entry-visual-menu-row-height";
	public static final String DATA_ENTRY_VISUAL_MENU_POSITION_X		= "data-entry-visual-menu-position-x";
	public static final String USE_XUGGLE								= "use-xuggle";
	public static final String XGUI_JOURNAL_PANEL						= "xgui-journal-panel";
	
	private final Properties prop = new Properties();
	
	/**
	 * Null until the first XProperties is constructed, so getInstance returns null before then.
	 */
	private static XProperties instance;
 	
	/**
	 * The constructor registers itself as the global instance (a theme switch replaces the former
	 * theme's). A load failure is only logged, which leaves the properties empty.
	 */
	public XProperties(String fileName)
	{
		instance = this;
		
		try
		{
			prop.load(new FileInputStream(new File(fileName)));
		}
		catch (Exception e)
		{
			Log.group(getClass()).error(e);
		}
		
	}

	public boolean getAsBoolean(String name, boolean def)
	{
		if(prop.getProperty(name) == null)
			return def;
		// Only the text "true", in any case, gives true; any other present value such as "yes"
		// gives false rather than the default.
		return Boolean.valueOf(prop.getProperty(name));
	}
	
	public boolean getAsBoolean(String name)
	{
		return getAsBoolean(name, false);
	}
	
	public String get(String name)
	{
		return prop.getProperty(name);
	}

	public static XProperties getInstance()
	{
		return instance;
	}
		
	public boolean isDebug(Class c)
	{
		// The key is "debug-" plus the lowercased class name after its last dot, so XPanel reads
		// "debug-xpanel".
		return getAsBoolean("debug-"+c.getName().substring(c.getName().lastIndexOf('.')+1).toLowerCase());
	}
	
	public int getAsInt(String name, int def)
	{
		String v = get(name);
		// Missing or blank values give the default; otherwise the trimmed text goes to
		// Util.parseInt, so " 12 " is parsed as "12".
		if(v != null && v.trim().length()>0)
		{
			return Util.parseInt(v.trim());
		}
		else
			return def;
	}
}
