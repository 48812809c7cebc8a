/*
 * AWT dialog that the console's modal screens are built on. It is owned by the GUI frame and is
 * modal or not according to Modal.isUseModalDialog. show registers the dialog as the panel's
 * modal, disables device input, fits it over the modal parent, wires the listeners, publishes a
 * show event and makes it visible. modalMain undoes that setup. Without modal dialogs, an
 * XEventDispatcher replaces the AWT window and key listeners and is started by show and stopped by
 * modalMain. Keys flow through processLocalKeyEvent into modalMain.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XEventDispatcher;
import com.norsarel.jutils.Log;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ModalShow extends Dialog implements IModal {

  /** Console input. */
  protected ConIo input = Action.input;

  /** Graphic display. */
  protected Gui gui = Action.gui;

  /**
   * Component that receives the key listener; it defaults to this dialog.
   */
  protected Component kbrd = ModalShow.this;

  /** Window reference. */
  protected Window wnd = ModalShow.this;

  /** Dialog return code. */
  protected int code = 13;

  /**
   * Last of the keys 11, 13 or 27 seen by processLocalKeyEvent.
   */
  protected int key;

  /** Check to add a key listener.*/
  public boolean addKeyListener = true;

  /** Check to add listeners. */
  public boolean addListeners = true;
    
  protected XEventDispatcher dispatcher;
    
  private GuiModalId guiModalId;
  private Object[]   arguments;

  /** Constructor .
   * 
   * @param name
   */
  public ModalShow( String name )
  { super( Action.gui.panel.getFrame(), name, Modal.isUseModalDialog() );
    setResizable( false );
    setFont( gui.panel.getFont60() );
    // For a non-modal dialog, input goes through the dispatcher, so the AWT window and key
    // listeners are switched off.
    if (!Modal.isUseModalDialog()) {
      dispatcher = new XEventDispatcher(true);
      if(dispatcher != null) {
          addListeners = false;
          addKeyListener = false;
      }
    }    
  }

  /** Adds a Listener .
   *
   */
  protected void addListener() {

    // It is called on every show, so each showing adds another set of listeners.
    if ( addListeners ) {
      
      addWindowListener( new WindowAdapter()
      { public void windowOpened( WindowEvent e ) { }

        // Closing the window routes through modalMain, so the modal state is released as well.
        public void windowClosing( WindowEvent e ) {
          modalMain( 0 );
        }

        public void windowClosed( WindowEvent e ) {
          gui.panel.getFrame().requestFocus();
        }
        public void windowActivated( WindowEvent e ) { }
      } );

      if ( addKeyListener && ConIo.keyboardEnabled )
        kbrd.addKeyListener( new KeyAdapter()
        { public void keyPressed( KeyEvent e )
          { processLocalKeyEvent( e );
          }
        } );
      }
  }

  public int setInputKey( int key )
  { return input.setKey( key );
  }

  /** Establish a component position & size .
   * 
   * @param c
   */
  public void setBounds( Component c )
  { setSize( c.getSize() );
    // getLocationOnScreen needs the component to be showing.
    setLocation( c.getLocationOnScreen() );
  }

  /** Closes dialog without response.
   *
   */
  public void quit()
  { code = -1;
    // 201 is WindowEvent.WINDOW_CLOSING. Posting it reaches the windowClosing handler, which calls
    // modalMain(0). Without listeners, modalMain is called directly.
    if ( addListeners )
    { WindowEvent e = new WindowEvent( ModalShow.this, 201 );
      getToolkit().getSystemEventQueue().postEvent( e );
    }
    else
      modalMain( input.setKey( 0 ) );
  }

  /** Handles keyboard event .
   * 
   * @param e
   */
  public int processLocalKeyEvent( KeyEvent e ) {
        
    Log.group( getClass() ).debug("KeyEvent: Virtual Code: "+e.getKeyCode()+" Char Code: "+((int)e.getKeyChar())+" Modifiers: "+e.getModifiers());
    
    int code = input.transformKeyEvent(e);
    if ( code == 11 )
        key = 11;
    if ( code == 13 )
        key = 13;
    if ( code == 27 )
        key = 27;
    // Events with a positive timestamp close only when the transformed code is non-negative.
    // Events with no timestamp close with status -1.
    if ( e.getWhen() > 0L )
    { if ( code >= 0 )
        modalMain( 0 );
    }
    else
      modalMain( -1 );
    return code;
  }

  /** Shows the dialog.
   * 
   * @param sin
   */
  public void show( String sin )
  { gui.panel.setModal( this );        
    // Device input stays disabled until modalMain enables it again.
    DevIo.setEnabled( false );
    setBounds( gui.panel.getModalParent() );
    Action.showShort( sin, 0 );
    addListener();
    if (this.guiModalId != GuiModalId.NO_EVENT) {
          final GuiEventManager guiEventManager = GuiEventManager.get();
          guiEventManager.publishGuiEvent(new GuiModalShow(this.guiModalId, this));
    }
    // For a modal AWT dialog this call blocks until the dialog is disposed, so the dispatcher
    // start below is reached only in the non-modal case.
    setVisible( true );
    if(dispatcher != null) {
      gui.panel.getFrame().requestFocus();
      dispatcher.start(this);
    }
  }

  /** Closes the dialog with the given status.
   * 
   * @param sts
   */
  public void modalMain( int sts )
  { code = sts;
    // Clearing the panel's modal before dispose keeps the panel from routing keys to a closed
    // dialog.
    gui.panel.setModal( null );
    dispose();
    if(dispatcher != null)
      dispatcher.stop();
    DevIo.setEnabled( true );
    Action.showShort( "DLG", 0 );
  }

  /** Listener of local key event
   *
   */
  public boolean hasKeyboardListener() {
    return addKeyListener;
  }

  /**
   * 
   * @param attr
   * @param val
   */
  public abstract void setAttribute( String attr, Object val );

  /**
   * @return the modal Name.
   */
  public String getModalName() {
    return getClass().getName();
  }
    
  /**
   * Sets the modal id.
   * @param modalId
   */
  @Override
  public void setGuiModalId(final GuiModalId modalId) {
    this.guiModalId = modalId;
  }

  /**
   *
   * @param args
   */
  @Override
  public void setArguments(final Object[] args){
    // The array is copied, so later changes to the caller's array do not affect the stored
    // arguments.
    this.arguments = Arrays.copyOf(args, args.length);
  }
  
  /**
   * 
   * @return argument list.
   */
  @Override
  public List<Object> getArguments(){
    return Collections.unmodifiableList(Arrays.asList(this.arguments));
  }
  
}
