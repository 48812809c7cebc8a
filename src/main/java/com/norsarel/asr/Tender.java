/*
 * Wraps one tender's Itemdata and exposes its amounts, codes, rounding and data entries through
 * getters that read the data fields. Static helpers look up tender definitions in Struc.tnd by
 * tender code. The no-argument constructor starts from Itemdata.create(). Authorization and
 * data-entry date lookups go through getTenderAsItem, so they depend on the wrapped data being an
 * Item.
 */
package com.norsarel.asr;

import java.io.Serializable;
import java.util.Date;

/**
 * Tender data
 *
 */
public class Tender {

  public static int CASH = 1;
  private Itemdata data;

  public Tender(Itemdata data) {
    this.data = data;
  }

  public Tender(Item i) {
    this.data = i;
  }

  public Tender() {
    data = Itemdata.create();
  }

  /**
   * Casts the wrapped data, so it throws ClassCastException unless the object wraps an Item.
   */
  public Item getTenderAsItem() {
    return (Item) this.data;
  }

  public PayCards getEcn() {
    return data.ecn;
  }

  public PayCards getEcnVoid() {
    return data.ecnVoid;
  }

  public String getDataEntry(String IDDataEntry) {
    return data.getDataEntry(IDDataEntry);
  }

  public void addDataEntryValue(InputResult data) {
    this.data.addDataEntryValue(data);
  }

  public long getAmt() {
    return data.amt;
  }

  public int getQuantity() {
    return data.cnt;
  }

  public long getAmountOverride() {
    return data.pos;
  }

  public long getDonation() {
    return data.donation;
  }

  public String getDonationMessage() {
    return data.donationMessage;
  }

  public long getTenderRounding() {
    return data.tenderRounding;
  }

  public long getTenderInternalRounding() {
    return data.internalRounding;
  }

  public String getDescription() {
    return data.tenderDescription;
  }

  public String getSubTenderDescription() {
    return Struc.tnd[data.tnd].getTenderName(data.subTenderCode);
  }

  public int getTenderCode() {
    return data.tnd;
  }

  public int getSubTenderCode() {
    return data.subTenderCode;
  }

  public static String getTenderName(int i) {
    return Struc.tnd[i].text;
  }

  public static String getTenderXText(int tender) {
    return Struc.tnd[tender].xtext;
  }

  public static String getTenderSymbol(int i) {
    return Struc.tnd[i].symbol;
  }

  public static int getTenderDecimals(int i) {
    return Struc.tnd[i].dec;
  }

  /**
   * Computes round(10^decimals * unit / value) in double arithmetic; e.g. decimals 4, unit 1 and
   * value 2 give 5000.
   */
  public static int getTenderExchangeRate(int i, int decimals) {
    return (int) Math.round(Math.pow(10.0, decimals) * (Struc.tnd[i].unit) / (Struc.tnd[i].value));
  }

  public static long hc2fc(int tender, long amount) {
    return Struc.tnd[tender].hc2fc(amount);
  }

  public static long fc2hc(int tender, long amount) {
    return Struc.tnd[tender].fc2hc(amount);
  }

  public static TndMedia getTenderDefinition(int tender) {
    return Struc.tnd[tender];
  }

  public Object getAutorizationObject() {
    return this.getTenderAsItem().getAutorizationObject();
  }

  public Serializable getAuthorizationElement() {
    return this.getTenderAsItem().getAuthorizationElement();
  }

  public Date getDataEntryAsDate(String format, String IDDataEntry) {
    return this.getTenderAsItem().getDataEntryAsDate(format, IDDataEntry);
  }

  public boolean existsDataEntry(String IDDataEntry) {
    return this.getTenderAsItem().existsDataEntry(IDDataEntry);
  }

  /**
   * Reads the shared Struc.itm tender and department rather than this object's data, and does no
   * bounds check; isValidDenomination only tests that dpt is not -1 and is below Struc.dnom_tbl
   * length.
   */
  public int getDenomination() {
    return (int) Struc.tnd[Struc.itm.tnd].dnom[Struc.itm.dpt].value;
  }

  public boolean isValidDenomination() {
    return (Struc.itm.dpt != -1 &&
            Struc.itm.dpt < Struc.dnom_tbl.length);
  }

  /**
   * Compares with the literal 1, not the mutable CASH field.
   */
  public boolean isCash() {
    return (data.tnd == 1);
  }

  public boolean isForeignCurrency() {
    // A positive unit in the tender definition marks foreign currency.
    return (Struc.tnd[data.tnd].unit > 0);
  }

  public String getExchangeRate() {
    return Struc.tnd[data.tnd].editXrate(true);
  }

  /**
   * Returns the same pos field as getAmountOverride.
   */
  public long getForeingCurrency() {
    return data.pos;
  }

  public String getSymbol() {
    return Struc.tnd[data.tnd].symbol;
  }

  public long getMoneyByChecker() {
    return Struc.tnd[data.tnd].alert;
  }

  public void setSubTenderCode(int subTenderCode) {
    data.subTenderCode = subTenderCode;
  }

  public void updateInternalRounding() {
    // Copies the current rounding from GdTndrs into the wrapped data.
    data.internalRounding = GdTndrs.getTenderRounding();
  }

}
