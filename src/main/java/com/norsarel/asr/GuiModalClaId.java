/*
 * Defines named modal identifiers, each created once through GuiModalId.create from a fixed string
 * key. Code elsewhere can then refer to each of these dialogs through a shared constant instead of
 * repeating its key.
 */
package com.norsarel.asr;

public class GuiModalClaId {
	/**
	 * The string passed to create is the only thing that sets one constant apart from another, so
	 * each key here is kept distinct.
	 */
	public final static GuiModalId  EFT_SKIMMING = GuiModalId.create("EftSkimming");
	public final static GuiModalId  EFT_SKIMMING_CALL_CODE_10 = GuiModalId.create("EftSkimmingCallCode10");
	public final static GuiModalId EFT_TENDER_AUTHORIZATION = GuiModalId.create("EftTenderAuthorization");
	public final static GuiModalId EFT_SECURITY_CODE = GuiModalId.create("EftSecurityCode");
	public final static GuiModalId EFT_PINPAD = GuiModalId.create("EftPinpad");
	public final static GuiModalId PERCEPTIONS = GuiModalId.create("Perceptions");
	public final static GuiModalId EFT_BANK = GuiModalId.create("EftBank");
	public final static GuiModalId EFT_SELECT_ACCOUNT = GuiModalId.create("EftSelectAccount");
	public final static GuiModalId EFT_DEFERRAL =  GuiModalId.create("EftDeferral");
	public final static GuiModalId EFT_INSTALLMENT = GuiModalId.create("EftInstallment");

}
