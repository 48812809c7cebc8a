package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;

import java.io.Serializable;
import java.net.URL;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

/**
 * Loyalty member entry: the member (id type and number, optional card) is queried in the CEM
 * loyalty service through the connection LoyaltyFactory picks; the answer becomes the DP member
 * of the transaction and its customer data go to the transaction data entries. Members not found
 * may be created. action0 enters the member.
 */
public class ActionLoyalty extends ActionStub implements IEventListener, IPropertyListener
{
	public static final String LOYALTY_THIRDNAME_ENTRY_ID = "LOYTNM";
	public static final String LOYALTY_EMAIL_ENTRY_ID = "LOYEML";
	public static final String LOYALTY_PHONE_ENTRY_ID = "LOYPHO";
	public static final String LOYALTY_MOBIL_ENTRY_ID = "LOYMOB";
	public static final String LOYALTY_CITY_ENTRY_ID = "LOYCIT";
	public static final String LOYALTY_STATE_ENTRY_ID = "LOYSTA";
	public static final String LOYALTY_DISTRICT_ENTRY_ID = "LOYDIS";
	public static final String LOYALTY_STREET_NAME_ENTRY_ID = "LOYSTN";
	public static final String LOYALTY_STREET_NUMBER_ENTRY_ID = "LOYSNU";
	public static final String LOYALTY_APARTMENT_NUMBER_ENTRY_ID = "LOYAPN";
	public static final String LOYALTY_ZIPCODE_ENTRY_ID = "LOYZIP";

	private static final QName SERVICE = new QName("http://loyalty.cem.norsarel.com", "Loyalty");

	/**
	 * Serializable connection used for the points updates stored and forwarded by the
	 * authorization service; the service connection is made when the update is sent.
	 */
	public static class LoyaltyConnection implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final String url;

		LoyaltyConnection(String url)
		{
			this.url = url;
		}

