/*
 * Serializable holder that pairs a file name with an options string, both fixed at construction
 * and only read afterwards.
 */
package com.norsarel.asr;

import java.io.Serializable;

final class ValidationJavaScript implements Serializable {
	private final String fileName;
    private final String options;

    ValidationJavaScript(String fileName, String options) {
        this.fileName = fileName;
        this.options = options;
    }

	String getFileName() {
		return fileName;
	}

    public String getOptions() {
        return options;
    }
}
