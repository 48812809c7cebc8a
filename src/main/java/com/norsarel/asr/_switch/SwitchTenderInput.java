/*
 * Drives a Switch tender step of data entry. executeInput picks a read or create path from the
 * input ID prefix, delegates to the subclass readTender or createTender, and on success attaches
 * the shared Payment to the current item as its authorization object. The tender and the two
 * manual-entry flags are static, so every instance and subclass shares them, and a CreateTender
 * step works on whatever Payment an earlier step left. setContext stamps operator and ticket
 * numbers on a Payment, requierePlanes walks the cashier through plan and instalment menus, and
 * createInstance builds objects by class name for subclasses.
 */
package com.norsarel.asr._switch;

import com.norsarel.asr.DataEntryMenuInput;
import com.norsarel.asr.DataEntryUtils;
import com.norsarel.asr.InputDataEntry;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;
import com.norsarel.switchclient.payments.Payment;
import com.norsarel.switchclient.payments.PaymentException;
import com.norsarel.switchclient.payments.PlanOfPayment;

import java.lang.reflect.Constructor;
import java.util.List;

import org.apache.log4j.Level;

/**
 * Clase Base para manejo de pago via Switch.
 *
 */
public abstract class SwitchTenderInput extends InputDataEntry{

    /**
     * A subclass can set this during readTender to let a failed read fall back to manual entry; it
     * is reset at construction and at the start of each executeInput.
     */
    protected static boolean permiteIngresoManual = false;
    /**
     * True only after a failed read that was allowed to fall back; addResults turns it into the
     * MANUAL result.
     */
    private static boolean ingresoManual = false;
    /**
     * Payment shared by all instances: cleared at the start of each ReadTender step and on any
     * failed step, then read by later steps.
     */
    protected static Payment tender;


    public SwitchTenderInput(String ID, Integer inputOrder) {
        super(ID, inputOrder);
        permiteIngresoManual = false;
        ingresoManual = false;
    }

    /**
     * A false return fails the step unless permiteIngresoManual is true by the time it returns.
     */
    protected abstract boolean readTender(RunTime runtime, Item tenderItem, List<InputResult> results);

    /**
     * A false return clears tender and fails the step.
     */
    protected abstract boolean createTender(RunTime runtime, Item tenderItem, List<InputResult> actionResultList);

    @Override
    public void addResults(List<InputResult> actionResultList) {
        // Adds MANUAL=true only when the last executeInput fell back to manual entry.
        if(ingresoManual){
            actionResultList.add(new InputResult("MANUAL", "true", false));
        }
    }

    /**
     * Returns true when the tender was read or created, or when a failed read may fall back to
     * manual entry; returns false on failure or on an ID that starts with neither prefix.
     */
    public boolean executeInput(List<InputResult> actionResultList, Item currItem) {
        permiteIngresoManual = false;
        ingresoManual = false;
        Log.group(getClass()).info("Execute Input");
        if (getID().startsWith("ReadTender")) {
            // Cleared first so that a Payment from an earlier step is not attached if the subclass
            // sets none.
            tender = null;
            Log.group(getClass()).info("ReadTender");
            if (!readTender(RunTime.get(), currItem, actionResultList)) {
                // The manual fallback returns true before the item gets an authorization object.
                if(permiteIngresoManual){
                    ingresoManual = true;
                    return true;
                }
                tender = null;
                return false;
            }
        } else if (getID().startsWith("CreateTender")) {
            Log.group(getClass()).info("CreateTender");
            // Tender is not reset here: createTender works with the Payment left by an earlier
            // step.
            if (!createTender(RunTime.get(), currItem, actionResultList)) {
                Log.group(getClass()).info("Tender not created");
                tender = null;
                return false;
            }
        } else {
            Log.group(getClass()).error("Action not recognized");
            return false;
        }

        if(tender != null) {
            Log.group(getClass()).info("Setting Autorization Object: " + tender.getClass());
        }
        // Runs after either successful path; tender may still be null, which skips the log line
        // but is still set on the item.
        currItem.setAutorizationObject(tender);
        return true;
    }

    /**
     * Fills NumeroOperador, NumeroBoleta and NumeroTransaccion from the runtime terminal and
     * transaction.
     */
    public void setContext(Payment tender, RunTime runtime) {

        //Se setea el número del cajero
        tender.setValue("NumeroOperador", runtime.terminal.getCheckerNumber());
        //Si estoy en una venta de ticket, seteo el numero de ticket fiscal. Si no, seteo el numero de ticket de venta
        if (runtime.transaction.isTicketSalesTransaction()) {
            tender.setValue("NumeroBoleta", runtime.transaction.getTranFiscal());
        } else {
            tender.setValue("NumeroBoleta", runtime.terminal.getTransactionNumber());
        }
        // Always the terminal transaction number, even on ticket sales where NumeroBoleta holds
        // the fiscal number instead.
        tender.setValue("NumeroTransaccion", runtime.terminal.getTransactionNumber());
    }

