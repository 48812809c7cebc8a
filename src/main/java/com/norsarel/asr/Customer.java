package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * Instances come from create(), which picks the class named in constructor. The private
 * constructor asserts enableNew to catch direct construction when assertions are enabled.
 */
class Customer implements Serializable {

    //
    // Fields
    //

    public static String constructor = "com.norsarel.asr.CustomerData";

    private static boolean enableNew = false;

    int spec;

    int branch;

    int rate;

    int dscnt;

    int extra;

    int age;

    int pnt;

    long limchk;

    long limcha;

    String number;

    String name;

    String adrs;

    String city;

    String nam2;

    String dtbl;

    String fiscalId;

    int taxPayerCondition;

    int documentType;

    String documentNumber;

    String state;

    String zipCode;

    int taxPayerType;

    int code1;

    static final int ITEM_ORDER_MODE = 1;

    private static String genericCustomerNumber = "";

    /**
     * Returns null if the named class cannot be loaded, is not a CustomerData subclass, or lacks a
     * public no-arg constructor. The error is logged.
     */
    public static CustomerData create() {
        if (constructor == null) {
            // enableNew is a static flag that is not synchronized, so concurrent calls to create
            // can clear it for each other.
            enableNew = true;
            final CustomerData c = new CustomerData();
            enableNew = false;
            return c;
        }

        return createInstance();

    }

    Customer(String type) {
        this();
    }

    private Customer() {
        // Fires only when assertions are enabled, and only if the object is created outside
        // create().
        assert (enableNew) : "Don't use the constructor, use the create() method instead.";

        // clean
        this.nam2 = "";
        this.name = "";
        this.adrs = "";
        this.city = "";

    }

    private static CustomerData createInstance() {
        CustomerData instance = null;
        try {

            // Set before reflection, because newInstance runs the guarded constructor. The finally
            // block clears it even if creation fails.
            enableNew = true;

            final Class<? extends CustomerData> classInputClass = Class
                .forName(constructor).asSubclass(CustomerData.class);

            // Build the constructor
            final Class paramType[] = {};
            final Object param[] = {};
            final Constructor<? extends CustomerData> customerConstructor = classInputClass
                .getConstructor(paramType);

            // Create Object Instance
            instance = customerConstructor.newInstance(param);

        } catch (final Exception e) {
            Log.group(Customer.class).error(
                    "While creating instance of class " + constructor);
            Log.group(Customer.class).error("" + e);

        } finally {
            enableNew = false;
        }

        return instance;
    }

    //
    // Accessor methods
    //

    /**
     * Tells whether this is the generic customer
     *
     */
    public boolean isGeneric() {
        // Throws NullPointerException if number was never set. Only the customer number is
        // trimmed, not the generic one.
        return genericCustomerNumber.equals(number.trim());
    }

    /**
     * Set the value of _number
     *
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Get the value of _number
     *
     */
    public String getNumber() {
        return number;
    }

    /**
     * Set the value of _name
     *
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the value of _name
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Set the value of _address
     *
     */
    public String setAddress(String adrs) {
        this.adrs = adrs;
        return adrs;
    }

    /**
     * Get the value of _address
     *
     */
    public String getAddress() {
        return adrs;
    }

    /**
     * Set the value of _city
     *
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Get the value of _city
     *
     */
    public String getCity() {
        return city;
    }

    /**
     * Set the value of _taxPayerCondition
     *
     */
    public void setTaxPayerCondition(int taxPayerCondition) {
        this.taxPayerCondition = taxPayerCondition;
    }

    /**
     * Get the value of _taxPayerCondition
     *
     */
    public int getTaxPayerCondition() {
        return taxPayerCondition;
    }

    /**
     * Set the value of _documentType
     *
     */
    public void setDocumentType(int documentType) {
        this.documentType = documentType;
    }

    /**
     * Get the value of _documentType
     *
     */
    public int getDocumentType() {
        return documentType;
    }

    /**
     * Set the value of _documentNumber
     *
     */
    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    /**
     * Get the value of _documentNumber
     *
     */
    public String getDocumentNumber() {
        return documentNumber;
    }

    /**
     * Set the value of _genericCustomerNumber
     *
     */
    public static void setGenericCustomerNumber(String genericCustomerNumber) {
        Customer.genericCustomerNumber = genericCustomerNumber;
    }

    /**
     * Get the value of _genericCustomerNumber
     *
     */
    public static String getGenericCustomerNumber() {
        return genericCustomerNumber;
    }

    /**
     * @uml.property name="nam2"
     */
    public String getCompany() {
        return nam2;
    }

    /**
     * @uml.property name="state"
     */
    public String getState() {
        return state;
    }

    //
    // Other methods
    //

    public boolean isItemOrderMode() {
        // True only for transaction code 4 with spf1 0, bit 1 set in code1, and invoiceItemOrder
        // off.
        if (Struc.tra.code == 4 &&
                Struc.tra.spf1 == 0 &&
                (this.code1 & ITEM_ORDER_MODE) > 0 &&
                !Struc.tra.invoiceItemOrder) {
            return true;
        }
        return false;
    }

}
