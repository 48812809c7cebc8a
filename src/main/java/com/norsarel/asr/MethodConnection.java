/*
 * Carries a method call as a serializable message and runs it by reflection when it is passed to
 * send(), so a plain Java object can stand behind the connection-manager interface. A Method holds
 * the lookup class, method name, receiver, parameter types and arguments. send() finds the public
 * method, invokes it, stores the return value back in the Method, and reports the outcome as an
 * empty string or null. A target method can return a Response to choose that outcome and hand back
 * a separate result. Direct turns methods whose names begin with "saf" into Method objects for an
 * authorization call.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Level;

public class MethodConnection implements IConnectionMgr {
    /**
     * Set true only once a reflective invoke completes without throwing; every send() clears it
     * first, so it describes the latest call only.
     */
    private boolean sent;

    private String name;

    /**
     * Wraps a value returned by a target method so that method can choose send()'s outcome; result
     * replaces the raw return seen through Method.getReturnObject().
     */
    public static class Response implements Serializable
    {
        final boolean nil; // true -> send() returns null
        final Serializable result;

        private Response( Serializable result, boolean nil )
        {
            this.result = result;
            this.nil = nil;
        }

        public static Response ok()
        {
            return new Response( null, false );
        }

        public static Response reverse()
        {
            return new Response( null, true );
        }

        /**
         * Builds the same response as reverse(): no result, and send() reports null.
         */
        public static Response retry()
        {
            return new Response( null, true );
        }

        public static Response ok( Serializable o )
        {
            return new Response( o, false );
        }

        public static Response reverse( Serializable o )
        {
            return new Response( o, true );
        }
    }

    /**
     * Adds ILateBinding's createBinding and isCreated to Method; the constructor only passes its
     * values through to Method.
     */
    public static abstract class MethodWithLateBinding extends Method implements Serializable, ILateBinding {


        public MethodWithLateBinding( Class clazz, String method, Object connection, Class[] argsClass, Object[] args ) {
            super( clazz, method, connection, argsClass, args );
        }


        abstract public void createBinding();


        abstract public boolean isCreated();

    }

    public static class Direct
    {
        /**
         * Scans the methods declared by the runtime class of this object. On the first one
         * reported whose name starts with "saf", it asks the authorization service to approve a
         * call of the connection's method, named by dropping the first four characters (e.g.
         * "saf_print" gives "print"), with the declared parameter types and the given args.
         * Returns that answer, or false when no method matches.
         */
        public boolean exec( List<String> policies, Object connection, Object[] args, RunTime runtime, String component,
                             IApprovalFactory approval )
        {
            for( java.lang.reflect.Method declared : getClass().getDeclaredMethods() )
            {
                if( declared.getName().startsWith( "saf" ) )
                {
                    return AuthorizationServiceTrx.get()
                                                  .authorizeSaf( runtime,
                                                                 component,
                                                                 policies,
                                                                 approval,
                                                                 null,
                                                                 new Method( connection.getClass()
                                                                                       , declared.getName()
                                                                                                 .substring( "saf_".length() )
                                                                                       , connection
                                                                                       , declared.getParameterTypes()
                                                                                       , args ) );
                }
            }

            return false;
        }
    }

    public static class Method implements Serializable
    {
        private static final long serialVersionUID = -7134181428946647854L;

        private final Class<?> clazz;

        private final String method;

        private final Object connection;

        private final Object args[];

        private final Class argsClass[];

        /**
         * Raw return of the last send(), or the unwrapped Response.result when the method returned
         * a Response.
         */
        private Object rta;


        /**
         * Uses the receiver's runtime class as the lookup class.
         */
        public Method( Serializable connection, String method, Class argsClass[], Object args[] )
        {
            this( connection.getClass(), method, connection, argsClass, args );
        }

        public Method( Class clazz, String method, Object connection, Class argsClass[], Object args[] )
        {
            this.clazz = clazz;
            this.method = method;
            this.connection = connection;
            this.args = args;
            this.argsClass = argsClass;
        }

        public Object getReturnObject()
        {
            return rta;
        }

        @Override
        public String toString()
        {
            if( rta != null )
            {
                // Drops CR and LF so the return value prints on one log line.
                return "MC["+ method+ "] = "+ (rta.toString().replaceAll("\r", "").replaceAll("\n","")) ;
            }
            else
            {
                return "MC["+ method+ "] = <NULL>"   ;
            }
        }

        public int getSize()
        {
            return args.length;
        }

        public String getMethod()
        {
            return method;
        }

        public Object get( int i )
        {
            return args[i];
        }

        public String getAsString( int i )
        {
            // The getAs methods cast without conversion, so an argument of another type throws
            // ClassCastException.
            return (String) args[i];
        }

        public Boolean getAsBool( int i )
        {
            return (Boolean) args[i];
        }

        public Integer getAsInt( int i )
        {
            return (Integer) args[i];
        }

        public Long getAsLong( int i )
        {
            return (Long) args[i];
        }


        /**
         * Writes into the array given to the constructor, which is stored without copying, so the
         * caller sees the change and the next send() passes the new value.
         */
        public void  set( int i, Object value)
        {
            args[i] = value;
    }
    }


    public MethodConnection( String name )
    {
        this.name = name;
    }

    /**
     * Wraps one argument-less Method in a one-element array, ready for code that takes an Object[]
     * argument list.
     */
    public static Object [] createEmpty( Class clazz, String methodName, Object connection )
    {
        return new Object[] { new Method( clazz, methodName, connection, new Class[0], new Object[0] ) };
    }

    /**
     * The copy shares only the name; its sent flag starts false.
     */
    public IConnectionMgr copy() throws CloneNotSupportedException
    {
        return new MethodConnection( name );
    }

    public String getName()
    {
        return name;
    }


    public boolean hasLastMessageSent()
    {
        return sent;
    }


    public String send( Object message )
    {
        // Cleared first so a failed or rejected message never leaves an earlier success visible.
        sent = false;

        if( (message instanceof MethodConnection.Method) )
        {
            try
            {
                Method m = (Method) message;
                StringBuffer args = new StringBuffer();

                // Builds text such as "a,b," with a trailing comma, used only for the log line.
                for( int i = 0; i < m.args.length; i++ )
                {
                    args.append( m.args[i] + "," );
                }

                Log.group( this.getClass() ).info( "Invoke Method : " + m.method + "(" + args.toString() + ")" );

                // getMethod finds public methods only, matched exactly on argsClass; a missing
                // method or a throwing target ends in the catch block.
                java.lang.reflect.Method reflect = m.clazz.getMethod( m.method, m.argsClass );
                Object rta = reflect.invoke( m.connection, m.args );

                // Marked before the return value is examined, so even a call that returns null
                // counts as sent.
                sent = true;

                m.rta = rta;

                if( rta == null )
                {
                    return null;
                }

                // Any value that is not a Response counts as success and is kept in m.rta as
                // returned.
                if( !(rta instanceof MethodConnection.Response ) )
                {
                    return "";
                }

                MethodConnection.Response response = (MethodConnection.Response) rta;
                m.rta = response.result;

                if( !response.nil )
                {
                    return "";
                }

                // For a nil Response the result is still stored, but the caller gets null.
                return null;
            } catch( Exception e )
            {
                Log.stackTrace( Level.ERROR, getClass(), e );
                return null;
            }
        }
        else
            return null;
    }

    public void sendNoResponse( String message )
    {
        // Only the send() path is supported; this always throws.
        throw new RuntimeException( "Not suported" );
    }
}
