package com.norsarel.asr;

import com.norsarel.asr.xml.XMLFactory;
import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jposservice.xml.fiscaltransactiontotals.Detail;
import com.norsarel.jposservice.xml.fiscaltransactiontotals.DetailByType;
import com.norsarel.jposservice.xml.fiscaltransactiontotals.FiscalTransactionTotals;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Prorate;
import com.norsarel.percalc.xml.customer.NotCategorizedPerceptionRates;
import com.norsarel.percalc.xml.customer.PerceptionException;
import com.norsarel.percalc.xml.customer.PerceptionRate;
import com.norsarel.percalc.xml.customer.SpecialPerceptionRate;
import com.norsarel.percalc.xml.customer.VatPerceptionException;
import com.norsarel.percalc.xml.customer.VatPerceptionExceptionType;
import com.norsarel.percalc.xml.customer.VatPerceptionRates;
import com.norsarel.percalc.xml.customer.impl.CustomerImpl;
import com.norsarel.percalc.xml.customer.impl.CustomerStatePerceptionImpl;
import com.norsarel.percalc.xml.customer.impl.NotCategorizedPerceptionRatesImpl;
import com.norsarel.percalc.xml.customer.impl.PerceptionExceptionImpl;
import com.norsarel.percalc.xml.customer.impl.PerceptionRateImpl;
import com.norsarel.percalc.xml.customer.impl.SpecialPerceptionRateImpl;
import com.norsarel.percalc.xml.customer.impl.VatPerceptionExceptionImpl;
import com.norsarel.percalc.xml.customer.impl.VatPerceptionRatesImpl;
import com.norsarel.percalc.xml.perceptionstoapply.PerceptionDetailType;
import com.norsarel.percalc.xml.perceptionstoapply.PerceptionToApply;
import com.norsarel.percalc.xml.perceptionstoapply.PerceptionsToApply;
import com.norsarel.percalc.xml.transaction.AmountByType;
import com.norsarel.percalc.xml.transaction.AmountByVat;
import com.norsarel.percalc.xml.transaction.ItemType;
import com.norsarel.percalc.xml.transaction.TotalByVatDetailsType;
import com.norsarel.percalc.xml.transaction.impl.AmountByTypeImpl;
import com.norsarel.percalc.xml.transaction.impl.AmountByVatImpl;
import com.norsarel.percalc.xml.transaction.impl.InternalTaxByTypeDetailsImpl;
import com.norsarel.percalc.xml.transaction.impl.InternalTaxDetailsImpl;
import com.norsarel.percalc.xml.transaction.impl.ItemTypeImpl;
import com.norsarel.percalc.xml.transaction.impl.TotalByVatDetailsTypeImpl;
import com.norsarel.percalc.xml.transaction.impl.TransactionImpl;
import com.norsarel.percalc.xml.transaction.impl.VatDetailsImpl;
import com.norsarel.perception.IPerceptionCalculator;
import com.norsarel.perception.IPerceptionTransaction;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

/**
 * Clase que implementa el manejo de percepciones
 * dentro de ASR.
 */
public class PerceptionMgr extends Action implements IEventListener, IPOSConfigure, IAdditionalTransactionTaxes {

  private IPerceptionCalculator perceptionCalculator;
  private PerceptionsToApply perceptionsToApply;

  private long totalPerceptions = 0;

  private boolean isAvailable = false;

  public final static int S_REG_PERCEPTION = 880;

  private boolean bienDeUso; // Indica si se facturo un bien de uso
  private boolean perceptionAvailable; // Controla si las percepciones se deben ejecutar en este caso
  private boolean perceptionsPrinted; // Indica si las percepciones fueron impresas

  private int jurisdictionCode = 0;
  private int jurisdictionCityCode = 0;


  private String xmlTrx;
  private String xmlPercept;
  /** Indica si se debe usar la informacion fiscal (impuestos, redondeo) al calcular las percepciones **/
  private boolean configUseFiscalInPerceptions = true;


  public static String configPerceptionsCharged = "Percepciones Cobradas";

  public static PerceptionMgr getInstance() {
    // The shared AdditionalTransactionTaxes instance is assumed to be this class; any other
    // implementation makes this cast throw ClassCastException.
    return (PerceptionMgr) AdditionalTransactionTaxes.getInstance();
  }

