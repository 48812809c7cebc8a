/*
 * Builds a point-of-sale screen from a theme's xgui.xml, then routes display, journal, table-view
 * and dyna-key calls to the labels, text areas and panels it finds there by name. The constructor
 * loads the config, properties and templates. init creates the frame and resolves the named
 * components, so it must run before any display or data-view call. Display methods write to labels
 * named "prefix.line" and keep the last text per key in labelData. Data-view calls share the
 * currentDataView bit mask and currentDataViewData. Event-line, GUI and action events go to an
 * optional script, and switch the active panel when an XGui event map is loaded.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.xgui.Xgui;
import com.norsarel.asr.xui.IXGuiEvent;
import com.norsarel.asr.xui.XButton;
import com.norsarel.asr.xui.XComponent;
import com.norsarel.asr.xui.XConfig;
import com.norsarel.asr.xui.XDynakeyMgr;
import com.norsarel.asr.xui.XLabel;
import com.norsarel.asr.xui.XPanel;
import com.norsarel.asr.xui.XProperties;
import com.norsarel.asr.xui.XScript;
import com.norsarel.asr.xui.XTableWindow;
import com.norsarel.asr.xui.XTemplates;
import com.norsarel.asr.xui.XTextArea;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;
import com.norsarel.jutils.XmlParser;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.log4j.Level;

/**
 * GUI component.
 */
public class XGdPos implements IGdPos, IEventLine, IGuiListener, IEventListener
{
	/**
	 * Label name prefixes. The per-line display methods append "." and the line number (for
	 * example "dspDisplay.2"), while DSP_PICTURE and DSP_ARTICLE are used bare by setVisible and
	 * setImage.
	 */
	public static final String DSP_DISPLAY = "dspDisplay";
	public static final String DSP_NOTES = "dspNotes";
	public static final String DSP_POINTS = "dspPoints";
	public static final String DSP_SHOPPER = "dspShopper";
	public static final String DSP_SHORT = "dspShort";
	public static final String DSP_STATUS = "dspStatus";
	public static final String DSP_EVENT_LINE = "dspEventLine";
	public static final String DSP_ARTICLE = "dspArticle";
	public static final String DSP_PICTURE = "dspPicture";
	public static final String DSP_STICKER = "dspSticker";

	/**
	 * Names of panels that init looks up once in the loaded panel tree.
	 */
	private static final String PANEL_JOURNAL = "journal-main";
	private static final String PANEL_DYNA_MODAL = "modal-dyna";
	private static final String PANEL_DYNA = "dyna-native";
	private static final String PANEL_STATUS = "status";

    /**
     * Names of the journal cards; selectPanelJournal shows one of them in the journal panel's
     * CardLayout, and dataViewRoll reuses the active name to find a text area to scroll.
     */
    protected static final String JRN_TENDER_PANEL = "tenders";
    protected static final String JRN_MISC_PANEL = "misc";
    protected static final String JRN_JOURNAL_PANEL = "journal";
    protected static final String JRN_TRANSACTION_PANEL = "journal-transaction";
    protected static final String JRN_PICTURE_PANEL = "picture";
    protected static final String JRN_INFO_PANEL = "info";
    public static final String TRANS_VIEW_PANEL = "trans-view-panel";

	private JFrame frame;

	private XPanel panel;
	private XPanel mainPanel;
	private IModal modal;

	private XPanel journal;
	private XTextArea journalArea;
	private XTextArea journalTransactionArea;
	private XTextArea journalMiscArea;
	private XTextArea journalTendersArea;
	private XPanel journalPicture;

	/**
	 * Initial event line. onChange always reselects the panel when leaving it, and onEvent sends
	 * it to the script on INIT_POS_1.
	 */
	private static final String CLOSED_STATE = "closedState";

	private String currentEventLine = CLOSED_STATE;
	/**
	 * Name of the journal card last requested. It is updated even while ignoreSelectPanelJournal
	 * suppresses the actual switch.
	 */
	private String currentJournalPanelActive;

    /**
     * Bit mask of the view last passed to dataViewSelect (1 journal, 2 misc, 4 tenders, 8 table),
     * read later by dataViewRefresh and dataViewRoll.
     */
    private int currentDataView;
    private IDataView currentDataViewData;
	private XDynaGroup dyna;
	private XPanel dynaPanel;
	private XPanel modalPanelDyna;
	private XPanel statusPanel;
	private XDynakeyMgr xdynaKey;
	private IXGuiEvent script;

	private XGuiMultipleDataEntry guiDataEntry;
	private String currentActivePanel = "";
	/**
	 * Set by showPanel. While true, selectPanelJournal only records the card name and
	 * dataViewRefresh does nothing, so a sector panel shown over the journal is not replaced.
	 */
	private boolean ignoreSelectPanelJournal = false;

	/**
	 * Per-line lookup cache for getLabelPointer; initialized marks a slot already looked up, so a
	 * label that was not found stays cached as null.
	 */
	private static class Label
	{
		private XLabel label;
		private boolean initialized;
	}

	private final Label[] labelDisplay = new Label[10];
	/**
	 * Successful label lookups by name, used by getLabel only when no XGui is present; misses are
	 * not stored.
	 */
	private final Map<String, XComponent> labelMap = new HashMap<>();
	private final Xgui config;
	private final XProperties properties;
	private final XEris eris;
	private final XTemplates templates;
	private final boolean debug;

	/**
	 * Last text sent for each label key, stored whether or not the label exists; getDisplayText
	 * reads from here.
	 */
	private final Map<String, String> labelData = new HashMap<>();
	private XGui gui;
	/**
	 * Handed to the main XPanel as its idle object. getParent returns whatever modal is current,
	 * so the reported parent follows setModal, and it is null when no modal is set.
	 */
	protected Button idle = new Button() {
		/**
		 * @see java.awt.Component#getParent()
		 */
		public Container getParent()
		{
			return (Container) getModal();
		}
	};

	private Font font40;
	private Font font60;

	/**
	 * Font size tables indexed by [size class][type]. Init replaces them with the xfnt tables when
	 * the file separator is '/', or with the dyna table when has-dyna is set, and reads only rows
	 * 1 and 2 of column 1.
	 */
	private int[][] fontSize = {{51, 65, 84}, {26, 36, 44}, {18, 23, 30}, {13, 18, 25}, {14, 17,22}, {1, 2, 5}};
	private int[][] fontDyna = {{37, 50, 69}, {22, 30, 36}, {14, 19, 25}, {12, 15, 21}, {12, 15,20}, {7, 8, 11}};

