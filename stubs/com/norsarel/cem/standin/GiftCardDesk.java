// Stand-in for the maker's CEM gift-card server: activation, redemption, reversal and balance of
// gift cards, served from CemStandIn's cards and gift-card transactions.

package com.norsarel.cem.standin;

import com.norsarel.cem.gcs.GiftCardStub;

import java.util.Map;
import java.util.function.Consumer;

public class GiftCardDesk
{
	private final CemStandIn cem = CemStandIn.get();

	private static <T extends GiftCardStub.Result> T result(T r, int code, String message)
	{
		r.setErrorCode(code);
		r.setErrorMessage(message);
		return r;
	}

	/** Fills the amounts and status with the card's state: balance before and after the step. */
	private static <T extends GiftCardStub.Result> T card(T r, CemStandIn.GiftCardRecord card, long before)
	{
		r.setInitialAmount(before);
		r.setNetAmount(card == null ? 0 : card.balance);
		r.setStatus(card == null ? "I" : card.status);
		return r;
	}

	private CemStandIn.GiftCardRecord firstCard(CemStandIn.GiftCardTrx t)
	{
		return t.lines.isEmpty() ? null : cem.giftCards.get(t.lines.keySet().iterator().next());
	}

	private long balance(CemStandIn.GiftCardRecord card)
	{
		return card == null ? 0 : card.balance;
	}

	/** Fills the amounts and status with the current state of the transaction's first card. */
	private <T extends GiftCardStub.Result> T firstCardState(T r, CemStandIn.GiftCardTrx t)
	{
		CemStandIn.GiftCardRecord card = firstCard(t);
		return card(r, card, balance(card));
	}

	/** The transaction of that authorization code; null when the code is null or unknown. */
	private CemStandIn.GiftCardTrx trx(String authCode)
	{
		return authCode == null ? null : cem.giftCardTrxs.get(authCode);
	}

	/** Amount held by redemptions of the card that are started and not yet completed. */
	private long held(String account)
	{
		long held = 0;
		for (CemStandIn.GiftCardTrx t : cem.giftCardTrxs.values())
			if (!t.activation && t.state == CemStandIn.GiftCardTrx.OPEN && t.lines.containsKey(account))
				held += t.lines.get(account).intValue();
		return held;
	}

	private boolean activationOpen(String account)
	{
		for (CemStandIn.GiftCardTrx t : cem.giftCardTrxs.values())
			if (t.activation && t.state == CemStandIn.GiftCardTrx.OPEN && t.lines.containsKey(account))
				return true;
		return false;
	}

	// ------------------------------------------------------------------
	// Start of activations and redemptions
	// ------------------------------------------------------------------

	/** Starts loading amount on an inactive card; the card is active once the transaction completes. */
	public GiftCardStub.TrxBeginResponse activateBegin(String checker, int store, int terminal, int trx, String account, int amount)
	{
		GiftCardStub.TrxBeginResponse r = new GiftCardStub.TrxBeginResponse();
		if (CemStandIn.isEmpty(account) || amount <= 0)
			return result(r, CemStandIn.INVALID_DATA, "DATOS INVALIDOS");
		synchronized (cem) {
			CemStandIn.GiftCardRecord card = cem.giftCards.get(account.trim());
			if (card != null && "A".equals(card.status))
				return card(result(r, CemStandIn.INVALID_STATE, "TARJETA YA ACTIVA"), card, card.balance);
			if (activationOpen(account.trim()))
				return result(r, CemStandIn.INVALID_STATE, "ACTIVACION EN CURSO");
			CemStandIn.GiftCardTrx t = new CemStandIn.GiftCardTrx(cem.newAuthCode(), true, store, terminal, trx);
			t.lines.put(account.trim(), amount);
			cem.giftCardTrxs.put(t.authCode, t);
			r.setAuthCode(t.authCode);
			r.setInitialAmount(amount);
			r.setNetAmount(amount);
			r.setStatus("I");
		}
		return result(r, CemStandIn.OK, null);
	}

