/*
 * Configures and serves one misc transaction type, identified by its MiscSubCode. configure fills
 * the settings from named configuration elements. When a matching transaction is about to commit,
 * onEvent adds its amount to a registry accumulator. The other methods print validations, run a
 * data entry and expose the settings.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MiscTransactionData 
    implements IPOSConfigure,
               IEventListener
{

    /**
     * Null when the object is built with the no-argument constructor.
     */
    public final String name;

    private String  configMiscSubCode;
    private int     configMenuId;
	private int     configSRegIC;
	private int     configSRegSC;
    /**
     * Each ValidationCode element adds one code; all codes are used in list order.
     */
    private List<Integer> configValidationCode = new ArrayList<Integer>();
    private List<Integer> configVoidValidationCode = new ArrayList<Integer>();
    private int     configDataEntry;
    private int     configFiscalDocumentType = 0;
    private String  configFiscalDocumentTypeDesc = "";

    public MiscTransactionData( String name )
    {
        this.name = name;
    }

    public MiscTransactionData()
    {
        this.name = null;
    }

    /**
     * Elements that carry only attributes are ignored; settings come from element values.
     */
    public void configure( String name, Attributes element ) 
    {
    }

    public void configure( String name, Attributes element, String value )
    {
        // Unknown names are ignored. Single settings keep the last value seen, while the two code
        // lists grow.
        if ( name.equals( "MenuId" ) ) {
            configMenuId = Util.parseInt( value );
        }else if ( name.equals( "SRegIC" ) ) {
			configSRegIC = Util.parseInt( value );
		} else if ( name.equals( "SRegSC" ) ) {
			configSRegSC = Util.parseInt( value );
        } else if ( name.equals( "DataEntry" ) ) {
            configDataEntry = Util.parseInt( value );
        } else  if ( name.equals( "ValidationCode" ) ) {
            configValidationCode.add( Util.parseInt( value ) );
        } else if ( name.equals( "MiscSubCode" ) ) {
            configMiscSubCode = value;
        } else  if ( name.equals( "FiscalDocumentType" ) ) {
            configFiscalDocumentType = Util.parseInt( value );
        } else  if ( name.equals( "FiscalDocumentTypeDesc" ) ) {
            configFiscalDocumentTypeDesc = value;
        } else  if ( name.equals( "VoidValidationCode" ) ) {
            configVoidValidationCode.add( Util.parseInt( value ) );
        }
    }

    public EventResponse onEvent(
                                  RunTime runtime,
                                  Object source,
                                  ActionEvent event,
                                  Object value )
    {
        // Acts only on transactions whose misc type matches the configured sub code, and always
        // answers ok.
        if ( runtime.transaction.isMiscTransactionType( getMiscSubCode() ) ) {

            if ( event == ActionEvent.ALMOST_COMMITED_TRANSACTION ) {

                // For this event, value carries the cancel flag.
                Boolean cancel = (Boolean) value;
                long amount = runtime.transaction.getAmt();
                int quantity = 1;
                // Acumular o registrador
                if ( !cancel && configSRegIC > 0 ) {
                    // A zero or unset SRegIC turns this off. The quantity is always 1 and the
                    // amount is the whole transaction's.
                    runtime.registry.add( configSRegIC, configSRegSC, quantity, amount );
                }

            }
        }
        return EventResponse.ok();
    }

    public void addValidation()
    {

        // Uses a newly created item.
        addValidation( Item.create() );
    }


    public void addVoidValidation()
    {
        addVoidValidation( Item.create() );
    }

    public void addValidation( Item item )
    {
        if ( configValidationCode.size() > 0 ) {
            for ( Integer valCode : configValidationCode ) {
                // Each code is queued as a temporary validation with 10 passed along, unlike
                // addImmediatelyValidation, which prints at once.
                RunTime.get().validationMgr.addTemporaryValidation( valCode, item, 10 );
            }
        }

    }
    
    public void addImmediatelyValidation( Item item )
    {
        if ( configValidationCode.size() > 0 ) {
            for ( Integer valCode : configValidationCode ) {
                RunTime.get().validationMgr.printValidationImmediately( valCode, item );
            }
        }
    }    
    
    public void addVoidValidation( Item item )
    {
        if ( configVoidValidationCode.size() > 0 ) {
            for ( Integer valCode : configVoidValidationCode ) {
                // Void codes are always printed at once, never queued.
                RunTime.get().validationMgr.printValidationImmediately( valCode, item );
            }
        }

    }

    
    public IDataEntryReceptor doDataEntry()
    {

        // DataEntry 0, the value when it is not configured, means no data entry, and null is
        // returned.
        if ( getDataEntry() > 0 ) {
            return RunTime.get().dataEntryMgr.getDataEntry( getDataEntry() ).execute();
        }
        return null;
    }

    public boolean isMiscTransaction()
    {
        // Unlike onEvent, reads the transaction from RunTime.get().
        return RunTime.get().transaction.isMiscTransactionType( getMiscSubCode() );
    }

    public String getFiscalDocumentTypeDesc()
    {

        return configFiscalDocumentTypeDesc;
    }

    public int getMenuId()
    {

        return configMenuId;
    }

    public String getMiscSubCode()
    {

        return configMiscSubCode;
    }

    public int getFiscalDocumentType()
    {

        return configFiscalDocumentType;
    }

    public int getDataEntry()
    {

        return configDataEntry;
    }
}
