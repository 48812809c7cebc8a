/*
 * Builds a clickable button from an XML button description by wrapping an XLabel inside a
 * background XPanel, and turns left-button presses on that panel into actions. Construction goes
 * through createXPanelConfig and createXLabelConfig, so the panel's first child is the label that
 * the button later reads and writes. A mouse listener on the foreground panel swaps border and
 * image for feedback. Plain buttons act on release through the static mouseClicked, while toggle
 * buttons act on each press through toggle and the pressed flag. mouseClicked splits a click
 * string into actions: showing or hiding panels, posted action strings, dyna-key switches, or
 * synthetic key events posted to the frame's event queue.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.xml.xgui.ObjectFactory;
import com.norsarel.asr.xml.xgui.XpanelType;
import com.norsarel.jutils.Log;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Level;

public class XButton extends XComponent {
  /**
   * The XML description kept for the listener, which reads toggle mode, images, sound, border
   * colour and the click string from it on every event.
   */
  private final XpanelType.XbuttonType config;
  private final XPanel xpanel;
  private final XLabel xlabel;
  private final boolean debug;
  /**
   * Toggle state, used only when config.isToggle() is true; it flips on every press, so presses
   * alternate between showing and hiding the toggle target.
   */
  private boolean pressed;
  
  /**
   * The parent is only used to build the wrapping XPanel; the button itself is then registered
   * with that new panel as its parent.
   */
  public XButton(final XPanel parent, final XpanelType.XbuttonType xbutton) {
    this(parent, new XPanel(parent, createXPanelConfig(xbutton)), xbutton);
  }
  
  private XButton(final XPanel parent, final XPanel panel, final XpanelType.XbuttonType xbutton) {
    // Passes a null container, so deepSearchList never descends into a button through its
    // XComponent container.
    super(panel.getComponent(), panel, panel.getSize(), panel.getPosition(), null);
    xpanel = panel;
    xpanel.getForegroundPanel().setBackground(XConfig.createColor(xbutton.getBackgroundColor()));
    xpanel.getBackgroundPanel().setBackground(XConfig.createColor(xbutton.getBackgroundColor()));
    getComponent().setName(xbutton.getName());
    config = xbutton;
    // Relies on createXPanelConfig having added the label as the panel's only xlabel, so element 0
    // is that label.
    xlabel = (XLabel)panel.getContainer().get(0);
    debug = XProperties.getInstance().isDebug(getClass());
    
    // The panel is made non-focusable so that clicking it does not take keyboard focus.
    xpanel.getComponent().setFocusable(false);
    
    xpanel.getForegroundPanel().addMouseListener(new MouseListener() {
      public void mouseClicked(final MouseEvent e) {
      }
      
      public void mouseEntered(final MouseEvent e) {
      }
      
      public void mouseExited(final MouseEvent e) {
      }
      
      // Plain buttons only show click feedback here, and only while their panel is visible. Toggle
      // buttons do all their work on press. For example, the first press sets the click border and
      // image, sets pressed to true and shows the target. The second press plays the sound, clears
      // the border, restores the normal image, sets pressed to false and hides the target.
      public void mousePressed(final MouseEvent e) {
        if(debug) {Log.group(getClass()).info("mousePressed");}
        
        if(!config.isToggle()) {
          if(xpanel.isVisiblePanel() && config.getOnClickBorderColor() != null) {
            xpanel.getComponent().setBorder(BorderFactory.createLineBorder(XTemplates.getInstance().getColor(config.getOnClickBorderColor())));
          }
          if(xpanel.isVisiblePanel() && config.getOnClickImage() != null) {
            xpanel.setImage(XTemplates.getInstance().getPath() + config.getOnClickImage());
          }
        } else {
          if(pressed) {
            if(config.getOnClickSound() != null) {
              XSound.playToEnd(XTemplates.getInstance().getPath() + config.getOnClickSound());
            }
            xpanel.getComponent().setBorder(null);
            if(config.getImage() != null) {
              xpanel.setImage(XTemplates.getInstance().getPath() + config.getImage());
            }
          } else {
            if(xpanel.isVisiblePanel() && config.getOnClickBorderColor() != null) {
              xpanel.getComponent().setBorder(BorderFactory.createLineBorder(XTemplates.getInstance().getColor(config.getOnClickBorderColor())));
            }
            if(xpanel.isVisiblePanel() && config.getOnClickImage() != null) {
              xpanel.setImage(XTemplates.getInstance().getPath() + config.getOnClickImage());
            }
          }
          // The flip must come before toggle, because toggle copies the new value of pressed into
          // the target's visibility.
          pressed = !pressed;
          
          toggle(xpanel, config.getOnClick());
        }
      }
      
      // Only plain, visible buttons act on release; toggle buttons already acted on press.
      // RuntimeExceptions thrown by the action are logged so that they do not escape into the
      // Swing event thread.
      public void mouseReleased(final MouseEvent e) {
        if(debug) {Log.group(getClass()).info("mouseReleased");}
        
        try {
          if(!config.isToggle()) {
            if(xpanel.isVisiblePanel()) {
              if(config.getOnClickSound() != null) {
                XSound.playToEnd(XTemplates.getInstance().getPath() + config.getOnClickSound());
              }
              xpanel.getComponent().setBorder(null);
              if(config.getImage() != null) {
                xpanel.setImage(XTemplates.getInstance().getPath() + config.getImage());
              }
              // Index -1 disables the F-key fallback, and down=true makes any key in the click
              // string a KEY_PRESSED event.
              XButton.mouseClicked(xpanel, xpanel.getFrame(), e, -1, config.getOnClick(), true);
            }
          }
        } catch(final RuntimeException re) {
          Log.stackTrace(Level.ERROR, getClass(), re);
        }
      }
    });
  }
  
  /**
   * Only a show-panel: prefix has an effect here; the named panel is looked up from the root panel
   * and set visible exactly when pressed is true.
   */
  private void toggle(final XPanel panel, final String clickValue) {
    if(clickValue != null && clickValue.startsWith("show-panel:")) {
      final String panelName = clickValue.substring("show-panel:".length());
      if(panel != null) {
        final XPanel root = panel.getRootPanel();
        final XPanel target = (XPanel)root.deepSearch1(XPanel.class, panelName);
        if(target != null) {
          target.setVisiblePanel(pressed);
        }
      }
    }
  }
  
  /**
   * With a click string, each ';'-separated part is dispatched in order, e.g. "set:X;65" posts an
   * action and then a key. With a null string, only a non-negative index leads to a dispatch.
   */
  public static void mouseClicked(final XPanel panel, final JFrame frame, final MouseEvent e, final int index, final String clickValue, final boolean down) {
    if(clickValue != null) {
      // several actions may be chained with ';'
      final String[] keys = clickValue.split(";");
      for(int i = 0; i < keys.length; i++) {
        mouseClicked1(panel, frame, e, index, keys[i], down);
      }
      // The event is consumed only when a click string was given.
      e.consume();
    } else if(index >= 0) {
      mouseClicked1(panel, frame, e, index, null, down);
    }
  }
  
  /**
   * Runs one action. The prefixes are checked in this order, and each matched prefix returns
   * before any key is built. Anything left is treated as an optional shift+/ctrl+ prefix followed
   * by a key number.
   */
  private static void mouseClicked1(final XPanel panel, final JFrame frame, final MouseEvent e, final int index, String clickValue, final boolean down) {
    int vkey;
    char ch;
    // Clicks without the left button are ignored, for every kind of action.
    if((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) {
      return;
    }
    if(clickValue != null && clickValue.startsWith("show-panel:")) {
      final String panelName = clickValue.substring("show-panel:".length());
      if(panel != null) {
        final XPanel root = panel.getRootPanel();
        final XPanel target = (XPanel)root.deepSearch1(XPanel.class, panelName);
        if(target != null) {
          target.setVisiblePanel(true);
        }
      }
      return;
    } else if(clickValue != null && clickValue.startsWith("hide-panel:")) {
      final String panelName = clickValue.substring("hide-panel:".length());
      if(panel != null) {
        final XPanel root = panel.getRootPanel();
        final XPanel target = (XPanel)root.deepSearch1(XPanel.class, panelName);
        if(target != null) {
          target.setVisiblePanel(false);
        }
      }
      return;
    }
    // The posted action string is the upper-case tag followed directly by the rest of the value,
    // e.g. "set:vol" posts "SETvol".
    if(clickValue != null && clickValue.startsWith("set:")) {
      panel.postAction("SET" + clickValue.substring("set:".length()));
      return;
    } else if(clickValue != null && clickValue.startsWith("list:")) {
      panel.postAction("LIST" + clickValue.substring("list:".length()));
      return;
    } else if(clickValue != null && clickValue.startsWith("exec:")) {
      panel.postAction("EXEC" + clickValue.substring("exec:".length()));
      return;
    } else if(clickValue != null && clickValue.startsWith("inner-voice:")) {
      panel.postAction("INNER-VOICE" + clickValue.substring("inner-voice:".length()));
      return;
    } else if(clickValue != null && clickValue.startsWith("menu:")) {
      panel.postAction("MENU" + clickValue.substring("menu:".length()));
      return;
    } else if(clickValue != null && clickValue.startsWith("switch:")) {
      final String p = clickValue.substring("switch:".length());
      if(XProperties.getInstance().isDebug(XButton.class)) {
        Log.group(XButton.class).info("Looking for panel: " + p);
      }
      XDynakeyMgr.getInstance().switchDyna(p);
      return;
    }
    // For "shift+ctrl+65", shift+ is stripped first and then ctrl+, which leaves "65" with both
    // masks set.
    int modifiers = 0;
    if(clickValue != null && clickValue.startsWith("shift+")) {
      clickValue = clickValue.substring("shift+".length());
      modifiers = KeyEvent.SHIFT_DOWN_MASK;
    }
    if(clickValue != null && clickValue.startsWith("ctrl+")) {
      clickValue = clickValue.substring("ctrl+".length());
      modifiers |= KeyEvent.CTRL_DOWN_MASK;
    }
    if(clickValue != null && clickValue.startsWith("shift+ctrl+")) {
      clickValue = clickValue.substring("ctrl+".length());
      modifiers = KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK;
    }
    
    if(clickValue != null && !clickValue.isEmpty()) {
      String[] tmp = null;
      if(clickValue != null) {
        tmp = clickValue.split(":");
      }
      
      // "keycode:char" gives key code and character separately
      if(tmp != null && tmp.length == 2) {
        vkey = XConfig.createInt(tmp[0]);
        ch = (char)XConfig.createInt(tmp[1]);
      } else {
        // A single number serves as both key code and character. If createInt gives 300, ch
        // becomes 0 because it is above 255, and vkey stays 300.
        final int onClick = XConfig.createInt(clickValue);
        ch = (char)onClick;
        if(onClick > 255) {
          ch = (char)0;
        }
        vkey = onClick;
        // A zero key code with a valid index maps to the function keys: index 2 gives VK_F1+2,
        // i.e. F3, with no character.
        if(vkey == 0 && index >= 0) {
          vkey = KeyEvent.VK_F1 + index;
          ch = (char)0;
        }
      }
      // The synthetic key takes the mouse event's timestamp and goes to the system event queue, so
      // it is delivered later on the event thread, not during this call.
      final KeyEvent k = new KeyEvent(frame, down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED,
          e.getWhen(), modifiers, vkey, ch);
      frame.getToolkit().getSystemEventQueue().postEvent(k);
    }
  }
  
  /**
   * Copies the button's text and style into a label config named "__label__." plus the button
   * name. If JAXBException is thrown, the stack trace is printed and the result may be null.
   */
  public static XpanelType.XlabelType createXLabelConfig(final XpanelType.XbuttonType xbutton) {
    XpanelType.XlabelType label = null;
    try {
      label = new ObjectFactory().createXpanelTypeXlabelType();
      label.setBackgroundColor(xbutton.getBackgroundColor());
      label.setColor(xbutton.getColor());
      label.setFont(xbutton.getFont());
      label.setText(xbutton.getText());
      label.setPosition(xbutton.getPosition());
      label.setAlignment(xbutton.getAlignment());
      label.setTrim(xbutton.isTrim());
      label.setName("__label__." + xbutton.getName());
    } catch(final JAXBException e) {
      e.printStackTrace();
    }
    return label;
  }
  
  /**
   * The background panel takes the button's colour, image and size, and gets exactly one label;
   * the constructor reads that label back as container element 0.
   */
  private static XpanelType createXPanelConfig(final XpanelType.XbuttonType xbutton) {
    XpanelType panel = null;
    try {
      panel = new ObjectFactory().createXpanel();
      panel.setColor(xbutton.getBackgroundColor());
      panel.setImage(xbutton.getImage());
      panel.setName("___background-panel___");
      // The button's size is its panel's (a list cell drawn by the button takes its height).
      panel.setSize(xbutton.getSize());
      panel.getXlabel().add(createXLabelConfig(xbutton));
    } catch(final JAXBException e) {
      e.printStackTrace();
    }
    return panel;
  }
  
  public XPanel getPanel() {
    return xpanel;
  }
  
  public XLabel getXlabel() {
    return xlabel;
  }
  
  public String getText() {
    return xlabel.getText();
  }
  
  public void setText(final String text) {
    xlabel.setLabel(text);
  }
  
  public void setVisible(final boolean visible) {
    xpanel.setVisiblePanel(visible);
  }
}