  public void init() {
    String className = System.getProperty("asr.PerceptionCalculator");
    if ((className != null) && (className.length() > 0)) {
      try {
        // The class named by the asr.PerceptionCalculator system property must have a public
        // no-argument constructor and implement IPerceptionCalculator, or the cast below fails.
        Class perceptionClass = Class.forName(className);
        Class params[] = {};
        Object paramsObj[] = {};
        Constructor co = perceptionClass.getConstructor(params);
        perceptionCalculator = (IPerceptionCalculator) co.newInstance(paramsObj);

        // The calculator is marked available and registered for actions and events only after it
        // is built without error; if the property is unset or construction fails, the manager
        // stays inactive and every getter returns 0 or null.
        isAvailable = true;

        Action.addAction(this);
        Action.addEventListener(this);
      } catch (Exception e) {
        Log.group(this.getClass()).error(e.getMessage());
        Log.stackTrace(Level.ERROR, this.getClass(), e);
      }
    }
  }

  public boolean isAvailable() {
    return isAvailable;
  }

  public void discard() {
    // Only the amount and the parsed result are cleared; the printed flag and the use-asset flag
    // keep their values until the next transaction begins.
    totalPerceptions = 0;
    perceptionsToApply = null;
  }

  private boolean isComputePerceptions() {
    return (isAvailable && perceptionAvailable);
  }



  /**
   * Retorna el total de percepciones.
   * @return totalPerceptions
   */
  public long getTotal() {
    // Si no hay calculador de percepciones o no se deben calcular percepciones no las suma
    if (!isComputePerceptions()) {
      return 0;
    }
    return totalPerceptions;
  }

  /**
   * Retorna el total de percepciones.
   * @param controlIsPrinted controla si las percepciones fueron impresas
   * @return totalPerceptions
   */
  public long getTotal(boolean controlIsPrinted) {
    // Si no hay calculador de percepciones o no se deben calcular percepciones no las suma
    if (!controlIsPrinted) {
      return getTotal();
    }

    // With print control on, the total counts only while the perceptions are not yet printed, so a
    // printed total is not charged again.
    if (isComputePerceptions() && !perceptionsPrinted) {
      return totalPerceptions;
    }
    return 0;
  }

  public void setPerceptionsPrinted() {
    perceptionsPrinted = true;
  }



  /**
   * Retorna las percepciones para la ultima transaccion.
   * @return perceptionsToApply
   */
  public PerceptionsToApply getPerceptionsToApply() {
    // Si no hay calculador de percepciones o no se deben calcular percepciones
    if (!isComputePerceptions()) {
      return null;
    }
    return perceptionsToApply;
  }

  /**
   * Retorna el total de percepción a mostrar considerando que las mismas se ven en positivo o negativo dependiendo del tipo de operación.
   * @param    perception
   * @return value of percemption
   */
  public long getSignedAmountPerception(PerceptionToApply perception) {
    //Se invierte el signo de las percepciones en operaciones negativas.
    return perception.getAmount() * (Struc.tra.isAnyVoidTransaction() ? -1 : 1);
  }

  /**
   * Retorna el el valor de la percepción de un tipo en la linea de detalle a mostrar, considerando:
   * que las mismas se ven en positivo o negativo dependiendo del tipo de operación.
   * @param    perception
   * @return value of perception detail
   */
  public long getSignedAmountPerception(PerceptionDetailType perception) {
    //Se invierte el signo de las percepciones en operaciones negativas.
    return perception.getAmount() * (Struc.tra.isAnyVoidTransaction() ? -1 : 1);
  }

