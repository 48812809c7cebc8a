package com.norsarel.asr;

import com.norsarel.jutils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//==============================================================================
//                          X P A C  Tables
//==============================================================================
///////////////////////////////////////////////////////////////////////////////
//     XPAC Table:           Reward
//     Description:             This table contains information on rewards
///////////////////////////////////////////////////////////////////////////////
public class Reward implements Cloneable, Serializable {

	/**
	 * Flag bits live in the thousands part of rewardDepartment and are read through getFlag(), so
	 * they only take effect after dividing by 1000. For example, 6123 gives flag 6, which sets
	 * F_GROUP_BY_ITEM and F_CHANGE_TO_TOTAL, and cost center 123.
	 */
	public static int F_SKIP_DATA_COLLECT = 0x08;
	public static int F_GROUP_BY_ITEM = 0x04;
	public static int F_CHANGE_TO_TOTAL = 0x02;
	public static int F_REDISTRIBUTE = 0x01;

	//===========================================================================
	// Order of members in class is not the same of table.
	//===========================================================================

	//===========================================================================
	// Calculated value
	//===========================================================================
	long hResult;

	//===========================================================================
	// Transaction values
	//===========================================================================
	/*Attribute: entryID
	 Description: Links the reward record to a specific transaction detail entry 
	 */
	long entryID;

	/*Attribute: rewardID
	 Description: Reward record is linked to other records through this unique identifier.
	 */
	long rewardID;

	/*Attribute: promotionCode
	 Description: Promotion code for the promotion that issued this reward
	 */
	long promotionCode;

	/*Attribute: cRCode
	 Description: Secondary promotion code for the promotion that issued this reward.
	 (For the NCR 7449 Series, this is the C/R Code.)
	 */
	int cRCode;

	int cRSubCode;

	/*Attribute: promotionDescription
	 Description: Promotion description for easier reading of logs.
	 */
	String promotionDescription;

	/*Attribute: reversal
	 Description: Indicates if the reward was a reversal - cannot be greater than -1.  
	 Values: 0x00 - not reversal   
	 0xFF - reversal
	 */
	int reversal;

	/*
	 Description: values &gt;=0 scance these are affected sales rewards
	 -1 to &lt;0 sequences are non-sales rewards associated with previous affected sales reward
	 */
	int replacement;

	/*Attribute: processingPriority
	 Description: Category of behavior that the condition associated with this promotion requires,
	 priority of behavior execution.
	 */
	int processingPriority;

	/*Attribute: implicitPromotionFlag
	 Description: Indicates if rewards for an explicit reward/promotion were created for an implicit promotion.
	 Possible Values: 0x00 - explicit implicit promotion  
	 0xFF - implicit explicit promotion
	 */
	int implicitPromotionFlag;

	/*Attribute: limitExceeded
	 Description: Indicates if the reward should not be given because it will result in exceeding the 
	 limit
	 defined by the promotion.
	 Possible Values:  0x00 - not exceeded.  
	 0xFF - exceeded, do not give reward.
	 */
	int limitExceeded;

	/*Attribute: rewardType
	 Description: Discount type of reward (e.g. sell an item)
	 */
	int rewardType;

	/*Attribute: extendedRewardAmount
	 Description: Amount of discount is reward is discount
	 */
	long extendedRewardAmount;

	/*Attribute: baseRewardAmount
	 Description: Amount of the discount before adjustments
	 in reward processing.
	 */
	long baseRewardAmount;

	/*Attribute: rewardItemTrigger
	 Description: PLU/UPC code of the item that triggered the promotion (prior to modification 
	 in recalls or reversals)
	 */
	int rewardItemTrigger;

	/*Attribute: rewardItemApplyTo
	 Description: The PLU/UPC code of the item that the reward was applied to (prior to modification
	 in recalls or reversals)
	 */
	int rewardItemApplyTo;

	/*Attribute: promoVarID
	 Description: ID of promotion variable to change when promotion is rewarded
	 */
	long promoVarID;

	/*Attribute: quantitySold
	 Description: Quantity of the item sold (if any)
	 */
	long quantitySold;

	/*Attribute: weightSold
	 Description: Weight of the item sold (if any)
	 */
	long weightSold;

	/*Attribute: dollarsSold
	 Description: Amount of the item sold (if any)
	 */
	long dollarsSold;

	/*Attribute: quantityDiscounted
	 Description: Quantity of the item discounted (if any)
	 */
	long quantityDiscounted;