	private int[][] xfntSize = { { 48, 61, 79 }, { 24, 34, 42 }, { 17, 22, 29 }, { 15, 20, 25 }, { 13, 16, 20 }, { 2, 5, 11 } };
	private int[][] xfntDyna = { { 36, 48, 66 }, { 20, 28, 34 }, { 13, 18, 24 }, { 11, 13, 21 }, { 12, 15, 20 }, { 9, 12, 13 } };
	private final String FONT = "Monospaced";

    /**
     * Takes xgui.xml from the current theme directory when a theme is active, otherwise the
     * relative path "xgui.xml".
     */
    public XGdPos()
    {
        this(ThemeMgr.getInstance() != null && ThemeMgr.getInstance().getCurrentTheme() != null
                        ? ThemeMgr.getInstance().getCurrentTheme().getDirectory() + "/xgui.xml"
                        : "xgui.xml");
    }

	/**
	 * The config must be unmarshalled before the templates, which are built from its xtemplates
	 * section. Any RuntimeException is logged with its stack trace and rethrown, so construction
	 * fails as a whole.
	 */
	private XGdPos(String config)
	{
	Log.group(getClass()).info("Creating XGdpos: "+config);
	try {
		this.config = (Xgui)XmlParser.unmarshall(Xgui.class, new File(config), true);
		eris = new XEris(this);
		properties = new XProperties(ThemeMgr.getInstance().getCurrentTheme().getDirectory()+"/xgui.properties");
		templates = new XTemplates(this.config.getXtemplates());
		debug = properties.isDebug(getClass());

		XTemplates.path = ThemeMgr.getInstance().getCurrentTheme().getDirectory();

		// Only when the file separator is '/', the scale is a percentage property: 120 gives 1.2,
		// and the default 100 gives 1.0.
		if (File.separatorChar == '/')
		{
			XConfig.FONT_SIZE_SCALE = properties.getAsInt("linux-font-size-scale", 100) / 100.0;
		}

		// Every slot is filled here so getLabelPointer can read the initialized flag without a
		// null check.
		for (int i = 0; i<labelDisplay.length; i++)
		{
			labelDisplay[i] = new Label();
		}

	} catch (RuntimeException e) {
		Log.stackTrace(Level.ERROR, getClass(), e);
		throw e; 
	}


	}

	/**
	 * Standalone preview: init runs with no graphics configuration and no options, and every label
	 * found shows its own name.
	 */
	public static void main(String[] args)
	{
		XGdPos gui = new XGdPos();
		gui.init("TEST", null, null);
		gui.setDefaultLabels();
		gui.show();
	}

	/**
	 * For each prefix, walks suffixes 0, 1, 2, ... and stops at the first missing label, so after
	 * a gap (say dspNotes.1 missing) later lines are not filled. Status labels show "ST.k" instead
	 * of their own name.
	 */
	private void setDefaultLabels()
	{
		String[] labels = { DSP_ARTICLE, DSP_DISPLAY, DSP_EVENT_LINE, DSP_NOTES, DSP_POINTS, DSP_SHOPPER, DSP_SHORT, DSP_STATUS };
		String[] text = { DSP_ARTICLE, DSP_DISPLAY, DSP_EVENT_LINE, DSP_NOTES, DSP_POINTS, DSP_SHOPPER, DSP_SHORT, "ST" };
		for (int i=0;i<labels.length; i++)
		{
			for (int k=0; ; k++)
			{
				XLabel label = getLabel(labels[i] + "." + k);
				if (label == null)
				{
					break;
				}
				label.setLabel(text[i] + "." + k);
			}
		}
	}

