/*
 * Collects the values a switch transaction needs from data-entry results and keeps them in one
 * mutable object. process walks a list of InputResult items and stores each result in the field
 * its ID selects. init puts every field it covers back to its starting value before the next use.
 * setRut also splits the RUT into a body and a check digit, which getRutWithDv joins again. The
 * monetary, insurance and rate fields are never filled by process; they get values only through
 * their own setters.
 */
package com.norsarel.asr.switch_bbr;

import com.norsarel.asr.DataEntryTags;
import com.norsarel.asr.InputResult;
import com.norsarel.jutils.Log;

import java.util.List;

/**
 * State carries over between process calls: fields not named by a later input list keep their
 * values until init runs.
 */
public class SwitchDataEntry implements DataEntryTags {
    /**
     * Values accepted for the SWMETA input; process maps any other number to TIPO_AVANCE_NULL.
     */
    public static final int TIPO_AVANCE_NULL = 0;
    public static final int TIPO_AVANCE_NORMAL = 1;
    public static final int TIPO_AVANCE_SUPER = 2;
    public static final int TIPO_PRESTO_MOVIL = 3;
    public static final int TIPO_AVANCE_NORMAL_MASTERCARD = 4;
    public static final int TIPO_AVANCE_SUPER_MASTERCARD = 5;    
	
    /**
     * Values accepted for the SWMLOP input; any other number becomes the NULL option.
     */
    public static final int OPCION_LIDERMASTERCARD_NULL = 0;
    public static final int OPCION_LIDERMASTERCARD_TARJETA = 1;
    public static final int OPCION_LIDERMASTERCARD_CODIGO_BARRA = 2;
    
    private String swCodigoBarra = null;
    private java.lang.String swCvv = null;
    private java.lang.String swFechaVencimientoYY = null;
    private java.lang.String swFechaVencimientoMM = null;
    private java.lang.String swFolio = null;
    private java.lang.String swEmpresa = null;
    private java.lang.String swNroTarjeta = null;
    private java.lang.String swRut = null;
    private java.lang.String swTia = null;
    private java.lang.String swUltimoDigitos = null;
    /**
     * Defaults to false before the first init call.
     */
    private boolean swManual;
    private java.lang.String swBanco = null;
    private java.lang.String swPlaza = null;
    private java.lang.String swCuenta = null;
    private java.lang.String swSerie = null;
    private java.lang.String swTelefono = null;
    private java.lang.String swDv = null;
    private java.lang.String swTrack2 = null;
    private java.lang.String swTrack1 = null;
    /**
     * Starts at TIPO_AVANCE_NULL and changes only through the SWMETA branch of process,
     * setTipoAvance or init.
     */
    private int swTipoAvance = TIPO_AVANCE_NULL;
    /**
     * Starts at the NULL option and changes only through the SWMLOP branch of process, its setter
     * or init.
     */
    private int swOpcionLiderMasterCard = OPCION_LIDERMASTERCARD_NULL;
    private java.lang.String swNroCuotas = null;
    private java.lang.String swNroVoucher = null;
    private java.lang.String swNroBoleta = null;
    private java.lang.String swFechaOriginal = null;
    private java.lang.String swNroPos = null;
    private java.lang.String swCodigoAutorizacion = null;
    /**
     * A derived field whose usual writer is setRut, alongside the public setRutWithoutDV.
     */
    private java.lang.String swRutWithoutDV = null;
    private boolean swPrestoConPin = false;
    /**
     * Starts at 0 and is set only through its setter; process never reads an input into it.
     */
    private long seguroOpcional1 = 0L;
    private long seguroOpcional2 = 0L;
    private long seguroOpcional3 = 0L;
    /**
     * Unlike the seguro fields, amount has no initializer, so it starts at 0 by Java's default;
     * init also zeroes it.
     */
    private long amount;
    private java.lang.String idCotizacion = null;

    /**
     * tipoCredito, the two seguroObligatorio values and pin are not reset by init, so they keep
     * their last values across uses.
     */
    private java.lang.String tipoCredito = null;

    private long seguroObligatorio1 = 0L;
    private long seguroObligatorio2 = 0L;  

