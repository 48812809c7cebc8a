/*
 * Consulted for special-plan promotions: supplies item amounts, plan descriptions and
 * installments, filters promotions and plans through the two accept overloads, and answers
 * selection and reward-modifier flags.
 */
package com.norsarel.asr;

public interface ISpecialPlanCallback {
  public long getItemAmount(Item item);
  public boolean accept(SpecialPlanPomotion promotion);
  public boolean isSelectSingletonPlan();
  public boolean isSelectSingletonCuota();
  public String getSpecialPlanDescription(SpecialPlanPomotion promotion,int plan);
  public boolean accept(SpecialPlanPomotion promotion,int plan);
  public int getInstallment(int plan,int quota);
  public boolean isAddRewardModifier();
}
