/*
 * Thin wrapper around SwingUtilities: invoke queues the runnable on the event dispatch thread and
 * returns, while invokeAndWait blocks until it has run.
 */
package com.norsarel.asr.xui;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class XInvokeLater
{
    private final Runnable run;
    
    public XInvokeLater( final Runnable run )
    {
        this.run = run;
    }
    
    public void invoke()
    {
        SwingUtilities.invokeLater( run );
    }
    
    /**
     * SwingUtilities rejects a call made from the dispatch thread itself with an Error.
     */
    public void invokeAndWait() throws InvocationTargetException, InterruptedException
    {
        SwingUtilities.invokeAndWait( run );
    }
}
