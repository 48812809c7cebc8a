package com.norsarel.asr;

/**
 * Custom action events.
 */

public class ActionEventCla {
  
    /**
     * Event for the initialization of the fiscal printer.
     */
    public static final ActionEvent BEGIN_FISCAL_PRINTER = ActionEvent.create("ASR.beginFiscalPrinter");
    
    /**
     * Event indicating that an error occurred during fiscal printer initialization.
     */
    public static final ActionEvent VALIDATE_FISCAL_PRINTER_INIT_ERROR = ActionEvent.create("ASR.validateFiscalPrinterInitError");
    
    /**
     * This event is being dispatched to indicate that a coupon has been accepted as payment.
     */
    public static final ActionEvent COUPON_ACCEPTED = ActionEvent.create("ARS.CLA.couponAccepted");  
    
    /**
     * This event is being dispatched to enable/disable the acceptance of coupons.
     */
    public static final ActionEvent VALIDATE_COUPON_ENABLED  = ActionEvent.create("ARS.CLA.validateCouponEnabled");
    
    
    
    /**
     * This event is being dispatched whenever the fiscal total check has failed.
     */
    public static final ActionEvent FISCAL_CHECK_TOTAL_FAILED = ActionEvent.create("ARS.CLA.fiscalCheckTotalFailed");  
    
    
    /**
     * This event is being dispatched whenever a PPL authorization has failed.
     */
    public static final ActionEvent PPL_AUTHORIZATION_FAILED  =  ActionEvent.create("ARS.CLA.pplAuthorizationFailed");
    
    
    
   
    /**
     * This event is being dispatched whenever an user enter a some data. 
     */
    public static final ActionEvent DATA_ENTERED = ActionEvent.create("ARS.CLA.DataEntered"); 
    
    
    
    /**
     * This event is being dispatched whenever entering data has failed. 
     */
    public static final ActionEvent DATA_ENTERED_FAILED = ActionEvent.create("ARS.CLA.DdataEnteredFailed"); 
    
    /**
     * This event is being dispatched whenever the membership has been validated. 
     */
    public static final ActionEvent MEMBERSHIP_VALIDATED = ActionEvent.create("ARS.CLA.MembershipValidated");
    
    /**
     * This event is being dispatched whenever it is time to validate the data entered
     */
    public static final ActionEvent VALIDATE_DATA_ENTERED = ActionEvent.create("ARS.CLA.ValidateDataEntered");

    /*
     * This event is being dispatched once the membership has been canceled
     */
    public static final ActionEvent MEMBERSHIP_CANCELED = ActionEvent.create("ARS.CLA.MembershipCanceled");
    
    /*
     * This event is being dispatched on a customer argument error.
     */
    public static final ActionEvent CUSTOMER_ARG_ERROR = ActionEvent.create("ARS.CLA.CustomerArgError");



}
