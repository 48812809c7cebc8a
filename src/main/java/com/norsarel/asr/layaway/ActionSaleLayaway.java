/*
 * Gives the layaway sale a second entry point by looking up the registered ActionLayaway through
 * Action.get and delegating to it. action0 starts the sale through ActionLayaway's action5, while
 * action1 calls OperationSale's own action1 directly and leaves the active operation unchanged.
 * Events are ignored here, and the tender code comes from the static config.
 */
package com.norsarel.asr.layaway;

import com.norsarel.asr.Action;
import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ActionStub;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.core.Config;
import com.norsarel.asr.layaway.core.IOperation.OperationType;
import com.norsarel.asr.layaway.core.OperationSale;
import com.norsarel.asr.layaway.json.Layaway;

public class ActionSaleLayaway extends ActionStub implements IPOSConfigure, IEventListener {


  /**
   * Goes through ActionLayaway.exec, so a successful start makes SALE the active operation.
   */
  public ErrorCode action0(Event event, RunTime runtime, int specName) {
    ActionLayaway actionLayaway = (ActionLayaway) Action.get(ActionLayaway.class);
    return actionLayaway.action5(event, runtime, specName);
  }

  @SuppressWarnings("unused")
  public ErrorCode action1(Event event, RunTime runtime, int specName) {
    ActionLayaway actionLayaway = (ActionLayaway) Action.get(ActionLayaway.class);

    // The SALE entry must be an OperationSale, and the map must already be built by INIT_POS_0.
    OperationSale op = (OperationSale)actionLayaway.getOperation(OperationType.SALE);

    return op.action1(event, runtime, specName);
  }


  /**
   * Ignores every event; the shared state is driven by ActionLayaway's handler.
   */
  @Override
  public EventResponse onEvent(RunTime runtime, Object prm, ActionEvent event, Object data) {
    return EventResponse.ok();

  }

  public OperationType getOperation() {
    ActionLayaway actionLayaway = (ActionLayaway) Action.get(ActionLayaway.class);
    return actionLayaway.getOperation();
  }

  public Layaway getLayaway() {
    ActionLayaway actionLayaway = (ActionLayaway) Action.get(ActionLayaway.class);
    return actionLayaway.getLayaway();
  }

  public int getTenderCode(){
    return Config.LayawayTenderCode;
  }
}
