/*
 * Checks a phone top-up with the meflur switch before a sale item is accepted. For a non-void item
 * in a sale it sends the product id, absolute amount, units, phone number and a recovery flag. On
 * rc == 1 it stores the returned reference in the item. init, validate and create do nothing, and
 * validate accepts every item.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.SwitchException;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.IItemAuthorization;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;

import java.util.Map;

import org.apache.log4j.Level;

public class SwitchConsultaCelular implements IItemAuthorization
{
    private Transaction trx;
    
    public boolean authorize(Item item)
    {
        // Voided items and non-sale transactions are accepted without querying the switch.
        if (RunTime.get().transaction.isAnySaleTransaction() && !item.isVoid())
        {
            SwitchUtil.setContextData();
            try
            {
                trx = Transaction.makeTransaction("meflur", "consultaRecarga");                
                
                trx.completeHeader();
                Data request = trx.getRequest();                
                request.setValue("idProducto", SwitchRecargaCelular.getIdProduct(item));
                request.setValue("monto", Math.abs(item.getAmt()));
                request.setValue("unidades", SwitchRecargaCelular.getUnidades(item));
                request.setValue("telefono", item.getDataEntry("NROTEL"));
                // retoma is S when the transaction is being recovered and N otherwise.
                request.setValue("retoma", RunTime.get().transaction.isRecoveringTransaction()?"S":"N");
                SwitchPago.handler.beginBatch();
                SwitchUtil.showWarningMessage(SwitchConst.SW_CONSULTANDO_RECARGA);
                int rc = trx.execute();
                SwitchUtil.clearWarningMessage();
                Data response = trx.getResponse();
                if (rc == 1)
                {                
                    // The reference is optional, and success depends only on rc == 1.
                    if (response.getStringValue("referenciaFullcarga") != null)
                        item.addDataEntryValue(new InputResult("MFLREF", response.getStringValue("referenciaFullcarga")));
                    
                    return true;
                }
                else
                {
                    RunTime.get().panel.clearLink(response.getStringValue("glosaRechazo"), 1);
                }
            }
            catch( SwitchException e)
            {
                // Switch errors are only logged; other exceptions also show their message on the
                // panel, and both paths return false.
                SwitchUtil.clearWarningMessage();
                Log.stackTrace(Level.ERROR, SwitchConsultaCelular.class, e);
            }            
            catch (Exception ex)
            {
                SwitchUtil.clearWarningMessage();
                Log.stackTrace(org.apache.log4j.Level.ERROR, SwitchConsultaCelular.class, ex);
                RunTime.get().panel.showMessage(ex.getMessage(), 1, true);
            }
            return false;
        }
        return true;
    }

    public void init(Item item)
    {
    }

    public boolean validate(Item item)
    {
        return true;
    }

    public void create(Map definition)
    {
    }
}
