/*
 * Runs GUI event and label-update callbacks either through a compiled Rhino JavaScript file or
 * through a Java class loaded from a zip beside it. The constructor picks the mode: if filename
 * plus ".zip" exists, the zip is added to the class path and Java mode is set; otherwise the file
 * is read in its detected charset and compiled once. Each callback builds a fresh scope holding
 * RUNTIME, EVENT, GUI_EVENT, VALUE, LABEL, INDEX and GUI, and runs inside its own Context enter
 * and exit. Failures are logged, not thrown.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.ClassPathLoader;
import com.norsarel.asr.DetectCharSet;
import com.norsarel.asr.GuiEvent;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

import org.apache.log4j.Level;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class XScript implements IXGuiEvent
{
	/**
	 * Exposed as GUI to every script or Java run.
	 */
	private final Object gui;
	private final Context cx;
	/**
	 * Stays null in Java mode or when compilation fails; execJs then only logs an error.
	 */
	private Script script = null;
	private boolean execJavaCode = false;

	public XScript(Object gui, String filename)
	{
		this.gui = gui;
		
		cx = Context.enter(); 
								
		if(new File(filename+".zip").exists())
		{
			try
			{	
				// If adding the zip fails, execJavaCode stays false and script stays null, so
				// every later event just logs "JScript is null".
				ClassPathLoader.addFile(filename+".zip");
				execJavaCode = true;
			}
			catch (IOException e)
			{
				Log.group(getClass()).error(e);
			}
		}
		else
		{
			try
			{
				DetectCharSet charSet = DetectCharSet.getInstance();
				BufferedReader	reader = charSet.getFileReader(filename);
				script = cx.compileReader(reader, filename, 1, null);
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
			finally
			{
				// Pairs with the enter above; each execution later enters its own context.
				Context.exit();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.xui.IXGuiEvent#execEventState(java.lang.String, com.norsarel.asr.GuiEvent)
	 */
	@Override
	public void execEventState(String event, GuiEvent guiEvent)
	{
		// State events carry no label or value and index 0.
		exec(event, guiEvent,null,0,null);
	}

	/* (non-Javadoc)
	 * @see com.norsarel.asr.xui.IXGuiEvent#execLabelUpdate(java.lang.String, java.lang.String, int, java.lang.String)
	 */
	@Override
	public void execLabelUpdate(String event, String label, int index, String value)
	{
		// Label updates carry no GuiEvent.
		exec(event, null, label, index, value);
	}
	
	private void exec(String event, GuiEvent guiEvent, String label, int index, String value)
	{	
		if(execJavaCode)
			execJava(event, guiEvent, label, index, value);
		else
			execJs(event, guiEvent, label, index, value);
	}	
	
	private Scriptable createScope(Context cx, String event, GuiEvent guiEvent, String label, int index, String value)
	{
		// A new ImporterTopLevel for every call, so globals a script defines do not survive to the
		// next event.
		Scriptable so = new ImporterTopLevel(cx);
		ScriptableObject.putProperty(so, "RUNTIME",	Context.javaToJS(RunTime.get(), so));
		
		ScriptableObject.putProperty(so, "EVENT",		Context.javaToJS(event, so));
		ScriptableObject.putProperty(so, "GUI_EVENT",	Context.javaToJS(guiEvent, so));
		ScriptableObject.putProperty(so, "VALUE",		Context.javaToJS(value, so));
		// Label and index are put in directly, while the other values are wrapped with javaToJS.
		ScriptableObject.putProperty(so, "LABEL",		label);
		ScriptableObject.putProperty(so, "INDEX",		new Integer(index));
		ScriptableObject.putProperty(so, "GUI",		Context.javaToJS(gui, so));
		return so;
	}
	
	private void execJava(String event, GuiEvent guiEvent, String label, int index, String value)
	{
		if(XProperties.getInstance().isDebug(getClass()))
			Log.group(getClass()).info("Exec Java: "+event+"|"+guiEvent+"|"+label+"."+index);
		
		Context cx = Context.enter(); 
		try
		{
			Scriptable so = createScope(cx,event, guiEvent, label, index, value);
			
			// Xgui_event is used as given; the instance must have a public exec(Context,
			// Scriptable), found by reflection and called with this call's context and scope.
			Object o = Util.createInstance("xgui_event");
			Method m = o.getClass().getMethod("exec", new Class[]{Context.class, Scriptable.class});
			m.invoke(o, new Object[]{cx,so});
		}
		catch (Exception e)
		{
			// Reflection failures, including a missing exec method, are logged here, as are
			// exceptions from exec, which arrive wrapped in InvocationTargetException.
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
		finally
		{
			// Runs even when the call fails, so each enter is matched by an exit.
			Context.exit();
			if(XProperties.getInstance().isDebug(getClass()))
				Log.group(getClass()).info("Done Java");
		}
	}
	
	private void execJs(String event, GuiEvent guiEvent, String label, int index, String value)
	{
		if(script != null)
		{
			if(XProperties.getInstance().isDebug(getClass()))
				Log.group(getClass()).info("Exec Script: "+event+"|"+guiEvent+"|"+label+"."+index);
			
			// A fresh context for each run, exited in the finally block even when the script
			// throws.
			Context cx = Context.enter(); 
			try
			{			
				script.exec(cx, createScope(cx,event, guiEvent, label, index, value));
			}
			catch (Exception e)
			{
				Log.stackTrace(Level.ERROR, getClass(), e);
			}
			finally
			{
				Context.exit();
				
				if(XProperties.getInstance().isDebug(getClass()))
					Log.group(getClass()).info("Done Script");
			}
		}
		else
			Log.group(getClass()).error("JScript is null");
	}

}
