/*
 * Holds the extended customer data used for tax and cost-center handling: tax withholding fields,
 * a fiscal expiration date, perception and rate lists, center-cost choices, contact and address
 * text, and XML detail lines. Much of it is filled directly by CustomerParserCla, which shares
 * this package and writes the package-private fields. The query methods then decide tax behaviour
 * from taxPayerType, code1 and the shared Struc.tra transaction. The center-cost methods share
 * centerCostIndex: doAskCenterCost or selectCenterCost set it, and getCenterCost, hasCenterCost
 * and getCurrentCenterCostCode read it, so a choice must be made before it is read.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * @category Customer (cliente) <p>
 * CustomerCla contains the definitions and constants which are established <br>
 * to the <b>class</b> country.<br>
 * 
 */
public class CustomerCla extends CustomerData {
	// ////////////////////////////////////////////////
	// /////////// Constantes Generales ///////////
	// ////////////////////////////////////////////////
	public static final short TAX_RESPONSABLE_INSCRIPTO			= 1; // RI
	public static final short TAX_RESPONSABLE_NO_INSCRIPTO	= 2; // RNI
	public static final short TAX_NO_RESPONSABLE						= 3; // NR
	public static final short TAX_EXENTO										= 4; // EXC
	public static final short TAX_CONSUMIDOR_FINAL					= 5; // CF
	public static final short TAX_MONOTRIBUTO								= 6; // M
	public static final short TAX_NO_CATEGORIZADO						= 7; // NC
	// tipo de documento del cliente
	public static final short TDOC_CUIT											= 0;	// CUIT
	public static final short TDOC_CUIL											= 1;	// CUIL
	public static final short TDOC_DNI											= 2;	// DNI
	public static final short TDOC_CI												= 3;	// CI
	public static final short TDOC_PASAPORTE								= 4;	// PASAPORTE
	public static final short TDOC_LC												= 5;	// LC
	public static final short TDOC_LE												= 6;	// LE
	public static final short TDOC_COD											= 7;	// CODIGO UNICO IDENTIFICACION TRIBUTARIA

	public static final short TDOC_NODOC										= 8;	// NO INFORMA DOCUMENTO

	/**
	 * vatNotTaxable and the addItemAditionalTax methods compare taxPayerType against these values.
	 * CustomerCol declares its own TAXPAYER_ constants with other values, which hide these inside
	 * that subclass, while the methods here keep using these.
	 */
	public static final int TAXPAYER_REGULAR								= 1;  // Responsable Inscripto
  public static final int TAXPAYER_WITHOUT_RETENTION			= 2;  // Contribuyente sin retenciones
  public static final int TAXPAYER_EXPORT                 = 3;  // Exento, Exportador
  
	/**
	 * Set from the customer's '5' record by CustomerParserCla; any non-zero value makes
	 * isDGIPerceptionTaxable true.
	 */
	int DGIPerception;
	int DGRRetention;
	int percentDGRExclusion;
	int percentDGIExclusion;
	/**
	 * The exclusion dates are 8-character text in year, month, day order, the same form that
	 * dateToString produces for setDGIException.
	 */
	String beginDateDGRExclusion;
	String endDateDGRExclusion;
	String beginDateDGIExclusion = "";
	String endDateDGIExclusion = "";
	/**
	 * Filled only through addPerception and addTaxRate and handed out as the live Vectors by
	 * getPerceptionIterator and getTaxRates, so callers see later additions.
	 */
	private Vector<CustomerPerception> customerPerceptionList = new Vector<CustomerPerception>();
	private Vector<TaxRate> taxRates = new Vector<TaxRate>();
	/**
	 * Eight characters when set by the parser; isAvailable reads its third to eighth characters as
	 * a two-digit year, month and day.
	 */
	String expirationFiscalDate;
	int stateCondition;
	public String mail;
	/**
	 * Candidate center costs; the record '6' parser keeps only codes above zero, while the
	 * extended file adds every entry it finds.
	 */
	List<CenterCost> centerCostList = new ArrayList<CenterCost>();
	/**
	 * Pairs a center-cost code with an optional description; ordering looks at the code only, so
	 * Collections.sort puts entries in ascending code order.
	 */
	public static class CenterCost implements Comparable<CenterCost> {
		public final int centerCost;
		public final String description;

		public CenterCost(int cc) {
			this.centerCost = cc;
			this.description = null;
		}

