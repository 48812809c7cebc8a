/*
 * Describes one card type and the choices offered for it: banks, instalment plans, debit accounts
 * and deferrals. Each is kept in its own list that starts empty and grows only through the add
 * methods. The class also carries per-transaction fields such as the selected instalment and
 * account, host answers, voucher data, and PIN pad and security-code settings. These fields are
 * package-private, so code in the same package reads and writes them directly. The nested Bank and
 * Deferral types pair a code with a description, which toString returns.
 */
package com.norsarel.asr;

import java.util.Vector;

public class CreditCard {
	/**
	 * Bank keeps its own code and the card code it belongs to; addBank passes its marca argument
	 * as that card code.
	 */
	static class Bank {
		final String description;
		final int code;
		final int cardCode;

		public Bank(int code, int cardCode, String description) {
			this.code = code;
			this.cardCode = cardCode;
			this.description = description;
		}

		public String toString() {
			return description;
		}
	}

	static class Deferral {
		final String description;
		final int code;

		public Deferral(int code, String description) {
			this.code = code;
			this.description = description;
		}

		public String toString() {
			return description;
		}

	}

	int creditCardCode;
	String name;
	Vector<Bank> banks;
	Vector<CreditCardInstalment> instalments;
	Vector<DebitCardAccount> accounts;
	Vector<Deferral> deferrals;
	/**
	 * Not set by the constructor, so it stays null until assigned; getCurrentInstalment returns it
	 * as is.
	 */
	CreditCardInstalment currentInstalment;
	DebitCardAccount currentAccount;
	boolean isDebitCard;
	int errorCode;
	int categoryAnswer;
	String terminalNumber;
	String storeNumber;
	int ticketNumber;
	int batchNumber;
	String accountCardNumberVoucher;
	String expirationDateVoucher;
	String approvalMode;
	String flag;
	String accountNumber;
	String authorizationCode;
	String hostMessage;
	String errorMessage;
	boolean controlSkimming;
	boolean securityCodeRequired;
	int securityCodeDigits;
	boolean pinpadRequired;
	int pinpadDigits;
	int pinpadCell;
	boolean printMessage;
	String workingKey;
	String versionsoft;
	int deferral;
        String additionalData;
        int minPrintVoucher;

	public CreditCard(int creditCardCode, String name) {
		this.creditCardCode = creditCardCode;
		this.name = name;
		// The four lists are created empty here, so the add methods can append without null
		// checks.
		this.banks = new Vector<Bank>();		 
		this.instalments = new Vector<CreditCardInstalment>();
		this.accounts = new Vector<DebitCardAccount>();
		this.deferrals = new Vector<Deferral>();
		this.deferral = 0;
	}

	/**
	 * Short form: the instalment is created with cash back turned off and every cash-back limit
	 * set to 0.
	 */
	public void addInstalment(int code, int instalments, String description, String currency, String ISODescription,
			int surcharge, boolean special , String codigoMoneda, int difiereDiasMin) {
		CreditCardInstalment instalment = new CreditCardInstalment(code, instalments, description, currency,
				ISODescription, surcharge, special, codigoMoneda,difiereDiasMin);
		this.instalments.add(instalment);
	}
	
	/**
	 * Full form carrying cash-back rules; each value is passed through unchanged to the
	 * instalment.
	 */
	public void addInstalment(int code, int instalments, String description, String currency, String ISODescription,
			int surcharge, boolean special , String codigoMoneda, boolean allowCashBack, long impMinVtaCashBack, long impMaxCashBack, int porcenMinCashBack, int porcenMaxCashBack, int difiereDiasMin) {
		CreditCardInstalment instalment = new CreditCardInstalment(code, instalments, description, currency,
				ISODescription, surcharge, special, codigoMoneda, allowCashBack,
				impMinVtaCashBack, impMaxCashBack, porcenMinCashBack, porcenMaxCashBack,difiereDiasMin);
		this.instalments.add(instalment);
	}

	/**
	 * Codes are not checked for duplicates; each call appends a new entry, and the order of
	 * entries follows the order of calls.
	 */
	public void addAccount(int code, String description) {
		DebitCardAccount account = new DebitCardAccount(code, description);
		this.accounts.add(account);
	}

	public void addBank(int code, int marca, String description) {
		this.banks.add(new Bank(code, marca, description));
	}

	public void addDeferral(int code, String description) {
		this.deferrals.add(new Deferral(code, description));
	}

	public CreditCardInstalment getCurrentInstalment() {
		return currentInstalment;
	}
}
