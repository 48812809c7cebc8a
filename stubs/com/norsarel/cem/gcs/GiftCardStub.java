// Replacement for the maker's library com.norsarel.cem.gcs: Axis2 client stub of the CEM gift-card
// server (activation, redemption, reversal and balance of gift cards) with its data beans. The
// server is served in process by the CEM stand-in (com.norsarel.cem.standin).

package com.norsarel.cem.gcs;

import com.norsarel.cem.standin.GiftCardDesk;

import java.io.Serializable;
import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;

public class GiftCardStub extends org.apache.axis2.client.Stub
{
	/** Endpoint the stub was made for; the stand-in serves every endpoint. */
	private final String endpoint;
	private final GiftCardDesk desk = new GiftCardDesk();

	public GiftCardStub(String endpoint) throws AxisFault
	{
		if (endpoint == null || endpoint.trim().length() == 0)
			throw new AxisFault("No gift-card server endpoint");
		this.endpoint = endpoint;
	}

	/** No service client is held, so there is nothing to release. */
	public void cleanup() throws AxisFault
	{
	}

	public TrxBeginResponse ActivateBegin(String checker, int store, int terminal, int trx, String account, int amount) throws RemoteException
	{
		return desk.activateBegin(checker, store, terminal, trx, account, amount);
	}

	public TrxBeginResponse AuthorizeBegin(String checker, int store, int terminal, int trx, String account, int amount) throws RemoteException
	{
		return desk.authorizeBegin(checker, store, terminal, trx, account, amount);
	}

	public OperationResponse AddGiftCard(Integer store, Integer terminal, Integer trx, String authCode, String account, Integer amount) throws RemoteException
	{
		return desk.addGiftCard(store, terminal, trx, authCode, account, amount);
	}

	public RevTrxBeginResponse RevActivateBegin(String checker, int store, int terminal, int trx, String origDate, int origStore,
			int origTerminal, int origSeq, String origAuthCode, int reason) throws RemoteException
	{
		// This stub passes on only the original store, terminal, sequence and authorization code,
		// and ignores checker, store, terminal, trx, origDate and reason, whereas a generated
		// Axis2 client sends every argument it is given in its request to the server.
		return desk.revBegin(true, origStore, origTerminal, origSeq, origAuthCode);
	}

	public RevTrxBeginResponse RevAuthorizeBegin(String checker, int store, int terminal, int trx, String origDate, int origStore,
			int origTerminal, int origSeq, String origAuthCode, int reason) throws RemoteException
	{
		return desk.revBegin(false, origStore, origTerminal, origSeq, origAuthCode);
	}

	public OperationResponse SetTrxData(Integer store, Integer terminal, Integer trx, String authCode, String employee, String tranFiscal,
			String date) throws RemoteException
	{
		// Store, terminal and trx are ignored here, as they are in SetTrxItems, SetTrxTender,
		// TrxComplete and TrxVoid, so in this stub only the authorization code ties these calls to
		// a transaction; a generated Axis2 client sends all of them.
		return desk.setTrxData(authCode, employee, tranFiscal, date);
	}

	public OperationResponse SetTrxItems(Integer store, Integer terminal, Integer trx, String authCode, Items items) throws RemoteException
	{
		return desk.setTrxItems(authCode, items);
	}

	public OperationResponse SetTrxTender(Integer store, Integer terminal, Integer trx, String authCode, Integer tenderCode) throws RemoteException
	{
		return desk.setTrxTender(authCode, tenderCode);
	}

	public OperationResponse TrxComplete(Integer store, Integer terminal, Integer trx, String authCode) throws RemoteException
	{
		return desk.trxComplete(authCode);
	}

	public OperationResponse TrxVoid(Integer store, Integer terminal, Integer trx, String authCode) throws RemoteException
	{
		return desk.trxVoid(authCode);
	}

	public OperationResponse AuthorizeReverse(String checker, String employee, String date, Integer store, Integer terminal,
			Integer trx, String tranFiscal, String origDate, Integer origStore, Integer origTerminal, Integer origSeq,
			String origAuthCode, Integer reason, String account, Integer amount) throws RemoteException
	{
		// Checker, employee, date, store, terminal, trx, tranFiscal, origDate and reason are
		// ignored in this stub, unlike a generated Axis2 client, which sends each of them.
		return desk.authorizeReverse(origStore, origTerminal, origSeq, origAuthCode, account, amount);
	}

	public QueryExtendedResponse QueryExtendedGiftCard(String account) throws RemoteException
	{
		return desk.query(account, null);
	}