	/*Attribute: weightDiscounted
	 Description: Weight of the item discounted (if any)
	 */
	long weightDiscounted;

	/*Attribute: dollarsDiscounted
	 Description: Amount of the item discounted (if any)
	 */
	long dollarsDiscounted;

	/*Attribute: rewardDepartment
	 Description: The reward department of sales record affected by this promotion
	 */
	int rewardDepartment; //flag + CC

	int vendorSponsoredReward;

	/*Attribute: storeCreatedPromotion
	 Description: Value can be used by the host to determine if this was a normal promotion or a promotion 
	 that was dynamically created by the store.
	 Values: 0 - Normal promotion
	 1 - Dynamically created promotion 
	 */
	int storeCreatedPromotion;

	/*Attribute: storeModifiedPromotion
	 Description: Value can be used by the host to indicate that the promotion was modified by the buying group. (Such as 
	 non-goods purchase limits.)
	 Values: 0 - Normal promotion
	 1 - Modified promotion
	 */
	int storeModifiedPromotion;

	/*Attribute: highWaterMarkReached
	 Description: Indicates that the high water mark defined by the promotion has been exceeded.
	 Possible Values:  0x00 - not reached.
	 0xFF - reached.
	 */
	int highWaterMarkReached;

	/*Attribute: memberReward
	 Description: this defines the type of reward to be given to the member when the promotion prerequisites are met
	 Values:	0x00 - not member reward
	 0xFF - is a member reward   
	 */
	int memberReward;

	/*Attribute: updateMemberRecordWithPromotionVariable
	 Description: This object defines whether the member record needs to be updated with the 
	 promotion's variable.
	 Values:  0x00 - do not update
	 0xFF - do update
	 */
	int updateMemberRecordWithPromotionVariable;

	/*Attribute: arrRewardBuffer
	 Description: buffer containing data associated withe a reward.  Content is dependent on the type
	 of reward.
	 */
	String arrRewardBuffer;

	/*Attribute: limitValue
	 Description: The limit defined by the promotion that the reward should not exceed.
	 */
	long limitValue;

	/*Attribute: detailedDataReward:
	 Description: This indicates if this record indicated a detailed data reward.  
	 Values: 0x00 - not a detailed data reward.  
	 0xFF - is a detailed data reward.
	 */
	int detailedDataReward;

	/*Attribute: summarizedActivityReward:
	 Description: This indicates if this record indicated a detailed data type reward.
	 Values: 0x00 - not a summarized activity type reward.
	 0xFF - is a summarized activity type reward.
	 */
	int summarizedActivityReward;

	/*Atribute: distributeMultiple
	 Decription: Information from the distributeMultiple flag from the promotion 
	 */
	int distributeMultiple;

	/*Atribute: getAffectMinimumOrder
	 Decription: value is copied from the promotion table which value is added from new router
	 */
	int affectMinimumOrder;

	/*Atribute: internalTaxItemAmount
	 Decription: internally calculated taxable amount of item
	 */
	long internalTaxItemAmount;

	/*Atribute: itemNumberCreditNote
	 Decription: identifies a line item for calculation
	 */
	String itemNumberCreditNote;

	/*Atribute: totalItemAmount
	 Decription: value is assigned after uuin sale is complete
	 */
	long totalItemAmount = 0;

	//===========================================================================
	// This is a virtual field for calcutating the virtualization.
	//===========================================================================
	private List<Reward> virtualRewardsList;
	private boolean printable = true;
	private int quantityVirtualized;
	private long amountVirtualized;

	//===========================================================================
	// This is a virtual field for calcutating price for InventroyQIS
	//===========================================================================
	long extendedProratedRewardAmount;

	//===========================================================================
	// These are additional virtual field for calculating surcharge 
	//===========================================================================
	boolean skipDpItemizer;
	boolean manualReward;

	// set when the reward's cost center is in the not-affected list
	boolean notAffected;

	int extendedRewardDepartment;

	boolean consolidate = true;

	boolean excludeFromIDC = false;

	//===========================================================================
	//         Constructors
	//===========================================================================
	public Reward(List<Integer> notAffectedCostCenterList, int rewardDepartment) {
		// The department must be assigned before the not-affected check, because
		// getShortRewardDepartment() reads this field.
		this.rewardDepartment = rewardDepartment;
		// Only the cost center, rewardDepartment % 1000, is looked up, so flag bits in the
		// thousands part never stop a match. A null list throws NullPointerException here.
		if (notAffectedCostCenterList.contains(new Integer(getShortRewardDepartment())))
			notAffected = true;
	}