		public CenterCost(int cc, String desc) {
			this.centerCost = cc;
			this.description = desc;
		}

		@Override
		public int compareTo(CenterCost o) {
			// Any non-null argument passes this test, so only a null argument reaches the else
			// branch and is treated as equal.
			if (o instanceof CenterCost) {
				CenterCost other = o;
				// The sign of the difference gives the order: for codes 5 and 12 the result is -7,
				// placing 5 first.
				return this.centerCost - other.centerCost;
			} else {// inconsistency: the two objects to compare are not of the same type
				return 0;
			}
		}
	}
	/**
	 * -1 means no center cost has been chosen; any other value is an index into centerCostList.
	 */
	int centerCostIndex = -1;
	String reservedField1;
	String reservedField2;
	String reservedField3;
	String reservedField4;
	String reservedField5;
	/**
	 * Created empty by the constructor; their getters return null rather than an empty list.
	 */
	private List<String> xmlTransactionList;
	private List<String> xmlPerceptionList;
	private String phone;
	private String streetName;
	private String streetNumber;
	private String departmentNumber;
	private String district;
	private String province;
	private String iIBBCategoryDescription;
	private String iIBBNumber;
	private String munTaxNumber;
	// Transacion original caso de NOTA DE DEBITO / NOTA DE CREDITO
	private String originalTransaction;
	private String additionalCustomerNumber;
	private String fiscalFreeLine1;
	private String fiscalFreeLine2;	

	/**
	 * Starts with taxPayerType 0, no flag bits in code1 and no chosen center cost, and sets the
	 * original transaction and both free lines to empty text so they read as "" until set.
	 */
	public CustomerCla() {
		super();
		taxPayerType = 0;
		code1 = 0;
		centerCostIndex = -1;
		xmlTransactionList = new ArrayList<String>();
		xmlPerceptionList = new ArrayList<String>();
		originalTransaction = "";
		fiscalFreeLine1 = "";
		fiscalFreeLine2 = "";
	}

	/**
	 * Delegates to Customer.create, so the concrete type returned is decided there, not here.
	 */
	public static CustomerData create() {
		return Customer.create();
	}

	public void setCompany(String company) {
		// The company name is kept in the inherited nam2 field.
		nam2 = company;
	}

	public boolean isDGIPerceptionTaxable() {
		return DGIPerception != 0;
	}

	public void setDGIPerception(int DGIPerception) {
		this.DGIPerception = DGIPerception;
	}

	/**
	 * Keeps the percentage and turns both dates into the 8-digit text form that the parser also
	 * reads into these fields.
	 */
	public void setDGIException(int percentException, Date dateBeginExeption, Date dateEndExeption) {
		this.percentDGIExclusion = percentException;
		this.beginDateDGIExclusion = dateToString(dateBeginExeption);
		this.endDateDGIExclusion = dateToString(dateEndExeption);
	}

	private String dateToString(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.MONTH counts from zero, hence the +1; widths 4, 2 and 2 give 8 characters in
		// year, month, day order.
		return FmtIo.editNum(cal.get(Calendar.YEAR), 4) + FmtIo.editNum(cal.get(Calendar.MONTH) + 1, 2) + FmtIo.editNum(cal.get(Calendar.DAY_OF_MONTH), 2);
	}

	public void addPerception(CustomerPerception customerPerception) {
		this.customerPerceptionList.add(customerPerception);
	}

	public Iterator getPerceptionIterator() {
		return this.customerPerceptionList.iterator();
	}

	public void addTaxRate(int idRate, int rate) {
		this.taxRates.add(new TaxRate(idRate, rate));
	}

	public Vector getTaxRates() {
		return this.taxRates;
	}

	public boolean isAvailable() {
		// Only an 8-character date is checked; null or any other length counts as available. The
		// number built is two-digit year, month, day: for "12345678" it is 34*10000 + 56*100 + 78
		// = 345678. A value below Action.ctl.date shows the blocked message and refuses the
		// customer, and a non-digit in those positions throws NumberFormatException.
		if (this.expirationFiscalDate != null && this.expirationFiscalDate.length() == 8)
			if (Integer.parseInt(this.expirationFiscalDate.substring(2, 4)) * 10000 + Integer.parseInt(this.expirationFiscalDate.substring(4, 6)) * 100 + Integer.parseInt(this.expirationFiscalDate.substring(6, 8)) < Action.ctl.date) {
				Action.gui.showMessage("CLIENTE BLOQUEADO", 1, true);
				return false;
			}

		return true;
	}

