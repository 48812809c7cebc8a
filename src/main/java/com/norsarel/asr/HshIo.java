/*
 * Finds fixed-size keyed records in a hashed file. find hashes a key to a group of eight records
 * and probes from there, leaving recno on the match or on a free slot. The overloads can query the
 * network instead, and delete blanks a record.
 */
package com.norsarel.asr;

import java.io.IOException;

class HshIo extends DatIo {
	HshIo(String id, int prefix, int size) {
		this(id, prefix, size, 1, true);
	}

	HshIo(String id, int prefix, int size, int subst, boolean warn) {
		super(id, prefix, size);
		open("inq", "S_HSH" + id + ".DAT", subst, warn);
	}

	public int find(String key) {
		int end = getSize(), bump = 0, keep = 0;

		if (end < 8)
			return -1;		//no file
		
		// The key after its first two chars, rounded up to whole groups of eight digits; e.g.
		// fixSize 20 gives (25 & ~7) = 24.
		int self = (fixSize + 5) & ~07;

		int temp = (key.charAt(1)) & 0xF;
		char[] digits = new char[8];
		String text = editTxt(key.substring(2), self);

		while (temp-- > 0)
			text = text.substring(1) + text.charAt(0);

		while (self-- > 0) {
			temp = (text.charAt(self)) & 0xF;
			if (temp > 9)
				temp -= 6;

			digits[self & 7] = (char) (temp + '0');

			if ((self & 7) > 0)
				continue;

			// Each finished group of eight digits is added to the hash as one decimal number.
			bump += Integer.parseInt(new String(digits));
		}

		bump %= end >> 3;
		recno = bump <<= 3;
		while (super.read(++recno) > 0) {
			char mark;

			// A mark below '0' is a free slot. A space means the slot was never used, so probing
			// stops there, while the '-' written by delete keeps the chain going.
			if ((mark = pb.charAt(fixSize - 1)) < '0') {
				if (keep == 0)
					keep = recno;		//empty

				if (mark == ' ')
					break;			//last one?
			} else if (pb.startsWith(key))
				return pb.length();			//yes!

			if (recno == end)
				recno = 0;

			if (recno == bump)
				break;		//no more
		}

		// 0 means not found, with recno left on the first free slot seen.
		if ((recno = keep) > 0)
			return 0;			//no, but found one

		error(new IOException("no space"), false);
		return -1;			//no room to put

	}

	int find(String name, boolean remoteFirst) {
		int result = ((remoteFirst) ? 0 : this.find(name));

		if (result < 1)
			result = net.readHsh('R', name, this);

		if (remoteFirst && result < 1 && find(name) > 0)
			return pb.length();

		return result;
	}

	int find(String name, int networkUnit) {
		if (networkUnit > -1)
			return net.readHsh('R', name, this);

		return find(name);
	}

	int find(String name, int networkUnit, int timeout) {
		if (networkUnit > -1)
			return net.readHsh('R', name, this, timeout);

		return find(name);
	}

	void delete(int pos) {
		index = 0;
		while (index < dataLen())
			this.push('-');

		rewrite(pos, 0);
	}
}
