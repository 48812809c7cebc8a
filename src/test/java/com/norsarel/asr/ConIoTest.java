/*
 * Checks ConIo operator entry and StxEtxProtocol framing. In entry, data keys answer -1, a
 * function key ends the entry with 0 and adjust scales the decimals. In framing, process hands
 * each message that send framed to the handler and calls disconnect at end of input.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Operator entry rules (data keys, function keys, decimals) and the STX/ETX message framing.
 */
public class ConIoTest {

	@Test
	public void digitsFillTheEntryAndDecimalsAreScaled() {
		ConIo input = new ConIo(20);
		input.init(0, 8, 1, 2);
		for (char c : "12.5".toCharArray())
			assertEquals(-1, input.accept(c));
		// Key 13 ends the entry: accept returns 0 and getKey keeps the code.
		assertEquals(0, input.accept(13));
		assertEquals(13, input.getKey());
		assertEquals(1, input.getPnt());
		// Scaling to two decimals pads the one entered decimal digit, so 12.5 becomes 1250.
		assertTrue(input.adjust(2).isOk());
		assertEquals("1250", input.pb);

		input.reset("1.234");
		assertTrue(input.adjust(2).isFailed());

		input.init(0, 2, 1, 0);
		input.accept('7');
		input.accept('8');
		// After init with 2 as its second value, a third digit is still answered -1 but is not
		// stored.
		assertEquals(-1, input.accept('9'));
		assertEquals("78", input.pb);
	}

	@Test
	public void framedMessagesReachTheHandler() throws Exception {
		final List<String> got = new ArrayList<String>();
		final boolean[] closed = new boolean[1];
		IStxEtx handler = new IStxEtx() {
			public void process(String response) {
				got.add(response);
			}

			public void disconnect() {
				closed[0] = true;
			}
		};
		StxEtxProtocol protocol = new StxEtxProtocol("TEST", handler, handler);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		protocol.send(out, null, "<EchoTest/>");
		protocol.send(out, null, "año");
		// Bytes outside any frame produce no message, so only the two sent texts reach the
		// handler.
		out.write("noise".getBytes());

		BufferedReader in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(out.toByteArray()), "utf-8"));
		protocol.process(null, null, in);
		assertEquals(2, got.size());
		assertEquals("<EchoTest/>", got.get(0));
		assertEquals("año", got.get(1));
		assertTrue(closed[0]);
	}
}
