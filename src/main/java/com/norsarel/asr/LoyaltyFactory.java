/*
 * Chooses which loyalty connection class to instantiate and keeps one shared default instance for
 * building request and response objects. create(Version) must run first. It takes the given
 * version, or reads one by reflection from a VERSION field on the class path, stores it in a
 * static field and builds the default once. create() and both connect methods then use the stored
 * version to instantiate a new connection by class name. The static create* helpers and getVersion
 * delegate to the default instance.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.lang.reflect.Field;
import java.net.URL;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

public class LoyaltyFactory
{
    public static final int LATEST_MINOR_VERSION = 26;

    /**
     * In create(), each constant except V_LATEST and V_1_26_0 maps to its own versioned connection
     * class; those two fall through to the unversioned LoyaltyConnection.
     */
    public static enum Version {
        V_LATEST, V_1_21_0, V_1_23_0, V_1_24_0, V_1_25_0, V_1_26_0
    };

    /**
     * Instance behind the static create* helpers and getVersion. It stays null until
     * create(Version) runs and is never replaced after that.
     */
    private static ILoyaltyConnection _default = null;
    /**
     * Version read by create(). It is set only on the first call to create(Version), so later
     * calls with another version do not change it.
     */
    private static Version version = null;


    /**
     * Creates the default loyalty connection. When no version is given, it is
     * detected from the loyalty client found on the class path.
     */
    public static void create(Version v)
    {
        // Only a null argument triggers detection from the class path; an explicit version skips
        // it.
        if (v == null) {
            ClassLoader classLoader = LoyaltyFactory.class.getClassLoader();
            try {
                Class loyaltyClientVersion = classLoader.loadClass("com.norsarel.cem.loyalty.LoyaltyClientVersion");
                Field version = loyaltyClientVersion.getField("VERSION");
                // The field is static, so it is read with a null instance.
                Object versionInstance = version.get(null); 
                // If the field holds something other than a jutils Version, v stays null, the log
                // prints "null" and create() falls back to the unversioned LoyaltyConnection.
                if (versionInstance instanceof com.norsarel.jutils.Version) {
                    com.norsarel.jutils.Version classPathVersion = (com.norsarel.jutils.Version)versionInstance;
                    // Only minors 21, 23, 24 and 25 get a dedicated version; any other minor, for
                    // example 22 or 26, becomes V_LATEST.
                    if (classPathVersion.getMinor() == 21) {
                        v = Version.V_1_21_0;
                    } else if (classPathVersion.getMinor() == 23) {
                        v = Version.V_1_23_0;
                    } else if (classPathVersion.getMinor() == 24) {
                        v = Version.V_1_24_0;
                    } else if (classPathVersion.getMinor() == 25) {
                        v = Version.V_1_25_0;
                    } else {
                        v = Version.V_LATEST;
                    }
                }
            } catch (ClassNotFoundException e) {
                // Each reflection failure is logged and treated as the latest client, so creation
                // still goes ahead.
                Log.group(LoyaltyFactory.class).error(e);
                v = Version.V_LATEST;
            } catch (SecurityException e) {
                Log.group(LoyaltyFactory.class).error(e);
                v = Version.V_LATEST;
            } catch (NoSuchFieldException e) {
                Log.group(LoyaltyFactory.class).error(e);
                v = Version.V_LATEST;
            } catch (IllegalArgumentException e) {
                Log.group(LoyaltyFactory.class).error(e);
                v = Version.V_LATEST;
            } catch (IllegalAccessException e) {
                Log.group(LoyaltyFactory.class).error(e);
                v = Version.V_LATEST;
            }
        }
        // Only the first call takes effect. Detection still runs on later calls, but its result is
        // discarded.
        if (_default == null) {
            Log.group(LoyaltyFactory.class).info("Using loyalty client: " + String.valueOf(v));
            LoyaltyFactory.version = v;
            _default = create();
        }
    }

    
    /**
     * Returns a new instance on each call, chosen by the static version and instantiated by class
     * name. While version is still null, the unversioned class is used.
     */
    public static ILoyaltyConnection create()
    {
        if (version == Version.V_1_21_0)
            return (ILoyaltyConnection) Util.createInstance("com.norsarel.asr.LoyaltyConnection_1_21_0");
        else if (version == Version.V_1_23_0)
            return (ILoyaltyConnection) Util.createInstance("com.norsarel.asr.LoyaltyConnection_1_23_0");
        else if (version == Version.V_1_24_0)
            return (ILoyaltyConnection) Util.createInstance("com.norsarel.asr.LoyaltyConnection_1_24_0");
        else if (version == Version.V_1_25_0)
            return (ILoyaltyConnection) Util.createInstance("com.norsarel.asr.LoyaltyConnection_1_25_0");
        return (ILoyaltyConnection) Util.createInstance("com.norsarel.asr.LoyaltyConnection");
    }

    
    public static ILoyaltyConnection.IInvoiceCustomerQueryResponse createInvoiceCustomerQueryResponse()
    {
           
        // Delegates to the default connection, so create(Version) must have run first; the same
        // holds for the other static create* helpers and getVersion below.
        return _default.createInvoiceCustomerQueryResponse();
    }
    
    public static ILoyaltyConnection.ILoyaltyQueryResponse createLoyaltyQueryResponse()
    {
        return _default.createLoyaltyQueryResponse();
    }
    
    public static JAXBElement<String> createUpdateLoyaltyCustomerCustomerXmlData(String customerXmlData)
    {
        return _default.createUpdateLoyaltyCustomerCustomerXmlData(customerXmlData);
    }
    
    public static ILoyaltyConnection connect( URL url, QName endpoint )
    {
    	// A URL whose path is exactly "/simulator" gets a SimulatorCem without any connect call.
    	// Any other URL gets a new versioned connection connected to the given endpoint.
    	if (url.getPath().equals("/simulator")) {
    		return new SimulatorCem();
    	}
    	ILoyaltyConnection conn = create();
    	conn.connect(url, endpoint);
    	return conn; 
    }
    
    public static ILoyaltyConnection connect( )
    {
    	// Builds a new connection on each call and connects it with the no-argument connect.
    	ILoyaltyConnection conn = create();
    	conn.connect();
    	return conn; 
    }
    
    public static ILoyaltyConnection.IPromoVarsData createPromoVarsData()
    {
        return _default.createPromoVarsData();
        
    }
    
    public static ILoyaltyConnection.IPromoVarData createPromoVarData()
    {
        return _default.createPromoVarData();
    }
    
    
    public static ILoyaltyConnection.ICustomerPromotions createCustomerPromotions()
    {
        return _default.createCustomerPromotions();
    }

    public static com.norsarel.jutils.Version getVersion()
    {
        // Reports the version held by the default connection, not the static Version constant.
        return _default.getVersion();
    }

}
