package com.norsarel.asr;

/**
 * Card payment (EFT) provider worked through by EftManager, EftHandler, EftDirect and EftBanelco.
 * The configured class (Eft ClassName, EftJni by default; EftSimulator when EFT_SIMULATOR=YES)
 * implements it. Responses are the provider's text messages, null when there is none.
 */
public interface IEft
{
  /** Connects for the store and terminal numbers; false disables EFT. */
  boolean Init(int Store, int Terminal);

  /**
   * Called without arguments; it is the counterpart of Init.
   */
  void Shutdown();

  /** List of the bank cards known to the provider (XML parsed by EftHandler). */
  String GetBankCardNames();

  /**
   * Identifies a card from its keyed number and expiry date; the TrackII variant takes the
   * magnetic track instead.
   */
  String IdentifyCardNumber_Compatible(String CardNumber, String ExpirationDate, int SpecialCard,
      int OperationMode, int bankCode, int bankCardCode);

  String IdentifyCardTrackII_Compatible(String TrackII, int SpecialCard, int OperationMode,
      int bankCode, int bankCardCode);

  /**
   * Returns the provider's text response, null when there is none, like the other String calls.
   */
  String RequestBankCardApproval(int CodTransaction, String TrackII, String TrackI, String CardNumber,
      String ExpirationDate, String AuthorizationCode, String Flag, int BankCardCode,
      int InstallmentCode, int SecurityCode, int OriginalTicket, String OriginalDate,
      boolean PinpadAvailable, String EncryptedPIN, int SelectedAccount, int OperationMode,
      boolean OnLine, long Amount, String additionalData);

  /** Closes the batch of the day (end of day). */
  boolean CloseBatch();

  /**
   * Direct request: field names and values in, "name=&gt;value" lines out for the requested
   * output fields.
   */
  String[] directTef(int req, String[] inFields, String[] in, String[] outFields);
}
