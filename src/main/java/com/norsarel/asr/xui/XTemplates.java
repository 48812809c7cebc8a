/*
 * Turns colour, size and font strings from the configuration into AWT values. A leading '#' names
 * an entry in the theme's template lists, and anything else is parsed directly by XConfig. It also
 * builds a resource path prefix from the static path when the relative-path property is on.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.xml.xgui.XguiType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

/**
 * Built from the theme's configuration; the last one made (a theme switch makes the new theme's)
 * is the instance, getInstance returns null until the first one is made.
 */
public class XTemplates
{
	private final XguiType.XtemplatesType templates;
	private static XTemplates instance;
	
	public XTemplates(XguiType.XtemplatesType config)
	{
		templates = config;
		instance = this;
	}
	public static XTemplates getInstance()
	{
		return instance;
	}
	/**
	 * Read once when the class is first loaded, so XProperties must be set up by then and later
	 * changes to the property are not seen.
	 */
	private static boolean relative = XProperties.getInstance().getAsBoolean("relative-path");
	public static String path;
	public String getPath() {
		if(relative && path != null){
			String p = path.trim();
			// Adds a trailing separator unless one is there, e.g. " images " becomes "images/"; an
			// all-blank path gives an empty string.
			if(p.length()>0 && p.charAt( p.length()-1 )!='/' && p.charAt( p.length()-1 )!='\\'){
				p+="/";
			}
			return  p;
		}
		return "";
	}
	public Color getColor(String color)
	{
		if(color == null) return null;
		color = color.trim();
		// The string must be non-blank, as charAt(0) is read without a length check; "#name" is
		// looked up in the colour templates, and an unknown name passes null to XConfig.
		if(color.charAt(0) == '#')
		{
			return XConfig.createColor(getColorTemplate(color.substring(1)));
		}
		return XConfig.createColor(color);
	}
	public Dimension getSize(String size)
	{
		if(size == null) return null;
		size = size.trim();
		if(size.charAt(0) == '#')
		{
			return XConfig.createDimension(getSizeTemplate(size.substring(1)));
		}
		return XConfig.createDimension(size);
	}
	public Font getFont(String font)
	{
		if(font == null) return null;
		font = font.trim();
		if(font.charAt(0) == '#')
		{
			return XConfig.createFont(getFontTemplate(font.substring(1)));
		}
		return XConfig.createFont(font);
	}
	private String getColorTemplate(String name)
	{
		// The first exact, case-sensitive name match wins, so a duplicate name later in the list
		// is never used.
		for(int i=0; i<templates.getXcolor().size(); i++)
		{
			XguiType.XtemplatesType.XcolorType xcolor = templates.getXcolor().get(i);
			if(xcolor.getName().equals(name))
			{
				return xcolor.getColor();
			}
		}
		return null;
	}
	private String getSizeTemplate(String name)
	{
		for(int i=0; i<templates.getXsize().size(); i++)
		{
			XguiType.XtemplatesType.XsizeType xsize = templates.getXsize().get(i);
			if(xsize.getName().equals(name))
			{
				return xsize.getSize();
			}
		}
		return null;
	}
	private String getFontTemplate(String name)
	{
		for(int i=0; i<templates.getXfont().size(); i++)
		{
			XguiType.XtemplatesType.XfontType xcolor = templates.getXfont().get(i);
			if(xcolor.getName().equals(name))
			{
				return xcolor.getFont();
			}
		}
		return null;
	}
}
