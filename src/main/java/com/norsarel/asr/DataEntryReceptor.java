package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Clase que recepta los valores de la entrada de datos.
 * La recepcion de datos puede ser una transaccion completa o un solo item.
 * Las funciones contenidas aqui trabajan de forma transparente para las dos
 * formas. Sobre entidades del tipo Item y Transaction se acceden normalmente a
 * los miembros publicos dataEntryValues. Los studios ASR utilizan esta clase y
 * los loops utilizan Transaction.
 * 
 */
class DataEntryReceptor implements Serializable, Cloneable, IDataEntryReceptor {

    /**
     * Tipo de dato que entra desde un item.
     */
    public static final int ITEM_ORIGEN 		= 0;

    /**
     * Tipo de dato que entra desde una transaccion.
     */
    public static final int TRANSACTION_ORIGEN	= 1;

    private List<InputResult>	dataEntryValues;

    private int 			origen;

    /**
     * Static, so switching it on logs additions and removals for every instance.
     */
    public static boolean debug = false;

    private int dataCollectRecord;

    /**
     * Largo maximo mas 1, para los que termina en ?, para comparacion de CI con CI DB 
     */

    private static final int DC_MAX_LENGTH  = 28;

    /**
     * Crea receptor de la entrada de datos
     * @param o Origen
     */
    DataEntryReceptor(int o) {
        origen = o;
    }

    /**
     * Agrega el valor de la entrada de datos
     * @param id Identificador
     * @param value Resultado
     */
    public void addDataEntryValue(String id, String value) {
        addDataEntryValue(new InputResult(id, value));
    }

    /**
     * Agrega el valor de la entrada de datos
     */
    public void addDataEntryValue(InputResult r) {
        if(dataEntryValues == null) {
            dataEntryValues = new ArrayList<InputResult>();
        }

        // agregar el valor del dataentry
        if(debug) {
            Log.group(this.getClass()).info("Adding DataEntry: " + r.getID() + "=" + r.getResult());
        }
        dataEntryValues.add(r);
    }

