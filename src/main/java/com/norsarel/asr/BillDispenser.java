/*
 * Keeps the bill dispenser's note counts by pairing a device interface with two one-line files:
 * lastadjust.dat holds the counts set at the last refill or adjustment, and totaldispensed.dat
 * accumulates notes paid out since then, so the exact stock is the first minus the second.
 * Dispensing asks BillMixInfo for a note combination from freshly read device counts, sends the
 * first solution to the device, books what the device reports as dispensed into the total file,
 * and retries the remainder once. While notes wait to be taken, a message loop runs until
 * setRetirarBillete clears the shared flag.
 */
package com.norsarel.asr;

import com.norsarel.asr.BillDispenserIo.CashCount;
import com.norsarel.jutils.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;

public class BillDispenser {

	private static final String TOTAL_DISPENSED_CASH_COUNTS_FILENAME = "totaldispensed.dat";

	private static final String LAST_ADJUST_FILENAME = "lastadjust.dat";

	/**
	 * cashCountFromJpos holds the counts from the last device read and supplies the denominations
	 * for zeroed arrays; totalDispensedCashCounts mirrors the total file.
	 */
	private CashCount[] cashCountFromJpos, totalDispensedCashCounts;

	private final BillDispenserIo jpos;

	private final BillMixInfo billMix;

	// Parametros del algoritmo
	public static int configMaxNumberOfBills = 10;

	/**
	 * Passed with configMaxNumberOfBills and configMinimumPriority to each getMix call in this
	 * class.
	 */
	public static int configAlgoritm = 1;

	public static int configMinimumPriority = 0;

	/**
	 * When true, dispensing blocks on a screen message until the notes are reported taken.
	 */
	private static boolean configConfirmTakenBills = true;

	/**
	 * Cantidades minimas para cada denominacion.
	 */
	public static int[] configManualLowIndicatorListMin = null;

	private static final boolean alwaysReloadFromDisk = true;

	/**
	 * retireBillete stays true from the dispense request until setRetirarBillete clears it;
	 * retireBilleteModal marks that the wait loop is showing its message.
	 */
	private boolean retireBillete, retireBilleteModal;

	/**
	 * The low-indicator minimums reach the device only here, so they must be set before
	 * construction; device counts are read first so later zeroed arrays know the denominations.
	 */
	public BillDispenser(BillDispenserIo jpos)		{
		this.jpos = jpos;
		if (jpos != null) {
			jpos.setManualLowIndicatorListMin(configManualLowIndicatorListMin);
		}
		billMix = new BillMixInfo();
		readCashCount();
		totalDispensedCashCounts = readCashCountsFromFile(TOTAL_DISPENSED_CASH_COUNTS_FILENAME);
	}

	/**
	 * Agrega una cantidad de billetes a los billeteros, en realidad llama a
	 * adjustCashCount, compensando lo dispensado durante el dia
	 * @param toAdd CashCount[]
	 */
	public void addAndAdjustCashCount(CashCount[] toAdd, boolean dontAddSet)	{
		// The new baseline is the exact stock plus the added notes: 100 at last adjust, 30
		// dispensed and 50 added gives 120.
		CashCount[] lastCashCounts = getLastAdjust();
		CashCount.substract(lastCashCounts, totalDispensedCashCounts);
		CashCount.add(lastCashCounts, toAdd);
		writeCashCountsToFile(lastCashCounts, LAST_ADJUST_FILENAME);
		// The dispensed total restarts at zero per denomination because the new baseline already
		// accounts for it; this needs cashCountFromJpos to have been read.
		totalDispensedCashCounts = initCashCounts(cashCountFromJpos);
		writeCashCountsToFile(totalDispensedCashCounts, TOTAL_DISPENSED_CASH_COUNTS_FILENAME);
		// With dontAddSet the device gets only the added notes over a zero base; otherwise they go
		// on top of a fresh device read.
		if (dontAddSet) {
			Log.group(getClass()).info("Force New CashCount to Jpos");
			CashCount[] tmp = CashCount.createZero(cashCountFromJpos);
			CashCount.addNaturalNumber(tmp, toAdd);
			adjustCashCount(tmp);
		} else {
			readCashCount();
			CashCount.addNaturalNumber(cashCountFromJpos, toAdd);
			adjustCashCount(cashCountFromJpos);
		}
	}

	/**
	 * Envia el cash count indicado al Jpos.
	 * @param cashCount CashCount[]
	 */
	public void adjustCashCount(CashCount[] cashCount)		{
		if (jpos != null) {
			jpos.adjustCashCounts(cashCount);
		}
	}

