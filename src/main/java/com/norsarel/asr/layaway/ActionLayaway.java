/*
 * Exposes layaway creation, payment, void payment, void, payment query, sale and totals as
 * actions. It delegates state, events and configuration to a private ActionCommon instance. Its
 * own exec runs the chosen operation and changes the active type through setOperation, so each
 * change is logged.
 */
package com.norsarel.asr.layaway;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ActionStub;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.core.IOperation;
import com.norsarel.asr.layaway.core.IOperation.OperationType;
import com.norsarel.asr.layaway.core.OperationCreate;
import com.norsarel.asr.layaway.json.Layaway;

import java.util.Map;

import org.xml.sax.Attributes;

public class ActionLayaway extends ActionStub implements IPOSConfigure, IEventListener {
  /**
   * A separate ActionCommon with its own operation map and active type, not shared with any other
   * ActionCommon instance.
   */
  private ActionCommon layaway = new ActionCommon();


  @SuppressWarnings("unused")
  public ErrorCode action0(Event event, RunTime runtime, int specName) {
    return exec(OperationType.CREATE, event, runtime, specName);
  }

  @SuppressWarnings("unused")
  public ErrorCode action1(Event event, RunTime runtime, int specName) {
    return exec(OperationType.PAYMENT, event, runtime, specName);
  }

  @SuppressWarnings("unused")
  public ErrorCode action2(Event event, RunTime runtime, int specName) {
    return exec(OperationType.VOID_PAYMENT, event, runtime, specName);
  }

  @SuppressWarnings("unused")
  public ErrorCode action3(Event event, RunTime runtime, int specName) {
    return exec(OperationType.VOID, event, runtime, specName);
  }

  @SuppressWarnings("unused")
  public ErrorCode action4(Event event, RunTime runtime, int specName) {
    return exec(OperationType.QUERY_PAYMENTS, event, runtime, specName);
  }

  @SuppressWarnings("unused")
  public ErrorCode action5(Event event, RunTime runtime, int specName) {
    return exec(OperationType.SALE, event, runtime, specName);
  }

  /**
   * Totals are handled entirely by the wrapped instance.
   */
  @SuppressWarnings("unused")
  public ErrorCode action9(Event event, RunTime runtime, int specName) {
    return layaway.action9(event, runtime, specName);
  }

  /**
   * Unlike ActionCommon.exec, failure is tested with isAnyError, and the active type is set
   * through setOperation; ok is still returned whatever the operation returned.
   */
  private ErrorCode exec(OperationType op, Event event, RunTime runtime, int spec) {
    layaway.setOperation(op);

    ErrorCode result = getOperation(op).action0(event, runtime, spec);

    if (result.isAnyError()) {
      //operation is not set with vsl ok
      getOperation(op).clear();
      // The cleared operation is also made inactive, so later events are no longer forwarded to
      // it.
      layaway.setOperation(null);
    } else {
      layaway.setOperation(op);
    }

    return ErrorCode.ok();
  }


  @Override
  public EventResponse onEvent(RunTime runtime, Object prm, ActionEvent event, Object data) {
    // All event handling, including building the operation map on INIT_POS_0, happens in the
    // wrapped instance.
    return layaway.onEvent(runtime, prm, event, data);
  }


  @Override
  public void configure(final String name, final Attributes atts) {
    layaway.configure(name, atts);
  }

  @Override
  public void configure(final String name, final Attributes atts, final String value) {
    layaway.configure(name, atts, value);
  }


  public OperationType getOperation() {
    return layaway.getOperation();
  }

  public IOperation getOperation(OperationType operation) {
    return layaway.getOperation(operation);
  }

  public Layaway getLayaway() {
    return layaway.getLayaway();
  }

  /**
   * Same cast as ActionCommon's, so the CREATE entry must be an OperationCreate.
   */
  public void putAllAdditionalData(Map<String, String> data) {
    ((OperationCreate) getOperation(OperationType.CREATE)).putAllAdditionalData(data);
  }


  public void clear() {
    layaway.clear();
  }

}
