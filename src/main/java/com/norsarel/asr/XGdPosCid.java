/*
 * Drives the customer-facing display: it builds a frame from the theme's xgui-cid.xml, shows
 * journal, tender and picture cards, fills named labels, and plays a rotating agenda of videos or
 * images. The constructor only parses the configuration and registers for runtime events; init
 * must run once afterwards to build the frame, find panels by name, load both agendas and start
 * the single background thread. That thread runs the synchronized run loop on this object's
 * monitor, and beginAgenda, beginVideoAgenda, beginImageAgenda and endVideo wake it with notify.
 * Runtime events end the current video or clear the journals after a finalized transaction.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.xgui.Xgui;
import com.norsarel.asr.xui.IXVideoPlayer;
import com.norsarel.asr.xui.XConfig;
import com.norsarel.asr.xui.XLabel;
import com.norsarel.asr.xui.XPanel;
import com.norsarel.asr.xui.XProperties;
import com.norsarel.asr.xui.XTextArea;
import com.norsarel.asr.xui.XVideoPlayerFactory;
import com.norsarel.jutils.FileHelper;
import com.norsarel.jutils.Log;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Panel;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.log4j.Level;

/**
 * Implementacao do GdPos para Dispositivo CID
 *
 */
class XGdPosCid extends Panel implements Runnable, IEventListener, IGdPosCid
{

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
  
  private static final String PANEL_JOURNAL = "journal-main";
  private static final String JRN_TENDER_PANEL = "tenders";
  private static final String JRN_JOURNAL_PANEL = "journal";
  private static final String JRN_PICTURE_PANEL = "picture";
  /**
   * Single rotation thread; start() is called from init, so a second init would start it again and
   * throw IllegalThreadStateException.
   */
  private Thread thread = new Thread(this, "GdPosCID");
  private XPanel cidPictures;
  private XPanel cidVideo;
  private IXVideoPlayer videoPlayer;
  private List<ImageItemAgenda> imageAgenda = new ArrayList<ImageItemAgenda>();
  private List<VideoItemAgenda> videoAgenda = new ArrayList<VideoItemAgenda>();
  /**
   * Inclusive HHMM window read from the first video agenda record, e.g. 800 to 2000.
   */
  private int videoAgentHourStart;
  private int videoAgentHourEnd;
  /**
   * Chooses which agenda run plays; guarded by the object monitor with agendaInitiated.
   */
  private boolean playVideo;
  private boolean agendaInitiated;
  private Xgui config;
  private XProperties properties;
  private boolean debug;
  private JFrame frame;
  protected Button idle = new Button()
  {

    // Override to return the main frame as parent.
    @Override
    public Container getParent()
    {
      // Code that walks up the parents from the idle button reaches the display frame.
      return XGdPosCid.this.frame;
    }
  };
  private XPanel mainPanel;
  private XPanel journal;
  private XTextArea journalArea;
  private XTextArea journalTendersArea;
  private XPanel journalPicture;
  private int currentDataView;
  private com.norsarel.asr.IGdPos.IDataView currentDataViewData;
  /**
   * Holds one of the JRN_* constants, so dspMainPicture can compare it by identity.
   */
  private String currentJournalPanelActive;

  public XGdPosCid() {
    /*
     * Do not create panels here. Do all inside the IGdPos.init method
     */
    String config = ThemeMgr.getInstance().getCurrentTheme().getDirectory() + "/xgui-cid.xml";
    Log.group(getClass()).info("Creating XGdpos: " + config);

    RunTime.get();
    // The listener is registered before the configuration is parsed, so it stays registered even
    // when parsing throws.
    RunTime.addEventListener(this);
    try
    {
      this.config = (Xgui)XmlParser.unmarshall(Xgui.class, new File(config), true);
    }
    catch (RuntimeException e)
    {
      Log.stackTrace(Level.ERROR, getClass(), e);
      throw e;
    }

  }

  @Override
  public void dispose()
  {
    frame.dispose();
  }

  private void loadImageAgenda()
  {
    imageAgenda.clear();

    int code = 1;
    LocalImageAgenda lImageAgenda = new LocalImageAgenda();
    // Reads records with codes 1, 2, 3 and so on, stopping at the first read that returns 0 or
    // less.
    while (lImageAgenda.read(code++) > 0)
    {
      imageAgenda.add(new ImageItemAgenda(lImageAgenda.fileName, lImageAgenda.secondsDuration));
    }
    lImageAgenda.close();

  }