  /**
   * Calcula las percepciones aplicables.
   * @param show si se muestra el cartel
   */
  public void compute(boolean show) {
    // Si no hay calculador de percepciones o no se deben calcular percepciones
    if (!isComputePerceptions()) {
      return;
    }

    // Inicializar el total de percepciones y el indicador de impresion.
    totalPerceptions = 0;
    // Reset on every compute, so a recalculation after printing makes the new total count again in
    // getTotal(true).
    perceptionsPrinted = false;

    // Solo calcular percepciones en venta
    boolean process = (Struc.tra.code == 4);

    // Si el calculador esta interesado en alguna transaccion especifica
    if (perceptionCalculator instanceof IPerceptionTransaction) {
      // A calculator that implements IPerceptionTransaction decides on its own, overriding the
      // sale-only check, so it can also handle voids or other codes.
      process = ((IPerceptionTransaction) perceptionCalculator).isInterestedIn();
    }

    if (process) {
      try {
        // The fiscal temporal-item window must stay open while rounding, virtual discounts and
        // tender surcharges are sent, and close afterwards, so those amounts reach the fiscal
        // totals read by getXmlTransaction.
        if (configUseFiscalInPerceptions) {
          // Agregar detalles fiscales (redondeo e impuestos) al motor fiscal para que queden incluidos en las percepciones
          FiscalMgr.getInstance().discardTemporalItems();
          FiscalMgr.getInstance().setTemporalItems(true);
          DPMgr.getInstance().sendVirtualDiscountToFiscal();
          GdTndrs.printTenderSurcharge(true);

          Fiscal.getInstance().recoverFiscalRounding();
          FiscalMgr.getInstance().setTemporalItems(false);
        }

        String xmlTransaction = getXmlTransaction();
        String xmlCustomer = getXmlCustomer();

        CustomerCla cus = (CustomerCla) RunTime.get().customer;
        List xmlTransactionList = cus.getXmlTransactionList();
        List xmlPerceptionList = cus.getXmlPerceptionList();

        String xmlPercept = perceptionCalculator.getPerceptions(xmlCustomer, xmlTransaction, xmlTransactionList,
            xmlPerceptionList);

        // The last request and response XML are kept for getXmlTrx and getXmlPercept.
        xmlTrx = xmlTransaction;
        this.xmlPercept = xmlPercept;

        perceptionsToApply = (PerceptionsToApply) XMLFactory.unmarshallFromString(PerceptionsToApply.class, xmlPercept);

        // Obtiene las percepciones aplicables
        List perceptionsList = perceptionsToApply.getPerceptionToApply();

        // The loop sums signed amounts, so on any void transaction the total is negative, while
        // the dialog line shows the unsigned amount.
        totalPerceptions = 0;

        // Mostrar porcentajes: Mostrar mensajes.
        ModalSelection dlg = gui.modalFactory
            .createModalSelection(SelDlg.class, new Object[] {configPerceptionsCharged}, GuiModalClaId.PERCEPTIONS);

        int pos = 1;
        for (int i = 0; i < perceptionsList.size(); i++) {
          PerceptionToApply perception = (PerceptionToApply) perceptionsList.get(i);

          long perceptionAmount = getSignedAmountPerception(perception);
          totalPerceptions += perceptionAmount;

          // Zero perceptions still count toward the loop but get no dialog line, so dialog
          // numbering skips nothing.
          if (perceptionAmount != 0) {
            dlg.add(2, (pos++) + "", FmtIo.rightFill(perception.getName(), 20, ' ')
                + FmtIo.leftFill(Basis.editPrice(perception.getAmount()), 11, ' '));
          }
        }

        // The balance is recomputed whenever perceptions or fiscal rounding changed the amount
        // due; the dialog is shown only if requested.
        if (totalPerceptions != 0) {
          GdTrans.tra_balance();
          if (show) {
            Basis.input.clear();
            dlg.show("MNU");
          }
        } else if (configUseFiscalInPerceptions && Fiscal.getInstance().getFiscalRounding() != 0) {
          GdTrans.tra_balance();
        }
      } catch (Exception e) {
        Log.group(this.getClass()).error(e.getMessage());
        Log.stackTrace(Level.ERROR, this.getClass(), e);
        gui.showMessage(e.getMessage(), 1, true);
      }
    }
  }

  private String getXmlTransaction() {
    TransactionImpl transaction = new TransactionImpl();
    // Fecha
    Calendar date = Calendar.getInstance();
    transaction.setDate(date);

    FiscalTransactionTotals fiscalTotals = null;
    // With fiscal use off, totals, VAT and internal-tax lists are sent empty and only item data
    // carries amounts.
    if (configUseFiscalInPerceptions) {
      // Monto total
      fiscalTotals = FiscalMgr.getInstance().getXmlFiscalTotals();
      transaction.setTotal(fiscalTotals.getTotal());
      // Total de impuestos internos
      transaction.setInternalTaxTotal(fiscalTotals.getInternalTaxTotal());
      // Total de IVA
      transaction.setVatTotal(fiscalTotals.getVatTotal());
    }
    // Considerar jurisdiccion
    transaction.setJurisdictionCode(getJurisdictionCode());
    transaction.setJurisdictionCityCode(getJurisdictionCityCode());

    // Tipo de comprobante (utilizar los valores de la tabla TransactionCode)
    transaction.setCode(Struc.tra.code);

    // Subcodigo de la transaccion
    transaction.setSubCode(Struc.tra.getSubCode());

    // Media code utilizado en la transacción (utilizar los valores de la tabla TransactionMode
    transaction.setMode(Struc.tra.getTransactionMode());

    // Indicar bien de uso
    transaction.setBienDeUso(bienDeUso);

    // Verifica si es anulacion total
    if (Struc.tra.isAnyVoidTransaction() && Struc.tra.getSubCode() == 2) {
      transaction.setTotalRefund(true);
    }

    // Agregar informacion de la anulacion de transaccion (cuando aplique)
    if (Struc.tra.isAnyVoidTransaction()) {
      // Fecha original de la transacción original
      java.util.Date originalDate = Struc.tra.getDataEntryAsDate("yyMMdd", "NCDATE");
      if (originalDate != null) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(originalDate);
        transaction.setOriginalTransactionDate(cal);
      }
    }