    /**
     * Returns true when no plan choice is needed or when a plan and an instalment count were
     * chosen. Returns false when a menu is declined, an index is out of range or an exception
     * occurs. Success can set the plan, NumeroCuotas and MontoCuota on the tender, and add INTRST
     * and CUOTA entries to tenderItem.
     */
    public static boolean requierePlanes(Payment tender, RunTime runtime, Item tenderItem) {

        if (tender.hasPlans()) {
            PlanOfPayment[] list = null;
            list = tender.getPlanOfPayment();

            try {
                // A null list throws here and ends in the generic catch, so the method returns
                // false.
                if (list.length <= 0) {
                    return true;
                }

                // Labels and indices are joined with ';' and split back, so a description
                // containing ';' would shift labels against indices. For example, plans "A" and
                // "B" give labels {A,B} and results {0,1}.
                String data = "";
                String result = "";
                for (int i = 0; i < list.length; i++) {
                    data += list[i].getDescription() + ";";
                    result += i + ";";
                }

                DataEntryMenuInput menu = DataEntryUtils.createMenuInput("TIPO CUOTA", "TIPO CUOTA", "OPCION", data.split(";"), result.split(";"));

                if (menu.execute()) {
                    // The text before the first '|' of the menu result is the plan index, so
                    // "1|..." selects list[1].
                    int plan = Integer.parseInt(menu.getResult().split("\\|")[0]);
                    if (plan >= 0 && plan < list.length) {
                        tender.setPlan(list[plan]);
                        // A PaymentException from these calls is caught below and its message is
                        // shown on the panel.
                        tender.checkInput();
                        if (list[plan].getQuotasNumber() == null || list[plan].getQuotasNumber().length <= 0) {
                            return true;
                        }
                        int[] quotas = list[plan].getQuotasNumber();
                        long[] amounts = list[plan].getQuotasAmount();
                        if (quotas.length <= 0) {
                            return true;
                        }
                        // With a single instalment option no menu is shown and index 0 is used;
                        // with several, -1 makes a declined menu fail the range check.
                        int cuota = 0;
                        if (quotas.length > 1) {
                            cuota = -1;
                            data = "";
                            result = "";
                            if(quotas != null){
                                Log.group(SwitchTenderInput.class).info("Quotas Size = " + quotas.length);
                            }
                            if(amounts != null){
                                Log.group(SwitchTenderInput.class).info("Amounts Size = " + amounts.length);
                            }
                            for (int i = 0; i < quotas.length; i++) {
                                // Amounts are optional for each index: quotas {3,6} with amounts
                                // {1000} give the labels "3 cuotas de $ 1000" and "6 cuotas".
                                if(amounts != null && amounts.length > 0 && i < amounts.length) {
                                    Log.group(SwitchTenderInput.class).info("Quotas Size = " + amounts.length);
                                    data += quotas[i] + " cuotas de $ " + amounts[i] + ";";
                                }else{
                                    data += quotas[i] + " cuotas;";
                                }
                                result += i + ";";
                            }

                            menu = DataEntryUtils.createMenuInput("CUOTA", "CUOTA", "OPCION", data.split(";"), result.split(";"));
                            if (menu.execute()) {
                                cuota = Integer.parseInt(menu.getResult().split("\\|")[0]);
                            }
                        }
                        Log.group(SwitchTenderInput.class).info("Cuota Index = " + cuota);
                        if (cuota >= 0 && cuota < quotas.length) {
                            tenderItem.addDataEntryValue(new InputResult("INTRST", ""+list[plan].getInterest()));
                            tenderItem.addDataEntryValue(new InputResult("CUOTA", ""+quotas[cuota]));
                            tender.setValue("NumeroCuotas", quotas[cuota]);
                            // MontoCuota is set only for a positive amount at the same index. In
                            // the example above, choosing 6 sets NumeroCuotas to 6 but sets no
                            // MontoCuota.
                            if (amounts != null && cuota >= 0 && cuota < amounts.length && amounts.length > 0 && amounts[cuota] > 0) {
                                tender.setValue("MontoCuota", amounts[cuota]);
                            }

                            return true;
                        } else {
                            Log.group(SwitchTenderInput.class).error("Error en cuotas");
                        }
                    } else {
                        Log.group(SwitchTenderInput.class).error("Error en planes");
                    }
                }
            } catch (PaymentException e) {
                Log.group(SwitchTenderInput.class).info(e);
                // Shows the payment error on the panel; the method then returns false.
                runtime.panel.clearLink(e.getMessage(), 1);
            } catch (Exception e) {
                Log.group(SwitchTenderInput.class).info(e);
            }
            Log.group(SwitchTenderInput.class).info("Planes no selecionado");
            return false;
        } else {
            return true;
        }
    }


    /**
     * Returns null for a null or empty name; otherwise loads the class and calls its public
     * no-argument constructor.
     */
    protected Object createInstance(String className) throws PaymentException {
        Object instance = null;

        if (className != null && className.length() != 0) {
            try {
                Class classInputClass = Class.forName(className);
                Class[] params = {};
                Object[] args = {};
                Constructor ctor = classInputClass.getConstructor(params);
                instance = ctor.newInstance(args);
            } catch (Exception e) {
                // A PaymentException is rethrown; any other failure is logged with its stack trace
                // and null is returned.
                if(e instanceof PaymentException){
                    throw (PaymentException) e;
                }
                Log.stackTrace(Level.ERROR, getClass(), "While creating instance of class " + className, e);

            }
            return instance;
        } else {
            return null;
        }
    }

}
