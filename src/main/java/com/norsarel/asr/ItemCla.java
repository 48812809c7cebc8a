package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

public class ItemCla extends Item
{
  /**
   * The flag4 bits are tested with the mask against zero. The bits are independent, and setFlag4
   * replaces all of them at once.
   */
  private static final int FLAG_SET_LINK = 0X04;

  private static final int FLAG_BIEN_DE_USO = 0X02;

  private static final int FLAG_CONCECIONARIO = 0X01;

  private int flag4 = 0;

  /**
   * The flag5 bits are read by isMovementKept, isOtherIncome, isReplenishUnit and isImported.
   */
  private static final int CODE6_MOVEMENT_KEPT = 0x01;

  private static final int CODE6_OTHER_INCOME_ITEM = 0x02;

  private static final int CODE6_REPLENISH_UNIT = 0x04;

  private static final int CODE6_IMPORT = 0x08;

  private int flag5 = 0;

  /**
   * The flag6 bits are read by isInterestFree and isNonMemberUpcharge.
   */
  private static final int CODE7_INTEREST_FREE = 0x01;

  private static final int CODE7_NON_MEMBER_UPCHARGE = 0x02;

  private int flag6 = 0;

  long cost;

  int dataEntryCode;

  /** Garantía del fabricante. */
  int factoryWarranty;

  /** MG-- */
  long warrantyGroup;

  /**
   * Precio unitario sin impuestos de descuentos, rellenos etc. sin positivos.
   * 
   * <pre>
   * 0: iva 19% de 1000=1.190
   * </pre>
   * 
   * 1: iva 10% de 1000=1.100
   */
  int priceBeforeDiff;

  /**
   * 01 = Artesanía
   * 
   * 02 = Pesca
   * 
   * 03 = Agropecuario
   */
  int specialExemptCode;

  /**
   * UFUF-FOFOP-DDADD registro 13
   */
  String mercosurCode;

  /**
   * TRTR registro 13
   */
  String exTipi;

  /** Registro 13 */
  int fiscalOperationCode;

  /** Registro 13 */
  int origin;

  /**
   * Registro 13
   * 0: Pack Virtual de PLU sin diferenciar entre compuesto y asociado 
   * 1: Pack Virtual de PLU asociado 
   * 2: Pack Virtual de PLU Compuesto 
   * 3: Pack virtual de Departamento
   */
  int packVirtualType;

  int packVirtualQty;

  boolean includeTotalPriceInUnitPrice = false;

  int priceWithoutTaxes;

  int finalPriceTaxesReference;

  boolean originalLinked;

  String nbs;

  int originalBaseUnitaryAmount;

  /** Campo CEST registro 13, 7 digitos */
  String cest;

  int vatUnitaryAmount;

  /** 13-- Tipo de indicador de credito de impuesto 0 no aplica, 1 si */
  private String taxCreditIndicator;

  /** 13-- 1: si fue convertido 2: no fue convertido */
  private transient boolean taxConverted;

  /** REC.LOG="r" */
  int reportCode;

  /**
   * Never null. copyAttributes appends to it rather than replacing it, so copying twice duplicates
   * the rates.
   */
  List<Integer> discountRate = new ArrayList<Integer>();

  /** REC.LOG="y" */
  String skuDV;

  /**
   * Hash Unidad Administrativa". Modulo feature que registra en
   *      las ventas
   */
  String hua;

  /** Base de cálculo del FCP retenido */
  private String withheldFcpBcValue;

  /** Alícuota del FCP retenido */
  private String withheldFcpRate;

  /** Valor del FCP retenido */
  private String withheldFcpValue;

  /** Registro 14 BM-- Base de Cálculo del FCP */
  private long fcpBcValue = 0;

  /** Registro 14 AL--- Alícuota del FCP Registro 14 */
  private long fcpRate = 0;

  /** Valor del FCP */
  private long fcpValue = 0;

  /**
   * @return the packVirtualType
   */
  public int getPackVirtualType()
  {
    return packVirtualType;
  }

  /**
   * 
   * @return BM--
   */
  public long getFcpBcValue()
  {
    return fcpBcValue;
  }

