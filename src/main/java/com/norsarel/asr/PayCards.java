/*
 * Mutable holder for one card payment: card and track data, PIN and key details for the pin pad,
 * amounts, the host's reply and the ticket numbers. Its fields are public and there are no
 * setters, so callers write the fields directly and read them either directly or through the
 * getters. PINPadIo.confirmAccount reads credit, pinpadCell, workingKey and selectedAccount from
 * it. Strings default to empty; home defaults to 280, transactionType to 1 and onLine to true, and
 * every other number or flag starts at zero or false. copy gives a separate instance whose fields
 * can be changed without affecting the original.
 */
package com.norsarel.asr;

import java.io.Serializable;

/**
 * Class store the information of pay credit card 
 */
@SuppressWarnings("unused")
public class PayCards implements Cloneable, Serializable{

	/**
	 * Fixed value; changing it stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1111111100000000050L;

    /**
     * One of only two int fields with a default other than 0; the other is transactionType.
     */
    public int  home             = 280;
    public String acct               = "";
    public String bank               = "";
    /**
     * currency, nation, yymm, seqno, categoryAnswer and errorCode have no initializer, so Java
     * sets them to 0.
     */
    public int  currency;
    public String card               = "";
    public String cheque             = "";
    /**
     * Sent to the pin pad as the account number in PINPadIo.confirmAccount.
     */
    public String credit             = "";
    public String trackII            = "";
    public String trackI             = "";
    public int  nation;
    public String encryptedPIN       = "";
    public String terminalNumber     = "";
    public String storeNumber        = "";
    public String accountCardNumberVoucher = "";
    public String expirationDateVoucher    = "";
    public String approvalMode       = "";
    public int  yymm;
    public String flag               = "";
    public int  seqno;

    public String accountNumber          = "";
    public String authorizationCode      = "";
    public String selectedAccountDescription = "";
    public String ISODescription         = "";
    public String hostMessage            = "";
    public int  bankCardCode          = 0;
    public int  installmentCode       = 0;
    public String cardName               = "";
    public String instalmentCurrency     = "";
    public int  securityCode          = 0;
    public int  originalTicket        = 0;
    /**
     * PINPadIo adds this to 1000 to pick the account prompt.
     */
    public int  selectedAccount       = 0;
    public int  ticketNumber          = 0;
	public int  batchNumber           = 0;
    public int  installments          = 0;
    public int  transactionType       = 1;
    /**
     * Passed with pinpadCell to the pin pad's updateKey during confirmAccount.
     */
    public String workingKey             = "";
    public int  pinpadDigits          = 0;
    public int  pinpadCell            = 0;
    /**
     * A long, like cashBack, so large amounts do not overflow an int.
     */
    public long amount                = 0;
    public boolean approved              = false;
    public boolean printMessage          = false;
    public boolean pinpadRequired        = false;
    public String expirationDate         = "";

    public String originalDate           = "";
    public int categoryAnswer;
    /**
     * The only boolean here that defaults to true.
     */
    public boolean onLine 				 = true;
    public String errorMessage			 = "";
    /**
     * errorMessage, errorCode, versionsoft, bankCode, cashBack and autorizationIndex have no
     * getter and can only be read as fields.
     */
    public int errorCode;
    public String versionsoft			 = "";
    public int bankCode					 = 0;
    public long cashBack				 = 0;
    public String additionalData		 = "";

    public String nroDocumento			 = "";
    public int autorizationIndex				 = 0;
	// Monto mínimo para la impresión del ticket
    public int minPrintVoucher			= 0;

    /**
     * Object.clone copies the fields one by one; since each field is a primitive or an immutable
     * String, the copy shares nothing that can be changed. Returns null if clone throws.
     */
    public PayCards copy() {
      try {
        return (PayCards) clone();
      }
      catch (Exception e) {}

      return null;
    }

	/**
	 * These getters return the public fields directly and do no checks or conversion.
	 */
	public String getTerminalNumber() {
		return terminalNumber;
	}

	public String getAccountCardNumberVoucher() {
		return accountCardNumberVoucher;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getAcct() {
		return acct;
	}

	public long getAmount() {
		return amount;
	}

	public String getApprovalMode() {
		return approvalMode;
	}

	public boolean isApproved() {
		return approved;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public String getBank() {
		return bank;
	}

	public int getBankCardCode() {
		return bankCardCode;
	}

	public int getBatchNumber() {
		return batchNumber;
	}

	public String getCard() {
		return card;
	}

	public String getCardName() {
		return cardName;
	}

	public String getCheque() {
		return cheque;
	}

	public String getCredit() {
		return credit;
	}

	public int getCurrency() {
		return currency;
	}

	public String getEncryptedPIN() {
		return encryptedPIN;
	}

	public String getExpirationDateVoucher() {
		return expirationDateVoucher;
	}

	public String getFlag() {
		return flag;
	}

	public int getHome() {
		return home;
	}

	public String getHostMessage() {
		return hostMessage;
	}

	public int getInstallmentCode() {
		return installmentCode;
	}

	public int getInstallments() {
		return installments;
	}

	public String getInstalmentCurrency() {
		return instalmentCurrency;
	}

	public String getISODescription() {
		return ISODescription;
	}

	public int getNation() {
		return nation;
	}

	public String getOriginalDate() {
		return originalDate;
	}

	public int getOriginalTicket() {
		return originalTicket;
	}

	public int getPinpadCell() {
		return pinpadCell;
	}

	public int getPinpadDigits() {
		return pinpadDigits;
	}

	public boolean isPinpadRequired() {
		return pinpadRequired;
	}

	public boolean isPrintMessage() {
		return printMessage;
	}

	public int getSecurityCode() {
		return securityCode;
	}

	public int getSelectedAccount() {
		return selectedAccount;
	}

	public String getSelectedAccountDescription() {
		return selectedAccountDescription;
	}

	public int getSeqno() {
		return seqno;
	}

	public String getStoreNumber() {
		return storeNumber;
	}

	public int getTicketNumber() {
		return ticketNumber;
	}

	public String getTrackI() {
		return trackI;
	}

	public String getTrackII() {
		return trackII;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public String getWorkingKey() {
		return workingKey;
	}

	public int getYymm() {
		return yymm;
	}

	public int getCategoryAnswer() {
		return categoryAnswer;
	}

	public String getAdditionalData() {
		return additionalData;
	}

	public boolean isOnLine() {
		return onLine;
	}

	public int getMinPrintVoucher() {
		return minPrintVoucher;
	}

  public String getNroDocumento() {
    return nroDocumento;
  }
}