  private void loadVideoAgenda()
  {
    videoAgenda.clear();

    int code = 1;
    LocalVideoAgenda lVideoAgenda = new LocalVideoAgenda();
    // Record 1 holds only the hour window; the items start at code 2, and the post-increment moves
    // to 2 whether or not this read succeeds.
    if (lVideoAgenda.read(code++) > 0)
    {
      videoAgentHourStart = lVideoAgenda.hourStart;
      videoAgentHourEnd = lVideoAgenda.hourEnd;
    }

    while (lVideoAgenda.read(code++) > 0)
    {
      videoAgenda.add(new VideoItemAgenda(lVideoAgenda.fileName, lVideoAgenda.repetition));
    }
    lVideoAgenda.close();

    // Shows the video panel when any video is scheduled, otherwise the picture panel.
    if (videoAgenda.size() > 0)
    {
      cidPictures.setVisiblePanel(false);
      cidVideo.setVisiblePanel(true);
    }
    else
    {
      cidPictures.setVisiblePanel(true);
      cidVideo.setVisiblePanel(false);

    }
  }

  void start()
  {

    thread.start();
  }

  public synchronized void beginAgenda()
  {

    if (!agendaInitiated)
    {
      agendaInitiated = true;
      // Wakes the run loop only on the first call; later calls do nothing.
      super.notify();
    }

  }

  /**
   * The whole loop holds this object's monitor, and each wait releases it, which lets the
   * synchronized control methods run and notify the loop.
   */
  public synchronized void run()
  {

    int currentImage = 0;
    int currentVideo = 0;
    try
    {
      // Blocks until the first notify unless the agenda has already begun; the video and image
      // methods also notify, so any of them can start the loop.
      if (!agendaInitiated)
        super.wait();
    }
    catch (InterruptedException e)
    {
    }
    try
    {
      for (;;)
      {

        try
        {

          // Se a Agenda de videos nao est--a vazia, e a playVideo est--a ativa entao
          // ir repetindo os videos que est--a na agenda, de acorrdo com os repetition
          // ate que seja terminado pela classe externa XGdPosCid.
          //
          if (!videoAgenda.isEmpty() && playVideo)
          {

            // Verificar se a Agenda est--a ativa
            if (isVideoAgendaAvailable())
            {

              // currentVideo wraps to 0 at the end of the list, e.g. with 3 videos it goes 0, 1,
              // 2, 0.
              VideoItemAgenda video = videoAgenda.get(currentVideo);
              if (video.getRepetition() > 0)
              {

                if (debug) {
                  Log.group(getClass()).info("Create Video player: " + video.getFileName() + "[" + currentVideo + "]"); 

                }
                cidVideo.setVisiblePanel(true);
                if (new File("videos", video.getFileName().trim()).exists())
                {
                  videoPlayer = XVideoPlayerFactory.create(cidVideo, cidVideo.getSize(), new File("videos", video.getFileName().trim()),
                                       video.getRepetition());
                  videoPlayer.playOrStop(true);
                  videoPlayer.subscribe(this);
                  // Waits with no timeout until endVideo (on the end-of-media event) or
                  // beginImageAgenda notifies.
                  super.wait();
                }
                else
                {
                  Log.group(getClass()).error("Video not found: " + video.getFileName().trim());
                  cidVideo.setVisiblePanel(false);
                  // A missing file or an item with no repetitions holds the loop for 60 seconds
                  // before moving on.
                  super.wait(1000 * 60);
                }
                currentVideo++;
                if (currentVideo >= videoAgenda.size())
                {

                  currentVideo = 0;
                }

              }
              else
              {

                cidVideo.setVisiblePanel(false);
                super.wait(1000 * 60);
                currentVideo = (currentVideo + 1) % videoAgenda.size();
              }

            }
            else
            {

              cidVideo.setVisiblePanel(false);
              super.wait(1000 * 60);
            }

            // Se a agenda de imagens n--o estiver vazia e a playVideo estiver desativada
            // entao executar o do while ate que seja determinado pela classe externa
            // XGdPosCid.
            //
          }
          else if (!imageAgenda.isEmpty() && !playVideo)
          {

            ImageItemAgenda image = imageAgenda.get(currentImage);
            // The lowercased extension is passed as the directory for FmtIo.localFile, e.g.
            // "promo.JPG" is looked up under "jpg". The pause is secondsDuration in milliseconds,
            // e.g. 8 gives 8000.
            if (setImage(FileHelper.getExtension(new File(image.getFileName().trim())).toLowerCase(), image.getFileName().trim()))
              super.wait(image.getSecondsDuration() * 1000);
            currentImage++;
            if (currentImage >= imageAgenda.size())
            {
              currentImage = 0;
            }

          }
          else
          {

            // Neither agenda applies, so it checks again every 5 seconds.
            super.wait(5000);
          }
        }
        catch (Exception e)
        {
          // Any other failure pauses 5 seconds and retries; only InterruptedException leaves the
          // loop and ends the thread.
          super.wait(5000);
        }
      }
    }
    catch (InterruptedException e)
    {
    }

  }

