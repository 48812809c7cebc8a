package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.BufferedReader;

import org.apache.log4j.Level;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import org.xml.sax.Attributes;

/**
 * Script hook on the POS events: &lt;JsEventListener&gt;file.js&lt;/JsEventListener&gt; in the
 * configuration compiles the file and runs it on every event published to the listeners. The
 * script sees RUNTIME, SOURCE, EVENT (the event name), EVENT_OBJECT and VALUE; setting ERROR_CODE
 * to a positive number (and optionally ERROR_MESSAGE) makes the event fail with that code.
 */
public class JsEventListener implements IEventListener
{
  private Script script = null;
  private String fileName = null;

  /**
   * Compiles the script named by the element's content and registers for events; a script that
   * cannot be read or compiled is logged and nothing is registered.
   */
  public void configure(String element, Attributes attrs, String content)
  {
    // An empty element configures nothing, and the listener is never registered.
    if (content == null || content.trim().length() == 0)
      return;
    fileName = content.trim();
    // Rhino needs a Context entered on this thread; each enter is paired with the exit in finally.
    Context cx = Context.enter();
    try {
      BufferedReader reader = DetectCharSet.getInstance().getFileReader(fileName);
      try {
        script = cx.compileReader(reader, fileName, 1, null);
      } finally {
        // The reader is closed even when compiling fails.
        reader.close();
      }
      Log.group(getClass()).info("JsEventListener: " + fileName);
      // Registers only after a successful compile; a failed script stays null and is never run.
      Action.addEventListener(this);
    } catch (Exception e) {
      script = null;
      Log.stackTrace(Level.ERROR, getClass(), "JsEventListener cannot load " + fileName, e);
    } finally {
      Context.exit();
    }
  }

  public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value)
  {
    if (script == null)
      return null;
    // Events may come on any thread, so each call enters its own Context.
    Context cx = Context.enter();
    try {
      // A fresh scope per event, so variables a script sets do not carry over to the next event.
      Scriptable scope = new ImporterTopLevel(cx);
      ScriptableObject.putProperty(scope, "RUNTIME", Context.javaToJS(runtime, scope));
      ScriptableObject.putProperty(scope, "SOURCE", Context.javaToJS(source, scope));
      ScriptableObject.putProperty(scope, "EVENT", event != null ? event.toString() : null);
      ScriptableObject.putProperty(scope, "EVENT_OBJECT", Context.javaToJS(event, scope));
      ScriptableObject.putProperty(scope, "VALUE", Context.javaToJS(value, scope));
      script.exec(cx, scope);
      // Read after exec. A non-number or a value of 0 or less means the event succeeds.
      Object error = ScriptableObject.getProperty(scope, "ERROR_CODE");
      if (error instanceof Number && ((Number) error).intValue() > 0) {
        Object message = ScriptableObject.getProperty(scope, "ERROR_MESSAGE");
        // ERROR_MESSAGE is used only when it is a string.
        return EventResponse.failed(((Number) error).intValue(),
            message instanceof String ? (String) message : null);
      }
    } catch (Exception e) {
      // A script error is logged and the event goes on as if there were no script.
      Log.stackTrace(Level.ERROR, getClass(), fileName + ": " + event, e);
    } finally {
      Context.exit();
    }
    return null;
  }
}
