/*
 * Sends an institution card query for the set RUT and identification through TarjetaInstitucion
 * and records why a query failed. Callers set both values, call execute with the institution type,
 * and read getMessageCardNotAvailable after a false result.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.payment.MedioPagoException;
import cl.bbr.payment.TarjetaInstitucion;

import com.norsarel.jutils.Log;

import org.apache.log4j.Level;

/**
 * Consulta de tarjeta de institucion
 *
 */
public class SwitchTarjetaInstitucionConsulta {

    /**
     * Both default to empty strings and are copied into the query on every execute.
     */
    private String rut = "";
    private String tia = "";
    private String errorMessage = "";

    public SwitchTarjetaInstitucionConsulta() {
    }

    /**
     * @param rut the rut to set
     */
    public void setRut(String rut) {
        this.rut = rut;
    }

    /**
     * @return the rut
     */
    public String getRut() {
        return rut;
    }

    /**
     * @param tia the tia to set
     */
    public void setTIA(String tia) {
        this.tia = tia;
    }

    /**
     * @return the tia
     */
    public String getTIA() {
        return tia;
    }

    public static final int INSTITUCION_ARMADA = 1;// Armada de Chile
    public static final int INSTITUCION_FACH = 2;  // Fuerza Aérea de Chile
    
    /**
     * Returns true only when consultar completes without throwing; type is passed straight to
     * TarjetaInstitucion, and the two constants above name values for it. A MedioPagoException
     * supplies its own message, while any other exception gets a fixed text and a logged stack
     * trace. A successful call does not clear errorMessage, so it keeps the last failure's text.
     */
    public boolean execute(int type) {
        SwitchUtil.setContextData();
        try {
            TarjetaInstitucion institucion = new TarjetaInstitucion(type);
            institucion.setIdentificacion(getTIA());
            institucion.setRut(getRut());
            SwitchUtil.showWarningMessage("Esperando Respuesta");
            institucion.consultar();
            SwitchUtil.clearWarningMessage();
            return true;
        } catch (MedioPagoException ex) {
            errorMessage = ex.getMsg();
        } catch (Exception e) {
            errorMessage = "ERROR AL ENVIA CONSULTA";
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
        // Reached only after a caught exception, and clears the waiting message that the try block
        // left on screen.
        SwitchUtil.clearWarningMessage();
        return false;
    }

    /**
     * @return the errorMessage
     */
    public String getMessageCardNotAvailable() {
        return errorMessage;
    }
}
