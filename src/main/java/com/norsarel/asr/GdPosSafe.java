/*
 * Wraps an IGdPos implementation chosen at runtime and forwards each interface call to it, and
 * forwards events too when that implementation is also an IEventListener. Calls that change the
 * display, dynakeys, data views or panels run directly when Engine reports that the current thread
 * is its dispatcher thread. From any other thread they go through SwingUtilities.invokeAndWait, so
 * the caller blocks until the Swing event dispatch thread has run them. Queries and lifecycle
 * calls such as getDisplayText, setModal, show and dispose are forwarded on the calling thread.
 * init must run first, because every other method except getImplementation dereferences the gui
 * field it sets.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * This class creates an implementation of IGdPos
 */
public class GdPosSafe implements IGdPos, IEventListener
{
	/**
	 * Being a false constant, it reduces the condition in each dispatching method below to the
	 * Engine dispatcher-thread check alone.
	 */
	private final boolean alwaysInvokeAndWait = false;


	/**
	 * Delegate created in init; it is null until then, so a forwarding call made earlier throws
	 * NullPointerException.
	 */
	private IGdPos gui;

	public void init(String title, GraphicsConfiguration gc, Map options)
	{
		// The class name comes from the options entry "imp"; if the resulting object does not
		// implement IGdPos, the cast throws ClassCastException.
		gui = (IGdPos) Util.createInstance((String) options.get("imp"));
		// The same title, configuration and options map are passed on, so the delegate also sees
		// the "imp" entry.
		gui.init(title, gc, options);
	}

	/**
	 * Gives direct access to the delegate; calls made on it skip the thread switching done in this
	 * class.
	 */
	public IGdPos getImplementation()
	{
		return gui;
	}

