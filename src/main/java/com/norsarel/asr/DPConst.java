/*
 * Holds the integer and string constants used by the digital promotion code: promotion type codes,
 * reward categories, file locations, item code kinds, message display modes, promotion variable
 * ids and IDC codes and subcodes. Values are plain ints compared by equality, so codes within one
 * group must stay distinct. The promotion type, reward and IDC subcode groups are numbered
 * consecutively from zero.
 */
package com.norsarel.asr;

public class DPConst {
	// Special plan type
	public final static int DP_SPECIAL_PLAN_NO_TYPE = 0;
	/**
	 * Special plan type 0 means no plan, and 1 is the only plan type defined here.
	 */
	public final static int DP_SPECIAL_PLAN_TYPE_PARCELAMENTO_ADMINISTRADORA = 1;

	// Digital Promotion constant values
	// Promotion types
	public final static  int DP_AMOUNT_OFF = 0;
	public final static  int DP_PERCENT_OFF = 1;
	public final static  int DP_AMOUNT_OFF_PER_WT = 2;
	public final static  int DP_SELL_AT_PRICE = 3;
	public final static  int DP_SELL_AT_PRICE_PER_WT = 4;
	public final static  int DP_FREE_ITEM = 5;
	public final static  int DP_POINTS = 6;
	public final static  int DP_POINTS_PER_DOLLAR = 7;
	public final static  int DP_POINTS_PER_WT = 8;
	public final static  int DP_POINTS_MULTIPLIER = 9;
	public final static  int DP_VOUCHER_POINTS = 10;
	public final static  int DP_PROMO_POINTS = 11;
	public final static  int DP_PROMO_POINTS_PER_DOLLAR = 12;
	public final static  int DP_PROMO_POINTS_PER_WT = 13;
	public final static  int DP_PROMO_POINTS_MULTIPLIER = 14;
	public final static  int DP_VOUCHER_PROMO_POINTS = 15;
	public final static  int DP_PROMO_VARIABLE = 16;
	public final static  int DP_PROMO_VARIABLE_PER_DOLLAR = 17;
	public final static  int DP_PROMO_VARIABLE_PER_WT = 18;
	public final static  int DP_PROMO_VARIABLE_MULTIPLIER = 19;
	public final static  int DP_VOUCHER_PROMO_VARIABLE = 20;
	public final static  int DP_CASHIER_DISPLAY_MESSAGE = 21;
	public final static  int DP_CUSTOMER_RECEIPT_MESSAGE = 22;
	public final static  int DP_CUSTOMER_RECEIPT_MESSAGE_AFTER_TRAILER = 23;
	public final static  int DP_SWEEPSTAKES_ENTRY = 24;
	public final static  int DP_AUDIO_CLIP = 25;
	public final static  int DP_VIDEO_CLIP = 26;
	public final static  int DP_BIT_MAP = 27;
	public final static  int DP_ERROR_LOG = 28;
	public final static  int DP_USER_DEFINED = 29;
	/**
	 * Codes 30 to 32 are appended after DP_USER_DEFINED instead of next to their per-dollar
	 * counterparts 7, 12 and 17, so the order of the names does not follow their meaning.
	 */
	public final static  int DP_POINTS_PER_TRX_DOLLAR = 30;
	public final static  int DP_PROMO_POINTS_PER_TRX_DOLLAR = 31;
	public final static  int DP_PROMO_VARIABLE_PER_TRX_DOLLAR = 32;
	
	// DP Reward values
	static final  int DP_REWARD_UNKNOWN = 0;		// Unknown/unsupported promotion
	/**
	 * Unlike the public promotion types, these reward constants have no access modifier, so only
	 * code in this package can use them.
	 */
	static final  int DP_REWARD_DISCOUNT = 1;		// Discount
	static final  int DP_REWARD_CASHIER_DISPLAY_MESSAGE = 2;		// Cashier Display Message
	static final  int DP_REWARD_VIDEO_CLIP = 3;		// Video Clip
	static final  int DP_REWARD_PROMO_VARIABLE = 4;		// Promo Variable
	static final  int DP_REWARD_PROMO_POINTS = 5;		// Promo Points
	static final  int DP_REWARD_POINTS = 6;		// Points
	static final  int DP_REWARD_SPECIAL_PLAN = 7;		// Special Plan
	
	/**
	 * These are Windows-style paths written with escaped backslashes. DPFILE_PATH and
	 * NEW_DPFILE_PATH begin and end with a separator, so they can be appended to a base such as
	 * DP_PATH. None of the three is final, so they can be reassigned at run time.
	 */
	static String DP_PATH = "\\Program Files\\NCR\\Digital Promotions";  
	static String DPFILE_PATH = "\\Promotion Files\\";
	static String NEW_DPFILE_PATH = "\\New Promotion Files\\";
	
	// Item Code Type
	static final  int DP_ITEM_CODE_BAR_CODE = 0;
	static final  int DP_ITEM_CODE_SKU = 1;
	
	// show promotion id values
	static final  int SHOW_MESSAGE_ALL_PROMOTIONS = 0;
	static final  int SHOW_MESSAGE_LAST_PROMOTION = 1;
	static final  int SHOW_MESSAGE_NONE = 2;

	// values for product groups
	static final  int PROMOVAR_ID_ITEM_GROUP = 1010;
	static final  int PROMOVAR_ID_TOTAL_GROUP = 1020;
	static final  int DP_MAX_GROUP=100;
	static final  int PROMOVAR_ID_TOTAL_BY_TENDER = 1300;
	/**
	 * Ids 1001 to 1007 form a consecutive block of special-plan promotion variables.
	 */
	static final  int PROMOVAR_ID_SPECIAL_PLAN_ITEM = 1001;
	static final  int PROMOVAR_ID_SPECIAL_PLAN_PLAN_CODE = 1002;
	static final  int PROMOVAR_ID_SPECIAL_PLAN_EFT_TRAN_CODE = 1003;
	static final  int PROMOVAR_ID_SPECIAL_PLAN_EXTENDED_CODE = 1004;
	static final  int PROMOVAR_ID_SPECIAL_PLAN_BANK_CODE = 1005;
	static final  int PROMOVAR_ID_SPECIAL_PLAN_DAYS = 1006;
	static final  int PROMOVAR_ID_SPECIAL_PLAN_TYPE = 1007;
	
	// IDC values
	static final int IDC_CODE_GENERAL = 0;
	static final int IDC_CODE_CUSTOMER_RESERVED = 9;

	static final int IDC_SUBCODE_DISCOUNT = 0;
	static final int IDC_SUBCODE_GROUPS = 1;
	static final int IDC_SUBCODE_REWARD_DETAIL = 2;
	static final int IDC_SUBCODE_PROMO_VAR_UPDATE = 3;
	static final int IDC_SUBCODE_REWARD_DETAIL2 = 4;
	static final int IDC_SUBCODE_REWARD_MORE_DETAIL = 5;	
}