	/**
	 * Escribe los cash counts ordenados en un archivo
	 * 
	 * @param cashCounts
	 * @param fileName
	 */
	private void writeCashCountsToFile(CashCount[] cashCounts, String fileName) {
		// Sorting is in place, so the caller's array is reordered too; write failures are only
		// logged.
		Arrays.sort(cashCounts);
		String cashCountStr = CashCount.toString(cashCounts);
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(fileName));
			writer.write(cashCountStr);
		} catch (IOException e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					Log.stackTrace(Level.ERROR, getClass(), e);
				}
		}
	}

	/**
	 * Lee los cash counts desde un archivo
	 * 
	 * @param fileName
	 * @return
	 */
	private CashCount[] readCashCountsFromFile(String fileName) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(fileName));
			// Only the first line is parsed; a missing file, read error or parse failure all end
			// in null, which callers treat as no record.
			String line = reader.readLine();
			return CashCount.toCashCountArray(line);
		} catch (IOException e) {
			Log.stackTrace(Level.DEBUG, getClass(), e);
		} catch (RuntimeException e) {
			Log.stackTrace(Level.DEBUG, getClass(), e);
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					Log.stackTrace(Level.DEBUG, getClass(), e);
				}
		}
		return null;
	}

	/**
	 * Retorna lo agregado la ultima vez en un archivo
	 * 
	 * @return
	 */
	public CashCount[] getLastAdjust() {
		CashCount[] lastCashCounts = readCashCountsFromFile(LAST_ADJUST_FILENAME);
		// Without a saved adjustment, zero for each denomination the device reports is the
		// baseline.
		if (lastCashCounts == null) {
			if (cashCountFromJpos == null)
				readCashCount();
			lastCashCounts = initCashCounts(cashCountFromJpos);
		}
		return lastCashCounts;
	}

	/**
	 * Retorna un objeto CashCount[] con todos los valores en 0
	 * 
	 * @param cashCount
	 * @return
	 */
	private CashCount[] initCashCounts(CashCount[] cashCount) {
		CashCount[] newCashCounts = new CashCount[cashCount.length];
		for (int i = 0; i < cashCount.length; i++) {
			newCashCounts[i] = new CashCount(cashCount[i].bill, 0);
		}
		return newCashCounts;
	}

	/**
	 * Retorna el cash count del Jpos sin ningun tipo de ajuste
	 * 
	 * @return
	 */
	public CashCount[] getCashCountWithoutAdjustment() {
		readCashCount();
		return cashCountFromJpos;
	}

	/**
	 * Obtiene la cantidad exacta de billetes: lo del ultimo ajuste menos lo dispensado
	 * 
	 * @return
	 */
	public CashCount[] getExactCashCount() {
		CashCount[] lastCashCounts = getLastAdjust();
		// Reloaded from disk so dispenses booked since construction are included.
		totalDispensedCashCounts = getTotalDispensed();
		CashCount.substract(lastCashCounts, totalDispensedCashCounts);
		return lastCashCounts;
	}

	private void readCashCount() {
		readCashCount(false);
	}

	private void readCashCount(boolean updateWithStatus) {
		if (jpos != null) {
			cashCountFromJpos = jpos.readCashCounts(updateWithStatus);
			if (cashCountFromJpos == null) {
				Log.group(getClass()).error("Error Cash Count  is null");
			}
		}
	}

	public CashCount[] getDispensedCashList() {
		return jpos.getDispensedCashList();
	}

	public boolean canGiveBills(int amount) {
		int sol;
		// Counts are read with status refreshed; every solution row is logged, and one solution is
		// enough to answer true.
		readCashCount(true);
		CashCount.log("CanGiveBill: ", cashCountFromJpos);
		sol = billMix.getMix(amount, configAlgoritm, configMaxNumberOfBills,
					configMinimumPriority, cashCountFromJpos);
		if (sol > 0) {
			for (int c = 0; c < sol; c++) {
				StringBuffer tmp = new StringBuffer("");
				for (int j = 0; j < cashCountFromJpos.length; j++) {
					tmp.append(billMix.getSolution(c, j) + " ");
				}
				Log.group(getClass()).info("Solution: " + tmp.toString());
			}
			return true;
		}
		Log.group(getClass()).info("No Solution: " + billMix.getSugerido());
		return false;
	}

	/**
	 * Dispense bills and updates the totalDispensed file, retrying once
	 * if not everything was dispensed. Returns the amount of dispensed.
	 * 
	 * @param amount
	 *            int
	 * @return int
	 */
	public int dispenseCash(int amount) {
		try {
			return dispenseCash(amount, true);
		} finally {
			// Both flags are cleared however the dispense ends, so the next call and
			// setRetirarBillete start clean.
			retireBillete = retireBilleteModal = false;
		}
	}

	private int dispenseCash(int amount, boolean retry) {
		readCashCount(true);
		// One entry per denomination, in device order, filled from the first mix solution.
		CashCount[] cc = new CashCount[cashCountFromJpos.length];
		boolean rta;
		int dispensed = 0;
		if (amount > 0) {
			CashCount.log("CashCountFromJpos: ", cashCountFromJpos);
			int sol = billMix.getMix(amount, configAlgoritm,
					configMaxNumberOfBills, configMinimumPriority,
					cashCountFromJpos);
			boolean control = false;
			Log.group(getClass()).info("DispenseCash Solution: " + sol);
			if (sol > 0) {
				for (int j = 0; j < cashCountFromJpos.length; j++) {
					// control records whether the solution asks for any note at all.
					if (billMix.getSolution(0, j) > 0) {
						control = true;
					}
					cc[j] = new CashCount(cashCountFromJpos[j].bill, billMix.getSolution(0, j));
				}
				if (jpos != null) {
					// Set before the device call so a taken-notes signal arriving during or after
					// it can clear the flag.
					retireBillete = true;
					rta = jpos.dispenseCash(cc);
					Log.group(getClass()).info("Dispense Cash rta=" + rta);
				}
			}
			CashCount.log("Solution: ", cc);
			Log.group(getClass()).info("DispenseCash Control: " + control);
			// Without a device (main) nothing was dispensed: there is no report to book.
			if (control && jpos != null) {
				// The device's own report of what went out is booked rather than the requested
				// mix, so partial dispenses are counted as they happened.
				readCashCount(true);
				CashCount[] lastDispensedCashCounts = getDispensedCashList();
				CashCount.log("New CashCountFromJpos: ", cashCountFromJpos);
				CashCount.log("Last Dispensed: ", lastDispensedCashCounts);
				long amountDispensed = CashCount.getTotalAmount(lastDispensedCashCounts);
				dispensed += amountDispensed;
				if (isConfigConfirmTakenBills() && amountDispensed > 0) {
					String msg = "RETIRE BILLETES";
					if (amount > dispensed) {
						msg = "RETIRE BILLETES PARCIALES";
					}
					// Blocks until setRetirarBillete clears retireBillete; the modal flag lets
					// that method send key 11 to close the message.
					while (retireBillete) {
						retireBilleteModal = true;
						RunTime.get().panel.showMessage(msg, 1, true);
					}
					retireBilleteModal = false;
				}
				// Reloaded from disk before adding so the file stays the single running total.
				totalDispensedCashCounts = getTotalDispensed();
				CashCount.add(totalDispensedCashCounts, lastDispensedCashCounts);
				writeCashCountsToFile(totalDispensedCashCounts, TOTAL_DISPENSED_CASH_COUNTS_FILENAME);
				if (amount != dispensed) {
					Log.group(getClass()).info("To Dispense=" + amount + ", Dispensed=" + dispensed + ", Retry=" + retry);
					// The nested call passes retry false, so there are at most two attempts:
					// asking 1500 and getting 1000 requests 500 once more and adds it to
					// dispensed.
					if (retry) {
						CashCount.log("LastDispensed: ", lastDispensedCashCounts);
						dispensed += dispenseCash(amount - dispensed, false);
						Log.group(getClass()).info("Dispensed = " + dispensed);
					}
				}
			}
		}
		return dispensed;
	}

	/**
	 * Retorna la cantidad de billetes dispensados desde el ultimo ajuste
	 * 
	 * @return
	 */
	public CashCount[] getTotalDispensed() {
		totalDispensedCashCounts = readCashCountsFromFile(TOTAL_DISPENSED_CASH_COUNTS_FILENAME);
		if (totalDispensedCashCounts == null) {
			if (cashCountFromJpos == null) {
				readCashCount();
			}
			totalDispensedCashCounts = initCashCounts(cashCountFromJpos);
		}
		return totalDispensedCashCounts;
	}

	/**
	 * Retorna el monto si se puede dispensar, si no el monto sugerido
	 * 
	 * @param amount
	 *            Monto original
	 * @return int Monto final o sugerido
	 */
	public int ceilClosestBill(int amount) {
		// Uses the counts from the last read without refreshing them; getSugerido supplies the
		// suggested amount when no mix exists.
		int sol;
		sol = billMix.getMix(amount, configAlgoritm, configMaxNumberOfBills,
				configMinimumPriority, cashCountFromJpos);
		if (sol > 0) {
			return amount;
		}
		return billMix.getSugerido();
	}

	public void resetLowIndicatorList(List<Tender> tenders) {
		// Skipped until device counts have been read at least once.
		if (cashCountFromJpos != null) {
			jpos.resetLowIndicatorList(tenders, cashCountFromJpos);
		}
	}

	public static void main(String[] args) 	{
		Log.init();
		// Runs without a device: the preset counts are never overwritten, the mix is logged,
		// nothing is booked, and the result is 0.
		BillDispenser d = new BillDispenser(null);
		d.cashCountFromJpos = CashCount.toCashCountArray(";500:100,1000:1,2000:120");
		d.dispenseCash(1500);
	}

	public void setRetirarBillete() {
		// Called when notes are taken; the key is sent only while dispenseCash is looping on its
		// message.
		retireBillete = false;
		Log.group(getClass()).info("Billetes retirados, enviando tecla, retireBilleteModal=" + retireBilleteModal);
		if (retireBilleteModal) {
			RunTime.get().sendKey(11);
		}

	}

	public boolean isAllEmpty() {
		return jpos.isAllEmpty();
	}

	public static boolean isConfigConfirmTakenBills() {
		return configConfirmTakenBills;
	}

	public static void setConfigConfirmTakenBills(boolean configConfirmTakenBills) {
		BillDispenser.configConfirmTakenBills = configConfirmTakenBills;
	}

}