	public QueryExtendedResponse QueryExtendedGiftCardByType(String account, String type) throws RemoteException
	{
		return desk.query(account, type);
	}

	/** Fields every gift-card server answer carries. */
	public static class Result implements Serializable
	{
		private static final long serialVersionUID = 1L;

		protected int errorCode;
		protected String errorMessage;
		protected long initialAmount;
		protected long netAmount;
		protected String status;
		protected String reservedField1;
		protected String reservedField2;
		protected String reservedField3;
		protected String reservedField4;
		protected String reservedField5;

		public int getErrorCode()
		{
			return errorCode;
		}

		public void setErrorCode(int value)
		{
			this.errorCode = value;
		}

		public String getErrorMessage()
		{
			return errorMessage;
		}

		public void setErrorMessage(String value)
		{
			this.errorMessage = value;
		}

		public long getInitialAmount()
		{
			return initialAmount;
		}

		public void setInitialAmount(long value)
		{
			this.initialAmount = value;
		}

		public long getNetAmount()
		{
			return netAmount;
		}

		public void setNetAmount(long value)
		{
			this.netAmount = value;
		}

		public String getStatus()
		{
			return status;
		}

		public void setStatus(String value)
		{
			this.status = value;
		}

		public String getReservedField1()
		{
			return reservedField1;
		}

		public void setReservedField1(String value)
		{
			this.reservedField1 = value;
		}

		public String getReservedField2()
		{
			return reservedField2;
		}

		public void setReservedField2(String value)
		{
			this.reservedField2 = value;
		}

		public String getReservedField3()
		{
			return reservedField3;
		}

		public void setReservedField3(String value)
		{
			this.reservedField3 = value;
		}

		public String getReservedField4()
		{
			return reservedField4;
		}

		public void setReservedField4(String value)
		{
			this.reservedField4 = value;
		}

		public String getReservedField5()
		{
			return reservedField5;
		}

		public void setReservedField5(String value)
		{
			this.reservedField5 = value;
		}
	}

	/** Answer of an operation on a transaction. */
	public static class OperationResponse extends Result
	{
	}

	/** Answer of a balance query. */
	public static class QueryResponse extends Result
	{
	}

	/** Answer of a balance query with the card's type code and customer. */
	public static class QueryExtendedResponse extends Result
	{
		protected int code;
		protected String customerIdentificationType;
		protected String customerIdentificationNumber;

		public int getCode()
		{
			return code;
		}

		public void setCode(int value)
		{
			this.code = value;
		}

		public String getCustomerIdentificationType()
		{
			return customerIdentificationType;
		}

		public void setCustomerIdentificationType(String value)
		{
			this.customerIdentificationType = value;
		}

		public String getCustomerIdentificationNumber()
		{
			return customerIdentificationNumber;
		}

		public void setCustomerIdentificationNumber(String value)
		{
			this.customerIdentificationNumber = value;
		}
	}

	/** Answer of the start of an activation or redemption, with its authorization code. */
	public static class TrxBeginResponse extends Result
	{
		protected String authCode;

		public String getAuthCode()
		{
			return authCode;
		}

		public void setAuthCode(String value)
		{
			this.authCode = value;
		}
	}

	/** Answer of the start of a reversal. */
	public static class RevTrxBeginResponse extends Result
	{
	}

	/** Item of the transaction's basket. */
	public static class Item implements Serializable
	{
		private static final long serialVersionUID = 1L;

		protected String itemCode;
		protected String description;
		protected Integer department;
		protected Integer quantity;
		protected Integer amount;

		public String getItemCode()
		{
			return itemCode;
		}

		public void setItemCode(String value)
		{
			this.itemCode = value;
		}

		public String getDescription()
		{
			return description;
		}

		public void setDescription(String value)
		{
			this.description = value;
		}

		public Integer getDepartment()
		{
			return department;
		}

		public void setDepartment(Integer value)
		{
			this.department = value;
		}

		public Integer getQuantity()
		{
			return quantity;
		}

		public void setQuantity(Integer value)
		{
			this.quantity = value;
		}

		public Integer getAmount()
		{
			return amount;
		}

		public void setAmount(Integer value)
		{
			this.amount = value;
		}
	}

	/** Basket of a transaction. */
	public static class Items implements Serializable
	{
		private static final long serialVersionUID = 1L;

		protected Item[] trxItem;

		public Item[] getTrxItem()
		{
			return trxItem;
		}

		public void setTrxItem(Item[] value)
		{
			this.trxItem = value;
		}
	}
}
