/*
 * Holds one authorization request and its outcome. Id, code, priority and the remote flag are
 * fixed at construction. Status, messages, amount, reason, item and flags change through setters.
 * Every setter except setReverted is package-private, so only code in this package moves a request
 * through the A_ status values. Outside code can read the request and flip only the reverted flag.
 * The status is shown two ways: as a text label in toString and as a one-character mark from
 * getTypePretty.
 */
package com.norsarel.asr;

import java.io.Serializable;

/**
 * Represents an Authorization request</br>
 */
public class Authorization implements Serializable {

	private final int id;

	private final int code;

	private final int priority;

	private final boolean modeIsRemote;

	private String message;

	private long amount;

	private int authorization;

	private String rejectedMessage;

	private int reason;

	/**
	 * Neither public constructor sets this or reverted, so both start false until a setter changes
	 * them.
	 */
	private boolean internal;

	/**
	 * Transient, so serialization drops it and a deserialized request has a null item.
	 */
	private transient Itemdata item;

	private boolean reverted;

	/**
	 * Status values kept in the authorization field and returned by getType; a new request starts
	 * at A_NO_SENT.
	 */
	public static final int A_NO_SENT=-1;

	public static final int A_NO_RESPONSE=0;

	public static final int A_AUTHORIZED=1;

	public static final int A_REJECTED=2;

	public static final int A_WAIT_SUPERVISOR=3;

	public static final int A_MANUAL_AUTHORIZED=4;

	public static final int A_MANUAL_REJECTED=5;

	public static final int R_UNKNOWN =1;

	public static final int R_VOID =1;

	public static final int R_PRICE_OVERRIDE=2;

	public static final String M_LOCAL ="local";

	public static final int C_ERROR_CORRECT =1;

	public static final int C_VOID =2;

	public static final int C_PRICE_OVERRIDE=3;

	/**
	 * Shallow copy: every field is passed through, including the transient item reference, so the
	 * copy and the original share one Itemdata object. Later setter calls on one still leave the
	 * other's fields unchanged.
	 */
	public Authorization copy() {
		return new Authorization(this.id,this.code,this.reason,this.priority,this.message,this.amount,this.authorization,
				this.rejectedMessage,this.modeIsRemote,this.internal,this.item,this.reverted);
	}

	private Authorization( int id, int code,  int reason, int priority,String message, long amount,
			int authorization, String rejectedMessage, boolean modeIsRemote,
			boolean internal, Itemdata item, boolean reverted) {
		super();
		this.id = id;
		this.code = code;
		this.reason = reason;
		this.priority = priority;
		this.message = message;
		this.amount = amount;
		this.authorization = authorization;
		this.rejectedMessage = rejectedMessage;
		this.modeIsRemote = modeIsRemote;
		this.internal = internal;
		this.item = item;
		this.reverted=reverted;
	}
	/**
	 * Creates an Authorization that has not been sent yet.
	 * @param id
	 * @param code
	 * @param priority
	 * @param modeIsRemote
	 * @param message
	 * @param amount
	 */
	public Authorization(int id, int code, int priority,boolean modeIsRemote, String message,
			long amount) {
		super();
		this.id = id;
		this.code = code;
		// Reason starts at 1 until setReason changes it.
		this.reason = 1;
		this.priority = priority;
		this.message = message;
		this.amount = amount;
		// A new request always starts as not sent.
		this.authorization=A_NO_SENT;
		this.rejectedMessage="";
		this.item=null;
		this.modeIsRemote=modeIsRemote;
	}

	/**
	 * Same starting state as the six-argument constructor, with an empty message and a zero
	 * amount.
	 */
	public Authorization( int id, int code, int priority,boolean modeIsRemote) {
		super();
		this.id = id;
		this.code = code;
		this.reason =1;
		this.priority = priority;
		this.message = "";
		this.amount = 0;
		this.authorization=A_NO_SENT;
		this.rejectedMessage="";
		this.item=null;
		this.modeIsRemote=modeIsRemote;
	}

