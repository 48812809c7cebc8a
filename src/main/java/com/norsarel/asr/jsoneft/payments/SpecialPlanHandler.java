/*
 * Gives text for an installment code by looking it up in the plans and currency captured at
 * construction. It returns either the plan's plain description or a padded line with the currency
 * symbol and the plan rate as a percentage.
 */
package com.norsarel.asr.jsoneft.payments;

import com.norsarel.asr.EftAuthorization;
import com.norsarel.asr.FmtIo;
import com.norsarel.asr.SpecialPlanDescription;
import com.norsarel.asr.jsoneft.model.Currency;
import com.norsarel.asr.jsoneft.model.Plan;

import java.util.List;

public class SpecialPlanHandler implements SpecialPlanDescription {
	
	private List<Plan> plans;
	private Currency currency;
	
	public SpecialPlanHandler(List<Plan> plans, Currency currency){
		this.plans = plans;
		this.currency = currency;
	}

	@Override
	public String getSpecialPlanDescription(int installmentCode) {
		// Matches on the numeric planCode; the first match wins, and null means no plan has that
		// code.
		for (int i = 0; i < plans.size(); i++) {
			Plan plan = plans.get(i);
			if (Integer.parseInt(plan.planCode) == installmentCode){
				return plan.description;
			}
		}
		return null;
	}
	
	@Override
	public String getSpecialPlanDescriptionWithSurcharge(int installmentCode) {
		for (int i = 0; i < plans.size(); i++) {
			
			Plan plan = plans.get(i);
			
			if (Integer.parseInt(plan.planCode) == installmentCode){
						
				// The rate is scaled and truncated, so 1.75 with 2 places gives 175.
				long surcharge = (int) (plan.rate.floatValue() * Math.pow(10.0, PaymentAuthorization.configSurchargeDecimalPlaces));
				
				String description = " " + FmtIo.rightFill(plan.description, 15, ' ')
				+ " " + (currency != null ? currency.currencySymbol : "") + " "
				+ FmtIo.editTxt(FmtIo.editDec(surcharge, EftAuthorization.configSurchargeDecimalPlaces), 9)
				+ "%";
			
				return description;
			}
		}
		return null;
	}

}
