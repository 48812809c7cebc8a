package com.norsarel.asr;

import com.norsarel.jutils.Log;

/**
 *  Queue with special management of temporary transactions.<br>
 *  Basically manage in a static way the elimination or activation
 *  of the temporally sent transactions
 *  
 *  @see TransactionQueue
 * 
 */

class PersistentQueue extends TransactionPersistens {
	static final int MessageEventNeedResponse = T_NEED_RESPONSE;
	static final int TEMPORARY_FLAG = T_TEMPORARY;
	static final int HEAD_FLAG = T_HEAD;
	static final int ANULACION_APPROVED = T_APPROVED;

	//  Flag indicating that the queue is configured as open Queue
	//  ready to receive transactions
	private boolean open;

	PersistentQueue(String name,boolean open, int maxMessageSize) {
		super(name,maxMessageSize);
		this.open = open; 
	}

	/**
	 * 	Eliminate all the temporal transactions<br>
	 * 	At the begining of a transaction, remove all the temporary transactions
	 */

	void deleteTemporalyMessages() {
		// The index only advances past kept entries, because remove(i) shifts the next entry into
		// slot i; the size check afterwards stops the loop once every remaining entry has been
		// looked at.
		int i = 0;
		// Eliminate all temporary messages
		while ((size() > 0)) {
			if ((getType(i) & TEMPORARY_FLAG) != 0) {
				if (TransactionPersistens.debug)
					Log.group(getClass()).debug(name + "::Temporaly eliminated[" + i + "]");
				remove(i);
			} else {
				i++;
				
			}
			if (i >= size())
				break;
		}

		// Statistics are refreshed once after all removals rather than per removed entry.
		updateStatMgr();	
	}

	/**
	 *  eliminate the temporal flag of a transaction
	 *   
	 * @param index Index of the transaction in the transaction Queue
	 */

	private void eliminateTemporaryFlag(int index) {
		if ((this.getType(index) & TEMPORARY_FLAG) != 0)
			this.setType(index, this.getType(index) & (~TEMPORARY_FLAG));
	}

	/**
	 * eliminate a transaction that has never been sent to the host   
	 */

	void eliminateNotSentMessages() {

		Log.group(getClass()).info(name + "::eliminateNotSentMessages");
		for (int i = 0; i < size(); i++){
			// only head messages not sent and without the need response flag
			if (((getType(i) & HEAD_FLAG) != 0) && (getStatus(i) == S_NOT_SENT) && (getType(i) & MessageEventNeedResponse) == 0){
				Log.group(getClass()).info(name + "::Eliminate[" + i + "]");
				setStatus(i,S_ELIMINATED);
				eliminateHookedMessage(i);
			}
		}
	}

	/**
	 * sets the eliminated status of a message
	 * 
	 * @param index Index of the hooked message
	 */

	private void eliminateHookedMessage(int index){
		// Eliminate the hooked temporal message if it is needed
		int indexTemporal = getMessageIndex(index);
		// Only a linked entry still marked temporary is eliminated; a negative index means there
		// is no link, and a non-temporary link is left in place.
		if (indexTemporal >= 0 && (this.getType(indexTemporal) & TEMPORARY_FLAG) != 0) {
			Log.group(getClass()).info(name + "::Eliminate Temporaly[" + indexTemporal + "]");
			setStatus(indexTemporal,S_ELIMINATED);
			// Recurses along the chain of links, so a head with a temporary reverse that links a
			// temporary anulacion loses all three.
			eliminateHookedMessage(indexTemporal);
		}
	}


	/**
	 * Make an anulacion effective 
	 */

	void activateAnulacion() {
		Log.group(getClass()).info(name + "::activateAnulacion");	
		for (int i = 0; i < size(); i++) {
			if (((getType(i) & HEAD_FLAG) != 0) && ((getType(i) & ANULACION_APPROVED) != 0)) {
				Log.group(getClass()).debug(name + "::Found Message [" + i + "]");
				activateAnulacion(i,S_SENT_WITH_RESPONSE);
			}
		}
	}

