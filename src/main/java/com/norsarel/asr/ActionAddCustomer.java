/*
 * Collects a new customer's data through configured data-entry prompts inside a miscellaneous
 * transaction and writes the values into that transaction. It then rewrites the fixed-width C1 to
 * C7 records of the customer table and, if configured, queues an addInvoiceCustomer call to CEM
 * through the store-and-forward authorization service. configure must run first, because it builds
 * the field list and settings from XML elements. action0 then runs the steps in order:
 * askCustomer, writeIDC, writeCustomerTable, addToCem, then it closes the transaction.
 * writeIDCfromCEM is a second entry point that fills the same entries from a CustomerCla. The
 * field originalAddress is shared state set by writeIDC and read by addToCem.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.Serializable;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

public class ActionAddCustomer extends ActionStub implements IEventAction, IPOSConfigure
	{
	/**
	 * Holds one field per matching configure element, in the order the elements appear. That order
	 * drives the prompt order, the journal lines and the order in which values are added to the
	 * transaction.
	 */
	private List<FieldCustomerDataEntry> fieldsCustomer = new ArrayList<FieldCustomerDataEntry>();

	/**
	 * These ids are the keys for transaction data entries. replaceAllDataEntry also looks for some
	 * of them as literal text in the address template.
	 */
	private static final String CUSTOMER_CODE = "CUCODE";
	private static final String CUSTOMER_NAME = "CUNAME";
	private static final String CUSTOMER_NAME2 = "CUNAM2";
	private static final String CUSTOMER_ADDRESS = "CUADDR";
	private static final String CUSTOMER_STREET_NUMBER = "CUSTNM";
	private static final String CUSTOMER_APARTMENT_NUMBER = "CUAPNM";
	private static final String CUSTOMER_DISTRICT = "CUDIST";
	private static final String CUSTOMER_CITY = "CUCITY";
	private static final String CUSTOMER_STATE = "CUSTAT";
	private static final String CUSTOMER_ZIP_CODE = "CUZIPC";
	private static final String CUSTOMER_TAX_PAYER_CONDITION = "CUTAXP";
	private static final String CUSTOMER_DOCUMENT_TYPE = "CUDOCT";
	private static final String CUSTOMER_DOCUMENT_NUMBER = "CUDOCN";
	private static final String CUSTOMER_TAX_PAYER_TYPE = "CUTAXT";
	private static final String CUSTOMER_SUBMIT_DOCUMENT_TYPE = "CUSUDT";
	private static final String CUSTOMER_MAIL = "CUMAIL";
	private static final String CUSTOMER_CHARGE_ACCOUNT = "CUCHAC";
	
	/**
	 * Id of the data entry run after all fields. Its result alone decides whether the transaction
	 * is closed or cancelled.
	 */
	private int customerConfirmation;
	/**
	 * Zero means each field prompts on its own. Any other value is the id of one data entry that
	 * fills an Item, and every field then reads its value from that Item.
	 */
	private int configMultipleDataEntry;
	private boolean configAddToCem;
	private String configUrlCem;
    private String configCustomerAddressConcat;
	
	/**
	 * Holds the address as typed, before writeIDC may replace CUADDR with the concatenated form.
	 * addToCem sends this value as streetName, so writeIDC must run before it.
	 */
	private String originalAddress;

	@Override
	public ErrorCode action0(Event dataEvent, RunTime env, int param)
		{
		LoyaltyFactory.create(null);
		
		// If the customer is declined, the transaction is cancelled, but ok is still returned, so
		// the caller sees success either way.
		env.transaction.startMiscTransaction(215, "13", false, false);
		if ( askCustomer(env) )
			{
			// writeIDC must run first. The records built in writeCustomerTable read the possibly
			// concatenated address from the transaction, and addToCem reads originalAddress.
			writeIDC(env);
			writeCustomerTable(env);
			if ( configAddToCem )
				{
				addToCem(env);
				}
			env.transaction.closeMiscTransaction(0);
			}
		else
			{
			env.transaction.cancelTransaction();
			}
		return ErrorCode.ok();
		}


	private void addToCem(RunTime env)
		{
		try
			{
			String inNs = "http://loyalty.cem.norsarel.com/xsd";
			// Integer.valueOf throws NumberFormatException if the document type entry is empty or
			// not numeric. The catch below then shows the panel error message.
			Integer idType = Integer.valueOf(env.transaction.getDataEntry(CUSTOMER_DOCUMENT_TYPE));
			String idNumber = env.transaction.getDataEntry("CUDOCN");
			
			// When no document number was entered, the customer code is used as the id instead.
			if (idNumber.length() == 0 )
				{
				idNumber = env.transaction.getDataEntry("CUCODE");
				}
			
			ILoyaltyConnection.IInvoiceCustomerQueryResponse customerData = LoyaltyFactory.createInvoiceCustomerQueryResponse();
			customerData.setTradeName(new JAXBElement<String>(new QName(inNs, "tradeName"), String.class, env.transaction.getDataEntry("CUNAME")));
			customerData.setStreetName(new JAXBElement<String>(new QName(inNs, "streetName"), String.class, originalAddress));
			customerData.setStreetNumber(new JAXBElement<String>(new QName(inNs, "streetNumber"), String.class, env.transaction.getDataEntry("CUSTNM")));
			customerData.setApartmentNumber(new JAXBElement<String>(new QName(inNs, "apartmentNumber"), String.class, env.transaction.getDataEntry("CUAPNM")));
			// The district element is filled from the CUSTAT entry.
			customerData.setDistrict(new JAXBElement<String>(new QName(inNs, "district"), String.class, env.transaction.getDataEntry("CUSTAT")));
			customerData.setCity(new JAXBElement<String>(new QName(inNs, "city"), String.class, env.transaction.getDataEntry("CUCITY")));
			customerData.setReservedField1(new JAXBElement<String>(new QName(inNs, "reservedField1"), String.class, env.transaction.getDataEntry("CUNAM2")));
			// A missing or non-numeric entry reads as 0, so only the value 1 marks the dispatch
			// guide.
			if ( env.transaction.getDataEntryAsInt(CUSTOMER_SUBMIT_DOCUMENT_TYPE, 0) == 1 )
				{
				customerData.setDispatchGuide((short)1);
				}

			// A false result means the store-and-forward authorization did not report success. The
			// operator sees the message on the panel and it is logged as an error.
			boolean ok = addToCem(env, idType, idNumber, customerData);
			
			if ( !ok )
				{
				String msg = "Error en conexión con CEM, intentará luego";
				env.panel.clearLink(msg, 1);
				Log.group(getClass()).error(msg);
				}
			
			
		} catch (RuntimeException e)
			{
			env.panel.clearLink("Error al cargar cliente en CEM", 1);
			Log.stackTrace(Level.ERROR, getClass(), e);
			}
		}

	/**
	 * Opens its own miscellaneous transaction and fills the entries from the customer object. Text
	 * values are cut to 28 characters; the document number is added as given. It skips writeIDC,
	 * so no address concatenation happens and originalAddress is left unchanged. It then rewrites
	 * the table records and closes the transaction.
	 */
	void writeIDCfromCEM(RunTime env, CustomerCla customer)
		{
		env.transaction.startMiscTransaction(215, "13", false, false);
		env.transaction.addDataEntryValue(new InputResult(CUSTOMER_NAME, trimToDataEntryLegth(customer.getName())));
		env.transaction.addDataEntryValue(new InputResult(CUSTOMER_CODE, trimToDataEntryLegth(customer.getNumber())));
		env.transaction.addDataEntryValue(new InputResult(CUSTOMER_NAME2, trimToDataEntryLegth(customer.getCompany())));
		env.transaction.addDataEntryValue(new InputResult(CUSTOMER_ADDRESS, trimToDataEntryLegth(customer.getAddress())));
		env.transaction.addDataEntryValue(new InputResult(CUSTOMER_CITY, trimToDataEntryLegth(customer.getCity())));
		env.transaction.addDataEntryValue(new InputResult(CUSTOMER_STATE, trimToDataEntryLegth(customer.getDistrict())));
		env.transaction.addDataEntryValue(new InputResult(CUSTOMER_DOCUMENT_TYPE, Integer.valueOf(customer.getDocumentType())));
		env.transaction.addDataEntryValue(new InputResult(CUSTOMER_DOCUMENT_NUMBER, customer.getDocumentNumber()));
		env.transaction.addDataEntryValue(new InputResult(CUSTOMER_TAX_PAYER_TYPE, Integer.valueOf(customer.getTaxPayerType())));
		env.transaction.addDataEntryValue(new InputResult(CUSTOMER_MAIL, trimToDataEntryLegth(customer.getMail())));
		env.transaction.addDataEntryValue(new InputResult(CUSTOMER_CHARGE_ACCOUNT, Integer.valueOf(customer.getChargeAccount())));
		
		writeCustomerTable(env);
		env.transaction.closeMiscTransaction(0);
		}

	/**
	 * A null input becomes an empty string. Other input is trimmed, then cut to 28 characters, so
	 * a 35-character name keeps only its first 28.
	 */
	private String trimToDataEntryLegth(String text)
		{
		text = text != null ? text.trim() : "";
		if ( text.length() > 28 )
			{
			text = text.substring(0, 28);
			}
		return text;
		}
	
	/**
	 * Wraps the call as a reflective Method on a serializable CustomerConnection so the
	 * authorization service can store and forward it. The message goes in the third of three
	 * "Customer" slots and the first two are null. The method returns whatever authorizeSaf
	 * reports.
	 */
	boolean addToCem(RunTime env, Integer idType, String idNumber, ILoyaltyConnection.IInvoiceCustomerQueryResponse customerData)
		{
		// A malformed URL is only logged by the constructor and leaves url null, which connect
		// later passes on.
		CustomerConnection connection = new CustomerConnection(configUrlCem);
		Class[] argsType = new Class[] {Integer.class, String.class, ILoyaltyConnection.IInvoiceCustomerQueryResponse.class};
		Object[] args = new Object[] {idType, idNumber, customerData};
		Object[] message = new Object[] {new MethodConnection.Method(CustomerConnection.class, "addInvoiceCustomer", connection, argsType, args)};
		
		return env.authoService.authorizeSaf(env, new String[] {"Customer", "Customer", "Customer"}, new Object[][] {
			null,
			null,
			message});
		}

	/**
	 * Follows the same pattern as addToCem. The method name string must match the
	 * CustomerConnection method exactly, including its leading capital letter.
	 */
	boolean updateTradeNameToCem(RunTime env, Integer idType, String idNumber, String tradeName)
		{
		CustomerConnection connection = new CustomerConnection(configUrlCem);
		Class[] argsType = new Class[] {Integer.class, String.class, String.class};
		Object[] args = new Object[] {idType, idNumber, tradeName};
		Object[] message = new Object[] {new MethodConnection.Method(CustomerConnection.class, "UpdateInvoiceCustomerTradeName", connection, argsType, args)};
		
		return env.authoService.authorizeSaf(env, new String[] {"Customer", "Customer", "Customer"}, new Object[][] {
			null,
			null,
			message});
		}

	/**
	 * In per-field mode, any aborted prompt returns false at once, which skips the remaining
	 * fields and the confirmation. Each accepted value is journaled as "prompt:description". In
	 * multiple mode, one entry fills an Item and each field copies its value from it. In both
	 * modes the confirmation entry has the last word.
	 */
	private boolean askCustomer(RunTime env)
		{
		if ( configMultipleDataEntry == 0 )
			{
			for (int i = 0; i < fieldsCustomer.size(); i++)
				{
				FieldCustomerDataEntry field = fieldsCustomer.get(i);
				if ( !field.execute(env) )
					{
					return false;
					}
				env.printJournal(field.getPromp()+":"+field.getFieldValueDescription());
				}
			}
		else
			{
			Item item = Item.create();
			if ( !env.dataEntryMgr.getDataEntry(configMultipleDataEntry).execute(item) )
				{
				return false;
				}
			for (int i = 0; i < fieldsCustomer.size(); i++)
				{
				FieldCustomerDataEntry field = fieldsCustomer.get(i);
				field.setReturnValue(item);
				}
			}
		
		Item item = Item.create();
		return env.dataEntryMgr.getDataEntry(customerConfirmation).execute(item);
		}

	/**
	 * Adds every field value to the transaction and keeps the raw address. If a template is
	 * configured, CUADDR is then replaced with the template after substitution.
	 */
	private void writeIDC(RunTime env)
		{
		for (int i = 0; i < fieldsCustomer.size(); i++)
			{
			FieldCustomerDataEntry fCustomer = fieldsCustomer.get(i);
			env.transaction.addDataEntryValue(new InputResult(fCustomer.getId(), fCustomer.getFieldValue()));
			}
		
		originalAddress = env.transaction.getDataEntry(CUSTOMER_ADDRESS);

		// Example: the template "CUADDR CUSTNM, CUCITY" with address "Main", number "12" and city
		// "Rome" becomes "Main 12, Rome". Ids are substituted in array order, so an id that
		// appears inside an earlier substituted value is also replaced.
		if ( configCustomerAddressConcat != null && configCustomerAddressConcat.length() > 0 )
			{
			String concatAddress = replaceAllDataEntry(env, configCustomerAddressConcat);
			env.transaction.replaceDataEntryValue(new InputResult(CUSTOMER_ADDRESS, concatAddress));
			}
		
		}

	/**
	 * None of the getRecord methods returns null, so every record is passed to
	 * writeCustomerRecord. That method only rewrites records whose key already exists in the
	 * table.
	 */
	private void writeCustomerTable(RunTime env)
		{
		String record = getRecordC1(env);
		if ( record != null )
			{
			writeCustomerRecord(record);
			}
		
		record = getRecordC2(env);
		if ( record != null )
			{
			writeCustomerRecord(record);
			}
		
		record = getRecordC3(env);
		if ( record != null )
			{
			writeCustomerRecord(record);
			}
		
		record = getRecordC4(env);
		if ( record != null )
			{
			writeCustomerRecord(record);
			}
		
		record = getRecordC5(env);
		if ( record != null )
			{
			writeCustomerRecord(record);
			}
		
		record = getRecordC7(env);
		if ( record != null )
			{
			writeCustomerRecord(record);
			}
		}

	/**
	 * The layout is "C1", the code right-aligned in 14 characters, 32 zero characters, then the
	 * name padded to 30. That totals 78 characters when the values fit their widths.
	 */
	private String getRecordC1(RunTime env)
		{
		StringBuffer record = new StringBuffer(80);

		record.append("C1");
		record.append(Util.padLeft(env.transaction.getDataEntry(CUSTOMER_CODE), 14, ' '));
		record.append("00");
		record.append("00");
		record.append("0000");
		record.append("0000");
		record.append("0000");
		record.append("00000000");
		record.append("00000000");
		record.append(Util.pad(env.transaction.getDataEntry(CUSTOMER_NAME), 30, ' ', false));
		
		return record.toString();
		}

	/**
	 * The layout is "C2", the code in 14, "00", the address padded to 30 and the city padded to
	 * 30, for 78 characters. The address here is the concatenated form when a template is
	 * configured.
	 */
	private String getRecordC2(RunTime env)
		{
		StringBuffer record = new StringBuffer(80);
		
		record.append("C2");
		record.append(Util.padLeft(env.transaction.getDataEntry(CUSTOMER_CODE), 14, ' '));
		record.append("00");
		record.append(Util.pad(env.transaction.getDataEntry(CUSTOMER_ADDRESS), 30, ' ', false));
		record.append(Util.pad(env.transaction.getDataEntry(CUSTOMER_CITY), 30, ' ', false));
		
		return record.toString();
		}

	// Replaces each data entry id found in the template with that entry's current value
	private String replaceAllDataEntry(RunTime env, String address)
		{
		String [] dataEntryToReplace = {"CUADDR", "CUAPNM", "CUCITY", "CUDIST", "CUSTAT", "CUSTNM", "CUZIPC"};
		
		for( int i = 0; i < dataEntryToReplace.length; i++ )
			{
			String dataEntryId = dataEntryToReplace[i];
			address = address.replaceAll(dataEntryId, env.transaction.getDataEntry(dataEntryId));
			}
		return address;
		}

	/**
	 * The layout is "C3", the code in 14, "00", the second name in 30, the charge account in a
	 * 1-character slot and 29 blanks, for 78 characters.
	 */
	private String getRecordC3(RunTime env)
		{
		StringBuffer record = new StringBuffer(80);
	
		record.append("C3");
		record.append(Util.padLeft(env.transaction.getDataEntry(CUSTOMER_CODE), 14, ' '));
		record.append("00");
		record.append(Util.pad(env.transaction.getDataEntry(CUSTOMER_NAME2), 30, ' ', false));
		record.append(Util.padLeft(env.transaction.getDataEntry(CUSTOMER_CHARGE_ACCOUNT), 1, ' '));
		record.append(Util.pad(" ", 29, ' ', false));

		return record.toString();
		}

	/**
	 * The tax payer condition and document type are trimmed and zero-padded to 2, so "5" becomes
	 * "05". Four blanks follow, then the document number in 11, the state in 30 and the zip code
	 * in 10.
	 */
	private String getRecordC4(RunTime env)
		{
		StringBuffer record = new StringBuffer(80);
	
		record.append("C4");
		record.append(Util.padLeft(env.transaction.getDataEntry(CUSTOMER_CODE), 14, ' '));
		record.append(Util.padLeft(env.transaction.getDataEntry(CUSTOMER_TAX_PAYER_CONDITION).trim(), 2, '0'));
		record.append(Util.padLeft(env.transaction.getDataEntry(CUSTOMER_DOCUMENT_TYPE).trim(), 2, '0'));
		record.append("    ");
		record.append(Util.pad(env.transaction.getDataEntry(CUSTOMER_DOCUMENT_NUMBER), 11, ' ', false));
		record.append(Util.pad(env.transaction.getDataEntry(CUSTOMER_STATE), 30, ' ', false));
		record.append(Util.pad(env.transaction.getDataEntry(CUSTOMER_ZIP_CODE), 10, ' ', false));
		
		return record.toString();
		}

	/**
	 * After the code come fixed zero blocks and the literal "20991231". The tax payer type
	 * follows, zero-padded to 2.
	 */
	private String getRecordC5(RunTime env)
		{
		StringBuffer record = new StringBuffer(80);
	
		record.append("C5");
		record.append(Util.padLeft(env.transaction.getDataEntry(CUSTOMER_CODE), 14, ' '));
		record.append("0");
		record.append("00");
		record.append("00000000");
		record.append("00000000");
		record.append("0000");
		record.append("00000000");
		record.append("00000000");
		record.append("0000");
		record.append("20991231");
		
		record.append(Util.padLeft(env.transaction.getDataEntry("CUTAXT").trim(), 2, '0'));

		int code = 0;
		// The submit document type is read as a decimal and written as 2 hex digits, so "1" gives
		// "01", "12" gives "0c" and empty gives "00". A non-numeric value throws
		// NumberFormatException.
		String value = env.transaction.getDataEntry(CUSTOMER_SUBMIT_DOCUMENT_TYPE).trim();
		if ( value != null && value.length() > 0)
			{
			code += Integer.parseInt(value);
			}
		
		record.append(Util.padLeft(Integer.toHexString(code), 2, '0'));

		return record.toString();
		}

	/**
	 * The layout is "C7", the code in 14, the mail padded to 50 and 12 blanks, for 78 characters.
	 */
	private String getRecordC7(RunTime env)
		{
		StringBuffer record = new StringBuffer(80);
	
		record.append("C7");
		record.append(Util.padLeft(env.transaction.getDataEntry(CUSTOMER_CODE), 14, ' '));
		record.append(Util.pad(env.transaction.getDataEntry(CUSTOMER_MAIL), 50, ' ', false));
		record.append(Util.pad(" ", 12, ' ', false));

		return record.toString();
		}

	// Rewrites the record only when its key is found in the customer table
	private void writeCustomerRecord(String record)
		{
		// find must come first because it positions io.recno. When the key is not found the method
		// returns without writing, so records are never inserted here. push loads the buffer,
		// rewrite stores it at that record number, and sync follows.
		final HshIo io = Table.lUpdateCLU;
		int iRc = io.find(record.substring(0, io.fixSize));
		if ( iRc < 0 )
			{
			return;
			}
		
		io.push(record);
		io.rewrite(io.recno, 0);
		io.sync();
		}

	/**
	 * Each Customer element adds one field whose data entry id is parsed from the element text, so
	 * non-numeric text throws NumberFormatException. Repeated elements add repeated fields, and
	 * unknown element names are ignored. AddToCem is true only for "true" in any letter case.
	 * LoyaltyClientVersion throws IllegalArgumentException for a name that is not a Version
	 * constant.
	 */
	public void configure(String name, Attributes attrs, String text)
		{
		if (name.equals("CustomerCodeDataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_CODE, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerNameDataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_NAME, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerName2DataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_NAME2, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerAddressDataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_ADDRESS, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerStreetNumberDataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_STREET_NUMBER, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerApartmentNumberDataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_APARTMENT_NUMBER, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerDistrictDataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_DISTRICT, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerCityDataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_CITY, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerStateDataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_STATE, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerZipCodeDataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_ZIP_CODE, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerTaxPayerConditionDataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_TAX_PAYER_CONDITION, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerDocumentTypeDataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_DOCUMENT_TYPE, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerDocumentNumberDataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_DOCUMENT_NUMBER, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerTaxPayerTypeDataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_TAX_PAYER_TYPE, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerMail"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_MAIL, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerChargeAccount"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_CHARGE_ACCOUNT, Integer.parseInt(text)));
			}
		else if (name.equals("CustomerSubmitDocumentDataEntry"))
			{
			fieldsCustomer.add(new FieldCustomerDataEntry(CUSTOMER_SUBMIT_DOCUMENT_TYPE, Integer.parseInt(text)));
			}
		else if ( name.equals("CustomerConfirmationDataEntry"))
			{
			customerConfirmation = Integer.parseInt(text);
			}
		else if ( name.equals("MultipleDataEntry"))
			{
			configMultipleDataEntry = Integer.parseInt(text);
			}
		else if ( name.equals("AddToCem"))
			{
			configAddToCem = Boolean.valueOf(text);
			}
		else if ( name.equals("UrlCem"))
			{
			configUrlCem = text;
			}
		else if (name.equals("LoyaltyClientVersion"))
			{
			LoyaltyFactory.create(LoyaltyFactory.Version.valueOf(text));
			}
        else if (name.equals("CustomerAddressConcat"))
            {
            configCustomerAddressConcat = text;
            }
		}


	/**
	 * Only the URL and QName are serialized. The connection field is transient, so after
	 * deserialization it is null and connect rebuilds it on the first call.
	 */
	public static class CustomerConnection implements Serializable
		{
		transient ILoyaltyConnection connection;
		public static final long serialVersionUID = 1L;
		QName qName;
		URL url;

		CustomerConnection (String url)
			{
			try
				{
				this.url = new URL(url);
				} 
			catch (Exception e)
				{
				Log.group(getClass()).error("URL mal formada");
				}
			}

		/**
		 * Creates the connection lazily, at most once per instance, so repeated calls on one
		 * object reuse it.
		 */
		void connect()
			{
			if (connection == null)
				{
			 	qName = new QName("http://loyalty.cem.norsarel.com", "Loyalty");
				connection = LoyaltyFactory.connect(url, qName);
				}
			}

		public ILoyaltyConnection.IOperationResponse addInvoiceCustomer(Integer idType, String idNumber, ILoyaltyConnection.IInvoiceCustomerQueryResponse customerData) throws RemoteException
			{
			connect();
			return connection.addInvoiceCustomer(idType, idNumber, customerData);
			}
	
		public ILoyaltyConnection.IOperationResponse UpdateInvoiceCustomerTradeName(Integer idType, String idNumber, String tradeName) throws RemoteException
			{
			connect();
			return connection.updateInvoiceCustomerTradeName(idType, idNumber, tradeName);
			}
		}
	}
