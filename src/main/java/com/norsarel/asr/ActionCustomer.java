/*
 * Resolves the customer for an invoice or an imported transaction and copies that customer's
 * fields into the transaction's data entry values. A customer is looked up first through the CEM
 * loyalty connection that LoyaltyFactory opens, then through the local customer-entry action, and
 * finally by asking for a name or using a blank one, depending on the flags that configure fills
 * in. action0 reads a type and code and hands them to customerLookup, action1 renames the current
 * customer and sends the new trade name to CEM, and action2 passes the last CEM customer to
 * ActionAddCustomer and then clears it. onEvent runs the same lookup chain while validating an
 * imported transaction, and after a finalized transaction it posts the configured keys. The field
 * customerDataFromCEM is shared across these steps: customerLookup sets it, and action2 and the
 * finalized-transaction branch of onEvent read it.
 */
package com.norsarel.asr;

import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Log;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class ActionCustomer extends ActionStub implements IEventAction, IEventListener {
    /**
     * Carries the numeric CEM error code next to the message, which ends with the code in
     * parentheses, for example "NOT FOUND (5)". In this class the code -1 marks a failed
     * connection, and callers treat it as offline rather than as a rejected customer.
     */
    private static class CemException extends Exception {
        private final int errorCode;

        public CemException(Integer errorCode, String errorMessage) {
            super(errorMessage + " (" + errorCode + ")");
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * The spec value that makes startInvoiceTransaction receive true; any other spec passes false.
     */
    private final static int SIMPLE_INVOICE = 1;
    private static final String DEFAULT_NO_CUSTOMER_ERROR_MSG = "NO CUSTOMER PRESENT";

    /**
     * Read only while validating an import of the "NotaCreditoLibre" relationship when the
     * customer prompt was cancelled; with false, that import skips customer validation.
     */
    private boolean configCustomerMandatoryInNcFree = true;
    /**
     * configDataEntry is the prompt for the client number during import validation;
     * configDataEntryIdCem is the prompt that yields CODE and TYPE in action0.
     */
    private int configDataEntry, configDataEntryIdCem;
    private String configUrlCem;
    private boolean configTrxValidateCemFirst, configTryLocalIfCemFailed;
    /**
     * Set only together with TrxValidateCemFirst, from its "type" attribute, so it stays null when
     * that element is not configured; it is the document type for import queries and for addToCem.
     */
    private Integer configCemDefaultType;
    private boolean configAskForNameIfOfflineOrError;
    private boolean configUseBlankNameIfOfflineOrError = false;
    private boolean configMultiAddressesEnabled;
    private boolean configUpdateCLU;
    private int configDataEntryName;
    private String configNoCustomerErrorMsg = DEFAULT_NO_CUSTOMER_ERROR_MSG;

    /**
     * Each of these holds the ID of a transaction data entry that receives one customer field;
     * null means that field is not written. Each one is set by the configure element of the same
     * name.
     */
    private String writeCustomerNameOnIDCWithID = null, writeCustomerDocTypeOnIDCWithID = null, writeCustomerDocNumOnIDCWithID = null;
    private String writeCustomerAddressOnIDCWithID = null;
    private String writeCustomerNumberOnIDCWithID = null;
    private String writeCustomerCompanyOnIDCWithID = null;
    private String writeCustomerDistrictOnIDCWithID = null;
    private String writeCustomerStateOnIDCWithID = null;
    private String writeCustomerCityOnIDCWithID = null;
    private String writeCustomerTaxPayerConditionOnIDCWithID = null;
    private String writeCustomerMailOnIDCWithID = null;
    private String writeCustomerChargeAccountOnIDCWithID = null;

    /**
     * Key codes posted one by one after a finalized transaction when configUpdateCLU is on.
     */
    private List<Integer> keysActionCustomer;

    /**
     * The customer that customerLookup obtained from invoiceCustomerQuery, which can be the
     * blank-name customer when the connection failed; action2 clears it.
     */
    private CustomerData customerDataFromCEM;

    /**
     * Always returns ok; the outcome reaches the caller only through the event's goto. TYPE goes
     * through Integer.valueOf, so a non-numeric entry throws NumberFormatException, and CODE is
     * trimmed before the lookup starts an invoice transaction.
     */
    public ErrorCode action0(Event event, RunTime runtime, int spec) {
        DataEntry de = runtime.dataEntryMgr.getDataEntry(configDataEntryIdCem);
        Item item = Item.create();
        if (de.execute(item)) {
            String code = item.getDataEntry("CODE");
            Integer type = Integer.valueOf(item.getDataEntry("TYPE"));
            code = code.trim(); // remove leading/trailing spaces
            customerLookup(event, runtime, spec, type, code, true);
        } else {
            event.setGotoAlter(); // cancel execution.
        }
        return ErrorCode.ok();
    }

    /**
     * Three fallback stages decided by flags. CEM success clears tryLocal. A RemoteException, or a
     * CemException with code -1, keeps tryLocal and sets offline. Any other CEM error code clears
     * tryLocal, so the local lookup is skipped. Example: CEM answers code 5, so the message is
     * shown, the event goes to alter, the local lookup is skipped, and with
     * AskForNameIfOfflineOrError the name prompt runs with offline false, which also registers the
     * customer in CEM. Returns true when any stage produced a customer.
     */
    public boolean customerLookup(Event event, RunTime runtime, int spec, Integer type, String code, boolean startInvoiceTrx) {
        boolean success = false, tryLocal = true, offline = false;

        try {
            // Passing true allows the address-selection menu when multi-address support is on.
            CustomerData customer = invoiceCustomerQuery(type, code, true);
            customerDataFromCEM = customer;
            runtime.transaction.setCustomer(customer);
            // startInvoiceTrx affects only this CEM branch; the local and name-prompt branches
            // below always start an invoice transaction.
            if (startInvoiceTrx) {
                runtime.transaction.startInvoiceTransaction(spec == SIMPLE_INVOICE);
            }

            writeCustomerName(runtime, customer);
            // The document number and type are written only when the CEM customer carries a
            // document number; the remaining IDC fields are written either way.
            if (customer.getDocumentNumber() != null) {
                writeCustomerDocNum(runtime, customer);
                writeCustomerDocType(runtime, customer);
            }
            writeAdditionalCustomerInfo(runtime, customer);
            tryLocal = false;
            success = true;
        } catch (RemoteException e) {
            // A remote failure counts as offline, so the local lookup may run next and a later
            // name prompt will not try to add the customer to CEM.
            runtime.panel.clearLink("FUERA DE SERVICIO", 1);
            event.setGotoAlter();
            offline = true;
        } catch (CemException e) {
            runtime.panel.clearLink(e.getMessage(), 1);
            event.setGotoAlter();
            if (e.getErrorCode() == -1) {
                offline = true;
            } else {
                tryLocal = false;
            }
        }

        // The code is fed in as keyboard input before the local customer-entry action runs with
        // the argument 100; on success the fields are taken from runtime.customer rather than from
        // a CEM result.
        if (tryLocal && configTryLocalIfCemFailed) {
            runtime.enterKeyboardData(code);
            ErrorCode rta = Actions.doCustomerEnter(100);
            if (rta.isFailed()) {
                runtime.panel.clearLink("CLIENTE INEXISTENTE", 1);
                event.setGotoAlter();
            } else {
                event.setGotoNext();
                runtime.transaction.startInvoiceTransaction(spec == SIMPLE_INVOICE);

                writeCustomerName(runtime, runtime.customer);
                writeCustomerDocNum(runtime, runtime.customer);
                writeCustomerDocType(runtime, runtime.customer);
                writeAdditionalCustomerInfo(runtime, runtime.customer);
                success = true;
            }
        }

        // When both fallbacks are configured, asking for a name wins over the blank name; the
        // blank name never fails, so it always ends in the next branch.
        if (!success && configAskForNameIfOfflineOrError) {
            if (askForNameAndAddToCem(runtime, spec, code, offline)) {
                event.setGotoNext();
                success = true;
            } else {
                event.setGotoAlter();
            }
        } else if (!success && configUseBlankNameIfOfflineOrError) {
            useBlankName(runtime, spec, code);
            event.setGotoNext();
            success = true;
        }

        return success;
    }


    /**
     * Needs a transaction that already has a customer; otherwise the configured message is shown.
     * The new name is applied to the transaction customer, to the IDC fields, to the printout and
     * to the fiscal tax ID before CEM is contacted, so a CEM failure leaves those local changes in
     * place.
     */
    public ErrorCode action1(Event event, RunTime runtime, int spec) {
        if (!runtime.transaction.isAnyCustomerTransaction()) {
            runtime.panel.clearLink(configNoCustomerErrorMsg, 1);
            event.setGotoAlter();
            return ErrorCode.ok();
        }

        DataEntry dataEntry = runtime.dataEntryMgr.getDataEntry(configDataEntryName);
        Item item = Item.create();
        boolean executed = dataEntry.execute(item);
        if (!executed) {
            event.setGotoAlter();
            return ErrorCode.ok();
        }

        String name = item.getDataEntry("CUNAME");
        CustomerData customer = runtime.transaction.getCustomer();
        // The renamed customer is stored back on the transaction before the IDC fields are
        // rewritten from it.
        customer.setName(name);
        runtime.transaction.setCustomer(customer);
        writeCustomerToIdc(runtime, customer);
        GdCusto.printCustomerData();
        Fiscal.getInstance().setTaxID();

        boolean success = false;
        boolean offline = false;
        try {
            updateInvoiceCustomerTradeName(customer.getDocumentType(), customer.getDocumentNumber(), name);
            success = true;
        } catch (RemoteException e) {
            runtime.panel.clearLink("FUERA DE SERVICIO", 1);
            event.setGotoAlter();
            offline = true;
        } catch (CemException e) {
            runtime.panel.clearLink(e.getMessage(), 1);
            event.setGotoAlter();
        }
        // Only the offline case leads to an action here; when CEM returns an error code, the name
        // is not sent again.
        if (!success) {
            updateTradeNameToCem(runtime, customer.getDocumentType(), customer.getDocumentNumber(), name, offline);
        }

        return ErrorCode.ok();
    }

    /**
     * The stored CEM customer is cleared even when ActionAddCustomer is not registered, so the
     * next transaction cannot reuse it. The value is cast to CustomerCla before it is handed over.
     */
    public ErrorCode action2(Event event, RunTime runtime, int spec) {
        ActionAddCustomer actionAddCustomer = (ActionAddCustomer) Action.get(ActionAddCustomer.class);
        if (actionAddCustomer != null && customerDataFromCEM != null) {
            actionAddCustomer.writeIDCfromCEM(runtime, (CustomerCla) customerDataFromCEM);
        }
        customerDataFromCEM = null;
        return ErrorCode.ok();
    }

    private CustomerData useBlankName(RunTime runtime, int spec, String code) {
        return useBlankName(runtime, spec, code, true);
    }
    /**
     * Builds a placeholder customer whose number and document number are both the code and whose
     * name is a single space, which the IDC name write trims to an empty string. With startTx
     * false, as during import validation and inside invoiceCustomerQuery, no invoice is started
     * and no name is written, but the customer is still set on the transaction and the document
     * number is still written.
     */
    private CustomerData useBlankName(RunTime runtime, int spec, String code, boolean startTx) {
        CustomerData customer = CustomerData.create();
        customer.setNumber(code);
        customer.setName(" ");
        customer.setDocumentNumber(code);
        runtime.transaction.setCustomer(customer);
        if (startTx) {
            runtime.transaction.startInvoiceTransaction(spec == SIMPLE_INVOICE);
            writeCustomerName(runtime, customer);
        }
        writeCustomerDocNum(runtime, customer);
        return customer;
    }

    /**
     * Returns false only when the name prompt is cancelled. Otherwise it builds a customer from
     * the code and the entered name, starts the invoice, writes every IDC field, and when CEM was
     * reachable registers the customer there through ActionAddCustomer.addToCem. The registration
     * uses the default type and a response object whose only filled field is the trade name, in
     * the namespace given here.
     */
    private boolean askForNameAndAddToCem(RunTime runtime, int spec, String code, boolean offline) {
        final String namespaceUri = "http://loyalty.cem.norsarel.com/xsd";
        boolean success = false;
        DataEntry dataEntry = runtime.dataEntryMgr.getDataEntry(configDataEntryName);
        Item item = Item.create();
        if (dataEntry.execute(item)) {
            String name = item.getDataEntry("CUNAME");
            CustomerData customer = CustomerData.create();
            customer.setNumber(code);
            customer.setName(name);
            runtime.transaction.setCustomer(customer);
            customer.setDocumentNumber(code);
            runtime.transaction.startInvoiceTransaction(spec == SIMPLE_INVOICE);
            writeCustomerToIdc(runtime, customer);
            if (!offline) {
                ActionAddCustomer actionAddCustomer = (ActionAddCustomer) Action.get(
                        ActionAddCustomer.class);
                ILoyaltyConnection.IInvoiceCustomerQueryResponse customerData = LoyaltyFactory.createInvoiceCustomerQueryResponse();
                customerData.setTradeName(new JAXBElement<>(new QName(namespaceUri,
                        "tradeName"), String.class, name));
                actionAddCustomer.addToCem(runtime, configCemDefaultType, code, customerData);
            }
            success = true;
        }
        return success;
    }

    /**
     * Same customer construction as askForNameAndAddToCem, but it starts no invoice and does not
     * contact CEM; import validation uses it, and a cancelled prompt leaves the transaction
     * unchanged.
     */
    private void askForNameOffline(RunTime runtime, String code) {
        DataEntry dataEntry = runtime.dataEntryMgr.getDataEntry(configDataEntryName);
        Item item = Item.create();
        if (dataEntry.execute(item)) {
            String name = item.getDataEntry("CUNAME");
            CustomerData customer = CustomerData.create();
            customer.setNumber(code);
            customer.setName(name);
            runtime.transaction.setCustomer(customer);
            customer.setDocumentNumber(code);
            writeCustomerToIdc(runtime, customer);
        }
    }

    /**
     * Acts only when the direct update failed with a RemoteException; it then hands the rename to
     * ActionAddCustomer.
     */
    private void updateTradeNameToCem(RunTime runtime, int type, String code, String name, boolean offline) {
        if (offline) {
            Integer idType = (type);
            ActionAddCustomer actionAddCustomer = (ActionAddCustomer) Action.get(
                    ActionAddCustomer.class);
            actionAddCustomer.updateTradeNameToCem(runtime, idType, code, name);
        }
    }


    // IEventListener
    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent actionEvent,
                                 Object value) {

        // Opens the default loyalty connection factory, with no version, when the POS starts.
        if (actionEvent.equals(ActionEvent.INIT_POS_1)) {
            // crea loyaltyConnect por defecto
            LoyaltyFactory.create(null);
        }

        // Gets the client number from the import records, or else from the prompt pre-filled with
        // the import's data entry values, and then validates it. Validation goes through CEM first
        // when TrxValidateCemFirst is set, and through the local customer entry otherwise or as a
        // fallback.
        if (actionEvent.equals(ActionEvent.IMPORT_TRX_VALIDATE)) {
            boolean cancelInput = false;
            final TxRelationship.ImportData data = (TxRelationship.ImportData) value;
            String customer = data.getCustomerFromRecords();
            if (customer == null) {

                // Si no viene en los records pedir el numero de cliente.
                DataEntry input = DataEntryMgr.getInstance().getDataEntry(configDataEntry);
                Item item = Item.create();
                if (data.dataEntryList != null) {
                    item.addDataEntryValues(data.dataEntryList);
                }
                if (input.execute(item)) {
                    data.setCustomer(item.getDataEntry("CLIENT"));
                } else {
                    // This is the one case that returns null instead of an EventResponse, and it
                    // skips validation completely.
                    if (data.getRelationShip().equals("NotaCreditoLibre") && !configCustomerMandatoryInNcFree) {
                        // no pedir aca el numero de cliente.
                        return null;
                    } else {
                        cancelInput = true;
                        // continua y sale al validar el codigo de cliente (que va a ser null).
                    }
                }
            } else {
                data.setCustomer(customer);
            }

            // A missing or empty client fails with code 7. When the prompt was cancelled, the
            // message is runtime error string 8.
            if (data.getCustomer() == null || data.getCustomer().length() <= 0) {
                return EventResponse.failed(7, cancelInput ? RunTime.get().getErrorString(8) :
                        "CLIENTE NO VALIDO");
            }

            boolean cemQuerySucceded = false;
            if (configTrxValidateCemFirst) {
                try {
                    //CEM validation
                    CustomerData customerData = invoiceCustomerQuery(
                            configCemDefaultType, data.getCustomer(), false);
                    // Values already present in the import records replace the CEM address fields
                    // before anything is written.
                    fixAddress(customerData, data);
                    runtime.transaction.setCustomer(customerData);
                    writeCustomerName(runtime, customerData);
                    if (customerData.getDocumentNumber() != null) {
                        writeCustomerDocNum(runtime, customerData);
                        writeCustomerDocType(runtime, customerData);
                        writeAdditionalCustomerInfo(runtime, customerData);
                    }
                    cemQuerySucceded = true;
                } catch (RemoteException e) {
                    // A remote failure leaves cemQuerySucceded false, so local validation runs
                    // whatever TryLocalIfCemFailed says.
                    runtime.panel.clearLink("FUERA DE SERVICIO", 1);
                } catch (CemException e) {
                    // The name prompt and the blank name both end validation with ok, even if the
                    // prompt is cancelled. Without them, only code -1 with TryLocalIfCemFailed on
                    // falls through to local validation; any other CEM error fails the import with
                    // that error code.
                    if (configAskForNameIfOfflineOrError) {
                        runtime.panel.clearLink(e.getMessage(), 1);
                        askForNameOffline(runtime, data.getCustomer());
                        return EventResponse.ok();
                    }
                    if (configUseBlankNameIfOfflineOrError) {
                        useBlankName(runtime, SIMPLE_INVOICE, data.getCustomer(), false);
                        return EventResponse.ok();
                    }
                    if (e.getErrorCode() != -1 || !configTryLocalIfCemFailed) {
                        return EventResponse.failed(e.getErrorCode(), e.getMessage());
                    }
                }
            }

            if (!cemQuerySucceded) {
                //Local Validation
                runtime.enterKeyboardData(data.getCustomer());
                ErrorCode rta = Actions.doCustomerEnter(100);
                if (rta.isFailed()) {
                    return EventResponse.failed(rta, "CLIENTE INEXISTENTE");
                }
            }
        }
        else if(actionEvent.equals(ActionEvent.FINALIZED_TRANSACTION) && configUpdateCLU && customerDataFromCEM != null
                && !customerDataFromCEM.getNumber().equals("")) {
            sendKeysModal(keysActionCustomer);
        }
        return EventResponse.ok();
    }

    /**
     * keysActionCustomer stays null unless keysActionCustomer is configured, and iterating a null
     * list throws NullPointerException, so that element must be present whenever configUpdateCLU
     * is on.
     */
    private void sendKeysModal(List<Integer> keys) {
        for(Integer key : keys) {
            Engine.getInstance().postKeyModal(key);
        }
    }

    /**
     * Queries CEM for one customer and turns the response into a CustomerCla. A malformed URL is
     * only logged, and url stays null when it is passed to connect. A failed connect returns a
     * blank-name customer instead of throwing when UseBlankNameIfOfflineOrError is set, and throws
     * CemException -1 otherwise. A non-zero response code is thrown with the response's message;
     * when that message is absent, the exception message begins with "null".
     */
    private CustomerData invoiceCustomerQuery(Integer type, String code, boolean selectMultiAddresses)
            throws RemoteException, CemException {

        final QName qName = new QName("http://loyalty.cem.norsarel.com", "Loyalty");
        URL url = null;
        try {
            url = new URL(configUrlCem);
        } catch (Exception e) {
            Log.group(getClass()).error("URL mal formada");
        }

        ILoyaltyConnection connection = null;

        try {
            connection = LoyaltyFactory.connect(url, qName);
        } catch (Exception e) {
            if (configUseBlankNameIfOfflineOrError) {
                return useBlankName(RunTime.get(), SIMPLE_INVOICE, code, false);
            }
            throw new CemException(-1, "CEM OFFLINE");
        }

        ILoyaltyConnection.IInvoiceCustomerQueryResponse response =
                connection.invoiceCustomerQuery(type, code);

        if (response.getErrorCode().intValue() != 0) {
            throw new CemException(response.getErrorCode(),
                    response.getErrorMessage() != null ? response.getErrorMessage().
                            getValue() : null);
        }

        int rta = -1;
        List<ILoyaltyConnection.IAddress> listAddresses = null;
        ILoyaltyConnection.IAddresses addresses = response.getAdresses();
        listAddresses = addresses.getAdress();
        int cant = addresses.getAdress().size();
        // The menu is offered only when multi-address support is on, the caller allows it and the
        // response lists at least one extra address. Entry 0 is the response's own address, and
        // entries 1 to n are the listed ones.
        if (configMultiAddressesEnabled && cant > 0 && selectMultiAddresses) {
            DataEntryMenuInput menu = new DataEntryMenuInput("",
                    new Integer(1),
                    "SELECCIONAR DOMICILIO",
                    "SELECCIONAR DOMICILIO", "", 3);

            String descr = getValue(response.getStreetName()) + " - " + getValue(
                    response.getStreetNumber()) + " - " + getValue(response.getCity()) + " - " +
            getValue(response.getState());
            DataEntryMenuInput.MenuElement menuElement = new DataEntryMenuInput.MenuElement(
                    0, descr, "0", null);
            menu.addMenuElement(menuElement);

            for(int ie = 0; ie < cant; ++ie) {
                // Listing stops at the first null address, so entries after it are not offered.
                if(listAddresses.get(ie) == null) {
                    break;
                }

                String descr2 = getValue(listAddresses.get(ie).getStreetName()) + " - " + getValue(
                        listAddresses.get(ie).getStreetNumber()) + " - " + getValue(
                        listAddresses.get(ie).getCity()) + " - " + getValue(listAddresses.get(ie).
                        getEstate());
                DataEntryMenuInput.MenuElement menuElement2 =
                        new DataEntryMenuInput.MenuElement(ie + 1,descr2,"" + (ie + 1),null);
                menu.addMenuElement(menuElement2);
            }
            // rta stays -1 when the menu is cancelled or not shown. The result is the chosen
            // entry's number, so "0" gives 0 and keeps the main address, while "2" gives 2 and
            // selects listAddresses.get(1).
            if (menu.execute(null,null)) {
                    rta = Integer.parseInt(menu.getResult());
            }
        }
        // Construct customer.
        final CustomerCla customer = (CustomerCla) CustomerData.create();
        customer.setNumber(code);
        customer.setDocumentType(type);
        customer.setDocumentNumber(code);
        String customerName = response.getTradeName() != null ? response.getTradeName().
                getValue() : null;

        if (customerName == null) {
            String name = getValue(response.getName());
            String surname = getValue(response.getSurname());
            String thirdname = getValue(response.getThirdname());

            // Missing parts become empty strings but the separators remain; name "ANA" with no
            // surname or third name gives "ANA  ", which the 28-character IDC write later trims.
            customerName = name + " " + surname + " " + thirdname;
        }
        customer.setName(customerName);
        final String address = getValue(response.getStreetName()) + " " + getValue(response.getStreetNumber());
        if (rta >= 1 && listAddresses != null) {
            String address2 = getValue(listAddresses.get(rta - 1).getStreetName()) + " " + getValue(
                    listAddresses.get(rta - 1).getStreetNumber());
            customer.setAddress(address2);
            customer.setCity(getValue(listAddresses.get(rta - 1).getCity()));
            customer.setState(getValue(listAddresses.get(rta - 1).getEstate()));
            customer.setDistrict(getValue(listAddresses.get(rta - 1).getDistrict()));
        } else {
            customer.setAddress(address);
            customer.setCity(getValue(response.getCity()));
            customer.setState(getValue(response.getState()));
            customer.setDistrict(getValue(response.getDistrict()));
        }

        // A missing dispatch guide becomes 0, and taxPayerType is always set to 1 no matter what
        // the response holds.
        customer.mail = response.getEmail() != null ? response.getEmail().getValue() :
                null;
        customer.nam2 = response.getReservedField1() != null ? response.
                getReservedField1().getValue() : null;
        customer.code1 = response.getDispatchGuide() != null ? response.getDispatchGuide().
                intValue() : 0;
        customer.taxPayerType = 1;

        // The company and city are set to empty strings instead of null, so the IDC city write
        // below always happens when its ID is configured.
        if(customer.nam2 == null) {
            customer.nam2 = "";
        }
        if(customer.getCity() == null) {
            customer.setCity("");
        }

        customer.reservedField1 = response.getReservedField1() != null ? response.getReservedField1().getValue() : null;
        customer.reservedField2 = response.getReservedField2() != null ? response.getReservedField2().getValue() : null;
        customer.reservedField3 = response.getReservedField3() != null ? response.getReservedField3().getValue() : null;
        customer.reservedField4 = response.getReservedField4() != null ? response.getReservedField4().getValue() : null;
        customer.reservedField5 = response.getReservedField5() != null ? response.getReservedField5().getValue() : null;
        return customer;
    }

    /**
     * Maps an absent element, or an element without a value, to an empty string so that address
     * and name concatenation never contains "null".
     */
    private String getValue(JAXBElement<String> element) {
        if(element != null && element.getValue() != null) {
            return element.getValue();
        }
        else {
            return "";
        }
    }

    /**
     * Unlike invoiceCustomerQuery, it does not catch exceptions from connect, so they propagate to
     * action1 as they are. A non-zero response code becomes a CemException.
     */
    private void updateInvoiceCustomerTradeName(int type, String number, String name)
            throws RemoteException, CemException {
        Integer typeId = (type);
        QName qName = new QName("http://loyalty.cem.norsarel.com", "Loyalty");
        URL url = null;
        try {
            url = new URL(configUrlCem);
        } catch (Exception e) {
            Log.group(getClass()).error("URL mal formada");
        }
        ILoyaltyConnection connection = LoyaltyFactory.connect(url, qName);

        ILoyaltyConnection.IOperationResponse response = connection.updateInvoiceCustomerTradeName(typeId, number, name);

        if (response.getErrorCode().intValue() != 0) {
            throw new CemException(response.getErrorCode(), response.getErrorMessage() != null ? response.getErrorMessage().getValue().toString() : null);
        }
    }

    /**
     * Writes the name, the document number, the document type and then the additional fields, each
     * only when its ID is configured.
     */
    private void writeCustomerToIdc(RunTime runtime, CustomerData customer) {
        writeCustomerName(runtime, customer);
        writeCustomerDocNum(runtime, customer);
        writeCustomerDocType(runtime, customer);
        writeAdditionalCustomerInfo(runtime, customer);
    }

    /**
     * Each field is written only when both its target ID and its value are non-null. Text fields
     * are trimmed and cut to 28 characters, while the customer number is only trimmed. The
     * tax-payer condition, district, mail and charge account exist only on CustomerCla, so other
     * customer types skip them.
     */
    private void writeAdditionalCustomerInfo(RunTime runtime, CustomerData customer) {
        if(writeCustomerAddressOnIDCWithID != null && customer.getAddress() != null) {
            runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerAddressOnIDCWithID, trimToDataEntryLegth(customer.getAddress())));
        }
        if(writeCustomerNumberOnIDCWithID != null && customer.getNumber() != null) {
            runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerNumberOnIDCWithID, customer.getNumber().trim()));
        }
        if(writeCustomerCompanyOnIDCWithID != null && customer.getCompany() != null) {
            runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerCompanyOnIDCWithID, trimToDataEntryLegth(customer.getCompany())));
        }
        if(writeCustomerStateOnIDCWithID != null && customer.getState() != null) {
            runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerStateOnIDCWithID, trimToDataEntryLegth(customer.getState())));
        }
        if(writeCustomerCityOnIDCWithID != null && customer.getCity() != null) {
            runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerCityOnIDCWithID, trimToDataEntryLegth(customer.getCity())));
        }
        if(customer instanceof CustomerCla) {
            CustomerCla customerCla = (CustomerCla) customer;
            if(this.writeCustomerTaxPayerConditionOnIDCWithID != null) {
                runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerTaxPayerConditionOnIDCWithID, Integer.valueOf(customerCla.getTaxPayerType())));
            }
            if(this.writeCustomerDistrictOnIDCWithID != null && customerCla.getDistrict() != null) {
                runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerDistrictOnIDCWithID, trimToDataEntryLegth(customerCla.getDistrict())));
            }
            if(writeCustomerMailOnIDCWithID != null && customerCla.getMail() != null) {
                runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerMailOnIDCWithID, trimToDataEntryLegth(customerCla.getMail())));
            }
            if(writeCustomerChargeAccountOnIDCWithID != null) {
                runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerChargeAccountOnIDCWithID, Integer.valueOf(customerCla.getChargeAccount())));
            }
        }
    }

    /**
     * Public so other actions can write the name alone; nothing is written when no name ID is
     * configured.
     */
    public void writeCustomerName(RunTime runtime, Customer customer) {
        if(writeCustomerNameOnIDCWithID != null) {
            runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerNameOnIDCWithID, trimToDataEntryLegth(customer.getName())));
        }
    }

    // Data entry values hold at most 28 characters.
    private String trimToDataEntryLegth(String text) {
        text = text.trim();
        // Trimming happens before the length check, so "  ABC  " becomes "ABC" and a 30-character
        // value keeps its first 28 characters.
        if(text.length() > 28) {
            text = text.substring(0, 28);
        }
        return text;
    }

    /**
     * Unlike the name, the document number is written without trimming or truncation.
     */
    public void writeCustomerDocNum(RunTime runtime, Customer customer) {
        if(writeCustomerDocNumOnIDCWithID != null) {
            runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerDocNumOnIDCWithID, customer.getDocumentNumber()));
        }
    }

    /**
     * The document type is written as a boxed Integer, not as text.
     */
    public void writeCustomerDocType(RunTime runtime, Customer customer) {
        if(writeCustomerDocTypeOnIDCWithID != null) {
            runtime.transaction.replaceDataEntryValue(new InputResult(writeCustomerDocTypeOnIDCWithID, Integer.valueOf(customer.getDocumentType())));
        }
    }

    /**
     * Only with multi-address support and import records present, it reads back the address,
     * company, state, city and, for CustomerCla, the district from the records and overwrites the
     * CEM values with those found. A field is overwritten only when its ID is configured and the
     * records hold a value for it.
     */
    private void fixAddress(CustomerData customer, TxRelationship.ImportData data) {
        if(configMultiAddressesEnabled && data != null) {
            String[] records = data.getRecords();
            if(records == null) {
                return;
            }
            TransactionArray trx = DataCollect.create(records);
            String addrFromIdc = trx.getDataEntry(writeCustomerAddressOnIDCWithID);
            if(writeCustomerAddressOnIDCWithID != null && addrFromIdc != null) {
                customer.setAddress(addrFromIdc);
            }
            String compFromIdcr = trx.getDataEntry(writeCustomerCompanyOnIDCWithID);
            if(writeCustomerCompanyOnIDCWithID != null && compFromIdcr != null) {
                customer.nam2 = compFromIdcr;
            }
            String stateFromIdc = trx.getDataEntry(writeCustomerStateOnIDCWithID);
            if(writeCustomerStateOnIDCWithID != null && stateFromIdc != null) {
                customer.state = stateFromIdc;
            }
            String cityFromIdc = trx.getDataEntry(writeCustomerCityOnIDCWithID);
            if(writeCustomerCityOnIDCWithID != null && cityFromIdc != null) {
                customer.setCity(cityFromIdc);
            }
            if(customer instanceof CustomerCla) {
                CustomerCla customerCla = (CustomerCla) customer;
                String districtFromIdc = trx.getDataEntry(writeCustomerDistrictOnIDCWithID);
                if(writeCustomerDistrictOnIDCWithID != null && districtFromIdc != null) {
                    customerCla.setDistrict(districtFromIdc);
                }
            }
        }
    }

    /**
     * Each element name sets one setting, and unknown names are ignored. The numeric IDs go
     * through Integer.parseInt and throw on bad text. TrxValidateCemFirst also needs a numeric
     * "type" attribute. LoyaltyClientVersion must match an enum constant name exactly.
     * CustomerMandatoryInNcFree accepts "true" in any case and with surrounding spaces, while the
     * other flags use Boolean.valueOf or Boolean.parseBoolean, which accept "true" in any case but
     * not with spaces.
     */
    public void configure(String name, Attributes attrs, String elementValue) {
        if (name.equals("DataEntryId")) {
            configDataEntry = Integer.parseInt(elementValue);
        } else if (name.equals("CustomerMandatoryInNcFree")) {
            configCustomerMandatoryInNcFree = elementValue.trim().equalsIgnoreCase("true");
        } else if (name.equals("DataEntryIdCem")) {
            configDataEntryIdCem = Integer.parseInt(elementValue);
        } else if (name.equals("UrlCem")) {
            configUrlCem = elementValue;
        } else if (name.equals("TrxValidateCemFirst")) {
            configTrxValidateCemFirst = Boolean.valueOf(elementValue);
            configCemDefaultType = Integer.valueOf(attrs.getValue("type"));
        } else if (name.equals("TryLocalIfCemFailed")) {
            configTryLocalIfCemFailed = Boolean.valueOf(elementValue);
        } else if (name.equals("AskForNameIfOfflineOrError")) {
            configAskForNameIfOfflineOrError = Boolean.valueOf(elementValue);
        } else if (name.equals("LoyaltyClientVersion")) {
            LoyaltyFactory.create(LoyaltyFactory.Version.valueOf(elementValue));
        } else if (name.equals("DataEntryName")) {
            configDataEntryName = Integer.parseInt(elementValue);
        } else if (name.equals("NoCustomerErrorMsg")) {
            configNoCustomerErrorMsg = elementValue;
        } else if (name.equals("WriteCustomerNameOnIDCWithID")) {
            this.writeCustomerNameOnIDCWithID = elementValue;
        } else if (name.equals("WriteCustomerDocNumOnIDCWithID")) {
            this.writeCustomerDocNumOnIDCWithID = elementValue;
        } else if (name.equals("WriteCustomerDocTypeOnIDCWithID")) {
            this.writeCustomerDocTypeOnIDCWithID = elementValue;
        } else if (name.equals("WriteCustomerAddressOnIDCWithID")) {
            this.writeCustomerAddressOnIDCWithID = elementValue;
        } else if (name.equals("WriteCustomerNumberOnIDCWithID")) {
            this.writeCustomerNumberOnIDCWithID = elementValue;
        } else if (name.equals("WriteCustomerCompanyOnIDCWithID")) {
            this.writeCustomerCompanyOnIDCWithID = elementValue;
        } else if (name.equals("WriteCustomerDistrictOnIDCWithID")) {
            this.writeCustomerDistrictOnIDCWithID = elementValue;
        } else if (name.equals("WriteCustomerStateOnIDCWithID")) {
            this.writeCustomerStateOnIDCWithID = elementValue;
        } else if (name.equals("WriteCustomerCityOnIDCWithID")) {
            this.writeCustomerCityOnIDCWithID = elementValue;
        } else if (name.equals("WriteCustomerTaxPayerConditionOnIDCWithID")) {
            this.writeCustomerTaxPayerConditionOnIDCWithID = elementValue;
        } else if (name.equals("WriteCustomerMailOnIDCWithID")) {
            this.writeCustomerMailOnIDCWithID = elementValue;
        } else if (name.equals("WriteCustomerChargeAccountOnIDCWithID")) {
            this.writeCustomerChargeAccountOnIDCWithID = elementValue;
        } else if (name.equals("UseBlankNameIfOfflineOrError")) {
            this.configUseBlankNameIfOfflineOrError = Boolean.parseBoolean(elementValue);
        } else if (name.equals("configMultiAddressesEnabled")) {
            this.configMultiAddressesEnabled = Boolean.parseBoolean(elementValue);
        } else if (name.equals("configUpdateCLU")) {
            this.configUpdateCLU = Boolean.parseBoolean(elementValue);
        } else if (name.equals("keysActionCustomer")) {
            keysActionCustomer = FastLaneConfig.parseKeys(elementValue);
        }
    }
}
