package com.norsarel.asr._switch;

import com.norsarel.asr.ActionMisc;
import com.norsarel.asr.IEventAction;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.InputResult;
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
 * Action encargada de realizar la consulta de giftcard
 */
public class ActionConsultaGiftCard extends ActionMisc implements IEventAction, IEventListener {

    /**
     * Constantes de error
     */
    public static final ErrorMessage SWITCH_OFFILE = new ErrorMessage(100, "SWITCH OFFLINE");
    public static final ErrorMessage GIFTCARD_NO_VALIDA = new ErrorMessage(101, "GIFTCARD NO VALIDA");


    /**
     * Objeto encargado de gestionar la autorizacion de la tarjeta
     */
    public static class Authorization extends ActionMiscAuthorizeStub implements IActionMiscAuthorize {

        /**
         * Referencia a la action padre
         */
        private static ActionConsultaGiftCard parent;

        @Override
        public SimpleEventResponse authorize(RunTime runtime, Item item) {


            try {
                // Records a CONSUL data entry on the transaction before the switch is contacted,
                // so it stays even if the query fails.
                runtime.transaction.addDataEntryValue(new InputResult("CONSUL",""));

                // 1.- La transaccion que se ejecuta
                SwitchClient switchClient = SwitchEventHandler.getInstance().getClient();
                Transaction switchTransaction = switchClient.createTransaction("ConsultaGiftCard");
                ISwitchMessage switchMessage = switchTransaction.getRequest();

                // 2.- Opciones directamente desde el track II
                if (item.existsDataEntry("TRCKII"))
                    switchMessage.setValue("Track II Data", item.getDataEntry("TRCKII"));

                // 3.- Opciones desde numero de tarjeta
                if (item.existsDataEntry("NRO"))
                    switchMessage.setValue("Track II Data", item.getDataEntry("NRO"));

                // 4.- Forma de identificación del cliente
                switchMessage.setValue("Pos Entry Mode", item.existsDataEntry("MANUAL") ? "01" : "02");

                // 5.- Ejecuta el request
                int rta = switchTransaction.execute();

                Log.group(this.getClass()).info("rta switch: " + rta);
                if (rta == 0) {

                    // 6.- Obtiene la respuesta
                    ISwitchMessage response = switchTransaction.getResponse();

                    // Only a response code of 0 shows the balance; any other code is reported as
                    // GIFTCARD NO VALIDA.
                    if (response.getIntValue("ResponseCode") == 0) {
                        // 7.- Muestra el saldo
                        runtime.panel.showMessage("SALDO GIFTCARD = $ " + response.getStringValue("Saldo"), 1, true);
                        return null;
                    } else
                        return new SimpleEventResponse(7, parent.getErrorMessage(GIFTCARD_NO_VALIDA));

                } else
                    return new SimpleEventResponse(7, parent.getErrorMessage(SWITCH_OFFILE));

            } catch (TransactionException e) {
                Log.group(ActionConsultaGiftCard.class).info(e);
                // Clears the link message shown on the panel, then returns the out-of-service
                // response.
                runtime.panel.clearLink(parent.getErrorMessage(SWITCH_OFFILE), 1);
            } catch (Exception e) {
                Log.stackTrace(Level.ERROR, ActionConsultaGiftCard.class, e);
            }

            return new SimpleEventResponse(7, parent.getErrorMessage(SERVICIO_FUERA_LINEA));
        }
    }

    /**
     * Constructor basico
     */
    public ActionConsultaGiftCard() {
        super(new Authorization(), null);
        // The constructor sets the static parent, so the last instance built provides the error
        // messages.
        Authorization.parent = this;
    }

    /**
     * Configura la action desde el xml
     */
    @Override
    public void configure(final String uri, final Attributes attributes, final String variableName) {
        super.configure(uri, attributes, variableName);
    }
}
