/*
 * Turns GUI events from the register into either screen requests for the FastLane front end or
 * simulated key and line input sent back to the register. onGuiEvent drops events whose string
 * form is in a configured ignore set, then hands each event to one handler by its runtime type.
 * Each handler either fills a DataNeededOptions builder and passes the result to
 * FastLane.dataNeeded, or answers the register directly through DeviceHelper. The handlers share
 * state through FastLane's static values, such as the skip-cash-view flag, the required closing
 * key, a one-shot sound file, and the pending quantity, weight, UPC and denomination counts.
 */
package com.norsarel.asr;

import com.norsarel.asr.DataEntryMenuInput.MenuElement;
import com.norsarel.asr.FastLane.DataNeededKeypad;
import com.norsarel.asr.FastLane.DataNeededMode;
import com.norsarel.asr.FastLane.DataNeededType;
import com.norsarel.asr.FastLaneConfig.KEY_ON_CONDITION;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A {@link IGuiListener} implementation for composing messages and sending
 * responses to the corresponding event.
 */
public class FastLaneGuiListener implements IGuiListener {
    /**
     * Index into Struc.tnd used for the currency symbol and money formatting of donation buttons,
     * and for the decimal places of the tender amount masks.
     */
    private static final int TENDER_CASH_INDEX = 1;


    /**
     * Only the first matching branch runs, so an event that would pass more than one instanceof
     * test goes only to the earliest handler in this chain.
     */
    @Override
    public void onGuiEvent( final GuiEvent event ) {
        // The ignore set is matched against the event's toString form, not its GUI event id, so
        // its entries must use that form.
        if( FastLaneConfig.getGuiEventIgnoreSet().contains( event.toString() ) ) {
            return;
        }

        if( event instanceof GuiDataEntry ) {
            onGuiDataEntry( (GuiDataEntry)event );
        } else if( event instanceof GuiModalSelection ) {
            onGuiModalSelection( (GuiModalSelection)event );
        } else if( event instanceof GuiModal ) {
            onGuiModal( (GuiModal)event );
        } else if( event instanceof GuiInitInput ) {
            onGuiInitInput( (GuiInitInput)event );
        } else if( event instanceof GuiModalShow ) {
            onGuiModalShow( (GuiModalShow)event );
		} else if( "Gui.SkipCashView".equals( event.getGuiEventId() ) ) {
            FastLane.setSkipCashView( true );
        }
    }


    /**
     * Process {@link DataEntryMenuInput} for display.
     * @param inputDataEntry The data entry object.
     */
    public static void dataEntryMenuInput( final DataEntryMenuInput inputDataEntry, final boolean useSummaryInstruction ) {
        // Supervisor-authorised entries go to the attendant; everything else goes to the customer.
        final DataNeededMode mode = inputDataEntry.isSupervisorAuthorization() ? DataNeededMode.ATTENDANT
            : DataNeededMode.CUSTOMER;
        String topCaption = inputDataEntry.getCaptionText();
        String detailedInstruction = inputDataEntry.getPromptText();
        List<String> buttonData = new ArrayList<String>();
        List<String> buttonText = new ArrayList<String>();

        // lastCode and repeatCount track runs of consecutive elements that share a code, so each
        // later element in a run can be reached by navigating down from the first one.
        Integer lastCode = null;
        int repeatCount = 0;
        for( final MenuElement menuElement : inputDataEntry.getMenuElements() ) {
            String result;
            // Both sides are compared as int values after unboxing. Equal codes that are not next
            // to each other do not count as a repeat, because lastCode is updated on every
            // element.
            if( lastCode != null && (lastCode == menuElement.getCode()) ) {
                // Same code as the previous element: send the code's digits as keys,
                // then one DownKey per repeat, then ENTER.
                repeatCount++;
                // Example with code 12 as the third element of a run: each digit is appended as
                // its character code (49 and 50) followed by the first key-split character, then
                // two down keys each followed by the split, then 266. This gives
                // "KEY:49s50sDsDs266", where s is the split character and D is the down key.
                result = "KEY:";

                String codeStr = Integer.toString( menuElement.getCode() );

                // Stringified keys based on the keysplit.
                for( int i = 0; i < codeStr.length(); i++ ) {
                    // Add key number.
                    result += (int)codeStr.charAt( i ) + "" + FastLaneConfig.getKeySplit().charAt( 0 );
                }

                // Repeated downkeys.
                for( int i = 0; i < repeatCount; i++ ) {
                    result += FastLaneConfig.getDownKey() + "" + FastLaneConfig.getKeySplit().charAt( 0 );
                }

                // Enter key number.
                result += 266;

            } else {
                // This is a different code entry from a previous one.
                // reset the repeat count.
                result = String.valueOf( menuElement.getCode() );
                // The first element of a run sends only its plain code and restarts the count, so
                // the next element with the same code gets one down key.
                repeatCount = 0;

            }

            // buttonData and buttonText are filled in step, so each button's index lines up with
            // its menu element.
            buttonData.add( result );
            buttonText.add( menuElement.getDescription() );


            lastCode = menuElement.getCode();
        }

        final DataNeededOptions.Builder dataNeededOptions = new DataNeededOptions.Builder( DataNeededType.SELECTION, 1, mode ).topCaption( topCaption );

        // The caller chooses which instruction slot gets the prompt; onGuiDataEntry always passes
        // false, so its menus show the prompt as the detailed instruction.
        if( useSummaryInstruction ) {
            dataNeededOptions.summaryInstruction( detailedInstruction );
        } else {
            dataNeededOptions.detailedInstruction( detailedInstruction );
        }

        dataNeededOptions.soundFile( inputDataEntry.getPlayAudio() ).buttonData( buttonData ).buttonText( buttonText ).hideHelp( true )
            .hideTotal( false );
        if( inputDataEntry.getContextToDisplay() != null ) {
            dataNeededOptions.contextToDisplay( inputDataEntry.getContextToDisplay() );
        }

        // The context is set only when present, so a null context leaves the builder's default in
        // place.
        FastLane.dataNeeded( dataNeededOptions.build() );
    }


