/*
 * An amount paid with one tender id, sent to the ws side through toXML and written as numbered
 * Attributes by add.
 */
package com.norsarel.asr.layaway.json;

import com.norsarel.asr.simulator.Attribute;
import com.norsarel.asr.simulator.Attributes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Tender implements IWSDL, Serializable {
	protected long amount;
	protected int tenderID;

	/**
	 * A null list gives an empty list rather than null; element order is kept.
	 */
	public static List<com.norsarel.asr.layaway.ws.Tender> toXML(List<Tender> tenders) {
		List<com.norsarel.asr.layaway.ws.Tender> ls = new ArrayList<com.norsarel.asr.layaway.ws.Tender>();
		if(tenders != null)
			for (Tender r : tenders) {
				ls.add(r.toXML());
			}
		return ls;
	}

	@Override
	public com.norsarel.asr.layaway.ws.Tender toXML() {
		com.norsarel.asr.layaway.ws.Tender t = new com.norsarel.asr.layaway.ws.Tender();
		t.setAmount(amount);
		t.setTenderID(tenderID);
		return t;
	}

	/**
	 * Keys run tender.1.amount, tender.1.tenderId, then tender.2.* and so on; the key is spelled
	 * tenderId while the getter is getTenderID, and an empty list writes nothing.
	 */
	public static void add(Attributes as, List<Tender> tenders) {
		int i = 1;
		for (Tender t : tenders) {
			as.put(new Attribute("tender." + i + ".amount", t.getAmount()));
			as.put(new Attribute("tender." + i + ".tenderId", t.getTenderID()));
			i++;
		}
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setTenderID(int tenderID) {
		this.tenderID = tenderID;
	}

	public long getAmount() {
		return amount;
	}

	public int getTenderID() {
		return tenderID;
	}


}
