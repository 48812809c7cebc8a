/*
 * Collects coded tender amounts by reading bar codes repeatedly and handing them to an external
 * verifier. When code input is cancelled, it falls back to a sub-tender menu with manual amount
 * entry. create resolves the two data entries from option keys "1" and "2" and must run before
 * executeInput. executeInput takes its limit from any TOTAL result and loops until something is
 * collected or the user cancels; on success it assigns the verifier's amount to the item.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.List;
import java.util.Map;

public class CodeBarDataEntry extends InputDataEntry implements IOptions{

	private DataEntry codebarInputDataEntry;
	private DataEntry manualCodebarInputDataEntry;
	
	public CodeBarDataEntry(String ID, Integer inputOrder) {
		super(ID, inputOrder);

	}

    /**
     * Create the object using options.
     * @param options dinamic key-value pairs strings.
     */
	
    public void create( Map options ){
    	RunTime rt = RunTime.get();
    	// Option "1" is required, and a missing or non-numeric value throws here; "2" is optional
    	// and enables the manual path.
    	codebarInputDataEntry = rt.dataEntryMgr.getDataEntry(Integer.parseInt(
    			options.get("1").toString()));
		if (options.get("2") != null){
			manualCodebarInputDataEntry = rt.dataEntryMgr.getDataEntry(Integer.parseInt(
					options.get("2").toString()));
		}
    }
	
	
	public boolean executeInput(List<InputResult> actionResultList, Item item) {

		com.norsarel.cbi.CodeBarVerifier verifier = (com.norsarel.cbi.CodeBarVerifier)ActionStub.getAdditionalConfigByName(com.norsarel.cbi.CodeBarVerifier.class);
		InputResult total = DataEntry.search("TOTAL", actionResultList);
		// Without a TOTAL result the limit stays 0 and is passed to the verifier as is.
		long totalLimit = 0;
		if (total != null){ 
			totalLimit = Long.parseLong(total.getResult());
		}

		if (verifier != null && codebarInputDataEntry != null ){
			verifier.begin();
			while (true) {
				verifier.displayAmount();
				
				IDataEntryReceptor receptor = codebarInputDataEntry.execute();
				if (receptor != null) {
					String cb = receptor.getDataEntry("CODIGO");
					// A non-empty code is verified and added, and a rejected code simply loops
					// back for another read.
					if (cb != null && cb.length() > 0) {
						// ticket o boletin
						if (verifier.verifyAndAdd(cb, item.tnd, totalLimit)){
							Log.group(this.getClass()).info("Code bar added");
						}
					} else {
						// enter pressed and not ticket or boletin added
						if(verifier.getAmount() > 0 ){
							break; 
						} else {
							verifier.cancel();
							return false;
						}
					} 
				} else {
					//cancel or amount limit exception
					if (manualCodebarInputDataEntry != null){
						verifier.clear();
						int subTender = verifier.showTenderMenu(item.tnd);
						if (subTender > 0){
							receptor = manualCodebarInputDataEntry.execute();
							if (receptor != null){
								String amount = receptor.getDataEntry("AMOUNT");
								// A manual amount that fails verification loops back to code
								// entry, and a successful one ends the loop.
								if (verifier.verifyAndAddAmount(Long.parseLong(amount), totalLimit, subTender)){
									Log.group(this.getClass()).info("Amount added");
									break;
								}
							} else {
								verifier.cancel();
								return false;
							}
						} else {
							verifier.cancel();
							return false;
						}
					} else {
						verifier.cancel();
						return false;
					}
				}
			}
		} else {
			return false;
		}
		Log.group(this.getClass()).info("Total amount: " + verifier.getAmount());
		
		verifier.assignTenderAmount(true,item);
		return true;
	}

}