	/**
	 * The list must not be null. Parsing runs first, so the not-affected and change-to-total
	 * checks below see the parsed department.
	 */
	public Reward(List<Integer> notAffectedCostCenterList, String fields) {
		// A malformed number in any field throws NumberFormatException from setFields, and the
		// object is then never built.
		setFields(fields);

		// This is the same cost-center check as the other constructor, applied to the department
		// parsed from field 25.
		if (notAffectedCostCenterList.contains(new Integer(getShortRewardDepartment())))
			notAffected = true;

		// When the change-to-total flag is set, the reward is detached from any detail entry by
		// forcing entryID to 0. This runs after parsing, so the input's entryID is discarded.
		if (isChangeToTotal())
			entryID = 0;
	}

	// Virtual pointers for splitting reward
	public void addVirtualReward(Reward reward) {
		// The list is created lazily, so getVirtualRewardsList() returns null until the first add
		// or after a clear.
		if (virtualRewardsList == null)
			virtualRewardsList = new ArrayList<Reward>();
		virtualRewardsList.add(reward);
		// The running totals add up the split pieces, for example two pieces of quantity 1 and 2
		// give quantityVirtualized 3. They are only reset by clearVirtualRewardList(). A long
		// quantity is added into an int, so values beyond the int range wrap.
		quantityVirtualized += reward.quantityDiscounted;
		amountVirtualized += reward.extendedRewardAmount;
	}

	/**
	 * This resets the list and both totals together, so the totals always match the list contents.
	 */
	public void clearVirtualRewardList() {
		virtualRewardsList = null;
		quantityVirtualized = 0;
		amountVirtualized = 0;
	}

	/**
	 * The returned list is the internal one, not a copy, and it may be null.
	 */
	public List getVirtualRewardsList() {
		return virtualRewardsList;
	}

	public String toString() {
		return toStringShort();
	}

	public String toStringShort() {

		// The order here follows setFields field order (1 to 37, then 38), so the output can be
		// parsed back by setFields. extendedRewardDepartment is appended only when it is nonzero,
		// which matches the optional 38th field.
		return hResult +

		", " + entryID +

		", " + rewardID +

		", " + promotionCode +

		", " + cRCode +

		", " + cRSubCode +

		", " + promotionDescription +

		", " + reversal +

		", " + replacement +

		", " + processingPriority +

		", " + implicitPromotionFlag +

		", " + limitExceeded +

		", " + rewardType +

		", " + extendedRewardAmount +

		", " + baseRewardAmount +

		", " + rewardItemTrigger +

		", " + rewardItemApplyTo +

		", " + promoVarID +

		", " + quantitySold +

		", " + weightSold +

		", " + dollarsSold +

		", " + quantityDiscounted +

		", " + weightDiscounted +

		", " + dollarsDiscounted +

		", " + rewardDepartment +

		", " + vendorSponsoredReward +

		", " + storeCreatedPromotion +

		", " + storeModifiedPromotion +

		", " + highWaterMarkReached +

		", " + memberReward +

		", " + updateMemberRecordWithPromotionVariable +

		", " + arrRewardBuffer +

		", " + limitValue +

		", " + detailedDataReward +

		", " + summarizedActivityReward +

		", " + distributeMultiple +

		", " + affectMinimumOrder +

		(extendedRewardDepartment != 0 ? ", " + extendedRewardDepartment : "");
	}

