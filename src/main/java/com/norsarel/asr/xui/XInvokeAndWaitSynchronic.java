/*
 * Works like XInvokeAndWait, but jobs run one after another on a single long-lived worker thread
 * fed through a bounded queue. invoke starts the worker on first use, installs the key handler on
 * the Engine and queues the job. It then pumps events through the dispatcher until the worker
 * finishes the job and stops it. Unlike XInvokeAndWait, it takes this path regardless of the
 * Engine setting.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.Engine;
import com.norsarel.asr.IKeyHandler;
import com.norsarel.jutils.Log;

import java.awt.Component;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class XInvokeAndWaitSynchronic implements Runnable
{
    public static class Result
    {
        public Object value;
    }
    
    
    /**
     * Holds at most 10 pending jobs; put in invoke blocks while it is full.
     */
    private final BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(10);
    private final Component owner;
    private final XEventDispatcher dispatcher;
    private final boolean debug;
    /**
     * The worker runs this object's run method, and its interrupt flag is the loop condition
     * there.
     */
    private final Thread thread;
    
    public XInvokeAndWaitSynchronic( final Component owner )
    {
        this( owner, true );
    }
    
    public XInvokeAndWaitSynchronic( final Component owner, final boolean debug )
    {
        this.owner = owner;
        this.debug = debug;
        dispatcher = new XEventDispatcher( debug );
        thread = new Thread( this );
    }
    
    public void invoke( final IKeyHandler keyHandler, final XEventDispatcher.Ticker ticker, final Runnable runnable )
    {   
        if( debug )
            Log.group( getClass() ).info( "Invoke Entered, Handler=" + keyHandler );
        
        if( !thread.isAlive() )
        {    
            thread.setName( "XInvokeAndWaitSynchronic" );
            thread.start();
        }
        
        IKeyHandler old = null;
        
        if( Engine.getInstance().keyHandler != null )
        {
            if( debug )
                Log.group( getClass() ).info( "Engine keyHandler=" + Engine.getInstance().keyHandler );
            
            old = Engine.getInstance().keyHandler;
        }
        
        Engine.getInstance().keyHandler = keyHandler;
        
        try
        {
            // Queued before the dispatcher starts, because start blocks the caller until the
            // worker stops it.
            queue.put(runnable);
           
            dispatcher.start( owner, ticker, 1000 );
            
            if( debug )
                Log.group( getClass() ).info( "Invoke Exit " + keyHandler );
            
            Engine.getInstance().keyHandler = old;
            
        }
        catch (final InterruptedException e)
        {
            Log.group(getClass()).error(e);
        }
    }
    
    
    @Override
    public void run()
    {
        // thread is the current thread here, so interrupting it in the catch below ends the loop.
        while( !thread.isInterrupted() )
        {
            try
            {
                final Runnable r = queue.take();
                
                if( debug )
                    Log.group( getClass() ).info( "Run Job" );
                
                // A RuntimeException from the job is logged and the dispatcher is still stopped, so
                // the caller's loop ends.
                try
                {
                    r.run();
                }
                finally
                {
                    if( debug )
                        Log.group( getClass() ).info( "Stop dispatcher" );
                    
                    dispatcher.stop();
                }
           
            }
            catch (final RuntimeException e)
            {
                Log.group(getClass()).error(e);
            }
            catch (final InterruptedException e)
            {
                Log.group(getClass()).info(e);
                // take clears the interrupt flag when it throws, so the flag is set again to make
                // the loop condition fail.
                thread.interrupt();
            }
        }
    }
}
