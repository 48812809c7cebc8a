/*
 * Serializable factory that builds authorization objects from a message or from RunTime data,
 * renders them as text, and writes them to and reads them from object streams in its own form.
 */
package com.norsarel.asr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract interface IAuthorizationFactory extends Serializable {
	public Object create(String msg);
	
	public Object create(RunTime rt, Object[] data);

	public String toString(Object auth);

	public String toNiceString(Object auth);

	public void write(Object auth, ObjectOutputStream out) throws IOException;

	public Object read(ObjectInputStream in) throws IOException, ClassNotFoundException;
}
