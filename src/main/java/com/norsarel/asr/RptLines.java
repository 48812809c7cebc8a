/*
 * Package-private holder of a single int code, zero until assigned.
 */
package com.norsarel.asr;

class RptLines {

	RptLines() {
	}

	int code;
}
