package com.norsarel.asr;

/**
 * Immutable holder: the group number, the name and the IDC flag are fixed at construction and
 * never change.
 */
class GroupInputDataEntry {

	private final int groupNumber;
	private final String name;
	private final boolean writeToIdc;

	/**
	 * DataEntry holding the group number and the group name of a group of
	 * DataEntries, together with the flag deciding if this information is
	 * written to the IDC.
	 * 
	 * @param groupNumber
	 *            Group number.
	 * @param name
	 *            Group name.
	 * @param writeToIdc
	 *            Flag indicating if the group information needs to be written
	 *            to the IDC or not.
	 */
	public GroupInputDataEntry(final int groupNumber, final String name, final boolean writeToIdc) {
		this.groupNumber = groupNumber;
		this.name = name;
		this.writeToIdc = writeToIdc;
	}

	public int getGroupNumber() {
		return groupNumber;
	}

	public String getName() {
		return name;
	}

	public boolean isWriteToIdc() {
		return writeToIdc;
	}
}
