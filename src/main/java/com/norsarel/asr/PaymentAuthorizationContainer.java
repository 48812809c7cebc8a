/*
 * Fans each tender-authorization call out to a list of instances built from configuration, so
 * callers see one authorizer. An instance is created for each TenderAuthorization element by the
 * class name in its InstanceClassName attribute. Because instances can be created after init is
 * called, every init's arguments are saved and replayed into each new instance. The four check
 * methods stop at the first instance that returns an error. The other calls go to every instance.
 * Both lists are static, so every container object shares the same instances and saved init calls.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class PaymentAuthorizationContainer implements ITenderAuthorization, IPOSConfigure {
  /**
   * Holds the arguments of one init call so they can be replayed into instances configured later.
   */
  private static class Init {
    Init(Map printerDefinition, int tenderCode)
    {
      this.printerDefinition = printerDefinition;
      this.tenderCode = tenderCode;
    }
    final Map printerDefinition;
    final int tenderCode;
  }
  /**
   * Instances in configuration order. Every delegating method walks them in this order.
   */
  final private static List<ITenderAuthorization> configInstances = new ArrayList<ITenderAuthorization>();
  /**
   * Grows by one entry per init call and is never cleared, so a later instance receives every init
   * made so far.
   */
  private static List<Init> initList = new ArrayList<Init>();

  public void init(RunTime runtime, Map printerDefinition, int tenderCode) {
    //the configured instances of ITenderAuthorization are created later, that's why we save the list
    //and do the init in each instance when it is configured
    initList.add(new Init(printerDefinition, tenderCode));
  }

  public void beginTotal(RunTime runtime) {
    for (ITenderAuthorization i : configInstances) {
      i.beginTotal(runtime);
    }
  }

  public void total(RunTime runtime) {
    for (ITenderAuthorization i : configInstances) {
      i.total(runtime);
    }
  }

  public void cancel(RunTime runtime) {
    for (ITenderAuthorization i : configInstances) {
      i.cancel(runtime);
    }
  }

  public void configure(String name, Attributes attrs) {
  }

  public void configure(String name, Attributes attrs, String elementValue) {
    if (name.equals("TenderAuthorization")) { // attribute of <TenderAuthorization>: InstanceClassName
      String className = attrs.getValue("InstanceClassName");
      // A null result adds no instance, so a bad class name leaves the list unchanged.
      ITenderAuthorization t = (ITenderAuthorization)Util.createInstance(className);
      if (t != null) {
        // Replays the saved inits in call order, using the current RunTime instead of the one
        // first passed to init.
        for (Init init : initList) {
          t.init(RunTime.get(), init.printerDefinition, init.tenderCode);
        }
        configInstances.add(t);
      }
    }
  }

  /**
   * With no instances configured, this returns ok. For instances A, B and C where B fails, C is
   * never called and B's code is returned.
   */
  public ErrorCode authorize(int position, RunTime runtime, Item item, String type)
  {
    for (ITenderAuthorization i : configInstances) {
      ErrorCode rta = i.authorize(position, runtime, item, type);
      if (rta.isAnyError()) {
        Log.group(getClass()).info("Instance " + i.getClass() + " failed");
        return rta; //the first instance that fails stops the cycle.
      }
    }
    return ErrorCode.ok();
  }

  public ErrorCode validate(int position, RunTime runtime, Item item, String type)
  {
    for (ITenderAuthorization i : configInstances) {
      ErrorCode rta = i.validate(position, runtime, item, type);
      if (rta.isAnyError()) {
        Log.group(getClass()).info("Instance " + i.getClass() + " failed");
        return rta;
      }
    }
    return ErrorCode.ok();
  }

  public ErrorCode validateWithFinalAmount(int position, RunTime runtime, Item item, String type)
  {
    for (ITenderAuthorization i : configInstances) {
      ErrorCode rta = i.validateWithFinalAmount(position, runtime, item, type);
      if (rta.isAnyError()) {
        Log.group(getClass()).info("Instance " + i.getClass() + " failed");
        return rta;
      }
    }
    return ErrorCode.ok();
  }

  public ErrorCode validateBeforeAmount(int position, RunTime runtime, Item item, String type)
  {
    for (ITenderAuthorization i : configInstances) {
      ErrorCode rta = i.validateBeforeAmount(position, runtime, item, type);
      if (rta.isAnyError()) {
        Log.group(getClass()).info("Instance " + i.getClass() + " failed");
        return rta;
      }
    }
    return ErrorCode.ok();
  }

  /**
   * Void calls have no result, so every instance is called whatever an earlier one did.
   */
  public void voidTender(int position, RunTime runtime, Item item, String type)
  {
    for (ITenderAuthorization i : configInstances) {
      i.voidTender(position, runtime, item, type);
    }
  }

  public void voidAll(RunTime runtime, String type)
  {
    for (ITenderAuthorization i : configInstances) {
      i.voidAll(runtime, type);
    }
  }
}
