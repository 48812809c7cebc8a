/*
 * Records the lines printed for each validation and keeps the whole record list in validations.dat
 * across restarts. start appends a record, print adds lines to the latest record while it is
 * unfinished, end marks it finished, and each of these rewrites the file. At BEGIN_TRANSACTION,
 * action code 1 reloads the file; otherwise the file and list are cleared, except for action code
 * 8 and for misc transactions whose sub code was registered with addDontClearOnMiscSubCode. create
 * turns a stored record into display lines.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersistentPrintingStation implements IEventListener {

	/**
	 * Relative path, resolved against the working directory.
	 */
	private final File file = new File("validations.dat");

	/**
	 * Serializable because save writes the whole list with writeObject; voucher keeps lines in
	 * print order and reprint counts increment calls.
	 */
	public static class ValidationData implements Serializable {
		public final int validationCode;
		public final String name;
		public final int station;
		public final List<String> voucher = new ArrayList<String>();
		public boolean finished;
		public int reprint = 0;

		public ValidationData(int validationCode, String name, int station) {
			this.validationCode = validationCode;
			this.name = name;
			// the 0x100 flag bit is not kept in the stored station
			this.station = station & ~0x100;
		}

		public void increment() {
			this.reprint++;
		}
	}

	private final List<ValidationData> validations = new ArrayList<ValidationData>();
	private final List<Integer> dontClearInMiscSubCode = new ArrayList<Integer>();

	/**
	 * Registers itself on construction; onEvent then works through
	 * runtime.validationMgr.persitentPrintingStation rather than this.
	 */
	public PersistentPrintingStation() {
		RunTime.addEventListener(this);
	}

	/**
	 * The station passes through ValidationData, so 0x101 is stored as 0x001.
	 */
	public void start(int validationCode, String name, int stations) {
		ValidationData data = new ValidationData(validationCode, name, stations);
		validations.add(data);
		save();
	}

	/**
	 * Touches only the last record; earlier unfinished records stay as they are.
	 */
	public void end() {
		ValidationData data = getLatest();
		if (data != null && !data.finished) {
			data.finished = true;
			save();
		}
	}

	/**
	 * The list is cleared only when the file exists; with no file the in-memory list is kept. A
	 * failed delete still clears the list.
	 */
	public void clear() {
		if (file.exists()) {
			boolean ok = file.delete();
			this.validations.clear();
			if (!ok) {
				Log.group(getClass()).error("Error deleting persitent file: " + file);

			}
		}
	}

	/**
	 * Lines printed before any start or after end are dropped without notice.
	 */
	public void print(String text) {
		ValidationData data = getLatest();
		if (data != null && !data.finished) {
			data.voucher.add(text);
			save();
		}
	}

	private ValidationData getLatest() {
		ValidationData data = null;
		if (validations.size() > 0) {
			data = validations.get(validations.size() - 1);
		}
		return data;
	}

	/**
	 * The whole list is rewritten on each change. writeObject leaves nothing buffered in oos, so
	 * closing fos before oos loses no data.
	 */
	public void save() {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(validations);
		} catch (IOException e) {
			Log.group(getClass()).error(e);
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (oos != null)
					oos.close();
			} catch (IOException e) {
				Log.group(getClass()).error(e);
			}
		}
	}

	/**
	 * Returns the first record in insertion order with this name; records with a null name are
	 * skipped.
	 */
	public ValidationData get(String name) {
		for (ValidationData data : validations) {
			if (data.name != null && data.name.equals(name))
				return data;
		}
		return null;
	}

	public ValidationData get(int validationCode) {
		for (ValidationData data : validations) {
			if (data.validationCode == validationCode)
				return data;
		}
		return null;
	}

	/**
	 * The list is replaced only after a successful read, so a missing or unreadable file leaves it
	 * unchanged.
	 */
	public void load() {
		if (file.exists()) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);
				@SuppressWarnings("unchecked")
				List<ValidationData> ls = (List<ValidationData>) ois.readObject();
				validations.clear();
				validations.addAll(ls);
			} catch (IOException e) {
				Log.group(getClass()).info(e);
			} catch (ClassNotFoundException e) {
				Log.group(getClass()).info(e);
			} finally {
				try {
					if (fis != null)
						fis.close();
					if (ois != null)
						ois.close();
				} catch (IOException e) {
					Log.group(getClass()).info(e);
				}
			}
		}
	}

	/**
	 * A base64 line that decodes to a ReprintDuplicateParam is replaced by its message; every
	 * other line, including base64 of other types, is kept as is. The array has one entry per
	 * voucher line.
	 */
	public static SimpleValidationLine[] create(ValidationData data) {
		SimpleValidationLine[] lines = new SimpleValidationLine[data.voucher.size()];
		int i = 0;
		for (String text : data.voucher) {
			if (Validation.isBase64String(text)) {
				Object o = Validation.fromBase64String(text);
				if (o instanceof ReprintDuplicateParam) {
					ReprintDuplicateParam tag = (ReprintDuplicateParam) o;
					text = tag.message;
				}
			}
			lines[i++] = new SimpleValidationLine(text, false, false);
		}
		return lines;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ValidationData> getValidations() {
		return validations;
	}

	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
		if (event == ActionEvent.BEGIN_TRANSACTION) {
			if (runtime.transaction.getActionCode() == 1) {
				runtime.validationMgr.persitentPrintingStation.load();
			} else {
				if (runtime.transaction.isMiscTransaccion()) {
					if (!(dontClearInMiscSubCode.contains(new Integer(runtime.transaction.miscTransactionSubCode))))
						runtime.validationMgr.persitentPrintingStation.clear();
				} else if (runtime.transaction.getActionCode() != 8)
					runtime.validationMgr.persitentPrintingStation.clear();
			}
		}
		return EventResponse.ok();
	}

	/**
	 * A sub code may be added twice; contains gives the same result either way.
	 */
	public void addDontClearOnMiscSubCode(int miscSubCode) {
		this.dontClearInMiscSubCode.add(Integer.valueOf(miscSubCode));
	}
}
