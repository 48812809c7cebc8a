/*
 * Runs a job on a background thread while the calling event dispatch thread keeps pumping events
 * through its own XEventDispatcher, so the call blocks without freezing the UI. invoke installs
 * the given key handler on the Engine and starts a helper thread. That thread's run starts the
 * job, joins it and then stops the dispatcher, and invoke restores the previous handler once the
 * dispatch loop returns. When the Engine does not enable this mode, the job simply runs on the
 * caller's thread.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.Engine;
import com.norsarel.asr.IKeyHandler;
import com.norsarel.jutils.Log;

import java.awt.Component;

public class XInvokeAndWait implements Runnable
{
    private final Runnable               runnable;
    private final Component              owner;
    private final XEventDispatcher dispatcher;
    private final boolean                debug;
    
    public static class Result
    {
        public Object value;
    }
    
    public XInvokeAndWait( final Component owner, final Runnable runnable )
    {
        this( owner, runnable, true );
    }
    
    public XInvokeAndWait( final Component owner, final Runnable runnable, final boolean debug )
    {
        this.runnable = runnable;
        this.owner = owner;
        this.debug = debug;
        dispatcher = new XEventDispatcher( debug );
    }
    
    public void invoke( final IKeyHandler keyHandler )
    {
        invoke( keyHandler, null );
    }
    
    /**
     * Must be called on the dispatch thread because dispatcher.start requires it; the ticker gets
     * timer calls about once a second.
     */
    public void invoke( final IKeyHandler keyHandler, final XEventDispatcher.Ticker ticker )
    {
        if( Engine.getInstance().isUseXInvokerAndWait() )
        {
            if( debug )
                Log.group( getClass() ).info( "Invoke Entered, Handler=" + keyHandler );
            
            IKeyHandler old = null;
            
            if( Engine.getInstance().keyHandler != null )
            {
                if( debug )
                    Log.group( getClass() ).info( "Engine keyHandler=" + Engine.getInstance().keyHandler );
                
                old = Engine.getInstance().keyHandler;
            }
            
            Engine.getInstance().keyHandler = keyHandler;
            
            final Thread t = new Thread( this );
            t.setName( "XInvokeAndWait" );
            t.start();
            
            // Blocks here until run calls dispatcher.stop; if the job finishes before the loop
            // starts, the loop is skipped.
            dispatcher.start( owner, ticker, 1000 );
            
            if( debug )
                Log.group( getClass() ).info( "Invoke Exit " + keyHandler );
            
            // old stays null when no handler was installed, so in both cases the Engine's handler
            // returns to its earlier value.
            Engine.getInstance().keyHandler = old;
        }
        else if( runnable != null )
            runnable.run();
    }
    
    /**
     * Installs a key handler whose key method does nothing for the duration of the job.
     */
    public void invoke()
    {
        invoke( new IKeyHandler()
        {
            @Override
            public void key( final int sts, final int ch, final String str )
            {
            }
        } );
    }
    
    public void invoke( final XEventDispatcher.Ticker ticker )
    {
        invoke( new IKeyHandler()
        {
            @Override
            public void key( final int sts, final int ch, final String str )
            {
            }
        }, ticker );
    }
    
    @Override
    public void run()
    {
        // A second thread is used so this one can join it and stop the dispatcher only after the
        // job has returned.
        final Thread t = new Thread( runnable );
        t.setName( "XInvokeAndWait.Job" );
        
        if( debug )
            Log.group( getClass() ).info( "Starting Invoke And Wait Job" );
        
        t.start();
        
        try
        {
            t.join();
        }
        catch( final InterruptedException e )
        {
        }
        
        if( debug )
            Log.group( getClass() ).info( "Ending Invoke And Wait Job" );
        
        dispatcher.stop();
    }
}
