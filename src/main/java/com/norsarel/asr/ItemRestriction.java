/*
 * Blocks items of a group during a time window, optionally limited by a date range, and can demand
 * remote supervisor authorization when such an item appears in a resumed transaction.
 * isItemInRestriction checks the item's bypass flag, then the window, then group membership. It
 * shows the message before any authorization.
 */
package com.norsarel.asr;

import java.util.Date;

class ItemRestriction {
	
	private Date beginDate;
	private Date endDate;
	private final int beginTime;
	private final int endTime;
	private final String message;
	private final int groupCode;
	private final boolean askSupervisorInResume;
	public ItemRestriction(int groupCode, Date beginDate, Date endDate, int beginTime, int endTime, String message, boolean askSupervisorInResume) {

		this.beginDate = beginDate;
		this.endDate = endDate;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.message = message;
		this.groupCode = groupCode;
		this.askSupervisorInResume = askSupervisorInResume;
	}

	public boolean isItemInRestriction(Itemdata item) {
		
		if(item.disableRestriction){
			return false;
		}
		if(!isRestrictionActive()) {
			return false;
		}
		
		if( ItemMgr.getInstance().isItemInGroup( groupCode, item ) ) {
			Action.gui.clearLink( message, 1 );
			if( askSupervisorInResume && RunTime.get().transaction.isResumingTransaction() ){
				// The transaction flag is raised only around the authorization call. A failed
				// authorization cancels the transaction, yet the item is still reported as
				// restricted.
				RunTime.get().transaction.askSupervisorInResume = true;
				ErrorCode sts = GdSigns.chk_autho_remote("ItemManagerRestriction", "");
				RunTime.get().transaction.askSupervisorInResume = false;
				if( !sts.isOk() ){
					RunTime.get().transaction.cancelTransaction();
				}
				return true;
			}
			return true;
		}
		return false;
	}

	public boolean isRestrictionActive(){
		
		// Time of day comes from the transaction start time when nonzero, else from the clock,
		// while the date range is checked against the current date.
		int transactionStartTime = Basis.sec_time();
		if(Struc.tra.tim != 0 ) {
			transactionStartTime = Struc.tra.tim;
		}
		
		//date range and time range
		if(beginDate != null && endDate != null){
			
			Date currentDate = new Date();
			
			// With dates set, the time window may wrap past midnight as in the undated case,
			// and both date ends are exclusive.
			boolean inTimeWindow = endTime >= beginTime
					? beginTime <= transactionStartTime && transactionStartTime <= endTime
					: transactionStartTime <= endTime || beginTime <= transactionStartTime;
			return beginDate.before(currentDate) && currentDate.before(endDate) && inTimeWindow;
			
		} 
		else {
			//time range within the same day
			if(endTime >= beginTime) { 
				// Both ends are inclusive. If only one date is set, this undated path runs and the
				// date is ignored. In the wrapping case below, begin 22 and end 6 accept 23 and 3
				// and reject 12.
				return beginTime <= transactionStartTime && transactionStartTime <= endTime;
			} 
			else {
				//time range crossing midnight
				return transactionStartTime <= endTime || beginTime <= transactionStartTime;
			}
		}
	}
	
	public int getGroupCode() {
		
		return groupCode;
	}
}