    private int impuesto = 0;
    private int comision = 0;
    private int tasaMensual = 0;
    private int tasaAnual = 0;
    private int valorCuota = 0;
    private int montoTotalCredito = 0;
    private java.lang.String numeroUnico = null;
    private java.lang.String pin = null;
    private boolean isLiderMasterCard = false;
    private boolean isSPDH4 = false;

    /**
     * Resets the fields it names, through their setters or directly; setRut(null) here also clears
     * the RUT body and the check digit.
     */
    public void init() {
        setCodigoBarra(null);
        setCvv(null);
        setFechaVencimientoYY(null);
        setFechaVencimientoMM(null);
        setFolio(null);
        setEmpresa(null);
        setNroTarjeta(null);
        setRut(null);
        setTia(null);
        setUltimoDigitos(null);
        // Manual is reset to true, not false, so a fresh entry counts as manual until an SWMSNT or
        // SWNMAN item says otherwise.
        setManual(true);
        setBanco(null);
        setPlaza(null);
        setCuenta(null);
        setSerie(null);
        setTelefono(null);
        setDv(null);
        setTrack2(null);
        setTrack1(null);
        setTipoAvance(TIPO_AVANCE_NULL);
        setOpcionLiderMasterCard(OPCION_LIDERMASTERCARD_NULL);
        setNroCuotas(null);
        setNroVoucher(null);
        setNroBoleta(null);
        setFechaOriginal(null);
        setNroPos(null);
        setCodigoAutorizacion(null);
        setPrestoConPin(false);
        seguroOpcional1 = 0L;
        seguroOpcional2 = 0L;
        seguroOpcional3 = 0L;
        amount = 0L;
        idCotizacion = null; 

        impuesto = 0;
        comision = 0;
        tasaMensual = 0;
        tasaAnual = 0;
        valorCuota = 0;
        montoTotalCredito = 0;
        setNumeroUnico(null);
        setLiderMasterCard(false);
        setSPDH4(false);
    }
    
