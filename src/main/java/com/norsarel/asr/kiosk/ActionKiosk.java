package com.norsarel.asr.kiosk;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ActionStub;
import com.norsarel.asr.Actions;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IEventAction;
import com.norsarel.asr.IEventLine;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Signs;
import com.norsarel.jutils.Log;

import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.SwingUtilities;

import org.xml.sax.Attributes;

/**
 * Kiosk actions: key simulation, inactivity timeouts, checker login and
 * supervisor authorization.
 */
public class ActionKiosk extends ActionStub implements IEventAction, IEventListener, IEventLine {

  /**
   * Milliseconds passed to runtime.panel.clearLink in action3; stays 0 unless the
   * "clearLinkTimeout" option sets it.
   */
  private int configClearLinkTimeout;
  /**
   * Key sent after action3's prompt is not answered with 2; set by the "clearLinkAbortKey" option
   * as an integer key code.
   */
  private int configClearLinkAbortKey = KeyEvent.VK_ESCAPE;
  /**
   * Default idle time in milliseconds for action1 and action3 when their spec is 0 or negative;
   * set by "timeoutDelay".
   */
  private int configTimeout = 5000;
  private String currentLine = "closedState";
  /**
   * Time the current line was entered, in epoch milliseconds; 0 means no line change or POS init
   * has been seen, and action2 then never fires.
   */
  private long currentLineTime = 0;
  private boolean canceling = false;
  /**
   * Text typed by action4 before the checker enter; set by the "checker" option and trimmed.
   */
  private String configChecker = "1";

  /**
   * Registers for line changes so onChange can track currentLine and currentLineTime.
   */
  public ActionKiosk() {
    RunTime.addEventLineListener(this);
  }

  /**
   * send key specified in event to the POS.
   */
  public ErrorCode action0(Event event, RunTime runtime, int spec) {
    // A spec of 0 sends key code 13 instead of key 0.
    if (spec == 0) {
      runtime.sendKey(13);
    } else {
      runtime.sendKey(spec);
    }
    return ErrorCode.ok();
  }

  /**
   * Do cancel action if nothing happend in the user interface. This works
   * only when inputs don't change anything on POS.
   */
  public ErrorCode action1(Event event, RunTime runtime, int spec) {
    // Timeout is in milliseconds; spec, when positive, overrides the configured value, so spec 0
    // or below keeps configTimeout.
    int timeout = configTimeout;
    if (spec > 0) {
      timeout = spec;
    }
    // Fires only once the last input is strictly older than timeout, e.g. last input at 10000 with
    // timeout 5000 fires from 15001 on.
    if (runtime.input.getLastInputTime() + timeout < Calendar.getInstance().getTimeInMillis()) {
      Log.group(getClass()).info("No User activity: " + currentLine + " modal: " + runtime.panel.panel.getModal());
      // An open modal and a normal sale both get key 11; only a misc transaction gets Escape.
      if (runtime.panel.panel.getModal() != null) {
        runtime.sendKey(11);
      } else if (runtime.transaction.isMiscTransaccion()) {
        runtime.sendKey(KeyEvent.VK_ESCAPE);
      } else {
        runtime.sendKey(11);
      }
    }
    return ErrorCode.ok();
  }

  /**
   * Do cancel action when the timeout is reached remains in same position.
   */
  public ErrorCode action2(Event event, RunTime runtime, int spec) {
    // Here spec is always the timeout in milliseconds, with no configured fallback; spec 0 fires
    // on any later check.
    int timeout = spec;
    // Measures time spent on the current line, not time since the last input, so user activity
    // does not postpone it.
    if (currentLineTime > 0 && currentLineTime + timeout < Calendar.getInstance().getTimeInMillis()) {
      Log.group(getClass()).info("Timeout reached activity: " + currentLine + " modal: " + runtime.panel.panel.getModal());
      if (runtime.panel.panel.getModal() != null) {
        runtime.sendKey(11);
      } else if (runtime.transaction.isMiscTransaccion()) {
        runtime.sendKey(KeyEvent.VK_ESCAPE);
      } else {
        runtime.sendKey(11);
      }
    }
    return ErrorCode.ok();
  }