	public int getStateCondition() {
		return this.stateCondition;
	}

	public void setStateCondition(int stateCondition) {
		this.stateCondition = stateCondition;
	}

	public boolean vatNotTaxable() {
		// True only for transaction code 4 with an exporter taxpayer.
		if (Struc.tra.code == 4 && this.taxPayerType == TAXPAYER_EXPORT )
			return true;

		return false;
	}

	/**
	 * Variants 0 and 3 need a regular taxpayer, variants 1 and 2 accept any type except exporter;
	 * all four also need transaction code 4 and isComputeAdditionalTaxes.
	 */
	public boolean addItemAditionalTax() {
		if (Struc.tra.code == 4 && this.taxPayerType == TAXPAYER_REGULAR && Struc.tra.isComputeAdditionalTaxes())
			return true;

		return false;
	}

	public boolean addItemAditionalTax1() {
		if (Struc.tra.code == 4 && this.taxPayerType != TAXPAYER_EXPORT  && Struc.tra.isComputeAdditionalTaxes())
			return true;

		return false;
	}

	public boolean addItemAditionalTax2() {
		if (Struc.tra.code == 4 && this.taxPayerType != TAXPAYER_EXPORT  && Struc.tra.isComputeAdditionalTaxes())
			return true;

		return false;
	}

	public boolean addItemAditionalTax3() {
		if (Struc.tra.code == 4 && this.taxPayerType == TAXPAYER_REGULAR && Struc.tra.isComputeAdditionalTaxes())
			return true;

		return false;
	}

	public void setTaxPayerType(int taxPayerType) {
		this.taxPayerType = taxPayerType;
	}

	public int getTaxPayerType() {
		return this.taxPayerType;
	}

	public boolean isItemOrderMode() {
		// Requires transaction code 4, spf1 zero and bit 0 of code1 set: code1 3 qualifies, code1
		// 2 does not. The parser clears this bit when the transaction's invoiceItemOrder is set.
		if (Struc.tra.code == 4 && Struc.tra.spf1 == 0 && (this.code1 & 1) > 0) 
			return true;
		
		return false;
	}
	
	public String getMail() {
		return mail;
	}

	/**
	 * Returns true once a center cost is chosen, and false when the list is empty or the menu ends
	 * without a result, which the parser treats as a cancellation.
	 */
	public boolean doAskCenterCost() {
		CustomerCla cus = this;
		if (cus.centerCostList.size() > 0) {
			// A single candidate is taken without showing a menu, whatever its code.
			if (cus.centerCostList.size() <= 1) {// only 1 center cost
				cus.centerCostIndex = 0;
				return true;
			}
			DataEntryMenuInput menu = new DataEntryMenuInput("", new Integer(1), "CENTRO DE COSTOS", "CENTRO DE COSTOS", "", 3);
			for (int i = 0; i < cus.centerCostList.size(); i++) {
				CenterCost centerCost = cus.centerCostList.get(i);
				// Entries that are null or have a code of zero or less stay out of the menu, but
				// the list positions still count, so each shown entry keeps its real list index.
				if (centerCost != null && centerCost.centerCost > 0) {
					String descr = "Centro de Costo " + centerCost.centerCost;
					if (centerCost.description != null) {
						descr = centerCost.description;
					}

					// Each element carries its list index i as text, and the result of
					// menu.getResult is parsed straight back into centerCostIndex.
					DataEntryMenuInput.MenuElement menuElement = new DataEntryMenuInput.MenuElement(centerCost.centerCost, descr, "" + i, null);
					menu.addMenuElement(menuElement);
				}
			}
			if (menu.execute(null, null)) {
				cus.centerCostIndex = Integer.parseInt(menu.getResult());
				return true;
			}
		}
		return false;
	}

	/**
	 * Picks the first entry with a matching code; with no match, centerCostIndex keeps its
	 * previous value.
	 */
	public void selectCenterCost(int centerCost) {
		for (int i = 0; i < this.centerCostList.size(); i++) {
			CenterCost cost = this.centerCostList.get(i);
			if (cost != null && cost.centerCost == centerCost) {
				this.centerCostIndex = i;
				break;
			}
		}
	}

	/**
	 * True only when a chosen entry exists and its code is above zero.
	 */
	public boolean hasCenterCost() {
		CenterCost cc = getCenterCost();
		return cc != null && cc.centerCost > 0;
	}

