package com.norsarel.asr;

public class ActionTenders extends ActionStub implements IEventAction, IPOSConfigure
{
  public ErrorCode action1(Event ev, RunTime rt, int arg)
  {
    // arg encodes the tender type in the low three digits and the amount above them
    int tenderType = arg % 1000;
    int tenderAmount = arg / 1000;

    Struc.itm.tenderAmount = tenderAmount;

    return ActionStub.get(GdTndrs.class).action1(tenderType);
  }
}
