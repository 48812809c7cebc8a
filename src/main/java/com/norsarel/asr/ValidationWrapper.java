package com.norsarel.asr;

/**
 * @brief Permite agregar scripts de validacion
 */
public class ValidationWrapper {

    /**
     * Wraps the file and options in a ValidationJavaScript and adds it to v.
     */
    public static void addValidationJScript(Validation v, String fileName, String options) {
        v.addScript(new ValidationJavaScript(fileName, options));
    }

}
