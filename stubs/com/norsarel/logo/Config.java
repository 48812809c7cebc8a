// Replacement for the maker's library com.norsarel.logo (coupon logo configuration).
package com.norsarel.logo;

import java.io.Serializable;

/**
 * Where the coupon printer finds its logos; handed to the printer service through directIO.
 */
public final class Config implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Config INSTANCE = new Config();

	private String path;
	private String mandatoryDir;
	private String noMandatoryDir;
	private String defaultLogo;

	private Config() {
	}

	public static Config getInstance() {
		return INSTANCE;
	}

	public synchronized void setPath(String path) {
		this.path = path;
	}

	public synchronized void setMandatoryDir(String mandatoryDir) {
		this.mandatoryDir = mandatoryDir;
	}

	public synchronized void setNoMandatoryDir(String noMandatoryDir) {
		this.noMandatoryDir = noMandatoryDir;
	}

	public synchronized void setDefaultLogo(String defaultLogo) {
		this.defaultLogo = defaultLogo;
	}
}
