package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

/**
 * ActionSREGtoIDC provides the ability to write an IDC for an SREG event.
 * 
 * Each SRegs element (attributes ActionCode, SubCode and Mode) defines the
 * transaction type for which its SRegCode children are written. The SRegs tag
 * can appear several times. The optional eventToWriteSREG element selects the
 * event on which the sregs are written (default ASR.endTransaction).
 * 
 * Example :
 * 
 * <SREGtoIDC> <SRegs ActionCode="1" SubCode="MA" Mode="1">
 * <SRegCode Type="HISTORIC_DATA" >200</SRegCode> <SRegCode>201</SRegCode>
 * <SRegCode>202</SRegCode> <SRegCode Type="CURRENT_TRANSACTION" >206</SRegCode>
 * <SRegCode Type="DIFF_HISTORIC_DATA">100</SRegCode> </SRegs> </SREGtoIDC>
 * 
 * 
 * The following type of sreg are available : HISTORIC_DATA : value of the sreg
 * before the creation of the transaction ( default value ) CURRENT_TRANSACTION
 * : sreg currently being built by the transaction (transaction sreg)
 * DIFF_HISTORIC_DATA : difference between the sreg recorded in the database and
 * the last time this function has been recorded CASHIER_DATA : cashier sreg
 * value.
 * 
 */
public class ActionSREGtoIDC extends ActionStub implements IEventListener, IPOSConfigure {

    /**
     * Subcode that stands for the total of the subcodes 1 to 8
     */
    private static final int TOTAL_SC = 9;

    /**
     * Enum of available type of sreg
     * 
     */
    private static enum Type {
        HISTORIC_DATA, CURRENT_TRANSACTION, DIFF_HISTORIC_DATA, CASHIER_DATA
    }

    private TransactionType currentActionCode;

    /**
     * Sregs configured to be written to the idc, per transaction type.
     */
    private Map<TransactionType, List<SRegConfig>> actionCodeMap = new HashMap<TransactionType, List<SRegConfig>>();

    /**
     * Keeps last values read for the diff sregs id to write. Used to calculate
     * difference of sregs id
     */
    private Map<Integer, Registry.Record> lastSregValue = new HashMap<Integer, Registry.Record>();

    /**
     * Static, so the configured event is shared by every instance.
     */
    private static ActionEvent eventToWriteSREG = ActionEvent.valueOf("ASR.endTransaction");

