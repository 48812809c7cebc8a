/*
 * Station that is opened, prints objects that render themselves, and is closed.
 */
package com.norsarel.asr;

import java.io.Serializable;

public interface ICustomPrintingStation {
	public void open();

	public void close();
	
	public void print(ICustomObject rt);
	
	public interface ICustomObject extends Serializable {
		public abstract void print(Object o) throws Exception;
	}
}
