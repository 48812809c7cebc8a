/*
 * Activates gift cards through the switch client. The nested Authorization does the work: query
 * builds a request from the item's data entries and runs it, and on a zero ResponseCode it adds
 * the activated amount to total and stores the switch transaction on the item. authorize then
 * publishes the parent's items for printing. The constructor sets the static parent that
 * Authorization uses for error messages, so the most recently built action supplies them. init
 * resets total to 0.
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
 * @brief Action para activar una giftcard con el switch
 */
public class ActionActivarGiftCard extends ActionMisc implements IEventAction, IEventListener {

    // ERRORES
    public static final ErrorMessage SWITCH_OFFILE = new ErrorMessage(100, "SWITCH OFFLINE");
    public static final ErrorMessage GIFTCARD_NO_VALIDA = new ErrorMessage(101, "GIFTCARD NO VALIDA");

    /**
     * Objeto encargado de gestionar la autorizacion del producto
     */
    public static class Authorization extends ActionMiscAuthorizeStub implements IActionMiscAuthorize {

        /**
         * Referencia a la action padre
         */
        private static ActionActivarGiftCard parent;

        /**
         * Total acumulado de las activaciones
         */
        public long total;

        public void init() {
            total = 0;
        }

        public long getTotalTransactionAmount() {
            return total;
        }

        @Override
        public SimpleEventResponse authorize(RunTime runtime, Item item) {
            // Only publishes the parent's item list under ITEM_LIST_GIFCARDS and returns null, the
            // same value query returns on success.
            RunTime.printData.put("ITEM_LIST_GIFCARDS", parent.getItems());
            return null;
        }

        public boolean commit(RunTime runtime, Item item) {
            return true;
        }

        @Override
        public SimpleEventResponse query(RunTime runtime, Item item) {

            try {

                // 1.- Determina si hay monto ingresado
                boolean conCarga = !item.existsDataEntry("MONTO");
                Log.group(this.getClass()).info("Query Activar GiftCard Con Carga=" + conCarga);

                // 2.- La transaccion que se ejecuta
                SwitchClient switchClient = SwitchEventHandler.getInstance().getClient();
                // conCarga is true when no MONTO entry exists: ActivarGiftCard then runs and the
                // amount comes back in the response. With MONTO present, ActivarSinCargaGiftCard
                // runs and the entered amount is sent.
                Transaction switchTransaction = switchClient.createTransaction(conCarga ? "ActivarGiftCard" : "ActivarSinCargaGiftCard");
                ISwitchMessage switchMessage = switchTransaction.getRequest();

                // 3.- Opciones directamente desde el track II
                if (item.existsDataEntry("TRCKII"))
                    switchMessage.setValue("Track II Data", item.getDataEntry("TRCKII"));

                // 4.- Opciones desde numero de tarjeta
                if (item.existsDataEntry("NRO"))
                    switchMessage.setValue("Track II Data", item.getDataEntry("NRO"));

                // 5.- Monto a cargar
                if (!conCarga)
                    switchMessage.setValue("MONTO", item.getDataEntry("MONTO"));

                // 6.- Forma de identificación del cliente
                switchMessage.setValue("Pos Entry Mode", item.existsDataEntry("MANUAL") ? "01" : "02");

                // 7.- Ejecuta el request
                int rta = switchTransaction.execute();
                // NRO is set after TRCKII, so when both exist NRO is sent as Track II Data. An
                // entry named MANUAL selects entry mode 01, otherwise 02.
                Log.group(this.getClass()).info("rta switch: " + rta);
                // Any non-zero execute result is reported as SWITCH OFFLINE.
                if (rta == 0) {
                    // 8.- Obtiene la respuesta
                    ISwitchMessage response = switchTransaction.getResponse();

                    // A non-zero code becomes error 1000 plus the code: ResponseCode 14 gives
                    // error 1014, GIFTCARD NO VALIDA.
                    if (response.getIntValue("ResponseCode") == 0) {
                        // Without MONTO the amount is the switch's Monto. With MONTO it is the
                        // entered value read as an int, defaulting to 0.
                        long total = conCarga ? response.getLongValue("Monto") : item.getDataEntryAsInt("MONTO", 0);
                        // Accumulates across successful queries until init runs again;
                        // getTotalTransactionAmount reports this sum.
                        this.total += total;
                        item.setAutorizationObject(switchTransaction);
                        addToDataCollect(item, total);
                        return null;
                    } else
                        return new SimpleEventResponse(7,
                                parent.getErrorMessage(
                                        new ErrorMessage(1000 + response.getIntValue("ResponseCode"), "GIFTCARD NO VALIDA")));

                } else
                    return new SimpleEventResponse(7, parent.getErrorMessage(SWITCH_OFFILE));

            } catch (TransactionException e) {
                // A TransactionException also puts SWITCH OFFLINE on the panel. Like any other
                // exception, it then falls through to the SERVICIO_FUERA_LINEA response below.
                Log.group(ActionActivarGiftCard.class).info(e);
                runtime.panel.clearLink(parent.getErrorMessage(SWITCH_OFFILE), 1);
            } catch (Exception e) {
                Log.stackTrace(Level.ERROR, ActionActivarGiftCard.class, e);
            }

            return new SimpleEventResponse(7, parent.getErrorMessage(SERVICIO_FUERA_LINEA));


        }

        private void addToDataCollect(Item item, long monto) {
        }
    }

    /**
     * Constructor basico
     */
    public ActionActivarGiftCard() {
        super(new Authorization(), null);
        // parent is static, so every Authorization reads its error messages from the action
        // constructed last.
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
