/*
 * Pairs a package id with a shelf id, reads one from Attributes, writes a list as numbered
 * Attributes and can generate a numbered list of locations without shelf ids.
 */
package com.norsarel.asr.layaway.json;

import com.norsarel.asr.simulator.Attribute;
import com.norsarel.asr.simulator.Attributes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Location implements Serializable {
	private final long packageId;
	private final String shelfId;

	public Location(long packageId, String shelfId) {

		this.packageId = packageId;
		this.shelfId = shelfId;
	}

	public Location(Attributes as) {
		this.packageId = as.get("packageId").getAsLong();
		// shelfId is read with null as the second argument to get, unlike packageId.
		this.shelfId = as.get("shelfId", null).get();
	}

	public long getPackageId() {
		return packageId;
	}

	public String getShelfId() {
		return shelfId;
	}

	static List<Location> create(List<Attributes> as) {
		List<Location> ls = new ArrayList<Location>();
		for (Attributes attributes : as) {
			ls.add(new Location(attributes));
		}
		return ls;
	}

	/**
	 * Numbering starts at 1, so two locations give location.1.* and location.2.*; an empty list
	 * writes nothing.
	 */
	public static void add(Attributes as, List<Location> locations) {
		int i = 1;
		for (Location l : locations) {
			as.put(new Attribute("location." + i + ".packageId", l.getPackageId()));
			as.put(new Attribute("location." + i + ".shelfId", l.getShelfId()));
			i++;
		}
	}

	/**
	 * Builds cant locations with package ids 1 through cant and null shelf ids, for example cant 3
	 * gives ids 1, 2, 3; zero or a negative count gives an empty list.
	 */
	public static List<Location> create(int cant) {
		List<Location> ls = new ArrayList<Location>();
		for (int i = 0; i < cant; i++) {
			ls.add(new Location(1 + i, null));
		}
		return ls;
	}

}
