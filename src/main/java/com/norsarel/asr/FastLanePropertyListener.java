/*
 * Logs every property event it receives, and passes only names that begin with "DP." to a handler
 * that stores the absolute discount total and the rewards text on FastLane; the cashier message
 * and video clip names are accepted but ignored.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

public class FastLanePropertyListener implements IPropertyListener
{

    public void onPropertyEvent(Object source, String propertyName, Object propertyValue)
    {
        Log.group(FastLanePropertyListener.class).info("PropertEvent:" + propertyName + " value=" + propertyValue);
        // indexOf(...) == 0 tests that the name starts with the prefix.
        if (propertyName.indexOf("DP.") == 0)
          {
            onDPPropertyEvent(source, propertyName, propertyValue);
          }
    }

    private void onDPPropertyEvent(Object source, String propertyName, Object propertyValue)
    {
        if (propertyName.equals("DP.totalDiscount") == true)
        {
            // The value must be a String holding a decimal long, or an exception leaves the
            // listener; the sign is dropped, so "-250" and "250" both store 250.
            long totalDiscount = Math.abs(Long.parseLong((String)propertyValue));
            FastLane.setDpTotalDiscount(totalDiscount); 
        }
        else if (propertyName.equals("DP.messageRewards") == true)
        {
            // A trailing space is appended to the stored description.
            FastLane.setDiscountDescription((String)propertyValue + " ");
        }
        else if (propertyName.equals("DP.cashierMessage") == true)
        {
        }
        else if (propertyName.equals("DP.videoClip") == true)
        {
        }

    }

}