	/** Starts redeeming amount from an active card, holding it until the transaction completes. */
	public GiftCardStub.TrxBeginResponse authorizeBegin(String checker, int store, int terminal, int trx, String account, int amount)
	{
		GiftCardStub.TrxBeginResponse r = new GiftCardStub.TrxBeginResponse();
		if (CemStandIn.isEmpty(account) || amount <= 0)
			return result(r, CemStandIn.INVALID_DATA, "DATOS INVALIDOS");
		synchronized (cem) {
			CemStandIn.GiftCardRecord card = cem.giftCards.get(account.trim());
			if (card == null)
				return result(r, CemStandIn.NOT_FOUND, "TARJETA INEXISTENTE");
			if (!"A".equals(card.status))
				return card(result(r, CemStandIn.INVALID_STATE, "TARJETA NO ACTIVA"), card, card.balance);
			if (card.balance - held(card.account) < amount)
				return card(result(r, CemStandIn.INSUFFICIENT, "SALDO INSUFICIENTE"), card, card.balance);
			CemStandIn.GiftCardTrx t = new CemStandIn.GiftCardTrx(cem.newAuthCode(), false, store, terminal, trx);
			t.lines.put(card.account, amount);
			cem.giftCardTrxs.put(t.authCode, t);
			r.setAuthCode(t.authCode);
			/* as the tender reads it: the card's loaded value and its balance before this redemption */
			r.setInitialAmount(card.initialAmount);
			r.setNetAmount(card.balance);
			r.setStatus(card.status);
		}
		return result(r, CemStandIn.OK, null);
	}

	/** Adds one more card to an activation that is started and not completed. */
	public GiftCardStub.OperationResponse addGiftCard(Integer store, Integer terminal, Integer trx, String authCode,
			String account, Integer amount)
	{
		GiftCardStub.OperationResponse r = new GiftCardStub.OperationResponse();
		if (CemStandIn.isEmpty(account) || amount == null || amount.intValue() <= 0)
			return result(r, CemStandIn.INVALID_DATA, "DATOS INVALIDOS");
		synchronized (cem) {
			CemStandIn.GiftCardTrx t = trx(authCode);
			if (t == null)
				return result(r, CemStandIn.NOT_FOUND, "AUTORIZACION INEXISTENTE");
			if (!t.activation || t.state != CemStandIn.GiftCardTrx.OPEN)
				return result(r, CemStandIn.INVALID_STATE, "TRANSACCION CERRADA");
			CemStandIn.GiftCardRecord card = cem.giftCards.get(account.trim());
			if (card != null && "A".equals(card.status))
				return card(result(r, CemStandIn.INVALID_STATE, "TARJETA YA ACTIVA"), card, card.balance);
			if (t.lines.containsKey(account.trim()) || activationOpen(account.trim()))
				return result(r, CemStandIn.INVALID_STATE, "ACTIVACION EN CURSO");
			t.lines.put(account.trim(), amount);
			r.setInitialAmount(amount.intValue());
			r.setNetAmount(amount.intValue());
			r.setStatus("I");
		}
		return result(r, CemStandIn.OK, null);
	}

	// ------------------------------------------------------------------
	// Transaction data and completion
	// ------------------------------------------------------------------

	private CemStandIn.GiftCardTrx open(String authCode, GiftCardStub.Result r, boolean alsoReversing)
	{
		CemStandIn.GiftCardTrx t = trx(authCode);
		if (t == null)
			result(r, CemStandIn.NOT_FOUND, "AUTORIZACION INEXISTENTE");
		else if (t.state == CemStandIn.GiftCardTrx.OPEN || (alsoReversing && t.reversalBegun && t.state == CemStandIn.GiftCardTrx.COMPLETE))
			return t;
		else
			result(r, CemStandIn.INVALID_STATE, "TRANSACCION CERRADA");
		return null;
	}

	/** Records data of an open transaction (set); answers with the state of its first card. */
	private GiftCardStub.OperationResponse setTrx(String authCode, boolean alsoReversing, Consumer<CemStandIn.GiftCardTrx> set)
	{
		GiftCardStub.OperationResponse r = new GiftCardStub.OperationResponse();
		synchronized (cem) {
			CemStandIn.GiftCardTrx t = open(authCode, r, alsoReversing);
			if (t == null)
				return r;
			set.accept(t);
			firstCardState(r, t);
		}
		return result(r, CemStandIn.OK, null);
	}

	public GiftCardStub.OperationResponse setTrxData(String authCode, String employee, String tranFiscal, String date)
	{
		return setTrx(authCode, true, t -> {
			t.employee = employee;
			t.tranFiscal = tranFiscal;
			t.date = date;
		});
	}

