/*
 * Queries a giro ticket by its barcode on the ria switch and keeps the returned amounts. execute
 * succeeds only when rc == 1 and codigoRespuesta is 000. Only then does it set the values that
 * getMontoRIA, getMontoComision and getMontoIVA return.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;

import org.apache.log4j.Level;

public class SwitchConsultaRIA
{
    private Transaction trx;
    /**
     * The amounts hold 0 until a successful execute and are not reset by a failed one.
     */
    private int montoRIA;
    private int montoComision;
    private int montoIVA;
    
    public SwitchConsultaRIA()
    {
    }

    public boolean execute(String codigoBarra)
    {
        boolean rta = false;
        SwitchUtil.setContextData();
        Data response = null;
        try
        {
          trx = Transaction.makeTransaction("ria", "consultaTicketGiro");
          trx.completeHeader();
          Data request = trx.getRequest();
          request.setValue("codigoTicket",codigoBarra);
          SwitchPago.handler.beginBatch();
          SwitchUtil.showWarningMessage(SwitchConst.SW_ESPERANDO_RESPUESTA);
          int rc = trx.execute();
          SwitchUtil.clearWarningMessage();
  
          Log.group(getClass()).info("SwitchConsultaRIA rc=" + rc);
          if(rc == 1)
          {
              // response is assigned only here, so when rc is not 1 the panel shows ERROR
              // COMUNICACIONES instead of glosaRechazo.
              response = trx.getResponse();            
              String respuesta = response.getStringValue("codigoRespuesta");
              Log.group(getClass()).info("codigoRespuesta: " + respuesta);
              if(respuesta.equals("000"))
              {
                  montoRIA = response.getIntValue("montoRIA"); 
                  montoComision = response.getIntValue("montoComision");
                  montoIVA = response.getIntValue("montoIVA");
                  rta = true;
              }
          }
        }
        catch(Exception e)
        {
            SwitchUtil.clearWarningMessage();
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
  
        // For example, rc 1 with a codigoRespuesta other than 000 shows glosaRechazo, while rc 0
        // shows the generic text.
        if(!rta)
        {
          String errorMessage = "ERROR COMUNICACIONES";
          if (response!=null)
          {
            errorMessage = response.getStringValue("glosaRechazo");
          }
          RunTime.get().panel.clearLink(errorMessage, 1);
        }      
        return rta;
    }
    
    public int getMontoRIA()
    {
        return montoRIA;        
    }

    public int getMontoComision()
    {
        return montoComision;        
    }

    public int getMontoIVA()
    {
        return montoIVA;        
    }    
}