	public Component getComponent()
	{
		return gui.getComponent();
	}
	
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value)
	{
		// Events reach the delegate only if it also implements IEventListener; otherwise null is
		// returned.
		if (gui instanceof IEventListener)
			return ((IEventListener) gui).onEvent(runtime, source, name, value);

		return null;
	}

	public void feedBack(final KeyEvent e)
	{
		// If the caller is Engine's dispatcher thread, the key event goes straight to the
		// delegate; otherwise it is handed to the Swing event dispatch thread, and this call waits
		// until feedBack has finished there.
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.feedBack(e);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.feedBack(e);}});
			}
			catch (Exception e1)
			{
				// Interruption, or an exception thrown by the delegate and wrapped by
				// invokeAndWait, is only logged, and the caller continues as if the call had
				// succeeded.
				Log.group(getClass()).error(e1);
			}
		}
	}


	/**
	 * Read-only queries like this one are forwarded on the caller's thread, with no switch to the
	 * event dispatch thread.
	 */
	public String getDisplayText(int line)
	{
		return gui.getDisplayText(line);
	}

	public String getShortDisplayText(int line)
	{
		return gui.getShortDisplayText(line);
	}

	public boolean isShortDisplayShowing(int line)
	{
		return gui.isShortDisplayShowing(line);
	}

	/**
	 * Same dispatch rule as feedBack: direct on Engine's dispatcher thread, otherwise a blocking
	 * invokeAndWait whose failures are logged and not rethrown.
	 */
	public void dspDisplaySetAllert(final int line, final int type)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dspDisplaySetAllert(line, type);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dspDisplaySetAllert(line, type);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	/**
	 * line and data are final so the anonymous Runnable can capture them; the delegate receives
	 * the same String reference.
	 */
	public void dspDisplay(final int line, final String data)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dspDisplay(line, data);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dspDisplay(line, data);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	public void dspNotes(final int line, final String data)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dspNotes(line, data);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dspNotes(line, data);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	public void dspShort(final int line, final String data)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dspShort(line, data);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dspShort(line, data);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	public void dspShopper(final int line, final String data)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dspShopper(line, data);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dspShopper(line, data);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	public void dspMainPicture(final String name)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dspMainPicture(name);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dspMainPicture(name);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	public void dspPicture(final String name)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dspPicture(name);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dspPicture(name);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	public void dspPoints(final String data)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dspPoints(data);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dspPoints(data);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	public void dspSymbol(final String data)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dspSymbol(data);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dspSymbol(data);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	/**
	 * All four arguments are captured for the Runnable, so the delegate gets the same number, text
	 * and flags whichever thread runs it.
	 */
	public void dspStatus(final int nbr, final String data, final boolean enabled, final boolean alerted)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dspStatus(nbr, data, enabled, alerted);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dspStatus(nbr, data, enabled, alerted);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	/**
	 * Unlike dspStatus, this query stays on the calling thread.
	 */
	public boolean isStatusEmpty(int nbr)
	{
		return gui.isStatusEmpty(nbr);
	}

	public void setModal(IModal modal)
	{
		gui.setModal(modal);
	}

	public IModal getModal()
	{
		return gui.getModal();
	}

	public Frame getFrame()
	{
		return gui.getFrame();
	}

	public Button getIdleObject()
	{
		return gui.getIdleObject();
	}

	/**
	 * gui is not cleared afterwards, so later calls still reach the disposed delegate.
	 */
	public void dispose()
	{
		gui.dispose();
	}

	public Component getModalParent()
	{
		return gui.getModalParent();
	}

	public void dynaSelect(final int ind)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dynaSelect(ind);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dynaSelect(ind);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	public int dynaGetWidth()
	{
		return gui.dynaGetWidth();
	}

	public int dynaGetCount()
	{
		return gui.dynaGetCount();
	}

	public IDynakey dynaGet(int index)
	{
		return gui.dynaGet(index);
	}

	/**
	 * The Frame reference is passed through unchanged, both on the direct path and from the
	 * Runnable.
	 */
	public void dynaSetState(final Frame frame, final int state)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dynaSetState(frame, state);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dynaSetState(frame, state);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	public Font getFont40()
	{
		return gui.getFont40();
	}

	public Font getFont60()
	{
		return gui.getFont60();
	}

	public Dimension getActualSize()
	{
		return gui.getActualSize();
	}

	public String getProperty(String[] path)
	{
		return gui.getProperty(path);
	}


	public void show()
	{
		gui.show();
	}

	/**
	 * Carries the result of dataViewRoll out of the Runnable, because an anonymous class cannot
	 * assign a local variable of the enclosing method; all callers on this instance share it.
	 */
	private int rtaRollJournal = 0;

	/**
	 * On the dispatcher thread the delegate's result is returned directly; otherwise the Runnable
	 * stores it in rtaRollJournal, which is read after invokeAndWait returns.
	 */
	public int dataViewRoll(final boolean down)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
			return gui.dataViewRoll(down);
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {rtaRollJournal = gui.dataViewRoll(down);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}

			// If invokeAndWait failed before the Runnable assigned the field, the value left by an
			// earlier roll is returned instead (0 if none ran yet).
			return rtaRollJournal;
		}
	}

	public void dataViewSetOption(final int option, final Object value)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dataViewSetOption(option, value);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dataViewSetOption(option, value);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	public void dataViewErrorCorrectItem()
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dataViewErrorCorrectItem();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dataViewErrorCorrectItem();}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	/**
	 * Selection state is read on the calling thread, not on the event dispatch thread.
	 */
	public Item dataViewGetSelectedItem()
	{
		return gui.dataViewGetSelectedItem();
	}

	public boolean dataViewIsLastSelected()
	{
		return gui.dataViewIsLastSelected();
	}

	public boolean dataViewIsVoided()
	{
		return gui.dataViewIsVoided();
	}

	public void dataViewRefresh()
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dataViewRefresh();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dataViewRefresh();}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	// queues the data on the event dispatch thread without waiting for it
        public void dataViewAddDataLater(final int dataView, final IDataView data, final boolean down)
        {
           // Always queued, even when called from the dispatch thread, and this method returns
           // before the data is added; data is captured by reference, so changes made to it before
           // the Runnable runs are what the delegate sees.
           SwingUtilities.invokeLater(new Runnable(){
                public void run(){gui.dataViewAddData(dataView, data, down);}});
        }
    
		/**
		 * Blocking counterpart of dataViewAddDataLater: when it returns, the delegate has already
		 * added the data, unless invokeAndWait failed and the error was only logged.
		 */
		public void dataViewAddData(final int dataView, final IDataView data, final boolean down)
        {
   		   if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
   			 gui.dataViewAddData(dataView, data, down);
           else
           {
               try
               {
                   SwingUtilities.invokeAndWait(new Runnable(){
                        public void run(){gui.dataViewAddData(dataView, data, down);}});
               }
               catch (Exception e)
               {
                Log.group(getClass()).error(e);
               }
           }
		}

	/**
	 * Same thread rule as dataViewAddData; the IDataView object is passed to the delegate as is.
	 */
	public void dataViewClear(final int dataView, final IDataView data)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dataViewClear(dataView, data);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dataViewClear(dataView, data);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	public void dataViewSelect(final int dataView, final IDataView data)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dataViewSelect(dataView, data);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dataViewSelect(dataView, data);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	/**
	 * index is handed on unchecked; any range rule belongs to the delegate.
	 */
	public void dataViewSelectItem(final int index)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.dataViewSelectItem(index);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.dataViewSelectItem(index);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}

	/**
	 * Every argument, including the option object, reaches the delegate unchanged on whichever
	 * thread runs the call.
	 */
	public void showPanel(final boolean show, final String name, final boolean sectorJournalUsed, final IShowOption option)
	{
		if (!alwaysInvokeAndWait && Engine.getInstance().isDispatcherThread())
		{
			gui.showPanel(show, name, sectorJournalUsed, option);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {gui.showPanel(show, name, sectorJournalUsed, option);}});
			}
			catch (Exception e)
			{
				Log.group(getClass()).error(e);
			}
		}
	}
}
