/*
 * Bridges the EFT provider calls to a native card-host library through JNI. The library is loaded
 * once, while the class initializes, and a failure is stored rather than thrown, so the class
 * still loads. Each public method first asks unavailable. If the library is missing, unavailable
 * logs an error and the method returns false, null or nothing. Otherwise the method passes its
 * arguments unchanged to the matching native function and returns that result.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

/**
 * Default EFT provider (Eft ClassName): bridge to the native EFT library of the card host, loaded
 * from the library named by the EFT_LIBRARY setting (default "eftjni", i.e. libeftjni.so /
 * eftjni.dll on java.library.path). When the library is absent every call fails cleanly: Init
 * returns false (EftManager then disables EFT), the requests return null or false. The shipped
 * configuration uses EftSimulator instead (EFT_SIMULATOR=YES).
 */
public class EftJni implements IEft
{
  private static final String LIBRARY = System.getProperty("EFT_LIBRARY", "eftjni");

  /** Set once the native library is loaded; null when it could not be. */
  private static final Throwable loadError = load();

  /**
   * Runs during static initialization after LIBRARY, because static fields initialize in textual
   * order; moving loadError above LIBRARY would pass null to loadLibrary.
   */
  private static Throwable load()
  {
    try {
      // Only one attempt is made, so a library that is missing at class initialization stays
      // unavailable until the JVM restarts.
      System.loadLibrary(LIBRARY);
      return null;
    } catch (Throwable e) {
      // UnsatisfiedLinkError / SecurityException: no native EFT on this machine
      return e;
    }
  }

  public static boolean isLoaded()
  {
    return loadError == null;
  }

  /**
   * Each native declaration links by JNI naming to a symbol built from the package, class and
   * method names, so renaming any of them breaks the link. A symbol missing from a loaded library
   * throws UnsatisfiedLinkError on the first call, and unavailable does not guard against that.
   */
  private static native boolean eftInit(int store, int terminal);

  private static native void eftShutdown();

  private static native String eftGetBankCardNames();

  private static native String eftIdentifyCardNumber(String cardNumber, String expirationDate, int specialCard,
      int operationMode, int bankCode, int bankCardCode);

  private static native String eftIdentifyCardTrackII(String trackII, int specialCard, int operationMode,
      int bankCode, int bankCardCode);

  private static native String eftRequestBankCardApproval(int codTransaction, String trackII, String trackI,
      String cardNumber, String expirationDate, String authorizationCode, String flag, int bankCardCode,
      int installmentCode, int securityCode, int originalTicket, String originalDate, boolean pinpadAvailable,
      String encryptedPIN, int selectedAccount, int operationMode, boolean onLine, long amount,
      String additionalData);

  private static native boolean eftCloseBatch();

  private static native String[] eftDirectTef(int req, String[] inFields, String[] in, String[] outFields);

  /**
   * Returns false when the library loaded. Otherwise it logs an error naming the call and the load
   * failure, on every call, and returns true.
   */
  private boolean unavailable(String call)
  {
    if (loadError == null)
      return false;
    Log.group(getClass()).error("Eft::" + call + " native EFT library '" + LIBRARY + "' not available: " + loadError);
    return true;
  }

  public boolean Init(int Store, int Terminal)
  {
    if (unavailable("Init"))
      return false;
    Log.group(getClass()).info("Eft::Init(" + Store + ", " + Terminal + ")");
    return eftInit(Store, Terminal);
  }

  public void Shutdown()
  {
    // There is no return value to signal the missing library, so only the log shows it.
    if (!unavailable("Shutdown"))
      eftShutdown();
  }

  public String GetBankCardNames()
  {
    return unavailable("GetBankCardNames") ? null : eftGetBankCardNames();
  }

  public String IdentifyCardNumber_Compatible(String CardNumber, String ExpirationDate, int SpecialCard,
      int OperationMode, int bankCode, int bankCardCode)
  {
    if (unavailable("IdentifyCardNumber"))
      return null;
    return eftIdentifyCardNumber(CardNumber, ExpirationDate, SpecialCard, OperationMode, bankCode, bankCardCode);
  }

  public String IdentifyCardTrackII_Compatible(String TrackII, int SpecialCard, int OperationMode,
      int bankCode, int bankCardCode)
  {
    if (unavailable("IdentifyCardTrackII"))
      return null;
    return eftIdentifyCardTrackII(TrackII, SpecialCard, OperationMode, bankCode, bankCardCode);
  }

  public String RequestBankCardApproval(int CodTransaction, String TrackII, String TrackI, String CardNumber,
      String ExpirationDate, String AuthorizationCode, String Flag, int BankCardCode,
      int InstallmentCode, int SecurityCode, int OriginalTicket, String OriginalDate,
      boolean PinpadAvailable, String EncryptedPIN, int SelectedAccount, int OperationMode,
      boolean OnLine, long Amount, String additionalData)
  {
    if (unavailable("RequestBankCardApproval"))
      return null;
    return eftRequestBankCardApproval(CodTransaction, TrackII, TrackI, CardNumber, ExpirationDate,
        AuthorizationCode, Flag, BankCardCode, InstallmentCode, SecurityCode, OriginalTicket, OriginalDate,
        PinpadAvailable, EncryptedPIN, SelectedAccount, OperationMode, OnLine, Amount, additionalData);
  }

  public boolean CloseBatch()
  {
    return unavailable("CloseBatch") ? false : eftCloseBatch();
  }

  public String[] directTef(int req, String[] inFields, String[] in, String[] outFields)
  {
    // Returns the native output array as the library gives it, or null when the library is not
    // loaded.
    return unavailable("directTef") ? null : eftDirectTef(req, inFields, in, outFields);
  }
}
