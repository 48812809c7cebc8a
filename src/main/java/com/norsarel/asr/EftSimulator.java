package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.eft_config.EftConfig;
import com.norsarel.asr.xml.eft_config.Grep;
import com.norsarel.asr.xml.eft_config.StringMatch;
import com.norsarel.jutils.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

import org.apache.log4j.Level;

/**
 * <p>Title: EftSimulator</p>
 *
 * <p>Description: EFT for Retail Venta Java Apps</p>
 *
 */
public class EftSimulator implements IEft {

  private final String name = "EFT";
  /**
   * The configuration is read once per instance; a null result makes the constructor throw, so
   * every method can use config without a null check.
   */
  private final EftConfig config = (EftConfig)XmlParser.unmarshall(EftConfig.class,new File("servers/eft/eft-config.xml"),true);
  /**
   * Relative path, so it resolves against the process working directory; save appends to this file
   * and never truncates it.
   */
  private static final String OUTPUT = "servers/eft/eft-messages.dat";

  /**
   * Init terminal
   *
   * @param Store Int
   * @param Terminal Int
   * @return boolean
   */
  public boolean Init(int Store, int Terminal) {

    Log.group(this.getClass()).info(name + "::Init(" + Store + ", " + Terminal + ")");
    return true;
  }

  /**
   *
   * @param CardNumber String
   * @param ExpirationDate String
   * @param SpecialCard int
   * @param OperationMode int
   * @return String
   */
  public String IdentifyCardNumber(String CardNumber,
                                     String ExpirationDate,
                                     int SpecialCard,
                                     int OperationMode) {

    // Zero bank code and bank card code; the grep source then carries "BankCode=0".
    return IdentifyCardNumber_Compatible(CardNumber, ExpirationDate, SpecialCard, OperationMode,0,0);
  }

  /**
   *
   * @param TrackII String
   * @param SpecialCard int
   * @param OperationMode int
   * @return String
   */
  public String IdentifyCardTrackII(String TrackII,
                                      int SpecialCard,
                                      int OperationMode) {

    return IdentifyCardTrackII_Compatible(TrackII, SpecialCard, OperationMode,0,0);
  }

  /**
   *
   * @param CardNumber String
   * @param ExpirationDate String
   * @param SpecialCard int
   * @param OperationMode int
   * @param bankCode int
   * @param bankCardCode int
   * @return String
   */
  public String IdentifyCardNumber_Compatible(String CardNumber,
                                  String ExpirationDate,
                                  int SpecialCard,
                                  int OperationMode,
                                  int bankCode,
                                  int bankCardCode) {

    Log.group(this.getClass()).info(name + "::IdentifyCardNumber(\"...\", " +
                     ExpirationDate + ", " + SpecialCard + ", " +
                     OperationMode + ")");

    // The card number and bank code are joined into one string so grep entries can match on either
    // or both substrings.
    return load(grep("Tarjeta="+CardNumber+" BankCode="+bankCode, config.getIdentifyCardNumber().getGrep()));
  }

  /**
   *
   * @param TrackII String
   * @param SpecialCard int
   * @param OperationMode int
   * @param bankCode int
   * @param bankCardCode int
   * @return String
   */
  public String IdentifyCardTrackII_Compatible(String TrackII,
                                  int SpecialCard,
                                  int OperationMode,
                                  int bankCode,
                                  int bankCardCode) {

    Log.group(this.getClass()).info(name + "::IdentifyCardTrackII(\"...\", " +
                     SpecialCard + ", " + OperationMode + ")");

    return load(grep(
        "Tarjeta=" + TrackII + " BankCode=" + bankCode,
        config.getIdentifyCardTrackII().getGrep()));
  }

  /**
   *
   * @return String
   */
  public String GetBankCardNames() {

    // With an empty source no match value can be contained in it, so only a grep entry with no
    // string matches is selected.
    return load(grep("", config.getBankCardNames().getGrep()));
  }