    /**
     * Borra el valor de la entrada de datos
     * @param valueID Identificador del valor
     */
    public void removeDataEntryValue(String valueID) {

        // borrar el valor del dataentry
        if(debug) {
            Log.group(this.getClass()).info("Remove DataEntry: " + valueID);
        }

        if(dataEntryValues != null) {
            // i is stepped back after a removal so the element shifted into slot i is also
            // checked. This way every duplicate of valueID is removed.
            for(int i = 0; i < dataEntryValues.size(); i++) {
                if(dataEntryValues.get(i).getID().equals(valueID)) {
                    dataEntryValues.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Obtiene el valor de la entrada de datos
     * @param ID Identificador en la entrada de datos
     * @return Valor del resultado o un string vacio sino existe
     */
    public String getDataEntry(String ID) {
        // Returns the first match. A missing ID and an empty value both give "", so use
        // existsDataEntry to tell them apart.
        if(dataEntryValues != null) {
            for(int i = 0; i < dataEntryValues.size(); i++) {
                if(dataEntryValues.get(i).getID().equals(ID)) {
                    return dataEntryValues.get(i).getResult();
                }
            }
        }

        return "";
    }

    public boolean existsDataEntry(String ID) {
        
        if(dataEntryValues != null) {
            for(int i = 0; i < dataEntryValues.size(); i++) {
                if(dataEntryValues.get(i).getID().equals(ID)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Obtiene el valor de la entrada de datos como un numero entero
     * @param ID Identificador
     * @param value Valor por defecto
     * @return El valor entero del dataentry o el valor por defecto
     */
    public int getDataEntryAsInt(String ID, int value) {
        String val = getDataEntry(ID);

        // An empty, non-numeric or out-of-range value leaves the default. For example, "12a" or
        // "99999999999" return value unchanged.
        try {
            if(val.length() > 0) {
                value = Integer.parseInt(val);
            }
        }
        catch(Exception e) {
        }

        return value;
    }

    /**
     * Obtiene el valor de la entrada de datos como un numero long
     * @param ID Identificador
     * @param value Valor por defecto
     * @return El valor entero del dataentry o el valor por defecto
     */
    public long getDataEntryAsLong(String ID, long value) {
        String val = getDataEntry(ID);

        try {
            if(val.length() > 0) {
                value = Long.parseLong(val);
            }
        }
        catch(Exception e) {
        }

        return value;
    }

    /**
     * Obtiene el valor de la entrada de datos como un objeto Date usando el formato especificado.
     * @param format formato de la fecha en la forma de un String de caracteres. Ejemplos ddMMyy o HHmm
     * @param ID Identificador 
     * @return La Fecha del dataentry o null si es invalido
     */
    public Date getDataEntryAsDate(String format, String ID) {
        try {
            DateFormat  sdf; 
            sdf = new SimpleDateFormat(format);
            // Non-lenient parsing rejects dates such as day 32. A missing ID parses "" and yields
            // null. An invalid pattern throws IllegalArgumentException, which is not caught.
            sdf.setLenient(false);
            return sdf.parse(getDataEntry(ID));
        }
        catch (ParseException e) {
        }
        return null;
    }
    
    /**
     * Obtiene el valor de la entrada de datos como un objeto Date usando el formato recuperado de _FORMAT.
     * @param ID Identificador 
     * @return La Fecha del dataentry o null si es invalido
     */
    public Date getDataEntryAsDate(String ID) {
        try {
            DateFormat  sdf; 
            // The pattern is read from the _FORMAT entry of this same receptor.
            sdf = new SimpleDateFormat(getDataEntry(DataEntryTags.DT_FORMAT));
            sdf.setLenient(false);
            return sdf.parse(getDataEntry(ID));
        }
        catch (ParseException e) {
        }
        return null;
    }

    /**
     * Obtiene los valores de la entrado de datos
     * @return Resultado de las entradas de datos
     */
    public List<InputResult> getDataEntryValues() {
        // Returns the live list, or null, so changes made by the caller alter this receptor.
        return dataEntryValues;
    }

    /**
     * limpia todos los dataentry
     */
    public void clearDataEntries() {
        if(dataEntryValues != null) {
            dataEntryValues.clear();
        }
    }

    /**
     * Obtiene el valor de la entrada de datos multiple
     */
    public String getDataEntry(String delimit, int index, String ID) {
        boolean		found = false;
        InputResult	dataEntryValue;

        if(dataEntryValues != null) {
            for(int i = 0; i < dataEntryValues.size(); i++) {
                dataEntryValue = dataEntryValues.get(i);

                // The flat list is read as groups. A delimit entry whose trimmed value equals
                // index opens a group, and the first ID after it is returned. For example, [N=1,
                // A=x, N=2, A=y] with ("N", 2, "A") gives "y". The next delimit entry ends the
                // search, returning "".
                if(!found && dataEntryValue.getID().equals(delimit)) {
                    if(dataEntryValue.getResult().trim().equals("" + index)) {
                        found = true;
                    }
                }
                else if(found && dataEntryValue.getID().equals(ID)) {
                    return dataEntryValue.getResult();
                }
                else if(found && dataEntryValue.getID().equals(delimit)) {
                    break;
                }
            }
        }
        return "";
    }

    /**
     * Retorna todos los datos de la entrada de datos que tengan el ID especificado
     * como Lista de Strings. Si no se encuentra ningun valor, devuelve una lista vacio.
     */
    public List<String>	getDataEntryValues(String ID) {
        List<String>	result = new ArrayList<String>();
        InputResult		dataEntryValue;

        if(dataEntryValues != null) {
            for(int i = 0; i < dataEntryValues.size(); i++) {
                dataEntryValue = dataEntryValues.get(i);

                if(dataEntryValue.getID().equals(ID)) {
                    result.add(dataEntryValue.getResult());
                }
            }
        }

        return result;
    }

    /**
     * Define los valores para la entrada de datos de todo el item
     */
    void setDataEntryValues(List<InputResult> list) {
        if(list != null) {
            // The list itself is copied but the InputResult objects are shared with the caller.
            dataEntryValues = new ArrayList<InputResult>(list);
        }
        else {
            dataEntryValues = null;
        }
    }

    /**
     * Reemplaza el valor de la entrada de datos
     */
    public void replaceDataEntryValue(String ID, String value) {
        replaceDataEntryValue(new InputResult(ID, value));
    }

    /**
     * Reemplaza el valor de la entrada de datos
     */
    public void replaceDataEntryValue(InputResult dataEntryValue) {
        // Every entry with this ID is removed and the new one is appended at the end. This changes
        // its position, which matters to the grouped getDataEntry(delimit, index, ID).
        removeDataEntryValue(dataEntryValue.getID());
        addDataEntryValue(dataEntryValue);
    }

    public void replaceDirectDataEntryValue(String ID, String value) {
        // Acts only after updateDataCollectRecord has set a positive record. The local list is not
        // changed.
        if (dataCollectRecord > 0) {
            com.norsarel.asr.Itmdc.IDC_update_item_data_entry(dataCollectRecord, ID, value);
        }
    }
    /**
     * Reemplaza los valores de la entrada de datos
     */
    public void replaceDataEntryValues(List<InputResult> list) {
        if (list != null) {
            for(int i = 0; i < list.size(); i++) {
                replaceDataEntryValue(list.get(i));
            }
        }

    }

    /**
     * Agrega la lista de valores a la lista actual
     */
    public void addDataEntryValues(List<InputResult> list) {

        if (list != null) {
            if(dataEntryValues == null) {
                // Going through setDataEntryValues copies the list, so later adds do not change
                // the caller's list.
                setDataEntryValues(list);
            }
            else {
                dataEntryValues.addAll(list);
            }
        }
    }

    /**
     * Escribe todos los valores del dataentry al IDC
     */
    public void writeDataEntryValuesToIDC() {
        if(dataEntryValues != null) {
            for(int i = 0; i < dataEntryValues.size(); i++) {
                InputResult dataEntryValue = dataEntryValues.get(i);

                /**
                 * Si tine activado el control de no escribir dos veces un item data entry al IDC,
                 * se hace esta validacion.
                 */
                if(!(Itmdc.configCheckWritingItemDaTaEntryControl  && dataEntryValue.isIdcWritten())) { 
                    if(dataEntryValue.isWriteIDC()) {
                        // The IDC record carries 1 or 0 for the primary-key flag, the receptor's
                        // origen, and the text "ID;value".
                        Itmdc.IDC_write(IdcType.DATA_ENTRY,dataEntryValue.isPrimaryKey() ? 1 : 0,origen,dataEntryValue.getID() + ";" + dataEntryValue.getResult(), 0 , 0);
                        dataEntryValue.setIdcWritten(true);
                    }
                }
            }
        }
    }

    /**
     * Escribe todos los valores del dataentry a un string de log
     */
    public void logDataEntry() {
        if(dataEntryValues != null) {
            InputResult dataEntryValue;

            Log.group(this.getClass()).info("DataEntry: ");
            for(int i = 0; i < dataEntryValues.size(); i++) {
                dataEntryValue = dataEntryValues.get(i);
                Log.group(this.getClass()).info(dataEntryValue.getID() + "=" + dataEntryValue.getResult());
            }
        }
    }

    public boolean validateItemDataEntryList(DataEntryReceptor receptorRef) {
        // Reads receptorRef's list directly, so receptorRef must not be null.
        return validateItemDataEntryList(receptorRef.dataEntryValues);
    }

    public boolean validateItemDataEntryList(List<InputResult> dataEntryList) {
        return validateItemDataEntryList(dataEntryValues, dataEntryList);
    }

    public static boolean validateItemDataEntryList(List<InputResult> dataEntryValues, List<InputResult> dataEntryList) {
        boolean dataEntryOk = true;

        /* Ambas listas estan vacias */
        if ((dataEntryValues == null) && ((dataEntryList == null) || ((dataEntryList != null) && (dataEntryList.size() == 0))))
        {
            ;
        }
        else {
            /* Ambas listas deberian tener o no tener claves primarias*/
            if (hasPrimaryKey(dataEntryValues) != hasPrimaryKey(dataEntryList)) {
                dataEntryOk = false;
            }
            /* reducimos a buscar claves primarias con valores iguales */
            else {
                if ((dataEntryValues != null) && (dataEntryList != null)) {
                    for (int i = 0; i < dataEntryValues.size(); i++) {
                        InputResult r1 = dataEntryValues.get(i);

                        if (r1.isPrimaryKey()) {
                            InputResult r2 = DataEntry.search(r1.getID(), dataEntryList);

                            // The first clause accepts a first value longer than DC_MAX_LENGTH
                            // that ends with the non-empty second value. For example, a
                            // 30-character value ending in "12345678" matches "12345678".
                            // Otherwise the values must be equal.
                            if (! (((r2 != null) && (!r2.getResult().isEmpty()) && (r1.getResult().length() > DC_MAX_LENGTH) && (r1.getResult().endsWith(r2.getResult()))) || /* Check especial para CI */
                                   (((r2 != null) && (r1.getResult().equals(r2.getResult()))))))
                            {
                                dataEntryOk = false;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return dataEntryOk;
    }

    private static boolean hasPrimaryKey(List<InputResult> dataEntryValues) {
        boolean ret = false;

        if (dataEntryValues != null) {
            for (int i=0; i<dataEntryValues.size(); i++) {
                InputResult r1 = dataEntryValues.get(i);

                if (r1.isPrimaryKey()) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    private static boolean hasPrimaryKey2(List<com.norsarel.idcreader.DataEntry> dataEntryValues) {
        boolean ret = false;

        if (dataEntryValues != null) {
            for (int i=0; i<dataEntryValues.size(); i++) {
                com.norsarel.idcreader.DataEntry r1 = dataEntryValues.get(i);

                if (r1.isKey()) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Same rules as validateItemDataEntryList, but with exact equality only and no suffix case.
     * search is reached only after both lists are known to be non-null.
     */
    public static boolean validateDataEntryList(List<com.norsarel.idcreader.DataEntry> dataEntryValues, List<com.norsarel.idcreader.DataEntry> dataEntryList) {
        boolean dataEntryOk = true;

        /* Ambas listas estan vacias */
        if ((dataEntryValues == null) && ((dataEntryList == null) || ((dataEntryList != null) && (dataEntryList.size() == 0))))
        {
            ;
        }
        else {

            /* Ambas listas deberian tener o no tener claves primarias*/
            if (hasPrimaryKey2(dataEntryValues) != hasPrimaryKey2(dataEntryList)) {
                dataEntryOk = false;
            }
            /* reducimos a buscar claves primarias con valores iguales */
            else {
                if ((dataEntryValues != null) && (dataEntryList != null)) {
                    for (int i = 0; i < dataEntryValues.size(); i++) {
                        com.norsarel.idcreader.DataEntry r1 = dataEntryValues.get(i);

                        if (r1.isKey()) {
                            com.norsarel.idcreader.DataEntry r2 = DataEntryReceptor.search(r1.getCode(), dataEntryList);

                            if (r2 == null || !(r1.getValue().equals(r2.getValue()))) {
                                dataEntryOk = false;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return dataEntryOk;
    }

    /**
     * Copia una lista de entrada de datos a una lista nueva.
     */
    public List<InputResult> copyDataEntryList() {
        List<InputResult> copy = null;

        if(dataEntryValues != null) {
            // Shallow copy: same InputResult objects. Returns null when no list exists.
            copy = new ArrayList<InputResult>();
            for(int i = 0; i < dataEntryValues.size(); i++) {
                copy.add(dataEntryValues.get(i));
            }
        }

        return copy;
    }


    public static com.norsarel.idcreader.DataEntry search(String id, List<com.norsarel.idcreader.DataEntry> target) {
        // target must not be null. Returns the first entry whose code matches.
        for (int i=0; i< target.size(); i++) {
            com.norsarel.idcreader.DataEntry r = target.get(i);

            if (r.getCode().equals(id)) {
                return r;
            }
        }
        return null;
    }

    @Override
    protected DataEntryReceptor clone() throws CloneNotSupportedException {
        // dataCollectRecord and origen are copied as they are. Only the entry list is rebuilt,
        // with each InputResult cloned.
        DataEntryReceptor dr = (DataEntryReceptor)super.clone();

        if(dataEntryValues != null)
        {
            dr.dataEntryValues = clone(dataEntryValues);            
        }

        return dr;
    }

    private List<InputResult> clone(List<InputResult> inputResultList) throws CloneNotSupportedException {
        List<InputResult> clone = new ArrayList<InputResult>();

        for (InputResult ir : inputResultList) {
            clone.add(ir.clone());
        }

        return clone;

    }


    public void updateDataCollectRecord(int dr)
    {
         dataCollectRecord = dr;
    }
}
