/*
 * Base for input dialogs. show() registers the dialog with the panel, can block device input and
 * start a close timer, and then makes the dialog visible. Key presses become codes through the
 * shared ConIo input, and a non-negative code closes the dialog through modalMain(), which also
 * undoes what show() set up. init() is expected to run first, because the constructor reads the
 * dispatcher and the bounds field copies parent. Without a dispatcher the dialog is an AWT modal;
 * with one it is modeless, its listeners are off, and the dispatcher drives it.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XEventDispatcher;
import com.norsarel.jutils.Log;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

public abstract class Modal extends Dialog implements IModal
{
    public static Component parent;

    public static Gui gui;

    /**
     * Copied from the static parent when the instance is created; every dialog takes this
     * component's size and screen position in show().
     */
    private Component bounds = parent;

    protected final boolean debug;

    /**
     * Shared input state; key codes read and set here affect every dialog using Action.input.
     */
    protected  ConIo       input = Action.input;

    /**
     * Component that receives focus and key events; subclasses may point it, and wnd, at something
     * other than the dialog itself.
     */
    protected  Component kbrd = this;

    protected  Window      wnd   = this;

    /**
     * Result code; once quit() sets it to -1, modalMain keeps it there instead of storing the
     * closing status.
     */
    protected int          code  = 13;

    /**
     * When true, the clear key closes the dialog even with pending input, rather than only
     * resetting the input.
     */
    public boolean         exitMandatoryOnESC = false;

    public boolean enableMSR = false;

    /**
     * Disables DevIo while shown and re-enables it on close.
     */
    public boolean         block = true;

    public boolean         touchy = false;

    public boolean         addKeyListener = true;

    public boolean         addListeners = true;

    GuiModalId guiModalId;

    private Object[] arguments;

    GuiEvent guiEvent;

    private Map<String, Object> attributes = new HashMap<String, Object>();

    private CloseModalTimeout closeModalTimeout = null;

    /**
     * When set, modalMain reports -1 as the result.
     */
    public boolean timeout = false;

    private static XEventDispatcher dispatcher;

    /**
     * Called with useModalDialog false, it creates the dispatcher that makes every later dialog
     * modeless.
     */
    static void init( Gui gui, boolean useModalDialog )
    {
        parent = gui.panel.getModalParent();

        Modal.gui = gui;
        if( ! useModalDialog )
            dispatcher = new XEventDispatcher( true );
    }


    public Modal( String title )
    {
        // The owner is the main frame; the dialog is AWT-modal only when no dispatcher exists.
        super( Action.gui.panel.getFrame(), title, dispatcher == null );

        // Either spelling of the property set to YES turns on debug logging.
        debug = System.getProperty( "DEVELOPMENT_ENVIROMENT", "NO" ).equals( "YES" ) ||
                System.getProperty( "DEVELOPMENT_ENVIRONMENT", "NO" ).equals( "YES" );

        // With assertions on, debug that comes only from the misspelled property fails unless
        // Engine.isVersionCompatibility2() holds.
        assert !debug || System.getProperty( "DEVELOPMENT_ENVIRONMENT", "NO" ).equals( "YES" ) ||
               Engine.isVersionCompatibility2() : "Fix typo: DEVELOPMENT_ENVIROMENT->DEVELOPMENT_ENVIRONMENT";

        setResizable( false );
        // Dispatcher mode installs no AWT listeners, so keys arrive only through the dispatcher.
        if( dispatcher != null )
            addListeners = addKeyListener = false;
    }


    protected void addListeners()
    {
        wnd.addWindowListener( new WindowAdapter()
        {
            @Override
            public void windowActivated( WindowEvent e )
            {
                if( debug )
                {
                    Log.group( getClass() ).debug( "windowActivated" );
                }

                // Pulls focus back to kbrd each time the window becomes active, so key presses
                // reach the key listener.
                kbrd.requestFocusInWindow();
            }


            @Override
            public void windowOpened( WindowEvent e )
            {
                if (debug)
                    Log.group( getClass() ).debug ("windowOpened");
                wnd.toFront();
                boolean ok = kbrd.requestFocusInWindow();
                if( debug )
                    Log.group( getClass() ).debug ("requestFocusInWindow: "+ok
                                                  +" Focusable: "+kbrd.isFocusable()
                                                  +" Displayable: "+kbrd.isDisplayable()
                                                  +" Visible: "+kbrd.isVisible()

                                  );
            }


            @Override
            public void windowClosing( WindowEvent e )
            {
                if( debug )
                {
                    Log.group( getClass() ).debug( "windowClosing" );
                }

                // Closing the window counts as a close, with the status returned by setKey(0).
                modalMain( input.setKey( 0 ) );
            }
        } );

        kbrd.addFocusListener( new FocusAdapter()
        {
            @Override
            public void focusLost( FocusEvent e )
            {
                    if( debug )
                    {
                        Log.group( getClass() ).debug( "Modal " + e.paramString() );
                        Log.group( getClass() ).info( "Modal requestFocus" );
                    }

                // Reclaims focus whenever kbrd loses it, keeping keyboard input on this dialog
                // while it is open.
                kbrd.requestFocus();
            }


            @Override
            public void focusGained( FocusEvent e )
            {
                    if( debug )
                        Log.group( getClass() ).debug ("Modal "+e.paramString());
            }
        } );

        // Adds a key listener only when the console keyboard is enabled and the subclass allowed
        // it.
        if( ConIo.keyboardEnabled && addKeyListener )
        {
            kbrd.addKeyListener( new KeyAdapter()
            {
                @Override
                public void keyPressed( KeyEvent e )
                {
                    processLocalKeyEvent( e );
                }
            } );
        }
    }

    public void setAttribute( String attribute, Object value )
    {
        attributes .put( attribute, value ) ;
    }

    public Map<String, Object> getAttributes()
    {
        return Collections.unmodifiableMap( attributes );
    }

    public Component getComponent()
    {
        return kbrd;
    }

    public void setBounds( Component c )
    {
        setSize( c.getSize() );
        setLocation( c.getLocationOnScreen() );
    }

    /**
     * Returns the code so callers can tell whether the key closed the dialog; a negative code
     * leaves it open.
     */
    public int processLocalKeyEvent( KeyEvent e )
    {
        Log.group( getClass() )
           .debug( "KeyEvent: Virtual Code: " + e.getKeyCode() + " Char Code: " + (int) e.getKeyChar()
                 + " Modifiers: " + e.getModifiers() + " When: " + e.getWhen() );

        int code = input.keyBoard( e );

        // Only the key's presence matters. With it, the raw key from input replaces the translated
        // code, so keys the mapper rejects can also close the dialog.
        if( attributes.containsKey( ModalAttributes.ALLOW_ANY_KEY ) )
        {
            code = input.getKey();
        }

        Log.group( getClass() ).debug( "ASR Code: " + code + " Key: " + input.getKey() );

        if( code >= 0 )
        {
            modalMain( code );
        }

      return code;
    }

    public void show( String sin )
    {
        if( debug )
        {
            Log.group( getClass() ).debug( "show begin: " + toString() );
        }

        if( attributes .containsKey( ModalAttributes.MAXIMUM_TIMEOUT ) )
        {
            // Accepts any value whose text is an integer, e.g. Integer 30 or "30"; other text
            // throws NumberFormatException out of show().
            int maximum = Integer .parseInt( String .valueOf( attributes .get( ModalAttributes.MAXIMUM_TIMEOUT ) ) ) ;

            if( maximum > 0 )
            {
                closeModalTimeout = new CloseModalTimeout( maximum, this ) ;

                closeModalTimeout .start() ;
            }
        }

        // Listeners are attached here rather than in the constructor, so kbrd, wnd and the flags
        // set by subclasses after construction are already in place.
        if( addListeners )
            addListeners();

        if( dispatcher != null )
            Engine.disableFocus( this );

        gui.panel.setModal( this );

        if( block )
        {
            DevIo.setEnabled( false );
        }

        // Covers the parent component exactly, in size and screen location.
        setBounds( bounds );

        Action.showShort( sin, 0 );

        if( debug )
        {
            Log.group( getClass() ).debug( "showend" );
        }

        // A null id still publishes; the event object is built once and reused on later shows.
        if( this.guiModalId != GuiModalId.NO_EVENT)
        {
            if( guiEvent == null )
            {
                guiEvent = new GuiModal( guiModalId, this );
            }
            GuiEventManager.get().publishGuiEvent( guiEvent );
        }

        // For an AWT-modal dialog this call blocks until the dialog is disposed.
        setVisible( true );

        if( dispatcher != null )
        {
            gui.panel.getFrame().requestFocus();
            // In dispatcher mode setVisible returns at once, and the dispatcher is started for
            // this dialog.
            dispatcher.start( this );
        }
    }


    public void quit()
    {
        if( debug )
        {
            Log.group( getClass() ).debug( "quit" ) ;
        }

        // Set before closing so modalMain leaves the result at -1.
        code = -1;
        if( addListeners )
        {
            WindowEvent e = new WindowEvent( this, WindowEvent.WINDOW_CLOSING );
            // Posted to the event queue; the windowClosing listener then calls modalMain on the
            // event thread.
            getToolkit().getSystemEventQueue().postEvent( e );
        }
        else
            modalMain( input.setKey( 0 ) );
    }


    public void modalMain( int sts )
    {
        if( debug )
            Log.group( getClass() ).debug ("ModalMain: STS="+sts+" Key="+input .getKey()+" ExitOnEsc="+exitMandatoryOnESC );

        // a clear key with pending input only resets the input
        if( input .getKey () == 11 && input.getMax() > 0 && sts > 0 && ! exitMandatoryOnESC )
        {
            if( debug )
            {
                Log .group( getClass() ).debug( "Discard Clear: " + input.getMax() + " sts " + sts + " " + toString() );
            }

            input.reset( "" );
        }
        else
        {
            // Keeps the -1 set by quit(); otherwise the closing status becomes the result.
            if( code >= 0 )
                code = sts ;

            if( timeout )
            {
                code = -1;
            }

            // The steps below undo show(): unregister, dispose, stop the dispatcher, stop the
            // timer and re-enable devices.
            gui.panel .setModal( null );

            if( debug )
                Log.group( getClass() ).debug ("ModalMain: Dispose");

            this.dispose();

            if( debug )
                Log.group( getClass() ).debug ("ModalMain exit: "+toString());

            if( dispatcher != null )
                dispatcher.stop();

            if( closeModalTimeout != null && closeModalTimeout .isAlive() ) {
                try {
                    // Stops the close timer so it cannot fire after the dialog is gone.
                    closeModalTimeout .interrupt();
                } catch ( Exception e ) {
                    Log.stackTrace( Level.WARN, getClass(), e );
                }
            }

            if( block )
                DevIo.setEnabled( true );

            Action.showShort( "DLG", 0 );
        }
    }

    public boolean hasKeyboardListener()
    {
        return addKeyListener;
    }

    public int setInputKey( int key )
    {
        return input.setKey( key );
    }

    public int getInputKey()
    {
        return input.getKey();
    }

    public static boolean isUseModalDialog()
    {
        return dispatcher == null;
    }

    public String getModalName()
    {
        return getClass().getName();
    }

    public void setGuiModalId( GuiModalId guiModalId )
    {
        this.guiModalId = guiModalId;
    }

    /**
     * Stores a copy, so later changes to the caller's array do not show through; a null array
     * throws NullPointerException.
     */
    public void setArguments( Object[] arguments )
    {
        this.arguments = Arrays.copyOf( arguments, arguments.length );
    }

    public List<Object> getArguments()
    {
        // Returns a read-only view; set and add calls on it throw UnsupportedOperationException.
        return Collections.unmodifiableList( Arrays.asList( arguments ) );
    }
}
