/*
 * Keeps a "need Z" marker file whose path and field separator come from configure. saveNeedZFile
 * writes one record of extCode, message, POS number, terminal time and terminal date joined by the
 * separator, and substitutes a default message when the given one is empty. clearNeedZErrorFile
 * deletes the file, and both do nothing while no path is set.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.xml.sax.Attributes;

public class ActionSnmp extends ActionStub implements IEventAction {

	private String configNeedZFilePath;
	private String configFieldSeparator;


	/**
	 * Any IOException from writing is discarded, so a caller cannot tell whether the file was
	 * written.
	 */
	public void saveNeedZFile(String message, int extCode, int posNumber) {
		
		try {
			if (message.length() > 0) {
				writeNeedZFile(message, extCode, posNumber);
			} else {
				String defaultMSG = "SE NECESITA HACER UNA Z";
				writeNeedZFile(defaultMSG, extCode, posNumber);
			}
		} catch (IOException e) {
		}
	}

	private void writeNeedZFile(String message, int extCode, int posNumber)
			throws IOException {
		if (this.configNeedZFilePath == null
				|| this.configNeedZFilePath.length() == 0) {
			return;
		}
		FileWriter fw = null;
		try {
			RunTime runtime = RunTime.get();
			int time = runtime.terminal.getTime();
			int date = runtime.terminal.getDate();
			
			fw = new FileWriter(this.configNeedZFilePath);

			// With separator "|", extCode 3, message "X" and POS 12 this gives "3|X|12|" followed
			// by the time, "|" and the date; FileWriter replaces any earlier contents.
			String data = extCode + this.configFieldSeparator + message + this.configFieldSeparator + posNumber
					+ this.configFieldSeparator + time + this.configFieldSeparator + date;

			fw.write(data);
		} finally {
			if (fw != null) {
				fw.close();
			}
		}
	}

	/**
	 * A missing file is not an error; a failed delete is only logged.
	 */
	public void clearNeedZErrorFile() {
		if ((this.configNeedZFilePath == null) || (this.configNeedZFilePath.length() == 0)) {
			return;
		}
		File fiscalErrorFile = new File(this.configNeedZFilePath);
		if (fiscalErrorFile.exists()) {
			boolean success = fiscalErrorFile.delete();
			if (!success) {
				Log.group(super.getClass()).error(
						"Couldn't delete " + fiscalErrorFile.getAbsolutePath());
			}
		}
	}

	/**
	 * The two names are checked independently, and each call sets at most one field.
	 */
	public void configure(String name, Attributes attrs, String elementValue) {
		if (name.equalsIgnoreCase("NeedZFilePath")) {
			this.configNeedZFilePath = elementValue;
		}
		if (name.equalsIgnoreCase("FieldSeparator")) {
			this.configFieldSeparator = elementValue;
		}
	}
}