    public void process(List dataEntryValues) {
        // Always true, so every ID is logged before any is processed, including IDs the second
        // loop rejects as unknown.
        boolean debug = true;
        InputResult result;
        /*
         * Registra en el log los identificadores de los datos de entrada recibidos
         */     
        if (debug) {
            for (int i = 0; i < dataEntryValues.size(); i++) {
                // Each element is cast to InputResult; any other element type stops process with a
                // ClassCastException.
                result = (InputResult) dataEntryValues.get(i);
                Log.group(this.getClass()).info("ID = " + result.getID());
            }    
        }        
        
        // Items are handled in list order, so when an ID appears twice, or when two IDs write the
        // same field, the later item wins.
        for (int i = 0; i < dataEntryValues.size(); i++) {
            result = (InputResult) dataEntryValues.get(i);
            // IDs are compared with the constant first, so a null ID matches nothing and ends in
            // the warning branch.
            if ("SWKECV".equals(result.getID())) {
                setCvv(result.getResult());
            } else if ("SWKEFE".equals(result.getID())) {
                // Left-pads the text with four zeros and keeps the last four characters, the first
                // two as YY and the last two as MM. For example, 2612 becomes 00002612, giving YY
                // 26 and MM 12, while 5 becomes 00005, giving YY 00 and MM 05. The text comes from
                // result.toString() rather than getResult().
                String yymm = "0000" + result.toString();
                setFechaVencimientoYY(yymm.substring(yymm.length()-4, yymm.length()-2));
                setFechaVencimientoMM(yymm.substring(yymm.length()-2, yymm.length()));
            } else if ("SWKEFO".equals(result.getID())) {
                setFolio(result.getResult());
            } else if ("SWMEEM".equals(result.getID())) {
                setEmpresa(result.getResult());
            } else if ("SWKENT".equals(result.getID())) {
                setNroTarjeta(result.getResult());
            } else if ("SWKERU".equals(result.getID())) {
                setRut(result.getResult());
            } else if ("SWKETI".equals(result.getID())) {
                setTia(result.getResult());                
            } else if ("SWKEUT".equals(result.getID())) {
                setUltimoDigitos(result.getResult());
            } else if ("SWMSNT".equals(result.getID())) {
                // Track data also becomes the card number and turns manual off, so it replaces an
                // earlier SWKENT value; an SWKENT item later in the list would replace it again.
                setTrack2(result.getResult());
                setManual(false);
                setNroTarjeta(getTrack2());
            } else if ("SWMST1".equals(result.getID())) {
                setTrack1(result.getResult());
            } else if ("SWSCCB".equals(result.getID()) || "SWKECB".equals(result.getID())) {
                setCodigoBarra(result.getResult());
            } else if ("SWMIBA".equals(result.getID()) || "SWKEBA".equals(result.getID())) {
                setBanco(result.getResult());
            } else if ("SWMIPL".equals(result.getID()) || "SWKEPL".equals(result.getID())) {
                setPlaza(result.getResult());
            } else if ("SWMISE".equals(result.getID()) || "SWKESE".equals(result.getID())) {                
                setSerie(result.getResult());
            } else if ("SWMICU".equals(result.getID()) || "SWKECU".equals(result.getID())) {
                setCuenta(result.getResult());
            } else if ("SWKETE".equals(result.getID())) {
                setTelefono(result.getResult());
            } else if ("SWMETA".equals(result.getID())) {
                // A non-numeric result throws NumberFormatException, which leaves process with the
                // earlier items already applied. Only the values 1 to 5 are kept; 0, 6 or any
                // other number leaves TIPO_AVANCE_NULL.
                int tipoAvance = new Integer(result.getResult()).intValue();
                setTipoAvance(TIPO_AVANCE_NULL);
                if (tipoAvance == TIPO_AVANCE_NORMAL){
                    setTipoAvance(TIPO_AVANCE_NORMAL);
                } else if (tipoAvance == TIPO_PRESTO_MOVIL){
                    setTipoAvance(TIPO_PRESTO_MOVIL);
                } else if (tipoAvance == TIPO_AVANCE_SUPER){
                    setTipoAvance(TIPO_AVANCE_SUPER);
                } else if (tipoAvance == TIPO_AVANCE_SUPER_MASTERCARD){
                    setTipoAvance(TIPO_AVANCE_SUPER_MASTERCARD);
                } else if (tipoAvance == TIPO_AVANCE_NORMAL_MASTERCARD){
                    setTipoAvance(TIPO_AVANCE_NORMAL_MASTERCARD);
                }
            } else if ("SWMLOP".equals(result.getID())) {
                int opcionLiderMastercard = new Integer(result.getResult()).intValue();
                // The flag is set true even when the option number is not recognised; a later
                // SWMAST item can still set it false.
                setLiderMasterCard(true);
                setOpcionLiderMasterCard(OPCION_LIDERMASTERCARD_NULL);
                // Only 1 and 2 are kept as options, and anything else stays at the NULL option; a
                // non-numeric result throws as in the SWMETA branch.
                if (opcionLiderMastercard == OPCION_LIDERMASTERCARD_CODIGO_BARRA){
                    setOpcionLiderMasterCard(OPCION_LIDERMASTERCARD_CODIGO_BARRA);
                } else if (opcionLiderMastercard == OPCION_LIDERMASTERCARD_TARJETA){
                    setOpcionLiderMasterCard(OPCION_LIDERMASTERCARD_TARJETA);
                } 
            } else if ("SWKEBO".equals(result.getID())) {
                setNroBoleta(result.getResult());
            } else if ("SWKECT".equals(result.getID())) {
                setNroCuotas(result.getResult());
            } else if ("SWKEFC".equals(result.getID())) {
                setFechaOriginal(result.getResult());
            } else if ("SWKEVO".equals(result.getID())) {
                setNroVoucher(result.getResult());
            } else if ("SWKEPO".equals(result.getID())) {
                setNroPos(result.getResult());
            } else if ("SWKEAU".equals(result.getID())) {
                setCodigoAutorizacion(result.getResult());
            } else if ("SWNMAN".equals(result.getID())) {
                // Turns manual off without supplying a card number.
                setManual(false);
            } else if ("SWCPIN".equals(result.getID())) {
                // This flag and the SWSPD4 flag are only ever set true by process; init is what
                // clears them.
                setPrestoConPin(true);
            } else if ("SWMAST".equals(result.getID())) {
                // Boolean.parseBoolean gives true only for the text true in any letter case;
                // anything else, including null, gives false, overriding a flag set by an earlier
                // SWMLOP item.
                setLiderMasterCard(Boolean.parseBoolean(result.getResult()));
            } else if ("SWSNUT".equals(result.getID()) || "SWKNUT".equals(result.getID())) {
                setNumeroUnico(result.getResult());
            }else if("SWSPD4".equals(result.getID()))
            {
                setSPDH4(true);
            }else {
                // Unknown IDs are logged and skipped, never rejected.
                Log.group(this.getClass()).warn("Identificador no reconocido: " + result.getID());
            }
        }
    }

    
    
