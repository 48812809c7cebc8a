/*
 * Keeps a list of transactions, each holding an ordered list of message states, that can be
 * serialized with Java serialization. Messages are added to the most recent transaction, or
 * addressed by transaction and message index through the set methods. A set call grows both lists
 * with blank entries until the index exists, while the read methods return 0, false or null for an
 * index past the end.
 */
package com.norsarel.asr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Status of a persistent authorization queue for the statistics: its transactions, each with the
 * status of its messages (status, type, pending, approved, has approval).
 */
public class StatusQueue implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static class Transaction implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public static class Message implements Serializable
		{
			private static final long serialVersionUID = 1L;

			int status;
			int type;
			/**
			 * Starts true, so every new message, including the blank ones made by message(),
			 * counts as pending until a set call passes pending false.
			 */
			boolean pending = true;
			boolean approved;
			boolean hasApproval;

			Message(int status, int type)
			{
				this.status = status;
				this.type = type;
			}

			public int getStatus()
			{
				return status;
			}

			public int getType()
			{
				return type;
			}

			public boolean isPending()
			{
				return pending;
			}

			public boolean isApproved()
			{
				return approved;
			}

			public boolean hasApproval()
			{
				return hasApproval;
			}

			public String toString()
			{
				return "status=" + status + ",type=" + type + ",pending=" + pending + ",approved=" + approved;
			}
		}

		final List<Message> messages = new ArrayList<Message>();
	}

	private final String name;
	private final List<Transaction> transactions = new ArrayList<Transaction>();

	StatusQueue(String name)
	{
		this.name = name;
	}

	String getName()
	{
		return name;
	}

	/** Adds a transaction. */
	void add()
	{
		transactions.add(new Transaction());
	}

	/** Adds a message to the last transaction (a transaction is added when there is none). */
	void add(int status, int type)
	{
		if (transactions.isEmpty())
			add();
		// Always appends to the most recent transaction, so a message added after add() belongs to
		// that new transaction.
		transactions.get(transactions.size() - 1).messages.add(new Transaction.Message(status, type));
	}

	private Transaction.Message message(int trx, int msg)
	{
		// Padding example: on an empty queue, set(2, 1, ...) first creates three transactions,
		// then two (0, 0) messages in the third, and changes only the second; the first stays
		// pending.
		while (transactions.size() <= trx)
			add();
		List<Transaction.Message> list = transactions.get(trx).messages;
		while (list.size() <= msg)
			list.add(new Transaction.Message(0, 0));
		return list.get(msg);
	}

	void set(int trx, int msg, int status, int type)
	{
		Transaction.Message m = message(trx, msg);
		m.status = status;
		m.type = type;
	}

	void set(int trx, int msg, boolean pending, boolean approved, boolean hasApproval, int status, int type)
	{
		Transaction.Message m = message(trx, msg);
		m.pending = pending;
		m.approved = approved;
		m.hasApproval = hasApproval;
		m.status = status;
		m.type = type;
	}

	void clear()
	{
		transactions.clear();
	}

	/** Clears the messages of the last transaction. */
	void clearMessages()
	{
		if (!transactions.isEmpty())
			transactions.get(transactions.size() - 1).messages.clear();
	}

	void removeLast()
	{
		if (!transactions.isEmpty())
			transactions.remove(transactions.size() - 1);
	}

	int getSize()
	{
		return transactions.size();
	}

	int getSize(int trx)
	{
		return trx < transactions.size() ? transactions.get(trx).messages.size() : 0;
	}

	boolean hasAnyPending()
	{
		// An empty queue, or one whose transactions hold no messages, gives false.
		for (int i = 0; i < transactions.size(); i++)
			if (hasAnyPending(i))
				return true;
		return false;
	}

	boolean hasAnyPending(int trx)
	{
		if (trx >= transactions.size())
			return false;
		for (Transaction.Message m : transactions.get(trx).messages)
			if (m.pending)
				return true;
		return false;
	}

	Transaction.Message getStatus(int trx, int msg)
	{
		if (trx >= transactions.size() || msg >= transactions.get(trx).messages.size())
			return null;
		// Returns the stored object itself, so a later set call on the same indexes changes what
		// the caller holds.
		return transactions.get(trx).messages.get(msg);
	}
}
