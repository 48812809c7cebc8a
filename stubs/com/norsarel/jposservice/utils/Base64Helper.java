// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service helpers).
package com.norsarel.jposservice.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Serializable objects to and from Base64 text (Java serialization).
 */
public final class Base64Helper {

	private Base64Helper() {
	}

	public static String toString(Serializable object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static Object toObject(String text) throws IOException, ClassNotFoundException {
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(text.trim());
		} catch (IllegalArgumentException e) {
			throw new IOException("Not Base64 text", e);
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
