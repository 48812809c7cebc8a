/*
 * Runs the data entry configured for the invoked spec, copies the values it returns into the
 * transaction, and can reset a validation code and add it back as temporary. configure builds the
 * spec-to-definition map from Spec elements before any action runs.
 */
package com.norsarel.asr;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class ActionDataEntry extends ActionStub {

	private Map<Integer,SpecDefinition> specMap = new HashMap<Integer, SpecDefinition>();

	/**
	 * An unknown spec, a missing data entry or a null receptor does nothing. Every case returns
	 * ok.
	 */
	@Override
	public ErrorCode action0(Event event, RunTime runtime, int spec) {
		SpecDefinition specDef = specMap.get(spec);
		if(specDef != null){
			DataEntry dataEntry = runtime.dataEntryMgr.getDataEntry(specDef.getDataEntryCode());
			if(dataEntry != null) {
				IDataEntryReceptor receptor = dataEntry.execute();
				if(receptor != null){
					runtime.transaction.replaceDataEntryValues(receptor.getDataEntryValues());
					// A validation code of 0, the default, or any negative code skips the
					// validation step.
					if(specDef.getValidationCode() > 0) {
						runtime.validationMgr.clearValidationCode(specDef.getValidationCode());
						runtime.validationMgr.addTemporaryValidation(specDef.getValidationCode(), specDef.getValidationPriority());
					}
				}
			}
		}
		return ErrorCode.ok();
	}

	@Override
	public void configure(String name, Attributes attrs, String contents) {
		if(name.equals("Spec")){
			// Missing attributes default to 0. A duplicate Code replaces the earlier definition in
			// the map.
			int spec = POSConfigurations.getIntegerAttribute(attrs, "Code",0);
			int dataEntryCode = POSConfigurations.getIntegerAttribute(attrs, "DataEntryCode",0);
			int validationCode = POSConfigurations.getIntegerAttribute(attrs, "ValidationCode",0);
			int validationPriority = POSConfigurations.getIntegerAttribute(attrs, "ValidationPriority",0);

			SpecDefinition specDef = new SpecDefinition(spec, dataEntryCode, validationCode, validationPriority);
			specMap.put(specDef.getSpec(), specDef);
		}
	}

}