		/**
		 * Updates the points of the member; null when the service failed, so an update sent by
		 * store-and-forward is kept and sent again.
		 */
		public ILoyaltyConnection.IOperationResponse LoyaltyAndPointsUpdate(Integer idType, String idNumber,
				Integer cashPoints, ILoyaltyConnection.IPromoVarsData promoVars, String cashier, String cardNumber,
				String trxType, String date, String branch, String pos, String sequence, Integer points,
				Integer redeemedPoints, String originalDate, String originalBranch, String originalPos,
				String originalSequence, ILoyaltyConnection.ICustomerPromotions customerPromotions)
		{
			ILoyaltyConnection connection = connect(url);

			if (connection == null)
				return null;

			String type = idType == null ? null : idType.toString();
			ILoyaltyConnection.IOperationResponse response;

			Log.group(ActionLoyalty.class).info("Points update " + type + "/" + idNumber + " " + trxType
					+ " " + date + " " + pos + "/" + sequence + " cashier " + cashier + " points " + cashPoints);

			// The service takes id type and number, points, promo vars, cashier, card, type of
			// transaction, date, branch, pos, sequence, points, redeemed points, original movement.
			try
			{
				if (customerPromotions != null)
					response = connection.loyaltyAndPointsUpdateCustomerPromotions(idType, idNumber, cashPoints,
							promoVars, cashier, cardNumber, trxType, date, branch, pos, sequence, points, redeemedPoints,
							originalDate, originalBranch, originalPos, originalSequence, customerPromotions);
				else
					response = connection.loyaltyAndPointsUpdate(idType, idNumber, cashPoints, promoVars, cashier,
							cardNumber, trxType, date, branch, pos, sequence, points, redeemedPoints, originalDate,
							originalBranch, originalPos, originalSequence);
			}
			catch (RuntimeException e)
			{
				Log.stackTrace(Level.ERROR, ActionLoyalty.class, "Points update failed", e);
				return null;
			}

			if (response == null || response.getErrorCode() == null || response.getErrorCode().intValue() != 0)
			{
				Log.group(ActionLoyalty.class).error("Points update failed: "
						+ (response == null ? "no answer" : value(response.getErrorMessage())));
				return null;
			}

			return response;
		}
	}

	/** Loyalty service URL ("/simulator" path: simulator). */
	private String configUrl = "";

	/** Data entry asking TYPE, CODE and optionally NRTARJ of the member, 0 for none. */
	private int configDataEntry = 0;

	/** Data entry with the data of a new member (name, surname, email, phone ...), 0 for none. */
	private int configAddCustomerDataEntry = 0;

	private boolean configCreateLoyaltyWhenNotExist = false;

	/** The member is asked at the total when none was entered. */
	private boolean configAskCustomerAtTotal = false;

	private String configNotFoundMessage = null;

	private boolean askCustomer = false;

	private boolean offline = false;

	private boolean enteredInTran = false;

	private int loyaltyIdType = 0;

	private String loyaltyIdNumber = null;

	private String loyaltyCardNumber = null;

	private String clientName = null;

	private String clientSurName = null;

	/** Points of the member when entered; the promotions' member update tells the points earned. */
	private long enteredPoints = 0;

	public ActionLoyalty()
	{
	}

	private static String value(JAXBElement<String> element)
	{
		return element == null || element.getValue() == null ? null : element.getValue().trim();
	}

	private static ILoyaltyConnection connect(String url)
	{
		try
		{
			return LoyaltyFactory.connect(new URL(url), SERVICE);
		}
		catch (Exception e)
		{
			Log.stackTrace(Level.ERROR, ActionLoyalty.class, "Loyalty service not available " + url, e);
			return null;
		}
	}

	/** Connection object for the points updates of the loyalty tenders. */
	public Object getLoyaltyConnection()
	{
		return new LoyaltyConnection(configUrl);
	}

	/**
	 * Queries the member; null when the service cannot be reached (offline).
	 */
	public ILoyaltyConnection.ILoyaltyQueryResponse queryLoyalty(Integer type, String code, String cardNumber)
	{
		ILoyaltyConnection connection = connect(configUrl);

		offline = connection == null;

		if (offline)
			return null;

		String cashier = String.valueOf(RunTime.get().terminal.getEmployeeNumber());

		try
		{
			return connection.loyaltyQueryWithCashierCardNum(type, code, cashier, cardNumber);
		}
		catch (RuntimeException e)
		{
			Log.stackTrace(Level.ERROR, getClass(), "Loyalty query failed", e);
			offline = true;
			return null;
		}
	}

	/**
	 * Queries the member and, when found, makes it the member of the transaction.
	 */
	public void queryLoyaltyAndSetResponse(Integer type, String code, Object cardNumber, Object unused)
	{
		ILoyaltyConnection.ILoyaltyQueryResponse response =
			queryLoyalty(type, code, cardNumber == null ? null : cardNumber.toString());

		if (response != null && response.getErrorCode() != null && response.getErrorCode().intValue() == 0)
			setResponse(RunTime.get(), type.intValue(), code, cardNumber == null ? null : cardNumber.toString(), response);
	}

	/** Member of the answer: DP member, transaction data entries, display. */
	private void setResponse(RunTime runtime, int type, String code, String cardNumber,
			ILoyaltyConnection.ILoyaltyQueryResponse response)
	{
		loyaltyIdType = type;
		loyaltyIdNumber = code;
		loyaltyCardNumber = cardNumber != null ? cardNumber : value(response.getDbCardNumber());
		clientName = value(response.getName());
		clientSurName = value(response.getSurname());
		enteredInTran = true;

		DPMember member = new DPMember();
		member.setID(value(response.getId()) != null ? value(response.getId()) : code);
		member.setAccountID(code);
		member.setFirstName(clientName == null ? "" : clientName);
		member.setLastName(clientSurName == null ? "" : clientSurName);
		member.setOffline(false);

		enteredPoints = response.getPoints() != null ? response.getPoints().longValue() : 0;

		if (response.getPoints() != null)
			member.setNetPoints(response.getPoints().longValue());

		if (response.getLevel() != null)
			member.setLevel(response.getLevel().intValue());

		ILoyaltyConnection.IPromoVarsData vars = response.getPromoVarsData();

		if (vars != null && vars.getPromoVarData() != null)
		{
			List<ILoyaltyConnection.IPromoVarData> list = vars.getPromoVarData();

			for (int ind = 0; ind < list.size(); ind++)
			{
				ILoyaltyConnection.IPromoVarData var = list.get(ind);

				if (var.getPromoVar() != null && var.getValue() != null)
					member.setPromoVar(var.getPromoVar().intValue(), var.getValue().longValue(), "Loyalty");
			}
		}

		runtime.dp.setDPMember(member);

		Transaction trx = runtime.transaction;
		trx.replaceDataEntryValue("TYPE", String.valueOf(type));
		trx.replaceDataEntryValue("CODE", code);

		if (loyaltyCardNumber != null)
			trx.replaceDataEntryValue("NRTARJ", loyaltyCardNumber);

		entry(trx, LOYALTY_THIRDNAME_ENTRY_ID, response.getThirdName());
		entry(trx, LOYALTY_EMAIL_ENTRY_ID, response.getEmail());
		entry(trx, LOYALTY_PHONE_ENTRY_ID, response.getPhone());
		entry(trx, LOYALTY_MOBIL_ENTRY_ID, response.getMobile());
		entry(trx, LOYALTY_CITY_ENTRY_ID, response.getCity());
		entry(trx, LOYALTY_STATE_ENTRY_ID, response.getState());
		entry(trx, LOYALTY_DISTRICT_ENTRY_ID, response.getDistrict());
		entry(trx, LOYALTY_STREET_NAME_ENTRY_ID, response.getStreetName());
		entry(trx, LOYALTY_STREET_NUMBER_ENTRY_ID, response.getStreetNumber());
		entry(trx, LOYALTY_APARTMENT_NUMBER_ENTRY_ID, response.getApartmentNumber());
		entry(trx, LOYALTY_ZIPCODE_ENTRY_ID, response.getZipCode());

		tra.stat = 1;

		if (response.getPoints() != null)
			showPoints(response.getPoints().intValue());

		cusLine.init((clientName == null ? "" : clientName) + " " + (clientSurName == null ? "" : clientSurName))
			.show(IGdPos.DSP_DISPLAY_12);

		Log.group(getClass()).info("Loyalty member " + type + "/" + code + " " + clientName + " points " + enteredPoints);
	}

	private static void entry(Transaction trx, String id, JAXBElement<String> element)
	{
		String text = value(element);

		if (text != null && text.length() > 0)
			trx.replaceDataEntryValue(id, text);
	}

	/**
	 * Member entry with the configured data entry (TYPE, CODE, NRTARJ).
	 */
	public ErrorCode enterLoyalty(RunTime runtime)
	{
		if (configDataEntry < 1 || runtime.dataEntryMgr.getDataEntry(configDataEntry) == null)
			return ErrorCode.unavailable();

		IDataEntryReceptor rec = runtime.dataEntryMgr.getDataEntry(configDataEntry).execute();

		if (rec == null)
			return ErrorCode.createNoMessage();

		return enterLoyalty(runtime, rec.getDataEntry("CODE"), rec.getDataEntryAsInt("TYPE", 0),
				rec.getDataEntry("NRTARJ"), true);
	}

	/**
	 * Member entry: queries the member and makes it the member of the transaction. An error is
	 * shown when showError is set.
	 */
	public ErrorCode enterLoyalty(RunTime runtime, String code, int type, Object cardNumber, boolean showError)
	{
		if (code == null || code.trim().length() == 0)
			return ErrorCode.invalidData();

		String card = cardNumber == null || cardNumber.toString().trim().length() == 0 ? null : cardNumber.toString().trim();
		ILoyaltyConnection.ILoyaltyQueryResponse response = queryLoyalty(new Integer(type), code.trim(), card);

		if (response == null)
		{
			if (showError)
				runtime.panel.clearLink(Mnemo.getInfo(ErrorCode.lanOffLine().getCode()), 1);

			return ErrorCode.createNoMessage();
		}

		if (response.getErrorCode() == null || response.getErrorCode().intValue() != 0)
		{
			if (showError)
			{
				String message = value(response.getErrorMessage());

				if (message == null || message.length() == 0)
					message = configNotFoundMessage != null ? configNotFoundMessage
						: Mnemo.getInfo(ErrorCode.invalidData().getCode());

				runtime.panel.clearLink(message, 1);
			}

			return ErrorCode.createNoMessage();
		}

		setResponse(runtime, type, code.trim(), card, response);
		return ErrorCode.ok();
	}

	/**
	 * Creates the member in the loyalty service with the data of the configured data entry and
	 * enters it. A null code or type comes from the same data entry (CODE, TYPE).
	 */
	public boolean addLoyaltyCustomer(String code, Integer type)
	{
		RunTime runtime = RunTime.get();
		IDataEntryReceptor rec = null;

		if (configAddCustomerDataEntry > 0 && runtime.dataEntryMgr.getDataEntry(configAddCustomerDataEntry) != null)
		{
			rec = runtime.dataEntryMgr.getDataEntry(configAddCustomerDataEntry).execute();

			if (rec == null)
				return false;
		}

		if (code == null && rec != null)
			code = rec.getDataEntry("CODE");

		if (type == null && rec != null)
			type = new Integer(rec.getDataEntryAsInt("TYPE", 0));

		if (code == null || type == null)
			return false;

		ILoyaltyConnection connection = connect(configUrl);

		if (connection == null)
		{
			offline = true;
			return false;
		}

		// The service enrols a member through its customer record (one element per field).
		StringBuilder xml = new StringBuilder("<customer>");
		String[][] fields = { { "NRTARJ", "cardNumber" }, { "NAME", "name" }, { "SURNAM", "surname" },
				{ "EMAIL", "email" }, { "PHONE", "phone" }, { "BIRTH", "birthdate" }, { "GENDER", "gender" },
				{ "DISTRI", "district" }, { "CITY", "city" } };

		for (int ind = 0; rec != null && ind < fields.length; ind++)
		{
			String text = rec.getDataEntry(fields[ind][0]);

			if (text != null && text.trim().length() > 0)
				xml.append('<').append(fields[ind][1]).append('>')
					.append(text.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(fields[ind][1]).append('>');
		}

		ILoyaltyConnection.IUpdateLoyaltyResponse response = connection.updateLoyaltyCustomer(code, type,
				xml.append("</customer>").toString());

		if (response == null || response.getErrorCode() != 0)
		{
			runtime.panel.clearLink(Mnemo.getInfo(ErrorCode.unavailable().getCode()), 1);
			return false;
		}

		return enterLoyalty(runtime, code, type.intValue(), null, true).isOk();
	}

	public boolean getCreateLoyaltyWhenNotExist()
	{
		return configCreateLoyaltyWhenNotExist;
	}

	public String getLoyaltyClientName()
	{
		return clientName;
	}

	public String getLoyaltyClientSurName()
	{
		return clientSurName;
	}

	public String getLoyaltyIdNumber()
	{
		return loyaltyIdNumber;
	}

	public int getLoyaltyIdType()
	{
		return loyaltyIdType;
	}

	public boolean isLoyaltyAlreadyEnteredInTran()
	{
		return enteredInTran;
	}

	public boolean isOffline()
	{
		return offline;
	}

	public void setAskCustomer(boolean askCustomer)
	{
		this.askCustomer = askCustomer;
	}

	/**
	 * Member entry key: the configured data entry, or the member number in the input with id
	 * type spec.
	 */
	@Override
	public ErrorCode action0(Event event, RunTime runtime, int spec)
	{
		if (enteredInTran)
			return ErrorCode.inputError();

		// The member number is kept before the query: its message (clearLink) resets the input.
		String number = input.getNum() > 0 ? input.pb : null;

		ErrorCode sts = number != null
			? enterLoyalty(runtime, number, spec, null, true)
			: enterLoyalty(runtime);

		if (sts.isFailed() && configCreateLoyaltyWhenNotExist && !offline && number != null)
			return addLoyaltyCustomer(number.trim(), new Integer(spec)) ? ErrorCode.ok() : sts;

		if (sts.isFailed())
			event.setGotoAlter();
		else
			event.setGotoNext();

		return sts.isFailed() ? sts : ErrorCode.ok();
	}

	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value)
	{
		if (event == ActionEvent.INIT_POS)
			runtime.dp.addPropertyListener(this);

		if (event == ActionEvent.BEGIN_TRANSACTION || event == ActionEvent.FINALIZED_TRANSACTION
				|| event == ActionEvent.TRX_CLEAR)
		{
			enteredInTran = false;
			loyaltyIdType = 0;
			loyaltyIdNumber = null;
			loyaltyCardNumber = null;
			clientName = null;
			clientSurName = null;
			askCustomer = configAskCustomerAtTotal;
		}

		if (event == ActionEvent.BEGIN_TOTAL_1 && askCustomer && !enteredInTran)
		{
			askCustomer = false;
			ErrorCode sts = enterLoyalty(runtime);

			if (sts.isFailed() && configCreateLoyaltyWhenNotExist && !offline)
				addLoyaltyCustomer(null, null);
		}

		return null;
	}

	/**
	 * The member update of the promotions at the end of the sale: the points earned (less those
	 * redeemed in the sale) go to the member's account. When the service fails they are not
	 * booked; the failure is logged and the update is not sent again.
	 */
	public void onPropertyEvent(Object source, String name, Object value)
	{
		if (!name.equals("DP.memberUpdate") || !enteredInTran || !(value instanceof DPMember))
			return;

		long earned = ((DPMember) value).getNetPoints() - enteredPoints;

		if (earned == 0)
			return;

		RunTime runtime = RunTime.get();
		String sequence = String.valueOf(runtime.terminal.getTransactionNumber()) + "200";

		if (new LoyaltyConnection(configUrl).LoyaltyAndPointsUpdate(new Integer(loyaltyIdType), loyaltyIdNumber,
				new Integer((int) earned), LoyaltyFactory.createPromoVarsData(),
				String.valueOf(runtime.terminal.getEmployeeNumber()), loyaltyCardNumber, "sale",
				Mask.applyYYMMDDDateMask(runtime.terminal.getDate(), "yyyy-mm-dd"),
				String.valueOf(runtime.terminal.getStoreNumber()), String.valueOf(runtime.terminal.getTerminalNumber()),
				sequence, new Integer((int) earned), new Integer(0), null, null, null, null, null) != null)
			Log.group(getClass()).info("Loyalty member " + loyaltyIdType + "/" + loyaltyIdNumber + " earns " + earned);
	}

	public void configure(String name, Attributes attrs)
	{
	}

	public void configure(String name, Attributes attrs, String elementValue)
	{
		if (name.equals("Url"))
			configUrl = elementValue.trim();
		else if (name.equals("DataEntryId"))
			configDataEntry = Integer.parseInt(elementValue.trim());
		else if (name.equals("AddCustomerDataEntryId"))
			configAddCustomerDataEntry = Integer.parseInt(elementValue.trim());
		else if (name.equals("CreateLoyaltyWhenNotExist"))
			configCreateLoyaltyWhenNotExist = elementValue.trim().equalsIgnoreCase("true");
		else if (name.equals("AskCustomerAtTotal"))
			configAskCustomerAtTotal = elementValue.trim().equalsIgnoreCase("true");
		else if (name.equals("NotFoundMessage"))
			configNotFoundMessage = elementValue;
		else if (name.equals("LoyaltyClientVersion"))
			LoyaltyFactory.create(LoyaltyFactory.Version.valueOf(elementValue.trim()));
	}
}