  /**
   *
   * @param CodTransaction int
   * @param TrackII String
   * @param TrackI String
   * @param CardNumber String
   * @param ExpirationDate String
   * @param AuthorizationCode String
   * @param Flag String
   * @param BankCardCode int
   * @param InstallmentCode int
   * @param SecurityCode int
   * @param OriginalTicket int
   * @param OriginalDate String
   * @param PinpadAvailable boolean
   * @param EncryptedPIN String
   * @param SelectedAccount int
   * @param OperationMode int
   * @param OnLine boolean
   * @param Amount long
   * @param additionalData String
   * @return String
   */
  public String RequestBankCardApproval(int CodTransaction,
                                           String TrackII,
                                           String TrackI,
                                           String CardNumber,
                                           String ExpirationDate,
                                           String AuthorizationCode,
                                           String Flag,
                                           int BankCardCode,
                                           int InstallmentCode,
                                           int SecurityCode,
                                           int OriginalTicket,
                                           String OriginalDate,
                                           boolean PinpadAvailable,
                                           String EncryptedPIN,
                                           int SelectedAccount,
                                           int OperationMode,
                                           boolean OnLine,
                                           long Amount,
                                           String additionalData) {

    Log.group(this.getClass()).info(name + "::RequestBankCardApproval(" +
      EftHandler.getTransactionTypeDescription(CodTransaction) + ", \"...\", " + AuthorizationCode +
      ", " + Amount + ")");

    // The request is written as name='value' pairs so grep entries can match exact field values,
    // e.g. "Amount='1500'".
    String output = "RequestBankCardApproval: ";
    output+="CodTransaction='"+CodTransaction+"' ";
    output+="TrackII='"+TrackII+"' ";
    output+="TrackI='"+TrackI+"' ";
    output+="CardNumber='"+CardNumber+"' ";
    output+="ExpirationDate='"+ExpirationDate+"' ";
    output+="AuthorizationCode='"+AuthorizationCode+"' ";
    output+="Flag='"+Flag+"' ";
    output+="BankCardCode='"+BankCardCode+"' ";
    output+="InstallmentCode='"+InstallmentCode+"' ";
    output+="SecurityCode='"+SecurityCode+"' ";
    output+="OriginalTicket='"+OriginalTicket+"' ";
    output+="OriginalDate='"+OriginalDate+"' ";
    output+="PinpadAvailable='"+PinpadAvailable+"' ";
    output+="EncryptedPIN='"+EncryptedPIN+"' ";
    output+="SelectedAccount='"+SelectedAccount+"' ";
    output+="OperationMode='"+OperationMode+"' ";
    output+="OnLine='"+OnLine+"' ";
    output+="Amount='"+Amount+"' ";
    output+="AdditionalData='"+additionalData+"'\r\n";
    save(output);

    // Simulates host latency; an interrupt just ends the wait early and is not propagated.
    try{
      Thread.sleep(1000);
    }catch(InterruptedException e) {}

    // The same text that was saved is the grep source, so the response file is chosen by the
    // request's fields.
    return load(grep(output, config.getRequestBankCardApproval().getGrep()));
  }

  /**
   *
   * @return boolean
   */
  public boolean CloseBatch() {

    Log.group(this.getClass()).info(name + "::CloseBatch()");
    return true;
  }

  public void Shutdown() {

    Log.group(this.getClass()).info(name + "::Shutdown()");
  }

  public EftSimulator() {

    // Fails construction when the configuration could not be read.
    if(config==null) throw new UnsupportedOperationException("Cannot init simulator");
  }

  /**
   * Returns the file name of the first grep entry whose string matches
   * are all contained in the source, or an empty string.
   *
   * @param source String
   * @param grepList List
   * @return String
   */
  private String grep(String source,
                      List grepList) {
    String fileName = "";
    boolean found = false;
    Grep grep;
    StringMatch stringMatch;

    // Entries are tried in list order and the first full match wins, so more specific entries must
    // come before general ones.
    for (int i = 0; i < grepList.size(); i++) {
      grep = (Grep) grepList.get(i);
      found = true;
      for (int j = 0; j < grep.getStringMatch().size(); j++) {
        stringMatch = (StringMatch) grep.getStringMatch().get(j);
        // One missing or absent value fails the whole entry; an entry with no string matches
        // is selected.
        if (source == null || stringMatch == null ||
            stringMatch.getValue() == null ||
            source.indexOf(stringMatch.getValue()) < 0) {
          found = false;
          break;
        } else
          found = true;
      }

      if (found) {
        fileName = grep.getFileName();
        return fileName;
      }
    }
    // No match yields "", which load then tries to open as a file and turns into a null response.
    return fileName;
  }

  /**
   *
   * @param fileName String
   * @return String
   */
  private String load(String fileName) {

    // Any failure, including a missing file or an empty name, is logged and returns null instead
    // of throwing.
    try {
      Log.group(this.getClass()).info(name + "::File Response(\"" + fileName + "\")");
      FileReader in = new FileReader(new File(fileName));
      char[] buffer = new char[4096];
      int len = 0;
      StringBuffer b = new StringBuffer();
      while ((len = in.read(buffer)) != -1) {
        b.append(buffer, 0, len);
      }
      in.close();

      return b.toString();
    }
    catch (Exception e) {
      Log.stackTrace(Level.ERROR, this.getClass(), e);
      return null;
    }
  }

  /**
   *
   * @param output String
   */
  private void save(String output) {

    try {
      // Opened in append mode, so every request is added to the end of the message log; write
      // failures are only logged.
      FileWriter writer = new FileWriter(OUTPUT, true);
      writer.write(output);
      writer.close();
    }
    catch(Exception e) {
      Log.stackTrace(Level.ERROR, this.getClass(), e);
    }
  }

  public String[] directTef(int req, String[] inFields, String[] in, String[] outFields){

    Log.group(this.getClass()).info(name + "::directTef()");

    try{
      Thread.sleep(1000);
    }catch(InterruptedException e) {}

    String output = "directTef: ";
    // inFields and in are read by the same index, so in must be at least as long as inFields.
    for(int i=0,n=inFields.length;i<n;i++)
      output+=inFields[i]+"='"+in[i]+"'\r\n";

    save(output);
    
    // No matching entry or no response file gives null, as a terminal that does not answer;
    // response lines are split on CRLF.
    String text = load(grep(output, config.getDirectTef().getGrep()));
    if (text == null)
      return null;
    String[] response = text.split("\r\n");
    return EftDirect.eliminateAdditionalData(response);
  }
 
}
