/*
 * Writes tender, cash, data-entry and reference records through the Itmdc and GdTndrs writers, and
 * reads and parses fixed-width records whose type letter sits at index 32 (15 + 17). A transaction
 * is a run of records that opens with an 'H' record and closes with an 'F' record; readTransaction
 * returns one such run as a String[], and the static getters take fields from that array by
 * column. The same arrays can also come from the "Gateway-TxRelationshipQuery" query, optionally
 * with related transactions built into a NestedDataCollect tree.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.core.TransactionRelatedType;
import com.norsarel.idcreader.ItemRecord;
import com.norsarel.idcreader.RecordE1;
import com.norsarel.idcreader.RecordF1;
import com.norsarel.idcreader.RecordH;
import com.norsarel.idcreader.RecordT;
import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataCollect extends Itmdc {

    /**
     * Walks backwards from ctl.tran - 1 to 1 and returns the first positive result of
     * Magic.src_hrec; a zero result moves on to the earlier transaction, while a negative one ends
     * the search with 0. For example, with ctl.tran = 5, if 4 gives 0 and 3 gives 17, the result
     * is 17; with ctl.tran of 1 or less it is 0.
     */
    public int getLastRecordHeader() {
        for (int tran = ctl.tran - 1; tran > 0; tran--) {
            int record = Magic.src_hrec(tran, -1);
            if (record > 0) {
                return record;
            } else if (record != 0) {
                break;
            }
        }
        return 0;
    }

    /**
     * Registra el procesamiento de una transaccion de efectivo
     *
     * @param amount Monto del efectivo
     */
    public void writeEffectivo(long amount) {
        // Runs the same steps as writeTender(1, 0, amount).
        Struc.itm = Item.create();
        itm.tnd = 1; // Tipo de Media, efectivo
        itm.subTenderCode = 0;
        GdTndrs.tnd_wridc(IdcType.TENDER, 0, 0, 1, amount);
    }

    /**
     * Registra el procesamiento de un tender con cashback
     *
     * @param tender   Tender Code
     * @param subTender Sub-Tender Code
     * @param amount    Monto del tender
     * @param cashback  Monto del cashback
     */
    public void writeTender(int tender, int subTender, long amount, long cashback) {
        // The tender record is always written first. Cashback goes in its own NUMBER record keyed
        // by the tender code, and only when above zero, so 0 or a negative value adds nothing.
        writeTender(tender, subTender, amount);
        if (cashback > 0) {
            Itmdc.IDC_write(IdcType.NUMBER, tender, 3, "", 1, cashback);
        }
    }

    /**
     * Registra el procesamiento de un tender
     *
     * @param tender   Tender Code
     * @param subTender Sub-Tender Code
     * @param amount    Monto del tender
     */
    public void writeTender(int tender, int subTender, long amount) {
        Struc.itm = Item.create();
        itm.tnd = tender;
        itm.subTenderCode = subTender;
        GdTndrs.tnd_wridc(IdcType.TENDER, 0, 0, 1, amount);
    }

    /**
     * Registra informacion con un TipoId, Valor asociado
     *
     * @param id    Identificador del dataEntry registrado
     * @param value Valor del dataEntry registrado
     */
    public void writeDataEntry(String id, Object value) {
        // Joins the id and value.toString() with a semicolon into one DATA_ENTRY record, so id
        // "DOC" with value 42 becomes "DOC;42"; a null value throws NullPointerException before
        // anything is written.
        Itmdc.IDC_write(IdcType.DATA_ENTRY, 0, 0, id + ";" + value.toString(), 0, 0);
    }

    /**
     * Registra número de referencia de tx
     *
     * @param completeNumber Número de la referencia
     */
    public void writeTxRef(String completeNumber) {
        // Only completeNumber comes from the caller; the other four fields are read from tra as it
        // stands at the moment of the call.
        Itmdc.IDC_write(IdcType.BOX_SALE_RESUME,
                        sc_value(tra.spf1),
                        tra.res,
                        completeNumber,
                        tra.cnt,
                        tra.amt);
    }

    /**
     * One node of a transaction tree: one transaction's raw records, the relationship type linking
     * it to its parent, and its related children. The root from
     * retrieveNestedTransactionFromGateway has a null relationShipName, and where no relations
     * exist its relationShip list is empty rather than null.
     */
    public static class NestedDataCollect {

        public final String[] dataCollect;
        public final String relationShipName;
        public final List<NestedDataCollect> relationShip;

        public NestedDataCollect(String[] dataCollect, String relationShipName, List<NestedDataCollect> relationShip) {
            super();
            this.dataCollect = dataCollect;
            this.relationShipName = relationShipName;
            this.relationShip = relationShip;
        }


    }

    private static String[] toArray(List<String> records) {
        String[] xs = new String[records.size()];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = records.get(i);
        }
        return xs;
    }

    /**
     * Reads from the given record number and collects one whole transaction, going on past the
     * first record only when that record is typed 'H'. For example, records 10 to 13 typed H, S,
     * T, F with record = 10 give four strings. The result is an empty array, never null, when the
     * first record is not 'H' or reading stops before an 'F'.
     */
    public String[] readTransaction(int record) {
        List<String> list = new ArrayList<String>();
        int sts;

        sts = lIDC.read(record++, -1);

        char type = lIDC.pb.charAt(15 + 17);

        if (type == 'H') {
            list.add(lIDC.pb);

            while (sts > 0) {
                sts = lIDC.read(record++, -1);
                if (sts > 0) {
                    type = lIDC.pb.charAt(15 + 17);
                    list.add(lIDC.pb);
                } else {
                    // Si fue la ultima transaccion
                    break;
                }
                // The 'F' record is added before this check, so it ends up in the result.
                if (type == 'F') {
                    break;
                }
            }
        }

        // A run cut short by a failed read has no closing 'F' as its last record and is dropped
        // whole instead of being returned in part.
        if (list.size() > 0) {
            type = list.get(list.size() - 1).charAt(15 + 17);
            if (type != 'F') {
                // Si la trx obtenida no finaliza con 'F' descartarla
                list.clear();
            }
        }

        return toArray(list);
    }

    /**
     * Trims whatever getDataEntry returns for the id and parses it; text that is not a number
     * throws NumberFormatException.
     */
    public static long getDataEntryAsLong(String[] records, String id) {
        return Long.parseLong(getDataEntry(records, id).trim());
    }

    public static int getDataEntryAsInt(String[] records, String id) {
        return Integer.parseInt(getDataEntry(records, id).trim());
    }


    public static int getTransactionNumber(String[] records) {
        return Integer.parseInt(records[0].substring(23, 27).trim());
    }

    /**
     * True only when the first record is typed 'H', its columns 60 to 61 trimmed equal "33", and
     * its columns 43 to 58 trimmed equal subCode. A subCode with surrounding spaces never matches,
     * because only the record side is trimmed.
     */
    public static boolean isMiscTransaction(String[] records, String subCode) {
        return records[0].charAt(15 + 17)
                         == 'H' && records[0].substring(60, 62)
                                                                    .trim()
                                                                    .equals("33") && records[0].substring(43, 59)
                                                                                               .trim()
                                                                                               .equals(subCode);
    }

    /**
     * Returns -1 unless the first record is typed 'H' or 'F'; otherwise columns 60 to 61 are
     * parsed as they stand, without trimming.
     */
    public static int getTransactionCode(String[] records) {
        int code = -1;
        if (records[0].charAt(15 + 17) == 'H' || records[0].charAt(15 + 17) == 'F') {
            code = Integer.parseInt(records[0].substring(60, 62));
        }
        return code;
    }

    public static String getCustomerNumber(String[] records) {
        RecordH recordH = new RecordH(0, records[0]);
        return recordH.getAdditionalInfo().trim();
    }

    public static int getCode1Transaction(String[] records) {
        RecordH recordH = new RecordH(0, records[0]);
        return recordH.getCode1();
    }

    /**
     * Looks for the first record typed lowercase 'f', which differs from the closing 'F', and
     * returns its trimmed number. The record's position in the whole array is the RecordF1 index;
     * an empty string is returned when no such record exists.
     */
    public static String getCustomerDocumentNumber(String[] records) {
        for (int i = 0; i < records.length; i++) {
            if (records[i].charAt(15 + 17) == 'f') {
                RecordF1 recordF1 = new RecordF1(i, records[i]);
                return recordF1.getNumber().trim();
            }
        }
        return "";
    }

    /**
     * Takes columns 68 to 77 of the last record, trims them and drops one leading '+', so
     * "+000012345" gives 12345; a leading '-' is kept and gives a negative amount.
     */
    public static long getTransactionAmount(String[] records) {
        String stringAmount = records[records.length - 1].substring(68, 78).trim();
        if (stringAmount.charAt(0) == '+') {
            stringAmount = stringAmount.substring(1);
        }
        return Long.parseLong(stringAmount);
    }

    /**
     * Keeps 'T' records in their original order. Each RecordT is indexed by its position among the
     * tenders, not in the whole array, so the first tender is index 0 even when it is the fifth
     * record.
     */
    public static RecordT[] getTenders(String[] records) {
        List<String> tenders = new ArrayList<String>();
        for (int i = 0; i < records.length; i++) {
            if (records[i].charAt(15 + 17) == 'T') {
                tenders.add(records[i]);
            }
        }

        RecordT[] xs = new RecordT[tenders.size()];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = new RecordT(i, tenders.get(i));
        }
        return xs;
    }

    /**
     * Both 'e' and 'K' records become RecordE1, indexed among the matches as in getTenders.
     */
    public static RecordE1[] getDiscounts(String[] records) {
        List<String> discounts = new ArrayList<String>();
        for (int i = 0; i < records.length; i++) {
            if (records[i].charAt(15 + 17) == 'e' || records[i].charAt(15 + 17) == 'K') {
                discounts.add(records[i]);
            }
        }

        RecordE1[] xs = new RecordE1[discounts.size()];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = new RecordE1(i, discounts.get(i));
        }
        return xs;
    }

    /**
     * Columns 9 to 14 of the first record are parsed as yyMMdd; null comes back when that record
     * is not 'H' or parsing fails. The formatter is lenient by default, so a month of 13 rolls
     * into the next year instead of failing.
     */
    public static Date getHeaderDate(String[] records) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");

        if (records[0].charAt(15 + 17) == 'H') {
            try {
                return format.parse(records[0].substring(9, 15));
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    public static TransactionArray create(String[] records) {
        return new TransactionArray(records);
    }

    /**
     * Sends store, the date as yyyyMMdd, pos and trx to the authoService query and returns the
     * reply's IDC records in order. Returns null when there is no query response, or, after
     * logging the message, when the response code is not 0. Non-numeric store, pos or trx throw
     * NumberFormatException.
     */
    public String[] retrieveTransactionFromGateway(String store, String pos, String trx, Date date, RunTime runtime) {
        Object[] args = new Object[4];
        args[0] = new Integer(store);
        args[1] = new SimpleDateFormat("yyyyMMdd").format(date);
        args[2] = new Integer(pos);
        args[3] = new Integer(trx);
        Object rta_obj = runtime.authoService.query(runtime, "Gateway-TxRelationshipQuery", args);

        // Hacemos cast porque se trata de una respuesta a una consulta
        com.norsarel.asr.xml.gateway.core.Transaction rta_consulta = (com.norsarel.asr.xml.gateway.core.Transaction) rta_obj;

        if (rta_consulta.getTxRelationship().getQueryResponse() != null) {
            if (rta_consulta.getTxRelationship().getQueryResponse().getResponseCode() == 0) {

                List list = rta_consulta.getTxRelationship().getQueryResponse().getTransactionDetail().getIdcRecord();
                String[] tmp = new String[list.size()];
                for (int i = 0; i < tmp.length; i++) {
                    tmp[i] = (String) list.get(i);
                }

                return tmp;
            } else {
                Log.group(getClass()).debug("NO SE PUEDE ENCONTRAR LA TRX");
                Log.group(getClass()).debug(rta_consulta.getTxRelationship().getQueryResponse().getResponseMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same query and checks as retrieveTransactionFromGateway, and it also builds the related
     * transactions, recursively, into the root's relationShip list.
     */
    public NestedDataCollect retrieveNestedTransactionFromGateway(String store, String pos, String trx, Date date,
                                                                  RunTime runtime) {
        Object[] args = new Object[4];
        args[0] = new Integer(store);
        args[1] = new SimpleDateFormat("yyyyMMdd").format(date);
        args[2] = new Integer(pos);
        args[3] = new Integer(trx);
        Object rta_obj = runtime.authoService.query(runtime, "Gateway-TxRelationshipQuery", args);

        // Hacemos cast porque se trata de una respuesta a una consulta
        com.norsarel.asr.xml.gateway.core.Transaction rta_consulta = (com.norsarel.asr.xml.gateway.core.Transaction) rta_obj;

        if (rta_consulta.getTxRelationship().getQueryResponse() != null) {
            if (rta_consulta.getTxRelationship().getQueryResponse().getResponseCode() == 0) {

                List list = rta_consulta.getTxRelationship().getQueryResponse().getTransactionDetail().getIdcRecord();
                String[] tmp = new String[list.size()];
                for (int i = 0; i < tmp.length; i++) {
                    tmp[i] = (String) list.get(i);
                }

                List<NestedDataCollect> rel = getNestedRelationShip(rta_consulta.getTxRelationship()
                                                                                .getQueryResponse()
                                                                                .getTransactionDetail()
                                                                                .getTransactionRelated());

                return new NestedDataCollect(tmp, null, rel);
            } else {
                Log.group(getClass()).debug("NO SE PUEDE ENCONTRAR LA TRX");
                Log.group(getClass()).debug(rta_consulta.getTxRelationship().getQueryResponse().getResponseMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Depth-first: each related transaction becomes a node with its relationship type, its own
     * records and the result of recursing into its own related list. A null or empty list gives an
     * empty list, which ends that branch.
     */
    private List<NestedDataCollect> getNestedRelationShip(List rel) {
        List<NestedDataCollect> listNestedDataCollet = new ArrayList<NestedDataCollect>();
        TransactionRelatedType tx;
        String name;
        String[] tmp;
        List<NestedDataCollect> r;

        if (rel != null && rel.size() > 0) {
            for (int i = 0; i < rel.size(); i++) {
                tx = (TransactionRelatedType) rel.get(i);
                name = tx.getRelationshipType();
                tmp = getIDCRecordList(tx);
                r = getNestedRelationShip(tx.getTransactionDetail().getTransactionRelated());
                listNestedDataCollet.add(new NestedDataCollect(tmp, name, r));
            }
        }
        return listNestedDataCollet;
    }

    private String[] getIDCRecordList(TransactionRelatedType tx) {
        List list = tx.getTransactionDetail().getIdcRecord();
        String[] tmp = new String[list.size()];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = (String) list.get(i);
        }

        return tmp;
    }

    /**
     * Returns null with an error log when item or its S record is null. The item number is
     * left-padded with spaces to 16 characters, so "1234" becomes twelve spaces followed by
     * "1234".
     */
    public static Item itemRecord2Item(final ItemRecord item) {
        if (item != null && item.getRecordS() != null) {
            // The global Struc.plu is swapped for the lookup; on success it is restored and the
            // found item returned, and on failure it is restored and null returned.
            final Itemdata orgPlu = Struc.plu;
            // Struc.plu holds a fresh Item during the search, and after a successful search
            // whatever Struc.plu then holds is returned, cast to Item.
            Struc.plu = Item.create();
            final ErrorCode rta = GdPrice.src_plu(Util.padLeft(item.getRecordS().getItemNumber(), 16, ' '), false);
            if (rta.isOk()) {
                final Itemdata plu = Struc.plu;
                Struc.plu = orgPlu;
                return (Item) plu;
            }
            Struc.plu = orgPlu;
            Log.group(DataCollect.class)
               .warn("Item not found: " + Util.padLeft(item.getRecordS().getItemNumber(), 16, ' '));
            return null;
        }
        Log.group(DataCollect.class).error("ItemRecord Null");
        return null;
    }

    /**
     * Package-private passthroughs whose Itmdc results are returned unchanged.
     */
    int findPluInCurrentDataCollect(final String pluNumber) {
        return Itmdc.IDC_find_plu(pluNumber);
    }

    int findLastPluInCurrentDataCollect(final String pluNumber) {
        return Itmdc.IDC_find_last_plu(pluNumber);
    }

}