	/**
	 * Steps run in a fixed order: size and build the frame and main panel, optionally split off an
	 * additional panel, load the XGui map, resolve named components, wire listeners and script,
	 * send initial texts, then choose fonts and create the data entry helper.
	 */
	@SuppressWarnings("rawtypes")
    public void init(String title, GraphicsConfiguration gc, Map options)
	{
	frame = new JFrame(title, gc);
	// Uses the frame's own size when given, otherwise the size of its root panel.
	if (config.getXframe().getSize() != null)
	{
		frame.setSize(XConfig.createDimension(config.getXframe().getSize()));
	}
	else
	{
		frame.setSize(XConfig.createDimension(config.getXframe().getXpanel().getSize()));
	}
	mainPanel = panel = new XPanel(frame, getIdleObject(), config.getXframe().getXpanel());
	frame.getContentPane().add(panel.getComponent());
	frame.setUndecorated(config.getXframe().isUndecorated());
	XPanel additionalPanel = null;
	// A root named "nomain" is a wrapper: child 0 becomes the panel handed to XGui, and child 1
	// becomes the main panel used by every later lookup.
	if (mainPanel.getName().equals("nomain"))
	{
	    additionalPanel = (XPanel)mainPanel.getContainer().get(0);
	    mainPanel = panel =  (XPanel)mainPanel.getContainer().get(1);
	}
	// XGui exists only when the template path holds xgui-event-map.xml; with gui null, labels and
	// journal areas are resolved from this panel tree only.
	gui = new File(XTemplates.getInstance().getPath()+"xgui-event-map.xml").exists()
	       ?  new XGui(additionalPanel, XTemplates.getInstance().getPath()+"xgui-event-map.xml", frame)
	       :  null;
	if (config.getXframe().getPosition() != null)
	{
	    frame.setLocation(XConfig.createPoint(config.getXframe().getPosition()));
	} else
	{
	    frame.setLocation(new Point(0, 0));
	}
	// Resolved once against the main panel; any component the layout lacks stays null.
	journal = (XPanel)panel.deepSearch1(XPanel.class, PANEL_JOURNAL);
	journalArea =    (XTextArea)panel.deepSearch1(XTextArea.class, JRN_JOURNAL_PANEL);
	journalTransactionArea = (XTextArea)panel.deepSearch1(XTextArea.class, JRN_TRANSACTION_PANEL);
	journalMiscArea = (XTextArea)panel.deepSearch1(XTextArea.class, JRN_MISC_PANEL);
	journalTendersArea =  (XTextArea)panel.deepSearch1(XTextArea.class, JRN_TENDER_PANEL);
	journalPicture = (XPanel)panel.deepSearch1(XPanel.class, JRN_PICTURE_PANEL);
	modalPanelDyna = (XPanel)panel.deepSearch1(XPanel.class, PANEL_DYNA_MODAL);
	dynaPanel = (XPanel)panel.deepSearch1(XPanel.class, PANEL_DYNA);
	statusPanel = (XPanel)panel.deepSearch1(XPanel.class, PANEL_STATUS);
	
	// Static back-references so the modal classes reach this instance; a later init overwrites
	// them.
	XModal.xgdpos = this;
	XModalSelection.xgdpos = this;
	XModalShow.xgdpos = this;
	
	// Without a dyna panel, dyna stays null and the dyna methods return null or 0.
	if (dynaPanel != null)
	{
	    dyna = new XDynaGroup(dynaPanel);
	}
	// The dynakey manager is registered as an event listener only when enabled; otherwise the
	// reference is dropped and getXDynaKeyMgr returns null.
	if (new File(ThemeMgr.getInstance().getCurrentTheme().getDirectory()+"/xdynakey.xml").exists())
	{
	    xdynaKey = new XDynakeyMgr(panel, ThemeMgr.getInstance().getCurrentTheme().getDirectory()+"/xdynakey.xml");
	    if (xdynaKey.isEnabled())
	    {
		EventMgr.add(xdynaKey);
	    } else
	    {
		xdynaKey = null;
	    }
	}
	EventMgr.add(this);
	GuiEventManager.get().addListener(this);
	// A class named by the xgui-event-class property wins; the theme's xgui-event.js is used only
	// when no such property is set.
	if (XProperties.getInstance().get("xgui-event-class") != null)
	{
	    script = (IXGuiEvent)Util.createInstance(XProperties.getInstance().get("xgui-event-class"));
	} else
	{
	    if (new File(ThemeMgr.getInstance().getCurrentTheme().getDirectory()+"/xgui-event.js").exists())
	    {
		script = new XScript(this, ThemeMgr.getInstance().getCurrentTheme().getDirectory()+"/xgui-event.js");
	    }
	}
	if (script != null)
	{
	    Log.group(getClass()).info("Using Dynamic XGdPos: "+ script.getClass());
	}
	// These go through the normal display methods, so each is also stored in labelData even if the
	// layout has no matching label.
	dspDisplay(0, "Enabling Peripherals ...");
	dspStatus(1, "--//--", false, false);
	dspStatus(2, "[---]", false, false);
	dspStatus(3, "autho", false, false);
	dspStatus(4, "[slip]", false, false);
	dspStatus(5, "PLU", false, false);
	dspStatus(6, "[---]", false, false);
	// Table choice happens in two steps: on a '/' separator the xfnt tables replace the defaults,
	// then has-dyna copies the current dyna table into fontSize. So '/' with has-dyna ends with
	// xfntDyna.
	if (File.separatorChar == '/')
	{
	    fontSize = xfntSize;
	    fontDyna = xfntDyna;
	}
	// The has-dyna option value itself is parsed as a boolean.
	if (options != null && options.get("has-dyna") != null && Boolean.parseBoolean(( String ) options.get( "has-dyna" )))
	{
	    fontSize = fontDyna;
	}
	// Column 1 is taken from rows 2 and 1. With the default tables and no has-dyna that gives
	// font60 size 23 and font40 size 36.
	int type = 1;
	font60 = new Font(FONT, Font.BOLD, this.fontSize[2][type]);
	font40 = new Font(FONT, Font.BOLD, this.fontSize[1][type]);
	guiDataEntry = XGuiMultipleDataEntry.create(getMainPanel());
	}

	/**
	 * Hides the previously active card panel, shows the new one and flips the CardLayout of the
	 * journal panel, which is the XGui journal when it has one. The new name is recorded before
	 * the ignore check, so a later call hides the right card.
	 */
	private void selectPanelJournal(String panel)
	{
	if (debug) Log.group(getClass()).info("DataView::Select panel: "+panel);
	String oldPanel = currentJournalPanelActive;
	currentJournalPanelActive = panel;
	if (ignoreSelectPanelJournal) return;
	XPanel p = getJournalPanel();
	((XPanel)p.deepSearch1(XPanel.class, oldPanel)).setVisiblePanel(false);
	((XPanel)p.deepSearch1(XPanel.class, currentJournalPanelActive)).setVisiblePanel(true);
	((CardLayout)getJournalPanel().getLayout()).show(getJournalPanel().getComponent(), currentJournalPanelActive);
	}
	
	/**
	 * Looks in the data entry helper's modals first, then searches the current panel tree; logs
	 * and returns null when neither has the name.
	 */
	public XPanel getModalPanel(String name)
	{
	XPanel modal = null;
	if (guiDataEntry != null)
	{
	    modal = guiDataEntry.getModal(panel, name);
	}
	if (modal == null)
	{
	    modal = (XPanel)panel.deepSearch1(XPanel.class, name); 
	}
	if (modal != null) return modal;
	Log.group(getClass()).info("Cannot find modal panel: "+name);
	return null;
	}
	
	/**
	 * Chooses the journal card: trans view when available and Struc.ctl.view > 0, else the
	 * current-transaction area when the terminal shows only that, else the full journal.
	 */
	private void showJournalPanel()
	{
	if (Struc.isTransViewAvailable()) {
	    if (Struc.ctl.view> 0)
	    {
		selectPanelJournal(TRANS_VIEW_PANEL);
	    } else
	    {
		selectPanelJournal(JRN_JOURNAL_PANEL);
	    }
	} else if (Terminal.isShowOnlyCurrentTransactionInJournal())
	{
	    selectPanelJournal(JRN_TRANSACTION_PANEL);
	} else
	{
	    selectPanelJournal(JRN_JOURNAL_PANEL);
	}
	}
	
	/**
	 * Searches the current panel directly, bypassing labelMap, and returns "" rather than null
	 * when the label is missing.
	 */
	private String getLabelText(String label)
	{
		XComponent c = panel.deepSearch1(XLabel.class, label);
		if (c != null)
		{
			return ((XLabel)c).getText();
		}
		if (debug) Log.group(getClass()).info("Label not found: "+label);
		return "";
	}

	/**
	 * With XGui every lookup is delegated, because its panels can change with the event line.
	 * Otherwise hits are cached by name, while misses are searched again on each call.
	 */
	public XLabel getLabel(String label)
	{
	if (gui != null)
	{
	    return gui.getLabel(label);
	}
	XComponent c = labelMap.get(label);
	if (c == null)
	{
	    c = panel.deepSearch1(XLabel.class, label);
	    if (c != null)
	    {
	    labelMap.put(label, c);
	    }
	}
	if (c != null)
	{
	    return (XLabel)c;
	}
	if (debug) Log.group(getClass()).info("Label not found: "+label);
	return null;
	}

