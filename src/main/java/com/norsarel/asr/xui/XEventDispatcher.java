/*
 * Runs a nested event loop on the Swing event dispatch thread. start pulls events from the system
 * queue and dispatches them itself until the volatile process flag is cleared, so a caller on that
 * thread can block while the UI keeps responding. Mouse events are dropped unless they fall inside
 * the owner component or belong to a drag that began inside it. An optional Ticker is called at
 * most once per interval, after events are handled. stop clears the flag directly, while
 * stopAsynchronous posts a STOP_DISPATCHER action event so that a loop blocked in getNextEvent
 * wakes up, and when the loop ends start resets its state so the instance can be started again.
 */
package com.norsarel.asr.xui;

import com.norsarel.jutils.Log;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.apache.log4j.Level;

public class XEventDispatcher
{
    private final boolean debug;
    private Component     owner;
    /**
     * Set by a mouse press inside the owner and cleared by the next release. While it is set,
     * mouse events are dispatched even outside the owner's bounds, so a drag that leaves the
     * component still reaches it.
     */
    private boolean dragMode = false;
    /**
     * Loop condition for start; volatile because stop may clear it from another thread.
     */
    private volatile boolean process = true;
    
    /**
     * Callback for periodic work during the loop: timer receives a tick count starting at 1, and
     * end runs once after the loop finishes.
     */
    public interface Ticker
    {
        void timer(int second);
        
        void end();
    }
    
    public XEventDispatcher( final boolean debug )
    {
        this.debug = debug;
    }
    
    public void start( final Component owner )
    {
        start( owner, true, null, 0 );
    }
    
    public void start( final Component owner, final Ticker ticker, final long timerInterval )
    {
        start( owner, true, ticker, timerInterval );
    }
    
