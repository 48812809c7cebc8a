/*
 * Lets a loyalty member spend available net points when a total begins. It asks for confirmation,
 * then prompts for an amount through a configured data entry that is prefilled with the balance,
 * and repeats the prompt until the amount is within the balance. The accepted amount is written to
 * a configured promo variable on the member and the total is recalculated. Resuming after total
 * resets that variable to zero. The message, data entry, error message and promo variable index
 * all come from configuration.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import org.xml.sax.Attributes;

public class ActionLoyaltyPoints extends ActionStub implements IPOSConfigure, IEventListener
{
  private String configMessage = "DESEA UTILIZAR LOS PUNTOS DISPONIBLES";
  private String configErrorMessage = "SUPERA PUNTOS DISPONIBLES";
  private int configDataEntry;
  private int configPromoVar = 0;

  private final String DE_POINTS = "POINTS";

  @Override
  public void configure(String name, Attributes attrs)
  {
    
  }

  @Override
  public void configure(String name, Attributes attrs, String elementValue)
  {
    if (name.equalsIgnoreCase("Message"))
    {
      configMessage = elementValue;
    }
    else if (name.equalsIgnoreCase("DataEntry"))
    {
      configDataEntry = Integer.parseInt(elementValue);
    }
    else if (name.equalsIgnoreCase("ErrorMessage"))
    {
      configErrorMessage = elementValue;
    }
    else if (name.equalsIgnoreCase("PromoVar"))
    {
      configPromoVar = Integer.parseInt(elementValue);
    }
  }

  public ErrorCode action0(Event event, RunTime runtime, int spec)
  {
    return null;
  }

  @Override
  public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object eventParam)
  {
    if (event == ActionEvent.BEGIN_TOTAL)
    {
      ActionLoyalty loyalty = (ActionLoyalty) Action.get(ActionLoyalty.class);
      
      // Runs only when a loyalty card was entered in this transaction and a member is loaded;
      // otherwise control falls through to the final ok.
      if (loyalty.isLoyaltyAlreadyEnteredInTran() && runtime.dp.getDPMember() != null) 
      {
         long points = runtime.dp.getDPMember().getNetPoints();
         
         if (points <= 0)
         {
           return EventResponse.ok();
         }
         
         try
         {
            String msg = runtime.dp.parseMessage(configMessage);
            int ret = runtime.panel.clearLink(msg, 3);
            
            // A return of 1 from the confirmation prompt ends here without redeeming, leaving the
            // promo variable unchanged.
            if (ret == 1)
            {
              return EventResponse.ok();
            }
              
            DataEntry de = runtime.dataEntryMgr.getDataEntry(configDataEntry);
            
            if (de != null)
            {
              long val = 0;
              
              do
              {
                // Sends the balance as keystrokes before each prompt, including every repeat after
                // an error.
                DeviceHelper.sendKeys(String.valueOf(points));
                
                IDataEntryReceptor receptor = de.execute();
                if (receptor == null) 
                {
                  return EventResponse.ok();
                }
                
                String ptos = receptor.getDataEntry(DE_POINTS);
                // A missing or non-numeric entry throws NumberFormatException, which is caught
                // below and leaves the promo variable unchanged.
                val = Long.parseLong(ptos);
                
                // With 500 points, entering 600 shows the error message and prompts again;
                // entering 300 stores 300 and ends the loop.
                if (val > points)
                  runtime.panel.clearLink(configErrorMessage, 2);
                else
                  updatePromoVar(runtime, val);
              }
              while (val > points);          
            }
         }
         catch (DPMgr.CancelValidationException e)
         {
           Log.group(getClass()).info("Error processing message", e);
         }
         catch (NumberFormatException e)
         {
           Log.group(getClass()).info("Invalid number entered", e);
         }
      }
    } 
    
    if (event == ActionEvent.RESUME_AFTER_TOTAL)
    {
      updatePromoVar(runtime, 0);
    }

    return EventResponse.ok();    
  }

  /**
   * Writes the value into the configured promo variable, stores the member back and recalculates
   * the total; does nothing when no member is loaded.
   */
  private void updatePromoVar(RunTime runtime, long value)
  {
    DPMember member = runtime.dp.getDPMember();
    
    if (member != null)
    {
      member.setPromoVar(configPromoVar, value, "LoyaltyEnteredPoints");
      runtime.dp.setDPMember(member);
      runtime.transaction.updateTotal();
    }
  }

 
}
