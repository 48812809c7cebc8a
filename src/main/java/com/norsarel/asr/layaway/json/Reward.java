/*
 * Represents a promotion reward (promotion code, discount, text, department, extended department
 * and an itemDiscount flag) and converts it between the ws Reward type, simulator Attributes and
 * numbered attribute output. Lists from the ws side go through create1, lists from Attributes
 * through create, and lists back to the ws side through the static toXML, each keeping element
 * order. The no-argument constructor and setters let callers build a reward field by field before
 * calling toXML.
 */
package com.norsarel.asr.layaway.json;

import com.norsarel.asr.simulator.Attribute;
import com.norsarel.asr.simulator.Attributes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Reward implements IWSDL, Serializable {
	protected int department;
	protected long discount;
	protected int extendedDepartment;
	protected boolean itemDiscount;
	protected long promotionCode;
	protected String text;

	public Reward() {
	}

	/**
	 * Reads six fixed keys: promotionCode and discount as long, the two departments as int and
	 * itemDiscount as a boolean.
	 */
	Reward(Attributes as) {
		this.promotionCode = as.get("promotionCode").getAsLong();
		this.discount = as.get("discount").getAsLong();
		this.text = as.get("text").get();
		this.department = as.get("department").getAsInt();
		this.extendedDepartment = as.get("extendedDepartment").getAsInt();
		this.itemDiscount = as.get("itemDiscount").getAsBool();
	}

	/**
	 * Copies the same six fields from a ws Reward one for one.
	 */
	public Reward(com.norsarel.asr.layaway.ws.Reward s) {
		this.promotionCode = s.getPromotionCode();
		this.discount = s.getDiscount();
		this.text = s.getText();
		this.department = s.getDepartment();
		this.extendedDepartment = s.getExtendedDepartment();
		this.itemDiscount = s.isItemDiscount();
	}

	/**
	 * A null input gives an empty list; each element becomes a new Reward.
	 */
	public static List<Reward> create1(List<com.norsarel.asr.layaway.ws.Reward> xs) {
		List<Reward> ls = new ArrayList<Reward>();
		if (xs != null)
			for (com.norsarel.asr.layaway.ws.Reward s : xs) {
				ls.add(new Reward(s));
			}
		return ls;
	}

	/**
	 * Sets every field this class holds on a new ws Reward.
	 */
	@Override
	public com.norsarel.asr.layaway.ws.Reward toXML() {
		com.norsarel.asr.layaway.ws.Reward r = new com.norsarel.asr.layaway.ws.Reward();
		r.setDepartment(this.department);
		r.setDiscount(this.discount);
		r.setExtendedDepartment(this.extendedDepartment);
		r.setItemDiscount(this.itemDiscount);
		r.setPromotionCode(this.promotionCode);
		r.setText(this.text);
		return r;
	}

	/**
	 * A null input gives an empty list, matching create1; the result keeps input order.
	 */
	public static List<com.norsarel.asr.layaway.ws.Reward> toXML(
			List<Reward> rewards) {
		List<com.norsarel.asr.layaway.ws.Reward> ls = new ArrayList<com.norsarel.asr.layaway.ws.Reward>();
		if (rewards != null)
			for (Reward r : rewards) {
				ls.add(r.toXML());
			}
		return ls;
	}

	/**
	 * Needs a non-null list, unlike create1.
	 */
	static List<Reward> create(List<Attributes> as) {
		List<Reward> ls = new ArrayList<Reward>();
		for (Attributes attributes : as) {
			ls.add(new Reward(attributes));
		}
		return ls;
	}

	/**
	 * Writes six keys per reward under reward.1, reward.2 and so on, so two rewards give twelve
	 * attributes; an empty list writes nothing.
	 */
	static void add(Attributes as, List<Reward> plan) {
		int i = 1;
		for (Reward p : plan) {
			as.put(new Attribute("reward." + i + ".promotionCode", p
					.getPromotionCode()));
			as.put(new Attribute("reward." + i + ".discount", p.getDiscount()));
			as.put(new Attribute("reward." + i + ".text", p.getText()));
			as.put(new Attribute("reward." + i + ".department", p
					.getDepartment()));
			as.put(new Attribute("reward." + i + ".extendedDepartment", p
					.getExtendedDepartment()));
			as.put(new Attribute("reward." + i + ".itemDiscount", p
					.isItemDiscount()));
			i++;
		}
	}

	public int getDepartment() {
		return department;
	}

	public long getDiscount() {
		return discount;
	}

	public int getExtendedDepartment() {
		return extendedDepartment;
	}

	public boolean isItemDiscount() {
		return itemDiscount;
	}

	public long getPromotionCode() {
		return promotionCode;
	}

	public String getText() {
		return text;
	}

	public void setDepartment(int department) {
		this.department = department;
	}

	public void setDiscount(long discount) {
		this.discount = discount;
	}

	public void setExtendedDepartment(int extendedDepartment) {
		this.extendedDepartment = extendedDepartment;
	}

	public void setItemDiscount(boolean itemDiscount) {
		this.itemDiscount = itemDiscount;
	}

	public void setPromotionCode(long promotionCode) {
		this.promotionCode = promotionCode;
	}

	public void setText(String text) {
		this.text = text;
	}

}