	/**
	 * @return CenterCost: the cost center previusly selected
	 */
	public CenterCost getCenterCost() {
		// A non-negative index is used as it stands, so it must lie within the list;
		// getCurrentCenterCostCode checks both bounds and returns 0 instead.
		if (this.centerCostIndex < 0) {
			return null;
		}
		return this.centerCostList.get(this.centerCostIndex);
	}

	public boolean askCenterCost() {
		// Prompting applies only in item-order mode and only when there is at least one candidate.
		if (!isItemOrderMode()) {
			return false;
		} else {
			return centerCostList.size() > 0;
		}
	}

	public int getCurrentCenterCostCode() {
		if (this.centerCostIndex < 0 || this.centerCostList.size() <= this.centerCostIndex)
			return 0;
		return this.centerCostList.get(this.centerCostIndex).centerCost;
	}
	
	public void addXmlTransaction(String trxDetail) {
		xmlTransactionList.add(trxDetail);
	}
	
	public List<String> getXmlTransactionList() {
		// An empty list comes back as null; otherwise the caller gets the live list that
		// addXmlTransaction keeps appending to.
		if (xmlTransactionList.isEmpty()) {
			return null;
		} else {
			return xmlTransactionList;
		}
	}
	
	public void addXmlPerception(String trxPerception) {
		xmlPerceptionList.add(trxPerception);
	}

	public List<String> getXmlPerceptionList() {
		if (xmlPerceptionList.isEmpty()) {
			return null;
		} else {
			return xmlPerceptionList;
		}
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(String departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getiIBBCategoryDescription() {
		return iIBBCategoryDescription;
	}

	public void setiIBBCategoryDescription(String iIBBCategoryDescription) {
		this.iIBBCategoryDescription = iIBBCategoryDescription;
	}

	public String getiIBBNumber() {
		return iIBBNumber;
	}

	public void setiIBBNumber(String iIBBNumber) {
		this.iIBBNumber = iIBBNumber;
	}

	public void setMunTaxNumber(String munTaxNumber) {
		this.munTaxNumber = munTaxNumber;
	}

	public String getMunTaxNumber() {
		return munTaxNumber;
	}

	public static void customeGlobalTransactionDiscount(int credit, int sc) {
		// dsc_line runs while the shared Struc.itm points at a new item whose crd is credit, and
		// the caller's item is put back afterwards.
		Itemdata current = Struc.itm;
		Item itm = Item.create();
		Struc.itm = itm;
		itm.crd = credit;
		GdCusto.dsc_line(sc);
		Struc.itm = current;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getOriginalTransaction() {
		return originalTransaction;
	}

	public void setOriginalTransaction(String originalTransaction) {
		this.originalTransaction = originalTransaction;
	}
	
	public String getReservedField1() {
		return reservedField1;
	}

	public String getReservedField2() {
		return reservedField2;
	}

	public String getReservedField3() {
		return reservedField3;
	}

	public String getReservedField4() {
		return reservedField4;
	}

	public String getReservedField5() {
		return reservedField5;
	}

	/**
	 * Retrieves the <b>charge account</b> related to the customer.
	 * @return The charge account.
	 */
	public int getChargeAccount () {
		// The charge account is the first character of dtbl read as a digit: "7..." gives 7. A
		// null or empty dtbl gives 0.
		if (this.dtbl != null && this.dtbl.length() > 0) {
			try {
				return Integer.parseInt("" + this.dtbl.charAt(0));
			} catch (RuntimeException e) {
				Log.stackTrace(Level.ERROR, this.getClass(), e.getMessage(), e);
			}
		}

		return 0;
	}

	public String getFiscalFreeLine1() {
		return fiscalFreeLine1;
	}

	public void setFiscalFreeLine1(String fiscalFreeLine1) {
		this.fiscalFreeLine1 = fiscalFreeLine1;
	}

	public String getFiscalFreeLine2() {
		return fiscalFreeLine2;
	}

	public void setFiscalFreeLine2(String fiscalFreeLine2) {
		this.fiscalFreeLine2 = fiscalFreeLine2;
	}

  public String getAdditionalCustomerNumber() {
    return this.additionalCustomerNumber;
  }

  public void setAdditionalCustomerNumber(String additionalCustomerNumber) {
    this.additionalCustomerNumber = additionalCustomerNumber;
  }

}
