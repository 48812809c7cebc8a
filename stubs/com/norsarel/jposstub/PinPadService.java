// Stand-in for a JavaPOS PINPad device service: after enablePINEntry, a line written to the input
// file <deviceDir>/<logicalName>.in is the PIN the customer keyed ("CANCEL" or a non-digit line
// cancels); it is delivered as a data event PPAD_SUCCESS / PPAD_CANCEL. A confirmation prompt
// (vendor prompt above 1000, e.g. account or amount) shown during an EFT transaction is confirmed
// by the customer after the entry's prop confirmAfterMs (default 1000): data event PPAD_SUCCESS. EncryptedPIN is the
// ISO 9564 format-0 PIN block (PIN with AccountNumber) encrypted by DES / triple DES with the last
// key given to updateKey (hex); without a key it is the clear block.
package com.norsarel.jposstub;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jpos.JposException;
import jpos.PINPadConst;
import jpos.config.JposEntry;
import jpos.events.DataEvent;

public class PinPadService extends StubService implements PINPadConst
{
	private boolean pinEntry;
	private boolean inTransaction;
	private String workingKey;

	public PinPadService(String logicalName, JposEntry entry)
	{
		super(logicalName, entry);
	}

	public synchronized void beginEFTTransaction(String pinEncryptionAlgorithm, int transactionHost) throws JposException
	{
		requireEnabled();
		if (inTransaction)
			throw new JposException(JPOS_E_ILLEGAL, "EFT transaction already begun");
		inTransaction = true;
	}

	public synchronized void endEFTTransaction(int completionCode) throws JposException
	{
		requireEnabled();
		inTransaction = false;
		pinEntry = false;
	}

	public synchronized void updateKey(int keyNum, String key) throws JposException
	{
		requireEnabled();
		if (!key.matches("([0-9A-Fa-f]{16}){1,3}"))
			throw new JposException(JPOS_E_ILLEGAL, "Key is not 8, 16 or 24 bytes in hex");
		// keyNum is ignored here: the last key given is used whatever its number, while UnifiedPOS
		// keeps each key under its number.
		workingKey = key;
	}

	public synchronized void enablePINEntry() throws JposException
	{
		requireEnabled();
		if (!inTransaction)
			throw new JposException(JPOS_E_ILLEGAL, "No EFT transaction");
		pinEntry = true;
	}

	/** Shows the prompt; a confirmation prompt is answered while it is still shown. */
	public synchronized void setPrompt(final int prompt) throws JposException
	{
		requireOpen();
		put("Prompt", Integer.valueOf(prompt));
		if (!inTransaction || prompt <= 1000)
			return;
		later("confirmAfterMs", 1000, "confirm", new Runnable()
		{
			public void run()
			{
				synchronized (PinPadService.this)
				{
					if (!inTransaction || state == JPOS_S_CLOSED || getInt("Prompt") != prompt)
						return;
				}
				callbacks.fireDataEvent(new DataEvent(callbacks.getEventSource(), PPAD_SUCCESS));
			}
		});
	}

	public int getMinimumPINLength() throws JposException
	{
		requireOpen();
		return entry.hasPropertyWithName("MinimumPINLength") ? getInt("MinimumPINLength") : 4;
	}

	public int getMaximumPINLength() throws JposException
	{
		requireOpen();
		return entry.hasPropertyWithName("MaximumPINLength") ? getInt("MaximumPINLength") : 12;
	}

	protected synchronized void input(String line) throws JposException
	{
		if (!pinEntry)
		{
			log.warn("PIN keyed while no PIN entry is enabled: ignored");
			return;
		}
		pinEntry = false;
		if (!line.matches("[0-9]{" + getMinimumPINLength() + "," + getMaximumPINLength() + "}"))
		{
			queueData(PPAD_CANCEL, null);
			return;
		}
		final String block = encrypt(pinBlock(line, getStr("AccountNumber")));
		queueData(PPAD_SUCCESS, new Runnable()
		{
			public void run()
			{
				put("EncryptedPIN", block);
			}
		});
	}

	/** ISO 9564 format 0: (0, length, PIN, F fill) xor (0000, 12 rightmost PAN digits without the check digit). */
	private static byte[] pinBlock(String pin, String pan)
	{
		String p = "0" + Integer.toHexString(pin.length()).toUpperCase() + pin;
		while (p.length() < 16)
			p += "F";
		String digits = pan == null ? "" : pan.replaceAll("[^0-9]", "");
		String a = digits.length() > 1 ? digits.substring(0, digits.length() - 1) : "";
		a = a.length() > 12 ? a.substring(a.length() - 12) : a;
		while (a.length() < 12)
			a = "0" + a;
		byte[] x = hex("0000" + a);
		byte[] b = hex(p);
		for (int i = 0; i < 8; i++)
			b[i] ^= x[i];
		return b;
	}

	private String encrypt(byte[] block) throws JposException
	{
		if (workingKey == null)
		{
			log.warn("No working key: clear PIN block");
			return toHex(block);
		}
		try
		{
			byte[] key = hex(workingKey);
			String alg = key.length == 8 ? "DES" : "DESede";
			if (key.length == 16)
			{
				byte[] k3 = new byte[24];
				System.arraycopy(key, 0, k3, 0, 16);
				System.arraycopy(key, 0, k3, 16, 8);
				key = k3;
			}
			Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg));
			return toHex(c.doFinal(block));
		}
		catch (GeneralSecurityException e)
		{
			throw new JposException(JPOS_E_FAILURE, "PIN encryption failed", e);
		}
	}

	private static byte[] hex(String s)
	{
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static String toHex(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xff));
		return sb.toString();
	}
}
