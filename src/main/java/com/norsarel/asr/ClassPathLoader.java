package com.norsarel.asr;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Adds jar or zip files to the class path at run time. Classes in an added file are found through
 * the context class loader of the thread that added it.
 */
public class ClassPathLoader
{
  public static synchronized void addFile(String fileName) throws IOException
  {
    File file = new File(fileName);
    if (!file.exists())
      throw new IOException("File not found: " + fileName);
    URL url = file.toURI().toURL();
    ClassLoader parent = Thread.currentThread().getContextClassLoader();
    // Each call chains a new loader onto the current one, so files added before stay visible;
    // classes already loaded are not affected, and threads started later inherit this loader.
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { url }, parent));
  }
}
