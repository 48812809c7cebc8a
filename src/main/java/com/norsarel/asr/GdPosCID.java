package com.norsarel.asr;

import com.norsarel.jutils.FileHelper;
import com.norsarel.jutils.Log;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Native (AWT) customer information display (CID) of the native themes, on the screen CID_DEVICE:
 * the display lines and the journal the customer follows, and beside them the agenda, a rotation
 * of the images of P_REGIMG (M_AGEIMG) or the videos of P_REGVID (M_AGEVID) within their hours.
 * <pre>
 *  +-------------------------------------------+
 *  | display 0 .. 2                    | sym   |
 *  +---------------------+---------------------+
 *  | journal / tenders / | agenda image /      |
 *  | picture (cards)     | video (cards)       |
 *  +---------------------+---------------------+
 *  | notes 0, 1 / short info 0, 1      | pict  |
 *  +-------------------------------------------+
 * </pre>
 */
public class GdPosCID extends Panel implements Runnable, IEventListener, IGdPosCid
{
  private static final String FONT = "Monospaced";

  private static final String JRN_JOURNAL_PANEL = "journal";
  private static final String JRN_TENDER_PANEL = "tenders";
  private static final String JRN_PICTURE_PANEL = "picture";
  private static final String AGENDA_IMAGE_PANEL = "image";
  private static final String AGENDA_VIDEO_PANEL = "video";

  private static final Color DSP_BACK = new Color(0, 0, 96);

  /**
   * The agenda thread is started at the end of init, once the panels it uses exist, and waits
   * there for the first beginAgenda (or begin video / image agenda).
   */
  private final Thread thread = new Thread(this, "GdPosCID");
  private Frame frame;

  private final GdLabel[] dspArea = new GdLabel[3];
  private final GdLabel[] msgArea = new GdLabel[2];
  private final GdLabel[] sinArea = new GdLabel[2];
  private final GdLabel picture = new GdLabel(null, 0);
  private final GdLabel sticker = new GdLabel("   ", 1);

  private final Border pnlRoll = new Border(0);
  private final GdElJrnList journal = new GdElJrnList(42, 12);
  private final GdElJrnList tenders = new GdElJrnList(42, 12);
  private final GdCIDImage journalPicture = new GdCIDImage(320, 240);
  private String currentJournalPanelActive = JRN_JOURNAL_PANEL;

  private final Border pnlAgenda = new Border(0);
  private final GdCIDImage cidPicture = new GdCIDImage(640, 480);
  private final GdCIDVideo cidVideo = new GdCIDVideo(640, 480);

  final List<ImageItemAgenda> imageAgenda = new ArrayList<ImageItemAgenda>();
  final List<VideoItemAgenda> videoAgenda = new ArrayList<VideoItemAgenda>();
  /** Playing hours of the video agenda as HHMM, from the first P_REGVID record. */
  int videoAgendaHourStart;
  int videoAgendaHourEnd;
  private boolean playVideo;
  private boolean videoPlaying;
  private boolean agendaInitiated;

  public GdPosCID()
  {
    Log.group(getClass()).info("Creating GdPosCID");
    RunTime.get();
    RunTime.addEventListener(this);
    cidVideo.addEventListener(this);
  }

