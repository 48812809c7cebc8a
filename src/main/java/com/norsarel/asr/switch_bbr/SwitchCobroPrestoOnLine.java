/*
 * Authorizes a payment on a Presto card online through the switch, and takes part in the lifecycle
 * of the POS transaction. The constructor registers the instance as a RunTime event listener.
 * validate checks each tender's amount, and the change it leaves, against vueltoMax. authorize
 * sends an O4 request with the amount, card number, rounding and cash change, and stores the
 * approval data as data entry values. The switch batch that authorize opens is confirmed in
 * onEvent when the transaction is almost committed, or cancelled in cancelTransaction.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.Action;
import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Tender;
import com.norsarel.jutils.Log;

import java.util.List;

import org.apache.log4j.Level;

public class SwitchCobroPrestoOnLine extends TransactionImp implements IEventListener
{
    private int tipo = 0;
    private static final int S_REG_SC_ROA_1 = 1;
    private static final int S_REG_C_ROA = 5;
    /**
     * Card data captured earlier; it supplies the card number, the amount and the Lider MasterCard
     * option used to build the request.
     */
    private SwitchDataEntry sw;
    /**
     * Largest change validate accepts when the entered amount plus rounding exceeds the total.
     */
    private long vueltoMax = 0;
    /**
     * redondeo and vuelto are set by calculateRoundingAndChangeDue just before they are sent as
     * redondeoEfectivo and vueltoEfectivo.
     */
    private long redondeo = 0;  
    private long vuelto =0;
    
    public SwitchCobroPrestoOnLine(SwitchDataEntry sw, long vueltoMax)
    {
        RunTime runtime = RunTime.get();
        // Registering here is what lets onEvent receive ALMOST_COMMITED_TRANSACTION_1 and confirm
        // the batch later.
        runtime.addEventListener(this);
        this.sw = sw;
        this.vueltoMax = vueltoMax; 
    }
    
    public boolean authorize(List<Tender> tenders)
    {
        if (!super.authorize(tenders)) return false;
        RunTime runtime = RunTime.get();
        Tender tender = tenders.get(0); //assume solo un tender
        // Maps the first tender to its configured Cobro Presto code, which is sent as tipoPago;
        // the code is 0 when no CobroPrestoTenderConvertion entry matches.
        tipo = SwitchConfig.getInstance().getCobroPrestoTenderCode(tender);
        Log.group(getClass()).info("Entering authorize");
        boolean rta = false;
        String nroTarjeta = sw.getNroTarjeta();
        long monto = sw.getAmount();
        Transaction trx;
        SwitchUtil.setContextData();
        try
        {
            // Lider MasterCard cards go to the masterPresto server, and option 2 switches the
            // transaction from O4 to O4EECC; any other card uses presto/O4.
            if (sw.isLiderMasterCard())
            {
                String serverName = "masterPresto";                
                String trxName = "O4";            
                if (sw.getOpcionLiderMasterCard() == 2)
                {
                    trxName = "O4EECC";
                }
                trx = Transaction.makeTransaction(serverName, trxName);
            }
            else
            {
                trx = Transaction.makeTransaction("presto", "O4");
            }  
            //calcula redondeo y vuelto a entregar al cliente
            calculateRoundingAndChangeDue(tenders);
            Data request = trx.getRequest();
            request.setValue("monto", monto);
            request.setValue("tipoPago", tipo);
            request.setValue("numTarj", SwitchUtil.getNroTarjeta(nroTarjeta));            
            // tipoCredito 62 is sent only when the MasterCard option is 0.
            if(sw.getOpcionLiderMasterCard() == 0)
            {
                request.setValue("tipoCredito", 62);
            }
            request.setValue("redondeoEfectivo", redondeo);
            request.setValue("vueltoEfectivo", vuelto);
            // The batch opened here stays pending until onEvent confirms it or cancelTransaction
            // cancels it.
            SwitchPago.handler.beginBatch();
            SwitchUtil.showWarningMessage(SwitchConst.SW_ESPERANDO_RESPUESTA);
            int rc = trx.execute();
            SwitchUtil.clearWarningMessage();
            Log.group(getClass()).info("Transaction Ok, " + (rc == 1) + " rc = " + rc);
            Data response = trx.getResponse();
            // Approval needs both rc == 1 and codResp 0; any other outcome leaves rta false and
            // shows glosaRechazo on the panel.
            if (rc == 1)
            {
                int respuesta = response.getIntValue("codResp");
                if (respuesta == 0)
                {
                    rta = true;
                    runtime.transaction.addDataEntryValue(
                        new InputResult("AUTORI", response.getStringValue("codAut")));
                    // NUT, cartera type, account number and pan are stored only when present in
                    // the response; pan is saved under SWKENT.
                    if (response.getStringValue("NUT") != null)                    
                        runtime.transaction.addDataEntryValue(
                            new InputResult("AUTNUT", response.getStringValue("NUT")));                    
                    if (response.getStringValue("flagTipoCartera") != null)                    
                        runtime.transaction.addDataEntryValue(
                            new InputResult("TIPCAR", response.getStringValue("flagTipoCartera")));
                    if (response.getStringValue("numeroCuenta") != null)                    
                        runtime.transaction.addDataEntryValue(
                            new InputResult("NROCTA", response.getStringValue("numeroCuenta")));                    
                    if (response.getStringValue("pan") != null)                    
                        runtime.transaction.addDataEntryValue(
                            new InputResult("SWKENT", response.getStringValue("pan")));
                }
                else
                {                    
                    runtime.panel.clearLink(response.getStringValue("glosaRechazo"), 1);
                }
            }
            else
            {                
                runtime.panel.clearLink(response.getStringValue("glosaRechazo"), 1);                
            }
        }
        catch (Exception e)
        {
            // On any exception the waiting message is cleared and false is returned without a
            // panel message.
            SwitchUtil.clearWarningMessage();
            Log.stackTrace(Level.ERROR, getClass(), e);
            Log.group(getClass()).info("ERROR CONSULTA");
        }
        return rta;
    }
    
    /**
     * vuelto is the absolute change due, and redondeo is the negated sum of each tender's rounding
     * plus internal rounding; for example, a tender with rounding 3 and internal rounding -1 adds
     * -2.
     */
    private void calculateRoundingAndChangeDue(List<Tender> tenders)
    {
        com.norsarel.asr.Transaction tran = RunTime.get().transaction;
        vuelto = Math.abs(tran.getChangeDue());
        redondeo = 0;
        Tender tender;

        for (int i = 0; i < tenders.size(); ++i)
        {
            tender =  tenders.get(i);
            long tenderRounding = tender.getTenderRounding();
            long tenderInternalRounding = tender.getTenderInternalRounding();
            if ( (tenderRounding + tenderInternalRounding) != 0)
            redondeo += -(tenderRounding + tenderInternalRounding);
        }
    }
    
    /**
     * Ends the transaction and discards the pending switch batch; it reports true in every case.
     */
    public boolean cancelTransaction()
    {
        super.cancelTransaction();
        endTransaction();
        SwitchPago.handler.cancelBatch();
        return true;
    }
    
    public boolean validate(Tender tender)
    {
        boolean retVal = false;
        if (super.validate(tender))
        {
            // If the tenders don't all share this tender's code, the last one is removed and
            // validation fails.
            if ((numberTenders(tender.getTenderCode()) != size()))
            {
                super.removeLast();
            }
            else
            {
                // Cash (code 1) must be confirmed with key code 13; otherwise the panel asks for a
                // value and validation fails.
                if (tender.getTenderCode() == 1) //todo:centralizar ese numero
                { // es pago efectivo
                    if (Action.input.getKey() != 13)
                    {
                        RunTime.get().panel.clearLink("DEBE INGRESAR VALOR", 1);
                        return retVal;
                    }
                }

                long enteredAmt = tender.getAmt();
                long totalAmt = RunTime.get().transaction.getAmt();
                // rounding is the gap between the total and its rounded value for this tender; for
                // example, a total of 1234 rounded by the configuration to 1230 gives 4, so
                // entering 1230 covers the total.
                long rounding = RunTime.get().transaction.getAmt() -
                         ClaConfiguration.tenderRound(tender.getTenderCode(),
                    RunTime.get().transaction.getAmt());
                if ( (enteredAmt + rounding)  < totalAmt)
                {
                    // A zero amount on a non-cash tender passes as it is; any other shortfall
                    // shows a message and clears all tenders.
                    if ( (enteredAmt == 0) && (tender.getTenderCode() != 1))
                    {
                      retVal = true;
                    }
                    else
                    {
                        RunTime.get().panel.clearLink("MONTO DIGITADO DEBE SER MAYOR O IGUAL AL MONTO A PAGAR", 1);
                        clearTenders();                        
                    }
                }
                else if ( (enteredAmt + rounding) >= totalAmt)
                {
                    // Local change, not the field; for example, entering 2000 with rounding 4 on a
                    // total of 1234 gives 770, which is rejected if above vueltoMax.
                    long vuelto = enteredAmt + rounding - totalAmt;
                    if (vuelto > vueltoMax)
                    {
                        RunTime.get().panel.clearLink("VUELTO EXCEDIDO", 1);
                    }
                    else
                    {
                        retVal = true;
                    }
                }
            }
        }
        return retVal;
    }

    public Object onEvent(Object source, String name, Object value)
    {
        // Reacts only while this transaction is open, and value must be a Boolean; false records
        // the amount in registry slot S_REG_C_ROA, ends the transaction and confirms the batch.
        if (ActionEvent.ALMOST_COMMITED_TRANSACTION_1.equals(name) && isOpen()) //todo. externalizar.
        {
            if (!((Boolean) value).booleanValue())
            {
                RunTime.get().registry.add(S_REG_C_ROA, 1, 1, RunTime.get().transaction.getAmt());
                endTransaction();
                SwitchPago.handler.confirmBatch();
            }
        }
        return null;
    }
}