	public GiftCardStub.OperationResponse setTrxItems(String authCode, GiftCardStub.Items items)
	{
		return setTrx(authCode, false,
				t -> t.itemCount = items == null || items.getTrxItem() == null ? 0 : items.getTrxItem().length);
	}

	public GiftCardStub.OperationResponse setTrxTender(String authCode, Integer tenderCode)
	{
		return setTrx(authCode, false, t -> t.tender = tenderCode);
	}

	/**
	 * Completes the transaction: an activation activates its cards with their amounts, a
	 * redemption takes the amount from the card. Completing it again answers the same.
	 */
	public GiftCardStub.OperationResponse trxComplete(String authCode)
	{
		GiftCardStub.OperationResponse r = new GiftCardStub.OperationResponse();
		synchronized (cem) {
			CemStandIn.GiftCardTrx t = trx(authCode);
			if (t == null)
				return result(r, CemStandIn.NOT_FOUND, "AUTORIZACION INEXISTENTE");
			if (t.state == CemStandIn.GiftCardTrx.COMPLETE)
				return result(firstCardState(r, t), CemStandIn.OK, null);
			if (t.state != CemStandIn.GiftCardTrx.OPEN)
				return result(r, CemStandIn.INVALID_STATE, "TRANSACCION ANULADA");
			for (Map.Entry<String, Integer> line : t.lines.entrySet()) {
				CemStandIn.GiftCardRecord card = cem.giftCards.get(line.getKey());
				if (t.activation && card != null && "A".equals(card.status))
					return result(r, CemStandIn.INVALID_STATE, "TARJETA YA ACTIVA");
				if (!t.activation && (card == null || !"A".equals(card.status) || card.balance < line.getValue().intValue()))
					return result(r, CemStandIn.INSUFFICIENT, "SALDO INSUFICIENTE");
			}
			long before = 0;
			boolean first = true;
			for (Map.Entry<String, Integer> line : t.lines.entrySet()) {
				CemStandIn.GiftCardRecord card = cem.giftCards.get(line.getKey());
				if (card == null) {
					card = new CemStandIn.GiftCardRecord(line.getKey());
					cem.giftCards.put(card.account, card);
				}
				if (first)
					before = card.balance;
				first = false;
				if (t.activation) {
					card.status = "A";
					card.initialAmount = line.getValue().intValue();
					card.balance = line.getValue().intValue();
				} else
					card.balance -= line.getValue().intValue();
			}
			t.state = CemStandIn.GiftCardTrx.COMPLETE;
			card(r, firstCard(t), before);
		}
		return result(r, CemStandIn.OK, null);
	}

	// ------------------------------------------------------------------
	// Reversals
	// ------------------------------------------------------------------

	/**
	 * The original activation (or redemption) of a reversal, found by its authorization code, store,
	 * terminal and sequence; null after setting the error in r when it is unknown or already voided.
	 */
	private CemStandIn.GiftCardTrx original(GiftCardStub.Result r, boolean activation, Integer origStore,
			Integer origTerminal, Integer origSeq, String origAuthCode)
	{
		CemStandIn.GiftCardTrx t = trx(origAuthCode);
		if (t == null || t.activation != activation || !same(t, origStore, origTerminal, origSeq))
			result(r, CemStandIn.NOT_FOUND, "TRANSACCION ORIGINAL INEXISTENTE");
		else if (t.state == CemStandIn.GiftCardTrx.VOIDED)
			result(r, CemStandIn.INVALID_STATE, "TRANSACCION YA ANULADA");
		else
			return t;
		return null;
	}

	/**
	 * Starts reversing the original activation (or redemption), found by its authorization code,
	 * store, terminal and sequence. An activation can be reversed only while its cards are unused.
	 */
	public GiftCardStub.RevTrxBeginResponse revBegin(boolean activation, Integer origStore, Integer origTerminal,
			Integer origSeq, String origAuthCode)
	{
		GiftCardStub.RevTrxBeginResponse r = new GiftCardStub.RevTrxBeginResponse();
		synchronized (cem) {
			CemStandIn.GiftCardTrx t = original(r, activation, origStore, origTerminal, origSeq, origAuthCode);
			if (t == null)
				return r;
			if (activation && t.state == CemStandIn.GiftCardTrx.COMPLETE)
				for (String account : t.lines.keySet()) {
					CemStandIn.GiftCardRecord card = cem.giftCards.get(account);
					if (card.balance != card.initialAmount || held(account) > 0)
						return card(result(r, CemStandIn.INVALID_STATE, "TARJETA CON CONSUMOS"), card, card.balance);
				}
			t.reversalBegun = true;
			firstCardState(r, t);
		}
		return result(r, CemStandIn.OK, null);
	}

