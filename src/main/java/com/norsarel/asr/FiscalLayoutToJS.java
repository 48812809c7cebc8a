/*
 * Produces fiscal layout text by calling same-named functions in a JavaScript file, run through
 * Rhino, whose path comes from the fileName parameter given to init. Every layout method packs its
 * arguments and goes through invokeJs, which builds a new scope, exposes the RunTime as RUNTIME,
 * evaluates the whole file and calls the requested function, returning its result as a string. The
 * numeric layouts parse that string, and any failure is logged and yields an empty string or 0.
 * init must run before any layout call, since fileName is only set there.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class FiscalLayoutToJS extends FiscalLayoutStub
{
    private String fileName;
    
    public void init( final Map aParams )
    {
        // Only the fileName entry is read from the parameters.
        fileName = (String)aParams.get( "fileName" );
    }
    
    /**
     * Static, so values put here are seen by every instance and survive between calls, unlike
     * script globals, which start fresh in each invokeJs call.
     */
    private static Map<String,Object> variables = new HashMap<String,Object>();
    
    public static void putVariable( final String aName, final Object aValue )
    {
        variables.put( aName, aValue );
    } 
    
    public static Object getVariable( final String aName )
    {
        return variables.get( aName );
    }
    
    public static void Log( final String aData )
    {
        com.norsarel.jutils.Log.group( FiscalLayoutToJS.class ).info( aData );
    } 

    public String getHeaderLines( final int aDocumentType, final RunTime aRunTime )
    {
        // Runtime comes first here, while getTrailerLines passes the document type first; scripts
        // must declare parameters in these orders.
        final Object[] arrArgs = new Object[] { aRunTime, aDocumentType };
        return invokeJs( aRunTime, "getHeaderLines", arrArgs );
    }

    public String getItemName( final RunTime aRunTime )
    {
        final Object[] arrArgs = new Object[] { aRunTime };
        return invokeJs( aRunTime, "getItemName", arrArgs );
    }

    public String getPostLine( final int aItemInd, final RunTime aRunTime )
    {
        final Object[] arrArgs = new Object[] { aItemInd, aRunTime };
        return invokeJs( aRunTime, "getPostLine", arrArgs );
    }

    public String getPreLine( final int aItemInd, final RunTime aRunTime )
    {
        final Object[] arrArgs = new Object[] { aItemInd, aRunTime };
        return invokeJs( aRunTime, "getPreLine", arrArgs );
    }

    public String getTenderName( final String aNameX, final RunTime aRunTime )
    {
        final Object[] arrArgs = new Object[] { aNameX, aRunTime };
        return invokeJs( aRunTime, "getTenderName", arrArgs );
    }

    public String getTrailerLines( final int aDocumentType, final RunTime aRunTime )
    {
        final Object[] arrArgs = new Object[] { aDocumentType, aRunTime };
        return invokeJs( aRunTime, "getTrailerLines", arrArgs );
    }

    /**
     * Unlike the stub, the script's value is taken as is with no scaling by 10; a null or empty
     * result gives 0.
     */
    public int getVatRate( final RunTime aRunTime )
    {
        int outVatRate = 0;
        final Object[] arrArgs = new Object[] { aRunTime };
        final String vrt = invokeJs( aRunTime, "getVatRate", arrArgs );
        
        if( vrt != null && vrt.length() > 0 )
        {
            try
            {
                // The script result is turned into a string first, so a JS number such as 210.0
                // is parsed as a decimal and truncated to an int.
                outVatRate = (int)Double.parseDouble( vrt );
            }
            catch( Exception aEx )
            {
                Log.stackTrace( Level.ERROR, getClass(), aEx );
            }
        }
        
        return outVatRate;
    }
    
    public int getInternalTax( final RunTime aRunTime )
    {
        int outInternalTax = 0;
        final Object[] arrArgs = new Object[] { aRunTime };
        final String tax = invokeJs( aRunTime, "getInternalTax", arrArgs );
        
        if( tax != null && tax.length() > 0 )
        {
            try
            {
                // Truncates toward zero, so a script result of 12.7 gives 12; text that is not a
                // number is logged and leaves 0.
                outInternalTax = (int)Double.parseDouble( tax );
            }
            catch( Exception e )
            {
                Log.stackTrace( Level.ERROR, getClass(), e );
            }
        }
        
        return outInternalTax;
    }
    
    public String getInternalTaxName( final RunTime aRunTime )
    {
        final Object[] arrArgs = new Object[] { aRunTime };
        return invokeJs( aRunTime, "getInternalTaxName", arrArgs );
    }
    
    private String invokeJs( final RunTime aRunTime, final String aJsFunction, final Object[] aArgs )
    {
        String outData = "";
        
        // Each call enters a Rhino context for this thread, matched by Context.exit in the finally
        // block even when loading or calling fails.
        final Context cx = Context.enter();
        final DetectCharSet charSet = DetectCharSet.getInstance();
        try
        {
            final Scriptable so = new ImporterTopLevel( cx );
            ScriptableObject.putProperty( so, "RUNTIME", Context.javaToJS( aRunTime, so ));
            final BufferedReader reader = charSet.getFileReader( fileName );
            try
            {
                // The whole file is re-read and evaluated on every call, so script edits take
                // effect on the next layout request.
                cx.evaluateReader( so, reader, fileName, 1, null );
            }
            finally
            {
                reader.close();
            }
            final Object fObj = so.get( aJsFunction, so );
            // an undefined script function yields an empty result
            if( fObj instanceof Function )
            {
                final Function f = (Function)fObj;
                final Object[] funcParams = new Object[ aArgs.length ];
                // Each argument is converted with javaToJS against the same scope the script ran
                // in.
                for( int ind = 0; ind < aArgs.length; ind++ )
                {
                    funcParams[ind] = Context.javaToJS( aArgs[ind], so );
                }
                final Object result = f.call( cx, so, so, funcParams );
                // Exceptions thrown here or above are caught below, leaving outData empty.
                outData = result.toString();
            }
        }
        catch( Exception x )
        {
            Log.stackTrace( Level.ERROR, getClass(), x );
        }
        finally
        {
            Context.exit();
        }
        
        return outData;
    }
}
