/*
 * Charges a simple credit sale through the switch client inside Authorization.authorize. The
 * request gets card data, entry mode and the optional amount and RUT from the item's data entries,
 * then executes. A zero execute result together with a zero ResponseCode stores the switch
 * transaction in RunTime.printData under COBRO_CREDITO_SIMPLE and returns null. Every other
 * outcome returns a type-7 response. The constructor sets the static parent that supplies error
 * messages.
 */
package com.norsarel.asr._switch;

import com.norsarel.asr.ActionMisc;
import com.norsarel.asr.IEventAction;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.SimpleEventResponse;
import com.norsarel.jutils.Log;
import com.norsarel.switchclient.SwitchClient;
import com.norsarel.switchclient.TransactionException;
import com.norsarel.switchclient.payments.Transaction;
import com.norsarel.switchclient.sw.ISwitchMessage;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

/**
 * Esta action sirve para realizar la iteración de venta de credito simple con
 * el switch
 */
public class ActionCobroCreditoSimple extends ActionMisc implements IEventAction, IEventListener {

    // ERRORES
    public static final ErrorMessage SWITCH_OFFILE = new ErrorMessage(100, "SWITCH OFFLINE");


    /**
     * Objeto encargado de gestionar la autorizacion del producto
     */
    public static class Authorization extends ActionMiscAuthorizeStub implements IActionMiscAuthorize {

        /**
         * Referencia a la action padre
         */
        private static ActionCobroCreditoSimple parent;

        @Override
        public SimpleEventResponse authorize(RunTime runtime, Item item) {


            try {
                // 1.- La transaccion que se ejecuta
                SwitchClient switchClient = SwitchEventHandler.getInstance().getClient();
                // When both TRCKII and NRO are entered, NRO is written last and so is the value
                // sent as Track II Data. Monto and Rut are sent only when MONTO and RUT entries
                // exist.
                Transaction switchTransaction = switchClient.createTransaction("CobroCreditoSimple");
                ISwitchMessage switchMessage = switchTransaction.getRequest();

                // 2.- Opciones directamente desde el track II
                if (item.existsDataEntry("TRCKII"))
                    switchMessage.setValue("Track II Data", item.getDataEntry("TRCKII"));

                // 3.- Opciones desde numero de tarjeta
                if (item.existsDataEntry("NRO"))
                    switchMessage.setValue("Track II Data", item.getDataEntry("NRO"));

                // 4.- Forma de identificación del cliente
                switchMessage.setValue("Pos Entry Mode", item.existsDataEntry("MANUAL") ? "01" : "02");

                // 5.- Monto
                if (item.existsDataEntry("MONTO"))
                    switchMessage.setValue("Monto", item.getDataEntry("MONTO"));

                // 6.- RUT
                if (item.existsDataEntry("RUT"))
                    switchMessage.setValue("Rut", item.getDataEntry("RUT"));
                // 7.- Ejecuta el request
                int rta = switchTransaction.execute();

                // A failed execute and a non-zero ResponseCode both produce the SWITCH OFFLINE
                // error, so the caller cannot tell the two apart.
                Log.group(this.getClass()).info("rta switch: " + rta);
                if (rta == 0) {

                    // 8.- Obtiene la respuesta
                    ISwitchMessage response = switchTransaction.getResponse();

                    if (response.getIntValue("ResponseCode") == 0) {

                        // The successful switch transaction is kept in the shared print data for
                        // later printing steps to read by this key.
                        RunTime.printData.put("COBRO_CREDITO_SIMPLE", switchTransaction);

                        return null;
                    } else
                        return new SimpleEventResponse(7, parent.getErrorMessage(SWITCH_OFFILE));

                } else
                    return new SimpleEventResponse(7, parent.getErrorMessage(SWITCH_OFFILE));

            } catch (TransactionException e) {
                // A TransactionException shows SWITCH OFFLINE on the panel before falling through
                // to the final response. Other exceptions are only logged with their stack trace.
                Log.group(ActionCobroCreditoSimple.class).info(e);
                runtime.panel.clearLink(parent.getErrorMessage(SWITCH_OFFILE), 1);
            } catch (Exception e) {
                Log.stackTrace(Level.ERROR, ActionCobroCreditoSimple.class, e);
            }

            // Reached only after an exception; the caller gets the SERVICIO_FUERA_LINEA error with
            // type 7.
            return new SimpleEventResponse(7, parent.getErrorMessage(SERVICIO_FUERA_LINEA));


        }
    }

    /**
     * Constructor basico
     */
    public ActionCobroCreditoSimple() {
        super(new Authorization(), null);
        // parent is static, so the action constructed last supplies the error messages for every
        // Authorization of this class.
        Authorization.parent = this;
    }

    /**
     * Configura la Action desde el xml
     */
    @Override
    public void configure(final String uri, final Attributes attributes, final String variableName) {
        super.configure(uri, attributes, variableName);
    }

}