  /**
   * 
   * @param fcpBcValue
   *          BM--
   */
  public void setFcpBcValue(long fcpBcValue)
  {
    this.fcpBcValue = fcpBcValue;
  }

  /**
   * 
   * @return AL--- Alícuota del FCP
   */
  public long getFcpRate()
  {
    return fcpRate;
  }

  /**
   * 
   * @param fcpRate
   *          AL---
   */
  public void setFcpRate(long fcpRate)
  {
    this.fcpRate = fcpRate;
  }

  /**
   * 
   * @return VA------ valor del FCP
   */
  public long getFcpValue()
  {
    return fcpValue;
  }

  /**
   * 
   * @param fcpValue
   *          valor del FCP
   */
  public void setFcpValue(long fcpValue)
  {
    this.fcpValue = fcpValue;
  }

  /**
   * @return the packVirtualQty
   */
  public int getPackVirtualQty()
  {
    return packVirtualQty;
  }

  public int getOrigin()
  {
    return origin;
  }

  /**
   * Obtiene el codigo de operación fiscal.
   * 
   * @return Codigo de operación.
   */
  public int getFiscalOperationCode()
  {
    return fiscalOperationCode;
  }

  /**
   * Setea el codigo de operación fiscal.
   * 
   * @param codigoOperacion
   *          Codigo de la operación.
   */
  public void setFiscalOperationCode(int codigoOperacion)
  {
    this.fiscalOperationCode = codigoOperacion;
  }

  /**
   * Obtiene el TRTR registro 13.
   * 
   * @return TRTR registro 13.
   */
  public String getExTipi()
  {
    return exTipi;
  }

  /**
   * Setea el TRTR registro 13.
   * 
   * @param exTipi
   *          TRTR registro 13.
   */
  public void setExTipi(String exTipi)
  {
    this.exTipi = exTipi;
  }

  /**
   * Obtiene el UFUF-FOFOP-DDADD REGISTRO 13.
   * 
   * @return UFUF-FOFOP-DDADD REGISTRO 13
   */
  public String getMercosurCode()
  {
    return mercosurCode;
  }

  /**
   * Setea el UFUF-FOFOP-DDADD REGISTRO 13.
   * 
   * @param mercosurCode
   *          UFUF-FOFOP-DDADD REGISTRO 13.
   */
  public void setMercosurCode(String mercosurCode)
  {
    this.mercosurCode = mercosurCode;
  }

  /**
   * 01 = Artesanía 02 = Pesca 03 = Agropecuario
   * 
   * @param specialExemptCode
   */
  public void setSpecialExemptCode(int specialExemptCode)
  {
    this.specialExemptCode = specialExemptCode;
  }

  /**
   * @return the specialExemptCode
   */
  public int getSpecialExemptCode()
  {
    return specialExemptCode;
  }

  public int getPriceBeforeDiff()
  {
    return priceBeforeDiff;
  }

  /**
   * 
   * 0: iva 19% de 1000=1.190 1: iva 10% de 1000=1.100
   * 
   * @param priceBeforeDiff
   */
  public void setPriceBeforeDiff(int priceBeforeDiff)
  {
    this.priceBeforeDiff = priceBeforeDiff;
  }

  public void setFlag4(int value)
  {
    flag4 = value;
  }

  /**
   * @return flag4
   */
  public int getFlag4()
  {
    return flag4;
  }

  /**
   * @return If is Bien de uso
   */
  public boolean isBienDeUso()
  {
    return ((flag4 & FLAG_BIEN_DE_USO) > 0);
  }

  /**
   * @return If is concesionario
   */
  public boolean isConcesionario()
  {
    return ((flag4 & FLAG_CONCECIONARIO) > 0);
  }

  /**
   * @return If is set link
   */
  public boolean isSetLink()
  {
    return ((flag4 & FLAG_SET_LINK) > 0);
  }

  /**
   * Bit 0x08 of flag4, alongside the set-link, fixed-asset and concessionaire bits.
   */
  private static final int FLAG_WARRANTY = 0X08;

  public boolean isWarrantyItem()
  {
    return (flag4 & FLAG_WARRANTY) != 0;
  }