    // Cargar el resumen de total por alicuota
    TotalByVatDetailsType totalDetails = new TotalByVatDetailsTypeImpl();
    transaction.setTotalByVatDetails(totalDetails);
    if (fiscalTotals != null) {
      addDetailByVatList(fiscalTotals.getTotalByVatDetails().getDetail(), totalDetails.getAmountByVat());
    }

    // Agregar el impuesto a la venta (iva)
    VatDetailsImpl vatDetails = new VatDetailsImpl();
    transaction.setVatDetails(vatDetails);
    if (fiscalTotals != null) {
      addDetailByVatList(fiscalTotals.getVatDetails().getDetail(), vatDetails.getAmountByVat());
    }

    // Agregar impuestos internos agrupados por tasa
    InternalTaxDetailsImpl internalTaxDetails = new InternalTaxDetailsImpl();
    transaction.setInternalTaxDetails(internalTaxDetails);
    if (fiscalTotals != null) {
      addDetailByVatList(fiscalTotals.getInternalTaxDetail().getDetail(), internalTaxDetails.getAmountByVat());
    }

    // Grouping internal taxes by fixed amount is optional in the fiscal engine; an engine without
    // that method throws NoSuchMethodError, which is caught here and the grouping is left out.
    try {
      if ((fiscalTotals != null) && (fiscalTotals.getInternalTaxDetailByType() != null)) {
        // Agregar impuestos internos agrupados por monto fijo
        InternalTaxByTypeDetailsImpl internalTaxByTypeDetails = new InternalTaxByTypeDetailsImpl();
        transaction.setInternalTaxByTypeDetails(internalTaxByTypeDetails);
        addDetailByTypeList(fiscalTotals.getInternalTaxDetailByType().getDetailByType(), internalTaxByTypeDetails
            .getAmountByType());
      }
    } catch (NoSuchMethodError e) {
      // El motor fiscal no conoce el agrupamiento por monto fijo (getInternalTaxDetailByType)
    }

