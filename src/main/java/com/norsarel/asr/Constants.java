package com.norsarel.asr;

/**
 * Key names and type codes shared across the package; changing a value also changes what stored or
 * configured data must contain to match it.
 */
public class Constants {

	public static final String ESS_DELIVERY = "Delivery";
	public static final String ESS_CHECKER_SESSION = "CheckerSession";
	
	// Para las Notas de Credito
	public static final String ESS_DIAS_NOTA_CREDITO = "DiasNotaCredito";
	public static final String ESS_NOTA_CREDITO = "NotaCredito";
	
	public static final String ESS_CHEQUE_OFFLINE = "ChequeOffline";
	public static final String ESS_ENVASES = "Envases";
    
    // Tipos de Tx (Relationship)
    // Tipo de Transaccion para definir si la factura es una Nota de Credito Total, parcial o libre asociada a una o mas facturas.
    static final String TX_RELATIONSHIP_NC_TOTAL = "NotaCreditoTotal";
    static final String TX_RELATIONSHIP_NC_PARCIAL = "NotaCreditoParcial";
    static final String TX_RELATIONSHIP_NC_LIBRE = "NotaCreditoLibre";
    static final String TX_RELATIONSHIP_ND = "NotaDebito";
    
    // Data tipos para NotaCredito
    public static final String DT_NC_MOTIVO = "NCMOTI";
    public static final String DT_NC_ORIGINAL_DATE = "NCDATE";
    public static final String DT_NC_ORIGINAL_POS = "NCPOS";
    public static final String DT_NC_ORIGINAL_TX = "NCTX";

    static final int TOTAL_KEY = 25;
}
