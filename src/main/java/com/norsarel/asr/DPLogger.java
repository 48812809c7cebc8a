package com.norsarel.asr;

/**
 * Decorator over another IDP implementation: every call is forwarded unchanged and its result
 * returned as is, with arguments and result written to the "dp" logger at debug level.
 */
public class DPLogger implements com.norsarel.dp.IDP {
	private final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("dp");
	private final com.norsarel.dp.IDP dp;
	private boolean verboseReward = false;

	public DPLogger(com.norsarel.dp.IDP dp) {
		this.dp = dp;
		// Verbose reward logging is on only when the VERBOSE_DP_REWARD system property equals
		// "yes" ignoring case; it is read once, at construction.
		this.verboseReward = System.getProperty("VERBOSE_DP_REWARD") != null && System.getProperty("VERBOSE_DP_REWARD").equalsIgnoreCase("yes");
	}

	private void log(String function, long rta) {
		log(function,rta+"");
	}
	private void log(String function, boolean rta) {
		log(function,rta+"");
	}
	private void log(String function, String rta) {
		// Message strings are only written when debug is enabled, though the argument strings in
		// the callers are still built beforehand.
		if (logger != null && logger.isDebugEnabled()) {
			logger.debug(function);
			logger.debug("Return = '"+rta+"'");
		}
	}

	public long CancelTransaction() throws Exception {
		//	 long CancelTransaction()
		//	--------------------------------------------------------------------
		//	 Action: DP Lib will free the current transaction.
		//	Returns: 0
		//	--------------------------------------------------------------------
		long rta = dp.CancelTransaction();
		log("CancelTransaction()",rta);
		return rta;
	}
	public long Close() throws Exception {
		//	 long Close()
		//	--------------------------------------------------------------------
		/// Action: DP Lib will unintialize resources from device.
		//	Returns: 0
		//	--------------------------------------------------------------------
		long rta =dp.Close();
		log("Close()",rta);
		return rta;
	}
	public long EndTransaction() throws Exception {
		//	 long EndTransaction()
		//	--------------------------------------------------------------------
		/// Action: This lets the DP Lib know the transaction is finished. If the
		/// IDP Lib has saved the UpdateTransaction() data to persistant memory it may
		// be deleted because the transaction has completed.
		//	Returns: 0
		//	--------------------------------------------------------------------
		long rta = dp.EndTransaction();
		log("EndTransaction()",rta);
		return rta;
	}
	public String GetReward() throws Exception {
		//	 String GetReward()
		//	---------------------------------------------------------------------*
		/// Action: POS will poll the DP Lib to see if there is reward information.
		//  This function can be called to retrieve each Reward. If no Reward
		//  exists an empty string is returned.
		//	Returns: Empty string or con.qmerce.DP.Core.Interface.Reward:0
		//		rewardID			 Reward ID
		//		promotionID		 Promotion ID	
		//		promotionMnemonic Promotion Mnemonic String
		//		promotionDescrip	Promotion Description
		//		rewardType			Reward Type
		//		rewardAmount		 Reward Amount (Monetary or Variable)	
		//		rewardDepartment Reward Dept
		//		POSCode				Reward POS Code
		//		rewardMessage		Reward Message
		//	---------------------------------------------------------------------
		String reward =  dp.GetReward();
		// The raw reward string is parsed here only to produce a readable log line; the caller
		// still receives the original string, not the parsed object.
		Reward r=DPMgr.getInstance().createReward(reward);
		// Nothing is logged for a reward that fails to parse, including the empty string that
		// signals no more rewards.
		if(r.getResult()==0){
			if (verboseReward)
				log("GetReward()",r.toStringLong());
			else
				log("GetReward()",r.toString());
		}
		// Returned whether or not parsing succeeded.
		return reward;
	}
	public boolean Init() throws Exception {
		//	 boolean Init()
		//	--------------------------------------------------------------------*
		//	 Action: This method initializes the device.
		//	Returns: true: success
		//					 false: failure
		//	--------------------------------------------------------------------
		boolean rta =dp.Init();
		log("Init()",rta);
		return rta;
	}
	public boolean IsRestored() throws Exception {
		//	 boolean IsRestored()
		//	--------------------------------------------------------------------
		/// Action: POS will poll the DP Lib to see if the DP Lib restored
		//	the last transaction.
		// Returns true or false
		//	--------------------------------------------------------------------
		return dp.IsRestored();
	}
	public long ItemEntryEvent(int rewardableItemSRI, String itemCode, int itemCodeType, long quantity, long weight, long amount, long discount, boolean voided, boolean refund, boolean rewardable, boolean promoProcessed, long HPL, long PHPL, long amtFlags, String nrcIDC) throws Exception {
		//	 long ItemEntryEvent(...)
		//	--------------------------------------------------------------------
		//	 Action: POS will pass Item Entry information to the DP Lib.
		//					: All parameters should default to 0 except for the SRI and quantity 
		//	Returns: 0
		//	--------------------------------------------------------------------
		long rta = dp.ItemEntryEvent(rewardableItemSRI,itemCode,itemCodeType,quantity,weight,amount,discount,voided,refund,rewardable,promoProcessed,HPL,PHPL,amtFlags,nrcIDC);
		String params ="("+rewardableItemSRI+", "+itemCode+", "+itemCodeType+", "+quantity+", "+weight+", "+amount+", "+discount+", "+voided+", "+refund+", "+rewardable+", "+promoProcessed+", "+HPL+", "+PHPL+", "+amtFlags+", "+nrcIDC+")";				
		log("ItemEntryEvent"+params,rta);
		return rta;
		
	}
	