	/**
	 * Makes the anulacion of a head message effective
	 * 
	 * @param index Index of the message in the Queue
	 * @param preconditionStatus Status to be checked first before eliminate the head message
	 */

	private void activateAnulacion(int index, Status preconditionStatus) {

		if ((this.getType(index) & HEAD_FLAG) != 0) {
			if (getStatus(index) == preconditionStatus) {

				//Eliminate the head message
				Log.group(getClass()).info(name + "::Eliminate Head[" + index + "]");
				// The head is eliminated before the linked reverse and anulacion are looked up, so
				// the chain is head, then reverse, then anulacion, each found through
				// getMessageIndex.
				setStatus(index, S_ELIMINATED);

				//Get linked Reverse
				int indexReverse = getMessageIndex(index);
				//Get linked Anulacion
				int indexAnulacion = getMessageIndex(indexReverse);

				//Make the Anulacion effective
				if (!isMessageEnabled(indexAnulacion) || getStatus(indexAnulacion) == S_ELIMINATED) {
					setStatus(indexAnulacion, S_ELIMINATED);
					Log.group(getClass()).info(name + "::Anulacion Not Found[" + indexAnulacion + "]");
				} else {
					Log.group(getClass()).info(name + "::Activate Anulacion["+ indexAnulacion + "]");
					eliminateTemporaryFlag(indexAnulacion);
				}

				//Eliminate the reverse
				setStatus(indexReverse,S_ELIMINATED);
				Log.group(getClass()).info(name + "::Eliminate Reverse[" + indexReverse + "]");
			} else {
				Log.group(getClass()).error(name + "::Cannot anular messages that is not in state "+ toString(preconditionStatus));
			}
		} else {
			Log.group(getClass()).error(name + "::Message index need to be a head message");
		}
	}

	/**
	 * Approves an anulacion
	 */

	void approve(){
		// Only the last entry can be approved, and only when it is a head in S_SENT_WITH_RESPONSE;
		// approval just sets ANULACION_APPROVED and changes no status.
		if (this.size() > 0) {
			Log.group(getClass()).info(name + "::Approve Message["+(size() - 1)+"]");
			if (this.getStatus(size()-1) == S_SENT_WITH_RESPONSE) {
				if ((this.getType(size()-1) & HEAD_FLAG) != 0) {
					this.setType(size()-1, this.getType(size()-1) | ANULACION_APPROVED);
				} else {
					Log.group(getClass()).error(name + "::Cannot approve non head message");
				}
			} else {
				Log.group(getClass()).error(name + "::Cannot approve messages that has not been sent");
			}
		} else {
			Log.group(getClass()).error(name + "::No message to approve");	
		}
	}

	/**
	 * Sets the S_SENT_NO_RESPONSE to the last message
	 */

	void setLastMessageSentNoResponse() {
		Log.group(getClass()).info(name + "::setLastMessageSentNoResponse");
		// Assumes a non-empty queue; with size() of 0 the index passed is -1.
		setStatus(size()-1,S_SENT_NO_RESPONSE);
	}

	/**
	 * Makes effective a reverse for all messages
	 */

	public void activateReverse() {

		for (int i = 0; i < size(); i++) {
			// Eliminated heads, approved anulaciones and heads needing a response are left out;
			// the one-argument form always forces the reverse.
			if (((getType(i) & HEAD_FLAG) !=0) &&
					(getStatus(i) != S_ELIMINATED) &&
					((getType(i) & ANULACION_APPROVED) == 0) && 
					((getType(i) & MessageEventNeedResponse) == 0)) {
				Log.group(getClass()).debug(name + "::Found Message [" + i + "]");
				this.activateReverse(i,true);
			}
		}
	}

	/**
	 * Makes effective the reverse of a head message and eliminates
	 * the linked messages.
	 * 
	 * @param index Index of the head message
	 * @param force Force the reverse activation
	 */