    /**
     * Process {@link GuiDataEntry} events.
     * 
     * @param dataEntry
     *        The event to process.
     */
    public static void onGuiDataEntry( final GuiDataEntry dataEntry ) {
        final InputDataEntry inputDataEntry = dataEntry.getInputDataEntry();

        // Entries already inside a misc input are skipped; their container is handled as a whole
        // in the final branch below.
        if( inputDataEntry.isInMiscInput() ) {
            return;
        }

        boolean isMsrInput = false;
        boolean isScannerInput = false;
        boolean isKeyInput = false;
        DataEntryKeyInput keyInput = null;

        if( inputDataEntry instanceof DataEntryEmpty ) {
            Log.group( FastLaneGuiListener.class ).debug( "Ignoring DataEntryEmpty" );
        } else if( inputDataEntry instanceof DataEntryMenuInput ) {
            final DataEntryMenuInput menuInput = (DataEntryMenuInput)inputDataEntry;
            FastLaneGuiListener.dataEntryMenuInput( menuInput, false );

        } else if( inputDataEntry.getGuiModalId() == GuiModalId.DONATION ) {


            // The change still due after the current tender amount is taken away; a negative
            // result is handled by the Math.abs below.
            long changeDue = RunTime.get().transaction.getChangeDue() - RunTime.getTenderRuntime().tender.getAmt();
            // The first GUI argument is cast to Long, so this branch expects the register to
            // supply the maximum donation as that type.
            long maxDonation = (Long)inputDataEntry.getGuiArguments().get( 0 );

            // A TreeSet removes duplicate remainders and keeps buttons in ascending order, with 0
            // always first as the "no donation" choice.
            SortedSet<Long> suggestions = new TreeSet<Long>();
            suggestions.add( 0L );

            for( Integer denomination : FastLaneConfig.getDonationRoundDenominations() ) {
                //If the modulo result is lower than the maximum donation
                //allowed, add it to the suggestions.
                long suggestion = Math.abs( changeDue % denomination );
                // Example: change due 370, denominations 100 and 500, maximum 200. 370 % 100 = 70
                // is kept, 370 % 500 = 370 is over the limit and dropped, so the choices are 0 and
                // 70.
                if( suggestion <= maxDonation ) {
                    suggestions.add( suggestion );
                }
            }

            // When no remainder fits, the customer is not asked; the zero is sent as the answer
            // straight away.
            if( suggestions.size() == 1 ) {
                //If we only have zero, send it and let the transaction continue.
                DeviceHelper.sendLine( suggestions.first().toString() );
                return;
            }

            List<String> buttonData = new ArrayList<String>();
            List<String> buttonText = new ArrayList<String>();

            for( Long suggestion : suggestions ) {
                buttonData.add( suggestion.toString() );
                // Button text is the cash tender symbol followed by the amount formatted for the
                // cash tender, while the button data stays the raw minor-unit amount that is sent
                // back.
                buttonText.add( Struc.tnd[TENDER_CASH_INDEX].symbol + " " + Action.editMoney( TENDER_CASH_INDEX, suggestion ) );
            }

            final DataNeededOptions.Builder dataNeededOptions = new DataNeededOptions.Builder( DataNeededType.SELECTION, 1,
                DataNeededMode.CUSTOMER );

            dataNeededOptions.topCaption( inputDataEntry.getCaptionText() ).detailedInstruction( inputDataEntry.getPromptText() )
                .buttonData( buttonData ).buttonText( buttonText ).hideHelp( true ).hideTotal( false ).hideGoBack( true );

            FastLane.dataNeeded( dataNeededOptions.build() );
        } else if( (inputDataEntry.getGuiModalId() == GuiModalId.QUANTITY_MANDATORY) && (FastLane.isQuantityPresent()) ) {
            DeviceHelper.sendLine( FastLane.getQuantity().toString() );
        } else {

            // Get data entry info.
            isMsrInput = inputDataEntry instanceof DataEntryMSRInput;
            isScannerInput = inputDataEntry instanceof DataEntryScannerInput;
            isKeyInput = inputDataEntry instanceof DataEntryKeyInput;
            if( isKeyInput ) {
                keyInput = (DataEntryKeyInput)inputDataEntry;
            }
            if( inputDataEntry instanceof DataEntryMiscInput ) {
                final DataEntryMiscInput miscInput = (DataEntryMiscInput)inputDataEntry;
                // If several children are key inputs, the last one wins as keyInput; scanner and
                // MSR children only set their flags.
                for( int i = 0; i < miscInput.getSize(); i++ ) {
                    if( miscInput.get( i ) instanceof DataEntryKeyInput ) {
                        isKeyInput = true;
                        keyInput = (DataEntryKeyInput)miscInput.get( i );
                    } else if( miscInput.get( i ) instanceof DataEntryScannerInput ) {
                        isScannerInput = true;
                    } else if( miscInput.get( i ) instanceof DataEntryMSRInput ) {
                        isMsrInput = true;
                    }
                }
            }

            // Key entry requests use id 2 and scanner, MSR or plain prompts use id 1, so the front
            // end can tell numeric entry screens from others.
            final int id = !isKeyInput ? 1 : 2;
            final DataNeededMode mode = inputDataEntry.isSupervisorAuthorization() ? DataNeededMode.ATTENDANT
                : DataNeededMode.CUSTOMER;


            // Populate the request options.
            final DataNeededOptions.Builder dataNeededOptions = new DataNeededOptions.Builder( DataNeededType.DATA_ENTRY, id, mode );
            dataNeededOptions.topCaption( inputDataEntry.getCaptionText() );
            if( isKeyInput ) {
                String summaryInstruction =  inputDataEntry.getPromptText();

                // The key input's own message replaces the prompt only when the prompt is null,
                // blank or a copy of the caption, and only when the message itself is non-blank.
                if( ( summaryInstruction == null || summaryInstruction.trim().isEmpty()
                        || summaryInstruction.equals( inputDataEntry.getCaptionText() ) ) && keyInput.getMessage() != null
                        && !keyInput.getMessage().trim().isEmpty() ) {
                    summaryInstruction =  keyInput.getMessage();
                }
                dataNeededOptions.summaryInstruction( summaryInstruction );
                // The mask length comes from the entry's maximum digits and minInputLength from
                // its minimum, so the front end enforces the same digit limits as the register.
                dataNeededOptions.keypad( DataNeededKeypad.NUMERIC ).inputMask( FastLane.buildInputMask( inputDataEntry.getMaximumDigits() ) );
                dataNeededOptions.minInputLength( inputDataEntry.getMinimumDigits() );
            } else if( mode == DataNeededMode.CUSTOMER ) {
                dataNeededOptions.summaryInstruction( inputDataEntry.getPromptText() );
            } else {
                dataNeededOptions.detailedInstruction( inputDataEntry.getPromptText() );
            }
            // MSR and scanner can both be enabled on one request when a misc input contains both
            // kinds of entry.
            if( isMsrInput || isScannerInput ) {
                if( isMsrInput ) {
                    dataNeededOptions.enableMSR( true );
                }
                if( isScannerInput ) {
                    dataNeededOptions.enableScanner( true );
                }
            }
            // pass on the audio to play
            dataNeededOptions.soundFile( inputDataEntry.getPlayAudio() );
            if(inputDataEntry.getContextToDisplay() != null) {
                dataNeededOptions.contextToDisplay(inputDataEntry.getContextToDisplay());
            }
            dataNeededOptions.hideHelp( true ).hideTotal( false );

            FastLane.dataNeeded( dataNeededOptions.build() );
        }
    }