  /**
   * The frame covers the CID screen. When the CID shares the POS screen (size of the POS frame
   * given), it is placed to the right of the POS frame at x = size.width, y = 0.
   */
  public void init(String title, GraphicsConfiguration gc, Map options, Dimension size)
  {
    Rectangle screen = gc.getBounds();
    // Screens narrower than 800 px use sizes 0, narrower than 1024 px sizes 1, others sizes 2. A
    // 1024 px screen gets a 36-point display font.
    int type = screen.width < 800 ? 0 : screen.width < 1024 ? 1 : 2;
    Font fontDsp = new Font(FONT, Font.BOLD, new int[] { 22, 30, 36 }[type]);
    Font fontJrn = new Font(FONT, Font.PLAIN, new int[] { 14, 19, 25 }[type]);
    Font fontLine = new Font(FONT, Font.PLAIN, new int[] { 12, 15, 21 }[type]);

    Log.group(getClass()).info("Init GdPosCID: " + screen.width + "x" + screen.height);
    setLayout(new BorderLayout(2, 2));
    setBackground(Color.lightGray);

    // display lines, the sticker beside the last one
    Panel dsp = new Panel(new GridLayout(dspArea.length, 1));
    dsp.setFont(fontDsp);
    dsp.setBackground(DSP_BACK);
    dsp.setForeground(Color.white);
    for (int i = 0; i < dspArea.length; i++)
    {
      dspArea[i] = new GdLabel(null, 0);
      dsp.add(dspArea[i]);
    }
    Panel top = new Panel(new BorderLayout());
    top.setBackground(DSP_BACK);
    top.add(dsp, BorderLayout.CENTER);
    sticker.setFont(fontDsp);
    sticker.setForeground(Color.yellow);
    top.add(sticker, BorderLayout.EAST);
    add(Border.around(top, -2), BorderLayout.NORTH);

    // journal cards beside the agenda cards
    pnlRoll.setFont(fontJrn);
    pnlRoll.setBackground(Color.white);
    pnlRoll.setForeground(Color.black);
    pnlRoll.add(Border.around(journal, -2), JRN_JOURNAL_PANEL);
    pnlRoll.add(Border.around(tenders, -2), JRN_TENDER_PANEL);
    pnlRoll.add(Border.around(journalPicture, -2), JRN_PICTURE_PANEL);
    cidPicture.setBackground(Color.white);
    cidVideo.setBackground(Color.black);
    pnlAgenda.add(cidPicture, AGENDA_IMAGE_PANEL);
    pnlAgenda.add(cidVideo, AGENDA_VIDEO_PANEL);
    Panel middle = new Panel(new GridLayout(1, 2, 2, 0));
    middle.add(pnlRoll);
    middle.add(Border.around(pnlAgenda, -2));
    add(middle, BorderLayout.CENTER);

    // notes and short info lines, the picture beside them
    Panel lines = new Panel(new GridLayout(msgArea.length + sinArea.length, 1));
    for (int i = 0; i < msgArea.length; i++)
    {
      msgArea[i] = new GdLabel(null, 0);
      lines.add(msgArea[i]);
    }
    for (int i = 0; i < sinArea.length; i++)
    {
      sinArea[i] = new GdLabel(null, 0);
      lines.add(sinArea[i]);
    }
    Panel bottom = new Panel(new BorderLayout(2, 0));
    bottom.setFont(fontLine);
    bottom.add(Border.around(lines, -2), BorderLayout.CENTER);
    // the picture is 20 characters wide
    Panel pict = new Panel(new BorderLayout());
    pict.setBackground(Color.white);
    // The height of 0 does not limit the panel: the EAST region stretches it to the height of the
    // lines, and only the width is taken.
    pict.setPreferredSize(new Dimension(getFontMetrics(fontLine).charWidth('0') * 20 + 8, 0));
    pict.add(picture, BorderLayout.CENTER);
    bottom.add(Border.around(pict, -2), BorderLayout.EAST);
    add(bottom, BorderLayout.SOUTH);

    frame = new Frame(title, gc);
    frame.setLayout(new BorderLayout());
    frame.setBackground(Color.lightGray);
    frame.add(this, BorderLayout.CENTER);
    // The frame keeps the screen's size even when it is moved beside the POS frame.
    frame.setBounds(screen);
    if (size != null)
      frame.setLocation(size.width, 0);

    // Both lists are filled before the thread starts; run reads them as they are, without a copy.
    loadImageAgenda();
    loadVideoAgenda();
    // Video has priority from the start; it plays once the agenda thread is woken.
    playVideo = true;
    agendaInitiated = false;
    frame.setVisible(true);
    thread.start();
  }

  /**
   * Image records are read from 1 upward until the first empty one.
   */
  void loadImageAgenda()
  {
    imageAgenda.clear();

    int code = 1;
    LocalImageAgenda lImageAgenda = new LocalImageAgenda();
    // Codes go 1, 2, 3 and so on. The first record that cannot be read ends the list, so gaps cut
    // it short.
    while (lImageAgenda.read(code++) > 0)
      imageAgenda.add(new ImageItemAgenda(lImageAgenda.fileName, lImageAgenda.secondsDuration));
    lImageAgenda.close();
  }

  /**
   * Record 1 holds the playing hours, the videos follow from record 2 until the first empty one.
   * The video card is shown first when there is a video, otherwise the image card.
   */
  void loadVideoAgenda()
  {
    videoAgenda.clear();

    int code = 1;
    LocalVideoAgenda lVideoAgenda = new LocalVideoAgenda();
    // Without record 1 the hours keep their previous values (0 and 0 at first, which matches only
    // 00:00), and the videos are still read from record 2.
    if (lVideoAgenda.read(code++) > 0)
    {
      videoAgendaHourStart = lVideoAgenda.hourStart;
      videoAgendaHourEnd = lVideoAgenda.hourEnd;
    }
    while (lVideoAgenda.read(code++) > 0)
      videoAgenda.add(new VideoItemAgenda(lVideoAgenda.fileName, lVideoAgenda.repetition));
    lVideoAgenda.close();

    showAgendaPanel(videoAgenda.size() > 0 ? AGENDA_VIDEO_PANEL : AGENDA_IMAGE_PANEL);
  }

  private void showAgendaPanel(String name)
  {
    ((CardLayout) pnlAgenda.getLayout()).show(pnlAgenda, name);
  }