	/**
	 * Bits are tested in the order 1, 4, 2, 8, and the first match handles the data and returns;
	 * for example dataView 5 only reaches the journal. A mask with none of these bits is ignored.
	 */
	public void dataViewAddData(int dataView, IDataView data, boolean down)
	{
	if (debug) Log.group(getClass()).info("DataView::Add("+dataView+","+data+")");
	try {
	// Journal lines go to either the full journal or the current-transaction area, depending on
	// the terminal setting, never both.
	if ((dataView & 1) != 0)
	{
	    if (!Terminal.isShowOnlyCurrentTransactionInJournal())
	    {
		getJournalArea().add(data.toStringData());
	    }
	    // Passing null drops back from the picture card to the normal journal card if the picture
	    // card is showing.
	    dspMainPicture(null);
	    if (Terminal.isShowOnlyCurrentTransactionInJournal())
	    {
		getJournalTransactionArea().add(data.toStringData());
	    }
	    // Journal data is cast to StringDataView here, and its refresh flag decides whether the
	    // journal card is reselected.
	    StringDataView stringDataView = (StringDataView)data;
	    if (stringDataView.getRefresh())
	    {
		showJournalPanel();
	    }
	    return;
	}
	// Tender and misc lines are appended and their card is selected at once through
	// dataViewSelect, which also stores them as the current view.
	if ((dataView & 4) != 0)
	{
	    getJournalTendersArea().add(data.toStringData());
	    dataViewSelect(4, null);
	    return;
	}
	if ((dataView & 2) != 0)
	{
	    getJournalMiscArea().add(data.toStringData());
	    dataViewSelect(2, null);
	    return;
	}
	// The table is looked up by the name carried in the data, anywhere under the main panel; rows
	// of length 0 are not appended.
	if ((dataView & 8) != 0 && data instanceof TableDataView)
	{
		TableDataView tableData = (TableDataView)data;
	    XTableWindow table = (XTableWindow)getMainPanel().deepSearch1(XTableWindow.class, tableData.getTableName());
	    if (table != null && tableData.getRow().length > 0)
		{
		    table.add(tableData.getRow());
		    if (tableData.getRefresh())
		    {
			dataViewRefresh();
			table.scrollToEnd();
			showJournalPanel();
		    }
		}
		if (table != null)
		{
			// An optional progress label next to the table shows the data's status, or empty text
			// when the status is null.
			XLabel label =  (XLabel)table.getParent().deepSearch1(XLabel.class, "lbl.progress");
			if (label != null)
			{
			label.setLabel(tableData.getStatus() != null ? tableData.getStatus() : "");
			}
		}
	}
	} finally
	{
	if (debug) Log.group(getClass()).info("DataView::Add Exit");
	}
	}

	/**
	 * dataView 0 clears all three text areas. Bit 1 clears the current-transaction area, not the
	 * full journal. A table is cleared, and its parent panel is hidden when isEmpty() reports
	 * false for the data.
	 */
	public void dataViewClear(int dataView, IDataView data)
	{
	if (debug) Log.group(getClass()).info("DataView::Clear("+dataView+","+data+")");
		if ((dataView == 0) || ((dataView & 1) != 0))
		{
		getJournalTransactionArea().clear();
		}
		
		if ((dataView == 0) || ((dataView & 4) != 0))
		{
		getJournalTendersArea().clear();
		}
		
		if ((dataView == 0) || ((dataView & 2) != 0))
		{
		getJournalMiscArea().clear();
		}
		if ((dataView & 8) != 0 && data instanceof TableDataView)
		{
			TableDataView tableData = (TableDataView)data;
			XTableWindow table = (XTableWindow)getMainPanel().deepSearch1(XTableWindow.class, tableData.getTableName());
			if (table != null)
			{
				table.clear();
				if (!tableData.isEmpty())
				{
					table.getParent().setVisiblePanel(false);
				}
			}
		}
	}

	/**
	 * Acts on the table of the view last chosen with dataViewSelect, not on the one given to
	 * dataViewAddData.
	 */
	public void dataViewSelectItem(int index)
	{
	if (currentDataViewData != null && currentDataViewData instanceof TableDataView)
    	{
    	    TableDataView tableData = (TableDataView)currentDataViewData;
    	    if (tableData != null)
    	    {
    		    XTableWindow table = (XTableWindow)getMainPanel().deepSearch1(XTableWindow.class, tableData.getTableName());
    		    table.selectItem(index);
    	    }
    	}
	}

	/**
	 * The sectorJournalUsed flag is stored on every call, including hide calls. When showing, the
	 * option type decides what is filled: one panel image, label texts with alert flags, button
	 * texts, or several panel images. Each option's lists are read in parallel by index.
	 */
	public void showPanel(boolean show, String name, boolean sectorJournalUsed, IShowOption option)
	{
	    ignoreSelectPanelJournal = sectorJournalUsed;
	    if (debug)
	    {
		if (show)
		{
		    Log.group(getClass()).info("ShowPanel: "+name);
		} else
		{
		    Log.group(getClass()).info("HidePanel: "+name);
		}
	    }
	    if (show)
	    {
		    currentActivePanel = name;
		    // The journal's parent is hidden only when the caller says the sector uses the journal
		    // area.
		    if (sectorJournalUsed) journal.getParent().setVisiblePanel(false);
		    XPanel panelTmp = (XPanel)panel.deepSearch1(XPanel.class, name);
		    if (panelTmp == null)
		    {
			Log.group(getClass()).error("XPanel not found: "+name);
			return;
		    }
		    panelTmp.setVisiblePanel(true);
		    if (option instanceof ShowImage)
		    {
			panelTmp.setImage(option.toString());
		    }
		    if (option instanceof ShowLabels)
		    {
			ShowLabels showLabels = (ShowLabels)option;
			for (int i=0; i<showLabels.labels.size(); i++)
			{
			    XLabel label = (XLabel)panel.deepSearch1(XLabel.class, showLabels.labels.get(i));
			    if (label != null)
			    {
				label.setLabel(showLabels.values.get(i));
				// Alerts are only switched on here; a false or null entry leaves the label's
				// current alert state.
				if (showLabels.alerts.get(i) != null && showLabels.alerts.get(i).booleanValue())
				{
				    label.setAlerted(true);
				}
			    }
			}
		    }
		    if (option instanceof ShowButtons)
		    {
			ShowButtons showLabels = (ShowButtons)option;
			for (int i=0; i<showLabels.buttons.size(); i++)
			{
			    XButton label = (XButton)panel.deepSearch1(XButton.class, showLabels.buttons.get(i));
			    if (label != null)
			    {
				label.setText(showLabels.values.get(i));
			    }
			}
		    }
		    if (option instanceof ShowImages)
		    {
			ShowImages showPanels = (ShowImages)option;
			for (int i=0; i<showPanels.panels.size(); i++)
			{
			    XPanel p = (XPanel)panel.deepSearch1(XPanel.class, showPanels.panels.get(i));
			    if (p != null)
			    {
				p.setImage(showPanels.values.get(i));
			    }
			}
		    }
	    } else
	    {
		// A null or empty name hides the panel remembered from the last show. The journal parent
		// is shown again in every case, and the method returns early if nothing was remembered.
		if (name == null || name.isEmpty()) name = currentActivePanel;
		journal.getParent().setVisiblePanel(true);
		currentActivePanel = null;
		if (name == null || name.isEmpty()) return;
		XPanel panelTmp = (XPanel)panel.deepSearch1(XPanel.class, name);
		panelTmp.setVisiblePanel(false);
		showJournalPanel();
	    }
	}

