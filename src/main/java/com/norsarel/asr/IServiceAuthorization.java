/*
 * Initialised with a service code and printer lists keyed by string, then notified on beginTotal,
 * total and cancel.
 */
package com.norsarel.asr;

import java.util.List;
import java.util.Map;

public interface IServiceAuthorization {
  public void init(RunTime runTime, Map<String, List<PrinterDefinition>> serverPrinters,int serviceCode);
  public void beginTotal(RunTime runTime);
  public void total(RunTime runTime);
  public void cancel(RunTime runTime);
}
