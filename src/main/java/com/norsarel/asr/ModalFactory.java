/*
 * Builds dialogs by class name, using the modal.xml of the current theme. create() looks up the
 * simple class name among the configured factories. Names not listed, or listed as native, are
 * built from their single public constructor with the caller's arguments. Other entries are built
 * from the configured class with a title, name and type, and each argument is also copied into an
 * attribute. A failed non-native build yields a placeholder whose display and key methods do
 * nothing, and the typed create methods only cast the result.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.modal.ModalType;
import com.norsarel.jutils.Log;

import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Constructor;

public class ModalFactory
{
    private static class ModalNull extends Modal
    {
        public ModalNull( String title )
        {
            super( title );
        }

        @Override
        public boolean hasKeyboardListener()
        {
            return false;
        }

        @Override
        public int processLocalKeyEvent( KeyEvent e )
        {
            return 0;
        }

        @Override
        public void quit()
        {
        }

        @Override
        public void modalMain( int sts )
        {
        }

        @Override
        public void setAttribute( String attribute, Object value )
        {
        }

        @Override
        public void show( String sin )
        {
        }

        @Override
        public void setGuiModalId( GuiModalId guiModalId )
        {
        }
    }

    /**
     * Read once per factory instance, from the theme directory active at construction.
     */
    private final com.norsarel.asr.xml.modal.Modal config = (com.norsarel.asr.xml.modal.Modal) XmlParser.unmarshall( com.norsarel.asr.xml.modal.Modal.class, new File( ThemeMgr.getInstance()
                                                                                                                                                           .getCurrentTheme()
                                                                                                                                                           .getDirectory() + "/modal.xml" ), true );

    /**
     * Requires exactly one public constructor. More than one is refused and none fails on the
     * index; both end in the catch block. Returns null on any failure.
     */
    private static Object createNativeInstance( String className, Object[] arguments )
    {
        Object instance = null;

        if( className == null || className.length() == 0 )
        {
            return null;
        }

        try
        {
            Class classInputClass = Class.forName( className );

            if( classInputClass.getConstructors().length > 1 )
            {
                throw new RuntimeException( "Does not support multiple constructors" );
            }

            Constructor ctor = classInputClass.getConstructors()[0];
            instance = ctor.newInstance( arguments );
        }
        catch( Exception e )
        {
            String argsText = "";

            // Lists each argument's runtime class to show why the constructor rejected the
            // argument list.
            for( int i = 0; i < arguments.length; i++ )
            {
                argsText += "ARG CLASS[" + i + "] = " + ((arguments[i] != null) ? arguments[i].getClass().toString()
                                                                                 : "null") + "\n";
            }

            Log.group( ModalFactory.class ).error( "Creating Class Instance: " + className );
            Log.group( ModalFactory.class ).error( "Argument List:\n" + argsText );
            Log.group( ModalFactory.class ).error( e );
        }

        return instance;
    }

    private static Object createNonNativeInstance( String className, String title, String name, String type )
    {
        Object instance = null;

        if( className == null || className.length() == 0 )
        {
            return null;
        }

        try
        {
            Class classInputClass = Class.forName( className );

            if( classInputClass.getConstructors().length > 1 )
            {
                throw new RuntimeException( "Does not support multiple constructors" );
            }

            // Configured classes must take (title, name, type) in this order.
            Object[] arguments = {title, name, type};

            Constructor ctor = classInputClass.getConstructors()[0];
            instance = ctor.newInstance( arguments );
        }
        catch( Exception e )
        {
            Log.group( ModalFactory.class ).error( "Creating Class Instance: " + className );
            Log.group( ModalFactory.class ).error( e );
        }

        return instance;
    }

    public IModal create( String c, Object[] arguments, GuiModalId guiModalId )
    {
        ModalType.FactoryType factory = searchByName( c );

        if( factory != null )
        {
            // Native entries are built from c itself, not from factory.getClassName().
            if( factory.isNative() )
            {
                IModal modal = (IModal) createNativeInstance( c, arguments );
                modal.setGuiModalId( guiModalId );
                modal.setArguments( arguments );
                return modal;
            }
            else
            {
                String title = "";

                // The title comes only from a String first argument; otherwise it stays empty.
                if( arguments.length > 0 && arguments[0] instanceof String )
                {
                    title = (String) arguments[0];
                }

                String name = factory.getName();

                // For the generic dialog the first argument becomes the name and the title is
                // null, e.g. createGenericModal("Main", id) builds the configured class with
                // (null, "Main", type).
                if( c.equals( "com.norsarel.asr.GenericDlg" ) )
                {
                    name = title;
                    title = null;
                }

                IModal modal = (IModal) createNonNativeInstance( factory.getClassName(), title, name, factory.getType() );

                if( modal instanceof Modal )
                {
                    // Exposes the arguments by index, e.g. "arguments.1" for the second.
                    for( int i = 0; i < arguments.length; i++ )
                    {
                        ((Modal) modal).setAttribute( ModalAttributes.MA_ARGUMENTS + "." + i, arguments[i] );
                    }
                }

                if( modal instanceof ModalShow )
                {
                    for( int i = 0; i < arguments.length; i++ )
                    {
                        ((ModalShow) modal).setAttribute( ModalAttributes.MA_ARGUMENTS + "." + i, arguments[i] );
                    }
                }

                if( modal == null )
                {
                    modal = new ModalNull( c );
                }

                modal.setGuiModalId( guiModalId );
                modal.setArguments( arguments );
                return modal;
            }
        }
        else
        {
            // Unlisted classes get neither the event id nor the argument copy.
            return (IModal) createNativeInstance( c, arguments );
        }
    }

    private ModalType.FactoryType searchByName( String c )
    {
        // Matching ignores the package, so "com.norsarel.asr.GenericDlg" is looked up as
        // "GenericDlg", and the first factory with that name wins.
        String name = c.substring( c.lastIndexOf( '.' ) + 1 );

        for( int i = 0; i < config.getFactory().size(); i++ )
        {
            ModalType.FactoryType factory = config.getFactory().get( i );

            if( name.equals( factory.getName() ) )
            {
                return factory;
            }
        }

        return null;
    }

    public Modal createModal( Class c, Object[] arguments, GuiModalId guiModalId )
    {
        // The cast throws ClassCastException when the built object is not a Modal; the same holds
        // for the other typed variants.
        return (Modal) create( c.getName(), arguments, guiModalId );
    }

    public Modal createModal( String c, Object[] arguments, GuiModalId guiModalId )
    {
        return (Modal) create( c, arguments, guiModalId );
    }

    public ModalSelection createModalSelection( Class c, String title, GuiModalId guiModalId )
    {
        return (ModalSelection) create( c.getName(), new Object[]{title}, guiModalId );
    }

    public ModalSelection createModalSelection( String c, String title, GuiModalId guiModalId )
    {
        return (ModalSelection) create( c, new Object[]{title}, guiModalId );
    }

    public ModalSelection createModalSelection( Class c, Object[] arguments, GuiModalId guiModalId )
    {
        return (ModalSelection) create( c.getName(), arguments, guiModalId );
    }

    public ModalSelection createModalSelection( String c, Object[] arguments, GuiModalId guiModalId )
    {
        return (ModalSelection) create( c, arguments, guiModalId );
    }

    public ModalShow createModalShow( String c, Object[] arguments, GuiModalId guiModalId )
    {
        return (ModalShow) create( c, arguments, guiModalId );
    }

    public Modal createGenericModal( String panelName, GuiModalId guiModalId )
    {
        return createModal( "com.norsarel.asr.GenericDlg", new Object[]{panelName}, guiModalId );
    }

}