    /**
     * Process {@link GuiModalShow} events.
     * 
     * @param modal
     *        The event to process.
     */
    public static void onGuiModalShow( final GuiModalShow modal ) {
        // The second argument is the message type bitmask. Bit value 1 means the message closes
        // with the escape key, bit value 2 means it closes with ENTER, and 3 means either.
        final Integer type = (Integer)modal.getArguments().get( 1 );

        // With DP message skipping turned on, cashier messages are answered with keys right away
        // and never reach the screen.
        if( FastLaneConfig.isConfigSkipDpMessages() && modal.getGuiModalId() == GuiModalId.DP_CASHIER_MESSAGE ) {
            sendKeyBasedOnType( type );
            return;
        }

        if( modal.getGuiModalId() == GuiModalId.SHOW_MESSAGE || modal.getGuiModalId() == GuiModalId.DP_CASHIER_MESSAGE ) {
            final String message = (String)modal.getArguments().get( 0 );
            // The display mode is chosen from the message text itself.
            final DataNeededMode mode = FastLane.getMode( message );

            // Messages on the do-not-send list are cleared at once without being shown.
            if( FastLaneConfig.getDoNotSendMessages().contains( message ) ) {
                clearMessage( type );
                return;
            }

            // A message that can be closed either way becomes a confirmation; the one-shot sound
            // file is used and then cleared so it does not play again on a later screen.
            if( (type & 3) == 3 ) {
                DataNeededOptions.Builder dataNeededOptions = new DataNeededOptions.Builder( DataNeededType.CONFIRMATION, 1, mode );
                dataNeededOptions.topCaption( message );

                if( FastLane.getNextSoundFile() != null ) {
                    dataNeededOptions.soundFile( FastLane.getNextSoundFile() );
                    FastLane.setNextSoundFile( null );
                }

                dataNeededOptions.hideGoBack( true ).hideHelp( true ).hideTotal( false );

                FastLane.dataNeeded( dataNeededOptions.build() );
            } else {
                // ENTER takes priority, so only a type with bit 2 clear falls through to requiring
                // the escape key.
                if( (type & 2) == 2 ) {
                    FastLane.setRequiredKey( 266 ); // account for messages that
                                                    // can only be closed by
                                                    // hitting 'ENTER'.
                } else {
                    assert (type & 1) == 1;
                    FastLane.setRequiredKey( FastLaneConfig.getEscapeKey() ); // account
                                                                              // for
                                                                              // messages
                                                                              // that
                                                                              // can
                                                                              // be
                                                                              // closed
                                                                              // by
                                                                              // hitting
                                                                              // 'ESC'.
                }

                // Alerts use id 2 and confirmations id 1. The required key set above tells
                // FastLane which key to send when the alert is closed.
                final DataNeededOptions.Builder dataNeededOptions = new DataNeededOptions.Builder( DataNeededType.ALERT, 2, mode );
                dataNeededOptions.summaryInstruction( message );

                if( FastLane.getNextSoundFile() != null ) {
                    dataNeededOptions.soundFile( FastLane.getNextSoundFile() );
                    FastLane.setNextSoundFile( null );
                }

                dataNeededOptions.hideGoBack( true ).hideHelp( true ).hideTotal( false );
                FastLane.dataNeeded( dataNeededOptions.build() );
            }
        } // end SHOW_MESSAGE or DP_CASHIER_MESSAGE

        // Handle clear link error. Send ESC to get rid of the item.
        if( modal.getGuiModalId() == GuiModalId.CLEAR_LINK || modal.getGuiModalId() == GuiModalId.TENDER_RESTRICTION_BY_AMOUNT ) {
            final String message = (String)modal.getArguments().get( 0 );

            // Known message texts are mapped to a specific item exception; after reporting it,
            // escape is sent so the register drops the item.
            if( FastLaneConfig.getItemNotFoundMap().contains( message ) ) {
                FastLane.sendItemNotFound();
                DeviceHelper.sendKey( FastLaneConfig.getEscapeKey() );
            } else if( FastLaneConfig.getItemNotForSaleMap().contains( message ) ) {
                FastLane.itemExceptionInactive();
                DeviceHelper.sendKey( FastLaneConfig.getEscapeKey() );
            } else if( FastLaneConfig.getItemRecalledMap().contains( message ) ) {
                FastLane.itemExceptionRecalled();
                DeviceHelper.sendKey( FastLaneConfig.getEscapeKey() );
            } else if( FastLaneConfig.getItemTimeRestrictedMap().contains( message ) ) {
                FastLane.sendTimeRestrictedItem();
                DeviceHelper.sendKey( FastLaneConfig.getEscapeKey() );
            } else if( FastLaneConfig.getDoNotSendMessages().contains( message ) ) {
                // A do-not-send message here is only cleared, with no exception reported.
                clearMessage( type );
            } else {
                // Any unrecognised message is reported as item-not-found, so every message that is
                // not on the do-not-send list ends with escape being sent.
                FastLane.sendItemNotFound();
                DeviceHelper.sendKey( FastLaneConfig.getEscapeKey() );
            }
        }
    }