	/**
	 * This is a multi-line dump for logs. It also includes the calculated fields that
	 * toStringShort leaves out.
	 */
	public String toStringLong() {
		String separator = "\r\n\t";
		return "hResult=" + hResult + separator

		+ "entryID=" + entryID + separator +

		"rewardID=" + rewardID + separator +

		"promotionCode=" + promotionCode + separator +

		"cRCode=" + cRCode + separator +

		"cRSubCode=" + cRSubCode + separator +

		"promotionDescription=" + promotionDescription + separator +

		"reversal=" + reversal + separator +

		"replacement=" + replacement + separator +

		"processingPriority=" + processingPriority + separator +

		"implicitPromotionFlag=" + implicitPromotionFlag + separator +

		"limitExceeded=" + limitExceeded + separator +

		"rewardType=" + rewardType + separator +

		"extendedRewardAmount=" + extendedRewardAmount + separator +

		"baseRewardAmount=" + baseRewardAmount + separator +

		"rewardItemTrigger=" + rewardItemTrigger + separator +

		"rewardItemApplyTo=" + rewardItemApplyTo + separator +

		"promoVarID=" + promoVarID + separator +

		"quantitySold=" + quantitySold + separator +

		"weightSold=" + weightSold + separator +

		"dollarsSold=" + dollarsSold + separator +

		"quantityDiscounted=" + quantityDiscounted + separator +

		"weightDiscounted=" + weightDiscounted + separator +

		"dollarsDiscounted=" + dollarsDiscounted + separator +

		"rewardDepartment=" + rewardDepartment + separator +

		"vendorSponsoredReward=" + vendorSponsoredReward + separator +

		"storeCreatedPromotion=" + storeCreatedPromotion + separator +

		"storeModifiedPromotion=" + storeModifiedPromotion + separator +

		"highWaterMarkReached=" + highWaterMarkReached + separator +

		"memberReward=" + memberReward + separator +

		"updateMemberRecordWithPromotionVariable=" + updateMemberRecordWithPromotionVariable + separator +

		"arrRewardBuffer=" + arrRewardBuffer + separator +

		"limitValue=" + limitValue + separator +

		"detailedDataReward=" + detailedDataReward + separator +

		"summarizedActivityReward=" + summarizedActivityReward + separator +

		"distributeMultiple=" + distributeMultiple + separator +

		"affectMinimumOrder=" + affectMinimumOrder + separator +

		"totalItemAmount=" + totalItemAmount + separator +

		"internalTaxItemAmount=" + internalTaxItemAmount + separator +

		"itemNumberCreditNote=" + itemNumberCreditNote + separator +

		"notAffected=" + notAffected + separator +

		"extendedRewardDepartment=" + extendedRewardDepartment;
	}

	public long getResult() {
		return hResult;
	}

	//*******************************************************************************
	//Function: public void setFields(String fields)
	//Description: parses string data (comma separated) into the fields.
	//*******************************************************************************
	public void setFields(String fields) {
		// The input is a comma-separated record. Field 1 is always parsed as hResult. Fields 2 to
		// 37 are parsed only when more than one field exists, so a record with a single field
		// fills hResult alone.
		int CountFields;

		CountFields = 1;
		// A record without any comma yields its whole text as field 1, so it must be a plain
		// number.
		hResult = Long.parseLong(getField(CountFields, fields));
		CountFields = getCountFields(fields);
		// For 2 to 36 fields, the fields past the end come back as "0" from getField and parse as
		// 0. Only the text fields, 7 and 32, become the string "0".
		if (CountFields > 1) {
			entryID = Long.parseLong(getField(2, fields));

			rewardID = Long.parseLong(getField(3, fields));

			promotionCode = Long.parseLong(getField(4, fields));

			cRCode = Integer.parseInt(getField(5, fields));

			cRSubCode = Integer.parseInt(getField(6, fields));

			promotionDescription = getField(7, fields);

			reversal = Integer.parseInt(getField(8, fields));

			replacement = Integer.parseInt(getField(9, fields));

			processingPriority = Integer.parseInt(getField(10, fields));

			implicitPromotionFlag = Integer.parseInt(getField(11, fields));

			limitExceeded = Integer.parseInt(getField(12, fields));

			rewardType = Integer.parseInt(getField(13, fields));

			extendedRewardAmount = Long.parseLong(getField(14, fields));

			baseRewardAmount = Long.parseLong(getField(15, fields));
			rewardItemTrigger = Integer.parseInt(getField(16, fields));
			rewardItemApplyTo = Integer.parseInt(getField(17, fields));
			promoVarID = Long.parseLong(getField(18, fields));
			quantitySold = Long.parseLong(getField(19, fields));
			weightSold = Long.parseLong(getField(20, fields));

			dollarsSold = Long.parseLong(getField(21, fields));

			quantityDiscounted = Long.parseLong(getField(22, fields));

			weightDiscounted = Long.parseLong(getField(23, fields));

			dollarsDiscounted = Long.parseLong(getField(24, fields));

			rewardDepartment = Integer.parseInt(getField(25, fields));

			vendorSponsoredReward = Integer.parseInt(getField(26, fields));

			storeCreatedPromotion = Integer.parseInt(getField(27, fields));

			storeModifiedPromotion = Integer.parseInt(getField(28, fields));

			highWaterMarkReached = Integer.parseInt(getField(29, fields));

			memberReward = Integer.parseInt(getField(30, fields));

			updateMemberRecordWithPromotionVariable = Integer.parseInt(getField(31, fields));

			arrRewardBuffer = getField(32, fields);

			limitValue = Long.parseLong(getField(33, fields));
			detailedDataReward = Integer.parseInt(getField(34, fields));
			summarizedActivityReward = Integer.parseInt(getField(35, fields));

			distributeMultiple = Integer.parseInt(getField(36, fields));

			// Util.parseInt is used here and for field 38, unlike Integer.parseInt above.
			affectMinimumOrder = Util.parseInt(getField(37, fields));

			// Field 38 is optional. With exactly 37 fields, extendedRewardDepartment keeps its
			// current value.
			if (CountFields > 37)
				extendedRewardDepartment = Util.parseInt(getField(38, fields));
		}
	}

