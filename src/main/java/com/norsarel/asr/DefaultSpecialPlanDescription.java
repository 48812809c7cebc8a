package com.norsarel.asr;

import java.util.Map;

/**
 * Implementacion default para la descripcion de los casos especiales
 */
public class DefaultSpecialPlanDescription implements SpecialPlanDescription {

	/** descripcion de planes promocionales especiales */
	private final Map<Integer, String> description;

	public DefaultSpecialPlanDescription(Map<Integer, String> description) {
		this.description = description;
	}

	@Override
	public String getSpecialPlanDescription(int installmentCode) {
		return description.get(installmentCode);
	}

	/**
	 * No separate surcharge text; returns the plain description.
	 */
	@Override
	public String getSpecialPlanDescriptionWithSurcharge(int installmentCode) {
		return getSpecialPlanDescription(installmentCode);
	}
}