    /**
     * Handle the banner message. We clear the message depended upon the type of
     * message.
     * 
     * @param type
     *        The type of message to clear.
     */
    public static void clearMessage( final Integer type ) {

        // Unlike the display paths, which check bit 2 first, bit 1 wins here. Type 3 is cleared by
        // sending escape at once, while type 2 only records ENTER as the required key for later.
        if( (type & 1) != 0 ) {
            DeviceHelper.sendKey( FastLaneConfig.getEscapeKey() );
        } else if( (type & 2) != 0 ) {
            FastLane.setRequiredKey( 266 );
        } else {
            Log.group( FastLaneGuiListener.class ).warn( "Don't know how to clear message with type " + type );
        }
    }


    /**
     * Process {@link GuiModalSelection} events.
     * 
     * @param selection
     *        The event to process.
     */
    public static void onGuiModalSelection( final GuiModalSelection selection ) {

        // The caption is taken from the first argument only when it is a String; otherwise the top
        // caption stays null.
        String topCaption = null;
        if( selection.getArguments().size() > 0 ) {
            Object firstArgument = selection.getArguments().get( 0 );
            if( firstArgument instanceof String ) {
                topCaption = (String)firstArgument;
            }
        }
        String summaryInstruction = selection.getCaption();

        List<String> buttonData = new ArrayList<String>();
        List<String> buttonText = new ArrayList<String>();
        for( MenuElement menuElement : selection.getOptions() ) {
            // Selection buttons carry the plain option code with none of the repeat-key encoding
            // used for data entry menus.
            buttonData.add( String.valueOf( menuElement.getCode() ) );
            buttonText.add( menuElement.getDescription() );
        }

        final DataNeededOptions.Builder dataNeededOptions = new DataNeededOptions.Builder( DataNeededType.SELECTION, 1,
            DataNeededMode.CUSTOMER ).topCaption( topCaption ).summaryInstruction( summaryInstruction ).buttonData( buttonData ).buttonText(
            buttonText ).hideHelp( true ).hideTotal( false );

        FastLane.dataNeeded( dataNeededOptions.build() );
    }