  /**
   * The time as HHMM (14:05 is 1405) lies within the playing hours, both ends included; a window
   * across midnight (2200 to 0600) never matches.
   */
  boolean isVideoAgendaAvailable(int time)
  {
    return time >= videoAgendaHourStart && time <= videoAgendaHourEnd;
  }

  /**
   * Wakes the agenda thread only on the first call.
   */
  public synchronized void beginAgenda()
  {
    // Later calls do nothing.
    if (!agendaInitiated)
    {
      agendaInitiated = true;
      notify();
    }
  }

  /**
   * The thread holds this monitor except while it waits, so the begin / end methods run only
   * between two agenda steps.
   */
  public synchronized void run()
  {
    int currentImage = 0;
    int currentVideo = 0;

    try
    {
      // The start waits only while videos are selected. A beginImageAgenda before beginAgenda
      // clears playVideo and lets the images start without it.
      while (!agendaInitiated && playVideo)
        wait();
      for (;;)
      {
        try
        {
          // With videos selected but none loaded, neither branch runs and the thread only polls
          // every 5 seconds; images need beginImageAgenda.
          if (!videoAgenda.isEmpty() && playVideo)
          {
            Calendar c = Calendar.getInstance();
            VideoItemAgenda video = videoAgenda.get(currentVideo);

            // 14:05 gives 1405.
            if (isVideoAgendaAvailable(c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE))
                && video.getRepetition() > 0)
            {
              String name = video.getFileName().trim();

              // GdCIDVideo plays from the VIDEOS folder; each end of media (endVideo) starts the
              // next repetition, an image agenda in between stops them.
              if (new File("VIDEOS", name).exists())
              {
                showAgendaPanel(AGENDA_VIDEO_PANEL);
                // playVideo is checked before each repetition, so a switch to images ends the
                // series after the running video.
                for (int i = 0; i < video.getRepetition() && playVideo; i++)
                {
                  Log.group(getClass()).debug("Play video: " + name + "[" + currentVideo + "]");
                  if (!cidVideo.playVideo(name))
                  {
                    Log.group(getClass()).error("Video cannot be played: " + name);
                    // The wait releases the monitor; after a failed start the agenda pauses a
                    // minute and moves to the next video.
                    wait(1000 * 60);
                    break;
                  }
                  videoPlaying = true;
                  // Waits with no time limit, until endVideo or beginImageAgenda notifies.
                  wait();
                }
              }
              else
              {
                Log.group(getClass()).error("Video not found: VIDEOS/" + name);
                showAgendaPanel(AGENDA_IMAGE_PANEL);
                wait(1000 * 60);
              }
              // The index moves to the next video only after its repetitions, wrapping to the
              // first.
              if (++currentVideo >= videoAgenda.size())
                currentVideo = 0;
            }
            else
            {
              showAgendaPanel(AGENDA_IMAGE_PANEL);
              // Outside the hours the image card is shown without the image rotation, which needs
              // playVideo false; the hours are checked again every minute.
              wait(1000 * 60);
              // A video without repetitions is passed over. One that is only outside its hours is
              // tried again.
              if (video.getRepetition() <= 0 && ++currentVideo >= videoAgenda.size())
                currentVideo = 0;
            }
          }
          else if (!imageAgenda.isEmpty() && !playVideo)
          {
            ImageItemAgenda image = imageAgenda.get(currentImage);
            String name = image.getFileName().trim();

            // the image is looked up in the folder of its extension: promo.JPG in jpg
            showAgendaPanel(AGENDA_IMAGE_PANEL);
            if (!cidPicture.setImage(FileHelper.getExtension(new File(name)).toLowerCase(), name))
              Log.group(getClass()).error("Image not found: " + name);
            // A duration of 0 waits until a begin call notifies. A negative one throws
            // IllegalArgumentException, caught below without moving to the next image.
            wait(image.getSecondsDuration() * 1000L);
            if (++currentImage >= imageAgenda.size())
              currentImage = 0;
          }
          else
            wait(5000);
        }
        catch (RuntimeException e)
        {
          // Runtime errors only pause the agenda for 5 seconds; the thread ends only when
          // interrupted.
          Log.group(getClass()).error("Agenda: " + e);
          wait(5000);
        }
      }
    }
    catch (InterruptedException e)
    {
      // disposed
    }
  }

  /**
   * End of the running video (end of media): the agenda goes on with the next repetition or video.
   */
  public synchronized void endVideo()
  {
    videoPlaying = false;
    // Wakes run from its wait for the end of the video.
    notifyAll();
  }

  /**
   * Switches to the videos; only a change from the images wakes the thread.
   */
  public synchronized void beginVideoAgenda()
  {
    if (!playVideo)
    {
      playVideo = true;
      notify();
    }
  }

  /**
   * Switches to the images, stopping a running video first.
   */
  public synchronized void beginImageAgenda()
  {
    if (playVideo)
    {
      // The running video is stopped first. The notify then wakes run, whose repetition loop ends
      // because playVideo is false.
      stopVideo();
      playVideo = false;
      notify();
    }
  }

  private void stopVideo()
  {
    if (videoPlaying)
    {
      cidVideo.stopVideo();
      videoPlaying = false;
    }
  }

  public void dispose()
  {
    // The interrupt ends the thread's wait, so it leaves run and frees the monitor the block below
    // takes.
    thread.interrupt();
    synchronized (this)
    {
      stopVideo();
    }
    frame.dispose();
  }

  public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value)
  {
    // the end of media of GdCIDVideo; a finished transaction clears the journal and the tenders
    if (name == ActionEvent.CID_VIDEO_END_OF_MEDIA_EVENT)
      endVideo();
    else if (name.equals(ActionEvent.FINALIZED_TRANSACTION))
      dataViewClear(0, null);
    return null;
  }

  // --- display lines

  public void dspDisplay(IGdPos.Display dsp, String text)
  {
    // Display numbers past the three lines are ignored.
    if (dsp.display < dspArea.length)
      dspArea[dsp.display].setText(text);
  }

  /**
   * Only note line 0 sets an alert, and only while it holds text.
   */
  public void dspNotes(int display, String text)
  {
    if (display >= msgArea.length)
      return;
    if (display < 1)
      msgArea[display].setAlerted(text != null);
    msgArea[display].setText(text);
  }

  public void dspShort(int display, String text)
  {
    if (display < sinArea.length)
      sinArea[display].setText(text);
  }

  /**
   * gif/name picture ('*' read as 'X'); the name is shown as text when there is none.
   */
  public void dspPicture(String name)
  {
    name = name.replace('*', 'X');
    picture.setPicture(name);
    picture.setText(picture.image == null ? name : null);
  }

  /**
   * SYM_data picture, or the symbol as text (3 characters) when there is none.
   */
  public void dspSymbol(String symbol)
  {
    sticker.setPicture("SYM_" + symbol);
    sticker.setText(sticker.image == null ? FmtIo.editTxt(symbol, 3) : null);
  }

  /**
   * A name shows jpg/name.JPG, else gif/name.GIF, in place of the journal; null brings the journal
   * back when a picture is shown.
   */
  public void dspMainPicture(String panel)
  {
    if (panel == null)
    {
      // Comparing with == holds because only the panel constants are ever assigned.
      if (currentJournalPanelActive == JRN_PICTURE_PANEL)
        selectPanelJournal(JRN_JOURNAL_PANEL);
    }
    else if (journalPicture.setImage("jpg", panel + ".JPG") || journalPicture.setImage("gif", panel + ".GIF"))
      selectPanelJournal(JRN_PICTURE_PANEL);
    else
      Log.group(getClass()).info("Picture does not exists: gif/" + panel);
  }

  private void selectPanelJournal(String panel)
  {
    currentJournalPanelActive = panel;
    ((CardLayout) pnlRoll.getLayout()).show(pnlRoll, panel);
  }

  // --- journal: view 1 (journal) and 4 (tenders)

  public void dataViewAddData(int tenders, IGdPos.IDataView data, boolean scroll)
  {
    switch (tenders)
    {
      case IGdPos.T_DATA_VIEWER_JOURNAL:
        journal.add(data.toStringData(), scroll);
        // A journal line removes a main picture and brings the journal card forward, even when the
        // tenders card is showing.
        dspMainPicture(null);
        selectPanelJournal(JRN_JOURNAL_PANEL);
        break;
      case IGdPos.T_DATA_VIEWER_TENDER:
        this.tenders.add(data.toStringData(), scroll);
        // A tender line brings the tenders card forward.
        dataViewSelect(IGdPos.T_DATA_VIEWER_TENDER, null);
        break;
    }
  }

  /**
   * View 0 clears both.
   */
  public void dataViewClear(int tenders, IGdPos.IDataView data)
  {
    if (tenders == IGdPos.T_DATA_VIEWER_ALL || tenders == IGdPos.T_DATA_VIEWER_TENDER)
      this.tenders.clear();
    if (tenders == IGdPos.T_DATA_VIEWER_ALL || tenders == IGdPos.T_DATA_VIEWER_JOURNAL)
      journal.clear();
  }

  public void dataViewSelect(int tenders, IGdPos.IDataView data)
  {
    if (tenders == IGdPos.T_DATA_VIEWER_JOURNAL)
      selectPanelJournal(JRN_JOURNAL_PANEL);
    else if (tenders == IGdPos.T_DATA_VIEWER_TENDER)
      selectPanelJournal(JRN_TENDER_PANEL);
  }
}
