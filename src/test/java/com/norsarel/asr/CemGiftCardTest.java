package com.norsarel.asr;

import static org.junit.Assert.assertEquals;

import com.norsarel.asr.giftcard.IOperationResponse;
import com.norsarel.asr.giftcard.IQueryExtendedResponse;
import com.norsarel.asr.giftcard.ITrxBeginResponse;
import com.norsarel.asr.giftcard.model.OperationResponse;
import com.norsarel.asr.giftcard.model.QueryExtendedResponse;
import com.norsarel.asr.giftcard.model.RevTrxBeginResponse;
import com.norsarel.asr.giftcard.model.TrxBeginResponse;
import com.norsarel.cem.gcs.GiftCardStub;

import org.junit.Test;

/**
 * The gift-card steps as GiftCardClient sends them (its RunTime is not built yet, so the stub is
 * called with the terminal values directly), read through the project's response models.
 */
public class CemGiftCardTest {

	/** Activate a card, redeem part of it, refuse a redemption beyond the balance and a reversal of the used activation, reverse the redemption. */
	@Test
	public void cardIsActivatedRedeemedAndRedemptionReversed() throws Exception {
		GiftCardStub gcs = new GiftCardStub("http://localhost:8080/gcs/services/GiftCard");
		String account = "6037000000000001";
		// Activation loads 1000 on the card. Its auth code ties the tender, data and complete
		// steps that follow to transaction 501.
		ITrxBeginResponse act = TrxBeginResponse.create(gcs.ActivateBegin("7", 1, 2, 501, account, 1000));
		assertEquals(0, act.getErrorCode());
		assertEquals(0, OperationResponse.create(gcs.SetTrxTender(1, 2, 501, act.getAuthCode(), 1)).getErrorCode());
		assertEquals(0, OperationResponse.create(gcs.SetTrxData(1, 2, 501, act.getAuthCode(), "ANA", "88", "20261212")).getErrorCode());
		assertEquals(0, OperationResponse.create(gcs.TrxComplete(1, 2, 501, act.getAuthCode())).getErrorCode());
		// A second activation of the card already activated is refused with 4.
		assertEquals(4, TrxBeginResponse.create(gcs.ActivateBegin("7", 1, 2, 502, account, 500)).getErrorCode());

		ITrxBeginResponse aut = TrxBeginResponse.create(gcs.AuthorizeBegin("7", 1, 2, 503, account, 300));
		assertEquals(1000, aut.getInitialAmount());
		assertEquals(1000, aut.getNetAmount()); // balance before the redemption
		// Redemption 503 is not complete yet but its 300 is already held: 1000 - 300 leaves 700,
		// so 701 is refused with 3.
		assertEquals(3, TrxBeginResponse.create(gcs.AuthorizeBegin("7", 1, 2, 504, account, 701)).getErrorCode());
		assertEquals(0, OperationResponse.create(gcs.TrxComplete(1, 2, 503, aut.getAuthCode())).getErrorCode());
		// Once the card has been redeemed, reversing its activation is refused with 4.
		assertEquals(4, RevTrxBeginResponse.create(gcs.RevActivateBegin("7", 1, 2, 505, "20261212", 1, 2, 501, act.getAuthCode(), 0)).getErrorCode());

		IQueryExtendedResponse q = QueryExtendedResponse.create(gcs.QueryExtendedGiftCard(account));
		// 1000 - 300 = 700 after redemption 503 was completed.
		assertEquals(700, q.getNetAmount());
		assertEquals("A", q.getStatus());

		// The reversal must name the original transaction; 999 matches none and gives 1.
		assertEquals(1, RevTrxBeginResponse.create(gcs.RevAuthorizeBegin("7", 1, 2, 506, "20261212", 1, 2, 999, aut.getAuthCode(), 0)).getErrorCode());
		assertEquals(0, RevTrxBeginResponse.create(gcs.RevAuthorizeBegin("7", 1, 2, 506, "20261212", 1, 2, 503, aut.getAuthCode(), 0)).getErrorCode());
		IOperationResponse v = OperationResponse.create(gcs.TrxVoid(1, 2, 506, aut.getAuthCode()));
		// Voiding the reversal gives the 300 back: 700 + 300 = 1000.
		assertEquals(1000, v.getNetAmount());
		// An account never activated gives 1.
		assertEquals(1, QueryExtendedResponse.create(gcs.QueryExtendedGiftCard("6037000000000099")).getErrorCode());
	}
}
