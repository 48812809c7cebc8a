package com.norsarel.asr;

/**
 * This class defines constants regarding the version of the ASR application.
 *
 */
public class Version implements IVersion
{
	// INTERNAL: Whether this is an internal build.
	private static final boolean INTERNAL = false;
	// ID: The version of the ASR application.
	private static final String ID = "ARS v2.7.205";

	/**
	 * Returns the version string of the application.
	 * @return The version string, in v2 form when version compatibility 2 is active or the engine is not initialized.
	 */
	public String get()
	{
		// Engine is not always initialized. If not, get() returns the version in v2 mode.
		boolean versionComp = Engine.getInstance() == null || Engine.isVersionCompatibility2();
		
		return get(versionComp);
	}
	
	/**
	 * Prints an output message to the command line with the version number of the application.
	 * @param args Normally passed in arguments, which are not applicable for printing the version number of this application.
	 */
	public static void main(String[] args)
	{
		System.out.println(ID);
		System.out.println("NCR CLA COE 2011");
		System.out.println();
	}
	
	/**
	 * Returns the version string; without version compatibility the "v2.7." prefix is reported as "v4.1.".
	 */
	public String get( boolean versionComp )
	{
		String res;

		// Without version compatibility 2, the "v2.7." prefix in ID is reported as "v4.1.", so
		// "ARS v2.7.205" becomes "ARS v4.1.205".
		if (!versionComp )
			res = ID.replace("v2.7.", "v4.1.") + "";
		else
			res = ID;

		return res;
	}

	public static boolean isInternal() {
		return INTERNAL;
	}
	
}