  /**
   * Show a modal dialog when the terminal is idle too much and the do cancel
   * action if nothing happend in the user interface. This works only when
   * inputs don't change anything on POS.
   */
  public ErrorCode action3(Event event, RunTime runtime, int spec) {
    int timeout = configTimeout;
    if (spec > 0) {
      timeout = spec;
    }
    // Cleared on every call, so isCanceling reports only the outcome of the latest check.
    canceling = false;
    if (runtime.input.getLastInputTime() + timeout < Calendar.getInstance().getTimeInMillis()) {
      Log.group(getClass()).info("No User activity: " + currentLine + " modal: " + runtime.panel.panel.getModal());
      // Answer 2 keeps the session; any other result, including the clearLink timeout, leads to
      // the abort key below.
      int rta = runtime.panel.clearLink("DESEA MAS TIEMPO?", 3, configClearLinkTimeout);

      Log.group(getClass()).info("Rta Desea mas tiempo = " + rta);
      // Restarts the idle clock so the next check does not prompt again at once.
      runtime.resetInput();
      if (rta != 2) {
        // Set before the abort key is queued, so isCanceling is already true while the key is
        // pending.
        canceling = true;
        // The key is sent later on the event thread after a 250 ms pause rather than right away;
        // an interrupted sleep is ignored and the key is still sent.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            try {
              Thread.sleep(250);
            } catch (InterruptedException e) {
            }
            runtime.sendKey(configClearLinkAbortKey);
          }
        });

      }
    }

    return ErrorCode.ok();
  }

  /**
   * Not Implemented.
   */
  public ErrorCode action9(Event event, RunTime runtime, int spec) {
    return ErrorCode.ok();
  }

  /**
   * Simulates a checker login with the code set by the option "checker".
   */
  public ErrorCode action4(Event event, RunTime runtime, int spec) {
    Log.group(getClass()).info("Simulate checker login");
    runtime.enterKeyboardData(configChecker);
    // The checker text must be entered first, since doCheckerEnter runs after it.
    return Actions.doCheckerEnter(1);
  }

  /**
   * Manual EOD.
   */
  public ErrorCode action5(Event event, RunTime runtime, int spec) {
    return runtime.manualEoD(event);
  }

  /**
   * Ask for supervisor authorization.
   */
  public ErrorCode action6(Event event, RunTime runtime, int spec) {
    ErrorCode rta = Signs.supervisorAuthorization("ActionKiosk");
    // An input error leaves the authorization without a message; any other error shows its error
    // text before the alternate branch is taken.
    if (rta.isAnyError()) {
      if (rta.getCode() != ErrorCode.inputError().getCode()) {
        runtime.panel.clearLink(runtime.getErrorString(rta.getCode()), 1);
      }
      event.setGotoAlter();
    } else {
      event.setGotoNext();
    }
    // Always returns ok; the result is reported only through the event's next or alternate goto.
    return ErrorCode.ok();
  }

  /**
   * Finish transaction with specific tender.
   */
  public ErrorCode action7(Event event, RunTime runtime, int spec) {
    // Tenders the whole transaction total with the tender number given in spec.
    return runtime.transaction.addTender(spec, runtime.transaction.getTotalTransaction(), true, false);
  }

  /**
   * Restarts the line timer on POS initialization.
   */
  public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {
    if (name == ActionEvent.INIT_POS_1) {
      // Starts the line timer at POS init, so action2 can count time before the first line change.
      currentLineTime = Calendar.getInstance().getTimeInMillis();
    }
    return null;
  }

  /**
   * Remembers the current line and when it was entered.
   */
  public void onChange(RunTime runtime, String oldLine, String newLine) {
    currentLine = newLine;
    currentLineTime = Calendar.getInstance().getTimeInMillis();
  }

  @Override
  public void configure(String name, Attributes attrs, String elementValue) {
    if (name.equals("timeoutDelay")) {
      // Integer.parseInt throws NumberFormatException on text that is not a number, including
      // surrounding spaces; only "checker" is trimmed.
      configTimeout = Integer.parseInt(elementValue);
    } else if (name.equals("clearLinkTimeout")) {
      configClearLinkTimeout = Integer.parseInt(elementValue);
    } else if (name.equals("clearLinkAbortKey")) {
      configClearLinkAbortKey = Integer.parseInt(elementValue);
    } else if (name.equals("checker")) {
      configChecker = elementValue.trim();
    }
  }

  public boolean isCanceling() {
    return canceling;
  }

}