    /**
     * Only the exact values 1, 2 and 3 are acted on; any other type, including combinations with
     * higher bits, sends nothing.
     */
    private static void sendKeyBasedOnType( int type ) {
        if( type == 3 ) {
            // For type 3 the configured condition decides whether escape is sent before ENTER;
            // ENTER is sent in both cases.
            if( FastLaneConfig.getConfigSkipDoMessageKeyOnCondition() == KEY_ON_CONDITION.CLEAR ) {
                DeviceHelper.sendKey( FastLaneConfig.getEscapeKey() );
            }

            DeviceHelper.sendKey( 266 );
        } else if( type == 1 ) {
            DeviceHelper.sendKey( FastLaneConfig.getEscapeKey() );
        } else if( type == 2 ) {
            DeviceHelper.sendKey( 266 );
        }
    }


    /**
     * Process {@link GuiModal }events.
     * 
     * @param modal
     *        The event to process.
     */
    public static void onGuiModal( final GuiModal modal ) {
        // Type defaults to 0 when the modal has fewer than two arguments, which sends no keys on
        // the skip path and leads to the warning branch for clear-link messages.
        Integer type = 0;
        if( modal.getArguments().size() > 1 ) {
            type = (Integer)modal.getArguments().get( 1 );
        }

        if( FastLaneConfig.isConfigSkipDpMessages() && ( modal.getGuiModalId() == GuiModalId.DP_MODAL || modal.getGuiModalId() == GuiModalId.CLEAR_LINK_COND_PROMOVAR_DP ) ) {
            sendKeyBasedOnType( type );
            return;
        }

        if( modal.getGuiModalId() == GuiModalId.CLEAR_LINK || modal.getGuiModalId() == GuiModalId.TENDER_RESTRICTION_BY_AMOUNT ) {

            final String message = (String)modal.getArguments().get( 0 );

            if( FastLaneConfig.getDoNotSendMessages().contains( message ) ) {
                clearMessage( type );
                return;
            }

            // Confirmations here can put the message in the summary instruction instead of the top
            // caption, depending on configuration.
            if( (type & 3) == 3 ) {
                final DataNeededMode mode = FastLane.getMode( message );
                DataNeededOptions.Builder dataNeededOptions = new DataNeededOptions.Builder( DataNeededType.CONFIRMATION, 1, mode );

                if( FastLaneConfig.getShowMessageInSummaryInstruction() ) {
                    dataNeededOptions.summaryInstruction( message );
                } else {
                    dataNeededOptions.topCaption( message );
                }

                if( FastLane.getNextSoundFile() != null ) {
                    dataNeededOptions.soundFile( FastLane.getNextSoundFile() );
                    FastLane.setNextSoundFile( null );
                }

                dataNeededOptions.hideGoBack( true ).hideHelp( true ).hideTotal( false );
                FastLane.dataNeeded( dataNeededOptions.build() );
            } else if( ((type & 2) == 2) || ((type & 1) == 1) ) {

                // As in the message handler, ENTER is preferred when bit 2 is set. The message is
                // then sent as an error rather than an alert.
                if( (type & 2) == 2 ) {
                    FastLane.setRequiredKey( 266 ); // account for messages that
                                                    // can only be closed by
                                                    // hitting 'ENTER'.
                } else {
                    assert (type & 1) == 1;
                    FastLane.setRequiredKey( FastLaneConfig.getEscapeKey() ); // account
                                                                              // for
                                                                              // messages
                                                                              // that
                                                                              // can
                                                                              // be
                                                                              // closed
                                                                              // by
                                                                              // hitting
                                                                              // 'ESC'.
                }

                FastLane.sendError( message, true );

            } else {
                Log.group( FastLaneGuiListener.class ).warn(
                    "Don't know how to send clearLink with type " + type + " (message: " + message + ")" );
            }
        } else if( modal.getGuiModalId() == GuiModalId.WEIGHT_REQUIRED ) {
            // The weight-required flag is set before checking for a stored weight, so it stays set
            // on both paths.
            FastLane.setWeightRequired( true );
            if( FastLane.isWeightPresent() ) {
                // A stored weight is sent as an input line; otherwise the prompt is escaped and
                // the front end is told a weight is needed.
                DeviceHelper.sendLine( FastLane.getWeight().toString() );
            } else {
                DeviceHelper.sendKey( FastLaneConfig.getEscapeKey() );
                FastLane.sendWeightRequired();
            }
        } else if( modal.getGuiModalId() == GuiModalId.QUANTITY_REQUIRED ) {
            // A stored quantity answers the prompt directly; otherwise the front end is told first
            // and then the prompt is escaped, the reverse of the weight order.
            if( FastLane.isQuantityPresent() ) {
                DeviceHelper.sendLine( FastLane.getQuantity().toString() );
            } else {
                FastLane.sendQuantityRequired();
                DeviceHelper.sendKey( FastLaneConfig.getEscapeKey() );
            }
        } else if( modal.getGuiModalId() == GuiModalId.BIRTH_DATE_REQUIRED ) {
            // The required age is looked up through the current PLU's age index and recorded in
            // FastLane before a date is sent.
            final int requiredAge = Struc.cus_age[Struc.plu.ages];
            FastLane.setRequiredAge( requiredAge );
            final Calendar today = GregorianCalendar.getInstance();
            final int currentYear = today.get( Calendar.YEAR );

            // send a birth date (1 January) old enough for the required age
            final String randomBirthDate = "0101" + Util.padLeft(
                Integer.toString( (currentYear - requiredAge) - 1 ), 2, '0' );
            // The keys are day and month "0101" followed by the year of current year minus
            // required age minus one, padded to at least two characters. With a required age of
            // 18, the year sent is the current year minus 19, so the date passes the age check.
            DeviceHelper.sendKeys( randomBirthDate );
            DeviceHelper.sendKey( 266 );
        } else

            if( modal.getGuiModalId() == GuiModalId.SUPERVISOR ) {
                final DataNeededOptions.Builder dataNeededOptions = new DataNeededOptions.Builder( DataNeededType.CONFIRMATION, 1,
                    DataNeededMode.ATTENDANT );
                dataNeededOptions.topCaption( modal.getCaption() );
                dataNeededOptions.hideGoBack( true ).hideHelp( true );

                FastLane.dataNeeded( dataNeededOptions.build() );
                // The wait flag is set only after the attendant confirmation has been sent.
                FastLane.setWaitSupervisorAuthorization( true );
            } else {
                // Any other modal id becomes numeric data entry. The text comes from the
                // "data.text" attribute, the caption from the first argument or "Data needed", and
                // the mask from the modal input's maximum.
                final String message = (String)modal.getAttributes().get( "data.text" );
                final DataNeededMode mode = FastLane.getMode( message );
                final DataNeededOptions.Builder dataNeededOptions = new DataNeededOptions.Builder( DataNeededType.DATA_ENTRY, 2, mode );
                String name = "Data needed";
                if( modal.getArguments().size() > 0 ) {
                    name = modal.getArguments().get( 0 ).toString();
                }

                dataNeededOptions.topCaption( name ).summaryInstruction( message );
                // Unlike the other requests here, go-back stays visible, so the customer can leave
                // this entry.
                dataNeededOptions.hideGoBack( false ).hideHelp( true ).hideTotal( false );
                dataNeededOptions.keypad( DataNeededKeypad.NUMERIC ).inputMask( FastLane.buildInputMask( modal.getInput().getMax() ) );

                FastLane.dataNeeded( dataNeededOptions.build() );
            }
    }


