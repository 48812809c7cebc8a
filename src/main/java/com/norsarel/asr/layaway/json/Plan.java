/*
 * A payment plan entry of an amount and a due date, converted between ws Plan objects, simulator
 * Attributes and numbered attribute output. Dates use DateHelper on the ws side and yyMMdd text on
 * the Attributes side.
 */
package com.norsarel.asr.layaway.json;

import com.norsarel.asr.simulator.Attribute;
import com.norsarel.asr.simulator.Attributes;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Plan implements IWSDL, Serializable {
	protected long amount;

	protected Date dueDate;

	public Plan() {
	}

	Plan(Attributes as) {
		this.dueDate = as.get("dueDate").getAsDate("yyMMdd");
		this.amount = as.get("amount").getAsLong();
	}

	public Plan(com.norsarel.asr.layaway.ws.Plan plan) {
		this.dueDate = DateHelper.toDate(plan.getDueDate());
		this.amount = plan.getAmount();
	}

	/**
	 * A null ws list gives an empty list rather than null; the static toXML treats a null input
	 * the same way, while create needs a non-null list.
	 */
	public static List<Plan> create1(List<com.norsarel.asr.layaway.ws.Plan> plans) {
		List<Plan> ls = new ArrayList<Plan>();
		if (plans != null)
			for (com.norsarel.asr.layaway.ws.Plan plan : plans) {
				ls.add(new Plan(plan));
			}
		return ls;
	}

	static List<Plan> create(List<Attributes> as) {
		List<Plan> ls = new ArrayList<Plan>();
		for (Attributes attributes : as) {
			ls.add(new Plan(attributes));
		}
		return ls;
	}

	public static List<com.norsarel.asr.layaway.ws.Plan> toXML(List<Plan> plans) {
		List<com.norsarel.asr.layaway.ws.Plan> ls = new ArrayList<com.norsarel.asr.layaway.ws.Plan>();
		if (plans != null)
			for (Plan plan : plans) {
				ls.add(plan.toXML());
			}
		return ls;
	}

	@Override
	public com.norsarel.asr.layaway.ws.Plan toXML() {
		com.norsarel.asr.layaway.ws.Plan r = new com.norsarel.asr.layaway.ws.Plan();
		r.setAmount(this.amount);
		r.setDueDate(DateHelper.toXMLDate(this.dueDate));
		return r;
	}

	/**
	 * Writes plan.1.dueDate and plan.1.amount, then plan.2.* and so on; every dueDate must be
	 * non-null for the yyMMdd formatting, and an empty list writes nothing.
	 */
	public static void add(Attributes as, List<Plan> plan) {
		int i = 1;
		for (Plan p : plan) {
			as.put(new Attribute("plan." + i + ".dueDate", new SimpleDateFormat(
					"yyMMdd").format(p.getDueDate())));
			as.put(new Attribute("plan." + i + ".amount", p.getAmount()));
			i++;
		}
	}

	public long getAmount() {
		return amount;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

}
