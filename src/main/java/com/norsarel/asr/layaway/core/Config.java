/*
 * Holds the layaway module's settings in static fields, which every Config instance shares.
 * configure(name, attrs, elementValue) fills them by matching each element name in one long
 * if-else chain. Per-operation settings live in operationMap, a map from OperationType to
 * Configuration. The constructor seeds one blank entry per type, and later elements swap in
 * altered copies made by the create* methods. The update helpers read the current entry before
 * replacing it, so they depend on that seeding. tenderExcluded, addSreg, getConfig and log read
 * the map afterwards.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.Item;
import com.norsarel.asr.POSConfigurations;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.core.IOperation.Configuration;
import com.norsarel.asr.layaway.core.IOperation.OperationType;
import com.norsarel.asr.layaway.core.IOperation.Tender;
import com.norsarel.asr.layaway.json.TypeEnum;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Config implements IPOSConfigure
{
	/**
	 * Set from the DeliveryDateOffset element, parsed as an int.
	 */
	static int DeliveryOffset;

	public static int LayawayTenderCode;
	static int TenderLayawayKey;
	static int ValidationCodeCreateLocation;
	/**
	 * Static, so entries written through one instance are seen by all. Values are replaced
	 * wholesale and never edited in place.
	 */
	private static Map<OperationType, Configuration> operationMap = new HashMap<OperationType, Configuration>();
	/**
	 * DefaultItemStructure reads this: -1 admits every item, a positive value is a group number,
	 * and 0 falls through to ExclusionGroup.
	 */
	static int Group = 0;
	static int ExclusionGroup = 0;
	/**
	 * Read only by isOpenFeeGroup, where 0 or less turns the group check off.
	 */
	private static int OpenFeeGroup = 0;
	/**
	 * Defaults to 2 until a MinPayments element overrides it.
	 */
	static int MinPayments = 2;
	static boolean UseManualRewards;
	static int FiscalDocument = 0;

	static boolean EnableDPCreate = true;
	static boolean AutoSelectLayawayType = false; // try to automatically select layaway type(predict) based on items to sale
	static boolean ControlVoidPaymentSameStore = false;
	static boolean ControlVoidPaymentSameDay = false;
	static boolean ImportItemsOnVoid = false;
	static String CancelFeeItem = null;
	static boolean RemoveDVOnImport = false;
	static String OpenFeeItem;

	static boolean ImportItemsOnPayment;
	static boolean ExtractAdditionalData = false;
	/**
	 * Stays -1 unless a DueDateExtension element sets it.
	 */
	static int DueDateExtension = -1;

	static boolean ControlDeliverySameStore = false;

	static boolean PriceOverrideInImport = false;
	/**
	 * A Boolean rather than a boolean, so it stays null until a PaymentPriceOverrideInImport
	 * element is read. That lets readers tell the unset case apart from an explicit false.
	 */
	static Boolean PaymentPriceOverrideInImport = null;

	/**
	 * Default texts. An element with the same name replaces any of them that configure handles.
	 */
	static String ErrorCreatingPaymentPlanMessage = "ERROR CREATING PAYMENT PLAN";
	static String NotAuthorizedMessage = "NOT AUTHORIZED";
	static String LayawayServiceOfflineMessage = "LAYAWAY SERVICE OFFLINE";

	static String PaymentNotAllowedMessage = "PAYMENT NOT ALLOWED";
	static String PenalizationAmountMessage = "CONFIRM CANCELATION, PENALIZATION AMOUNT = ";
	static String ItemNotAllowedMessage = "ITEM NOT ALLOWED";
	static String ErrorAddingItem = "ERROR ADDING ITEM";
	static String NumberPaymentsNotAllowed = "NMB OF PAYMENTS NOT ALLOWED";
	static String TenderNotAllowed = "TENDER NOT ALLOWED";
	static String AdvanceAmountNotAllowed = "ADVANCE AMOUNT NOT ALLOWED";
	static String LayawayUnavailable = "LAYAWAY UNAVAILABLE";
	static String AmountDue = "DUE";
	static String LayawayVoided = "LAYAWAY VOIDED";
	static String QuantityExceeded = "QUANTITY EXCEEDED";
	static String LayawayNotExpiredMessage = "LAYAWAY NOT EXPIRED";
	static String NoReimbursementAvailable = "NO REIMBURSEMENT IS AVAILABLE";
	static String LayawayRestoredMessage = "LAYAWAY RESTORED";
	static String LayawayDeliveredMessage = "LAYAWAY DELIVERED";
	static String LayawayAmountToLow = "LAYAWAY AMOUNT TO LOW";
	
	public static String ReimbursementNotAllowedMessage = "REIMBURSEMENT NOT ALLOWED";
	
	/**
	 * Seeded with LAYAWAY by the constructor when it is empty. A LayawayTypeOnCreate element
	 * replaces the whole list.
	 */
	static List<TypeEnum> LayawayTypeOnCreate = new ArrayList<TypeEnum>();
	

	public Config()
	{
		// Seeds only on first construction, giving every OperationType a blank entry: menu 0, null
		// misc subcode, sreg codes 0, null excluded tenders and no data entry. This guarantees
		// operationMap.get never returns null inside the update helpers. Each entry gets its own
		// empty validations list, so appending to one leaves the others alone.
		if (operationMap.size() == 0)
		{
			for (int i = 0; i < IOperation.OperationType.values().length; ++i)
				operationMap.put(IOperation.OperationType.values()[i], new Configuration(0, null, 0, 0,  null, new ArrayList<Integer>(), 0, 0, null));
		}
		// Guards against adding a second LAYAWAY when more Config objects are created.
		if(LayawayTypeOnCreate.size() == 0)
		{
			LayawayTypeOnCreate.add(TypeEnum.LAYAWAY);
		}
	}

	@Override
	public void configure(String name, Attributes attrs)
	{
		// Elements that carry only attributes are ignored; all settings arrive through the
		// three-argument overload.
		;
	}

	@Override
	public void configure(String name, Attributes attrs, String elementValue)
	{
		// Element names not matched below are ignored. Where an Operation or Name attribute is
		// read, OperationType.valueOf throws if the attribute is missing or is not an exact
		// constant name. An Operation element builds a fresh entry through the string-parsing
		// constructor and discards earlier per-field updates for that type, so later MiscSubCode,
		// SRegIC or Validation* elements refine it. Each Validation* element appends its code to
		// the operation's list instead of replacing it.
		if (name.equals("MiscSubCode"))
			updateMisc(IOperation.OperationType.valueOf(attrs.getValue("Operation")), elementValue);
		else if (name.equals("OperationDataEntry"))
			updateDataEntry(IOperation.OperationType.valueOf(attrs.getValue("Operation")), Util.parseInt(elementValue));
		else if (name.equals("OperationMenu"))
			updateMenu(IOperation.OperationType.valueOf(attrs.getValue("Operation")), Util.parseInt(elementValue));
		else if (name.equals("SRegSC"))
			updateSregSC(IOperation.OperationType.valueOf(attrs.getValue("Operation")), Util.parseInt(elementValue));
		else if (name.equals("SRegIC"))
			updateSregIC(IOperation.OperationType.valueOf(attrs.getValue("Operation")), Util.parseInt(elementValue));
		else if (name.equals("Operation"))
			operationMap.put(OperationType.valueOf(attrs.getValue("Name")),
							new IOperation.Configuration(POSConfigurations.getIntegerAttribute(attrs, "Menu", 0), attrs.getValue("MiscSubCode"), attrs.getValue("SReg"),
															toExcludeTenders(attrs.getValue("ExcludeTenders")), attrs.getValue("Validation"), POSConfigurations.getIntegerAttribute(attrs, "DataEntry", 0)
															,POSConfigurations.getIntegerAttribute(attrs, "DataEntryAfter", 0),attrs.getValue("QueryStatus")));
		else if (name.equals("DeliveryDateOffset"))
			DeliveryOffset = Util.parseInt(elementValue);
		else if (name.equals("ErrorCreatingPaymentPlanMessage"))
			ErrorCreatingPaymentPlanMessage = elementValue;
		else if (name.equals("LayawayServiceOfflineMessage"))
			LayawayServiceOfflineMessage = elementValue;
		else if (name.equals("NotAuthorizedMessage"))
			NotAuthorizedMessage = elementValue;
		else if (name.equals("LayawayAmountToLow"))
			LayawayAmountToLow = elementValue;
		else if (name.equals("CancelFeeItem"))
			CancelFeeItem = elementValue;
		else if (name.equals("OpenFeeItem"))
			OpenFeeItem = elementValue;

		else if (name.equals("LayawayTenderCode"))
			LayawayTenderCode = Util.parseInt(elementValue);
		else if(name.equals("MinPayments"))
			MinPayments = Util.parseInt(elementValue);
		else if (name.equals("ValidationCodeCreate"))
			updateValidation(IOperation.OperationType.CREATE, Util.parseInt(elementValue));
		else if (name.equals("ValidationCodeCreateLocation"))
			ValidationCodeCreateLocation = Util.parseInt(elementValue);
		else if (name.equals("ValidationCodePayment"))
			updateValidation(IOperation.OperationType.PAYMENT, Util.parseInt(elementValue));
		else if (name.equals("ValidationCodeVoidPayment"))
			updateValidation(IOperation.OperationType.VOID_PAYMENT, Util.parseInt(elementValue));
		else if (name.equals("ValidationQueryPayment"))
			updateValidation(IOperation.OperationType.QUERY_PAYMENTS, Util.parseInt(elementValue));
		else if (name.equals("ValidationCodeVoid"))
			updateValidation(IOperation.OperationType.VOID, Util.parseInt(elementValue));
		else if (name.equals("TenderLayawayKey"))
			TenderLayawayKey = Util.parseInt(elementValue);
		else if (name.equals("FiscalDocument"))
			FiscalDocument = Util.parseInt(elementValue);
		else if (name.equals("UseManualRewards"))
			UseManualRewards = Util.parseBoolean(elementValue);
		else if (name.equals("RemoveDVOnImport"))
			RemoveDVOnImport = Util.parseBoolean(elementValue);

		else if (name.equals("ExtractAdditionalData"))
			ExtractAdditionalData = Util.parseBoolean(elementValue);
		
		
		else if (name.equals("Group"))
			Group = Util.parseInt(elementValue);
		else if (name.equals("ExclusionGroup"))
			ExclusionGroup = Util.parseInt(elementValue);
		else if (name.equals("OpenFeeGroup"))
			OpenFeeGroup = Util.parseInt(elementValue);
		else if (name.equals("EnableDPCreate"))
			EnableDPCreate = Util.parseBoolean(elementValue);
		else if (name.equals("ImportItemsOnPayment"))
			ImportItemsOnPayment = Util.parseBoolean(elementValue);
		else if (name.equals("PriceOverrideInImport"))
			PriceOverrideInImport = Util.parseBoolean(elementValue);
		else if (name.equals("PaymentPriceOverrideInImport"))
			PaymentPriceOverrideInImport = Util.parseBoolean(elementValue);
		
		else if (name.equals("ControlVoidPaymentSameDay"))
			ControlVoidPaymentSameDay = Util.parseBoolean(elementValue);
		else if (name.equals("ImportItemsOnVoid"))
			ImportItemsOnVoid = Util.parseBoolean(elementValue);
	
		else if (name.equals("ReimbursementNotAllowedMessage"))
			ReimbursementNotAllowedMessage = elementValue;
		else if(name.equals("ControlVoidPaymentSameStore"))
			ControlVoidPaymentSameStore = Util.parseBoolean(elementValue);
		else if(name.equals("LayawayTypeOnCreate"))
		{
			// Clearing first means the element states the full list rather than adding to the
			// default LAYAWAY.
			LayawayTypeOnCreate.clear();
			// Parts are not trimmed, so each comma-separated name must match a TypeEnum constant
			// exactly or valueOf throws. For example, "LAYAWAY" gives [LAYAWAY].
			String[] tmp = elementValue.split("\\,");
			for(String string: tmp)
			{
				LayawayTypeOnCreate.add(TypeEnum.valueOf(string));
			}
		}
		else if(name.equals("AutoSelectLayawayType"))
			AutoSelectLayawayType = Util.parseBoolean(elementValue);
		
		else if (name.equals("ItemNotAllowedMessage"))
			ItemNotAllowedMessage = elementValue;
		else if (name.equals("TenderNotAllowed"))
			TenderNotAllowed = elementValue;
		else if (name.equals("NumberPaymentsNotAllowed"))
			NumberPaymentsNotAllowed = elementValue;
		else if (name.equals("PenalizationAmountMessage"))
			PenalizationAmountMessage = elementValue;
		else if (name.equals("LayawayNotExpiredMessage"))
			LayawayNotExpiredMessage = elementValue;
		else if (name.equals("AdvanceAmountNotAllowed"))
			AdvanceAmountNotAllowed = elementValue;
		else if (name.equals("PaymentNotAllowedMessage"))
			PaymentNotAllowedMessage = elementValue;
		else if (name.equals("LayawayRestoredMessage"))
			LayawayRestoredMessage = elementValue;
		else if (name.equals("NoReimbursementAvailable"))
			NoReimbursementAvailable = elementValue;
		else if (name.equals("LayawayUnavailable"))
			LayawayUnavailable = elementValue;
		else if (name.equals("LayawayDeliveredMessage"))
			LayawayDeliveredMessage = elementValue;
		else if(name.equals("QuantityExceeded"))
			QuantityExceeded = elementValue;
	
		else if(name.equals("LayawayVoided"))
			LayawayVoided  = elementValue;
		
		else if (name.equals("ExcludedTenders"))
		{
			// Same "tender:sub;tender:sub" format as toExcludeTenders, but without its null or
			// empty check. For example, "5;7:2" gives Tender(5,0) and Tender(7,2).
			List<Tender> ls = new ArrayList<Tender>();
			String[] tmp = elementValue.split(";");
			for (String string : tmp)
			{
				String[] dupla = string.split("\\:");
				// A part with no colon gets sub-tender 0, which tenderExcluded treats as excluding
				// every sub-tender of that tender.
				if (dupla.length > 1)
					ls.add(new Tender(Util.parseInt(dupla[0]), Util.parseInt(dupla[1])));
				else
					ls.add(new Tender(Util.parseInt(dupla[0]), 0));

			}
			// Replaces the operation's list rather than merging it with tenders named in an
			// Operation element.
			updateExcludeTenders(OperationType.valueOf(attrs.getValue("Operation")), ls);
		}
		
		else if(name.equals("AmountDue"))
			AmountDue = elementValue;
		else if(name.equals("DueDateExtension"))
			DueDateExtension = Util.parseInt(elementValue);
		else if(name.equals("ControlDeliverySameStore"))
			ControlDeliverySameStore = Boolean.parseBoolean(elementValue);
		
	}

	
	
	/**
	 * Returns an empty list, not null, when the attribute is absent or empty. That lets an
	 * Operation element's entry hold a list even when it excludes nothing.
	 */
	private List<Tender> toExcludeTenders(String value)
	{
		List<Tender> ls = new ArrayList<Tender>();
		if (value != null && value.isEmpty() == false)
		{

			String[] tmp = value.split(";");
			for (String string : tmp)
			{
				String[] dupla = string.split("\\:");
				if (dupla.length > 1)
					ls.add(new Tender(Util.parseInt(dupla[0]), Util.parseInt(dupla[1])));
				else
					ls.add(new Tender(Util.parseInt(dupla[0]), 0));

			}
		}
		return ls;
	}

	/**
	 * Each update helper swaps in a copy with one field changed. get(o) must return an entry,
	 * which the constructor's seeding ensures for every type.
	 */
	private void updateDataEntry(OperationType o, int de)
	{
		operationMap.put(o, operationMap.get(o).createDataEntry(de));
	}

	private void updateSregSC(OperationType o, int s)
	{
		operationMap.put(o, operationMap.get(o).createSregSC(s));
	}

	private void updateSregIC(OperationType o, int s)
	{
		operationMap.put(o, operationMap.get(o).createSregIC(s));
	}

	private void updateMenu(OperationType o, int m)
	{
		operationMap.put(o, operationMap.get(o).createMenu(m));
	}

	/**
	 * Unlike the other helpers this one appends: two ValidationCodePayment elements, 3 then 8,
	 * leave PAYMENT with [3, 8].
	 */
	private void updateValidation(OperationType o, int v)
	{
		operationMap.put(o, operationMap.get(o).createValidation(v));
	}

	private void updateExcludeTenders(OperationType o, List<Tender> ls)
	{
		operationMap.put(o, operationMap.get(o).createExcludeTenders(ls));
	}

	private void updateMisc(OperationType o, String s)
	{
		operationMap.put(o, operationMap.get(o).createMiscSubCode(s));

	}
	
	/**
	 * An entry with sub-tender 0 excludes the whole tender, while any other entry excludes only
	 * that exact pair. With [Tender(5,0), Tender(7,2)], the calls (5,9) and (7,2) return true, but
	 * (7,3) returns false. A null or empty list, as in seeded entries, excludes nothing.
	 */
	public boolean tenderExcluded(OperationType operation, int tnd, int subTenderCode)
	{
		List<Tender> tenders = operationMap.get(operation).exludedTenders;
		if (tenders == null || tenders.size() == 0)
			return false;
		// Matching relies on Tender.equals comparing both codes, so the whole-tender form is
		// checked with sub-tender 0.
		if (tenders.contains(new Tender(tnd, 0)))
			return true;

		if (tenders.contains(new Tender(tnd, subTenderCode)))
			return true;
		return false;
	}

	/**
	 * Does nothing unless the operation's sregIC is positive. When it is, it passes sregIC,
	 * sregSC, 1 and the current transaction amount to the runtime registry.
	 */
	public void addSreg(OperationType operation)
	{
		RunTime runtime = RunTime.get();
		if (operationMap.get(operation) != null && operationMap.get(operation).sregIC > 0)
			runtime.registry.add(operationMap.get(operation).sregIC, operationMap.get(operation).sregSC, 1, runtime.transaction.getAmt());
	}

	/**
	 * Returns the shared entry itself. Its lists are not copied, so callers must not change them.
	 */
	public static IOperation.Configuration getConfig(OperationType o)
	{
		return operationMap.get(o);
	}
	
	/**
	 * Returns false without asking the item manager when no open-fee group is configured.
	 */
	public static boolean isOpenFeeGroup(Item i)
	{
		if(OpenFeeGroup > 0)
			return RunTime.get().itemMgr.isItemInGroup(OpenFeeGroup, i);
		return false;
	}

	/**
	 * Each line shows only what Configuration.toString prints: the misc subcode, the validation
	 * codes and the data-entry number.
	 */
	public void log()
	{
		Collection<Map.Entry<OperationType, Configuration>> ls = operationMap.entrySet();
		for (Object e : ls.toArray())
		{
			Map.Entry<IOperation.OperationType, IOperation.Configuration> entry = (Map.Entry<IOperation.OperationType, IOperation.Configuration>) e;
			Log.group(this.getClass()).info("Config: " + entry.getKey() + "->" + entry.getValue());
		}
	}
}