	/**
	 * Stores the mask and data for later refresh, roll and selection calls. The table bit wins
	 * over the others, and a mask of 0 only stores state. Note that bit 1 with Struc.ctl.view > 0
	 * selects the transaction area, unlike showJournalPanel, which would pick the trans view.
	 */
	public void dataViewSelect(int dataView, IDataView data)
	{
	if (debug) Log.group(getClass()).info("DataView::Select("+dataView+","+data+")");
        currentDataView = dataView;
        currentDataViewData = data;
    	if ((dataView & 8) != 0)
    	{
    	    dataViewRefresh();
    	    if (data instanceof TableDataView)
    	    {
    		TableDataView d = (TableDataView)data;
    		// Only the table named "table.transView" switches the journal to the trans view card;
    		// other tables are just refreshed.
    		if (d.getTableName().equals("table.transView"))
    		{
	    		selectPanelJournal(TRANS_VIEW_PANEL);
    		}
    	    }
    	    return;
    	}

		if ((dataView & 1) != 0)
		{
		    if (Struc.ctl.view == 0 && !Terminal.isShowOnlyCurrentTransactionInJournal())
		    {
			selectPanelJournal(JRN_JOURNAL_PANEL);
		    } else
		    {
			selectPanelJournal(JRN_TRANSACTION_PANEL);
		    }
			return;
		}

		// Tenders give way to the trans view card only when a trans view is available and
		// Struc.ctl.view > 0.
		if ((dataView & 4) != 0)
		{
		    if (Struc.isTransViewAvailable()) {
		        if (Struc.ctl.view > 0)
		        {
                    selectPanelJournal(TRANS_VIEW_PANEL);
                } else
		        {
		            selectPanelJournal(JRN_TENDER_PANEL);
		        }
            } else
		    {
			    selectPanelJournal(JRN_TENDER_PANEL);
            }
			return;
		}

		if ((dataView & 2) != 0)
		{
			selectPanelJournal(JRN_MISC_PANEL);
			return;
		}
		
	}

	public void dataViewErrorCorrectItem()
	{
	}

	/**
	 * The returned item keeps whatever position Item.create gives unless a table view is current.
	 * For a table the position is absolute: selected row 3 in a table scrolled by 20 gives 23.
	 */
	public Item dataViewGetSelectedItem()
	{
		Item item =  Item.create();

    	if (currentDataViewData != null && currentDataViewData instanceof TableDataView)
    	{
    	    TableDataView tableData = (TableDataView)currentDataViewData;
    	    if (tableData != null)
    	    {
    		    XTableWindow table = (XTableWindow)getMainPanel().deepSearch1(XTableWindow.class, tableData.getTableName());
    		    item.position = table.selectedItem + table.startIndex;
    	    }
    	}
		return item;
	}

	public boolean dataViewIsLastSelected()
	{
	    return true;
	}

	public boolean dataViewIsVoided()
	{
	    return false;
	}

	/**
	 * Only table views are refreshed, and not while showPanel has set ignoreSelectPanelJournal.
	 * The stored data is cast to TableDataView, and the table's parent panel is made visible
	 * before the refresh.
	 */
	public void dataViewRefresh()
	{
	if ((currentDataView & 8) != 0)
	{
	    if (ignoreSelectPanelJournal) return;
	    TableDataView tableData = (TableDataView)currentDataViewData;
	    XTableWindow table = (XTableWindow)getMainPanel().deepSearch1(XTableWindow.class, tableData.getTableName());
		if (table != null)
		{
			table.getParent().setVisiblePanel(true);
			table.refresh();
		}
	}
	}

	/**
	 * A table view scrolls by one row. Otherwise the text area whose name equals the active
	 * journal card scrolls, and nothing happens when no text area has that name. The result is 0
	 * on every path.
	 */
	public int dataViewRoll(boolean down)
	{
	Log.group(getClass()).info("Scroll: "+down+", "+currentDataView);
	if ((currentDataView & 8) != 0 && currentDataViewData instanceof TableDataView)
	{
		TableDataView tableData = (TableDataView)currentDataViewData;
	    XTableWindow table = (XTableWindow)getMainPanel().deepSearch1(XTableWindow.class, tableData.getTableName());
	    if (table instanceof XTableWindow)
	    {
	    table.scrollByItem(down);
	    }
	    return 0;

	}
	XTextArea journalTextArea = (XTextArea)panel.deepSearch1(XTextArea.class, currentJournalPanelActive);
	if (journalTextArea != null)
	{
	journalTextArea.scroll(down);
	}
        return 0;
	}