	/**
	 * Builds a brace-wrapped dump with one field per line. The status appears only as its label,
	 * so an unknown status prints as null, and the amount is left out.
	 */
	public String toString(){

		String sep ="\n";
		String result="{";
		result+="Id="+this.id+sep;
		result+="Code="+this.code+sep;
		result+="Reason="+this.reason+sep;
		result+="Priority="+this.priority+sep;
		result+="Type="+getTypeAsString()+sep;
		result+="Text="+this.message+sep;
		result+="Response="+this.rejectedMessage+sep;
		result+="Itemdata="+this.item+sep;
		result+="Internal="+internal+sep;
		result+="}";
		return result;
	}

	/**
	 * Gets amount of Authorization request
	 *
	 * @return amount
	 */
	public long getAmount() {
		return this.amount;
	}

	/**
	 * Get Code of Authorization </br>
	 * C_ERROR_CORRECT=1,C_VOID=2,C_PRICE_OVERRIDE=3
	 *
	 * @return Code
	 */
	public int getCode() {
		return this.code;
	}

	/**
	 * Get Id of Authorization Transaction.
	 *
	 * @return Id
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * Gets TextMessage of Authorization.
	 *
	 * @return TextMessage
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * Gets Authorization Type </br>
	 * A_NO_SENT=-1;  </br>
	 * A_NO_RESPONSE=0;  </br>
	 * A_AUTHORIZED=1;</br>
	 * A_REJECTED=2;   </br> 
	 * A_WAIT_SUPERVISOR=3; </br>
	 * A_MANUAL_AUTHORIZED=4; </br> 
	 * A_MANUAL_REJECTED=5; </br>
	 * @return The Authorization Type
	 * @see #getTypeAsString()
	 */
	public int getType() {
		return this.authorization;
	}

	void setType(int authorization) {
		this.authorization=authorization;
	}

	String getRejectedMessage() {
		return rejectedMessage;
	}

	void setRejectedMessage(String rejectedMessage) {
		this.rejectedMessage = rejectedMessage;
	}

	void setAmount(long amount) {
		this.amount = amount;
	}

	void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Maps the status to a Spanish label. Manual and automatic outcomes share the same text, and
	 * any value outside -1..5 gives null.
	 */
	String getTypeAsString() {
		switch(this.authorization){
		case A_NO_SENT:
			return "NO ENVIADO";
		case A_NO_RESPONSE:
			return "ESPERANDO RESPUESTA";
		case A_AUTHORIZED:
			return "AUTORIZADO";
		case A_REJECTED:
			return "RECHAZADO";
		case A_WAIT_SUPERVISOR:
			return "ESPERAR SUPERVISOR";
		case A_MANUAL_AUTHORIZED:
			return "AUTORIZADO";
		case A_MANUAL_REJECTED:
			return "RECHAZADO";
		}
		return null;
	}

	public int getPriority() {
		return priority;
	}

	public int getReason() {
		return reason;
	}

	void setReason(int reason) {
		this.reason = reason;
	}

	public Itemdata getItem() {
		return item;
	}

	void setItem(Itemdata item) {
		this.item = item;
	}

	/**
	 * Gets TRUE when The Authorization mode is Remote</br>
	 *
	 * @return TRUE is The Authorization mode is Remote
	 */
	public boolean isModeIsRemote() {
		return modeIsRemote;
	}

	public boolean isInternal() {
		return internal;
	}

	void setInternal(boolean internal) {
		this.internal = internal;
	}

	/**
	 * One-character status mark: blank for not sent, awaiting response and unknown values. Both
	 * rejected states give X, so a rejection looks the same whichever path it took.
	 */
	public String getTypePretty() {
		switch(this.authorization){
		case A_NO_SENT:
			return " ";
		case A_NO_RESPONSE:
			return " ";
		case A_AUTHORIZED:
			return "A";
		case A_REJECTED:
			return "X";
		case A_WAIT_SUPERVISOR:
			return "S";
		case A_MANUAL_AUTHORIZED:
			return "M";
		case A_MANUAL_REJECTED:
			return "X";
		}
		return " ";
	}

	public boolean isReverted() {
		return reverted;
	}

	public void setReverted(boolean reverted) {
		this.reverted = reverted;
	}
}
