/*
 * When a tender is added to a sale and the change due is zero or less, sums the values of the
 * configured promotion variables and, if the sum is positive, adds it as an extra tender with the
 * configured tender code. Validation refuses that tender code whenever the operator picks it. The
 * addingTender flag is raised only around the nested addTender call, so that during it
 * TENDER_ADDED does not recurse and VALIDATE_TENDER does not refuse the tender. configure fills
 * the settings from elements matched by name, and PromoVarList must be configured before any
 * discount is computed.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Util;

import java.util.Set;

import org.xml.sax.Attributes;

public class ActionTenderPromoVar extends ActionStub implements IEventListener, IPOSConfigure, IEventAction
{

  private String PARAM_PROMOVAR_LIST = "PromoVarList";
  private String PARAM_TENDER_CODE = "TenderCode";
  private String PARAM_TENDER_NOTAVAILABLE = "TenderNotAvailable";

  // CONFIGURATION_PArams
  private Set<Integer> configPromoVarList;
  private int configTenderCode;
  /**
   * Message shown when validation refuses the tender; used as is unless a TenderNotAvailable
   * element replaces it.
   */
  private String configTenderNotAvailable = "MEDIO DE PAGO NO PERMITIDO";

  private boolean addingTender;

  @Override
  public EventResponse onEvent(RunTime runtime, Object o, ActionEvent e, Object data)
  {
    EventResponse eventResponse = null;

    if (e == ActionEvent.TENDER_ADDED)
    {
      if (runtime.transaction.isAnySaleTransaction() && !addingTender )
      {
        // Acts only once the balance is covered, that is, when the change due is zero or negative.
        if ( runtime.transaction.getChangeDue() <= 0)
        {
          long discount = getAllDiscount(runtime);
          if ( discount > 0 )
          {
            addingTender = true;
            Item tender = Item.create();
            tender.setTenderAmount(discount);
            tender.setTenderAddedAfterBalance(true);
            runtime.transaction.addTender(configTenderCode,false, tender,true);
            addingTender = false;
          }
        }
      }
    }
    else if (e == ActionEvent.VALIDATE_TENDER && !addingTender)
    {
      ItemCla tender = (ItemCla)data;
      // Refuses the configured code for any tender validated outside the own addition, which skips
      // this branch through the flag.
      if (tender.getTnd() == configTenderCode)
        return EventResponse.failed(ErrorCode.unavailable(), configTenderNotAvailable);
    }

    if (eventResponse == null)
      eventResponse = EventResponse.ok();

    return eventResponse;
  }

  private int getAllDiscount(RunTime runtime)
  {
    int total = 0;

    // The set is iterated directly, so it must have been configured. For example, variables {3, 7}
    // holding 150 and 50 give a total of 200, and a tender of 200 is added.
    for(Integer promoVar : configPromoVarList)
    {
      total += runtime.dp.getPromoVarValue(promoVar);
    }

    return total;
  }

  @Override
  public void configure(String name, Attributes atts, String elementValue)
  {
    if( name.equals(PARAM_PROMOVAR_LIST) )
    {
      configPromoVarList = POSConfigurations.toIntSet( elementValue );
    }
    else if( name.equals(PARAM_TENDER_CODE) )
    {
      configTenderCode = Util.parseInt( elementValue );
    }
    else if( name.equals(PARAM_TENDER_NOTAVAILABLE) )
    {
      configTenderNotAvailable = elementValue;
    }
  }

}
