package com.norsarel.asr;

import com.norsarel.eris.core.rmi.IProperty;
import com.norsarel.jutils.Log;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/**
 * IUIProperty Implementation.
 * This interface publish properties in the RMI server.
 */
public class PropertyServer implements IProperty {
    /** Application Window used to extract data to publish */
    private Gui pos;
    
    /** true if it was possible to publish the IUIProperty interface */
    private final boolean connected;

    
    /**
     * IUIProperty Class Constructor
     * 
     * @param pos Application Window used to extract data to publish
     */
    public PropertyServer(final Gui pos) {
        // Export and registry binding are attempted in order; any failure leaves the server
        // unpublished and isConnected() false, without throwing.
        boolean tmpEnabled = true;
        IProperty stub = null;

        this.pos = pos;
        if (tmpEnabled) {
            try {
                // Exports this object on an anonymous port; the returned stub, not this, is what
                // gets bound in the registry.
                stub = (IProperty) UnicastRemoteObject.exportObject(this, 0);
                if (stub == null) {
                    Log.group(getClass()).error("Error IUIProperty: Cannot find stub");
                    tmpEnabled = false;
                }
            } catch (RemoteException e) {
                tmpEnabled = false;
                Log.group(getClass()).error("Error IUIProperty: " + e);
            }
        }

        if (tmpEnabled) {
            try {
                // Uses the registry on the local host at the default port; a missing rmiregistry
                // surfaces as RemoteException from rebind.
                Registry registry = LocateRegistry.getRegistry();
                // rebind replaces any earlier "Property" binding, so a restarted process takes
                // over the name.
                registry.rebind("Property", stub);
                Log.group(getClass()).info("UIProperty Binded");
            } catch (RemoteException e) {
                Log.group(getClass()).info("To enable IUIProperty run rmiregistry <port>");
                Log.group(getClass()).info(e);
                tmpEnabled = false;
            }
        }

        connected = tmpEnabled;
    }


    @Override
    public String getProperty(final String path) throws RemoteException {
        String[] tmp = path.split("\\.");
        if ((tmp.length > 0) && tmp[0].equals("asr")) {
            return pos.panel.getProperty(tmp);
        }

        return null;
    }

    
    /** Return true if it was possible to publish the IUIProperty interface */
    public boolean isConnected() {
        return connected;
    }
}
