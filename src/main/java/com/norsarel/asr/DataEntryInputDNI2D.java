package com.norsarel.asr;

import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Splits one scanned DNI string into data entries by a configured separator character.
 */
public class DataEntryInputDNI2D extends InputDataEntry implements IOptions {

	/**
	 * TAG: DataEntryInputDNI2D ASCII_SEPARADOR; INGRESO; FIELDS; ADD_DC
	 * 
	 * ASCII: Caracter separador de lineas INGRESO: El origen del DNI, s929, s931
	 * FIELDS: Va toda la lista de nombre que describen el orden de cada campo en
	 * el DNI. El primer caracter_, indica que no se guarda como dataEntry
	 * ADD_DC: Se agrega el valor como data Capture para usarlo en los calculos
	 * luego
	 */
	private int asciiSeparator;
	private List<String> dataEntries = new ArrayList<String>();
	private String source;
	private boolean addDC;

	public DataEntryInputDNI2D(String ID, Integer inputOrder) {
		super(ID, inputOrder);
	}

	@Override
	public boolean executeInput(List<InputResult> actionResultList, Item item) {

		// If the source input is absent, nothing is added and input still succeeds.
		String value = InputResult.getValue(this.source, actionResultList, null);
		if (value != null) {

			char ch = (char) this.asciiSeparator;
			String tmp[] = value.split(ch + "");
			// The field count must equal the configured name count exactly; otherwise the DNI is
			// rejected.
			if (tmp.length == this.dataEntries.size()) {
				for (int i = 0; i < tmp.length; i++) {
					// Names starting with '_' are neither stored as data entries nor added to the
					// transaction data capture.
					if (this.addDC && this.dataEntries.get(i).charAt(0) != '_')
						RunTime.get().transaction.addDataEntryValue(new InputResult(this.dataEntries.get(i), tmp[i]));
					actionResultList.add(new InputResult(this.dataEntries.get(i), tmp[i], this.dataEntries.get(i).charAt(0) != '_', false));
				}
				return true;
			} else {
				RunTime.get().panel.clearLink("DNI INVALIDO", EnumSet.of(TermKey.ESC));
				return false;
			}
		} else
			return true;
	}

	@Override
	public void create(Map options) {
		// Options are keyed "1", "2", "3"; field names start at "4" and must be numbered without
		// gaps up to options.size().
		this.asciiSeparator = Util.parseInt(options.get("1").toString());
		this.source = options.get("2").toString();
		this.addDC = Util.parseBoolean(options.get("3").toString());
		for (int i = 4; i <= options.size(); i++)
			this.dataEntries.add(options.get(i + "").toString());

	}
}