	/**
	 * This returns the 1-based nro-th comma-separated field, with no trimming or quote handling.
	 * If there are fewer fields, it returns "0". For example, field 2 of "5,7,9" is "7", and field
	 * 4 is "0".
	 */
	private String getField(int nro, String data) {
		int offset = 0;
		int i;
		String field = "0";

		// Each pass skips past one comma. Once indexOf returns -1, offset stays negative and the
		// loop stops.
		for (i = 1; i < nro && offset >= 0; i++) {
			offset = data.indexOf(",", offset);
			if (offset >= 0)
				offset++;
		}
		if (offset >= 0) {
			// The loop scans up to the next comma or the end of the string. An empty field such as
			// ",," yields "", which fails numeric parsing.
			for (i = 0; offset + i < data.length() && data.charAt(offset + i) != ','; i++)
				;
			field = data.substring(offset, offset + i);
		}

		return field;
	}

	/**
	 * This counts commas plus one, for example "a,b,c" gives 3. An empty string gives 1.
	 */
	private int getCountFields(String data) {
		int offset = 0;
		int i = 1;
		while (offset >= 0) {
			offset = data.indexOf(",", offset);
			if (offset >= 0)
				offset++;

			// i is also incremented on the final, failing pass, which the i - 1 below offsets.
			i++;
		}
		return i - 1;
	}

	/**
	 * Duplicate a reward object doing a simple copy,
	 * without the virtual reward list
	 * @return
	 * 	Reward
	 */
	public Reward copy() {
		// This is a shallow clone, so String fields are shared. The virtual list is cleared on the
		// copy only, so the source keeps its list and totals.
		try {
			Reward newReward = (Reward) super.clone();
			newReward.clearVirtualRewardList();
			return newReward;
		}
		catch (Exception e) {
		}
		// This is reached only if clone throws, in which case callers receive null.
		return null;
	}

	public long getExtendedRewardAmount() {
		return extendedRewardAmount;
	}

	public int getRewardDepartment() {
		return rewardDepartment;
	}

	/**
	 * The low three digits are the cost center, for example 2045 gives 45. A negative department
	 * gives a negative remainder.
	 */
	public int getShortRewardDepartment() {
		return rewardDepartment % 1000;
	}

	/**
	 * The thousands part holds the F_ flag bits, for example 2045 gives flag 2, which is
	 * change-to-total.
	 */
	public int getFlag() {
		return rewardDepartment / 1000;
	}

	public int getRewardType() {
		return rewardType;
	}

	public long getRewardID() {
		return rewardID;
	}

	public long gethResult() {
		return hResult;
	}

	public int getcRCode() {
		return cRCode;
	}

	public int getcRSubCode() {
		return cRSubCode;
	}

	public int getReversal() {
		return reversal;
	}

	public int getReplacement() {
		return replacement;
	}

	public int getProcessingPriority() {
		return processingPriority;
	}

	public int getImplicitPromotionFlag() {
		return implicitPromotionFlag;
	}

	public int getLimitExceeded() {
		return limitExceeded;
	}

	public long getQuantitySold() {
		return quantitySold;
	}

	public long getWeightSold() {
		return weightSold;
	}

	public long getDollarsSold() {
		return dollarsSold;
	}

	public long getWeightDiscounted() {
		return weightDiscounted;
	}

	public int getStoreCreatedPromotion() {
		return storeCreatedPromotion;
	}

