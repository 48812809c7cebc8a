/*
 * Opens text files with a reader whose charset depends on whether the whole file decodes as strict
 * UTF-8; otherwise the platform default charset is used. getFileReader caches each path's verdict
 * in a map keyed by the path string, so a path is checked once and a file changed later keeps its
 * first verdict. Only one instance exists, held in a static field.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;

public class DetectCharSet {
	private final static DetectCharSet INSTANCE = new DetectCharSet();
	HashMap<String, Boolean> fileUTF8;

	/**
	 * INSTANCE is still null while the static initializer runs this constructor, so only a later
	 * call, such as from a subclass, throws.
	 */
	protected DetectCharSet() {
		if (INSTANCE != null) {
			throw new IllegalStateException("Already instantiated");
		}
		fileUTF8 = new HashMap<String, Boolean>();
	}

	public static DetectCharSet getInstance() {
		return INSTANCE;
	}

	public BufferedReader getFileReader(String jsName) throws IOException {
		Boolean is_utf8 = this.fileUTF8.get(jsName);
		InputStreamReader in = null;

		Log.group(this.getClass()).info("getJsReader [" + jsName + "] is_utf8 [" + is_utf8 + "] GET (" + this + ")");

		// A null entry means the path has not been checked yet; false results are cached too, so a
		// non-UTF-8 file is not scanned again.
		if (is_utf8 == null) {
			boolean now_is_utf8 = this.checkIfFileIsCharset(jsName, "UTF8");
			this.fileUTF8.put(jsName, now_is_utf8);
			is_utf8 = now_is_utf8;

			Log.group(this.getClass()).info("getJsReader [" + jsName + "] is_utf8 [" + is_utf8 + "] SET");
		}

		if (is_utf8) {
			in = new InputStreamReader(new FileInputStream(jsName), Charset.forName("UTF8"));
		} else {
			in = new InputStreamReader(new FileInputStream(jsName));
		}
		return new BufferedReader(in);
	}

	private boolean identify(byte[] bytes, CharsetDecoder decoder) {
		// REPORT makes decode throw on malformed or unmappable bytes instead of substituting them,
		// so any bad sequence yields false.
		decoder.onMalformedInput(CodingErrorAction.REPORT);
		decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		try {
			decoder.decode(ByteBuffer.wrap(bytes));
		} catch (CharacterCodingException e) {
			return false;
		}
		return true;
	}

	private Charset detectCharset(File f, Charset charset) throws IOException {
		BufferedInputStream input = new BufferedInputStream(new FileInputStream(f));
		CharsetDecoder decoder = charset.newDecoder();
		decoder.reset();

		byte[] buffer = new byte[512];
		boolean identified = false;
		// The file is read in 512-byte blocks, only the bytes actually read are kept, and the whole
		// content is decoded at once, so every block must be valid to report UTF-8.
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		int n;
		while ((n = input.read(buffer)) != -1) {
			all.write(buffer, 0, n);
		}
		input.close();
		identified = identify(all.toByteArray(), decoder);
		if (identified) {
			return charset;
		} else {
			return null;
		}
	}

	private boolean checkIfFileIsCharset(String jsName, String encode) throws IOException {
		File jsFile = new File(jsName);
		Charset charset = null;

		charset = detectCharset(jsFile, Charset.forName(encode));
		if (charset == null) {
			return false;
		} else
			return true;
	}
}
