package com.norsarel.asr;

/**
 * @brief Esta clase permite conocer los valores asociados a las spec.
 */
class SpecDefinition {

    /**
     * Valor de la spec
     */
    private final int spec;

    /**
     * El código de la data entry.
     */
    private final int dataEntryCode;

    /**
     * El código de la validación.
     */
    private final int validationCode;

    /**
     * La prioridad de la validación.
     */
    private final int validationPriority;


    /**
     * Immutable holder that ties a spec value to its data entry code, validation code and
     * validation priority.
     */
    public SpecDefinition(int spec, int dataEntryCode, int validationCode, int validationPriority) {
        super();
        this.spec = spec;
        this.dataEntryCode = dataEntryCode;
        this.validationCode = validationCode;
        this.validationPriority = validationPriority;
    }

    public int getSpec() {
        return spec;
    }

    public int getDataEntryCode() {
        return dataEntryCode;
    }

    public int getValidationCode() {
        return validationCode;
    }

    public int getValidationPriority() {
        return validationPriority;
    }

}