  /**
   * Establece el flag 5.
   * 
   * @param value
   */
  public void setFlag5(int value)
  {
    flag5 = value;
  }

  /**
   * @return obtiene el valor del flag5
   */
  public int getFlag5()
  {
    return flag5;
  }

  /**
   * @return Movimiento para guardada
   */
  public boolean isMovementKept()
  {
    return (flag5 & CODE6_MOVEMENT_KEPT) != 0;
  }

  /**
   * @return ItemIncome.
   */
  public boolean isOtherIncome()
  {
    return (flag5 & CODE6_OTHER_INCOME_ITEM) != 0;
  }

  /**
   * @return Unidad de relleno
   */
  public boolean isReplenishUnit()
  {
    return (flag5 & CODE6_REPLENISH_UNIT) != 0;
  }

  /**
   * @return Imported item
   */
  public boolean isImported()
  {
    return (flag5 & CODE6_IMPORT) != 0;
  }

  /**
   * Setea el valor del flag 6.
   * 
   * @param flag6
   */
  public void setFlag6(int flag6)
  {
    this.flag6 = flag6;
  }

  /**
   * Obtiene el valor del Flag 6.
   * 
   * @return flag6
   */
  public int getFlag6()
  {
    return flag6;
  }

  /**
   * @return IsInterestFree.
   */
  public boolean isInterestFree()
  {
    return (flag6 & CODE7_INTEREST_FREE) != 0;
  }

  /**
   * @return NON MEMBER UP CHARGE.
   */
  public boolean isNonMemberUpcharge()
  {
    return (flag6 & CODE7_NON_MEMBER_UPCHARGE) != 0;
  }

  /**
   * @return descuento.
   */
  public List<Integer> getDiscountRate()
  {
    return discountRate;
  }

  /**
   * @return dataCode
   */
  public int getDataEntryCode()
  {
    return dataEntryCode;
  }

  /**
   * @return factory warranty
   */
  public int getFactoryWarranty()
  {
    return factoryWarranty;
  }
  

  /**
   * @return warrantyGroup
   */
  public long getWarrantyGroup()
  {
    return warrantyGroup;
  }
  
  /**
   * @return the includeTotalPriceInUnitPrice
   */
  public boolean isIncludeTotalPriceInUnitPrice()
  {
    return includeTotalPriceInUnitPrice;
  }

  public void setIncludeTotalPriceInUnitPrice(boolean includeTotalPriceInUnitPrice)
  {
    this.includeTotalPriceInUnitPrice = includeTotalPriceInUnitPrice;
  }

  public String getExtendedLink()
  {
    return super.extendedLink;
  }

  public void setAllowManualVoid(boolean allowManualVoid)
  {
    super.allowManualVoid = allowManualVoid;
  }

  public void setQuantityForbidden(boolean quantityForbidden)
  {
    if (quantityForbidden)
    {
      // Bit 0x02 of the inherited flag2 marks that quantity entry is forbidden. Other bits are
      // kept.
      flag2 |= 0x02;
    }
    else
    {
      flag2 &= ~0x02;
    }
  }

