// Replacement for the maker's library com.norsarel.eris.core.rmi (remote property service).
package com.norsarel.eris.core.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote read access to properties of the running program ("asr.*" paths).
 */
public interface IProperty extends Remote {

	String getProperty(String path) throws RemoteException;
}
