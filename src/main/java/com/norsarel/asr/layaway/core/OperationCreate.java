/*
 * Creates a new layaway at the point of sale. action0 picks a layaway type for the store, starts a
 * misc transaction and may add an open-fee item. onEvent then applies the type's rules as the sale
 * goes on. VALIDATE_TOTAL turns the total into an advance and a payment plan,
 * AUTHORIZE_TRANSACTION_AFTER_TENDERS builds the request with a sequence-based id, and
 * ALMOST_COMMITED_TRANSACTION sends it through the SAF connection. Each step reads the instance
 * fields set by the step before, so the events rely on that order, and clear resets those fields.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.Action;
import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ActionLoyalty;
import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.ItemCla;
import com.norsarel.asr.PersistentMap;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.json.Data;
import com.norsarel.asr.layaway.json.Item;
import com.norsarel.asr.layaway.json.ItemType;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.LayawayRequest;
import com.norsarel.asr.layaway.json.LayawayType;
import com.norsarel.asr.layaway.json.Location;
import com.norsarel.asr.layaway.json.Plan;
import com.norsarel.asr.layaway.json.TypeEnum;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

public class OperationCreate implements IOperation
{
	/**
	 * Static, so every instance reads and advances the same persisted layaway sequence.
	 */
	private static final PersistentMap map = new PersistentMap();
	private static final String P_SECUENCE = "secuence";

	private final OperationType operation = OperationType.CREATE;
	private final Config config = new Config();
	private final SafConnection connection = new SafConnection();

	/**
	 * Set in action0 once a type is chosen; the sale item and total checks in onEvent use it
	 * directly, so they rely on action0 having chosen a type first.
	 */
	private LayawayType layawayType;
	/**
	 * Plan, total and minimum advance are stored by a successful VALIDATE_TOTAL and read when the
	 * request is built and sent.
	 */
	private List<Plan> plan;
	private Layaway layaway;
	private long totalAmount;
	private long minAdvance;
	private long openFeeAmount;
	private List<Item> items;
	/**
	 * Filled by putAllAdditionalData and by the location voucher count; clear empties it instead
	 * of replacing it.
	 */
	private List<Data> additionalData = new ArrayList<Data>();
	private int nbrOfLocations;

	private LayawayRequest request;

	public OperationCreate()
	{
		// Registers the sequence key with its backing file and a default of 1 before init loads
		// it; this repeats for each new instance against the same static map.
		map.initPersistentValue(P_SECUENCE, "saf/layaway-secuence.dat", new Integer(1));
		map.init();
	}

	@Override
	public ErrorCode action0(Event event, RunTime runtime, int spec)
	{
		try
		{
			// A null result is reported as the service being offline, and an empty list as no
			// layaways available.
			List<LayawayType> types = connection.queryLayawayType(Config.LayawayTypeOnCreate, Integer.toString(runtime.terminal.getSto_nbr()));

			LayawayType type;

			if (types != null && types.size() > 0)
			{
				// A single type is taken without a prompt only when AutoSelectLayawayType is set;
				// otherwise the operator picks from the list.
				if (types.size() == 1)
				{
					if (Config.AutoSelectLayawayType)
					{
						type = types.get(0);
					}
					else
					{
						type = DataEntry.selectLayawayType(types);
					}
				}
				else
				{
					type = DataEntry.selectLayawayType(types);
				}

				// A null type, meaning nothing was picked, falls through to invalidData without a
				// message.
				if (type != null)
				{
					// type selected...
					boolean rta = spec == 1;

					// spec 1 skips the loyalty lookup; otherwise the lookup must succeed before
					// the transaction is started.
					if (rta || DataEntry.doQueryAndSelectLoyalty())
					{
						layawayType = type;

						runtime.transaction.startMiscTransaction(Config.getConfig(operation).menu, Config.getConfig(operation).miscSubCode, false, true,
								Config.EnableDPCreate, Config.FiscalDocument);

						// The configured open-fee item is added at quantity 1 and tagged ITMTPE
						// OPEN_FEE; if it cannot be added, the transaction just started is
						// cancelled.
						if (Config.OpenFeeItem != null)
						{
							com.norsarel.asr.Item itm = com.norsarel.asr.Item.create();

							itm.addDataEntryValue("ITMTPE", ItemType.OPEN_FEE.name());

							String ean = Config.OpenFeeItem;
							
							// drop the trailing check digit
							if(Config.RemoveDVOnImport)ean = ean.substring(0, ean.length() - 1);

							// rta is reused here to hold whether the open-fee item was added.
							rta = runtime.transaction.addItemWithPrice(ean, 1, 0, 0, false, itm);

							if (!rta)
							{
								Log.group(OperationCreate.class).error("Error adding open fee");

								runtime.panel.clearLink(Config.LayawayUnavailable, 1);

								runtime.transaction.cancelTransaction(false);

								return ErrorCode.invalidData();
							}
						}

						if (event != null)
						{
							event.setGotoAlter();
						}

						return ErrorCode.ok();
					}
				}
			}
			else
			{
				if (types != null)
				{
					runtime.panel.clearLink(DataEntry.configLayawaysNotAvailableMessage, 1);
				}
				else
				{
					runtime.panel.clearLink(Config.LayawayServiceOfflineMessage, 1);
				}
			}

		}
		catch (RuntimeException e)
		{
			// Any runtime failure, including one from the type query, shows the offline message
			// and returns invalidData.
			Log.stackTrace(Level.ERROR, getClass(), e);
			runtime.panel.clearLink(Config.LayawayServiceOfflineMessage, 1);
		}

		return ErrorCode.invalidData();
	}

	@Override
	public void clear()
	{
		layawayType = null;
		plan = null;
		layaway = null;
		totalAmount = 0;
		minAdvance = 0;
		items = null;
		additionalData.clear();
		nbrOfLocations = 0;
		request = null;
		openFeeAmount = 0;
	}

	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value)
	{

		// This event is handled twice in this method; this block runs first, so the sreg is added
		// before the loyalty data is copied and the request is sent.
		if (event == ActionEvent.ALMOST_COMMITED_TRANSACTION)
		{
			boolean cancel = (boolean) value;

			if (!cancel)
			{
				this.config.addSreg(operation);
			}
		}

		if (event == ActionEvent.VALIDATE_TENDER)
		{
			com.norsarel.asr.Item itm = (com.norsarel.asr.Item) value;

			// Tenders are checked in order: the operation's exclusions, then the loaded layaway's
			// allowed tenders if one exists, otherwise the chosen type's.
			if (config.tenderExcluded(operation, itm.getTnd(), itm.subTenderCode))
			{
				return EventResponse.failed(ErrorCode.authorizationFailed(), Config.TenderNotAllowed);
			}

			if (layaway != null)
			{
				if (!LayawayHelper.isAllowedTender(itm.getTnd(), layaway.getAllowedTenders()))
				{
					return EventResponse.failed(ErrorCode.authorizationFailed(), Config.TenderNotAllowed);
				}
			}
			else if (layawayType != null)
			{
				if (!LayawayHelper.isAllowedTender(itm.getTnd(), layawayType.getAllowedTenders()))
				{
					return EventResponse.failed(ErrorCode.authorizationFailed(), Config.TenderNotAllowed);
				}
			}
		}

		if (event == ActionEvent.VALIDATE_SALE_ITEM)
		{
			ItemCla item = (ItemCla) value;

			// Void lines skip the limit, and a MaxItems of 0 or less means no limit. With MaxItems
			// 10 and 8 units already in the sale, an item of quantity 3 gives 11 and is rejected.
			if (!item.isVoid() && layawayType.getMaxItems() > 0)
			{
				if (getTotalItemCount() + item.getQty() > layawayType.getMaxItems())
				{
					return EventResponse.failed(ErrorCode.unavailable(), Config.QuantityExceeded);
				}
			}

			if (!DefaultItemStructure.isLayaway(item))
			{
				return EventResponse.failed(ErrorCode.unavailable(), Config.ItemNotAllowedMessage);
			}

			// Items in the open-fee group get the same ITMTPE tag as the item added in action0.
			if (Config.isOpenFeeGroup(item))
			{
				item.addDataEntryValue("ITMTPE", ItemType.OPEN_FEE.name());
			}
		}

		if (event == ActionEvent.VALIDATE_TOTAL)
		{
			try
			{
				// A MinAmount of 0 or less turns this check off. With MinAmount 5000, a total of
				// 5300 and an open fee of 500, the 4800 left is below 5000 and is rejected.
				if (layawayType.getMinAmount() > 0)
				{
					Log.group(getClass()).info("MinAmount: " + layawayType.getMinAmount());
					Log.group(getClass()).info("Total: " + ClaConfiguration.getTotalTransaction());
					Log.group(getClass()).info("OpenFee: " + LayawayHelper.getTotalOpenFeeAmount());

					// the open fee does not count towards the minimum amount of the layaway type
					if (layawayType.getMinAmount() > (ClaConfiguration.getTotalTransaction() - LayawayHelper.getTotalOpenFeeAmount()))
					{
						return EventResponse.failed(ErrorCode.invalidData(), Config.LayawayAmountToLow);
					}
				}

				// Presales always use two payments and skip the MinPayments and MaxPayments
				// checks. Other types ask the operator, and a result of 0 or less falls through to
				// the plan error at the end.
				int payments = layawayType.getType() == TypeEnum.PRESALE ? 2 : DataEntry.selectPayments(layawayType);

				if (payments > 0)
				{
					if (layawayType.getType() != TypeEnum.PRESALE)
					{
						if (payments < Config.MinPayments)
						{
							return EventResponse.failed(ErrorCode.invalidData(), Config.NumberPaymentsNotAllowed);
						}

						if (layawayType.getMaxPayments() > 0)
						{
							if (payments > layawayType.getMaxPayments())
							{
								return EventResponse.failed(ErrorCode.invalidData(), Config.NumberPaymentsNotAllowed);
							}
						}
					}

					List<Plan> plan = null;

					// This total includes the open fee; the advance must stay below it.
					long totalAmount = ClaConfiguration.getTotalTransaction();

					String advance = layawayType.getAdvance();

					boolean automaticAdvance = LayawayHelper.isAutomaticAdvance(layawayType);

					long amount, minAdvance = 0L;

					openFeeAmount = LayawayHelper.getTotalOpenFeeAmount();

					Log.group(getClass()).info("Total layaway Amount=" + totalAmount + ", advance=" + advance);

					if (automaticAdvance)
					{
						// The minimum is the total split evenly over the payments and rounded: a
						// total of 10000 over 3 payments gives 3333.
						minAdvance = Math.round((double) totalAmount / payments);
						amount = DataEntry.selectAdvance(layawayType, totalAmount, minAdvance);
					}
					else
					{
						// the advance is computed without the open fee; a percentage advance then adds the open fee back
						minAdvance = LayawayHelper.toNumeric(advance, (totalAmount - openFeeAmount));
						// With a total of 10500 and an open fee of 500, a percentage advance is
						// taken of 10000 and then 500 is added; other advances get no open fee
						// added.
						if (advance.charAt(0) == '%')
							minAdvance += openFeeAmount;
						amount = DataEntry.selectAdvance(layawayType, totalAmount, minAdvance);
					}

					Log.group(getClass()).info("MinAdvance: " + minAdvance);
					Log.group(getClass()).info("Amount: " + amount);
					Log.group(getClass()).info("TotalAmount: " + totalAmount);

					// The advance must be at least the minimum and strictly below the total, so
					// some balance is always left after the advance.
					if (amount < minAdvance)
					{
						return EventResponse.failed(ErrorCode.invalidData(), Config.AdvanceAmountNotAllowed);
					}

					if (amount >= totalAmount)
					{
						return EventResponse.failed(ErrorCode.invalidData(), Config.AdvanceAmountNotAllowed);
					}

					// The plan is built from the chosen advance. An empty plan, or the operator
					// rejecting it in showPlan, fails the total.
					plan = LayawayHelper.createPlan(payments, amount, layawayType.getDaysBetweenPayments());

					if (plan == null || plan.size() <= 0 || !DataEntry.showPlan(layawayType, plan))
					{
						return EventResponse.failed(ErrorCode.invalidData(), Config.ErrorCreatingPaymentPlanMessage);
					}

					// Plan, total and minimum advance are stored only on success, so a rejected
					// total leaves their earlier values in place.
					this.plan = plan;
					this.totalAmount = totalAmount;
					this.minAdvance = minAdvance;

					items = LayawayHelper.createItems("LAYORD");

					// The device transaction is written, cancelled and disabled before the sale is
					// totalled at the advance amount rather than the full total.
					runtime.dp.writeICDInformation();
					runtime.dp.cancelTransaction();
					runtime.dp.disableThisTransaction();

					runtime.transaction.total(amount, false);

					// A positive location validation code asks how many location vouchers to issue
					// and records the count on the transaction and in the request data.
					if (Config.ValidationCodeCreateLocation > 0)
					{
						nbrOfLocations = DataEntry.selectLocationVouchers();

						runtime.transaction.replaceDataEntryValue("LOCVOU", Integer.toString(nbrOfLocations));
						additionalData.add(new Data("LOCVOU", Integer.toString(nbrOfLocations)));
					}
					else
					{
						nbrOfLocations = 0;
					}

					return EventResponse.ok();
				}

			}
			catch (Exception e)
			{
				Log.stackTrace(Level.ERROR, getClass(), e);
			}

			return EventResponse.failed(ErrorCode.invalidData(), Config.ErrorCreatingPaymentPlanMessage);
		}

		if (event == ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS)
		{
			@SuppressWarnings("unchecked")
			List<com.norsarel.asr.Item> ts = (List<com.norsarel.asr.Item>) value;

			// Each time this event fires, it takes a new number from the persistent sequence.
			request = LayawayHelper.createRequest(layawayType, LayawayHelper.createLayawayId(getAndIncrement()), totalAmount, minAdvance, openFeeAmount, plan.size(),
					plan, Config.DeliveryOffset, additionalData, nbrOfLocations);

			if (request == null)
			{
				return EventResponse.failed(ErrorCode.authorizationFailed());
			}

			List<com.norsarel.asr.layaway.json.Tender> tenders = LayawayHelper.createTenders(ts, false);

			RunTime.printData.put("LAYAWAY_REQUEST", request);
			RunTime.printData.put("LAYAWAY_ID", Long.toString(request.getLayawayId()));
			RunTime.printData.put("LAYAWAY_TENDERS", tenders);
			RunTime.printData.put("LAYAWAY_PLAN", plan);
			RunTime.printData.put("LAYAWAY_ITEMS", items);
			RunTime.printData.put("LAYAWAY_COUNT", nbrOfLocations);

			LayawayHelper.addVoucher(operation);

			if (Config.ValidationCodeCreateLocation > 0)
			{
				// Adds one temporary validation per location voucher, indexed from 1 up to the
				// chosen count.
				for (int i = 0; i < nbrOfLocations; i++)
				{
					com.norsarel.asr.Item item = com.norsarel.asr.Item.create();

					item.addDataEntryValue(new InputResult("INDEX", "" + (i + 1)));

					runtime.validationMgr.addTemporaryValidation(Config.ValidationCodeCreateLocation, item, 10);
				}
			}

			// plan.get(0) is safe here because VALIDATE_TOTAL rejects an empty plan.
			LayawayHelper.addDataEntry(request, plan, plan.get(0).getAmount());
		}

		if (event == ActionEvent.ALMOST_COMMITED_TRANSACTION)
		{
			boolean cancel = (boolean) value;

			if (!cancel)
			{
				// Loyalty fields are copied into the request only at commit, after authorization
				// has built it.
				addLoyaltyDataEntry(request);
				
				// Tenders are read again from the transaction instead of reusing the list passed
				// at authorization.
				List<com.norsarel.asr.Tender> ts = runtime.transaction.getTenders();
				List<com.norsarel.asr.layaway.json.Tender> tenders = LayawayHelper.createTenders(LayawayHelper.toTenderList(ts),
						false);

				connection.safCreate(request, tenders, items, plan, Location.create(nbrOfLocations));
			}
		}

		return EventResponse.ok();
	}

	/**
	 * Copies one transaction data entry into the request field's additional data, skipping null or
	 * empty values.
	 */
	private void addTransactionDataEntry(String de)
	{
		String value = RunTime.get().transaction.getDataEntry(de);
		
		if(value != null && !value.isEmpty())
		{
			request.addAdditionalData(de, value);	
		}
	}
	
	private void addLoyaltyDataEntry(LayawayRequest request)
	{		
		// The loyalty fields are copied only when the loyalty action is registered; otherwise the
		// request carries no loyalty data.
		if(Action.get(ActionLoyalty.class) != null)
		{
			addTransactionDataEntry("LOYDTY");
			addTransactionDataEntry("LOYDNM");
			addTransactionDataEntry("LOYTAR");
			addTransactionDataEntry("LOYMOD");
			addTransactionDataEntry("LOYLVL");
			addTransactionDataEntry("LOYIMO");
			addTransactionDataEntry("LOYNAM");
			addTransactionDataEntry("LOYSUR");
			addTransactionDataEntry(ActionLoyalty.LOYALTY_EMAIL_ENTRY_ID);
			addTransactionDataEntry(ActionLoyalty.LOYALTY_CITY_ENTRY_ID);
			addTransactionDataEntry(ActionLoyalty.LOYALTY_STATE_ENTRY_ID);
			addTransactionDataEntry(ActionLoyalty.LOYALTY_MOBIL_ENTRY_ID);
			addTransactionDataEntry(ActionLoyalty.LOYALTY_PHONE_ENTRY_ID);
			addTransactionDataEntry(ActionLoyalty.LOYALTY_DISTRICT_ENTRY_ID);
			addTransactionDataEntry(ActionLoyalty.LOYALTY_STREET_NAME_ENTRY_ID);
			addTransactionDataEntry(ActionLoyalty.LOYALTY_STREET_NUMBER_ENTRY_ID);
			addTransactionDataEntry(ActionLoyalty.LOYALTY_APARTMENT_NUMBER_ENTRY_ID);
			addTransactionDataEntry(ActionLoyalty.LOYALTY_ZIPCODE_ENTRY_ID);
			addTransactionDataEntry(ActionLoyalty.LOYALTY_THIRDNAME_ENTRY_ID);
			
		}
	}
	
	/**
	 * Sums quantities over the transaction's clean items for the MaxItems check.
	 */
	private int getTotalItemCount()
	{
		int t = 0;

		for (Object i : RunTime.get().transaction.getCleanItems())
		{
			com.norsarel.asr.Item item = (com.norsarel.asr.Item) i;

			t += item.getQty();
		}

		return t;
	}

	/**
	 * Returns the stored sequence and saves the next value modulo 10000; values above the
	 * padded-nines limit restart at 1. A stored 42 returns 42 and saves 43, and a stored 9999
	 * returns 9999 and saves 0.
	 */
	public static long getAndIncrement()
	{
		int sec = map.getAsInt(P_SECUENCE);

		if (sec > Util.parseInt(Util.padLeft("", 4, '9')))
		{
			sec = 1;
		}

		int sequenceMask = (int) Math.pow(10, 4);

		map.set(P_SECUENCE, (sec + 1) % sequenceMask);

		return sec;
	}

	@Override
	public Layaway getLayaway()
	{
		return layaway;
	}

	/**
	 * Appends every entry of the map to the request data; repeated keys are added again, not
	 * merged.
	 */
	public void putAllAdditionalData(Map<String, String> map)
	{
		for (Map.Entry<String, String> e : map.entrySet())
		{
			additionalData.add(new Data(e.getKey(), e.getValue()));
		}
	}

	@Override
	public boolean isMiscTransaction()
	{
		// True only while the running transaction has this operation's configured misc subcode.
		return RunTime.get().transaction.isMiscTransactionType(Config.getConfig(operation).miscSubCode);
	}

	@Override
	public boolean isMiscVoidTransaction()
	{
		return isMiscTransaction() && ClaConfiguration.isMiscVoidTransaction();
	}

}
