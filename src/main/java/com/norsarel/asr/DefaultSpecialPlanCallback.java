/*
 * Default callback for reading special plan promotions. It accepts every plan, accepts an
 * installment only when the description map has an entry for its code, and takes descriptions from
 * that map.
 */
package com.norsarel.asr;

import java.util.Map;

/**
 * Implementacion default para el callback utilizado en la lectura de las
 * definiciones de las promociones de planes especiales.
 */
public class DefaultSpecialPlanCallback implements ISpecialPlanCallback {

	/** descripcion de planes/cuota de promociones especiales */
	private final Map<Integer, String> description;
	private final boolean selectSinglePlan;
	private final boolean selectSingleInstallment;

	/**
	 * The third argument sets selectSingleInstallment, which isSelectSingletonCuota returns.
	 */
	public DefaultSpecialPlanCallback(Map<Integer, String> description, boolean selectSinglePlan, boolean selectSinglePlanCuota) {
		this.description = description;
		this.selectSinglePlan = selectSinglePlan;
		this.selectSingleInstallment = selectSinglePlanCuota;
	}

	@Override
	public String getSpecialPlanDescription(SpecialPlanPomotion plan, int installmentCode) {
		return description.get(installmentCode);
	}

	@Override
	public boolean accept(SpecialPlanPomotion plan) {
		return true;
	}

	@Override
	public boolean isSelectSingletonPlan() {
		return selectSinglePlan;
	}

	@Override
	public boolean isSelectSingletonCuota() {
		return selectSingleInstallment;
	}

	@Override
	public boolean accept(SpecialPlanPomotion plan, int installment) {
		// A code with no description, or one mapped to null, is rejected.
		return description.get(installment) != null;
	}

	@Override
	public int getInstallment(int index, int installment) {
		// Keeps the last two digits of the code, so 1206 gives 6; the index is ignored.
		return installment % 100;
	}

	@Override
	public long getItemAmount(Item item) {
		return item.getAmt();
	}

	@Override
	public boolean isAddRewardModifier() {
		return true;
	}
}