    /**
     * Process {@link GuiInitInput} events.
     * 
     * @param initInput
     *        The event to process.
     */
    public static void onGuiInitInput( final GuiInitInput initInput ) {

        String eventName = initInput.getEventName();

        // A cancel event for a tender init causes a rejection only while a tender is in progress;
        // otherwise it is ignored.
        if( FastLaneConfig.getTenderInitCancelEventSet().contains( eventName ) ) {
            if( FastLane.isTenderInProgress() ) {
                FastLane.tenderRejected();
            }

        } else if( eventName.equals( FastLaneConfig.getCashAmountEvent() ) ) {
            // The skip flag set by a "Gui.SkipCashView" event suppresses one cash amount screen
            // and is then cleared.
            if( FastLane.isSkipCashView() ) {
                FastLane.setSkipCashView( false );
                return;
            }

            String topCaption = FastLaneConfig.getTenderAmountTopCaption();
            String summaryInstruction = FastLaneConfig.getTenderAmountDetailedInstruction();
            int maxDigits = initInput.getMax();
            int decimalPlaces = Struc.tnd[TENDER_CASH_INDEX].dec;
            // The mask splits the maximum digits into whole and decimal parts. Example: maximum 8
            // with 2 cash decimals gives buildInputMask(6, 2).
            String inputMask = FastLane.buildInputMask( maxDigits - decimalPlaces, decimalPlaces );

            final DataNeededOptions.Builder dataNeededOptions = new DataNeededOptions.Builder( DataNeededType.DATA_ENTRY, 2,
                DataNeededMode.CUSTOMER );
            dataNeededOptions.topCaption( topCaption ).summaryInstruction( summaryInstruction );
            dataNeededOptions.keypad( DataNeededKeypad.NUMERIC ).inputMask( inputMask );
            dataNeededOptions.hideHelp( true ).hideTotal( false );
            FastLane.dataNeeded( dataNeededOptions.build() );
        } else if( FastLane.isInTransaction() && !FastLane.isFinishingTransaction() &&
                (RunTime.get().transaction.getActionCode() == 10 || RunTime.get().transaction.getActionCode() == 11) ) {

            // This path applies only during a transaction that is not already finishing and whose
            // action code is 10 or 11. The amount event sends, for each denomination, its value
            // times its count as a line, then the total key.
            if( FastLaneConfig.getCashManagementAmountEvent().contains( eventName ) ) {

                for( Map.Entry<Integer, Integer> entry : FastLane.getDenominationCountMap().entrySet() ) {
                    DeviceHelper.sendLine( Long.toString( entry.getKey() * entry.getValue() ) );
                }

                DeviceHelper.sendKey( FastLaneConfig.getTotalKey() );
                // Marking the transaction as finishing stops later init events from entering this
                // branch again.
                FastLane.setFinishingTransaction( true );
            } else if( eventName.equals( FastLaneConfig.getCashManagementCountEvent() ) ) {
                // The denomination the register is asking for is read from the tender and
                // department indexes of the current item.
                final int currentDenom = (int)Struc.tnd[Struc.itm.tnd].dnom[Struc.itm.dpt].value;
                final Integer count = FastLane.getDenominationCountMap().get( currentDenom );

                if( count != null ) {
                    // Each count is removed once it is sent, so every denomination is answered
                    // once. When the map is empty the total key ends the count; a denomination
                    // without a count is skipped with the next-denomination key.
                    FastLane.getDenominationCountMap().remove( currentDenom );
                    DeviceHelper.sendLine( count.toString() );
                } else if( FastLane.getDenominationCountMap().isEmpty() ) {
                    FastLane.setFinishingTransaction( true );
                    DeviceHelper.sendKey( FastLaneConfig.getTotalKey() );
                } else {
                    DeviceHelper.sendKey( FastLaneConfig.getNextDenomKey() );
                }
            }

        } else if( eventName.equals( FastLaneConfig.getAfterIdentAmountEvent() ) ) {
            String topCaption = initInput.getCaption();
            String summaryInstruction = initInput.getPrompt();
            int maxDigits = initInput.getMax();
            int decimalPlaces = Struc.tnd[TENDER_CASH_INDEX].dec;
            String inputMask = FastLane.buildInputMask( maxDigits - decimalPlaces, decimalPlaces );

            final DataNeededOptions.Builder dataNeededOptions = new DataNeededOptions.Builder( DataNeededType.DATA_ENTRY, 2,
                DataNeededMode.ATTENDANT );
            dataNeededOptions.topCaption( topCaption ).summaryInstruction( summaryInstruction );
            dataNeededOptions.keypad( DataNeededKeypad.NUMERIC ).inputMask( inputMask );
            dataNeededOptions.hideHelp( true ).hideTotal( false );
            FastLane.dataNeeded( dataNeededOptions.build() );
        } else if( eventName.equals( "priceOverwrite.priceOverwrite" ) ) {

            // The override price is entered and confirmed with ENTER. The item is then completed
            // with either the pending quantity and quantity key, clearing that quantity so it is
            // used once, or the UPC followed by ENTER.
            DeviceHelper.sendKeys( FastLane.getPriceOverrideAmt() );
            DeviceHelper.sendKey( 266 );

            if( FastLane.getQuantityInPriceOverride() != null ) {
                DeviceHelper.sendKeys( FastLane.getQuantityInPriceOverride().toString() );
                DeviceHelper.sendKey( FastLaneConfig.getQuantityKey() );
                FastLane.setQuantityInPriceOverride( null );
            } else {
                DeviceHelper.sendKeys( FastLane.getUpc() );
                DeviceHelper.sendKey( 266 );
            }

        } else if( eventName.equals( "afterItemQty.afterItemQty" ) ) {
            // Re-send the UPC followed by ENTER.

            DeviceHelper.sendKeys( FastLane.getUpc() );
            // ENTER submits the re-sent UPC so the register enters the item again after the
            // quantity.
            DeviceHelper.sendKey( 266 );

        }

    }// end onGuiInitInput
}
