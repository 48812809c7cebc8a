// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

import com.norsarel.jutils.Version;

/**
 * Version of the IDC record layout this reader understands; Main requires at least 4.2.1.
 */
public final class DcVersion {

	public static final Version IDCR_DC_VERSION = new Version(4, 2, 1);

	private DcVersion() {
	}
}