	public long ItemEntryEventExt1(int rewardableItemSRI, String itemCode, int itemCodeType, long quantity, long weight, long amount, long discount, boolean voided, boolean refund, boolean rewardable, boolean promoProcessed, long HPL, long PHPL, long amtFlags, String nrcIDC, long totalAffectedByReward) throws Exception{
		// Same as ItemEntryEvent with the extra totalAffectedByReward argument passed through and
		// logged last.
		long rta = dp.ItemEntryEventExt1(rewardableItemSRI,itemCode,itemCodeType,quantity,weight,amount,discount,voided,refund,rewardable,promoProcessed,HPL,PHPL,amtFlags,nrcIDC,totalAffectedByReward);
		String params ="("+rewardableItemSRI+", "+itemCode+", "+itemCodeType+", "+quantity+", "+weight+", "+amount+", "+discount+", "+voided+", "+refund+", "+rewardable+", "+promoProcessed+", "+HPL+", "+PHPL+", "+amtFlags+", "+nrcIDC+", "+totalAffectedByReward+")";				
		log("ItemEntryEventExt1"+params,rta);
		return rta;	
	}

	// Not supported: always returns null
	public String GetPromoRelated() throws Exception {
		// Callers must handle null here; nothing is forwarded to the wrapped library.
		return null;
	}

	// Not supported: always returns 0
	public long ItemEntryPromoRelatedEvent(int rewardableItemSRI,
			String itemCode, int itemCodeType, long quantity,
			long weight, long amount, long discount, boolean voided,
			boolean refund, boolean rewardable, boolean promoProcessed,
			long HPL, long PHPL, long amtFlags, String nrcIDC, long itemAffectedByReward)
			throws Exception {
		// Nothing is forwarded to the wrapped library; 0 is returned without logging.
		return 0;
	}
	
	
	public String MemberDataEvent(String cpn) throws Exception {
		//		 String MemberDataEvent(String cpn)
		//	--------------------------------------------------------------------
		//	 Action: POS will pass the customer mark ID to the DP Lib.
		// Returns: The XML string includes:
		//								Mark Panel Customer
		//	--------------------------------------------------------------------
		String rta =  dp.MemberDataEvent(cpn);
		String params ="("+cpn+")";				
		log("MemberDataEvent"+params,rta);
		return rta;
	}
	public String MemberIDEvent(String cpn) throws Exception {
		//		 String MemberIDEvent(String cpn)
		//	--------------------------------------------------------------------
		/// Action: This method allows the POS to submit a customer mark ID to the
		/// DP Lib and receive back a customer record that is recognized by the DP Lib.
		//	Returns cxd.qmerce.DP.CustomerRecord
		//	--------------------------------------------------------------------/

		String rta = dp.MemberIDEvent(cpn);
		String params ="("+cpn+")";				
		log("MemberIDEvent"+params,rta);
		return rta;
	}
	public long Open(long portNumber, long baudRate) throws Exception {
		//	 long Open(long portNumber, long baudRate)
		//	--------------------------------------------------------------------
		//	 Action: This method opens the device.
		//	Returns: 0:success
		//					 1:failure to open
		//	--------------------------------------------------------------------
		long rta = dp.Open(portNumber,baudRate);
		String params ="("+portNumber+", "+baudRate+")";
		log("Open"+params,rta);
		return rta;
	}
	public void Reboot() throws Exception {
		//			 void Reboot()
		//	--------------------------------------------------------------------
		//	 Action: This boots the unit.
		// Returns: none
		//	--------------------------------------------------------------------
		log("Reboot()","");
		dp.Reboot();
	}
	public long StartTransaction(long transactionNumber, boolean trainingMode) throws Exception {
		//	 long StartTransaction(long transactionNumber, boolean trainingMode)
		//	--------------------------------------------------------------------
		//	 Action: POS will initialize the DP Lib for a new transaction
		//	Returns 0
		//	--------------------------------------------------------------------
		long rta = dp.StartTransaction(transactionNumber,trainingMode);
		String params ="("+transactionNumber+", "+trainingMode+")";
		log("StartTransaction"+params,rta);
		return rta;
		
	}
	public long TenderEvent(int amountType, int amount, int type, long nrcAmount, boolean voided, long tenderID,  long AdvTenderGroup, long nrcTenderableTenderMediaClass,  int tenderCardLength) throws Exception {
		//	 long TenderEvent(...)
		//	--------------------------------------------------------------------
		//	 Action: POS will pass Tender information to the DP Lib.
		// Returns: IDP_SUCCESS
		//	--------------------------------------------------------------------
		long rta = dp.TenderEvent(amountType,amount,type,nrcAmount,voided,tenderID,AdvTenderGroup,nrcTenderableTenderMediaClass,tenderCardLength);
		String params ="("+amountType+", "+amount+", "+type+", "+nrcAmount+", "+voided+", "+tenderID+", "+AdvTenderGroup+", "+nrcTenderableTenderMediaClass+", "+tenderCardLength+")";				
		log("TenderEvent"+params,rta);
		return rta;
	}		

