package com.norsarel.asr;

/**
 * Supplies display text for a special plan at a given installment count, with and without
 * surcharge.
 */
public interface SpecialPlanDescription {
  public String getSpecialPlanDescription(int installment);

  public String getSpecialPlanDescriptionWithSurcharge(int installment);
}
