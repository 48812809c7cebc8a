package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.Arrays;

/**
 * Donation per invoice subtotal.
 */
public class TenderSubtotalDonation extends TenderFreeDonation implements
        IEventListener {
  /**
   * The donation amount from subtotal round.
   */
  private long subTotaldonation = 0;

  /**
   * Indicates if the donation was applied before.
   */
  private boolean donationApplied = false;

  /**
   * Indicates this is the first Tender in the transaction.
   */
  private boolean firstTender = true;

  /**
   * Message to indicate error when the cashier tries to
   * tender with a tender workstation is not enabled for this donation.
   */
  private String errorMessageInvalidTender = "MEDIO DE PAGO INHABILITADO";

  /**
   * Message to indicate error when the cashier tries to
   * tender untill remaining equals the donation amount.
   */
  private String errorMessageInvalidTenderAmount = "MONTO MEDIO DE PAGO INVALIDO";

  /**
   * Truncate the donation value to the indicated precision value.
   * This only allows to truncate to top numbers. (e.g. 10, 100, 1000)
   * That does not affect the additional donated value on top of the default one,
   * is only to minimize the number of results to display as donate value.
   * This value doesn't make sense if roundSubtotalTodonation is not set.
   */
  private long roundToFloorAmount;

  /**
   * Amount the subtotal is rounded up to for the donation.
   */
  private long roundSubtotalToDonation;

  /**
   * Constructor for TenderSubtotalDonation class.
   *
   * @param message          to display on the screen.
   * @param captionText      message to display thru GUI.
   * @param promptText       message to display thru csd.
   * @param receiptMessage   to print in the receipt.
   * @param maximumDonation  maximum allowed.
   * @param validationCode   to prevent election for example if no transaction is in the list of items.
   * @param itemCharge       to enter as an item of this amount (including taxes) to the transaction.
   * @param subTotalDonation the amount the subtotal is rounded up to.
   * @param roundToAmount    the amount to round towards lower amounts.
   * @param tenderRetry      the message to show when workstation is invalid for this donation.
   * @param donationRetryReject the message to show if cashier pushes payment below donation amount.
   */
  public TenderSubtotalDonation(final String message, final String captionText,
                                final String promptText, final String receiptMessage,
                                final long maximumDonation, final int validationCode,
                                final String itemCharge, final long subTotalDonation, final long roundToAmount,
                                final String tenderRetry, final String donationRetryReject) {

    super(message, captionText, promptText, receiptMessage,
            maximumDonation, false, validationCode, itemCharge);
    this.roundToFloorAmount = roundToAmount;
    this.roundSubtotalToDonation = subTotalDonation;

    if (tenderRetry != null) {
      errorMessageInvalidTender = tenderRetry;
    }
    if (donationRetryReject != null) {
      errorMessageInvalidTenderAmount = donationRetryReject;
    }

    // The object registers itself for events as soon as it is built, so every instance receives
    // onEvent calls.
    Action.addEventListener(this);
  }

  /**
   * Method that execute the stuff when a event happens.
   *
   * @param runTime instance of the runtime class
   * @param source  object cause of this condition
   * @param name    name of the AcionEvent occurred
   * @param value   object cause of this condition
   * @return ok() if no donation remains at total, a failure for an invalid tender,
   *     otherwise null.
   */
  @Override
  public EventResponse onEvent(final RunTime runTime,
                               final Object source, final ActionEvent name, final Object value) {
    if (name.equals(ActionEvent.BEGIN_TOTAL)) {
      if (isTransactionWithDonation()) {
        long total = RunTime.get().transaction.getBal();
        // roundSubtotalToDonation must not be 0, otherwise the modulo throws. The balance is
        // rounded up to the next multiple, for example a balance of 1230 with a step of 100
        // becomes 1300, a donation of 70.
        if ((total % roundSubtotalToDonation) != 0) {
          long newTotal = total + roundSubtotalToDonation - (total % roundSubtotalToDonation);
          this.subTotaldonation = newTotal - total;
          // Floor rounding can bring a small donation down to 0, for example 7 with a step of 10;
          // in that case no donation is offered.
          if (roundToFloorAmount > 0) {
            this.subTotaldonation = this.round(this.subTotaldonation);
            if (this.subTotaldonation <= 0) {
              this.subTotaldonation = 0;
              return EventResponse.ok();
            }
          }
        } else {
          // A balance that is already an exact multiple still gets a donation of one whole step.
          this.subTotaldonation = this.roundSubtotalToDonation;
        }
        if (subTotaldonation > getmaximumDonation()) {
          this.subTotaldonation = getmaximumDonation();
        }
        boolean askDonation = true;
        // The prompt repeats while the entered value is above the maximum. If the entry is
        // cancelled, the loop ends without applying a donation.
        while (askDonation) {
          askDonation = false;
          String mask = "";
          // The entry mask holds as many decimal places as tender 0 has, and is padded to 8
          // characters.
          final int posDecimalPlaces = Tender.getTenderDecimals(0);
          if (posDecimalPlaces > 0) {
            mask = mask + Util.padLeft("", posDecimalPlaces, '#');
            mask = "." + mask;
          }
          mask = Util.pad(mask, 8, '#', true);
          final DataEntryKeyInput askDonationDataEntry = new DataEntryKeyInput(
                  "", new Integer(1), getMessage(
                  getMsg(), this.subTotaldonation), getMessage(
                  getCaptionText(), this.subTotaldonation),
                  getMessage(getPromptText(), this.subTotaldonation), mask, 1);

          askDonationDataEntry.setGuiModalId(GuiModalId.DONATION);
          askDonationDataEntry.setGuiArguments(Arrays.asList(new Object[]{getmaximumDonation()}));
          askDonationDataEntry.setEditable(true);
          askDonationDataEntry.setDefaultEntry(new Long(this.subTotaldonation).toString());
          // Default value..
          if (askDonationDataEntry.execute(null, null)) {
            this.subTotaldonation = new Long(askDonationDataEntry.getResult()).longValue();
            if (roundToFloorAmount > 0) {
              this.subTotaldonation = this.round(this.subTotaldonation);
            }
            // The balance is recomputed only once a donation is accepted, and firstTender is
            // rearmed so that the next tender carries it.
            if (subTotaldonation <= getmaximumDonation()) {
              GdTrans.tra_balance();
              this.donationApplied = true;
              this.firstTender = true;
            } else {
              //Please re-enter the value
              Action.gui.clearLink(RunTime.get().getMenuString(84), 1);
              askDonation = true;
            }
          }
        }
      }

      // Clearing the amount when nothing was accepted keeps a declined prompt from leaking into
      // later tenders.
      if (!this.donationApplied) {
        this.subTotaldonation = 0;
      }
    } else if (name.equals(ActionEvent.VALIDATE_TENDER)) {
      // Only the first positive tender after a donation is accepted carries the donation.
      if (this.donationApplied && this.firstTender) {
        final Itemdata tender = (Itemdata) value;
        if (!isDonationEnabledForTender(tender)) {
          return EventResponse.failed(ErrorCode.invalidData().getCode(),
                  this.errorMessageInvalidTender);
        }
        if (tender.amt > 0) {
          // The tender must cover the whole donation, because the donation is then taken out of
          // this tender.
          if (tender.amt < this.subTotaldonation) {
            return EventResponse.failed(ErrorCode.invalidData().getCode(),
                    this.errorMessageInvalidTenderAmount);
          }
          this.firstTender = false;
          // The donation moves from the tender amount into tender.donation, and the
          // foreign-currency amount is recomputed from the reduced home amount.
          tender.amt = tender.amt - this.subTotaldonation;
          tender.donation = this.subTotaldonation;
          tender.donationMessage = getReceiptMessage();
          tender.pos = Struc.tnd[tender.tnd].hc2fc(tender.amt);
          // The amount is reset before rebalancing so that the donation is not counted twice.
          this.subTotaldonation = 0;
          GdTrans.tra_balance();

          final String itemCharge = getItemCharge();
          if (itemCharge != null) {
            final Item item = RunTime.get().transaction.findItem(itemCharge, true);
            if (item == null) {
              Log.group(this.getClass()).info(
                      "Donation is disabled, config error: " + itemCharge);
            } else {
              final String itemSku = item.getSKU();
              // The charge item's code and SKU are stored as data entries; they are removed again
              // when the sale is resumed after total.
              RunTime.get().transaction.replaceDataEntryValue(new InputResult("DONEAN", itemCharge));
              RunTime.get().transaction.replaceDataEntryValue(new InputResult("DONSKU", itemSku));
            }
          }
        }
      }
    } else if (name.equals(ActionEvent.RESUME_AFTER_TOTAL)) {
      if (this.donationApplied) {
        // Going back from total undoes an accepted donation and its data entries, and rebalances.
        RunTime.get().transaction.removeDataEntryValue("DONEAN");
        RunTime.get().transaction.removeDataEntryValue("DONSKU");
        this.subTotaldonation = 0;
        GdTrans.tra_balance();
        this.donationApplied = false;
        this.firstTender = true;
      }
    } else if (name.equals(ActionEvent.FINALIZED_TRANSACTION)) {
      this.subTotaldonation = 0;
      this.donationApplied = false;
      this.firstTender = true;
    } else if (name.equals(ActionEvent.BEGIN_TRANSACTION)) {
      this.subTotaldonation = 0;
      this.donationApplied = false;
      this.firstTender = true;
    }
    return null;
  }

  /**
   * Truncate the amount to multiples of the rounding
   * factor (e.g. roundingAmount = 10).
   *
   * @param amt to evaluate.
   * @return long truncated amount.
   */
  private long round(final long amt) {
    // Values are truncated downward, for example 67 with a factor of 10 gives 60.
    // roundToFloorAmount must not be 0 here.
    return (amt - (amt % this.roundToFloorAmount));
  }

  /**
   * Accesor to the donation amount.
   *
   * @return long amount of donation or zero.
   */
  public long getSubTotaldonation() {
    return this.subTotaldonation;
  }

}