    public void setCodigoBarra(String swCodigoBarra) {
        this.swCodigoBarra = swCodigoBarra;
    }

    
    
    public String getCodigoBarra() {
        return swCodigoBarra;
    }

    public void setCvv(java.lang.String swCvv) {
        this.swCvv = swCvv;
    }
    
    public java.lang.String getCvv() {
        return swCvv;
    }
    
    public void setFechaVencimientoYY(java.lang.String swFechaVencimientoYY) {
        this.swFechaVencimientoYY = swFechaVencimientoYY;
    }
    
    public java.lang.String getFechaVencimientoYY() {
        return swFechaVencimientoYY;
    }
    
    public void setFechaVencimientoMM(java.lang.String swFechaVencimientoMM) {
        this.swFechaVencimientoMM = swFechaVencimientoMM;
    }
    
    public java.lang.String getFechaVencimientoMM() {
        return swFechaVencimientoMM;
    }
    
    public void setFolio(java.lang.String swFolio) {
        this.swFolio = swFolio;
    }
    
    public java.lang.String getFolio() {
        return swFolio;
    }
    
    public void setEmpresa(java.lang.String swEmpresa) {
        this.swEmpresa = swEmpresa;
    }
    
    public java.lang.String getEmpresa() {
        return swEmpresa;
    }
    
    public void setNroTarjeta(java.lang.String swNroTarjeta) {
        this.swNroTarjeta = swNroTarjeta;
    }
    
    public java.lang.String getNroTarjeta() {
        return swNroTarjeta;
    }
    
    /**
     * Splits the value into a body and a check digit taken from its last two characters. For
     * example, 1234567805 gives body 12345678 and check digit 5, while a last pair of 10 gives K,
     * so 1234567810 gives 12345678 and K. Null, or a value of two characters or fewer, clears both
     * parts.
     */
    public void setRut(java.lang.String swRut) {
        this.swRut = swRut;
        if (swRut != null) {
            int length = swRut.length();
            if (length>2) {
                setRutWithoutDV(swRut.substring(0, length-2));
                String dv = swRut.substring(length-2);
                if (dv.equals("10")) {
                    setDv("K");
                } else {
                    // Keeps only the second of the two characters, so 05 becomes 5; the first
                    // character is dropped without a check.
                    setDv(dv.substring(1));
                }    
                // Returns early, so the clearing below runs only for null or too-short input.
                return;
            }
        } 
        setRutWithoutDV(null);
        setDv(null);
    }    
    
    public java.lang.String getRut() {
        return swRut;
    }
    
    /**
     * Joins the body and the check digit, so 1234567810 set through setRut comes back as
     * 12345678K; returns null when either part is missing.
     */
    public java.lang.String getRutWithDv() {
        if (getRutWithoutDv() != null && getDv() != null) {
            return getRutWithoutDv() + getDv();
        }
        return null;
    }
    
    public void setTia(java.lang.String swTia) {
        this.swTia = swTia;
    }
    
    public java.lang.String getTia() {
        return swTia;
    }
    
    
    public void setUltimoDigitos(java.lang.String swUltimoDigitos) {
        this.swUltimoDigitos = swUltimoDigitos;
    }
    
    
    public java.lang.String getUltimoDigitos() {
        return swUltimoDigitos;
    }    
        
    public void setManual(boolean swManual) {
        this.swManual = swManual;
    }
        
    public boolean isManual() {
        return swManual;
    }    
    
