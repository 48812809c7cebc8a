// Replacement for the maker's library com.norsarel.jutils: major.minor.patch version value.
package com.norsarel.jutils;

public class Version implements Comparable<Version>
{
	/** Version of this utility library; the program requires at least 1.0.2. */
	public static final Version JUTILS_VERSION = new Version(1, 0, 2);

	private final int major;
	private final int minor;
	private final int patch;

	public Version(int major, int minor, int patch)
	{
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public int getMinor()
	{
		return minor;
	}

	/** Compares by major, then minor, then patch. */
	public int compareTo(Version other)
	{
		if (major != other.major)
			return Integer.compare(major, other.major);
		if (minor != other.minor)
			return Integer.compare(minor, other.minor);
		return Integer.compare(patch, other.patch);
	}

	public boolean equals(Object o)
	{
		return o instanceof Version && compareTo((Version) o) == 0;
	}

	public int hashCode()
	{
		return (major * 1000 + minor) * 1000 + patch;
	}

	public String toString()
	{
		return major + "." + minor + "." + patch;
	}
}