	public long TenderEventExt1(int amountType, int amount, int type, long nrcAmount, boolean voided, long tenderID,  long AdvTenderGroup, long nrcTenderableTenderMediaClass,  int tenderCardLength, int tenderFlags) throws Exception{
		//	 long TenderEventExt1(...)
		//	--------------------------------------------------------------------
		//	 Action: POS will pass Tender information to the DP Lib.
		// Returns: IDP_SUCCESS
		//	--------------------------------------------------------------------
		long rta = dp.TenderEventExt1(amountType,amount,type,nrcAmount,voided,tenderID,AdvTenderGroup,nrcTenderableTenderMediaClass,tenderCardLength, tenderFlags);
		String params ="("+amountType+", "+amount+", "+type+", "+nrcAmount+", "+voided+", "+tenderID+", "+AdvTenderGroup+", "+nrcTenderableTenderMediaClass+", "+tenderCardLength+", "+tenderFlags+")";				
		log("TenderEventExt1"+params,rta);
		return rta;
	}

	public long TotalEvent(long subTotal, long HPTL, long PHPTL) throws Exception {
		// long TotalEvent(long subTotal, long HPTL, long PHPTL)
		//	--------------------------------------------------------------------
		//	 Action: POS will pass the Grand Summary for the Transtion to the
		//					: DP Lib. HPTL is the Total that the HParty pays for. This value
		//					: should be 0 if there are no HParties.
		//	Returns: 0
		//	--------------------------------------------------------------------
		long rta = dp.TotalEvent(subTotal,HPTL,PHPTL);
		String params ="("+subTotal+", "+HPTL+", "+PHPTL+")";				
		log("TotalEvent"+params,rta);
		return rta;
	}


	public void UnInit() throws Exception {
		//	 void UnInit()
		//	--------------------------------------------------------------------*
		/// Action: This method UnInits the device.
		//	Returns: None
		//	--------------------------------------------------------------------
		dp.UnInit();
		// Logged after the call, so no entry is written if UnInit throws.
		log("UnInit()","");
	}
	public String UpdateMember(boolean cancelIssued) throws Exception {
		//		 String UpdateMember( boolean cancelIssued )
		//	--------------------------------------------------------------------
		//	 Action: If the member data has changed, POS will pass the latest
		//					: information to the DP Lib by this method.
		// Returns: The XML string includes:
		//								Mark Panel Customer
		//			 and if something exists in the list now:
		//								A list of Updates
		//	--------------------------------------------------------------------/
		String rta = 	dp.UpdateMember(cancelIssued);
		// Starts as the raw reply so an unparseable or empty reply is still logged verbatim.
		String log = rta;
		try{
			if (rta!=null && rta.length()>0) {
				int pos = rta.indexOf("<Updates>"); 
				// Splitting only when the tag is past position 0 keeps the member part non-empty;
				// a reply that starts with the tag is formatted as one document.
				if (pos>0) {
					String member = rta.substring(0,pos);
					String update = rta.substring(pos);
					log = DomUtil.toNiceXml(member);
					log +="\r\n";
					log +=DomUtil.toNiceXml((update));
				}
				else {
					String member = rta;
					log = DomUtil.toNiceXml(member);
				}
			}
		}catch (Exception e) { }
			
		log("UpdateMember("+cancelIssued+")",log);
		return rta;
	}
}