    public void setBanco(java.lang.String swBanco) {
        this.swBanco = swBanco;
    }
    
    public java.lang.String getBanco() {
        return swBanco;
    }    
    
    public void setPlaza(java.lang.String swPlaza) {
        this.swPlaza = swPlaza;
    }
    
    public java.lang.String getPlaza() {
        return swPlaza;
    }    

    public void setCuenta(java.lang.String swCuenta) {
        this.swCuenta = swCuenta;
    }
    
    public java.lang.String getCuenta() {
        return swCuenta;
    }    

    public void setSerie(java.lang.String swSerie) {
        this.swSerie = swSerie;
    }
    
    public java.lang.String getSerie() {
        return swSerie;
    }    
    
    public void setTelefono(java.lang.String swTelefono) {
        this.swTelefono = swTelefono;
    }
    
    public java.lang.String getTelefono() {
        return swTelefono;
    }    
    
    /**
     * Public, so a caller can change the check digit apart from setRut, and getRutWithDv then uses
     * the new value.
     */
    public void setDv(java.lang.String swDv) {
        this.swDv = swDv;
    }
    
    public java.lang.String getDv() {
        return swDv;
    }    

    public void setTrack2(java.lang.String swTrack2) {
        this.swTrack2 = swTrack2;
    }
    
    public java.lang.String getTrack2() {
        return swTrack2;
    }    

    public void setTrack1(java.lang.String swTrack1) {
        this.swTrack1 = swTrack1;
    }
    
    public java.lang.String getTrack1() {
        return swTrack1;
    }    

    public void setTipoAvance(int swTipoAvance) {
        this.swTipoAvance = swTipoAvance;
    }
    
    public int getTipoAvance() {
        return swTipoAvance;
    }    
    
    public void setNroCuotas(java.lang.String swNroCuotas) {
        this.swNroCuotas = swNroCuotas;
    }
    
    public java.lang.String getNroCuotas() {
        return swNroCuotas;
    }    
    
    /**
     * The private setters for the voucher, boleta, POS and numero unico values mean those values
     * come only from process and init.
     */
    private void setNroVoucher(java.lang.String swNroVoucher) {
        this.swNroVoucher = swNroVoucher;
    }
    
    public java.lang.String getNroVoucher() {
        return swNroVoucher;
    }    

    private void setNroBoleta(java.lang.String swNroBoleta) {
        this.swNroBoleta = swNroBoleta;
    }
    
    public java.lang.String getNroBoleta() {
        return swNroBoleta;
    }    

    public void setFechaOriginal(java.lang.String swFechaOriginal) {
        this.swFechaOriginal = swFechaOriginal;
    }
    
    public java.lang.String getFechaOriginal() {
        return swFechaOriginal;
    }    
    
    private void setNroPos(java.lang.String swNroPos) {
        this.swNroPos = swNroPos;
    }
    
    public java.lang.String getNroPos() {
        return swNroPos;
    }    

    public void setCodigoAutorizacion(java.lang.String swCodigoAutorizacion) {
        this.swCodigoAutorizacion = swCodigoAutorizacion;
    }
    
    public java.lang.String getCodigoAutorizacion() {
        return swCodigoAutorizacion;
    }    

    
    /**
     * Also written by setRut; a direct call leaves swRut unchanged, so getRut and getRutWithDv can
     * then disagree.
     */
    public void setRutWithoutDV(java.lang.String swRutWithoutDV) {
        this.swRutWithoutDV = swRutWithoutDV;
    }
    
    public java.lang.String getRutWithoutDv() {
        return swRutWithoutDV;
    }        
      
    public boolean isPrestoConPin() {
        return swPrestoConPin;
    }
    
    public void setPrestoConPin(boolean swPrestoConPin) {
        this.swPrestoConPin = swPrestoConPin;
    }    

    /**
     * @return the opcionLiderMasterCard
     */
    public int getOpcionLiderMasterCard() {
        return swOpcionLiderMasterCard;
    }

    /**
     * @param swOpcionLiderMasterCard the opcionLiderMasterCard to set
     */
    public void setOpcionLiderMasterCard(int swOpcionLiderMasterCard) {
        this.swOpcionLiderMasterCard = swOpcionLiderMasterCard;
    }