	/**
	 * Options 1, 2 and 3 set underline, red font and grid line on one row of the current table.
	 * The object must be a List of [Integer row, Boolean flag]; for example option 2 with [4,
	 * TRUE] sets red font on row 4. Other option values are ignored.
	 */
	public void dataViewSetOption(int option, Object object)
	{
		switch (option)
		{
			case 1:
				if (currentDataViewData != null && currentDataViewData instanceof TableDataView)
				{
				    TableDataView tableData = (TableDataView)currentDataViewData;
				    if (tableData != null)
				    {
						XTableWindow table = (XTableWindow)getMainPanel().deepSearch1(XTableWindow.class, tableData.getTableName());
						if (table instanceof XTableWindow && object instanceof List)
						{
							Integer ind = (Integer) ((List) object).get(0);
							int index = ind.intValue();
							Boolean underLine = (Boolean) ((List) object).get(1);
							table.setPropertyRowUnderLine(index, underLine);
						}
				    }
				}
			break;
			case 2:
				if (currentDataViewData != null && currentDataViewData instanceof TableDataView)
				{
				    TableDataView tableData = (TableDataView)currentDataViewData;
				    if (tableData != null)
				    {
						XTableWindow table = (XTableWindow)getMainPanel().deepSearch1(XTableWindow.class, tableData.getTableName());
						if (table instanceof XTableWindow && object instanceof List)
						{
							Integer ind = (Integer) ((List) object).get(0);
							int index = ind.intValue();
							Boolean redFont = (Boolean) ((List) object).get(1);
							table.setPropertyRowRedFont(index, redFont);
						}
				    }
				}
			break;
			case 3:
				if (currentDataViewData != null && currentDataViewData instanceof TableDataView)
				{
				    TableDataView tableData = (TableDataView)currentDataViewData;
				    if (tableData != null)
				    {
						XTableWindow table = (XTableWindow)getMainPanel().deepSearch1(XTableWindow.class, tableData.getTableName());
						if (table instanceof XTableWindow && object instanceof List)
						{
							Integer ind = (Integer) ((List) object).get(0);
							int index = ind.intValue();
							Boolean gridLine = (Boolean) ((List) object).get(1);
							table.setPropertyRowGridLine(index, gridLine);
						}
				    }
				}
			break;
		}
	}

	public void dispose()
	{
	frame.dispose();
	}

	/**
	 * An out-of-range line logs a stack trace and is looked up directly, without caching. In
	 * range, each slot is looked up once, or on every call when XGui is present, since its panels
	 * can swap.
	 */
	private XLabel getLabelPointer(Label[] labels, String name, int line)
	{
        if (line < 0 || line >= labels.length)
	{
	    Log.stackTrace(Level.ERROR, getClass(), new Exception());
	    return getLabel(name+"."+line);
	}
	if (!labels[line].initialized || gui != null)
	{
	    labels[line].initialized = true;
	    labels[line].label = getLabel(name+"."+line); 
	}
	return labels[line].label;
	}
	
	public void dspDisplay(int line, String data)
	{
	if (debug) Log.group(getClass()).info("dspDisplay::"+line+"::'"+data+"'");
	labelData.put("dspDisplay."+line, data);
	if (line > 9)
	{
	    Action.cusDisplay(line-10, data);
	    return;
	}
	if (line == 3)
	{
	    dspPoints("");
	}
	XLabel label = getLabelPointer(labelDisplay, "dspDisplay", line);
	if( label != null)
	{
	label.setLabel(data);
	}
	if (line > 0 && line < 3)
	{
	    DevIo.oplDisplay(line-1, data);
	}
	if (line == 2 && guiDataEntry != null)
	{
	    guiDataEntry.displayDataEntryInput(data);
	}
	}

	/**
	 * Type 1 sets the alert, 0 clears it, and any other value leaves it unchanged. The label is
	 * searched directly in the current panel.
	 */
	public void dspDisplaySetAllert(int line, int type)
	{
        XComponent c = panel.deepSearch1(XLabel.class, DSP_DISPLAY+"."+line);
        if (c != null)
        {
            if (type == 1)
            {
                ((XLabel)c).setAlerted(true);
            } else if (type == 0)
            {
                ((XLabel)c).setAlerted(false);
            }
        } else
        {
            Log.group(getClass()).info("Erros label not found");
        }
	}

	/**
	 * Null only matters while the picture card is showing, and then it returns to the journal. A
	 * name is tried as jpg/NAME.JPG then gif/NAME.GIF, or, in compatibility-2 mode, as both
	 * extensions in gif/. The first file found is shown on the picture card; when none exists,
	 * only a log line is written.
	 */
	public void dspMainPicture(String name)
	{
	if (debug) Log.group(getClass()).info("dspMainPicture::"+name);
	if (name == null && currentJournalPanelActive == JRN_PICTURE_PANEL)
	{
	    showJournalPanel();
	} else
	{
	    if (name != null)
	        if (!Engine.isVersionCompatibility2()) {
	            if (new File("jpg/"+name+".JPG").exists())
	            {
	                journalPicture.setImage("jpg/"+name+".JPG");
	                selectPanelJournal(JRN_PICTURE_PANEL);
                } else
	            if (new File("gif/"+name+".GIF").exists())
	            {
	                journalPicture.setImage("gif/"+name+".GIF");
	                selectPanelJournal(JRN_PICTURE_PANEL);
	            } else {
	                Log.group(getClass()).info("Picture does not exists: "+name);
	            }
            } else
	        {
	            if (new File("gif/"+name+".JPG").exists()) {
                    journalPicture.setImage("gif/" + name + ".JPG");
                    selectPanelJournal(JRN_PICTURE_PANEL);
                } else if (new File("gif/"+name+".GIF").exists())
	                {
		                journalPicture.setImage("gif/"+name+".GIF");
	                    selectPanelJournal(JRN_PICTURE_PANEL);
	                } else {
	                    Log.group(getClass()).info("Picture does not exists: gif/"+name+".JPG");
	                }
	        }
	}
	}

	/**
	 * Lines below 1 also act as an alert line: the alert is on exactly when data is non-null.
	 */
	public void dspNotes(int line, String data)
	{
	if (debug) Log.group(getClass()).info("dspNotes::"+line+"::"+data);
	labelData.put("dspNotes."+line, data);
	XLabel lbl = getLabel("dspNotes."+line);
	if (lbl != null)
	{
	    if (line < 1)
	    {
		lbl.setAlerted(data != null);
	    }
	    lbl.setLabel(data);
	}
	}

