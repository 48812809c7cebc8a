package com.norsarel.asr;

/**
 * Clase donde se carga el numero de version del proyecto
 */
public class VersionCla {

    /**
     * Identificador de version
     */
    private static String ID = "554";

    /**
     * Obtiene el numero de version
     */
    public static String get() {
        // Returns the identifier in brackets with a trailing space, e.g. "[554] ", for use as a
        // prefix.
        return "[" + ID + "] ";
    }

}