    // Agregar el detalle de los articulos vendidos
    GdSales.processCleanItem();
    // The item totals are stored in the same order as the transaction items, because the proration
    // result and processVat both match items by index i.
    List<Long> items = new ArrayList<Long>();
    for (int i = 0; i < GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).size(); i++) {
      Itemdata item = GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i);
      addItemToTransaction(transaction, item);
      items.add(new Long(((ItemType) transaction.getItem().get(i)).getTotalAmount()));
    }

    // Obtiene el descuento y lo prorratea
    Reward[] rewards = DPMgr.getInstance().getGlobalDiscountRewards(false, true);
    long totalDiscount = 0;
    for (int i = 0; i < rewards.length; i++) {
      totalDiscount += rewards[i].extendedRewardAmount;
    }

    if (totalDiscount != 0) {
      // The global discount is spread over the item totals in proportion to them; result.get(i)
      // belongs to item i.
      Prorate prorrate = Prorate.create(items, totalDiscount);

      List<Long> result = prorrate.get();
      // Aplicar el prorrateo al total del item
      for (int i = 0; i < GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).size(); i++) {
        ItemType itemTx = (ItemType) transaction.getItem().get(i);
        // The prorated share (negative in a sale, positive in a void, like the rewards) is taken
        // as its size from the item total, which was already made positive; cast back to int.
        itemTx.setTotalAmount((int) (itemTx.getTotalAmount() - Math.abs(result.get(i))));
      }
    }

    // Procesa IVA
    processVat(transaction.getItem());

    return XMLFactory.marshallToString(com.norsarel.percalc.xml.transaction.Transaction.class, transaction);
  }

  private void addItemToTransaction(TransactionImpl transaction, Itemdata item) {
    // Monto del total del item (considerando descuentos)
    int totalAmount = (int) item.getAmt();
    // Total de IVA del item, será calculado al final
    int vatTotal = 0;

    // Monto a deducir del total
    Reward[] rewards = DPMgr.getInstance().getItemDiscountRewards(item, false, true);
    for (int j = 0; j < rewards.length; j++) {
      totalAmount += rewards[j].extendedRewardAmount;
    }

    // Agregar detalle del item
    ItemType itemTx = new ItemTypeImpl();
    itemTx.setStructure(item.getStructure());
    // Amounts are sent as absolute values, so void transactions still send positive item figures
    // and the sign is handled on the perception side.
    itemTx.setTotalAmount(Math.abs(totalAmount));
    itemTx.setUnitPrice(Math.abs(item.getPrice()));
    itemTx.setVatTotal(Math.abs(vatTotal));
    itemTx.setStateCode(item.getAdditionalTaxStateCode());
    itemTx.setSourceList(toString(item.getCleanItemSource()));
    itemTx.setQuantity(item.getQty());
    transaction.getItem().add(itemTx);
  }

  /**
   * Joins the source positions with commas, for example positions 1 and 3 give "1,3"; an empty
   * list gives an empty string.
   */
  private String toString(List<IProcessCleanItem.CleanItemOperation> cleanItemSource) {
    StringBuffer buffer = new StringBuffer();
    for (IProcessCleanItem.CleanItemOperation cleanItemOperation : cleanItemSource) {
      buffer.append(cleanItemOperation.position + ",");
    }
    if (buffer.length() > 0) {
      // Drops the trailing comma left by the loop.
      buffer.deleteCharAt(buffer.length() - 1); // delete last ","
    }
    return buffer.toString();
  }

  /**
   * The items list must be index-aligned with the DEFAULT clean-item list built in
   * getXmlTransaction.
   */
  private void processVat(List items) {
    for (int i = 0; i < GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).size(); i++) {
      ItemType itemTx = (ItemType) items.get(i);
      Itemdata item = GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i);

      itemTx.setVatTotal(getVatTotal(item, itemTx.getTotalAmount(), (CustomerCla) RunTime.get().customer));
      itemTx.setBaseAmount4Dec(
          getBaseTotal4Dec(item, Math.abs(item.getAmt()), (CustomerCla) RunTime.get().customer));
    }
  }

  /**
   * Agrega detalle de IVA o impuestos internos agrupados por porcentaje.
   * @param detailList
   * @param detailListoutput
   */
  private void addDetailByVatList(List detailList, List detailListoutput) {
    if (detailList != null) {
      for (int i = 0; i < detailList.size(); i++) {
        Detail detail = (Detail) detailList.get(i);
        detailListoutput.add(getAmountDetail(detail.getValue(), detail.getVatRate()));
      }
    }
  }

  private void addDetailByTypeList(List detailList, List detailListoutput) {
    for (int i = 0; i < detailList.size(); i++) {
      DetailByType detail = (DetailByType) detailList.get(i);
      detailListoutput.add(getAmountByTypeDetail(detail.getValue(), detail.getType()));
    }
  }

  /**
   * @param totalIva Total de iva
   * @param rate Tipo de iva
   * @return
   */
  private AmountByVat getAmountDetail(int totalIva, int rate) {
    // Detalle de iva
    AmountByVat amountTotalDetail = new AmountByVatImpl();
    amountTotalDetail.setValue(totalIva);
    amountTotalDetail.setVatRate(rate);

    return amountTotalDetail;
  }

  private AmountByType getAmountByTypeDetail(int Amount, int type) {
    // Detalle de impuestos internos agrupados por monto fijo
    AmountByTypeImpl amountTotalDetail = new AmountByTypeImpl();
    amountTotalDetail.setValue(Amount);
    amountTotalDetail.setType(type);

    return amountTotalDetail;
  }

  /**
   * Obtener XML del customer logueado
   */
  private String getXmlCustomer() {
    CustomerCla cus = (CustomerCla) RunTime.get().customer;

    // Cargar datos del customer
    com.norsarel.percalc.xml.customer.Customer customer = new CustomerImpl();

    // Categoria impositiva
    customer.setVatCategory(cus.getTaxPayerCondition());

    // Sin categorizar: Setear alicuotas
    if (cus.getTaxPayerCondition() == 7) {
      NotCategorizedPerceptionRatesImpl impl = new NotCategorizedPerceptionRatesImpl();
      customer.setNotCategorizedPerceptionRates(impl);

      Vector taxRates = cus.getTaxRates();
      for (int i = 0; i < taxRates.size(); i++) {
        TaxRate taxRate = (TaxRate) taxRates.elementAt(i);
        ((NotCategorizedPerceptionRates) impl).getPerceptionRate()
            .add(getPerceptionRate(taxRate.getIdRate(), taxRate.getRate(), false));
      }
    }
    // Categoria diferente de Sin categorizar: Setear alicuotas
    else if (cus.getTaxRates().size() > 0) {
      VatPerceptionRatesImpl impl = new VatPerceptionRatesImpl();
      customer.setVatPerceptionRates(impl);

      Vector taxRates = cus.getTaxRates();
      for (int i = 0; i < taxRates.size(); i++) {
        TaxRate taxRate = (TaxRate) taxRates.elementAt(i);
        ((VatPerceptionRates) impl).getPerceptionRate()
            .add(getPerceptionRate(taxRate.getIdRate(), taxRate.getRate(), false));
      }
    }

    // Categoria estadual
    customer.setStateCategory(cus.getStateCondition());

    // Excepciones de impuesto del customer
    VatPerceptionExceptionImpl impl = new VatPerceptionExceptionImpl();
    try {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

      Date begin = null, end = null;

      // An exclusion date is parsed only when it is exactly 8 characters long, as yyyyMMdd;
      // otherwise it stays null and an empty calendar is sent.
      if (cus.beginDateDGIExclusion != null && cus.beginDateDGIExclusion.length() == 8) {
        begin = sdf.parse(cus.beginDateDGIExclusion);
      }
      if (cus.endDateDGIExclusion != null && cus.endDateDGIExclusion.length() == 8) {
        end = sdf.parse(cus.endDateDGIExclusion);
      }

      ((VatPerceptionException) impl).setPerceptionException(
          getException(begin, end, cus.percentDGIExclusion, !cus.isDGIPerceptionTaxable()));
      customer.setVatPerceptionException((VatPerceptionExceptionType) impl);

      List stateList = customer.getCustomerStatePerception();
      Iterator it = cus.getPerceptionIterator();
      while (it.hasNext()) {
        CustomerPerception perception = (CustomerPerception) it.next();
        CustomerStatePerceptionImpl statePerception = new CustomerStatePerceptionImpl();
        statePerception.setJurisdictionCode(perception.getJurisdictionCode());

        // Cargar alicuota de percepcion
        statePerception.getPerceptionRate().add(
            getPerceptionRate(1, perception.getRate(), perception.isFourDecimalsRate()));

        // Cargar alicuota especial de percepcion
        if (perception.getSpecialRate() > 0) {
          statePerception.getSpecialPerceptionRate().add(
              getPerceptionSpecialRate(1, perception.getSpecialRate(), perception.isFourDecimalsRate()));
        }

        statePerception.setAccountNumber(cus.getiIBBNumber());
        // Excepciones de percepcion del customer
        statePerception.setPerceptionException(getException(perception.getDateBeginExeption(), perception
            .getDateEndExeption(), perception.getPercentException(), perception.getNotTaxable()));

        statePerception.setConvenioMultilateral(perception.getMultilateral());
        statePerception.setCoeficient(perception.getCoeficient());
        // Monto acumulado de percepciones
        statePerception.setAccumulatedAmount(perception.getAccumulatedAmount());
        statePerception.setImplicitPerception(perception.isImplicitPerception());
        statePerception.setStateCategory(perception.getStateCategory());
        stateList.add(statePerception);
      }

      return XMLFactory.marshallToString(com.norsarel.percalc.xml.customer.Customer.class, customer);
    } catch (Exception e) {
      Log.group(this.getClass()).error(e.getMessage());
      Log.stackTrace(Level.ERROR, this.getClass(), e);
      gui.showMessage(e.getMessage(), 1, true);
    }
    return null;
  }

  /**
   * Returns the net base scaled by 100, to four decimals. Rates are in thousandths, for example
   * VAT 210 means 21%. With a subtotal of 1210, no internal tax and no additional rate, the base
   * is 1210 / 1.21 = 1000, and 100000 is returned.
   */
  private long getBaseTotal4Dec(Itemdata item, long subTotal, CustomerCla cus) {

    // Si el item no es gravado
    if (!item.isTaxable()) {
      return Math.abs(item.getAmt() * 100L);
    }

    // Monto Base (Se pone en cero si el iva es 0 o el customers es no gravado)
    long baseAmount = 0;

    // Tasa IVA
    int vatRate = Struc.vat[item.vat].rate;

    // Si el iva es mayor a 0 y no esta exceptuado
    if (vatRate > 0 && !cus.vatNotTaxable()) {

      // Tasa Impuesto Adicional
      int additionalRate = Struc.additionalTax1[item.taxCode1].rate;
      // Si el customer tiene agregado el codigo (2 o 3 ) y el incuido en tasa
      if ((item.taxCode2 > 0 || item.taxCode3 > 0) && (cus.addItemAditionalTax())) {
        // If both codes are set, taxCode3 wins because it is assigned last; otherwise additional
        // tax 1 is used.
        if (item.taxCode2 > 0)
          additionalRate = Struc.additionalTax2[item.taxCode2].rate;
        if (item.taxCode3 > 0)
          additionalRate = Struc.additionalTax3[item.taxCode3].rate;
      }

      // Neto: se resta el internal tax (Fixed Tax)
      double base = (Math.abs(subTotal) -  Math.abs(item.unitAmount2TotalAmount((int)Math.abs(item.internalTax)))) / (1 + (vatRate + additionalRate) / 1000.0);
      baseAmount = Math.round(base * 100);

    }
    return baseAmount;
  }



  // Calcula el Iva Total del item
  private int getVatTotal(Itemdata item, long subTotal, CustomerCla cus) {

    // Monto del Vat Total
    int vatAmount = 0;

    // Tasa IVA
    int vatRate = Struc.vat[item.vat].rate;

    // Si el iva es mayor a 0 y no esta exceptuado
    if (vatRate > 0 && !cus.vatNotTaxable()) {

      // Tasa Impuesto Adicional
      int additionalRate = Struc.additionalTax1[item.taxCode1].rate;
      // Si el customer tiene agregado el codigo (2 o 3 ) y el incuido en tasa
      if ((item.taxCode2 > 0 || item.taxCode3 > 0) && (cus.addItemAditionalTax())) {
        if (item.taxCode2 > 0)
          additionalRate = Struc.additionalTax2[item.taxCode2].rate;
        if (item.taxCode3 > 0)
          additionalRate = Struc.additionalTax3[item.taxCode3].rate;
      }

      // Neto: se resta el internal tax (Fixed Tax)
      double base = (subTotal - Math.abs(item.unitAmount2TotalAmount((int) Math.abs(item.internalTax)))) / (1 + (vatRate + additionalRate) / 1000.0);
      // VAT is taken on the net base, for example base 1000 at rate 210 gives 1000 * 210 / 1000 =
      // 210. The additional rate affects only the base.
      vatAmount = (int) Math.round(base * vatRate / 1000.0);
    }
    return vatAmount;
  }

  /**
   *
   * Obtiene la excepcion de percepcion para el impuesto.
   *
   */
  private PerceptionException getException(Date beginExclusion, Date endExclusion, int percent, boolean notTaxable) {
    PerceptionExceptionImpl perceptionException = new PerceptionExceptionImpl();

    perceptionException.setNotTaxable(notTaxable);

    // clear() leaves an empty calendar when no date is given, so the exception always carries both
    // calendars.
    Calendar begin = Calendar.getInstance();
    begin.clear();
    if (beginExclusion != null) {
      begin.setTime(beginExclusion);
    }

    Calendar end = Calendar.getInstance();
    end.clear();
    if (endExclusion != null) {
      end.setTime(endExclusion);
    }

    perceptionException.setDateBeginException(begin);
    perceptionException.setDateFinishException(end);
    perceptionException.setPercentException(percent);

    return perceptionException;
  }

  private PerceptionRate getPerceptionRate(int id, int rateValue, boolean isFourDecimal) {
    PerceptionRate rate = new PerceptionRateImpl();
    rate.setID(id);
    rate.setValue(rateValue);
    rate.setFourDecimals(isFourDecimal);

    return rate;
  }

  private SpecialPerceptionRate getPerceptionSpecialRate(int id, int rateValue, boolean isFourDecimal) {
    SpecialPerceptionRate rate = new SpecialPerceptionRateImpl();
    rate.setID(id);
    rate.setValue(rateValue);
    rate.setFourDecimals(isFourDecimal);

    return rate;
  }

  /**
   * Implementacion de IEventListener.
   */
  public EventResponse onEvent(RunTime runTime, Object source, ActionEvent name, Object value) {
    // Al iniciar transaccion inicia los datos para conciliar (bien de uso)
    if (name.equals(ActionEvent.BEGIN_TRANSACTION)) {
      // Each new transaction starts with the use-asset flag off, perceptions enabled, nothing
      // printed and none of the last transaction's perceptions.
      bienDeUso = false;
      perceptionAvailable = true;
      perceptionsPrinted = false;
      discard();

    } else if (name.equals(ActionEvent.IMPORT_TRX_ITEMS_ADDED)) {
      // Si se importa un bien de uso, habilitar el indicador
      TransactionArray originalTransaction = (TransactionArray) value;
      if (originalTransaction != null && originalTransaction.getRecordA1() != null
          && originalTransaction.getRecordA1().isBienDeUso()) {
        // action0 toggles the flag, and only in sales; importing a use-asset transaction when the
        // flag is already on turns it off.
        action0(0);
      }

    } else if (name == ActionEvent.END_TRANSACTION) {
      // At the end of a transaction, one FISCAL_TAX IDC record is written per nonzero perception
      // as percent;signed amount;exception percent;base, with one record per detail line when
      // details exist.
      PerceptionsToApply perceptions = perceptionsToApply;
      if (perceptions != null) {
        List perceptionsList = perceptions.getPerceptionToApply();
        for (int i = 0; i < perceptionsList.size(); i++) {
          // Obtiene las percepciones aplicables
          PerceptionToApply perception = (PerceptionToApply) perceptionsList.get(i);
          //Se invierte el signo de las percepciones en operaciones negativas.
          long signedAmount = getInstance().getSignedAmountPerception(perception);
          if (signedAmount != 0) {
            List detailList = perception.getPerceptionDetail();

            // Obtiene detalle percepciones.
            if (detailList != null && detailList.size() > 0) {
              for (int j = 0; j < detailList.size(); j++) {
                // Obtiene el detalle de percepcion.
                PerceptionDetailType detail = (PerceptionDetailType) detailList.get(j);

                //Se invierte el signo de las percepciones en operaciones negativas.
                signedAmount = getInstance().getSignedAmountPerception(detail);

                // Almacena los datos de la percepcion en el IDC
                Itmdc.IDC_write(IdcTypeCla.FISCAL_TAX, 0, 2, "" + detail.getPercent()
                    + ";" + signedAmount + ";" + perception.getExceptionPercent()
                    + ";" + detail.getBase(), perception.getId(), 0);
              }
            } else {
              // Almacena los datos de la percepcion en el IDC
              Itmdc.IDC_write(IdcTypeCla.FISCAL_TAX, 0, 2, "" + perception.getPercent()
                  + ";" + signedAmount + ";" + perception.getExceptionPercent()
                  + ";" + perception.getBase(), perception.getId(), 0);
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Togglea el flag de bien de uso.
   * @param spec posible funcionalidad especial
   * @return ErrorCode
   */
  public ErrorCode action0(int spec) {
    // Transaction code 4 is a sale, the same check compute uses by default.
    if (Struc.tra.code == 4) { // Solo aplica en ventas
      bienDeUso = !bienDeUso;
      if (bienDeUso) {
        gui.panel.dspStatus(0, "BIEN DE USO", true, false);
      } else {
        gui.panel.dspStatus(0, "", true, false);
      }
      return ErrorCode.ok();
    }
    return ErrorCode.unavailable();
  }

  /**
   * Get the jurisdictionCode.
   * @return jurisdictionCode
   */
  public int getJurisdictionCode() {
    return jurisdictionCode;
  }

  /**
   * Get the jurisdictionCityCode.
   * @return jurisdictionCityCode
   */
  public int getJurisdictionCityCode() {
    return jurisdictionCityCode;
  }

  /**
   * Obtiene el bien de uso.
   * @return bienDeUso
   */
  public boolean isBienDeUso() {
    return bienDeUso;
  }

  /**
   * Configuracion de las percepciones
   */
  public void configure(String name, Attributes attrs) {
  }

  /**
   * Configuracion de las percepciones
   */
  public void configure(String name, Attributes attrs, String elementValue) {
    // Numeric codes are parsed with Integer.parseInt, so non-numeric text throws
    // NumberFormatException.
    if (name.equals("JurisdictionCode")) { // Codigo de la jurisdiccion fiscal
      jurisdictionCode = Integer.parseInt(elementValue);
    } else if (name.equals("JurisdictionCityCode")) { // Codigo de ciudad de la jurisdiccion fiscal
      jurisdictionCityCode = Integer.parseInt(elementValue);
    } else if (name.equals("PerceptionsCharged")) { // Titulo de las percepciones
      // Static, so the dialog title is shared by all instances.
      configPerceptionsCharged = elementValue;
    } else if (name.equals("UseFiscalInPerceptions")) { // Usar o no la informacion del motor fiscal al calcular las percepciones
      // Any value other than "true", ignoring case, turns the fiscal data off.
      configUseFiscalInPerceptions = Boolean.parseBoolean(elementValue);
    }
  }

  public String getXmlTrx() {
    return xmlTrx;
  }

  public String getXmlPercept() {
    return xmlPercept;
  }
}
