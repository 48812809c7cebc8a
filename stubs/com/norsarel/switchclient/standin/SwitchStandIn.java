// Stand-in for the payment switch host that the replacements of the switch client libraries
// (com.norsarel.switchclient and cl.bbr) talk to. It answers from the request and its own state:
// cards with limits/balances, what it approved (so voids, reversals and confirmations find it),
// authorization and sequence numbers, gift-card balances, top-ups, PINs and lottery tickets.
// Runs in process (default) or as a TCP server on this machine: SwitchStandIn.main(port).
package com.norsarel.switchclient.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SwitchStandIn
{
	/** Approved operation as the host keeps it. */
	private static class Record
	{
		long seq;
		String authCode;
		String op;
		String medio;
		String card;
		long amount;
		long cashback;
		String numbers;
		Record original;
		char state = 'A'; // A approved, C confirmed, V voided, R reversed/cancelled
	}

	public static final long CREDIT_LIMIT = 1000000;
	public static final long DEBIT_BALANCE = 300000;
	public static final long STORE_LIMIT = 800000;
	public static final long CHEQUE_LIMIT = 200000;
	public static final long REFERRAL_LIMIT = 500000;
	/** Card ranges of the store cards. */
	public static final String STORE_BIN = "600001";
	public static final String STORE_MASTER_BIN = "540001";
	public static final int[] PIN_VALUES = { 1000, 2000, 3000, 5000, 10000, 20000 };

	private static SwitchStandIn instance;

	private final Map<String, Long> limits = new HashMap<String, Long>();
	private final Map<String, Long> used = new HashMap<String, Long>();
	private final Map<String, Long> gift = new HashMap<String, Long>();
	private final List<String> blocked = new ArrayList<String>();
	private final List<Record> records = new ArrayList<Record>();
	private final List<String[]> pinpad = new ArrayList<String[]>();
	private final SecureRandom random = new SecureRandom();
	private long nextSeq = 1;
	private int nextAuth = 100001;
	private int closedUpTo = 0;

	public static synchronized SwitchStandIn getInstance()
	{
		if (instance == null)
			instance = new SwitchStandIn();
		return instance;
	}

	/** Sets the credit limit (or debit balance) of a card. */
	public synchronized void setLimit(String card, long limit)
	{
		limits.put(card, limit);
	}

	/** Loads a gift card or company voucher with its value. */
	public synchronized void loadGift(String card, long amount)
	{
		gift.put(card, amount);
	}

	public synchronized void block(String card)
	{
		blocked.add(card);
	}

	/** A card presented at the terminal's card reader: number, expiry YYMM, type 1 credit / 2 debit. */
	public synchronized void presentCard(String card, String expiry, int type)
	{
		pinpad.add(new String[] { card, expiry, "" + type });
	}

	public synchronized Map<String, String> process(Map<String, String> rq)
	{
		Map<String, String> rs = new HashMap<String, String>();
		String op = str(rq, "op");
		if (op.equals("sale"))
			sale(rq, rs);
		else if (op.equals("void"))
			voidSale(rq, rs);
		else if (op.equals("reversal") || op.equals("productCancel"))
			reverse(rq, rs);
		else if (op.equals("confirm") || op.equals("productConfirm"))
			confirm(rq, rs);
		else if (op.equals("readCard"))
			readCard(rs);
		else if (op.equals("balance"))
			balance(rq, rs);
		else if (op.equals("giftActivate"))
			giftActivate(rq, rs);
		else if (op.equals("cashback"))
			cashback(rq, rs);
		else if (op.equals("plans"))
			plans(rq, rs);
		else if (op.equals("close"))
			close(rs);
		else if (op.equals("echo"))
			rs.put("msg", "EN LINEA");
		else if (op.equals("topup") || op.equals("topupCheck") || op.equals("pin") || op.equals("kino")
			|| op.equals("loto"))
			product(op, rq, rs);
		else if (op.equals("ticketSale"))
			ticketSale(rq, rs);
		else if (op.equals("ticketVoid"))
			ticketVoid(rq, rs);
		else if (op.equals("qr"))
			qr(rq, rs);
		else if (op.equals("qrPay"))
			qrPay(rq, rs);
		else
			reject(rs, 99, "OPERACION NO DISPONIBLE: " + op);
		if (!rs.containsKey("rc"))
			rs.put("rc", "0");
		rs.put("hostDate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
		rs.put("hostTime", new SimpleDateFormat("HHmmss").format(new Date()));
		return rs;
	}

	private static String str(Map<String, String> m, String k)
	{
		String v = m.get(k);
		return v == null ? "" : v.trim();
	}

	private static long num(Map<String, String> m, String k)
	{
		return NamedValues.toLong(m.get(k));
	}

	private static void reject(Map<String, String> rs, int rc, String msg)
	{
		rs.put("rc", "" + rc);
		rs.put("msg", msg);
	}

	static boolean luhn(String card)
	{
		if (!card.matches("\\d{12,19}"))
			return false;
		int sum = 0;
		for (int i = 0; i < card.length(); i++) {
			int d = card.charAt(card.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d *= 2;
				if (d > 9)
					d -= 9;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	private long limitOf(String card, String medio)
	{
		Long l = limits.get(card);
		if (l != null)
			return l;
		if (medio.equals("debit"))
			return DEBIT_BALANCE;
		if (medio.equals("store"))
			return STORE_LIMIT;
		return CREDIT_LIMIT;
	}

	private long available(String card, String medio)
	{
		if (medio.equals("gift") || medio.equals("voucher"))
			return gift.containsKey(card) ? gift.get(card) : -1;
		Long u = used.get(card);
		return limitOf(card, medio) - (u == null ? 0 : u);
	}

	private void charge(String card, String medio, long amount)
	{
		if (medio.equals("gift") || medio.equals("voucher"))
			gift.put(card, gift.get(card) - amount);
		else if (!medio.equals("cheque")) {
			Long u = used.get(card);
			used.put(card, (u == null ? 0 : u) + amount);
		}
	}

	private Record approve(String op, String medio, String card, long amount, long cashback, String authCode,
		Map<String, String> rs)
	{
		Record r = new Record();
		r.seq = nextSeq++;
		r.authCode = authCode != null && authCode.length() > 0 ? authCode : "" + (nextAuth++);
		r.op = op;
		r.medio = medio;
		r.card = card;
		r.amount = amount;
		r.cashback = cashback;
		records.add(r);
		rs.put("rc", "0");
		rs.put("msg", "APROBADA");
		rs.put("seq", "" + r.seq);
		rs.put("authCode", r.authCode);
		if (card.length() >= 4)
			rs.put("last4", card.substring(card.length() - 4));
		rs.put("card", card);
		rs.put("brand", brand(card, medio));
		return r;
	}

	private static String brand(String card, String medio)
	{
		if (medio.equals("store") || medio.equals("gift") || medio.equals("voucher") || medio.equals("cheque"))
			return medio.toUpperCase();
		if (card.startsWith("4"))
			return "VISA";
		if (card.startsWith("5"))
			return "MASTERCARD";
		if (card.startsWith("34") || card.startsWith("37"))
			return "AMEX";
		if (card.startsWith("36"))
			return "DINERS";
		return "OTRA";
	}

	private void sale(Map<String, String> rq, Map<String, String> rs)
	{
		String medio = str(rq, "medio");
		String card = str(rq, "card");
		long amount = num(rq, "amount");
		long cashback = num(rq, "cashback");
		boolean supervisor = str(rq, "supervisor").length() > 0;
		String authCode = str(rq, "authCode");
		if (amount <= 0) {
			reject(rs, 13, "MONTO INVALIDO");
			return;
		}
		if (card.length() == 0) {
			reject(rs, 14, "TARJETA INVALIDA");
			return;
		}
		if (blocked.contains(card)) {
			reject(rs, 41, "TARJETA BLOQUEADA");
			return;
		}
		if (medio.equals("cheque")) {
			if (amount > CHEQUE_LIMIT && !supervisor) {
				reject(rs, 7, "CHEQUE EXCEDE MONTO AUTORIZADO");
				rs.put("override", "1");
				return;
			}
		} else if (medio.equals("gift") || medio.equals("voucher")) {
			long av = available(card, medio);
			if (av < 0) {
				reject(rs, 14, "TARJETA NO ACTIVA");
				return;
			}
			if (av < amount) {
				reject(rs, 51, "SALDO INSUFICIENTE");
				rs.put("balance", "" + av);
				return;
			}
		} else {
			if (!luhn(card)) {
				reject(rs, 14, "TARJETA INVALIDA");
				return;
			}
			String exp = str(rq, "expiry");
			if (exp.matches("\\d{4}") && exp.compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0) {
				reject(rs, 54, "TARJETA VENCIDA");
				return;
			}
			long av = available(card, medio);
			if (av < amount + cashback) {
				reject(rs, 51, "SALDO INSUFICIENTE");
				return;
			}
			if (!medio.equals("debit") && amount > REFERRAL_LIMIT && !(supervisor && authCode.length() > 0)) {
				reject(rs, 1, "LLAMAR AL EMISOR");
				rs.put("override", "1");
				rs.put("referral", "1");
				return;
			}
		}
		charge(card, medio, amount + cashback);
		approve("sale", medio, card, amount, cashback, supervisor ? authCode : null, rs);
		rs.put("cashback", "" + cashback);
		rs.put("installments", "" + num(rq, "installments"));
		long av = available(card, medio);
		if (av >= 0 && !medio.equals("cheque"))
			rs.put("balance", "" + av);
	}

	private Record find(Map<String, String> rq, char... states)
	{
		long seq = num(rq, "origSeq") > 0 ? num(rq, "origSeq") : num(rq, "seq");
		String card = str(rq, "card");
		String auth = str(rq, "authCode");
		long amount = Math.abs(num(rq, "amount"));
		for (int i = records.size() - 1; i >= 0; i--) {
			Record r = records.get(i);
			if (new String(states).indexOf(r.state) < 0)
				continue;
			if (seq > 0 ? r.seq == seq : auth.length() > 0 ? r.authCode.equals(auth)
				: (r.card.equals(card) && r.amount == amount && r.op.equals("sale")))
				return r;
		}
		return null;
	}

	private void voidSale(Map<String, String> rq, Map<String, String> rs)
	{
		Record r = find(rq, 'A', 'C');
		if (r == null) {
			reject(rs, 25, "TRANSACCION ORIGINAL NO ENCONTRADA");
			return;
		}
		r.state = 'V';
		charge(r.card, r.medio, -(r.amount + r.cashback));
		Record v = approve("void", r.medio, r.card, r.amount, 0, null, rs);
		v.original = r;
		rs.put("origSeq", "" + r.seq);
		rs.put("origAuthCode", r.authCode);
		v.state = 'C';
	}

	private void reverse(Map<String, String> rq, Map<String, String> rs)
	{
		Record r = find(rq, 'A', 'C');
		if (r == null) {
			reject(rs, 25, "TRANSACCION ORIGINAL NO ENCONTRADA");
			return;
		}
		r.state = 'R';
		if (r.op.equals("sale"))
			charge(r.card, r.medio, -(r.amount + r.cashback));
		else if (r.original != null) {
			// reversing a void puts the sale it voided back
			r.original.state = 'A';
			charge(r.original.card, r.original.medio, r.original.amount + r.original.cashback);
		}
		rs.put("seq", "" + r.seq);
		rs.put("msg", "REVERSADA");
	}

	private void confirm(Map<String, String> rq, Map<String, String> rs)
	{
		Record r = find(rq, 'A');
		if (r == null) {
			reject(rs, 25, "TRANSACCION ORIGINAL NO ENCONTRADA");
			return;
		}
		r.state = 'C';
		rs.put("seq", "" + r.seq);
		rs.put("msg", "CONFIRMADA");
		if (r.op.equals("pin")) {
			// the PIN itself is released once the sale is confirmed
			rs.put("pin", newPin());
		}
	}

	private void readCard(Map<String, String> rs)
	{
		if (pinpad.isEmpty()) {
			reject(rs, 80, "NO SE LEYO TARJETA");
			return;
		}
		String[] c = pinpad.remove(0);
		rs.put("card", c[0]);
		rs.put("expiry", c[1]);
		rs.put("cardType", c[2]);
		rs.put("track2", c[0] + "=" + c[1]);
	}

	private void balance(Map<String, String> rq, Map<String, String> rs)
	{
		String card = str(rq, "card");
		String medio = str(rq, "medio");
		long av = available(card, medio);
		if (card.length() == 0 || av < 0 || (!medio.equals("gift") && !medio.equals("voucher") && !luhn(card))) {
			reject(rs, 14, "TARJETA INVALIDA");
			return;
		}
		rs.put("balance", "" + av);
		rs.put("state", blocked.contains(card) ? "B" : "A");
	}

	private void giftActivate(Map<String, String> rq, Map<String, String> rs)
	{
		String card = str(rq, "card");
		long amount = num(rq, "amount");
		if (card.length() == 0 || amount < 0) {
			reject(rs, 14, "TARJETA INVALIDA");
			return;
		}
		if (str(rq, "amount").length() == 0) {
			// card sold with its printed value: the value assigned to the card (setLimit)
			if (!limits.containsKey(card)) {
				reject(rs, 14, "TARJETA SIN VALOR ASIGNADO");
				return;
			}
			amount = limits.get(card);
		}
		if (gift.containsKey(card)) {
			reject(rs, 94, "TARJETA YA ACTIVADA");
			return;
		}
		gift.put(card, amount);
		approve("giftActivate", "gift", card, amount, 0, null, rs);
		rs.put("balance", "" + amount);
	}

	private void cashback(Map<String, String> rq, Map<String, String> rs)
	{
		Record r = find(rq, 'A', 'C');
		long amount = num(rq, "amount");
		if (r == null) {
			reject(rs, 25, "TRANSACCION ORIGINAL NO ENCONTRADA");
			return;
		}
		if (amount <= 0 || available(r.card, r.medio) < amount) {
			reject(rs, 51, "SALDO INSUFICIENTE");
			return;
		}
		charge(r.card, r.medio, amount);
		r.cashback += amount;
		rs.put("seq", "" + r.seq);
		rs.put("cashback", "" + r.cashback);
	}

	/** Instalment plans: name;type;quotas(comma);monthly rate per mil;min amount. */
	private void plans(Map<String, String> rq, Map<String, String> rs)
	{
		String medio = str(rq, "medio");
		if (medio.equals("debit") || medio.equals("gift") || medio.equals("voucher")) {
			rs.put("plans", "");
			return;
		}
		if (medio.equals("cheque")) {
			rs.put("plans", "");
			rs.put("chequeFloor", "" + CHEQUE_LIMIT);
			rs.put("chequeTerms", "0,30,60,90");
			return;
		}
		rs.put("plans", "NORMAL;1;1;0;0;0;;0;0\nSIN INTERES;2;3,6;0;30000;0;;0;0\nCON INTERES;3;6,12,24;19;50000;3000000;D3;100000;6");
		if (medio.equals("store")) {
			rs.put("bin", STORE_BIN);
			rs.put("masterBin", STORE_MASTER_BIN);
		}
	}

	private void close(Map<String, String> rs)
	{
		long total = 0;
		int count = 0;
		for (int i = closedUpTo; i < records.size(); i++) {
			Record r = records.get(i);
			if (r.op.equals("sale") && (r.state == 'A' || r.state == 'C')) {
				total += r.amount;
				count++;
			}
		}
		closedUpTo = records.size();
		rs.put("count", "" + count);
		rs.put("total", "" + total);
	}

	private void product(String op, Map<String, String> rq, Map<String, String> rs)
	{
		long amount = num(rq, "amount");
		String company = str(rq, "company");
		String game;
		if (amount <= 0) {
			reject(rs, 13, "MONTO INVALIDO");
			return;
		}
		if (op.equals("topup") || op.equals("topupCheck")) {
			if (company.length() == 0) {
				reject(rs, 30, "COMPANIA NO INFORMADA");
				return;
			}
			if (!str(rq, "phone").matches("\\d{9}")) {
				reject(rs, 31, "NUMERO DE TELEFONO INVALIDO");
				return;
			}
			if (amount < 1000 || amount > 100000 || amount % 100 != 0) {
				reject(rs, 13, "MONTO DE RECARGA INVALIDO");
				return;
			}
			if (op.equals("topupCheck")) {
				rs.put("seq", "" + nextSeq);
				return;
			}
			approve(op, "topup", str(rq, "phone"), amount, 0, null, rs);
			rs.put("voucher", "RECARGA " + company.toUpperCase() + "\nFONO " + str(rq, "phone") + "\nMONTO $" + amount
				+ "\nAUTORIZACION " + rs.get("authCode"));
			return;
		}
		if (op.equals("pin")) {
			boolean ok = false;
			for (int v : PIN_VALUES)
				ok |= v == amount;
			if (company.length() == 0 || !ok) {
				reject(rs, 13, company.length() == 0 ? "COMPANIA NO INFORMADA" : "VALOR DE PIN NO DISPONIBLE");
				return;
			}
			approve(op, "pin", company, amount, 0, null, rs);
			if (str(rq, "release").equals("1"))
				rs.put("pinBlock", pinBlock(newPin()));
			rs.put("serial", String.format("%010d", 7000000000L + Long.parseLong(rs.get("seq"))));
			rs.put("voucher", "PIN " + company.toUpperCase() + "\nVALOR $" + amount + "\nSERIE " + rs.get("serial"));
			return;
		}
		int bets = (int) Math.max(1, num(rq, "bets"));
		// one bet 1000, each extra draw (rekino / gana mas, revancha / desquite) 500 more
		long price = 1000 + (str(rq, "extra1").equals("true") ? 500 : 0) + (str(rq, "extra2").equals("true") ? 500 : 0);
		int count, max;
		String given = str(rq, "numbers");
		if (op.equals("kino")) {
			count = 14;
			max = 25;
			game = "KINO";
		} else {
			count = 6;
			max = 41;
			game = "LOTO";
		}
		if (amount != price * bets) {
			reject(rs, 13, "MONTO NO CORRESPONDE A LA APUESTA ($" + price * bets + ")");
			return;
		}
		TreeSet<Integer> numbers = new TreeSet<Integer>();
		String ticketGiven = str(rq, "ticket");
		for (Record r : records)
			if (op.equals("loto") && given.length() == 0 && r.op.equals("loto") && ticketGiven.length() > 0
				&& ticketGiven.equals(String.format("L%08d", r.seq)))
				given = r.numbers;
		if (given.length() > 0 && !str(rq, "random").equals("true")) {
			for (String n : given.split("[^0-9]+"))
				if (n.length() > 0)
					numbers.add(Integer.parseInt(n));
			if (numbers.size() != count || numbers.first() < 1 || numbers.last() > max) {
				reject(rs, 32, "NUMEROS DE APUESTA INVALIDOS");
				return;
			}
		} else
			while (numbers.size() < count)
				numbers.add(1 + random.nextInt(max));
		StringBuilder sb = new StringBuilder();
		for (Integer n : numbers)
			sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02d", n));
		approve(op, "lottery", str(rq, "ticket"), amount, 0, null, rs).numbers = sb.toString();
		String ticket = String.format("%s%08d", op.equals("kino") ? "K" : "L", Long.parseLong(rs.get("seq")));
		rs.put("ticket", ticket);
		rs.put("numbers", sb.toString());
		rs.put("voucher", game + "\nCARTON " + ticket + "\nNUMEROS " + sb + "\nMONTO $" + amount + "\nAUTORIZACION "
			+ rs.get("authCode"));
	}

	private String newPin()
	{
		StringBuilder pin = new StringBuilder();
		for (int i = 0; i < 16; i++)
			pin.append(random.nextInt(10));
		return pin.toString();
	}

	/**
	 * PIN as the POS receives it: two DES (ECB) blocks of 8 digits in hex, under the key shared with
	 * the terminals (setting SWT_PIN_KEY, first 8 bytes).
	 */
	private static String pinBlock(String pin)
	{
		try {
			byte[] k = Arrays.copyOf(System.getProperty("SWT_PIN_KEY", "PIN_KEY_PLACEHOLDER").getBytes("ISO-8859-1"), 8);
			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
			StringBuilder sb = new StringBuilder();
			for (byte b : c.doFinal(pin.getBytes("ISO-8859-1")))
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException("DES not available", e);
		}
	}

	/** Pre-printed lottery ticket: barcode digits with a mod-10 check digit, sold once. */
	/**
	 * Issuer (first two digits of the 12-digit ticket code) and draw (weeks since 1970, the weekly
	 * draw the ticket plays) of a lottery ticket, answered on its sale and void.
	 */
	private static void ticketOf(String ticket, Map<String, String> rs)
	{
		String t = ticket.length() < 12 ? "000000000000".substring(ticket.length()) + ticket : ticket;
		rs.put("issuer", t.substring(0, 2));
		rs.put("draw", "" + (System.currentTimeMillis() / (7L * 24 * 3600 * 1000)));
	}

	/** Control key of a sold ticket: CRC-32 of ticket, numbers and sequence. */
	private static String checkKey(String ticket, String numbers, String seq)
	{
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update((ticket + "/" + numbers + "/" + seq).getBytes());
		return String.format("%08X", crc.getValue());
	}

	private void ticketSale(Map<String, String> rq, Map<String, String> rs)
	{
		String ticket = str(rq, "ticket");
		long amount = num(rq, "amount");
		ticketOf(ticket, rs);
		if (!luhn(ticket.length() < 12 ? "000000000000".substring(ticket.length()) + ticket : ticket)) {
			reject(rs, 34, "CARTON INVALIDO");
			rs.put("voidTicket", "1");
			return;
		}
		if (amount <= 0) {
			reject(rs, 13, "MONTO INVALIDO");
			return;
		}
		for (Record r : records)
			if (r.op.equals("ticketSale") && r.card.equals(ticket) && (r.state == 'A' || r.state == 'C')) {
				reject(rs, 33, "CARTON YA VENDIDO");
				return;
			}
		int count = str(rq, "game").equals("1") ? 14 : 6;
		int max = count == 14 ? 25 : 41;
		TreeSet<Integer> numbers = new TreeSet<Integer>();
		while (numbers.size() < count)
			numbers.add(1 + random.nextInt(max));
		StringBuilder sb = new StringBuilder();
		for (Integer n : numbers)
			sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02d", n));
		approve("ticketSale", "lottery", ticket, amount, 0, null, rs).numbers = sb.toString();
		rs.put("numbers", sb.toString());
		rs.put("checkKey", checkKey(ticket, sb.toString(), rs.get("seq")));
		rs.put("voucher", "LOTERIA JUEGO " + str(rq, "game") + "\nCARTON " + ticket + "\nNUMEROS " + sb + "\nMONTO $"
			+ amount + "\nAUTORIZACION " + rs.get("authCode"));
	}

	private void ticketVoid(Map<String, String> rq, Map<String, String> rs)
	{
		String ticket = str(rq, "ticket");
		ticketOf(ticket, rs);
		for (int i = records.size() - 1; i >= 0; i--) {
			Record r = records.get(i);
			if (r.op.equals("ticketSale") && r.card.equals(ticket) && (r.state == 'A' || r.state == 'C')) {
				r.state = 'V';
				approve("ticketVoid", "lottery", ticket, r.amount, 0, null, rs).state = 'C';
				rs.put("voucher", "ANULACION LOTERIA\nCARTON " + ticket + "\nMONTO $" + r.amount + "\nAUTORIZACION "
					+ rs.get("authCode"));
				return;
			}
		}
		reject(rs, 25, "CARTON NO VENDIDO");
	}

	private final Map<String, String[]> qrPending = new HashMap<String, String[]>();

	/** Mobile payment: registers the amount and returns the QR the customer's phone scans. */
	private void qr(Map<String, String> rq, Map<String, String> rs)
	{
		if (num(rq, "amount") <= 0) {
			reject(rs, 13, "MONTO INVALIDO");
			return;
		}
		String token = String.format("%08X", random.nextInt());
		qrPending.put(token, new String[] { str(rq, "amount"), null });
		rs.put("token", token);
		rs.put("qr", "PAGOMOVIL:" + token + ":" + num(rq, "amount") + ":" + num(rq, "installments"));
	}

	/** The customer's phone pays the QR token with its card. */
	public synchronized void payQr(String token, String card)
	{
		if (qrPending.containsKey(token))
			qrPending.get(token)[1] = card;
	}

	private void qrPay(Map<String, String> rq, Map<String, String> rs)
	{
		String[] p = qrPending.get(str(rq, "token"));
		if (p == null) {
			reject(rs, 25, "PAGO MOVIL NO REGISTRADO");
			return;
		}
		if (p[1] == null) {
			reject(rs, 7, "PAGO PENDIENTE EN EL MOVIL");
			return;
		}
		Map<String, String> sale = new HashMap<String, String>();
		sale.put("medio", "store");
		sale.put("card", p[1]);
		sale.put("amount", p[0]);
		sale(sale, rs);
		if ("0".equals(rs.get("rc")))
			qrPending.remove(str(rq, "token"));
	}

	/** Serves the stand-in over TCP on this machine: java ... SwitchStandIn port */
	public static void main(String[] args) throws IOException
	{
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		while (true) {
			Socket s = server.accept();
			try {
				Map<String, String> rq = SwitchLink.read(s.getInputStream());
				SwitchLink.write(s.getOutputStream(), getInstance().process(rq));
			} catch (IOException e) {
				System.err.println("switch stand-in: " + e);
			} finally {
				s.close();
			}
		}
	}
}
