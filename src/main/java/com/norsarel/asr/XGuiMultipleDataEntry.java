/*
 * Drives a data-entry screen built from numbered row panels ("panel.1", "panel.2", …) inside the
 * "dataentry.main" panel, reacting to events delivered by GuiEventManager. A GuiDataEntryList
 * event shows or hides the whole screen and, when shown, fills each row's caption, display text
 * and input-type icons. A later GuiDataEntry event marks the current entry, moves the arrow to its
 * row, shows only the window of rows that contains it and places the selection dialog beside menu
 * inputs. displayDataEntryInput writes typed data into the current row or dialog title and keeps
 * that text in oldDisplay. Entry events do nothing until a list event has set
 * currentDataEntryList.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XComponent;
import com.norsarel.asr.xui.XLabel;
import com.norsarel.asr.xui.XPanel;
import com.norsarel.asr.xui.XProperties;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

public class XGuiMultipleDataEntry implements IGuiListener {

	private final XPanel panel;

	/**
	 * Set by a shown GuiDataEntryList event and cleared when one arrives with isShow() false;
	 * entry events are ignored while it is null.
	 */
	private GuiDataEntryList currentDataEntryList;

	private GuiDataEntry currentDataEntry;

	/**
	 * Text captured by displayDataEntryInput, written back to a menu row's display when focus
	 * leaves that menu entry.
	 */
	private String oldDisplay;

	/**
	 * Cached selection dialog from the main panel, used by getModal only while no list is active.
	 */
	private XPanel mainModalSelDlg;

	private XGuiMultipleDataEntry(XPanel panel) {
		this.panel = panel;
		// Each instance registers itself as a listener on construction.
		GuiEventManager.get().addListener(this);
	}

	/**
	 * Returns null when mainPanel has no "dataentry.main" panel, so callers must check before use.
	 */
	public static XGuiMultipleDataEntry create(XPanel mainPanel) {
		XPanel panel = (XPanel) mainPanel.deepSearch1(XPanel.class, "dataentry.main", false);
		if (panel == null) {
			return null;
		} else {
			return new XGuiMultipleDataEntry(panel);
		}
	}

	/**
	 * Picks the default value first, then the mask, else a run of '*' built by Util.padLeft to
	 * getMaximumDigits() length.
	 */
	private String getDisplayText(InputDataEntry inputDataEntry) {
		if (inputDataEntry.getDefaultEntryValue() != null) {
			return inputDataEntry.getDefaultEntryValue();
		}
		if (inputDataEntry.getMask() == null) {
			return Util.padLeft("", inputDataEntry.getMaximumDigits(), '*');
		} else {
			return inputDataEntry.getMask();
		}
	}

	/**
	 * Only turns rows on; it relies on disableAllDataEntryPrompts having hidden every row first.
	 * With windowSize 4, index 6 falls in window (6-1)/4+1 = 2; rows above max stay hidden.
	 */
	private void enableAllInputPanelOnCurrentWindow(int window, int windowSize, int max) {
		int index = 1;
		// Rows are probed by number until one is missing, so row names must run without gaps from
		// 1.
		while (true) {
			XPanel inputPanel = (XPanel) panel.deepSearch1(XPanel.class, "panel." + index, false);
			if (inputPanel == null) {
				break;
			}

			int currentWindow = (index - 1) / windowSize + 1;
			if (currentWindow == window && index <= max) {
				inputPanel.setVisiblePanel(true);
			}

			index++;
		}
	}

	private void disableAllDataEntryPrompts() {
		int index = 1;
		while (true) {
			XPanel inputPanel = (XPanel) panel.deepSearch1(XPanel.class, "panel." + index, false);
			if (inputPanel == null) {
				break;
			}
			// Assumes every row has an "lbl.prompt" label; a row without one would throw here.
			XLabel prompt = (XLabel) inputPanel.deepSearch1(XLabel.class, "lbl.prompt", false);
			prompt.setEnabled(false);
			inputPanel.setVisiblePanel(false);
			index++;
		}
	}

	private void disableAllDataEntryArrows() {
		int index = 1;
		while (true) {
			XPanel inputPanel = (XPanel) panel.deepSearch1(XPanel.class, "panel." + index, false);
			if (inputPanel == null) {
				break;
			}
			XPanel arrow = (XPanel) inputPanel.deepSearch1(XPanel.class, "img.arrow", false);
			arrow.setVisiblePanel(false);
			index++;
		}
	}

	private void disableAllDataEntryPanels() {
		int index = 1;
		while (true) {
			XPanel inputPanel = (XPanel) panel.deepSearch1(XPanel.class, "panel." + index, false);
			if (inputPanel == null) {
				break;
			}
			inputPanel.setVisiblePanel(false);
			index++;
		}
	}

	/**
	 * For a menu input the text goes to the selection dialog's title, otherwise to the current
	 * row's "dsp.prompt".
	 */
	public void displayDataEntryInput(String data) {
		if (currentDataEntry != null) {

			XLabel prompt;
			if (currentDataEntry.getInputDataEntry() instanceof DataEntryMenuInput) {
				XPanel menu = (XPanel) panel.deepSearch1(XPanel.class, "modal.seldlg", false);
				prompt = (XLabel) menu.deepSearch1(XLabel.class, "title", false);
			} else {
				XPanel inputPanel = (XPanel) panel.deepSearch1(XPanel.class, "panel." + getIndex(currentDataEntry.getInputDataEntry()), false);
				prompt = (XLabel) inputPanel.deepSearch1(XLabel.class, "dsp.prompt", false);
			}

			if (data != null) {
				if (currentDataEntry.getInputDataEntry() instanceof DataEntryMICRInput) {
					prompt.setLabel("*");
				} else {
					// Data made of exactly two whitespace-separated words shows only the second,
					// so "3 Cash" displays "Cash"; MICR input always shows "*".
					String[] tmp = data.split("\\s+");
					if (tmp != null && tmp.length == 2) {
						prompt.setLabel(tmp[1]);
					} else {
						prompt.setLabel(data);
					}
				}
			}

			// Recorded even when data is null, so it reflects whatever the label currently shows.
			oldDisplay = prompt.getText();

		}
	}

	@Override
	public void onGuiEvent(GuiEvent event) {
		if (event instanceof GuiInitInput) {
			return;
		}

		if (event instanceof GuiDataEntry && currentDataEntryList != null) {
			GuiDataEntry de = (GuiDataEntry) event;
			// Index 0 means the entry has no row on screen, so the event changes nothing.
			if (getIndex(de.getInputDataEntry()) == 0) {
				return;
			}

			if (de.getInputDataEntry() instanceof DataEntryEmpty) {
				return;
			}

			// Before switching, a menu entry's row display is restored from oldDisplay.
			if (currentDataEntry != null && oldDisplay != null && currentDataEntry.getInputDataEntry() instanceof DataEntryMenuInput) {
				XPanel inputPanel = (XPanel) panel.deepSearch1(XPanel.class, "panel." + (getIndex(currentDataEntry.getInputDataEntry())), false);
				XLabel prompt = (XLabel) inputPanel.deepSearch1(XLabel.class, "dsp.prompt", false);
				prompt.setLabel(oldDisplay);
			}

			currentDataEntry = de;
			disableAllDataEntryArrows();
			disableAllDataEntryPrompts();

			// windowSize comes from configuration (default 4); cantWindow is the number of pages,
			// e.g. 10 rows / 4 = ceil(2.5) = 3.
			final InputDataEntry[] visualList = currentDataEntryList.createVisualList();
			final int windowSize = XProperties.getInstance().getAsInt("data-entry-visual-rows", 4);
			final int cantWindow = (int) Math.ceil((double) visualList.length / (double) windowSize);

			if (panel != null) {

				Log.group(getClass()).info("GuiDE::Show DE=" + getIndex(currentDataEntry.getInputDataEntry()) + ", ID=" + currentDataEntry.getInputDataEntry().ID + ", class="
					+ currentDataEntry.getInputDataEntry().getClass());

				XPanel titlePanel = (XPanel) panel.deepSearch1(XPanel.class, "panel.title", false);
				// Window of the new entry: index 6 with size 4 gives window 2; next shows when
				// window < cantWindow and prev when window > 1.
				int currentWindow = (getIndex(de.getInputDataEntry()) - 1) / windowSize + 1;

				XPanel next = (XPanel) panel.deepSearch1(XPanel.class, "img.next", false);
				next.setVisiblePanel(currentWindow < cantWindow);

				XPanel prev = (XPanel) panel.deepSearch1(XPanel.class, "img.prev", false);
				prev.setVisiblePanel(currentWindow > 1);

				XPanel inputPanel = (XPanel) panel.deepSearch1(XPanel.class, "panel." + getIndex(de.getInputDataEntry()), false);
				if (inputPanel != null) {
					XPanel arrow = (XPanel) inputPanel.deepSearch1(XPanel.class, "img.arrow", false);
					arrow.setVisiblePanel(true);

					XLabel prompt = (XLabel) inputPanel.deepSearch1(XLabel.class, "lbl.prompt", false);
					prompt.setEnabled(true);

					// Hidden for every entry and shown again below only for menu inputs.
					XPanel modalSelDlg = (XPanel) panel.deepSearch1(XPanel.class, "modal.seldlg", false);
					modalSelDlg.setVisiblePanel(false);

					if (de.getInputDataEntry() instanceof DataEntryMenuInput) {
						// Dialog height is (menu items + 1) × menu row height, e.g. 3 items ×
						// default 25 → 100, raised to at least the row height (default 40).
						int h = (((DataEntryMenuInput) de.getInputDataEntry()).getMenuElements().size() + 1) * XProperties.getInstance().getAsInt("data-entry-visual-menu-row-height", 25);
						if (h < XProperties.getInstance().getAsInt("data-entry-visual-row-height", 40)) {
							h = XProperties.getInstance().getAsInt("data-entry-visual-row-height", 40);
						}

						Log.group(getClass()).info("ModalSelection Panel: " + modalSelDlg.getComponent());
						// Placed at configured x (default 370) and at the title height plus the
						// row's slot within its window: index 6, size 4 → slot 1 → title height +
						// 40.
						modalSelDlg.setBounds(XProperties.getInstance().getAsInt("data-entry-visual-menu-position-x", 370), (titlePanel.getComponent().getHeight() + (((getIndex(de
							.getInputDataEntry()) - 1) % windowSize) * XProperties.getInstance().getAsInt("data-entry-visual-row-height", 40))), modalSelDlg.getSize().width, h);
						Log.group(getClass()).info("ModalSelection Moved: " + modalSelDlg.getComponent());

						modalSelDlg.setVisiblePanel(true);
					}
					// Done after all rows were hidden above, so only the current window's rows end
					// up visible.
					enableAllInputPanelOnCurrentWindow(currentWindow, windowSize, visualList.length);
				} else {
					Log.group(getClass()).info("Cannot find panel, index = " + getIndex(de.getInputDataEntry()));
				}
			}
		} else if (event instanceof GuiDataEntryList) {
			GuiDataEntryList list = (GuiDataEntryList) event;

			if (panel != null) {
				panel.setVisiblePanel(list.isShow());
				// Any previous focus is dropped whenever the list is shown or hidden.
				currentDataEntry = null;

				if (!list.isShow()) {
					currentDataEntryList = null;
				} else {
					// All rows are hidden first so rows beyond the new list's length stay off.
					disableAllDataEntryPanels();

					currentDataEntryList = list;

					XLabel title = (XLabel) panel.deepSearch1(XLabel.class, "panel.title", false);
					title.setLabel(currentDataEntryList.getTitle());

					InputDataEntry[] visualList = currentDataEntryList.createVisualList();
					for (int i = 0; i < visualList.length; i++) {
						// Rows are 1-based while visualList is 0-based; list items without a
						// matching row panel are skipped.
						XPanel inputPanel = (XPanel) panel.deepSearch1(XPanel.class, "panel." + (i + 1), false);
						if (inputPanel != null) {

							Log.group(getClass()).info("GuiDE::Init DE=" + (i + 1) + ", ID=" + visualList[i].ID + ", class=" + visualList[i].getClass());

							inputPanel.setVisiblePanel(true);

							XLabel prompt = (XLabel) inputPanel.deepSearch1(XLabel.class, "lbl.prompt", false);

							String text = visualList[i].captionText;

							prompt.setEnabled(false);

							XLabel display = (XLabel) inputPanel.deepSearch1(XLabel.class, "dsp.prompt", false);
							display.setLabel(getDisplayText(visualList[i]));

							XPanel promptBox = (XPanel) inputPanel.deepSearch1(XPanel.class, "panel.prompt", false);
							XPanel keyboard = (XPanel) inputPanel.deepSearch1(XPanel.class, "img.keyboard", false);
							XPanel scanner = (XPanel) inputPanel.deepSearch1(XPanel.class, "img.scanner", false);
							XPanel magnetic = (XPanel) inputPanel.deepSearch1(XPanel.class, "img.magnetic", false);
							XPanel check = (XPanel) inputPanel.deepSearch1(XPanel.class, "img.check", false);

							// Icons first follow the item's own type; the branches below override
							// them for menu, class and misc inputs.
							keyboard.setVisiblePanel(visualList[i] instanceof DataEntryKeyInput);
							scanner.setVisiblePanel(visualList[i] instanceof DataEntryScannerInput);
							magnetic.setVisiblePanel(visualList[i] instanceof DataEntryMSRInput);
							check.setVisiblePanel(visualList[i] instanceof DataEntryMICRInput);

							XLabel alphabetic = (XLabel) keyboard.deepSearch1(XLabel.class, "lbl.keyboard", false);
							alphabetic.setVisible(false);

							promptBox.setVisiblePanel(true);

							XPanel modalSelDlg = (XPanel) panel.deepSearch1(XPanel.class, "modal.seldlg", false);
							modalSelDlg.setVisiblePanel(false);

							if (visualList[i] instanceof DataEntryMenuInput) {
								// Menu inputs show the keyboard icon without the alphabetic
								// marker.
								keyboard.setVisiblePanel(true);
								alphabetic.setVisible(false);

							} else if (visualList[i] instanceof DataEntryClassInput) {
								// Class inputs show no prompt box at all.
								promptBox.setVisiblePanel(false);

							} else if (visualList[i] instanceof DataEntryMICRInput) {
								if (text == null || text.trim().length() == 0) {
									text = "CHEQUE";
								}
							} else if (visualList[i] instanceof DataEntryKeyInput) {
								DataEntryKeyInput keyInput = (DataEntryKeyInput) visualList[i];
								if (text == null || text.trim().length() == 0) {
									text = keyInput.getMessage();
								}
								if (keyInput.isAlphabetic()) {
									alphabetic.setVisible(true);
								}
							} else if (visualList[i] instanceof DataEntryMiscInput) {

								if (text == null || text.trim().length() == 0) {
									text = ((DataEntryMiscInput) visualList[i]).getMessage();
								}

								// A misc input shows one icon for each input type found among its
								// parts.
								DataEntryMiscInput misc = (DataEntryMiscInput) visualList[i];
								boolean hasKey = false;
								boolean hasScanner = false;
								boolean hasMsr = false;
								boolean hasMicr = false;

								for (int j = 0; j < misc.getSize(); j++) {
									hasKey |= misc.get(j) instanceof DataEntryKeyInput;
									hasScanner |= misc.get(j) instanceof DataEntryScannerInput;
									hasMsr |= misc.get(j) instanceof DataEntryMSRInput;
									hasMicr |= misc.get(j) instanceof DataEntryMICRInput;
								}

								keyboard.setVisiblePanel(hasKey);
								scanner.setVisiblePanel(hasScanner);
								magnetic.setVisiblePanel(hasMsr);
								check.setVisiblePanel(hasMicr);

							}
							// Caption falls back to captionText, then the type-specific message,
							// then promptText, then empty, and is padded by Util.pad to 25
							// characters.
							if (text == null) {
								text = visualList[i].promptText;
							}
							if (text == null) {
								text = "";
							}

							prompt.setLabel(Util.pad(text, 25, ' ', false));
						}
					}
				}
			}
		}
	}

	/**
	 * inputOrder is the 1-based row number on the screen.
	 */
	private int getIndex(InputDataEntry inputDataEntry) {
		return inputDataEntry.inputOrder;
	}

	/**
	 * While a list is active the dialog inside this screen is returned; otherwise the last
	 * "modal.seldlg" under mainPanel is found once and cached. Any other name gives null.
	 */
	public XPanel getModal(XPanel mainPanel, String name) {
		if (name.equals("modal.seldlg")) {
			if (currentDataEntryList != null) {
				return (XPanel) panel.deepSearch1(XPanel.class, "modal.seldlg", false);
			} else {
				if (mainModalSelDlg == null) {
					XComponent[] selections = mainPanel.deepSearch(XPanel.class, "modal.seldlg");
					if (selections.length > 0) {
						mainModalSelDlg = (XPanel) selections[selections.length - 1];
					}
				}
				return mainModalSelDlg;
			}
		}

		return null;
	}
}
