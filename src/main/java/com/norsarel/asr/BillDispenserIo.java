/*
 * Wraps a JavaPOS bill dispenser: it opens the device on construction, reads and adjusts its
 * per-denomination cash counts, dispenses bills, and forwards device status updates to registered
 * listeners as named status strings. Cash counts travel as strings of the form ;bill:qty,bill:qty,
 * which the nested CashCount class parses, builds and combines. When readCashCounts is asked to
 * adjust with status, denominations judged empty are reported with quantity zero. That judgement
 * comes either from a low-indicator list read through directIO and remembered per position in
 * lowIndicatorListMin, or from fixed per-position thresholds set with
 * setManualLowIndicatorListMin. When the manual thresholds are set, they replace the device list
 * in both readCashCounts and isAllEmpty.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jpos.BaseJposControl;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.apache.log4j.Level;

public class BillDispenserIo extends PosIo implements StatusUpdateListener {

	private jpos.BillDispenser billDispenser;

	/**
	 * Status names published to listeners; statusUpdateOccurred maps numeric device statuses onto
	 * them.
	 */
	public final static String S_EMPTYOK = "EMPTYOK";
	public final static String S_EMPTY = "EMPTY";
	public final static String S_NEAREMPTY = "NEAREMPTY";
	public final static String S_JAM = "JAM";
	public final static String S_JAMOK = "JAMOK";
	public final static String S_BILLS_TAKEN = "BILLSTAKEN";

	private List<IEventListener> eventListeners;
	/**
	 * Per-position code remembered from the device low-indicator list; a remembered value above 1
	 * keeps a position treated as empty while the device reports 1, until the device reports 0 or
	 * resetLowIndicatorList clears it.
	 */
	private int lowIndicatorListMin[];
	/**
	 * Fixed per-position quantity thresholds; when non-null, a count at or below its threshold is
	 * treated as empty and the device list is not read.
	 */
	private int manualLowIndicatorListMin[];

	/**
	 * The logical device name is the system property asr.BillDispenserBaseName (default
	 * BillDispenser.) followed by 1, so BillDispenser.1 by default; the status listener is added
	 * only after the open returns, and failures are logged while the object is still built.
	 */
	BillDispenserIo() {

		// The listener list is created before the open, so it exists even if the open throws.
		eventListeners = new ArrayList<IEventListener>();
		try {
			billDispenser = new jpos.BillDispenser();
			jposOpen(System.getProperty("asr.BillDispenserBaseName", "BillDispenser.") + "1", billDispenser, true);
			billDispenser.addStatusUpdateListener(this);
		} catch (JposException je) {
			jposError(je, billDispenser, false);
		} catch (RuntimeException re) {
			Log.stackTrace(Level.ERROR, getClass(), re);
		}
	}
	
	/**
	 * Positions must line up with the cash count array from the device; passing null switches back
	 * to the device low-indicator list.
	 */
	public void setManualLowIndicatorListMin(int manualLowIndicatorListMin[]){
		this.manualLowIndicatorListMin = manualLowIndicatorListMin;
		
	}

	public void addEventListener(IEventListener listener) {
		eventListeners.add(listener);
	}

	/**
	 * Listeners are called in registration order on the calling thread, each receiving the current
	 * RunTime, this object and the status string, which may be null.
	 */
	private void publishEvent(ActionEvent event, String value) {
		for (int i = 0; i < eventListeners.size(); i++)
			eventListeners.get(i).onEvent(RunTime.get(), this, event, value);
	}
	

	/**
	 * One denomination and its bill count. Equality, hash and ordering use only the denomination,
	 * so two counts of the same bill with different quantities are equal and sort together.
	 */
	public static class CashCount implements Comparable<Object> {
		final int bill;
		final int quantity;

		public CashCount(int bill, int quantity) {
			this.bill = bill;
			this.quantity = quantity;
		}

		@Override
		public int compareTo(Object o) {
			return new Integer(bill).compareTo(new Integer(((CashCount) o).bill));
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + bill;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CashCount other = (CashCount) obj;
			if (bill != other.bill)
				return false;
			return true;
		}

		/**
		 * Plain int product, unlike the static long total further down.
		 */
		public int getTotalAmount() {
			return bill * quantity;
		}

		/**
		 * For each entry in totalCashCount, adds the quantity of the first addCashCount entry with
		 * the same denomination, replacing that entry in place; denominations found only in
		 * addCashCount are ignored. Example: [1000:2, 500:1] plus [500:3, 200:4] gives [1000:2,
		 * 500:4].
		 */
		static void add(CashCount totalCashCount[], CashCount addCashCount[]) {
			for (int i = 0; i < totalCashCount.length; i++) {
				CashCount tcc = totalCashCount[i];
				for (int j = 0; j < addCashCount.length; j++) {
					CashCount acc = addCashCount[j];
					if (tcc.bill == acc.bill) {
						totalCashCount[i] = new CashCount(acc.bill, tcc.quantity + acc.quantity);
						break;
					}
				}
			}
		}
		
		/**
		 * Same matching as add, but a negative sum is clamped to zero: 500:1 plus 500:-3 gives
		 * 500:0.
		 */
		static void addNaturalNumber(CashCount totalCashCount[], CashCount addCashCount[]) {
			for (int i = 0; i < totalCashCount.length; i++) {
				CashCount tcc = totalCashCount[i];
				for (int j = 0; j < addCashCount.length; j++) {
					CashCount acc = addCashCount[j];
					if (tcc.bill == acc.bill) {
						if(tcc.quantity + acc.quantity >= 0)
							totalCashCount[i] = new CashCount(acc.bill, tcc.quantity + acc.quantity);
						else
							totalCashCount[i] = new CashCount(acc.bill, 0);
						break;
					}
				}
			}
		}
		

		/**
		 * Matched like add; results can go negative, e.g. 500:1 minus 500:3 gives 500:-2.
		 */
		static void substract(CashCount totalCashCount[], CashCount subCashCount[]) {
			for (int i = 0; i < totalCashCount.length; i++) {
				CashCount tcc = totalCashCount[i];
				for (int j = 0; j < subCashCount.length; j++) {
					CashCount scc = subCashCount[j];
					if (tcc.bill == scc.bill) {
						totalCashCount[i] = new CashCount(scc.bill, tcc.quantity - scc.quantity);
						break;
					}
				}
			}
		}

		/**
		 * Drops everything up to and including the first semicolon (the whole string is kept when
		 * there is none), then splits on commas and colons, e.g. ;1000:2,500:0 gives [1000:2,
		 * 500:0]. An entry without a colon becomes 0:0, a non-numeric part throws
		 * NumberFormatException, and a null argument throws on substring.
		 */
		static CashCount[] toCashCountArray(String cashCountStr) {
			cashCountStr = cashCountStr.substring(cashCountStr.indexOf(';') + 1);
			if (cashCountStr == null || cashCountStr.trim().length() == 0)
				return new CashCount[0];
			String parts[] = cashCountStr.split("\\,");
			CashCount[] counts = new CashCount[parts.length];
			for (int i = 0; i < parts.length; i++) {
				String pair[] = parts[i].split(":");
				if (pair.length > 1)
					counts[i] = new CashCount(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
				else
					counts[i] = new CashCount(0, 0);
			}
			return counts;
		}
		
		@Override
		public String toString() {
			return bill + ":" + quantity;
		}

		static String toString(CashCount cashCount[]) {
			return toString(cashCount,false);
		}

		/**
		 * Builds the same ;bill:qty,... format that toCashCountArray reads, cutting the trailing
		 * comma when at least one entry was written; with nothing written the result is just ;.
		 * With skip true, entries whose bill times quantity is zero or less are left out.
		 */
		static String toString(CashCount cashCount[], boolean skip) {
			StringBuffer cashCountStr = new StringBuffer(";");
			boolean isNull = true;
			for (int i = 0; i < cashCount.length; i++) {
				CashCount cc = cashCount[i];
				if(skip && cc.getTotalAmount() <= 0)
					continue;
				isNull = false;
				
				cashCountStr.append(cc.bill + ":" + cc.quantity + ",");
			}
			if(!isNull)
				cashCountStr.deleteCharAt(cashCountStr.length() - 1);
			return cashCountStr.toString();
		}
		

		/**
		 * Sums quantities of repeated denominations, e.g. [1000:1, 500:2, 1000:3] gives 1000:4 and
		 * 500:2; the result comes from a HashMap, so its order need not follow the input.
		 */
		static CashCount[] consolidate(CashCount cashCounts[]) {
			Map<Integer,Integer> cashCountMap = new HashMap<Integer,Integer>(); 
			for (int i = 0; i < cashCounts.length; i++) {
				CashCount cc = cashCounts[i];
				Integer denomination = new Integer(cc.bill);
				Integer previousQuantityInteger = cashCountMap.get(denomination);
				int previousQuantity = 0;
				if(previousQuantityInteger != null)
					previousQuantity = previousQuantityInteger.intValue();
				cashCountMap.put(denomination, new Integer(previousQuantity + cc.quantity));
			}
			
			CashCount consolidatedCashCount[] = new CashCount[cashCountMap.size()];
			int i = 0;
			for (Iterator<?> iterator = cashCountMap.entrySet().iterator(); iterator.hasNext();) {
		        Map.Entry<?,?> entry = (Map.Entry<?,?>) iterator.next();
		        int bill = ((Integer)entry.getKey()).intValue();
		        int quantity = ((Integer)entry.getValue()).intValue();
		        consolidatedCashCount[i++] = new CashCount(bill,quantity);
		    }
			return consolidatedCashCount;
		}
		
		/**
		 * Quantity of the first entry with the denomination, or 0 when it is absent, so an absent
		 * bill and an empty one look the same.
		 */
		static int getQuantity(CashCount[] cashCount, int denomination) {
			for (int i = 0; i < cashCount.length; i++) {
				CashCount cc = cashCount[i];
				if(cc.bill != denomination)
					continue;
				return cc.quantity;
			}
			return 0;
		}

		/**
		 * Position of the first entry with the denomination, or -1; resetLowIndicatorList uses
		 * this index into lowIndicatorListMin.
		 */
		static int getIndex(CashCount[] cashCount, int denomination) {
			for (int i = 0; i < cashCount.length; i++) {
				CashCount cc = cashCount[i];
				if(cc.bill != denomination)
					continue;
				return i;
			}
			return -1;
		}
		
		static boolean exists(CashCount[] cashCount,int denomination) {
			for (int i = 0; i < cashCount.length; i++) {
				CashCount cc = cashCount[i];
				if(cc.bill != denomination)
					continue;
				return true;
			}
			return false;
		}

		/**
		 * Sums in long so that large counts do not overflow int: 1000 x 3 plus 500 x 2 gives 4000.
		 */
		public static long getTotalAmount(CashCount cashCounts[]) {
			long total = 0;
			for (int i = 0; i < cashCounts.length; i++) 
				total += (long) cashCounts[i].bill * cashCounts[i].quantity;
			return total;
		}
		
		/**
		 * Logs through the ActionBillAcceptor log group whichever class calls it; a null array and
		 * null entries are logged rather than dereferenced.
		 */
		public static void log(String title, CashCount[] cc) {
			com.norsarel.jutils.Log.group(ActionBillAcceptor.class).info(title);
			if (cc != null) {
				for (int i = 0; i < cc.length; i++) {
					if (cc[i] != null) {
						com.norsarel.jutils.Log.group(ActionBillAcceptor.class).info("Cash Count: $" + cc[i].bill + " x " + cc[i].quantity);
					} else {
						com.norsarel.jutils.Log.group(ActionBillAcceptor.class).error("Cash Count: is NULL");
					}
				}
			} else {
				com.norsarel.jutils.Log.group(ActionBillAcceptor.class).info("<Is Null>");
			}
		}

		/**
		 * Same denominations in the same order with every quantity zero; cc and its entries must
		 * be non-null.
		 */
		public static CashCount[] createZero(CashCount[] cc) {
			CashCount copy[] = new CashCount[cc.length];
			for (int i = 0; i < copy.length; i++) {
				copy[i] = new CashCount(cc[i].bill,0);
			}
			return copy;
		}
		

		
	}
	
	/**
	 * A null tender list, or a missing remembered array, starts a fresh all-zero array. Otherwise
	 * each tender with a positive quantity is mapped to its per-bill value amt / quantity (3000
	 * over 3 bills gives 1000), and that position's remembered code is reset to 0. Values absent
	 * from cashCountFromJpos are skipped.
	 */
	public void resetLowIndicatorList(List<?> tenders,CashCount[] cashCountFromJpos) {
		if(tenders == null)
			lowIndicatorListMin = null;
		if(lowIndicatorListMin == null)  
			lowIndicatorListMin = new int[cashCountFromJpos.length];
		else {
			for (int i = 0; i < tenders.size(); i++) {
				Tender tender = (Tender) tenders.get(i);
				if(tender.getQuantity() > 0) {
					int index = CashCount.getIndex(cashCountFromJpos,(int) (tender.getAmt()/tender.getQuantity()));
					if(index < 0) 
						continue;
					lowIndicatorListMin[index] = 0;
				}
			}
		}
		Log.group(getClass()).info("LowIndicator List Minimal: " + toString(lowIndicatorListMin));
	}

	/**
	 * Reads the device list and, when the remembered array has the same length, raises each code
	 * of 1 to the remembered value if that value is above 1; device 1 with remembered 2 yields 2,
	 * which isAllEmpty counts as empty.
	 */
	private int[] getMergedLowIndicatorList() {
		int low[] = lowIndicatorList();
		if(lowIndicatorListMin != null && lowIndicatorListMin.length==low.length) {
			for (int i = 0; i < low.length; i++) {
				if( (low[i]>=2 && low[i]<=4) || low[i]==9 ) {
				}if( low[i]==1 && lowIndicatorListMin[i]>1 ) {
					low[i] = lowIndicatorListMin[i];
				}if( low[i]==0 ) {
				}
			}
		}
		return low;
	}
	
	/**
	 * Without manual thresholds, returns true only if every merged code is 2; an empty list, which
	 * is what a failed read returns, also yields true. With thresholds, it reads the adjusted
	 * counts and requires each quantity to be at or below its threshold; a failed read or a length
	 * mismatch yields false.
	 */
	public boolean isAllEmpty() {
		if(manualLowIndicatorListMin == null) {
			int list[] = getMergedLowIndicatorList();
			for (int i = 0; i < list.length; i++) {
				if(list[i] != 2)
					return false;
			}
			return true;
		} else {
			CashCount cc[] = readCashCounts(true);
			int list[] = manualLowIndicatorListMin;
			if(cc == null || cc.length != list.length) { 
				Log.group(getClass()).error("Error, cash count and manualLowIndicatorListMin is not equal");
				return false;
			} else {
				for (int i = 0; i < list.length; i++) {
					if(cc[i].quantity > list[i])
						return false;
				}
				return true;
			}
		}
	}
	
	/**
	 * Fetches the device low-indicator list with directIO command 1101 into a one-element string
	 * array; any error is logged and an empty array is returned, never null.
	 */
	private int[] lowIndicatorList() {	
		try {
			String[] lowIndicatorList = new String[1];
			billDispenser.directIO(1101, null,lowIndicatorList);
			Log.group(getClass()).info("Read LowIndicatorList: " + lowIndicatorList[0]);
			return toNumericList(lowIndicatorList[0]);
		} catch (JposException je) {
			jposError(je, billDispenser);
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		}		
		return new int[0];
	}
	
	/**
	 * Same layout as cash count strings: the text after the first semicolon holds comma-separated
	 * integers with surrounding spaces trimmed, e.g. ;0,2,1 gives [0,2,1].
	 */
	private int[] toNumericList(String str) {
		if(str == null)
			return new int[0];
		str = str.substring(str.indexOf(';') + 1);
		if (str == null || str.trim().length() == 0)
			return new int[0];
		String parts[] = str.split("\\,");
		int[] numbers = new int[parts.length];
		for (int i = 0; i < parts.length; i++) 
			numbers[i] = Integer.parseInt(parts[i].trim());
		return numbers;		
	}
	
	/**
	 * Returns the parsed device counts, or null when the device gives no string or any error
	 * occurs. With updateWithStatus, counts judged empty are set to zero in the returned array
	 * only; nothing is written back to the device.
	 */
	public CashCount[] readCashCounts(boolean updateWithStatus) {
		try {
			String[] cashCountStrs = new String[1];
			boolean[] flags = new boolean[1];
			billDispenser.readCashCounts(cashCountStrs, flags);

			Log.group(getClass()).info("Dispenser Read Cash Count : " + cashCountStrs[0]);
			if (cashCountStrs[0] == null)
				return null;

			CashCount[] result = CashCount.toCashCountArray(cashCountStrs[0]);
			if(updateWithStatus) {
				Log.group(getClass()).info("With low indicator adjustment");
				int low[]; 
				if(manualLowIndicatorListMin == null) {
					low = lowIndicatorList();
					// The remembered array is created lazily, sized to the first non-empty device
					// list.
					if(lowIndicatorListMin == null && low != null && low.length > 0)
						lowIndicatorListMin = new int[low.length];
					if(lowIndicatorListMin == null) {
						Log.group(getClass()).error("Error lowIndicatorListMin is null");
					} else {
						Log.group(getClass()).info("LowIndicator List Minimal: " + toString(lowIndicatorListMin));
						if(lowIndicatorListMin.length==low.length) {
							// Codes 2 to 4 and 9 are stored and zero the count. Code 1 zeroes the
							// count only while a stored code above 1 remains, and code 0 clears
							// the stored code. So codes 3, then 1, then 0 give counts 0, 0 and
							// then the real quantity. Result positions are matched to list
							// positions by index.
							for (int i = 0; i < low.length; i++) {
								if( (low[i]>=2 && low[i]<=4) || low[i]==9 ) {
									lowIndicatorListMin[i] = low[i];
									result[i] = new CashCount(result[i].bill,0);
								}
								if( low[i]==1 && lowIndicatorListMin[i]>1 ) {
									result[i] = new CashCount(result[i].bill,0);
								}
								if( low[i]==0 ) {
									lowIndicatorListMin[i] = 0;
								}
							}
						} else {
							Log.group(getClass()).error("Error length differ in low indicator list");
						}
					}
				} else {
					Log.group(getClass()).info("LowIndicator List Minimal: " + toString(manualLowIndicatorListMin));
					int list[] = manualLowIndicatorListMin;
					if(result.length != list.length) {
						Log.group(getClass()).error("Error, cash count and manualLowIndicatorListMin is not equal");
					} else {
						// A count equal to its threshold already counts as empty: threshold 5 with
						// 5 bills reports 0.
						for (int i = 0; i < list.length; i++) {
							if(result[i].quantity <= list[i])
								result[i] = new CashCount(result[i].bill,0);
						}
					}
				}
			}
			return result;
		} catch (JposException je) {
			jposError(je, billDispenser);
			return null;
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
			return null;
		}
	}

	/**
	 * Joins values with commas and no prefix, e.g. [2,0,1] gives 2,0,1; used only in log lines.
	 */
	private static String toString(int low[]) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < low.length; i++) {
			buffer.append("" + low[i]);
			if(i < (low.length-1))
				buffer.append(",");
		}
		return buffer.toString();
	}
	
	/**
	 * Device counts parsed without any low-indicator or threshold adjustment; null on error.
	 */
	public CashCount[] readCashCountsRaw() {
		try {
			String[] cashCountStrs = new String[1];
			boolean[] flags = new boolean[1];
			billDispenser.readCashCounts(cashCountStrs, flags);

			Log.group(getClass()).info("Dispenser Read Cash Count : " + cashCountStrs[0]);
			if (cashCountStrs[0] == null)
				return null;

			return CashCount.toCashCountArray(cashCountStrs[0]);
		} catch (JposException je) {
			jposError(je, billDispenser);
			return null;
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
			return null;
		}
	}
	

	/**
	 * Reads the dispensed amounts with directIO command 1100 in the same cash count format; a
	 * device error or a null reply ends in a logged null.
	 */
	public CashCount[] getDispensedCashList() {
		try {

			String[] dispensedCashList = new String[1];
			billDispenser.directIO(1100, null, dispensedCashList);
			return CashCount.toCashCountArray(dispensedCashList[0]);
		} catch (JposException je) {
			jposError(je, billDispenser);
		} catch (RuntimeException e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
		return null;
	}

	/* Expects ;XXX:N,XXX:N,...,XXX:N */
	public boolean dispenseCash(CashCount[] cashCount) {
		// Only positive quantities are sent: [1000:2, 500:0, 100:3] becomes ;1000:2,100:3 once the
		// trailing comma is cut. True is returned also when nothing was sent, and false only when
		// the device throws, with that error just logged.
		try {
			StringBuffer buffer = new StringBuffer();
			int count = 0;
			for (int i = 0; i < cashCount.length; i++) {
				CashCount cc = cashCount[i];
				if (cc.quantity > 0) {
					count++;
					buffer.append(cc.bill + ":" + cc.quantity + ",");
				}
			}
			if(count > 0) {
				
				Log.group(getClass()).info("DispenseCash: " + ";" + buffer.toString());
				
				billDispenser.dispenseCash(";" + buffer.toString().substring(0, buffer.toString().length() - 1));
			} else {
				Log.group(getClass()).info("Nothing to dispense");
			}
			return true;
		} catch (JposException je) {
			Log.group(getClass()).info("Error on giving bills, : " + je);
			return false;
		}
	}

	/**
	 * Sends every entry, zero quantities included, as one cash count string; errors go to
	 * jposError and are not reported to the caller.
	 */
	public void adjustCashCounts(CashCount[] cashCount) {
		try {
			String cashCountStr = CashCount.toString(cashCount, false);
			Log.group(getClass()).info("AdjustCashCounts: " + cashCountStr);
			billDispenser.adjustCashCounts(cashCountStr);
		} catch (JposException je) {
			jposError(je, billDispenser);
		}
	}

	/**
	 * Closes the device control opened in the constructor.
	 */
	public void stop() {
		jposClose(billDispenser);
	}

	private String getStatus(int status) {
		switch (status) {
			case 11:
				return S_EMPTY;
			case 12:
				return S_NEAREMPTY;
			case 13:
				return S_EMPTYOK;
			case 31:
				return S_JAM;
			case 32:
				return S_JAMOK;
			default:
				return null;
		}
	}

	/**
	 * Maps device status numbers to status names; here 13 gives BILLSTAKEN, while in getStatus it
	 * gives EMPTYOK.
	 */
	private String getStatusOPos(int status) {
		switch (status) {
			case 2:
				return S_EMPTY;
			case 3:
				return S_NEAREMPTY;
			case 4:
				return S_JAM;
			case 8:
				return S_EMPTYOK;
			case 9:
				return S_JAMOK;
			case 13:
				return S_BILLS_TAKEN;
			default:
				return null;
		}
	}

	
	@Override
	public void statusUpdateOccurred(StatusUpdateEvent event) {
		// With this flag false, statuses go through getStatusOPos; numbers it does not map are
		// published as null.
		boolean useJposErrorCodes = false;
		String status = getStatusOPos(event.getStatus());
		if(useJposErrorCodes)
			status = getStatus(event.getStatus());
		publishEvent(ActionEvent.BILL_DISPENSER_STATUS_EVENT, status);
	}

	/**
	 * Package-level access to the underlying control.
	 */
	BaseJposControl getJposControl() {
		return billDispenser;
	}
	
}
