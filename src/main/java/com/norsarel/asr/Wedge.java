package com.norsarel.asr;

import com.norsarel.jutils.Log;

import jpos.JposConst;
import jpos.JposException;
import jpos.Keylock;
import jpos.MICR;
import jpos.MSR;
import jpos.MSRConst;
import jpos.Scanner;
import jpos.ToneIndicator;

import org.apache.log4j.Level;

/**
 * Keyboard wedge of the register: keylock, MICR, card reader (imsr), scanner and tone indicator
 * built into the POS keyboard. Their data arrives as keystrokes and is decoded by the console
 * input (ConIo); the JavaPOS controls are kept here for the device layer that opens them and for
 * status reports. The card reader's tracks to read are kept here too, and applied to the reader
 * whenever it is open.
 */
class Wedge
{
  final Keylock lock = new Keylock();
  final MICR micr = new MICR();
  final MSR imsr = new MSR();
  final Scanner scan = new Scanner();
  final ToneIndicator tone = new ToneIndicator();

  /** Tracks wanted, as MSR.TracksToRead (1 = track 1, 2 = track 2, 4 = track 3, summed). */
  private int tracksToRead = MSRConst.MSR_TR_1_2;

  private boolean isOpen(MSR msr)
  {
    // Any state but closed counts as open, including busy and error.
    return msr.getState() != JposConst.JPOS_S_CLOSED;
  }

  int getTracksToRead()
  {
    if (isOpen(imsr)) {
      try {
        // While the reader is open, its own value takes precedence; if the read fails, the stored
        // value is returned.
        return imsr.getTracksToRead();
      } catch (JposException e) {
        Log.stackTrace(Level.WARN, getClass(), e);
      }
    }
    return tracksToRead;
  }

  void setTracksToRead(int tracks)
  {
    // Stored first, so the value is kept for the next open even when the reader is closed or the
    // set fails.
    tracksToRead = tracks;
    if (isOpen(imsr)) {
      try {
        imsr.setTracksToRead(tracks);
      } catch (JposException e) {
        Log.stackTrace(Level.WARN, getClass(), e);
      }
    }
  }
}