  boolean setImage(String path, String name)
  {
    if (debug)
      Log.group(getClass()).info("Cid::setImage::" + name);     

    // A null name hides the picture panel and returns false so the caller skips its wait.
    if (name == null)
    {
      cidPictures.setVisiblePanel(false);
      return false;
    }
 
    cidPictures.setVisiblePanel(true);

    File f = FmtIo.localFile(path, name);
    // A missing file leaves the previous image shown but still returns true.
    if (f.exists() == true)
    {
      cidPictures.setImage(f.getAbsolutePath());
    }
    return true;
  }

  public Button getIdleObject()
  {
    return idle;
  }

  private boolean isVideoAgendaAvailable()
  {

    Calendar c = FmtIo.sdf.getCalendar();
    c.setTime(new Date());
    // Encodes the time as HHMM, e.g. 14:35 gives 1435, compared inclusively with the agenda
    // window.
    int currentHour = (c.get(Calendar.HOUR_OF_DAY) * 100) + c.get(Calendar.MINUTE);
    if ((currentHour >= videoAgentHourStart) && (currentHour <= videoAgentHourEnd))
    {
      return true;
    }

    return false;
  }

  public synchronized void endVideo()
  {

    // The notification takes effect once this method releases the monitor, so the run loop resumes
    // after the player is disposed.
    super.notifyAll();
    if (videoPlayer != null)
    {

      if (debug) {
        Log.group(getClass()).info("Dispose player");

      }
      cidVideo.setVisiblePanel(false);

      videoPlayer.playOrStop(false);
      videoPlayer.dispose();
    }

    videoPlayer = null;
  }

  public synchronized void beginVideoAgenda()
  {

    // Notifies only on the change from images to video.
    if (!playVideo)
    {
      playVideo = true;
      super.notify();
    }
  }

  public synchronized void beginImageAgenda()
  {

    // Stops and disposes any running player before clearing playVideo, then notifies so the run
    // loop leaves its wait and moves to the image branch.
    if (playVideo)
    {

      if (videoPlayer != null)
      {

        if (debug) {
          Log.group(getClass()).info("Dispose player");

        }
        cidVideo.setVisiblePanel(false);
        videoPlayer.playOrStop(false);
        videoPlayer.dispose();
      }
      videoPlayer = null;
      playVideo = false;
      super.notify();
    }
  }  
 
  /**
   * Select a panel from the lot of panels inside the journal XPanel.
   * 
   * @param panel
   *            is one of String JRN_JOURNAL_PANEL = "journal"; String JRN_TENDER_PANEL = "tenders";
   */
  private void selectPanelJournal(String panel) {
    if (debug) { Log.group(getClass()).info("DataView::Select " + panel); }
  
    // The CardLayout card names must match the child names in the XML layout.
    currentJournalPanelActive = panel;
    ((CardLayout) journal.getLayout())
        .show(journal.getComponent(), currentJournalPanelActive);
  }
 