	void activateReverse(int index, boolean force) {

		Log.group(getClass()).info(name + "::activateReverse force=" + force);
		if ((this.getType(index) & HEAD_FLAG) != 0) {
			if ((getStatus(index) != S_ELIMINATED) && ((getType(index) & ANULACION_APPROVED) == 0)) {

				//Get hooked Reverse
				int indexReverse = getMessageIndex(index);

				//Get hooked anulacion
				int indexAnulacion = getMessageIndex(indexReverse);

				if (isMessageEnabled(indexReverse)) {
					//Activate or eliminate the reverse
					if ((getStatus(index) == S_SENT_NO_RESPONSE) || force) {
						Log.group(getClass()).debug(name + "::Activate Reverse[" + indexReverse + "]");
						this.eliminateTemporaryFlag(indexReverse);
					} else {
						setStatus(indexReverse,S_ELIMINATED);
						Log.group(getClass()).debug(name + "::Eliminate Reverse[" + indexReverse + "]");
					}
				} else
					setStatus(indexReverse, S_ELIMINATED);

				// The head and its anulacion are eliminated whichever way the reverse was settled.
				setStatus(index,S_ELIMINATED);
				setStatus(indexAnulacion,S_ELIMINATED);
				Log.group(getClass()).debug(name + "::Eliminate Head[" + index + "]");
				Log.group(getClass()).debug(name + "::Eliminate Anulacion[" + indexAnulacion + "]");
			}
		} else {
			Log.group(getClass()).error(name + "::Need to be a head message");
		}
	}

	/** 
	 * Anular several approved anulaciones
	 * 
	 * @param onePass only the last message is processed
	 */

	void anularApproved(boolean onePass) {
		//Scan in reverse order
		for (int i = 0; i < size(); i++) {
			// Local flags shadow the constants of the same name, so the constants are reached
			// through this. Position size()-i-1 walks from the last entry to the first, for
			// example 2, 1, 0 for three entries.
			boolean ANULACION_APPROVED = ((this.getType(size()-i-1) & this.ANULACION_APPROVED) != 0);
			boolean HEAD_FLAG = ((this.getType(size()-i-1) & this.HEAD_FLAG) != 0);
			boolean MessageEventNeedResponse = ((this.getType(size()-i-1) & this.MessageEventNeedResponse) != 0);

			if (ANULACION_APPROVED) {
				Log.group(getClass()).debug(name + "::Found Approved Message [" + (size()-i-1) + "]");
				activateAnulacion(size()-i-1,S_SENT_WITH_RESPONSE);
			} else if (HEAD_FLAG && MessageEventNeedResponse) {
				Log.group(getClass()).info(name + "::Found Not sent message, eliminate["+(size()-i-1)+"]");
				setStatus(size()-i-1,S_ELIMINATED);
				this.eliminateHookedMessage(size()-i-1);
			}
			// With onePass only the last entry of the queue is examined.
			if (onePass) {
				break;
			}
		}
	}

	/**
	 * This method check if there are any message that required to be processed.
	 * 
	 * @return true if there is any message that needs processing.
	 */

	boolean hasAnyPending() {
		// hasNoPending is the exact negation of this loop; both go by isPending alone.
		Object status = null;
		int type = 0;
		for (int i = 0; i < size(); i++) {
			status = getStatus(i);
			type = getType(i);
			if(isPending(status, type)){
				return true;
			}
		}
		return false;
	}

	/**
	 * This method check if there are no message that required to be processed.
	 * 
	 * @return true if there is no message that needs processing.
	 */

	boolean hasNoPending() {

		Object status = null;
		int type = 0;
		for (int i = 0; i < size(); i++) {
			status = getStatus(i);
			type = getType(i);
			if(isPending(status, type)){
				return false;
			}
		}
		return true;
	}

	/**
	 * @return Returns the isOpen.
	 */

	boolean isOpen() {
		return open;
	}

	/**
	 * @param open The isOpen to set.
	 */

	void setOpen(boolean open) {
		this.open = open;
	}
}
