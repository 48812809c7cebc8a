/*
 * Shows a named modal panel of the main frame in place of the status and dynamic panels, writes
 * attributes into its labels and runs a blocking XEventDispatcher until dispose stops it. The
 * static xgdpos must be set before any XModal is built, since the constructor fetches panels from
 * it. show records the start time, swaps panels, enters the dispatcher loop and restores the
 * screen once it returns; dispose can hold the modal open for a configured minimum time.
 * setAttribute can split long title or data text into a second "sub-title" label.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XButton;
import com.norsarel.asr.xui.XComponent;
import com.norsarel.asr.xui.XEventDispatcher;
import com.norsarel.asr.xui.XLabel;
import com.norsarel.asr.xui.XPanel;
import com.norsarel.asr.xui.XProperties;
import com.norsarel.jutils.Log;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.GregorianCalendar;

import org.apache.log4j.Level;

public class XModal extends Modal implements IModal {

	/**
	 * Shared screen access for every modal; read in the constructor and in show.
	 */
	public static XGdPos xgdpos;

	private final XPanel modalPanel;

	private final XPanel dynaPanel;

	private final XEventDispatcher dispatcher;

	private final boolean debug;

	protected boolean closed = false;

	/**
	 * Minimum display time in milliseconds, set through the "minimum-timeout" attribute; 0 means
	 * none.
	 */
	private long minimum;

	/**
	 * Set when show starts; dispose measures the display time from it.
	 */
	private long startTime;
	
	public XModal(String title, String name, String type) throws RuntimeException {
		super(title);
		debug = XProperties.getInstance().isDebug(getClass());
		minimum = 0;

		try {
			// The panel is looked up as "modal." plus the lower-cased name, e.g. name "Confirm" →
			// "modal.confirm".
			modalPanel = xgdpos.getModalPanel("modal." + name.toLowerCase());
			dynaPanel = xgdpos.getModalPanelDyna();
			dispatcher = new XEventDispatcher(true);
			super.setName(name);
			super.setModal(false);
			super.setSize(new Dimension(0, 0));
			addKeyListener = false;
			addListeners = false;

			// Labels are cleared before the title is written so leftover text from an earlier use
			// is not shown.
			disableAllLabels(modalPanel, "title");
			disableAllLabels(modalPanel, "sub-title");
			disableAllLabels(modalPanel, "data");
			disableAllLabels(modalPanel, "number");
			this.setAttribute("title.text", title);

			if (debug) {
				Log.group(getClass()).info("XModal::Create(modal." + name.toLowerCase() + ")");
			}

		} catch (RuntimeException e) {
			// Failures are logged and rethrown, so no half-built modal is returned.
			Log.stackTrace(Level.ERROR, getClass(), e);

			throw e;
		}
	}

	private static void disableAllLabels(XPanel modalPanel, String name1) {
		XLabel label = (XLabel) modalPanel.deepSearch1(XLabel.class, name1);
		if (label != null) {
			label.setLabel("");
		}
	}

	@Override
	public void quit() {
		if (debug) {
			Log.group(getClass()).debug("XModal::Quit");
		}
		// Disposing first applies the minimum time and stops the dispatcher before the result code
		// -1 is passed on.
		dispose();
		this.code = -1;
		modalMain(input.setKey(0));
	}

	@Override
	public void dispose() {
		if (debug) {
			Log.group(getClass()).debug("XModal::Dispose");
		}
		
		long endTime = GregorianCalendar.getInstance().getTimeInMillis();
		// Waits out the rest of the minimum time: minimum 2000 ms, shown at 1000 and disposed at
		// 1500 → sleeps 1500 ms.
		if (minimum > 0 && startTime + minimum > endTime) {
			try {
				Thread.sleep(startTime + minimum - endTime);
			} catch (InterruptedException e) {
			}
		}

		super.dispose();
		closed = true;
		// Stopping the dispatcher lets show continue past dispatcher.start and restore the screen.
		dispatcher.stop();
	}

	@Override
	public void show() {
		if (debug) {
			Log.group(getClass()).info("XModal::Show(" + modalPanel.getName().toLowerCase() + ")");
		}

		startTime = GregorianCalendar.getInstance().getTimeInMillis();
		
		// Inside a "modal.parent" container with CardLayout, that card is brought to the front by
		// the panel's name.
		if (modalPanel.getParent().getName().equals("modal.parent")) {
			modalPanel.getParent().setVisiblePanel(true);
			if (modalPanel.getParent().getLayout() instanceof CardLayout) {
				((CardLayout) modalPanel.getParent().getLayout()).show(modalPanel.getParent().getComponent(), modalPanel.getName());
			}
		}
		modalPanel.setVisiblePanel(true);

		if (xgdpos.getStatusPanel() != null) {
			xgdpos.getStatusPanel().setVisiblePanel(false);
		}
		if (dynaPanel != null) {
			if (xgdpos.getDynaPanel() != null) {
				xgdpos.getDynaPanel().setVisiblePanel(false);
			}
			dynaPanel.setVisiblePanel(true);
			// Buttons in the modal's dynamic panel start hidden.
			disableAllButtons(dynaPanel);
		}
		if (debug) {
			Log.group(getClass()).info("XModal::Start Dispatcher");
		}

		// The steps after this call run only once it returns, which follows dispose stopping it.
		dispatcher.start(xgdpos.getFrame());
		if (debug) {
			Log.group(getClass()).info("XModal::Exit Dispatcher");
		}

		// Undoes the show steps in reverse: clears labels, hides the modal and its parent, and
		// brings back the status and dynamic panels.
		disableAllLabels(modalPanel, "title");
		disableAllLabels(modalPanel, "sub-title");
		disableAllLabels(modalPanel, "data");
		disableAllLabels(modalPanel, "number");

		modalPanel.setVisiblePanel(false);
		if (modalPanel.getParent().getName().equals("modal.parent")) {
			modalPanel.getParent().setVisiblePanel(false);
		}
		if (xgdpos.getStatusPanel() != null) {
			xgdpos.getStatusPanel().setVisiblePanel(true);
		}
		if (dynaPanel != null) {
			if (xgdpos.getDynaPanel() != null) {
				xgdpos.getDynaPanel().setVisiblePanel(true);
			}
			dynaPanel.setVisiblePanel(false);
		}
	}

	public static void disableAllButtons(XPanel panel) {
		XComponent[] buttons = panel.deepSearch(XButton.class, null);
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] instanceof XButton) {
				((XButton) buttons[i]).setVisible(false);

			}
		}
	}

	/**
	 * Left empty so the given component has no effect on where the modal is placed.
	 */
	@Override
	public void setBounds(Component c) {
	}

	// Long title or data texts are split into the label and "sub-title" when a limit is configured
	@Override
	public void setAttribute(String attribute, Object value) {
		super.setAttribute(attribute, value);
		// The split applies only when "modal-use-sub-title-limit" is above 0 and the attribute is
		// "title.text" or "data.text".
		int limit = XProperties.getInstance().getAsInt("modal-use-sub-title-limit", 0);
		if (limit > 0) {
			String[] tmp = attribute.split("\\.");
			if (tmp.length >= 2) {
				String label = tmp[0];
				String type = tmp[1];
				if ((label.equals("data") || label.equals("title")) && type.equals("text")) {
					String title = (String) value;
					if (title != null) {
						boolean hasNewLine = title.indexOf('\n') >= 0;
						if (title.length() > limit || hasNewLine) {
							
							int index = 0;
							// A newline splits there, so the sub-title keeps the newline;
							// otherwise the cut is after the last space that fits within the
							// limit.
							if (hasNewLine) {
								index = title.indexOf('\n');
							} else {
								index = searchDelimiter(title, limit);
							}
							
							if (index >= 0) {
								limit = index;
								setAttribute1(attribute, title.substring(0, limit));
								setAttribute1("sub-title.text", title.substring(limit));
							} else {
								// No space found: the first part is cut at the limit and given a
								// trailing "-".
								setAttribute1(attribute, title.substring(0, limit) + "-");
								setAttribute1("sub-title.text", title.substring(limit));								
							}
							return;
						}
					}
				}
			}
		}

		setAttribute1(attribute, value);
	}

	/**
	 * Scans positions from limit-1 down to 0 for a space and returns the index after it: "hello
	 * world foo" with limit 12 finds the space at 11 and returns 12, splitting into "hello world "
	 * and "foo". Returns -1 if there is no space.
	 */
	private int searchDelimiter(String title, int limit) {
		for (int i = (title.length() - limit); i < title.length(); i++) {
			if(title.charAt(title.length() - i - 1) == ' ') {
				if(title.length() - i - 1 + 1 < title.length()) {
					return title.length() - i - 1 + 1;
				}
			}
		}
		return -1;
	}

	public void setAttribute1(String attribute, Object value) {
		if (debug) {
			Log.group(getClass()).info("XModal::modal." + getName().toLowerCase() + "::SetAttribute(" + attribute + ", " + value + ")");
		}

		if (attribute.equals("minimum-timeout")) {
			// The value must parse as an integer, otherwise parseInt throws NumberFormatException.
			minimum = Integer.parseInt(value.toString());
		}
		// Attribute names are "label.type": the part before the dot names a label in the modal
		// panel, and only the types "text" and "picture" change it.
		String[] tmp = attribute.split("\\.");
		if (tmp.length >= 2) {
			String label = tmp[0];
			String type = tmp[1];

			if (!label.equals("arguments")) {
				XLabel xlabel = (XLabel) modalPanel.deepSearch1(XLabel.class, label);
				if (xlabel != null) {
					if (type.equals("text")) {
						xlabel.setLabel((String) value);
					} else if (type.equals("picture")) {
						xlabel.setImage((String) value);
					}
				}
			}
		}
	}

	protected XPanel getPanel() {
		return modalPanel;
	}

	protected XPanel getDynaPanel() {
		return dynaPanel;
	}

	/**
	 * Returns an empty string when the modal has no "data" label.
	 */
	public String getDataText() {
		XLabel xlabel = (XLabel) modalPanel.deepSearch1(XLabel.class, "data");
		if (xlabel != null) {
			return xlabel.getText();
		} else {
			return "";
		}
	}

	public String getTitleText() {
		XLabel xlabel = (XLabel) modalPanel.deepSearch1(XLabel.class, "title");
		if (xlabel != null) {
			return xlabel.getText();
		} else {
			return "";
		}
	}

	@Override
	public String getModalName() {
		return super.getName();
	}
}
