/*
 * Authorization factory for arbitrary objects: create with arguments passes the first argument
 * through, create from a response returns a new plain Object, and toString returns null. write and
 * read must be paired on the same stream.
 */
package com.norsarel.asr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AFObject implements IAuthorizationFactory {

    @Override
    public Object create(String response) {
        return new Object();
    }

    @Override
    public Object create(RunTime rt, Object[] arg) {
        // An empty arg array throws ArrayIndexOutOfBoundsException here.
        return arg[0]; // object
    }

    @Override
    public String toString(Object root) {
        return null;
    }

    @Override
    public String toNiceString(Object o) {
        return o.toString();
    }

    @Override
    public void write(Object o, ObjectOutputStream oos) throws IOException {
        if (o instanceof Serializable) {
            final Serializable tmp = (Serializable) o;
            oos.writeBoolean(true); // serializable
            oos.writeBoolean(true); // it's serializable
            oos.writeObject(tmp);
        } else {
            oos.writeBoolean(false); // non serializable
        }
    }

    @Override
    public Object read(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        // A false first flag short-circuits, so only one boolean is consumed and null is returned
        // with no object following.
        return ois.readBoolean() && ois.readBoolean() ? ois.readObject() : null;
    }
}
