/*
 * Creates an object from a class name by calling its public no-argument constructor, and returns
 * null when the lookup or construction throws an Exception.
 */
package com.norsarel.asr;

import java.lang.reflect.Constructor;

public final class Reflection {

  public static Object createInstance(String className) {
    Object result = null;
    // A null or empty name skips the lookup and yields null.
    if (className != null && className.length() != 0) {
      try {
        Class<?> classInputClass = Class.forName(className);
        Class[] params = new Class[0];
        Object[] args = new Object[0];
        Constructor ctor = classInputClass.getConstructor(params);
        result = ctor.newInstance(args);
      }
      catch (Exception e) {
      }
    }
    return result;
  }
}
