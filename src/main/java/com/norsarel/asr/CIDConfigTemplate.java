/*
 * AWT configuration template that logs the size of every offered screen configuration but always
 * picks the first one, and that accepts any configuration as supported.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.awt.GraphicsConfigTemplate;
import java.awt.GraphicsConfiguration;

class CIDConfigTemplate extends GraphicsConfigTemplate
{
  @Override
  public GraphicsConfiguration getBestConfiguration(GraphicsConfiguration[] gc)
  {
    // An empty array throws here before anything is logged.
    GraphicsConfiguration gcResult = gc[0];

    for (int i=0; i<gc.length; i++)
      Log.group(getClass()).info("Gc: " + i + " : " + gc[i].getBounds().width + " x " + gc[i].getBounds().height);

    return gcResult;
  }

  @Override
  public boolean isGraphicsConfigSupported(GraphicsConfiguration gc)
  {
    Log.group(getClass()).info("isGraphicsConfigSupported: " + gc.getBounds().width + " x " + gc.getBounds().height);
    return true;
  }
}
