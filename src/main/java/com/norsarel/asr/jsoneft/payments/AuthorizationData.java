/*
 * Holds the per-tender results of a payment exchange: the block sequence and the payment-method
 * answer obtained during validation, the chosen plan, and the buy or return answer stored after
 * approval. It implements Serializable and keeps every value in a plain field.
 */
package com.norsarel.asr.jsoneft.payments;

import com.norsarel.asr.jsoneft.model.BuyResponse;
import com.norsarel.asr.jsoneft.model.PaymentMethodResponse;
import com.norsarel.asr.jsoneft.model.Plan;
import com.norsarel.asr.jsoneft.model.ReturnResponse;

import java.io.Serializable;

public class AuthorizationData implements Serializable{

	private String sequence = null;
	private BuyResponse buyResponse = null;
	private ReturnResponse returnResponse = null;
	private PaymentMethodResponse paymentResponse = null;
	private Plan selectPlan = null;
	
	public String getSequence() {
		return sequence;
	}
	
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	
	public BuyResponse getBuyResponse() {
		return buyResponse;
	}

	/**
	 * The argument's static type picks the overload, so a BuyResponse fills only the buy slot and
	 * a ReturnResponse (below) fills only the return slot. The other slot keeps its previous
	 * value.
	 */
	public void setResponse(BuyResponse response) {
		this.buyResponse = response;
	}

	public ReturnResponse getReturnResponse() {
		return returnResponse;
	}

	public void setResponse(ReturnResponse returnResponse) {
		this.returnResponse = returnResponse;
	}

	public PaymentMethodResponse getPaymentResponse() {
		return paymentResponse;
	}
	
	public void setPaymentResponse(PaymentMethodResponse paymentResponse) {
		this.paymentResponse = paymentResponse;
	}
	
	public Plan getSelectPlan() {
		return selectPlan;
	}

	public void setSelectPlan(Plan selectPlan) {
		this.selectPlan = selectPlan;
	}
}
