/*
 * Wraps a deposit refund bar code; equality and hash code use only that bar code, so equal codes
 * count as one refund.
 */
package com.norsarel.asr;

class DepositRefund {
	private final String barCode;

	public DepositRefund(String barCode) {
		this.barCode = barCode;
	}

	public boolean equals(Object obj) {
		if (((obj instanceof DepositRefund)) && (((DepositRefund) obj).getBarCode().equals(getBarCode()))) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		return getBarCode().hashCode();
	}

	public String getBarCode() {
		return barCode;
	}

}