	public int getStoreModifiedPromotion() {
		return storeModifiedPromotion;
	}

	public int getHighWaterMarkReached() {
		return highWaterMarkReached;
	}

	public int getMemberReward() {
		return memberReward;
	}

	public int getUpdateMemberRecordWithPromotionVariable() {
		return updateMemberRecordWithPromotionVariable;
	}

	public String getArrRewardBuffer() {
		return arrRewardBuffer;
	}

	public long getLimitValue() {
		return limitValue;
	}

	public int getDetailedDataReward() {
		return detailedDataReward;
	}

	public int getSummarizedActivityReward() {
		return summarizedActivityReward;
	}

	public int getDistributeMultiple() {
		return distributeMultiple;
	}

	public int getAffectMinimumOrder() {
		return affectMinimumOrder;
	}

	public long getTotalItemAmount() {
		return totalItemAmount;
	}

	public long getInternalTaxItemAmount() {
		return internalTaxItemAmount;
	}

	public String getItemNumberCreditNote() {
		return itemNumberCreditNote;
	}

	public boolean isSkipDpItemizer() {
		return skipDpItemizer;
	}

	public boolean isManualReward() {
		return manualReward;
	}

	public boolean isSummarizedActivityReward() {
		return summarizedActivityReward != 0;
	}

	public boolean isDetailedDataReward() {
		return detailedDataReward != 0;
	}

	public long getPromotionCode() {
		return promotionCode;
	}

	public long getPromoVarID() {
		return promoVarID;
	}

	public boolean isDiscountReward() {
		// Reward types 0 to 5 count as discounts.
		if (rewardType == 0 || rewardType == 1 || rewardType == 2 || rewardType == 3 || rewardType == 4
				|| rewardType == 5)
			return true;

		return false;
	}

	public boolean isPromoVarReward() {
		// Type 5 is also listed here, so a type-5 reward is both a discount and a promo-variable
		// reward.
		if (rewardType == 16 || rewardType == 17 || rewardType == 18 || rewardType == 19 || rewardType == 20
				|| rewardType == 32||rewardType ==5)
			return true;
		return false;
	}

	public long getBaseRewardAmount() {
		return baseRewardAmount;
	}

	public long getDollarsDiscounted() {
		return dollarsDiscounted;
	}

	public long getEntryID() {
		return entryID;
	}

	public String getPromotionDescription() {
		return promotionDescription;
	}

	public int getRewardItemTrigger() {
		return rewardItemTrigger;
	}

	public int getRewardItemApplyTo() {
		return rewardItemApplyTo;
	}

	public boolean isPrintable() {
		return printable;
	}

	public void setPrintable(boolean printable) {
		this.printable = printable;
	}

	public long getQuantityDiscounted() {
		return quantityDiscounted;
	}

	public int getQuantityVirtualized() {
		return quantityVirtualized;
	}

	public long getAmountVirtualized() {
		return amountVirtualized;
	}

	public int getVendorSponsoredReward() {
		return vendorSponsoredReward;
	}

	//****************************************************************
	// SETTERS
	//****************************************************************

	public void setEntryID(long entryID) {
		this.entryID = entryID;
	}

	public void setRewardID(long rewardID) {
		this.rewardID = rewardID;
	}

	public void setPromotionCode(long promotionCode) {
		this.promotionCode = promotionCode;
	}

	public void setcRCode(int cRCode) {
		this.cRCode = cRCode;
	}

	public void setcRSubCode(int cRSubCode) {
		this.cRSubCode = cRSubCode;
	}

	public void setPromotionDescription(String promotionDescription) {
		this.promotionDescription = promotionDescription;
	}

	public void setReversal(int reversal) {
		this.reversal = reversal;
	}

	public void setReplacement(int replacement) {
		this.replacement = replacement;
	}

	public void setProcessingPriority(int processingPriority) {
		this.processingPriority = processingPriority;
	}

	public void setImplicitPromotionFlag(int implicitPromotionFlag) {
		this.implicitPromotionFlag = implicitPromotionFlag;
	}

	public void setLimitExceeded(int limitExceeded) {
		this.limitExceeded = limitExceeded;
	}

	public void setRewardType(int rewardType) {
		this.rewardType = rewardType;
	}

	public void setExtendedRewardAmount(long extendedRewardAmount) {
		this.extendedRewardAmount = extendedRewardAmount;
	}