	private static boolean same(CemStandIn.GiftCardTrx t, Integer store, Integer terminal, Integer seq)
	{
		return store != null && terminal != null && seq != null && t.store == store.intValue()
				&& t.terminal == terminal.intValue() && t.seq == seq.intValue();
	}

	/**
	 * Voids the transaction: one not completed is dropped; a completed one whose reversal was
	 * started is undone (activated cards become inactive again, redeemed amounts go back).
	 */
	public GiftCardStub.OperationResponse trxVoid(String authCode)
	{
		GiftCardStub.OperationResponse r = new GiftCardStub.OperationResponse();
		synchronized (cem) {
			CemStandIn.GiftCardTrx t = trx(authCode);
			if (t == null)
				return result(r, CemStandIn.NOT_FOUND, "AUTORIZACION INEXISTENTE");
			if (t.state == CemStandIn.GiftCardTrx.VOIDED)
				return result(r, CemStandIn.INVALID_STATE, "TRANSACCION YA ANULADA");
			if (t.state == CemStandIn.GiftCardTrx.COMPLETE && !t.reversalBegun)
				return result(r, CemStandIn.INVALID_STATE, "REVERSA NO INICIADA");
			CemStandIn.GiftCardRecord first = firstCard(t);
			long before = balance(first);
			if (t.state == CemStandIn.GiftCardTrx.COMPLETE)
				for (Map.Entry<String, Integer> line : t.lines.entrySet()) {
					CemStandIn.GiftCardRecord card = cem.giftCards.get(line.getKey());
					if (t.activation) {
						card.status = "I";
						card.initialAmount = 0;
						card.balance = 0;
					} else
						card.balance += line.getValue().intValue();
				}
			t.state = CemStandIn.GiftCardTrx.VOIDED;
			card(r, firstCard(t), before);
		}
		return result(r, CemStandIn.OK, null);
	}

	/** Gives back (part of) a completed redemption of the card in one step. */
	public GiftCardStub.OperationResponse authorizeReverse(Integer origStore, Integer origTerminal, Integer origSeq,
			String origAuthCode, String account, Integer amount)
	{
		GiftCardStub.OperationResponse r = new GiftCardStub.OperationResponse();
		synchronized (cem) {
			CemStandIn.GiftCardTrx t = original(r, false, origStore, origTerminal, origSeq, origAuthCode);
			if (t == null)
				return r;
			Integer redeemed = account == null ? null : t.lines.get(account.trim());
			if (redeemed == null || amount == null || amount.intValue() <= 0 || amount.intValue() > redeemed.intValue())
				return result(r, CemStandIn.INVALID_DATA, "DATOS INVALIDOS");
			CemStandIn.GiftCardRecord card = cem.giftCards.get(account.trim());
			long before = card.balance;
			if (t.state == CemStandIn.GiftCardTrx.COMPLETE)
				card.balance += amount.intValue();
			t.state = CemStandIn.GiftCardTrx.VOIDED;
			card(r, card, before);
		}
		return result(r, CemStandIn.OK, null);
	}

	// ------------------------------------------------------------------
	// Balance
	// ------------------------------------------------------------------

	/** Balance of the card (of that card type when a type is given). */
	public GiftCardStub.QueryExtendedResponse query(String account, String type)
	{
		GiftCardStub.QueryExtendedResponse r = new GiftCardStub.QueryExtendedResponse();
		if (CemStandIn.isEmpty(account))
			return result(r, CemStandIn.INVALID_DATA, "DATOS INVALIDOS");
		synchronized (cem) {
			CemStandIn.GiftCardRecord card = cem.giftCards.get(account.trim());
			if (card == null || (!CemStandIn.isEmpty(type) && !type.trim().equals(card.type)))
				return result(r, CemStandIn.NOT_FOUND, "TARJETA INEXISTENTE");
			r.setInitialAmount(card.initialAmount);
			r.setNetAmount(card.balance);
			r.setStatus(card.status);
			r.setCode("A".equals(card.status) ? 1 : 0);
			// Cards sold at the POS are not nominative.
			r.setCustomerIdentificationType("");
			r.setCustomerIdentificationNumber("");
		}
		return result(r, CemStandIn.OK, null);
	}
}
