/*
 * Registry of record-type codes, each a single char kept in a static list that valueOf scans.
 * Uppercase codes come from create; lowercase codes come from createCustomerType, which the
 * two-argument create also uses when Engine.isVersionCompatibility2() is true, so DATA_ENTRY,
 * DEPOSIT_REFUND and PROMO switch to lowercase codes in that mode and the four compatibility-only
 * constants are filled in. Instances are compared by identity, since equals is not overridden.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

public class IdcType {
	
	/**
	 * Declared before the constants because static initializers run in textual order; placed after
	 * them, create would add to a null list.
	 */
	private static final List<IdcType> idcTypeList = new ArrayList<>();
	
	public static final IdcType HEADER = create('H');
	public static final IdcType FINALIZATION = create('F');
	public static final IdcType AUTHORIZATION = create('A');
	public static final IdcType SALE = create('S');
	public static final IdcType STOCK_COUNT = create('I');
	public static final IdcType APPROVAL_TAKE_RETURN = create('L');
	public static final IdcType RESERVED = create('R');
	public static final IdcType TRANSFER = create('X');
	public static final IdcType ITEM_DISCOUNT = create('C');
	public static final IdcType TRANSACTION_DISCOUNT = create('D');
	public static final IdcType	WRITE_IN = create('W');
	public static final IdcType BOX_SALE_RESUME = create('B');
	public static final IdcType QUERIES = create('Q');
	public static final IdcType JOURNAL = create('J');
	public static final IdcType VAT = create('V');
	public static final IdcType POINTS = create('G');
	public static final IdcType SALESPERSON = create('P');
	public static final IdcType RECEIVED_ON_ACCOUNT_PAIDOUT_DONATION = create('M');
	public static final IdcType	NUMBER = create('N');
	public static final IdcType	OFFICE = create('O');
	public static final IdcType TENDER = create('T');
	public static final IdcType FINGERPRINT = create('Y');
	public static final IdcType DATA_ENTRY = create('U', 'c');    
	public static final IdcType DEPOSIT_REFUND = create('Z', 'i'); 
	public static final IdcType PROMO = create('K', 'e');
    /**
     * These explicit null initializers run before the static block below, which then overwrites
     * them; moved after the block they would reset its values. All but CUSTOMER stay null outside
     * compatibility-2 mode.
     */
    public static IdcType INTERNAL_TAX = null;
    public static IdcType CUSTOMER = null;
    public static IdcType TENDER_ADDITIONAL_INFO = null;
    public static IdcType DONATION = null;
    public static IdcType AUTHORIZATION_EXTENDED_INFO = null;
    
    static {
        CUSTOMER = createCustomerType('f');
        if (Engine.isVersionCompatibility2()) {
            INTERNAL_TAX = createCustomerType('v');  //compatibility20
            TENDER_ADDITIONAL_INFO = createCustomerType('t');  //compatibility20
            DONATION = createCustomerType('d');  //compatibility20
            AUTHORIZATION_EXTENDED_INFO = createCustomerType('l');  //compatibility20
        }
    }
	
	private final char type;
	private IdcType(final char type){
		this.type = type;
	}
	
	static IdcType create(final char type) {
		// These checks run only with assertions enabled; otherwise a lowercase or repeated char is
		// accepted, and for a repeat valueOf keeps returning the first one registered.
		assert Character.isUpperCase(type);
		assert IdcType.valueOf(type) == null : "An IdcType with the provided type already exists: " + type;
		IdcType idcType = new IdcType(type);
		IdcType.idcTypeList.add(idcType);
		return idcType;
	}
	
    /**
     * In compatibility-2 mode the uppercase code is never registered, so valueOf('U') returns null
     * while valueOf('c') returns DATA_ENTRY.
     */
    static IdcType create(final char type, final char v2Type) {
        if (Engine.isVersionCompatibility2()) {
            return createCustomerType(v2Type);
        }
        return create(type);
    }
    
    /**
     * Throws IllegalArgumentException for a char that is not lowercase or is already registered,
     * such as calling createCustomerType('f') after CUSTOMER exists.
     */
    public static IdcType createCustomerType(final char type) {
        if (!Character.isLowerCase(type)) {
            throw new IllegalArgumentException("Must be lowercase: " + type);
        }
        if (IdcType.valueOf(type) != null) {
            throw new IllegalArgumentException("An IdcType with the provided type already exists: " + type);
        }
        IdcType idcType = new IdcType(type);
        IdcType.idcTypeList.add(idcType);
        return idcType;
    }
	
	char getType(){
		return this.type;
	}
	
	/**
	 * Linear scan of the registry; returns null for an unregistered char, such as a
	 * compatibility-only code when that mode is off.
	 */
	public static IdcType valueOf(final char type){
		for(IdcType idcType : IdcType.idcTypeList){
			if(idcType.type == type){
				return idcType;
			}
		}
		return null;
	}
	
	/**
	 * Renders the bare code char, so SALE prints as "S".
	 */
	@Override
	public String toString() {
		return Character.toString(this.type);
	}
	
}