	/**
	 * Every '*' becomes 'X', so "12*4" looks for 12X4. GIF is tried before JPG (both in gif/ in
	 * compatibility-2 mode). When no file exists the image is cleared with null, and every label
	 * named dspPicture is updated.
	 */
	public void dspPicture(String name)
	{
	    if (debug) Log.group(getClass()).info("dspPicture::"+name);
	    name = name.replace('*', 'X');
	    if (!Engine.isVersionCompatibility2()) {
	        if (new File("gif/"+name+".GIF").exists())
	        {
	            setImage("dspPicture", "gif/"+name+".GIF");
	        } else if (new File("jpg/"+name+".JPG").exists())
	        {
	            setImage("dspPicture", "jpg/"+name+".JPG");
            } else
            {
	            setImage("dspPicture", null);
            }
        } else
	    {
	        if (new File("gif/"+name+".GIF").exists())
	        {
	            setImage("dspPicture", "gif/"+name+".GIF");
	        } else if (new File("gif/"+name+".JPG").exists())
	        {
	            setImage("dspPicture", "gif/"+name+".JPG");
	        }
	        else
	        {
	             setImage("dspPicture", null);
	        }
	    }
	}

	public void dspPoints(String data)
	{
	if (debug) Log.group(getClass()).info("dspPoints::"+data);
	labelData.put("dspPoints.0", data);
	XLabel label = getLabel("dspPoints.0");
	if( label != null)
	{
	label.setLabel(data);
	}
	}

	public void dspShopper(int line, String data)
	{
	if (debug) Log.group(getClass()).info("dspShopper::"+line+"::"+data);
	labelData.put("dspStatus."+line, data);
        if (line == 0)
            { selectPanelJournal(JRN_INFO_PANEL); // info label
            }
	XLabel label = getLabel("dspShopper."+line);
	if( label != null)
	{
	label.setLabel(data);
	}
	if (script != null && gui != null)
	{
	script.execLabelUpdate(currentEventLine, "dspShopper", line, data);
	}
	}

	/**
	 * The text is stored in labelData but not shown when it equals the engine version string.
	 */
	public void dspShort(int line, String data)
	{
	if (debug);
	labelData.put("dspShort."+line, data);
	XLabel label = getLabel("dspShort."+line);
	if( label != null && !RunTime.get().getEngine().getVersion().equals(data))
	{
	label.setLabel(data);
	}
	if (script != null && gui != null)
	{
	script.execLabelUpdate(currentEventLine, "dspShort", line, data);
	}
	}

	/**
	 * Disabled: the alert is set to the given value and the label is disabled. Enabled and
	 * alerted: only the alert is set. Enabled and not alerted: only enabled is set, and the alert
	 * is left as it was. Null data keeps the current text.
	 */
	public void dspStatus(int line, String data, boolean enabled, boolean alerted)
	{
	if (debug) Log.group(getClass()).info("dspStatus::"+line+"::"+data);
	labelData.put("dspStatus."+line, data);
	XLabel lbl = getLabel("dspStatus."+line);
	if (lbl != null)
	{
	    if (!enabled)
	    {
		lbl.setAlerted(alerted);
		lbl.setEnabled(false);
	    } else {
		if (alerted)
		{
		    lbl.setAlerted(true);
		} else
		{
		    lbl.setEnabled(true);
		}
	    }
	    if (data != null)
	    {
	    lbl.setLabel(data);
	    }
	}
	}

	/**
	 * Looks for a file "SYM_" plus data in the working directory. When it exists the text is
	 * cleared and the image shown. Otherwise the file name is shown only if show-picture-name is
	 * set. Null or empty data leaves the label untouched, but the script, called with line -1, is
	 * notified even without an XGui.
	 */
	public void dspSymbol(String data)
	{
	if (debug) Log.group(getClass()).info("dspSymbol::"+data);
	labelData.put("dspSticker", data);
	XLabel lbl = getLabel("dspSticker");
	if (lbl != null)
	{
	if (data != null && data.length() > 0)
	    if (new File("SYM_"+data).exists())
	    {
		lbl.setLabel("");
		lbl.setImage("SYM_"+data);
	    } else
	    {
		if (properties.getAsBoolean("show-picture-name"))
		{
		    lbl.setLabel("SYM_"+data);
		}
	    }
	}
	if (script != null)
	{
	script.execLabelUpdate(currentEventLine, "dspSticker", -1, data);
	}
	}

	public IDynakey dynaGet(int index)
	{
	if (dyna != null)
	{
	    return dyna.key(index);
	}
	return null;
	}

	public int dynaGetCount()
	{
	if (dyna != null)
	{
	    return dyna.getCount();
	}
	return 0;
	}

	public int dynaGetWidth()
	{
	if (dyna != null)
	{
	    return dyna.getWidth();
	}
	return 0;
	}

	/**
	 * Ignored while a modal is set, so dyna keys cannot change under an open modal.
	 */
	public void dynaSelect(int ind)
	{
	if (debug) Log.group(getClass()).info("Dyna::Select("+ind+")");
	if (dyna != null && getModal() == null)
	{
	    dyna.select(ind);
	}
	}

	public void dynaSetState(Frame frame, int state)
	{
	if (debug) Log.group(getClass()).info("Dyna::SetState("+state+")");
	if (dyna != null)
	{
	    dyna.setState(frame, state);
	}
	}

	public void feedBack(KeyEvent e)
	{
	if (gui != null)
	{
	    gui.feedback(e);
	}
	
	}

	public Dimension getActualSize()
	{
	return frame.getSize();
	}

	public Component getComponent()
	{
	    return frame;
	}

	/**
	 * Read from the stored texts, so it returns null for a line never sent, even when the label
	 * exists.
	 */
	public String getDisplayText(int line)
	{
	return labelData.get("dspDisplay."+line);
	}

	public Font getFont40()
	{
	return font40;
	}

	public Font getFont60()
	{
	return font60;
	}

	public Frame getFrame()
	{
	return frame;
	}

	public Button getIdleObject()
	{
	return idle;
	}

	public IModal getModal()
	{
	return modal;
	}

	/**
	 * Modals are parented to the journal panel, the XGui one when present.
	 */
	public Component getModalParent()
	{
	return getJournalPanel().getComponent();
	}

	public String getProperty(String[] path)
	{
	    return eris.getProperty(path);
	}

	/**
	 * Unlike getDisplayText, this reads the label's current text, and returns "" when the label is
	 * missing.
	 */
	public String getShortDisplayText(int line)
	{
	return getLabelText("dspShort."+line);
	}

	public boolean isShortDisplayShowing(int line)
	{
	return false;
	}