    /**
     * @return the seguroOpcional1
     */
    public long getSeguroOpcional1() {
        return seguroOpcional1;
    }

    /**
     * @param seguroOpcional1 the seguroOpcional1 to set
     */
    public void setSeguroOpcional1(long seguroOpcional1) {
        this.seguroOpcional1 = seguroOpcional1;
    }

    /**
     * @return the seguroOpcional2
     */
    public long getSeguroOpcional2() {
        return seguroOpcional2;
    }

    /**
     * @param seguroOpcional2 the seguroOpcional2 to set
     */
    public void setSeguroOpcional2(long seguroOpcional2) {
        this.seguroOpcional2 = seguroOpcional2;
    }

    /**
     * @return the seguroOpcional3
     */
    public long getSeguroOpcional3() {
        return seguroOpcional3;
    }

    /**
     * @param seguroOpcional3 the seguroOpcional3 to set
     */
    public void setSeguroOpcional3(long seguroOpcional3) {
        this.seguroOpcional3 = seguroOpcional3;
    }

    /**
     * @return the amount
     */
    public long getAmount() {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setIdCotizacion(java.lang.String valor){
        this.idCotizacion=valor;
    }
    
    public java.lang.String getIdCotizacion() {
        return idCotizacion;
    }

    public void setTipoCredito(java.lang.String tipoCredito) {
        this.tipoCredito = tipoCredito;
    }

    public java.lang.String getTipoCredito() {
        return tipoCredito;
    }


    public void setSeguroObligatorio1(long seguroObligatorio1) {
        this.seguroObligatorio1 = seguroObligatorio1;
    }

    public long getSeguroObligatorio1() {
        return seguroObligatorio1;
    }
    
    public void setSeguroObligatorio2(long seguroObligatorio2) {
        this.seguroObligatorio2 = seguroObligatorio2;
    }

    public long getSeguroObligatorio2() {
        return seguroObligatorio2;
    }

   

    /**
     * These int amounts and rates are never set by process; init puts each back to 0.
     */
    public void setImpuesto(int impuesto) {
        this.impuesto = impuesto;
    }
    
    public int getImpuesto() {
        return impuesto;
    }
    
    public void setComision(int comision) {
        this.comision = comision;
    }
    
    public int getComision() {
        return comision;
    }

    public void setTasaMensual(int tasaMensual) {
        this.tasaMensual = tasaMensual;
    }
    
    public int getTasaMensual() {
        return tasaMensual;
    }
    
    public void setTasaAnual(int tasaAnual) {
        this.tasaAnual = tasaAnual;
    }
    
    public int getTasaAnual() {
        return tasaAnual;
    }
    
    public void setValorCuota(int valorCuota) {
        this.valorCuota = valorCuota;
    }
    
    public int getValorCuota() {
        return valorCuota;
    }
    
    public void setMontoTotalCredito(int montoTotalCredito) {
        this.montoTotalCredito = montoTotalCredito;
    }
    
    public int getMontoTotalCredito() {
        return montoTotalCredito;
    }
    
    private void setNumeroUnico(java.lang.String numeroUnico) {
        this.numeroUnico = numeroUnico;
    }
    
    public java.lang.String getNumeroUnico() {
        return numeroUnico;
    }    

    /**
     * Not covered by init, so a value set here stays in place until setPin is called again.
     */
    public java.lang.String getPin() {
        return pin;
    }

    public void setPin(java.lang.String pin) {
        this.pin = pin;
    }    
    
    /**
     * Set true by any SWMLOP item and set from the text of an SWMAST item; init clears it.
     */
    public boolean isLiderMasterCard() {
        return isLiderMasterCard;
    }

    public void setLiderMasterCard(boolean isLiderMasterCard) {
        this.isLiderMasterCard = isLiderMasterCard;
    }

    public boolean isSPDH4() {
        return isSPDH4;
    }

    /**
     * Set true only by an SWSPD4 item, and cleared only by init or by this setter.
     */
    public void setSPDH4(boolean isSPDH4) {
        this.isSPDH4 = isSPDH4;
    }
}
