/*
 * Saves a TransactionQueue to an object stream and rebuilds it from one. save writes the entry
 * count and then, for each entry, a fixed sequence of fields. load reads that same sequence back
 * and adds each rebuilt entry to the queue through the superclass add. Each optional field is
 * preceded by a boolean presence flag. The message body is encoded by the entry's own
 * authorization factory, so reading and writing must keep exactly the same field order.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.apache.log4j.Level;

class TransactionPersistens extends TransactionQueue {

	TransactionPersistens(String name, int index) {
		super(name, index);
	}

	/**
	 * Fills target from the stream and returns it, or returns null when target holds no entries
	 * afterwards. Read errors are only logged inside load, so a failed read gives back whatever
	 * entries were added before the error, or null.
	 */
	static TransactionPersistens load(TransactionPersistens target,
			ObjectInputStream ois) {
		target.load(ois);
		if (target.size() == 0)
			return null;
		return target;
	}

	/**
	 * A failure at any step ends the loop and is only logged, so the entries already added stay in
	 * the queue.
	 */
	private void load(ObjectInputStream ois) {
		try {
			int size = ois.readInt();
			if (debug)
				Log.group(getClass()).debug(
						"Transaction size: " + size);

			for (int i = 0; i < size; i++) {

				java.util.Date date = (Date) ois.readObject();

				Object objFactory = ois.readObject();
				if (debug)
					Log.group(getClass()).debug(
							"Factory Class: " + objFactory.getClass());

				IAuthorizationFactory factory = (IAuthorizationFactory) objFactory;
				IAuthorizationFactory factoryResponse = null;
				IApprovalFactory factoryApproval = null;

				// These flags were written by save to record whether the optional response and
				// approval factories follow in the stream.
				if (ois.readBoolean())
					factoryResponse = (IAuthorizationFactory) ois
							.readObject();

				if (ois.readBoolean())
					factoryApproval = (IApprovalFactory) ois.readObject();

				// The status is stored as its order value and converted back with Status.valueOf.
				int status = ois.readInt();
				int type = ois.readInt();
				String response = (String) ois.readObject();
				boolean hasObject = ois.readBoolean();
				Object messageObject = null;

				// Only the factory read above knows how to decode the message, which is why the
				// factory must come before the body in the stream.
				if (hasObject) {
					messageObject = factory.read(ois);
				}

				int messageIndex = ois.readInt();
				String transactionId = (String) ois.readObject();

				if (debug) {
					Log.group(getClass()).debug("Factory: " + factory);
					Log.group(getClass()).debug("Type: " + type);
					Log.group(getClass()).debug(
							"Status: " + toString(Status.valueOf(status)));
				}

				if (debug) {
					if (messageObject != null) {
						Log.group(getClass()).debug(
								"Object: " + factory.toNiceString(messageObject));
					} else
						Log.group(getClass()).debug("Object: " + messageObject);
				}

				super.add(messageObject, Status.valueOf(status), response,
						factory, factoryResponse, factoryApproval, date,
						new Integer(type), new Integer(messageIndex),
						transactionId);
			}
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
	}

	void save(ObjectOutputStream oos) throws IOException {

		oos.writeInt(size());

		// Each entry goes out as: date, factory, optional response factory, optional approval
		// factory, status order, type, response, optional message and index, then transaction id.
		// load expects exactly this sequence.
		for (int i = 0; i < size(); i++) {
			// A late-binding message whose binding is not yet created gets it created first, so
			// the factory writes the complete object.
			if ((getMessage(i) != null && getMessage(i) instanceof ILateBinding)
					&& !((ILateBinding) getMessage(i)).isCreated())
				((ILateBinding) getMessage(i)).createBinding();

			IAuthorizationFactory factory = getFactory(i);
			if (factory == null)
				Log.group(getClass()).warn(
						name + "::Factory is null");

			oos.writeObject(getDate(i));
			oos.writeObject(factory);

			oos.writeBoolean(getFactoryResponse(i) != null);
			if (getFactoryResponse(i) != null)
				oos.writeObject(getFactoryResponse(i));

			oos.writeBoolean(getFactoryApproval(i) != null);
			if (getFactoryApproval(i) != null)
				oos.writeObject(getFactoryApproval(i));

			oos.writeInt(getStatus(i).getOrder());
			oos.writeInt(getType(i));
			oos.writeObject(getResponse(i));

			// The flag tells load whether to call factory.read for this entry.
			if (getMessage(i) != null) {
				oos.writeBoolean(true);
				factory.write(getMessage(i), oos);
			} else
				oos.writeBoolean(false);

			oos.writeInt(getMessageIndex(i));
			oos.writeObject(getTransactionId(i));
		}
	}
}