	/**
	 * True when the label is missing or its text is null or empty.
	 */
	public boolean isStatusEmpty(int nbr)
	{
	XLabel lbl = getLabel("dspStatus."+nbr);
	if (lbl != null)
	{
	    if( lbl.getText() != null && lbl.getText().length() > 0)
	    {
		return false;
	    }
	}
	return true;
	}

	/**
	 * A null argument clears the modal, which re-enables dynaSelect and makes the idle button's
	 * parent null.
	 */
	public void setModal(IModal modal)
	{
	if (modal == null)
	{
	    this.modal = null;
	} else
	{
	    this.modal = modal;
	}
	}

	public void show()
	{
	frame.setVisible(true);
	}

	public XPanel getModalPanelDyna()
	{
	    return modalPanelDyna;
	}

	public XPanel getDynaPanel()
	{
	    return dynaPanel;
	}

	public XPanel getStatusPanel()
	{
	    return statusPanel;
	}

	public XPanel getMainPanel()
	{
	    return panel;
	}

	public XProperties getProperties()
	{
	    return properties;
	}

	public XTemplates getTemplates()
	{
	    return templates;
	}

	public XDynakeyMgr getXDynaKeyMgr()
	{
	    return xdynaKey;
	}

	/**
	 * The event line label shows the new line in brackets. With XGui, the panel is reselected when
	 * the line changes or the previous line was closedState, so closedState to closedState also
	 * reselects. An unknown panel result falls back to the main panel. Because the panel field is
	 * swapped, later lookups search the selected panel.
	 */
	public void onChange(RunTime runtime, String oldLine, String newLine)
	{
	XLabel label = getLabel(DSP_EVENT_LINE);
	if (label != null)
		{
		label.setLabel("["+newLine+"]");
		}
	String old = currentEventLine;
	currentEventLine = newLine;
	if (gui != null)
	{
	    if (!old.equals(newLine) || old.equals(CLOSED_STATE))
	    {
	        String panelName = gui.getInterestedPanel(newLine);
	        if (panelName != null)
	        {
	            panel = gui.selectPanelByName(panel, panelName);
	            if (panel == null)
	            {
	                panel = mainPanel;
	                panel.setVisiblePanel(false);
	            }
	        } else
	        if (panel != mainPanel)
	        {
	            panel = mainPanel;
	            panel.setVisiblePanel(false);
	        }
	    }
	}
	// The script hears every change, whether or not XGui is present.
	if (script != null)
	{
	script.execEventState(newLine, null);
	}
	}

	/**
	 * Prefers the XGui journal when it has one, so card switching follows the XGui layout.
	 */
	public XPanel getJournalPanel()
	{
		if (gui != null && gui.getJournalMain() != null)
		{
			return gui.getJournalMain();
		}
		return journal;
	}

	public void log(String line)
	{
	Log.group(getClass()).debug("XScript::"+line);
	}

	public void onGuiEvent(GuiEvent event)
	{
	if (script != null)
	{
	script.execEventState(currentEventLine, event);
	}
	}

	/**
	 * hide-dept-picture defaults to true. SALE_ITEM looks for a trimmed EAN picture: " 123 "
	 * becomes jpg/plu/123.jpg, or gif/plu/123.jpg in compatibility-2 mode. When it exists the
	 * dspPicture labels are hidden and the article image shown; otherwise the pictures return and
	 * the article image is cleared. BEGIN_TRANSACTION and BEGIN_TOTAL reset the same way. The
	 * result is null on every path.
	 */
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value)
		{
		boolean hidePicture = XProperties.getInstance().getAsBoolean("hide-dept-picture", true);
		if (name.equals(ActionEvent.INIT_POS_1) && script != null)
		{
		    script.execEventState(CLOSED_STATE, null);
		}
		if (name.equals(ActionEvent.SALE_ITEM))
		    {
		    if (script != null)
		    {
		    script.execEventState(currentEventLine, null);
		    }
		    	Item itm = (Item)value;
		    	String path = "gif/plu/";
                if (!Engine.isVersionCompatibility2()) {
                    path = "jpg/plu/";
                }
		    	if (itm != null && itm.getEanupc() != null)
		    	{
			    if (new File(path+itm.getEanupc().trim()+".jpg").exists())
			    {
				if (hidePicture)
				{
        			    setVisible(DSP_PICTURE, false);
				}
    				setImage(DSP_ARTICLE, path+itm.getEanupc().trim()+".jpg");
			    }  else
			    {
				if (hidePicture)
				{
				    setVisible(DSP_PICTURE, true);
				}
			        setImage(DSP_ARTICLE, null);
			    }
		    	} else
		    	{
			if (hidePicture)
			{
			    setVisible(DSP_PICTURE, true);
			}
		    	}
		    }
		    if (name.equals(ActionEvent.BEGIN_TRANSACTION))
		    {
			if (hidePicture)
			{
			     setVisible(DSP_PICTURE, true);
			}
			setImage(DSP_ARTICLE, null);
		    }
			if (name.equals( ActionEvent.BEGIN_TOTAL))
			{
			if (hidePicture)
			{
			    setVisible(DSP_PICTURE, true);
			}
			setImage(DSP_ARTICLE, null);
		    }
			return null;
		}
	
	/**
	 * Applies to every label with that name in the current panel, not just the first match.
	 */
	private void setVisible(String label, boolean b)
		{
			XComponent[] c = panel.deepSearch(XLabel.class, label);
			for (int i = 0;i < c.length; i++)
			{
				((XLabel) c[i]).setVisible(b);
			}
		}

	private void setImage(String label, String path)
		{
			XComponent[] c = panel.deepSearch(XLabel.class, label);
			for (int i = 0;i < c.length; i++)
			{
				((XLabel)c[i]).setImage(path);
			}
		}

	/**
	 * The full journal and transaction areas come from XGui when it has them, while the tenders
	 * and misc getters below only return the areas found in init.
	 */
	XTextArea getJournalArea()
		{
		if (gui != null && gui.getJournalArea() != null)
		{
		    return gui.getJournalArea();
		}
		return journalArea;
		}

	XTextArea getJournalTransactionArea()
		{
		if (gui != null && gui.getJournalTransactionArea() != null)
		{
		    return gui.getJournalTransactionArea();
		}
		return journalTransactionArea;
		}

	XTextArea getJournalTendersArea()
		{
		return journalTendersArea;
		}

	XTextArea getJournalMiscArea()
		{
		return journalMiscArea;
		}

	/**
	 * Null when the theme has no xgui-event-map.xml.
	 */
	public XGui getGuiHandler()
		{
		return gui;
		}
	}