  public void init(String title, GraphicsConfiguration gc, Map options, Dimension posFrame) {
    properties = XProperties.getInstance();

    debug = properties.isDebug(getClass());
    frame = new JFrame(title, gc);

    // The frame size comes from the frame entry, or from the root panel's size when that is
    // absent.
    if (config.getXframe().getSize() != null)
    {
      frame.setSize(XConfig.createDimension(config.getXframe().getSize()));
    }
    else
    {
      frame.setSize(XConfig.createDimension(config.getXframe().getXpanel().getSize()));
    }
    mainPanel = new XPanel(frame,getIdleObject(),config.getXframe().getXpanel());

    if (config.getXframe().getPosition() != null)
    {
      frame.setLocation(XConfig.createPoint(config.getXframe().getPosition()));
    }
    else
    {
      if (posFrame != null)
      {
        // Without a configured position the frame sits just right of the main screen at y 0, e.g.
        // a posFrame width of 1024 puts it at x 1024.
        frame.setLocation(new Point(posFrame.width, 0));
      }
    }
    frame.getContentPane().add(mainPanel.getComponent());
    frame.setUndecorated(config.getXframe().isUndecorated());

    //
    // Load mainPanel elements after ASR (mainPanel) was loaded.
    //
    journal = (XPanel)mainPanel.deepSearch1(XPanel.class,PANEL_JOURNAL,false);
    // Each panel is found by its name in the loaded layout; a name absent from the XML leaves the
    // field null.
    journalArea    = (XTextArea)mainPanel.deepSearch1(XTextArea.class,XGdPosCid.JRN_JOURNAL_PANEL, false);
    journalTendersArea = (XTextArea)mainPanel.deepSearch1(XTextArea.class,XGdPosCid.JRN_TENDER_PANEL, false);
    journalPicture = (XPanel)mainPanel.deepSearch1(XPanel.class,XGdPosCid.JRN_PICTURE_PANEL, false);
   
    XPanel panel = (XPanel)mainPanel.deepSearch1(XPanel.class, "panel-video-image", false);
    XPanel panelTmp = (XPanel)mainPanel.deepSearch1(XPanel.class, "panel-image", false);
    cidPictures = panelTmp;
    cidVideo = panel;

    // Load Agenda images
    loadImageAgenda();
    loadVideoAgenda();
    // Video is preferred first, and the thread waits in run until beginAgenda sets
    // agendaInitiated.
    playVideo = true;
    agendaInitiated = false;
    frame.setVisible(true);
    start();
  }
  