    /* (non-Javadoc)
     * @see com.norsarel.asr.IEventListener#onEvent(com.norsarel.asr.RunTime, java.lang.Object, com.norsarel.asr.ActionEvent, java.lang.Object)
     */
    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
        if (event.equals(eventToWriteSREG)) {
            // Several transaction types may be active at once, and each writes its own list.
            for (TransactionType ac : actionCodeMap.keySet()) {
                if (ac.isActive()) {
                    List<SRegConfig> sRegCodeList = actionCodeMap.get(ac);
                    writeSREGRecords(runtime, sRegCodeList);
                }
            }
            // Snapshot taken after writing, so the next diff covers only what changed since this
            // event.
            updateLastSregValues(runtime);
        }
        return null;
    }

    /**
     * Update last sreg values with current sreg values. Used only with diff
     * sregs.
     * 
     * @param runtime
     */
    private void updateLastSregValues(RunTime runtime) {
        for (List<SRegConfig> sregConfigList : actionCodeMap.values()) {
            for (SRegConfig sRegConfig : sregConfigList) {
                if (sRegConfig.getType() == Type.DIFF_HISTORIC_DATA) {
                    int sRegCode = sRegConfig.getsRegCode();
                    // Codes are ic*100+sc. Example: 206 gives ic 2, sc 6, and 209 stands for the
                    // total of subcodes 201 to 208.
                    int ic = sRegCode / 100;
                    int sc = sRegCode % 100;
                    if (sc != TOTAL_SC) {
                        Registry.Record record = runtime.registry.getRecordFromSREG(ic, sc);
                        if (record != null) {
                            lastSregValue.put(sRegCode, record);
                        }
                    } else {
                        assert sc == TOTAL_SC;
                        //We have to handle here the TOTAL_SC case too. 
                        for (int i = 1; i < TOTAL_SC; i++) {
                            Registry.Record record = runtime.registry.getRecordFromSREG(ic, i);
                            //value can be null
                            if (record != null) {
                                lastSregValue.put(ic * 100 + i, record);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Write the sreg record to the idc
     * 
     * @param runtime
     * @param sRegCodeList
     */
    private void writeSREGRecords(RunTime runtime, List<SRegConfig> sRegCodeList) {
        for (SRegConfig sRegConfig : sRegCodeList) {
            int sRegCode = sRegConfig.getsRegCode();
            int ic = sRegCode / 100;
            int sc = sRegCode % 100;
            Registry.Record record;
            if (sc == TOTAL_SC) {
                // Accumulator for the total. It starts at zero and is never null, so a total is
                // always written.
                record = new Registry.Record(0, 0L, 0);
                for (int i = 1; i < TOTAL_SC; i++) {
                    Registry.Record tmpRecord;
                    //USE for CURRENT_TRANSACTION our local registry, and for others the REG/SPOT depending on the type configured
                    if (sRegConfig.getType() == Type.CURRENT_TRANSACTION) {
                        tmpRecord = runtime.registry.getRecord(ic, i);
                    } else if (sRegConfig.getType() == Type.HISTORIC_DATA) {
                        tmpRecord = runtime.registry.getRecordFromSREG(ic, i);
                    } else if (sRegConfig.getType() == Type.CASHIER_DATA) {
                        tmpRecord = runtime.registry.getRecordFromSPOT(ic, i);
                    } else {
                        assert sRegConfig.getType() == Type.DIFF_HISTORIC_DATA;
                        Registry.Record previousValue = lastSregValue.get(ic * 100 + i);
                        // Without an earlier snapshot the diff equals the full current value.
                        if (previousValue == null) {
                            previousValue = new Registry.Record(0, 0L, 0);
                        }
                        //Calculate difference of registry for the sregs
                        tmpRecord = runtime.registry.getRecordFromSREG(ic, i);
                        if (tmpRecord != null) {
                            tmpRecord = tmpRecord.subtract(previousValue);
                        }
                    }
                    if (tmpRecord != null) {
                        int rec = Table.reg.find(ic, i);
                        if (rec < 1) {
                            // find failed
                            assert false;
                        } else {
                            // load entry to get its flags
                            lREG.read(rec, -1);
                            // Table flags decide the sign. Subcodes with neither bit are left out,
                            // and a subcode with both bits cancels out.
                            if ((lREG.flag & 0x10) != 0) {
                                record = record.add(tmpRecord);
                            }
                            if ((lREG.flag & 0x20) != 0)
                                record = record.subtract(tmpRecord);
                            Log.group(getClass()).debug("DIFF_TOTAL_DATA/TOTAL_SC(" + ic + "," + sc + ")[" + i + "] record:" + record);
                        }
                    }
                }
            } else {
                assert sc != TOTAL_SC;
                //USE for CURRENT_TRANSACTION our local registry, and for others the REG/SPOT depending on the type configured
                if (sRegConfig.getType() == Type.CURRENT_TRANSACTION) {
                    record = runtime.registry.getRecord(ic, sc);
                } else if (sRegConfig.getType() == Type.HISTORIC_DATA) {
                    record = runtime.registry.getRecordFromSREG(ic, sc);
                } else if (sRegConfig.getType() == Type.CASHIER_DATA) {
                    record = runtime.registry.getRecordFromSPOT(ic, sc);
                } else {
                    assert sRegConfig.getType() == Type.DIFF_HISTORIC_DATA;
                    // Looked up under the configured code itself, as stored by
                    // updateLastSregValues.
                    Registry.Record previousValue = lastSregValue.get(sRegConfig.getsRegCode());
                    if (previousValue == null) {
                        previousValue = new Registry.Record(0, 0L, 0);
                    }
                    record = runtime.registry.getRecordFromSREG(ic, sc);
                    if (record != null) {
                        record = record.subtract(previousValue);
                    }
                }
            }
            if (record != null) {
                // Example: code 206, trans 3, items 12, total 4550 gives
                // "0206:000003:000012:0000004550".
                String data = Mask.applyNumericMask(sRegCode, "0000") +
                        ":" +
                        Mask.applyNumericMask(record.trans, "000000") +
                        ":" +
                        Mask.applyNumericMask(record.items, "000000") +
                        ":" +
                        Mask.applyNumericMask(record.total, "0000000000");
                runtime.transaction.addDataEntryValue(new InputResult("SREG", data));
            }
        }
    }

    /**
     * Record the sreg id list.
     * 
     * @param name
     * @param attrs
     * @param elementValue
     */
    @Override
    public void configure(String name, Attributes attrs, String elementValue) {
        if (name.equals("SRegCode")) {
            try {
                // SRegCode elements are attached to the most recent SRegs element. Any that appear
                // before one are ignored.
                if (actionCodeMap.containsKey(currentActionCode)) {
                    List<SRegConfig> sRegCodeList = actionCodeMap.get(currentActionCode);
                    // A non-numeric code is logged and skipped.
                    Integer sRegCode = Integer.valueOf(elementValue.trim());
                    Type type = getType(attrs.getValue("Type"));
                    sRegCodeList.add(new SRegConfig(sRegCode, type));
                }
            } catch (NumberFormatException e) {
                Log.stackTrace(Level.ERROR, getClass(), e);
            }
        } else if (name.equalsIgnoreCase("eventToWriteSREG")) {
            eventToWriteSREG = ActionEvent.valueOf(elementValue.trim());
            // Falls back to the default event when the configured name yields null.
            if (eventToWriteSREG == null) {
                eventToWriteSREG = ActionEvent.valueOf("ASR.endTransaction");
            }
        }
    }

    private Type getType(String type) {
        try {
            if (type == null) {
                return Type.HISTORIC_DATA;
            }
            // An unknown Type name is logged and treated as HISTORIC_DATA.
            return Type.valueOf(type);
        } catch (RuntimeException e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
            return Type.HISTORIC_DATA;
        }
    }

    @Override
    public void configure(String name, Attributes attrs) {
        if (name.equals("SRegs")) {
            // Defaults are ActionCode -1 and Mode 1. Each SRegs element starts a new list for the
            // SRegCode elements that follow.
            currentActionCode = new TransactionType(POSConfigurations.getIntegerAttribute(attrs, "ActionCode", -1), attrs.getValue("SubCode"), POSConfigurations.getIntegerAttribute(attrs, "Mode", 1));
            actionCodeMap.put(currentActionCode, new ArrayList<SRegConfig>());
        }
    }

    /**
     * Holds sreg information.
     * 
     */
    private static class SRegConfig {
        private final Integer sRegCode;
        private final Type type;

        SRegConfig(Integer sRegCode, Type type) {
            this.sRegCode = sRegCode;
            this.type = type;
        }

        /**
         * @return Returns the sRegCode.
         */
        Integer getsRegCode() {
            return sRegCode;
        }

        /**
         * @return Returns the type.
         */
        Type getType() {
            return type;
        }

        @Override
        public String toString() {
            return "(" + sRegCode + "," + type + ")";
        }
    }
}