  public int getPriceOverrideAmount()
  {
    // The override amount is pos narrowed to int. Zero is returned when no override is set.
    if (isPriceOverride() == true)
    {
      return ((int) pos);
    }
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public void copyAttributes(Itemdata itemdata)
  {
    super.copyAttributes(itemdata);

    // Only the Item fields are copied from a plain Itemdata. The extended fields are copied only
    // when the source is an ItemCla. discountRate is appended, while every other field is
    // overwritten.
    if (itemdata instanceof ItemCla)
    {
      ItemCla ie = (ItemCla) itemdata;
      setFlag4(ie.getFlag4());
      setFlag5(ie.getFlag5());
      setFlag6(ie.getFlag6());
      this.cost = ie.cost;
      this.dataEntryCode = ie.dataEntryCode;
      this.factoryWarranty = ie.factoryWarranty;
      this.warrantyGroup = ie.warrantyGroup;
      this.priceBeforeDiff = ie.priceBeforeDiff;
      this.specialExemptCode = ie.specialExemptCode;
      this.additionalDescription = ie.additionalDescription;
      this.mercosurCode = ie.mercosurCode;
      this.exTipi = ie.exTipi;
      this.fiscalOperationCode = ie.fiscalOperationCode;
      this.origin = ie.origin;
      this.packVirtualType = ie.packVirtualType;
      this.packVirtualQty = ie.packVirtualQty;
      this.priceWithoutTaxes = ie.priceWithoutTaxes;
      this.finalPriceTaxesReference = ie.finalPriceTaxesReference;
      this.nbs = ie.nbs;
      this.originalBaseUnitaryAmount = ie.originalBaseUnitaryAmount;
      this.cest = ie.cest;
      this.vatUnitaryAmount = ie.vatUnitaryAmount;
      this.taxCreditIndicator = ie.taxCreditIndicator;
      this.taxConverted = ie.taxConverted;
      this.reportCode = ie.reportCode;
      // addAll adds to the existing entries, so this list accumulates across copies.
      this.discountRate.addAll(ie.discountRate);
      this.skuDV = ie.skuDV;
      this.hua = ie.hua;

      this.withheldFcpBcValue = ie.withheldFcpBcValue;
      this.withheldFcpRate = ie.withheldFcpRate;
      this.withheldFcpValue = ie.withheldFcpValue;
      this.fcpBcValue = ie.fcpBcValue;
      this.fcpRate = ie.fcpRate;
      this.fcpValue = ie.fcpValue;

    }
  }

  public boolean isOriginalLinked()
  {
    return originalLinked;
  }

  public void setOriginalLinked(boolean originalLinked)
  {
    this.originalLinked = originalLinked;
  }

  public void setPrlbl(int prlbl)
  {
    this.prlbl = prlbl;
  }

  public void setPrm(int prm)
  {
    this.prm = prm;
  }

  public String getNbs()
  {
    return nbs;
  }

  /**
   * @return CEST
   */
  public String getCEST()
  {
    return cest;
  }

  public void setPriceWithoutTaxes(int priceWithoutTaxes)
  {
    this.priceWithoutTaxes = priceWithoutTaxes;
  }

  /**
   * @return SKU - DV
   */
  public String getSkuDV()
  {
    return skuDV;
  }

  /**
   * @return hash administrativo
   */
  public String getHua()
  {
    return hua;
  }

  public int getHashPrice()
  {
    return hashPrice;
  }

  public long getCost()
  {
    return cost;
  }

  public long getTenderSurcharge()
  {
    return tenderSurcharge;
  }

  public int getPriceWithoutTaxes()
  {
    return priceWithoutTaxes;
  }

  public void setPrPos(int prpos)
  {
    this.prpos = prpos;
  }

  public void setPrPov(int prpov)
  {
    this.prpov = prpov;
  }

  public void setTenderSurcharge(long tenderSurcharge)
  {
    this.tenderSurcharge = tenderSurcharge;
  }

  /** Indica si el valor de la estructura en el nivel dado coincide con el indicado. */
  public boolean isIncludedInStructure(String id, int level)
  {
    // getStructure answers "" for an unknown level or a missing structure. The id is compared
    // exactly, with case mattering.
    String value = ItemStructureMgr.getInstance().getStructure(getStructure(), level);
    return value.equals(id);
  }

  public String getStructureLevelValue(int level)
  {
    return ItemStructureMgr.getInstance().getStructure(getStructure(), level);
  }

  /**
   * Vat unitary amount.
   * 
   * @param vatUnitaryAmount
   */
  public void setVatUnitaryAmount(int vatUnitaryAmount)
  {
    this.vatUnitaryAmount = vatUnitaryAmount;
  }

  /**
   * Vat unitary amount.
   * 
   * @return vatUnitaryAmount
   */
  public int getVatUnitaryAmount()
  {
    return vatUnitaryAmount;
  }

  /**
   * Setea 13-- Tipo de indicador de crédito de impuesto.
   * 
   * @param taxCreditIndicator
   */
  public void setTaxCreditIndicator(String taxCreditIndicator)
  {
    this.taxCreditIndicator = taxCreditIndicator;
  }

  /**
   * Obtiene 13-- Tipo de indicador de crédito de impuesto.
   * 
   * @return taxCreditIndicator
   */
  public String getTaxCreditIndicator()
  {
    return taxCreditIndicator;
  }

  /**
   * Indica si el articulo fue convertido entre impuestos 1: si fue convertido
   * 2: no fue convertido
   * 
   * @return taxConverted
   */
  public boolean isTaxConverted()
  {
    return taxConverted;
  }

  /**
   * Setea si el articulo fue convertido entre impuestos 1: si fue convertido 2:
   * no fue convertido
   * 
   * @param taxConverted
   */
  public void setTaxConverted(boolean taxConverted)
  {
    this.taxConverted = taxConverted;
  }

  /**
   * Setea la estructura jerarquica.
   * 
   * @param structure
   */
  public void setStructure(String structure)
  {
    this.structure = structure;
  }

  /**
   * Redondeo de la forma de pago en el articulo.
   * 
   * @return tenderRounding
   */
  public long getTenderRounding()
  {
    // Comes from the global tender state, not from this item, so every item reports the same
    // value.
    return GdTndrs.getTenderRounding();
  }

  /**
   * Anula el articulo.
   */
  public void setVoid()
  {
    // Sets bit 0x2 of spf1. It never clears that bit, and other bits are kept.
    spf1 |= 0x2;
  }

  /**
   * Obtiene el REC.LOG="r"
   * 
   * @return repor code Record RC
   */
  public int getReportCode()
  {
    return reportCode;
  }

  /**
   * Define si el articulo debe ser excluido de promociones.
   * 
   * @param bol
   *          True si se debe excluir, false en caso contrario.
   */
  public void setExludePromotions(boolean bol)
  {
    if (bol == true)
    {
      // Bit 0x10 of flag marks exclusion from promotions. setFlag overwrites this bit along with
      // the others.
      flag |= 0x10;
    }
    else
    {
      flag &= (~0x10);
    }
  }

  public void setFlag(int flag)
  {
    this.flag = flag;
  }

  public void setPriceOverride(int price, int reasonCode)
  {
    setPrPos(price);

    // Codes above 100 are already scaled. The low two digits go to the global table slot 0, for
    // example 1205 stores 5. Smaller codes are stored as given and scaled by 100, for example 5
    // becomes 500. A code of exactly 100 is scaled to 10000.
    if (reasonCode > 100)
    {
      // This writes global register state, so the last override that ran wins.
      GdRegis.rcd_tbl[0] = reasonCode % 100;
      setReasonCodePriceOverride(reasonCode);
    }
    else
    {
      GdRegis.rcd_tbl[0] = reasonCode;
      setReasonCodePriceOverride(reasonCode * 100);
    }

    // Sets spf2 to 128 outright, which replaces any other spf2 bits.
    setSpf2(128);
  }

  /**
   * Obtiene el valor de base del calculo del FCP
   * 
   * @return BC
   */
  public String getWithheldFcpBcValue()
  {
    return withheldFcpBcValue;
  }

  /**
   * Setea el valor de base del calculo del FCP de la retención.
   * 
   * @param withheldFcpBcValue
   */
  public void setWithheldFcpBcValue(String withheldFcpBcValue)
  {
    this.withheldFcpBcValue = withheldFcpBcValue;
  }

  /**
   * Obtiene la alicuota del FCP de la retención.
   * 
   * @return withheldFcpRate
   */
  public String getWithheldFcpRate()
  {
    return withheldFcpRate;
  }

  /**
   * Setea la alicuota del FCP de la retención.
   * 
   * @param withheldFcpRate
   */
  public void setWithheldFcpRate(String withheldFcpRate)
  {
    this.withheldFcpRate = withheldFcpRate;
  }

  /**
   * Obtiene el valor del FCP.
   * 
   * @return withheldFcpValue
   */
  public String getWithheldFcpValue()
  {
    return withheldFcpValue;
  }

  /**
   * Setea el valor del FCP.
   * 
   * @param withheldFcpValue
   */
  public void setWithheldFcpValue(String withheldFcpValue)
  {
    this.withheldFcpValue = withheldFcpValue;
  }

}