    /**
     * Must be called on the event dispatch thread, otherwise a RuntimeException is thrown before
     * anything is dispatched. When filter is true, mouse events are limited to click, press, drag,
     * release and wheel; the shorter overloads pass true.
     */
    public void start( final Component owner, final boolean filter, final Ticker ticker, final long timerInterval )
    {
        try
        {
            if( !SwingUtilities.isEventDispatchThread() )
                throw new RuntimeException( "Therad is not Dispacther Thread" );
            
            this.owner = owner;
            
            if( debug )
                Log.group( getClass() ).info( "Start Dispatcher: " + process );
            
            final EventQueue theQueue = owner.getToolkit().getSystemEventQueue();
            // lastTick starts at 0, so the first event handled already fires timer(1); later ticks
            // need timerInterval milliseconds since the previous one. Ticks are only checked after
            // an event, so an idle queue produces none.
            long lastTick = 0;
            int counter = 1;
            
            while( process )
            {
                try
                {
                    // With asr.SpeedAWTEvent set to true, the loop sees a cleared process flag
                    // within about 10 ms instead of only after the next event arrives.
                    if( System.getProperty( "asr.SpeedAWTEvent", "false" ).equalsIgnoreCase( "true" ) )
                    {
                        // poll the queue with short sleeps instead of blocking in getNextEvent
                        AWTEvent ev;
                        do
                        {
                            Thread.sleep( 10 );
                            ev = theQueue.peekEvent();
                        } while( process && ev == null );
                        
                        if( !process )
                            break;
                    }
                    
                    final AWTEvent event = theQueue.getNextEvent();
                    final Object src = event.getSource();
                    
                    if( src instanceof Component && event instanceof MouseEvent )
                    {
                        final MouseEvent me = (MouseEvent) event;
                        // Converts the event point into owner coordinates so it can be tested
                        // against the owner's size. For example, with an owner of 200x100 a point
                        // at (250, 50) is outside, and the event is dropped unless a drag is in
                        // progress.
                        final Point point = SwingUtilities.convertPoint( (Component) src, me.getPoint(), owner );
                        final Dimension size = owner.getSize();
                        
                        if( !filter || ( me.getID() == MouseEvent.MOUSE_CLICKED || me.getID() == MouseEvent.MOUSE_PRESSED ||
                            me.getID() == MouseEvent.MOUSE_DRAGGED || me.getID() == MouseEvent.MOUSE_RELEASED || me.getID() == MouseEvent.MOUSE_WHEEL ) )
                        {
                            if( size != null )
                            {
                                if( dragMode || point.x >= 0 && point.y >= 0 && point.x < size.width && point.y < size.height )
                                {
                                    if( ( (Component) src ).isVisible() )
                                        ( (Component) src ).dispatchEvent( event );
                                    
                                    if( !dragMode && me.getID() == MouseEvent.MOUSE_PRESSED )
                                        dragMode = true;
                                }
                                
                                // A release ends the drag even when it lies outside the owner; it
                                // has already been dispatched above because dragMode was still
                                // set.
                                if( dragMode && me.getID() == MouseEvent.MOUSE_RELEASED )
                                    dragMode = false;
                            }
                        }
                    }
                    else if( event instanceof ActiveEvent )
                        ( (ActiveEvent) event ).dispatch();
                    else if( src instanceof Component )
                    {
                        // The stop marker posted by stopAsynchronous is consumed here and never
                        // reaches the component; the loop ends without a ticker check.
                        if( event instanceof ActionEvent && ((ActionEvent) event).getActionCommand() != null && ((ActionEvent) event).getActionCommand().equals( "STOP_DISPATCHER" ) )
                        {
                            process = false;
                            break;
                        }
                        
                        ( (Component) src ).dispatchEvent( event );
                    }
                    else if( src instanceof MenuComponent )
                        ( (MenuComponent) src ).dispatchEvent( event );
                    else
                        Log.group( getClass() ).error( "unable to dispatch event: " + event );
                    
                    if( ticker != null )
                    {
                        if( new Date().getTime() - lastTick >= timerInterval )
                        {
                            ticker.timer( counter );
                            lastTick = new Date().getTime();
                            counter++;
                        }
                    }
                }
                catch( final InterruptedException e )
                {
                    // Rethrown so the outer handler ends the loop and restores the interrupt flag;
                    // any other exception is only logged and the loop continues.
                    throw e;
                }
                catch( final Exception e )
                {
                    Log.stackTrace( Level.ERROR, getClass(), e );
                }
            }
        }
        catch( final InterruptedException e )
        {
            Thread.currentThread().interrupt();
        }
        
        if( debug )
            Log.group( getClass() ).info( "End Dispatcher: " + process );
        
        try
        {
            if( ticker != null )
                ticker.end();
        }
        catch( final Exception e )
        {
            Log.group( getClass() ).error( e );
        }
        
        // Resetting both fields lets the same instance run again. A stop that arrives after this
        // reset leaves process false, so the next start returns without dispatching.
        process = true;
        dragMode = false;
    }
    
    /**
     * Off the dispatch thread, if process is already false, this waits up to 10 x 100 ms for start
     * to reset it and logs a warning if it is still false; then it clears the flag. A loop blocked
     * in getNextEvent notices only after its next event.
     */
    public void stop()
    {
        if( !SwingUtilities.isEventDispatchThread() )
        {
            int i = 0;
            final int MAX_WAIT = 10;
            final int SLEEP_IN_MILLIS = 100;
            
            while( process == false && i++ < MAX_WAIT )
                try
                {
                    Thread.sleep( SLEEP_IN_MILLIS );
                }
                catch( final InterruptedException e )
                {
                    Thread.currentThread().interrupt();
                }
            
            if( !process )
                Log.group( getClass() ).warn( "process is already false" );
        }
        
        process = false;
    }
    
    /**
     * Uses the owner stored by the last start. Off the dispatch thread, the posted event wakes a
     * blocked getNextEvent, which plain stop cannot do.
     */
    public void stopAsynchronous()
    {
        if( SwingUtilities.isEventDispatchThread() )
        {
            if( debug )
                Log.group( getClass() ).info( "Is Dispatcher Thread" );
            
            stop();
        }
        else
        {
            final EventQueue queue = owner.getToolkit().getSystemEventQueue();
            queue.postEvent( new ActionEvent( owner, ActionEvent.ACTION_PERFORMED, "STOP_DISPATCHER" ) );
            
            if( debug )
                Log.group( getClass() ).info( "Ending Invoke And Wait Job - Queue action stop" );
        }
    }
}
