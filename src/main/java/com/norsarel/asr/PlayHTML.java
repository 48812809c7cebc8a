/*
 * Shows a classpath HTML resource in an undecorated dialog through an embedded browser component.
 * The system property asr.BrowserActive picks the engine before each load, and it defaults to
 * Internet Explorer. The dialog is sized and placed over the POS frame.
 */
package com.norsarel.asr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;

import org.jdesktop.jdic.browser.BrowserEngineManager;
import org.jdesktop.jdic.browser.WebBrowser;

public class PlayHTML extends ModalShow {
  /**
   * Case-insensitive. Any other value selects the Mozilla engine.
   */
  private static final boolean isIEBrowser = System.getProperty("asr.BrowserActive","Internet Explorer").equalsIgnoreCase("Internet Explorer");
  private String fileName;
  private WebBrowser webBrowser;

  public PlayHTML(String fileName, Boolean modal) {
    super("PoS HTML Message");
    this.fileName = fileName;
    setUndecorated(true);
    setModal(modal);
  }

  public void show(String sin) {
    try {
      play();
    }
    catch (Exception e) {
      // A failed load is only printed, and the dialog is still shown.
      e.printStackTrace();
    }
    super.show(sin);
  }

  public void setBounds(Component c) {
    if (ConIo.hasDyna()) {
      // widen the frame size by the dyna panel width
      Dimension d = gui.panel.getFrame().getSize();
      // The frame size is copied, so the frame itself keeps its size.
      d.width += gui.panel.dynaGetWidth();
      setSize(d);
    }
    else
      setSize(gui.panel.getActualSize());
    setLocation(gui.panel.getFrame().getLocationOnScreen());
  }

  public void play() throws Exception {
    // Looked up through the system class loader, so fileName is a classpath path.
    URL url = ClassLoader.getSystemResource(fileName);

    if (isIEBrowser)
      BrowserEngineManager.instance().setActiveEngine(BrowserEngineManager.IE);
    else
      BrowserEngineManager.instance().setActiveEngine(BrowserEngineManager.MOZILLA);
    // The browser component is added to the dialog on the first play and reused afterwards.
    if (webBrowser == null) {
      webBrowser = new WebBrowser();
      add(webBrowser, BorderLayout.CENTER);
    }
    webBrowser.setURL(url);
  }

  public void setAttribute(String attribute, Object value) {
    throw new RuntimeException("No Attribute to set");
  }
}
