/*
 * Pays a tender with loyalty points. validateBeforeAmount checks the balance, queries the loyalty
 * service at most once per id and caches the result in loyaltyMap. validateWithFinalAmount then
 * deducts the amount locally, queues a store-and-forward points update and records the item in
 * persistent status. voidApproved reverses the recorded items on cancel, on resume after total, on
 * voidAll and on recovery. The status is cleared at beginTotal and when the transaction is
 * finalized, and aborting is refused while any item is recorded.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

public class LoyaltyPointsTender
    extends ActionStub
    implements
    IAuthorization, IEventListener, IRecoveryEvent
{

    /**
     * Service name passed to each store-and-forward authorization.
     */
    private static final String C_NAME = "LoyaltyPoints";

    /**
     * State kept with the transaction's persistent data, so approved redemptions survive a
     * restart; every change to it is followed by save().
     */
    private static class PS
        implements
        Serializable
    {

        private List<Item> authorizedItems = new ArrayList<Item>();

        void save() 
        {
            // Saves the whole transaction's persistent data, not only this object.
            RunTime.get().transaction.savePersistent();
        }
        
        void clear()
        {
            authorizedItems.clear();
            save();
        }
     }

    private PS status;
    /**
     * Balances fetched during the current total, keyed by LoyaltyId. They sit outside PS, so they
     * are not part of the persistent status.
     */
    private HashMap<LoyaltyId,LoyaltyPoints> loyaltyMap = new HashMap<LoyaltyId,LoyaltyPoints>();
    ActionLoyalty loyalty = null;

    public LoyaltyPointsTender()
    {
        status = new PS();
        Action.addEventListener( this );
        Action.addAction( this );
        Transaction.subscribePersistent( this, status );
        // May be null; validateBeforeAmount then reports the authorizer as unavailable.
        loyalty  = (ActionLoyalty) Action.get(ActionLoyalty.class);
    }

    public void recoveryEvent( Object object )
    {
        if ( object instanceof PS ) {
            // Replaces the fresh status with the recovered one and voids any redemptions it lists.
            status = ( PS ) object;

            if ( status.authorizedItems != null ) {
                Log.group( getClass() ).info( "Recovering LoyaltyPointsTender:" + status.authorizedItems.size() );
                voidApproved();
            }
        } else {
            Log.group( getClass() ).error( "Cannot recover from transaction event" );
        }
    }

    public EventResponse onEvent(
                                  RunTime runtime,
                                  Object source,
                                  ActionEvent event,
                                  Object value ) 
    {        

        // Cancelling, or going back to the sale after total, reverses every approved redemption.
        if ( event == ActionEvent.CANCEL_TRANSACTION ) {
            voidApproved();
        }

        if ( event == ActionEvent.RESUME_AFTER_TOTAL ) {
            voidApproved();
        }

        // VALIDATE_ABORT is refused only while redemptions are recorded.
        if (status.authorizedItems.size() > 0) {
            if ( event == ActionEvent.VALIDATE_ABORT ) {
                runtime.panel.clearLink( ConfigLoyaltyPointsTender.abortNotPermited, 1 );
                return EventResponse.failed( ErrorCode.unavailable() );
            }
            
        }
        // Clears and saves the persistent status once the transaction is finalized.
        if ( event == ActionEvent.FINALIZED_TRANSACTION ) {
            // Runs after the redemptions are final, so the items are dropped without being voided.
            status.clear();
        }
        return null;
    }

    
    /**
     * Initialize authorization
     */
    public void init( RunTime runtime, Map printerDefinition, int tenderCode )
    {

        
    }

    /**
     * Clear previous authorizations
     */
    public void beginTotal( RunTime runtime )
    {
        status.clear();
        // Also drops cached balances, so the next total queries the service again.
        loyaltyMap.clear();
    }

    public boolean authorize(int position,  RunTime runtime, Item item, String type )
    {
        // Authorization happens in the validate* steps, so this and validate accept every tender.
        return true;
    }

    public boolean validate( int position,  RunTime runtime, Item item, String type )
    {
        return true;
    }

    public boolean validateWithFinalAmount( int position,  RunTime runtime, Item item, String type )
    {
        //A sale redeems the points from the available balance; other transactions only send the update.
        if (runtime.transaction.isAnySaleTransaction()) {
            // Set by validateBeforeAmount, which must have run for this item.
            LoyaltyPoints loyaltyPoint = (LoyaltyPoints)item.getAutorizationObject();
            // Example: with 500 available, a 600 tender is refused, while a 300 tender goes
            // through and leaves 200 for the next tender of the same id.
            if (item.getAmt() > loyaltyPoint.getAvailableAmount()) {
                runtime.panel.clearLink( ConfigLoyaltyPointsTender.balanceNotEnought, 1 );
                return false;
            }
            // The amount is cast to int before it is deducted.
            loyaltyPoint.updateAvailableAmount((int)item.getAmt());
            // The update is queued through store-and-forward, so validation succeeds without
            // waiting for a reply from the service.
            AuthorizationServiceTrx
            .get()
            .authorizeSaf( runtime, C_NAME, null, null, null, create( position,  runtime, item ) );

            status.authorizedItems.add( item );
            status.save();
            //Resume after total not allowed if we have a positive authorization.
            runtime.transaction.setResumeEnabled( false );
            // Clearing tenders is blocked for the same reason.
            runtime.transaction.setClearTendersEnabled( false );
        } else {
            // No balance check here: the update is queued and the item recorded for voiding.
            AuthorizationServiceTrx
            .get()
            .authorizeSaf( runtime, C_NAME, null, null, null, create( position,  runtime, item ) );
            status.authorizedItems.add( item );
            status.save();
        }
        return true;
    }
    
    public boolean validateBeforeAmount( int position,  RunTime runtime, Item item, String type )
    {
        // The id is the cache key, so tenders with the same code, type and card number share one
        // balance.
        LoyaltyId id = LoyaltyId.getFromDataEntry(item);
        LoyaltyPoints loylatyPoint = loyaltyMap.get(id);
        if (runtime.transaction.isAnySaleTransaction()) {
            // A cached balance avoids a second query. A balance at zero or below refuses the
            // tender.
            if (loylatyPoint != null) {
                if (loylatyPoint.getAvailableAmount() <= 0) {
                    runtime.panel.clearLink( ConfigLoyaltyPointsTender.balanceNotEnought, 1 );
                    return false;
                }
                item.setAutorizationObject(loylatyPoint); 
                return true;
            }
            // Shown if loyalty is null, the query throws or the response is null.
            String errorMessage = ConfigLoyaltyPointsTender.authorizerNotAvailable;
            if (loyalty != null) {
                try {
                    ILoyaltyConnection.ILoyaltyQueryResponse response = loyalty.queryLoyalty(id.getType(), id.getCode(), id.getCardNumber());
                    if (response != null) {
                        // A non-zero error code shows the service's own message when it is
                        // non-empty, else the default.
                        if (response.getErrorCode().intValue() != 0) {
                            if ((response.getErrorMessage()!= null) && response.getErrorMessage().getValue().toString().length() > 0 ) {
                                errorMessage =  response.getErrorMessage().getValue().toString();
                            }
                        } else {
                            int availableAmount = response.getPoints();
                            // Only a positive balance is cached and attached. Zero or negative
                            // shows the insufficient-balance message and caches nothing.
                            if (availableAmount > 0) {
                                loylatyPoint = new LoyaltyPoints(id, availableAmount);
                                loyaltyMap.put(id, loylatyPoint);
                                item.setAutorizationObject(loylatyPoint); 
                                return true;
                            } else {
                                errorMessage = ConfigLoyaltyPointsTender.balanceNotEnought;
                            }
                        }
                    }
                } catch (Exception e) {
                    // The error is logged, and the tender is refused with the default message.
                    Log.stackTrace(Level.ERROR, getClass(), e);
                }
            }
            runtime.panel.clearLink( errorMessage, 1 );
            return false;
        } else {// CN
            // Non-sale transactions skip the query; a zero balance object just carries the id for
            // create().
            loylatyPoint = new LoyaltyPoints(id, 0);
            item.setAutorizationObject(loylatyPoint); 
            return true;
        }
    }


    public void voidTender( int position, RunTime runtime, Item item, String type )
    {
        
    }

    public void voidAll( RunTime runtime, String type )
    {
        voidApproved();
    }

    public void total( RunTime runtime )
    {
    }

    
    
    /**
     * Queues one reversing update per recorded item, numbered from 1 in list order. The finally
     * block empties the status and the cache even if queuing throws.
     */
    private void voidApproved()
    {
        if ( status.authorizedItems.size() > 0 ) {
            Log.group( getClass() ).info( C_NAME+"::Anular approved" );

            try {

                RunTime runtime = RunTime.get();
                
                int position=1;
                for ( Item item : status.authorizedItems ) {
                    AuthorizationServiceTrx
                           .get()
                           .authorizeSaf( runtime, C_NAME, null, null, null,  createVoid( position++, runtime, item ) );
                }

            } finally {
                status.clear();
                loyaltyMap.clear();
            }
        }
    }

    /**
     * Builds the LoyaltyAndPointsUpdate call for one tender. Points are the negated amount: a 500
     * tender sends -500 as the total (0 + -500) and as redeemed points. The sequence is the
     * transaction number, then "0", then the position through the "00" mask. The original-*
     * arguments are null.
     */
    private MethodConnection.Method create( int position, RunTime runtime, Item tender )
    {

        ILoyaltyConnection.IPromoVarsData promoVars=LoyaltyFactory.createPromoVarsData();
        
        String cashier = String.valueOf(runtime.terminal.getEmployeeNumber());
        String trxType = runtime.transaction.isAnySaleTransaction() ? "sale" : "cn";
        String date = Mask.applyYYMMDDDateMask( runtime.terminal.getDate(), "yyyy-mm-dd" );
        String branch = String.valueOf(runtime.terminal.getStoreNumber());
        String pos = String.valueOf(runtime.terminal.getTerminalNumber());
        String sequence = String.valueOf(runtime.terminal.getTransactionNumber()) + "0" + Mask.applyNumericMask( position, "00" );
        Integer integerPoints = 0;
        Integer integerRedemptedPoints = (int)-tender.getAmt();
        String originalDate = null;
        String originalBranch = null;
        String originalPos =  null;
        String originalSequence =  null;
        // Must be the LoyaltyPoints attached by validateBeforeAmount.
        LoyaltyPoints  loyaltyPoint = (LoyaltyPoints)tender.getAutorizationObject();

        ILoyaltyConnection.ICustomerPromotions cp = LoyaltyFactory.createCustomerPromotions();
        
        
        // The 18 entries of the type array and the value array must line up position by position.
        return new MethodConnection.Method(
            ActionLoyalty.LoyaltyConnection.class,
            "LoyaltyAndPointsUpdate",
            loyalty.getLoyaltyConnection(),
            new Class[] { Integer.class, String.class, Integer.class, ILoyaltyConnection.IPromoVarsData.class, String.class, 
                          String.class, String.class, String.class, String.class, String.class,
                          String.class, Integer.class, Integer.class, String.class, String.class, 
                          String.class, String.class, ILoyaltyConnection.ICustomerPromotions.class},
            new Object[] { loyaltyPoint.getId().getType(),
                           loyaltyPoint.getId().getCode(),
                           new Integer(integerPoints.intValue() + integerRedemptedPoints.intValue()), 
                           promoVars,
                           cashier, 
                           loyaltyPoint.getId().getCardNumber(),
                           trxType,
                           date,
                           branch,
                           pos,                                 
                           sequence,
                           integerPoints,
                           integerRedemptedPoints,
                           originalDate,
                           originalBranch,
                           originalPos,
                           originalSequence, cp
            } );        
    }
    
    /**
     * Builds the reversing update for a recorded tender. It is the same call as create() but with
     * positive points (a 500 tender sends +500), and with "1" instead of "0" in the sequence so it
     * differs from the original.
     */
    private MethodConnection.Method createVoid( int position, RunTime runtime, Item tender )
    {

        ILoyaltyConnection.IPromoVarsData promoVars=LoyaltyFactory.createPromoVarsData();

        String cashier = String.valueOf(runtime.terminal.getEmployeeNumber());
        String trxType = runtime.transaction.isAnySaleTransaction() ? "sale" : "cn";
        String date = Mask.applyYYMMDDDateMask( runtime.terminal.getDate(), "yyyy-mm-dd" );
        String branch = String.valueOf(runtime.terminal.getStoreNumber());
        String pos = String.valueOf(runtime.terminal.getTerminalNumber());
        String sequence = String.valueOf(runtime.terminal.getTransactionNumber()) + "1" + Mask.applyNumericMask( position, "00" );
        Integer integerPoints = 0;
        Integer integerRedemptedPoints = (int)tender.getAmt();
        String originalDate = null;
        String originalBranch = null;
        String originalPos =  null;
        String originalSequence =  null;
        // Reads the id again from the item's data entries, so the authorization object is not
        // needed.
        LoyaltyId id = LoyaltyId.getFromDataEntry(tender);
        ILoyaltyConnection.ICustomerPromotions cp = LoyaltyFactory.createCustomerPromotions();
        
        return new MethodConnection.Method(
            ActionLoyalty.LoyaltyConnection.class,
            "LoyaltyAndPointsUpdate",
            loyalty.getLoyaltyConnection(),
            new Class[] { Integer.class, String.class, Integer.class, ILoyaltyConnection.IPromoVarsData.class, String.class, 
                          String.class, String.class, String.class, String.class, String.class,
                          String.class, Integer.class, Integer.class, String.class, String.class, 
                          String.class, String.class, ILoyaltyConnection.ICustomerPromotions.class},
            new Object[] { id.getType(),
                           id.getCode(),
                           new Integer(integerPoints.intValue() + integerRedemptedPoints.intValue()), 
                           promoVars,
                           cashier, 
                           id.getCardNumber(),
                           trxType,
                           date,
                           branch,
                           pos,                                 
                           sequence,
                           integerPoints,
                           integerRedemptedPoints,
                           originalDate,
                           originalBranch,
                           originalPos,
                           originalSequence, cp
            } );
          
    }
    
    @Override
    public void cancel(RunTime runtime) {
    }

}