  /*-------------------------------*
    Evento Listener
   *-------------------------------*/
  public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value)
  {

    // The end-of-media event is matched by identity and stops the current video; a finalized
    // transaction clears both journals through view 0.
    if (name == ActionEvent.CID_VIDEO_END_OF_MEDIA_EVENT)
      endVideo();
    else if (name.equals(ActionEvent.FINALIZED_TRANSACTION))
      dataViewClear(0, null);
    return null;
  }

  
  public void dspDisplay(IGdPos.Display line, String data) {
    if (debug) {
      Log.group(getClass()).info("dspDisplay." + line.display + ":" + data);
    }
    XLabel label = getLabel("dspDisplay." + line.display);
    if (label != null) {
      label.setLabel(data);
    }
  }

  
  public void dspMainPicture(String name) {

    if (debug) {
      Log.group(getClass()).info("dspMainPicture::" + name);
    }

  
    // Identity comparison works because the field is only ever assigned the JRN_* constants. A
    // null name returns to the journal only when the picture card is the one shown.
    if (name == null && currentJournalPanelActive == JRN_PICTURE_PANEL) {

      selectPanelJournal(JRN_JOURNAL_PANEL);
    }
    else if (name != null) {
      // A JPG is tried before a GIF.
      if (new File("jpg/" + name + ".JPG").exists()) {
        journalPicture.setImage("jpg/" + name + ".JPG");
        selectPanelJournal(JRN_PICTURE_PANEL);
      }
      else if (new File("gif/" + name + ".GIF").exists()) {
        journalPicture.setImage("gif/" + name + ".GIF");
        selectPanelJournal(JRN_PICTURE_PANEL);
      }
      else
        Log.group(getClass()).info("Picture does not exists: gif/" + name);
    }
  }

  
  public void dspNotes(int line, String data) {
    if (debug) {
      Log.group(getClass()).info("dspNotes." + line + ":" + data);
    }
    XLabel label = getLabel("dspNotes." + line);
    if (label != null) {
      label.setLabel(data);
    }
  }

  
  public void dspPicture(String name) {
    if (debug) {
      Log.group(getClass()).info("dspPicture.1:" + name);
    }
    XLabel label = getLabel("dspPicture.1");
    if (label != null) {
      // The label first gets the raw name as its image; only when that path exists as a file does
      // setPicture look for gif/ or jpg/ versions, and if none is found the name is shown as text.
      label.setImage(name);
      if (new File(name).exists()) {
        if (!setPicture(label, name))
          label.setLabel(name);
      }
    }
  }

  /**
   * Prefers GIF over JPG and returns false only when neither file exists; a null name clears the
   * image and counts as success.
   */
  boolean setPicture(XLabel label, String name) {
    if (name != null) {
      if (new File("gif/" + name + ".GIF").exists()) {
        label.setImage(FmtIo.localFile("gif", name + ".GIF").getAbsolutePath());
      }
      else if (new File("jpg/" + name + ".JPG").exists()) {
        label.setImage(FmtIo.localFile("jpg", name + ".JPG").getAbsolutePath());
      }
      else {
        return false;
      }
    }
    else {
      label.setImage(null);
    }
    return true;
  }

  
  public void dspShort(int line, String data) {
    if (debug) {
      Log.group(getClass()).info("dspShort." + line + ":" + data);
    }
    XLabel label = getLabel("dspShort." + line);
    if (label != null) {
      label.setLabel(data);
    }
  }

  
  public void dspSymbol(String data) {
    if (debug) {
      Log.group(getClass()).info("dspSymbol.1:" + data);
    }
    XLabel label = getLabel("dspSticker.1");
    if (label != null) {
      // Looks for an image named "SYM_" + data, e.g. "SYM_EUR"; without one, the text is formatted
      // by FmtIo.editTxt with width 4.
      if (!setPicture(label, "SYM_" + data)) {
        label.setLabel(FmtIo.editTxt(data, 4));
      }
    }
  }

  
  public void dataViewAddData(int dataView, com.norsarel.asr.IGdPos.IDataView data, boolean down) {
    if (debug) {
      Log.group(getClass()).info("DataView::Add(" + dataView + "," + data + ")");
    }
    try {
      // Only view 1 (journal) and view 4 (tenders) are shown here; data for other views is
      // ignored.
      switch (dataView) {
        case 1:
          journalArea.add(data.toStringData());
          
          // Adding journal lines takes away any main picture so the new line is visible.
          dspMainPicture(null);
          selectPanelJournal(JRN_JOURNAL_PANEL);
          break;
        case 4:
          journalTendersArea.add(data.toStringData());
          
          dataViewSelect(4, null);
          break;
      }
    }
    finally {
      if (debug) { 
        Log.group(getClass()).info("DataView::Add Exit");
      }
    }
  }

  
  public void dataViewClear(int dataView, com.norsarel.asr.IGdPos.IDataView data) {
    if (debug) {
      Log.group(getClass()).info("DataView::Clear(" + dataView + "," + data + ")");
    }
    // View 0 clears both the tenders and the journal areas.
    if (dataView == 0 || dataView == 4) {
      journalTendersArea.clear();
    }
    if (dataView == 0 || dataView == 1) {
      journalArea.clear();
    }
  }

  
  public void dataViewSelect(int dataView, com.norsarel.asr.IGdPos.IDataView data) {
    if (debug) {
      Log.group(getClass()).info("DataView::Select(" + dataView + "," + data + ")");
    }
    // The chosen view is recorded for every value, but only views 1 and 4 change the visible card.
    currentDataView = dataView;
    currentDataViewData = data;
    if (dataView == 1) {
      selectPanelJournal(JRN_JOURNAL_PANEL);
    }
    if (dataView == 4) {
      selectPanelJournal(JRN_TENDER_PANEL);
      return;
    }
  }

  
  public XLabel getLabel(String label) {
    // Returns null when no label has this name; the miss is logged only in debug mode.
    XLabel c = (XLabel)mainPanel.deepSearch1(XLabel.class,label,false);
    if (c != null)
      return c;
    if (debug)
      Log.group(getClass()).info("Label not found: " + label);

    return null;
  }

  
  public int getCurrentDataView() {
    return currentDataView;
  }

  
  public com.norsarel.asr.IGdPos.IDataView getCurrentDataViewData() {
    return currentDataViewData;
  }

}
