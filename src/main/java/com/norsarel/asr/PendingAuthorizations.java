/*
 * Keeps an in-memory list of Authorization entries, each given an id from a static counter that is
 * written to ess.dat after every add and read back by the constructor, so ids keep rising across
 * restarts. Callers add entries, later change their type code by id, and ask the list questions
 * built from type codes, priority, remote mode and the internal flag. Entries without an item can
 * be filled in bulk from one Itemdata, and re-linked to an item by id during recovery. The list
 * itself goes through write and read on an object stream, apart from the counter file.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PendingAuthorizations {

	private List<Authorization> pending;
	/**
	 * Static, so every instance shares it; it holds the next id to hand out.
	 */
	public static int secuence = 1;
	/**
	 * Relative path, resolved against the working directory; the file holds only the counter.
	 */
	private final String SECUENCE_FILENAME = "ess.dat";

	PendingAuthorizations() {
		this.pending = new ArrayList<Authorization>();
		// Any failure in read(), including a missing file, resets the counter to 1.
		this.read();
	}

	/**
	 * The id returned is the counter before the increment: with secuence 7 the entry gets id 7,
	 * the counter becomes 8, ess.dat holds 8 and 7 is returned. A non-null item overrides the
	 * amount with item.amt and rebuilds the message through EssService.instance.
	 */
	synchronized int add(int code, int priority, boolean modeIsRemote, Itemdata item) {
		Authorization a = new Authorization(PendingAuthorizations.secuence, code, priority, modeIsRemote);
		if (item != null) {
			a.setItem(item);
			a.setAmount(item.amt);
			a.setMessage(EssService.instance.essFormatMessage.getMessage(a, (Item) item));
		}
		this.pending.add(a);
		PendingAuthorizations.secuence++;
		this.save();
		return PendingAuthorizations.secuence - 1;
	}

	synchronized int add(int code, int priority, boolean modeIsRemote, String message, long amount) {
		return this.add(code, priority, modeIsRemote, message, amount, null);
	}

	/**
	 * Starts from an explicit message and amount, but a non-null item replaces both, as in the
	 * other add.
	 */
	synchronized int add(int code, int priority, boolean modeIsRemote, String message, long amount, Itemdata item) {
		Authorization a = new Authorization(PendingAuthorizations.secuence, code, priority, modeIsRemote, message,
				amount);
		if (item != null) {
			a.setItem(item);
			a.setAmount(item.amt);
			a.setMessage(EssService.instance.essFormatMessage.getMessage(a, (Item) item));
		}
		this.pending.add(a);
		PendingAuthorizations.secuence++;
		this.save();
		return PendingAuthorizations.secuence - 1;

	}

	/**
	 * Changes every entry with a matching id; nothing is saved here.
	 */
	synchronized void setAuthorizationState(int id, int authorization, String rejected) {
		for (int i = 0; i < pending.size(); i++) {
			Authorization a = pending.get(i);
			if (a.getId() == id) {
				a.setType(authorization);
				a.setRejectedMessage(rejected);
			}
		}
	}

	/**
	 * True only if every entry has type 1 or 4; an empty list gives true.
	 */
	synchronized boolean isAllAuthorized() {
		boolean rta = true;
		for (int i = 0; i < pending.size(); i++) {
			Authorization a = pending.get(i);
			rta = rta & (a.getType() == 1 || a.getType() == 4);
		}
		return rta;
	}

	/**
	 * Also accepts types 5 and 2, which isOneRejected counts as rejected, so a list can be
	 * acceptable and rejected at once.
	 */
	synchronized boolean isAllAcceptable() {
		boolean rta = true;
		for (int i = 0; i < pending.size(); i++) {
			Authorization a = pending.get(i);
			rta = rta & (a.getType() == 1 || a.getType() == 4
					|| a.getType() == 5 || a.getType() == 2);
		}
		return rta;
	}

	/**
	 * Counts only non-internal, remote entries with priority above 1; stops at the first match.
	 */
	synchronized boolean isOneRejected() {
		for (int i = 0; i < pending.size(); i++) {
			Authorization a = pending.get(i);
			if (!a.isInternal() && a.getPriority() > 1 && a.isModeIsRemote()
					&& (a.getType() == 5 || a.getType() == 2))
				return true;
		}
		return false;
	}

	/**
	 * Same rejected types as isOneRejected, but ignores priority and remote mode.
	 */
	synchronized boolean isOneRejectedStatus() {
		for (int i = 0; i < pending.size(); i++) {
			Authorization a = pending.get(i);
			if (!a.isInternal()
					&& (a.getType() == 5 || a.getType() == 2))
				return true;
		}
		return false;

	}

	synchronized boolean isOneWaitSuperVisor() {
		for (int i = 0; i < pending.size(); i++) {
			Authorization a = pending.get(i);
			if (a.getType() == 3)
				return true;
		}
		return false;
	}

	/**
	 * Removes entries whose priority is not 1 and that have no item. With exceptLast the final
	 * list element is never removed, since hasNext is false only there: for [A(p2, no item),
	 * B(p1), C(p2, no item)] it removes A and keeps C; without it, both A and C go.
	 */
	private synchronized void eliminateAllEmptyAsynchronous(boolean exceptLast) {
		Iterator<Authorization> iter = pending.iterator();
		while (iter.hasNext()) {
			Authorization a = iter.next();
			if (a.getPriority() != 1 && a.getItem() == null
					&& (!exceptLast || iter.hasNext())) {
				Log.group(getClass())
						.debug("ESS::Eliminate:: ID=" + a.getId() + " Code=" + a.getCode() + " Message= '"
								+ a.getMessage() + "'");
				iter.remove();
			}
		}
	}

	synchronized void eliminateAllEmptyAsynchronous() {
		eliminateAllEmptyAsynchronous(false);
	}

	synchronized void eliminateAllEmptyAsynchronousExceptLast() {
		eliminateAllEmptyAsynchronous(true);
	}

	/**
	 * Returns copies of entries with this reason and type 2 or 5, in list order.
	 */
	List<Authorization> getRejectedByReason(int reason) {
		List<Authorization> as = new ArrayList<Authorization>();
		for (int i = 0; i < pending.size(); i++) {
			Authorization a = pending.get(i);
			if (a.getReason() == reason
					&& (a.getType() == 2 || a.getType() == 5))
				as.add(a.copy());
		}
		return as;
	}

	/**
	 * Acts on entries with no item and type -1. Code 3 takes item.price, any other code item.amt;
	 * the amount is set before the message is rebuilt, since the formatter is given the entry.
	 * item.essPendingIdMessage is overwritten on each match, so afterwards it holds the id of the
	 * last one. item must be non-null whenever any entry matches.
	 */
	synchronized List<Authorization> setDescriptionAllNotSentState(int reason, Itemdata item) {
		List<Authorization> as = new ArrayList<Authorization>();
		for (int i = 0; i < pending.size(); i++) {
			Authorization a = pending.get(i);
			if (a.getItem() == null && a.getType() == -1) {
				if (a.getCode() == 3) {
					a.setAmount(item.price);
					a.setMessage(EssService.instance.essFormatMessage.getMessage(a, (Item) item));
				} else {
					a.setAmount(item.amt);
					a.setMessage(EssService.instance.essFormatMessage.getMessage(a, (Item) item));
				}
				a.setType(0);
				a.setReason(reason);
				a.setItem(item);
				as.add(a.copy());
				item.essPendingIdMessage = a.getId();
			}
		}
		return as;
	}

	/**
	 * Unlike setDescriptionAllNotSentState, this ignores whether an item is already set and leaves
	 * amount and message as they are.
	 */
	synchronized void setAuthorizedAllNotSentState(Itemdata item) {
		for (int i = 0; i < pending.size(); i++) {
			Authorization a = pending.get(i);
			if (a.getType() == -1) {
				a.setType(4);
				a.setRejectedMessage("AUTORIZACION INTERNA");
				a.setItem(item);
			}
		}
	}

	synchronized void setInternal(int idMessage, boolean internal) {
		for (int i = 0; i < pending.size(); i++) {
			Authorization a = pending.get(i);
			if (a.getId() == idMessage) {
				a.setInternal(internal);
			}
		}
	}

	/**
	 * The id counter is not reset, so new ids continue from where they were.
	 */
	synchronized void clear() {
		this.pending.clear();
	}

	synchronized int size() {
		return this.pending.size();
	}

	/**
	 * Returns a copy of the first entry with this id, or null if none has it.
	 */
	synchronized Authorization getById(int id) {
		Iterator<Authorization> iter = pending.iterator();
		while (iter.hasNext()) {
			Authorization a = iter.next();
			if (a.getId() == id)
				return a.copy();
		}
		return null;
	}

	/**
	 * Index follows insertion order; an out-of-range index throws IndexOutOfBoundsException.
	 */
	synchronized Authorization get(int index) {
		return this.pending.get(index).copy();
	}

	@Override
	public String toString() {
		String str = "ESS::PendingAuthorizations::\r\n";
		for (int i = 0; i < this.size(); i++) {
			Authorization a = this.get(i);
			str += "\t[" + a.getId() + " - " + a.getCode() + "]" + a.getMessage() + " $"
					+ Util.pad("" + a.getAmount(), 8, ' ', false) + " [" + a.getTypeAsString() + "] - "
							+ a.getRejectedMessage() + "\r\n";
		}
		return str;
	}

	/**
	 * Writes only the counter; on any failure the file is deleted, so the next read() falls back
	 * to 1.
	 */
	private void save() {
		try {
			FileOutputStream fos = new FileOutputStream(this.SECUENCE_FILENAME);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeInt(PendingAuthorizations.secuence);
			oos.close();
			fos.close();
		} catch (Exception e) {
			new File(this.SECUENCE_FILENAME).delete();
		}
	}

	private void read() {
		try {
			FileInputStream fos = new FileInputStream(this.SECUENCE_FILENAME);
			ObjectInputStream oos = new ObjectInputStream(fos);
			PendingAuthorizations.secuence = oos.readInt();
			oos.close();
			fos.close();
		} catch (Exception e) {
			PendingAuthorizations.secuence = 1;
			Log.group(GdSigns.class).info("ESS::Reseting Secuence");
		}
	}

	/**
	 * Stream format is an int count followed by that many objects. Each loaded entry gets a fresh
	 * Item.create() item; setRecoveryItemdata can later attach the real item by id.
	 */
	public static void read(ObjectInputStream ois, List<Authorization> list) throws IOException, ClassNotFoundException {
		list.clear();
		int size = ois.readInt();
		for (int i = 0; i < size; i++) {
			Authorization a = (Authorization) ois.readObject();
			a.setItem(Item.create());
			Log.group(GdSigns.class).info("ESS::Loading authorization: " + a);
			list.add(a);
		}
	}

	public synchronized void read(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		read(ois, pending);
	}

	/**
	 * Writes the count-then-objects layout that read expects.
	 */
	public void write(ObjectOutputStream oos) throws IOException {
		oos.writeInt(pending.size());
		for (int i = 0; i < pending.size(); i++) {
			oos.writeObject(pending.get(i));
		}
	}

	/**
	 * Matches on itm.essPendingIdMessage, the id stored by setDescriptionAllNotSentState.
	 */
	public synchronized void setRecoveryItemdata(Itemdata itm) {

		for (int i = 0; i < pending.size(); i++) {
			Authorization a = pending.get(i);
			if (a.getId() == itm.essPendingIdMessage) {
				a.setItem(itm);
			}
		}

	}

}