	public void setBaseRewardAmount(long baseRewardAmount) {
		this.baseRewardAmount = baseRewardAmount;
	}

	public void setRewardItemTrigger(int rewardItemTrigger) {
		this.rewardItemTrigger = rewardItemTrigger;
	}

	public void setRewardItemApplyTo(int rewardItemApplyTo) {
		this.rewardItemApplyTo = rewardItemApplyTo;
	}

	public void setPromoVarID(long promoVarID) {
		this.promoVarID = promoVarID;
	}

	public void setQuantitySold(long quantitySold) {
		this.quantitySold = quantitySold;
	}

	public void setWeightSold(long weightSold) {
		this.weightSold = weightSold;
	}

	public void setDollarsSold(long dollarsSold) {
		this.dollarsSold = dollarsSold;
	}

	public void setQuantityDiscounted(long quantityDiscounted) {
		this.quantityDiscounted = quantityDiscounted;
	}

	public void setWeightDiscounted(long weightDiscounted) {
		this.weightDiscounted = weightDiscounted;
	}

	public void setDollarsDiscounted(long dollarsDiscounted) {
		this.dollarsDiscounted = dollarsDiscounted;
	}

	public void setRewardDepartment(int rewardDepartment) {
		this.rewardDepartment = rewardDepartment;
	}

	public void setVendorSponsoredReward(int vendorSponsoredReward) {
		this.vendorSponsoredReward = vendorSponsoredReward;
	}

	public void setStoreCreatedPromotion(int storeCreatedPromotion) {
		this.storeCreatedPromotion = storeCreatedPromotion;
	}

	public void setStoreModifiedPromotion(int storeModifiedPromotion) {
		this.storeModifiedPromotion = storeModifiedPromotion;
	}

	public void setHighWaterMarkReached(int highWaterMarkReached) {
		this.highWaterMarkReached = highWaterMarkReached;
	}

	public void setMemberReward(int memberReward) {
		this.memberReward = memberReward;
	}

	public void setUpdateMemberRecordWithPromotionVariable(int updateMemberRecordWithPromotionVariable) {
		this.updateMemberRecordWithPromotionVariable = updateMemberRecordWithPromotionVariable;
	}

	public void setArrRewardBuffer(String arrRewardBuffer) {
		this.arrRewardBuffer = arrRewardBuffer;
	}

	public void setLimitValue(long limitValue) {
		this.limitValue = limitValue;
	}

	public void setDetailedDataReward(int detailedDataReward) {
		this.detailedDataReward = detailedDataReward;
	}

	public void setSummarizedActivityReward(int summarizedActivityReward) {
		this.summarizedActivityReward = summarizedActivityReward;
	}

	public void setDistributeMultiple(int distributeMultiple) {
		this.distributeMultiple = distributeMultiple;
	}

	public void setAffectMinimumOrder(int affectMinimumOrder) {
		this.affectMinimumOrder = affectMinimumOrder;
	}

	public void setInternalTaxItemAmount(long internalTaxItemAmount) {
		this.internalTaxItemAmount = internalTaxItemAmount;
	}

	public void setItemNumberCreditNote(String itemNumberCreditNote) {
		this.itemNumberCreditNote = itemNumberCreditNote;
	}

	public boolean isSkipDataCollect() {
		// Each of these flag tests checks one bit of getFlag(), so several flags can be set at
		// once.
		return (getFlag() & F_SKIP_DATA_COLLECT) > 0;
	}

	public boolean isGroupRewardByItem() {
		return (getFlag() & F_GROUP_BY_ITEM) > 0;
	}

	public boolean isChangeToTotal() {
		return (getFlag() & F_CHANGE_TO_TOTAL) > 0;
	}

	public boolean isRedistributeDiscount() {
		return (getFlag() & F_REDISTRIBUTE) > 0;
	}

	//*******************************************************************************
	//Function: public	long	getExtendedProratedRewardAmount ()
	//Description: returns QIS Price
	//*******************************************************************************
	public long getExtendedProratedRewardAmount() {
		return extendedProratedRewardAmount;
	}

	public boolean isNotAffected() {
		return notAffected;
	}

	public int getExtendedRewardDepartment() {
		return extendedRewardDepartment;
	}

	public boolean shouldExcludeFromIDC()
	{
		return excludeFromIDC;
	}

	public void setExcludeFromIDC(boolean excludeIDC)
	{
		excludeFromIDC = excludeIDC; 
	}

}
