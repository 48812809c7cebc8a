/*
 * Loads the point-of-sale XML configuration by streaming the file through a SAX parser and pushing
 * each setting straight into the static fields and singleton managers that use it. The file is
 * split into top-level blocks: the first recognised block tag sets currentBlock, startElement and
 * endElement route the elements inside it to that block's pair of handlers, and the block's own
 * end tag sets currentBlock back to zero. Handlers keep "current" objects between start and end
 * events so that nested children attach to their parent. These include the open validation, data
 * entry, donation, printer map and option map, so the order of elements in the file matters.
 * Attribute helpers turn missing or malformed values into defaults. Failures elsewhere abort the
 * parse through initialize, which reports success as a boolean.
 */
package com.norsarel.asr;

import com.norsarel.asr.annotation.ConfigurationManager;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Extends DefaultHandler so the SAX parser calls startElement, characters and endElement on this
 * object. The error callbacks keep DefaultHandler's behaviour, which ignores recoverable errors
 * and throws only on fatal ones.
 */
public class POSConfigurations extends DefaultHandler {
  /**
   * Lazily created by getInstance; nothing else in this class assigns it.
   */
  static POSConfigurations instance = null;
  /**
   * When true, startElement logs each tag name with its attributes and endElement logs each
   * closing tag name at debug level.
   */
  public static boolean DEBUG = false;

  /**
   * Passed to every annotation Reflection built for Customer configuration objects, so they all
   * share one manager; configurationManager logs it.
   */
  private final ConfigurationManager manager = new ConfigurationManager();
  /**
   * Set once in the constructor from the compatibility mode; log() reads the same file.
   */
  final String CONFIGURATION_FILE;

  /**
   * Tag names that open a top-level block. DataEntrys and DataEntries are alternate spellings of
   * one block, as are Enviroment and Environment. getBlockNumber maps each pair to one number, and
   * endElement treats all of these names as block ends.
   */
  static final String BLOCK_ITEMS = "Items";
  static final String BLOCK_DICTIONARY = "Dictionary";
  static final String BLOCK_VALIDATIONS = "Validations";
  static final String BLOCK_TENDERS = "Tenders";
  static final String BLOCK_DATA_ENTRYS = "DataEntrys";
  static final String BLOCK_DATA_ENTRIES = "DataEntries";
  static final String BLOCK_AUTHORIZATION = "Authorization";
  static final String BLOCK_DP = "DigitalPromotion";
  static final String BLOCK_DEPOSIT_REFUND = "DepositRefund";
  static final String BLOCK_TAXES = "Taxes";
  static final String BLOCK_TRANSACTIONS = "Transactions";
  static final String BLOCK_CUSTOMER = "Customer";
  static final String BLOCK_ENVIROMENT = "Enviroment";
  static final String BLOCK_ENVIRONMENT = "Environment";
  static final String BLOCK_ACTIONS = "Actions";
  static final String BLOCK_ESS = "ElectronicSupervisor";
  static final String BLOCK_EFT = "Eft";
  static final String BLOCK_SQL = "SqlConnections";
  static final String BLOCK_CREDIT_NOTE_ACTIONS = "CreditNoteActions";
  static final String BLOCK_PAPERLESS = "PaperLess";
  static final String BLOCK_GUI = "Gui";
  static final String BLOCK_FILE_SNMP = "FileSnmp";
  static final String BLOCK_STRINGS = "Strings";
  static final String BLOCK_CHECKERS = "Checkers";

  /**
   * Block numbers stored in currentBlock. Zero means outside any known block, so each value here
   * must be nonzero and distinct for the two dispatch switches to route correctly.
   */
  static final int BLOCK_ITEMS_NUMBER = 1;
  static final int BLOCK_DICTIONARY_NUMBER = 2;
  static final int BLOCK_VALIDATIONS_NUMBER = 3;
  static final int BLOCK_TENDERS_NUMBER = 4;
  static final int BLOCK_DATA_ENTRIES_NUMBER = 5;
  static final int BLOCK_AUTHORIZATION_NUMBER = 6;
  static final int BLOCK_DP_NUMBER = 7;
  static final int BLOCK_DEPOSIT_REFUND_NUMBER = 8;
  static final int BLOCK_TAXES_NUMBER = 9;
  static final int BLOCK_TRANSACTIONS_NUMBER = 10;
  static final int BLOCK_CUSTOMER_NUMBER = 11;
  static final int BLOCK_ENVIRONMENT_NUMBER = 12;
  static final int BLOCK_ACTIONS_NUMBER = 13;
  static final int BLOCK_ESS_NUMBER = 14;
  static final int BLOCK_EFT_NUMBER = 15;
  static final int BLOCK_SQL_NUMBER = 16;
  static final int BLOCK_CREDIT_NOTE_ACTIONS_NUMBER = 18;
  static final int BLOCK_PAPERLESS_NUMBER = 19;
  static final int BLOCK_GUI_NUMBER = 20;
  static final int BLOCK_FILE_SNMP_NUMBER = 21;
  static final int BLOCK_STRINGS_NUMBER = 22;
  static final int BLOCK_CHECKERS_NUMBER = 23;

  /**
   * Stays null when the constructor cannot build a parser.
   */
  private SAXParser parser = null;
  /**
   * Group opened by the most recent ItemGroup start tag; Item and Structure end tags attach to it.
   */
  private ItemGroup itemGroup = null;
  /**
   * Hold the open Validation and its latest MessageLine or PrintLine; print elements that end
   * later attach to them.
   */
  private Validation currentValidation;
  private ValidationLine currentValidationLine;
  /**
   * Open DataEntry; inputs are added to it, or to an open MiscInput, as they appear.
   */
  private DataEntry currentDataEntry;
  /**
   * Number of the block being parsed, or 0 between blocks.
   */
  private int currentBlock;
  /**
   * currentMiscInput is non-null only between a MiscInput start tag and its end tag. While it is
   * set, addInputDataEntry nests new inputs inside it.
   */
  private DataEntryMenuInput currentMenuInput;
  private DataEntryMICRInput currentMICRInput;
  private DataEntryMiscInput currentMiscInput;
  /**
   * Last input registered through addInputDataEntry; GroupsDefinition and GroupDefinition tags
   * configure it.
   */
  private InputDataEntry currentInputDataEntry;
  /**
   * Open tender restriction objects. TenderRestrictionByGroup and TenderRestrictionByTender clear
   * theirs at their end tags, so TenderRestrictionCode can tell which parent is open.
   */
  private TenderRepetitionRestriction currentTenderRepetitionRestriction;
  private TenderRestrictionByTender currentTenderRestrictionByTender;
  private TenderRestriction currentTenderRestriction;
  private TenderMediaChange currentTenderMediaChange;
  private TenderFreeDonation currentTenderFreeDonation;
  private TenderChangeDueDonation currentTenderChangeDueDonation;
  private TenderRoundingAmountDonation currentTenderRoundingAmountDonation;
  /**
   * Most recent donation of any of the four kinds; TransactionWithDonation and the promo-variable
   * tags attach to it.
   */
  private TenderFreeDonation currentDonation;
  private TenderChangeDueRounding currentTenderChangeDueRounding;
  private TenderSubtotalDonation currentTenderSubtotalDonation;
  private ValidationPrintClassCommand currentPrintClassCommand;
  /**
   * Table selector from the last AdditionalItemTaxes tag; AdditionalTax rows write into the table
   * it picks.
   */
  private int currentAdditionalTaxCode;
  private TenderMandatoryByItem currentTenderMandatory;
  /**
   * Printer map being filled by PrinterDefinition tags, keyed by Type. ClassItemAuthorization,
   * TenderAuthorization and the Transactions block tag each start a new map, so a
   * PrinterDefinition lands in whichever map was created last.
   */
  private java.util.HashMap<String, List<PrinterDefinition>> printerDefinition;
  /**
   * Text of the current element, reset at every start tag and extended by characters().
   */
  private String elementValue;
  /**
   * Copy of the attributes of the last started element; endElement passes it to the handlers.
   */
  private Attributes attrs;
  /**
   * Server address and port read from the ElectronicSupervisor block tag, used when EssConfig
   * builds the service.
   */
  private String essIp;
  private int essPort;
  /**
   * Static, so the Customer class selected by a ClassName attribute survives between elements and
   * between parses. Child tags without ClassName configure the same class.
   */
  private static String currentClassName;
  /**
   * Name/value option map shared by PrintClassCommand in Validations and Connection in
   * SqlConnections. Each of those start tags replaces it with a fresh map.
   */
  private Map<String, String> options;
  /**
   * Configuration objects created on first use for the PaperLess and Eft blocks and kept for later
   * elements and later parses.
   */
  private IPOSConfigure ppl;
  private IPOSConfigure eft;
  /**
   * Credit or debit note action created by the last Free, Partial, Total or Debit tag; other start
   * tags in the CreditNoteActions block are forwarded to it.
   */
  private IPOSConfigure lastActionCreditNote;

  /**
   * Chooses the file by compatibility mode and builds a validating, namespace-aware SAX parser. A
   * failure is logged as fatal and leaves parser null. initialize then fails with a
   * NullPointerException, which its catch turns into false.
   */
  public POSConfigurations() {
    CONFIGURATION_FILE = Engine.isVersionCompatibility2() ? "POSConfigurations.xml" : "P_REGCONF.XML";
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Validation checks the document against its DTD. DefaultHandler's error() ignores
      // violations, so an invalid but well-formed file still loads.
      factory.setValidating(true);
      factory.setNamespaceAware(true);
      parser = factory.newSAXParser();
    } catch (SAXException e) {
      Log.stackTrace(Level.FATAL,getClass(),e);
    } catch (ParserConfigurationException e) {
      Log.stackTrace(Level.FATAL,getClass(),e);
    }
  }

  /**
   * Creates the shared instance on the first call and returns the same object afterwards. Creation
   * does not parse anything, so callers still have to call initialize.
   */
  public static POSConfigurations getInstance() {
    if (instance == null) {
      instance = new POSConfigurations();
    }
    return instance;
  }

  /**
   * Parses the default file chosen in the constructor.
   */
  public boolean initialize() {
    return initialize(CONFIGURATION_FILE);
  }

  /**
   * Returns true only when the whole file parsed without an exception. Handlers apply settings as
   * they go, so on failure every setting before the failing element stays applied and the rest are
   * skipped.
   */
  public boolean initialize(String fileName) {
    try {
      // Starts outside any block, so a previous parse that stopped mid-block cannot misroute the
      // first elements. Only currentBlock is reset; the current objects, options and
      // currentClassName keep earlier values until a tag replaces them.
      currentBlock = 0;
      parser.parse(new File(fileName), this);
      return true;
    } catch (Exception e) {
      // Catches the parser's IOException and SAXException as well as the RuntimeExceptions
      // rethrown by the handlers, including the one that wraps a date ParseException.
      Log.stackTrace(Level.ERROR,getClass(),e); 
      return false;
    }
  }

  /**
   * Finds the block on the first recognised tag, stores a copy of the attributes, clears the text
   * buffer and calls the block's start handler. The block tag itself reaches its handler because
   * currentBlock is set before the switch. That is how Items, Validations, DepositRefund,
   * ElectronicSupervisor, Eft and Transactions read attributes from their own block tag.
   */
  @Override
  public void startElement(String namespaceURI, String sName, String qName,
      Attributes attrs) throws SAXException {
    try {
      // The name is looked up only outside a block. Inside a block, each tag stays in the current
      // block, even one named like another block. The root element and unknown top-level tags give
      // 0 and reach no handler.
      if (currentBlock == 0) {
        currentBlock = getBlockNumber(qName);
      }
      // SAX may reuse the Attributes object after this call returns, so a copy is kept for
      // endElement. Each start tag overwrites it, so an end handler sees its own element's
      // attributes only when that element has no child elements.
      this.attrs = new AttributesImpl(attrs);
      // Text is collected afresh for every element. For an element with children, endElement sees
      // only the text that follows its last child's start tag.
      elementValue = "";

      switch (currentBlock) {
        case BLOCK_ITEMS_NUMBER:
          processItemsStartElement(qName, attrs);
          break;
        case BLOCK_DICTIONARY_NUMBER:
          processDictionaryStartElement(qName, attrs);
          break;
        case BLOCK_VALIDATIONS_NUMBER:
          processValidationsStartElement(qName, attrs);
          break;
        case BLOCK_TENDERS_NUMBER:
          processTendersStartElement(qName, attrs);
          break;
        case BLOCK_DATA_ENTRIES_NUMBER:
          processDataEntriesStartElement(qName, attrs);
          break;
        case BLOCK_AUTHORIZATION_NUMBER:
          processAuthorizationStartElement(qName, attrs);
          break;
        case BLOCK_DP_NUMBER:
          processDPStartElement(qName, attrs);
          break;
        case BLOCK_DEPOSIT_REFUND_NUMBER:
          processDepositRefundStartElement(qName, attrs);
          break;
        case BLOCK_TAXES_NUMBER:
          processTaxesStartElement(qName, attrs);
          break;
        case BLOCK_TRANSACTIONS_NUMBER:
          processTransactionsStartElement(qName, attrs);
          break;
        case BLOCK_CUSTOMER_NUMBER:
          processCustomerStartElement(qName, attrs);
          break;
        case BLOCK_ENVIRONMENT_NUMBER:
          processEnvironmentStartElement(qName, attrs);
          break;
        case BLOCK_ACTIONS_NUMBER:
          processActionsStartElement(qName, attrs);
          break;
        case BLOCK_ESS_NUMBER:
          processEssStartElement(qName, attrs);
          break;
        case BLOCK_EFT_NUMBER:
          processEftStartElement(qName, attrs);
          break;
        case BLOCK_SQL_NUMBER:
          processSqlStartElement(qName, attrs);
          break;
        case BLOCK_CREDIT_NOTE_ACTIONS_NUMBER:
          processCreditNoteStartElement(qName, attrs);
          break;
        case BLOCK_PAPERLESS_NUMBER:
          // The PaperLess configuration class is loaded by name on its first element and reused;
          // each start and end element of the block goes to it.
          if (ppl == null) {
            ppl = (IPOSConfigure) Util
                .createInstance("com.norsarel.asr.ppl.PplConfiguration");
          }
          ppl.configure(qName, attrs);
          break;
        case BLOCK_GUI_NUMBER:
          processGuiStartElement(qName, attrs);
          break;
        case BLOCK_FILE_SNMP_NUMBER:
          processFileSnmpStartElement(qName, attrs);
          break;
        case BLOCK_STRINGS_NUMBER:
          processStringsStartElement(qName, attrs);
          break;
        case BLOCK_CHECKERS_NUMBER:
          // Checkers elements are forwarded to the shared checker manager with no local handling;
          // end tags go there too.
          CheckerMgr.get().configure(qName, attrs);
          break;
      }
      // Builds the debug text even when DEBUG is off, masking any attribute named exactly
      // Password. Example: User="a" Password="b" becomes [User = "a" Password = "****" ].
      StringBuffer tmp = new StringBuffer(" [");
      for (int i = 0; i < attrs.getLength(); i++) {
        // Passwords are not written to the log
        String value = "Password".equals(attrs.getQName(i)) ? "****" : attrs.getValue(i);
        tmp.append(attrs.getQName(i) + " = \"" + value + "\" ");
      }
      tmp.append("] ");
      if (POSConfigurations.DEBUG) {
        Log.group(getClass()).debug("Start: " + qName + tmp.toString());
      }
    } catch(RuntimeException e) {
      // Logged here and rethrown, so the parse stops and initialize returns false.
      Log.stackTrace(Level.ERROR,getClass(),e);
      throw e;
    }
  }

  /**
   * SAX may deliver one text node in several calls, so chunks are appended rather than assigned.
   * The text includes surrounding whitespace, so values compared with equalsIgnoreCase or parsed
   * without trim() must be written without padding.
   */
  public void characters(char[] ch, int start, int length)
      throws SAXException {
    elementValue += new String(ch, start, length);
  }

  /**
   * Sends the end tag, the attributes stored at the last start tag and the collected text to the
   * current block's handler. When the tag is a block name it then leaves the block. The handler
   * runs before the reset, so each block handler also sees its own closing tag.
   */
  public void endElement(String uri, String localName, String qName)
      throws SAXException {
    try {
      if(DEBUG){
        Log.group(getClass()).debug("End: " + qName);
      }
      switch (currentBlock) {
        case BLOCK_ITEMS_NUMBER:
          processItemsEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_DICTIONARY_NUMBER:
          processDictionaryEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_VALIDATIONS_NUMBER:
          processValidationsEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_TENDERS_NUMBER:
          processTendersEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_DATA_ENTRIES_NUMBER:
          processDataEntriesEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_AUTHORIZATION_NUMBER:
          processAuthorizationEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_DP_NUMBER:
          processDPEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_DEPOSIT_REFUND_NUMBER:
          processDepositRefundEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_TAXES_NUMBER:
          processTaxesEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_TRANSACTIONS_NUMBER:
          processTransactionsEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_CUSTOMER_NUMBER:
          processCustomerEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_ENVIRONMENT_NUMBER:
          processEnvironmentEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_ACTIONS_NUMBER:
          processActionsEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_ESS_NUMBER:
          processEssEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_EFT_NUMBER:
          processEftEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_SQL_NUMBER:
          processSqlEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_CREDIT_NOTE_ACTIONS_NUMBER:
          processCreditNoteEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_PAPERLESS_NUMBER:
          // ppl exists here because the PaperLess block tag's own start event is dispatched to the
          // case above, which creates it.
          ppl.configure(qName, attrs, elementValue);
          break;
        case BLOCK_GUI_NUMBER:
          processGuiEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_FILE_SNMP_NUMBER:
          processFileSnmpEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_STRINGS_NUMBER:
          processStringsEndElement(qName, attrs, elementValue);
          break;
        case BLOCK_CHECKERS_NUMBER:
          CheckerMgr.get().configure(qName, attrs, elementValue);
          break;
      }
      // An end tag whose name matches a block name leaves the block, even when nested inside a
      // different block, so such names must not be used for child tags. Both alternate spellings
      // are listed.
      if (qName.equals(BLOCK_ITEMS) || qName.equals(BLOCK_DICTIONARY)
          || qName.equals(BLOCK_VALIDATIONS) || qName.equals(BLOCK_TENDERS)
          || qName.equals(BLOCK_DATA_ENTRYS)
          || qName.equals(BLOCK_DATA_ENTRIES)
          || qName.equals(BLOCK_AUTHORIZATION) || qName.equals(BLOCK_DP)
          || qName.equals(BLOCK_DEPOSIT_REFUND) || qName.equals(BLOCK_TAXES)
          || qName.equals(BLOCK_TRANSACTIONS) || qName.equals(BLOCK_CUSTOMER)
          || qName.equals(BLOCK_ENVIROMENT) || qName.equals(BLOCK_ENVIRONMENT)
          || qName.equals(BLOCK_ACTIONS) || qName.equals(BLOCK_ESS)
          || qName.equals(BLOCK_EFT) || qName.equals(BLOCK_SQL)
          || qName.equals(BLOCK_CREDIT_NOTE_ACTIONS)
          || qName.equals(BLOCK_PAPERLESS) || qName.equals(BLOCK_GUI)
          || qName.equals(BLOCK_FILE_SNMP) || qName.equals(BLOCK_STRINGS)
          || qName.equals(BLOCK_CHECKERS)) {
        currentBlock = 0;
      }
    } catch (RuntimeException e) {
      Log.stackTrace(Level.ERROR,getClass(),e);
      throw e;
    } catch(ParseException e){
      // The endElement callback cannot declare the checked ParseException, so it is wrapped in a
      // RuntimeException; only the RestrictionByGroup dates raise it.
      Log.stackTrace(Level.ERROR,getClass(),e);
      throw new RuntimeException("Error parsing pos config",e);
    }
  }

  /**
   * Maps a block tag name to its number, or 0 for any other name; matching is exact and
   * case-sensitive. DataEntrys and Enviroment map to the same numbers as DataEntries and
   * Environment. With assertions enabled, those two spellings are accepted only in compatibility
   * mode 2.
   */
  private int getBlockNumber(String name) {
    int result = 0;
    if (name.equals(BLOCK_ITEMS)) {
      // 1 equals BLOCK_ITEMS_NUMBER.
      result = 1;
    } else if (name.equals(BLOCK_DICTIONARY)) {
      result = BLOCK_DICTIONARY_NUMBER;
    } else if (name.equals(BLOCK_VALIDATIONS)) {
      result = BLOCK_VALIDATIONS_NUMBER;
    } else if (name.equals(BLOCK_TENDERS)) {
      result = BLOCK_TENDERS_NUMBER;
    } else if (name.equals(BLOCK_DATA_ENTRYS)) {
      assert Engine.isVersionCompatibility2() : "Fix typo, entrys->entries";
      result = BLOCK_DATA_ENTRIES_NUMBER;
    } else if (name.equals(BLOCK_DATA_ENTRIES)) {
      result = BLOCK_DATA_ENTRIES_NUMBER;
    } else if (name.equals(BLOCK_AUTHORIZATION)) {
      result = BLOCK_AUTHORIZATION_NUMBER;
    } else if (name.equals(BLOCK_DP)) {
      result = BLOCK_DP_NUMBER;
    } else if (name.equals(BLOCK_DEPOSIT_REFUND)) {
      result = BLOCK_DEPOSIT_REFUND_NUMBER;
    } else if (name.equals(BLOCK_TAXES)) {
      result = BLOCK_TAXES_NUMBER;
    } else if (name.equals(BLOCK_TRANSACTIONS)) {
      result = BLOCK_TRANSACTIONS_NUMBER;
    } else if (name.equals(BLOCK_CUSTOMER)) {
      result = BLOCK_CUSTOMER_NUMBER;
    } else if (name.equals(BLOCK_ENVIROMENT)) {
      assert Engine.isVersionCompatibility2() : "Fix typo, Enviroment->Environment";
      result = BLOCK_ENVIRONMENT_NUMBER;
    } else if (name.equals(BLOCK_ENVIRONMENT)) {
      result = BLOCK_ENVIRONMENT_NUMBER;
    } else if (name.equals(BLOCK_ACTIONS)) {
      result = BLOCK_ACTIONS_NUMBER;
    } else if (name.equals(BLOCK_ESS)) {
      result = BLOCK_ESS_NUMBER;
    } else if (name.equals(BLOCK_EFT)) {
      result = BLOCK_EFT_NUMBER;
    } else if (name.equals(BLOCK_SQL)) {
      result = BLOCK_SQL_NUMBER;
    } else if (name.equals(BLOCK_CREDIT_NOTE_ACTIONS)) {
      result = BLOCK_CREDIT_NOTE_ACTIONS_NUMBER;
    } else if (name.equals(BLOCK_PAPERLESS)) {
      result = BLOCK_PAPERLESS_NUMBER;
    } else if (name.equals(BLOCK_GUI)) {
      result = BLOCK_GUI_NUMBER;
    } else if (name.equals(BLOCK_FILE_SNMP)) {
      result = BLOCK_FILE_SNMP_NUMBER;
    } else if(name.equals(BLOCK_STRINGS)){
      result = BLOCK_STRINGS_NUMBER;
    } else if(name.equals(BLOCK_CHECKERS)){
      result = BLOCK_CHECKERS_NUMBER;
    }
    return result;
  }

  /**
   * Handles start tags in Items. The block tag sets up the PLU parser, ItemGroup opens a group,
   * and ClassItemAuthorization with its PrinterDefinition children builds a printer map for each
   * authorizer.
   */
  private void processItemsStartElement(String qName, Attributes attrs) {
    if (qName.equals(BLOCK_ITEMS)) {
      // Once GdPrice.pluParser is set, later Items tags, including those of a later parse, only
      // reconfigure the existing parser, even if they name another class. Without a PluParser
      // attribute the built-in class is used.
      if (GdPrice.pluParser == null) {
        if (attrs.getValue("PluParser") != null) {
          GdPrice.pluParser = (IPluParser) Util.createInstance(attrs
              .getValue("PluParser"));
        } else {
          GdPrice.pluParser = (IPluParser) Reflection
              .createInstance("com.norsarel.asr.PluParserCla");
        }
      }
      if (GdPrice.pluParser != null) {
        GdPrice.pluParser.configure(qName, attrs);
      }
    } else if (qName.equals("ItemGroup")) {
      // Void is tri-state: absent gives null, otherwise true only for the text true. The group can
      // therefore tell "not configured" from false.
      int code = getIntegerAttribute(attrs, "Number", 0);
      Boolean voidItem = null;
      if(attrs.getValue("Void") != null){
        voidItem = getBooleanAttribute(attrs, "Void", false);
      }
      itemGroup = new ItemGroup(code,voidItem);
      // Registered before its Item and Structure children are read; they are added to the same
      // object afterwards.
      ItemMgr.getInstance().addItemGroup(itemGroup);
    } else if (qName.equals("ClassItemAuthorization")) {
      // The map goes to the authorizer empty and is filled by the PrinterDefinition tags that
      // follow. A new ClassItemAuthorization starts a new map.
      printerDefinition = new java.util.HashMap<String, List<PrinterDefinition>>();
      ItemMgr.getInstance().addItemAthorizer(printerDefinition,
          attrs.getValue("ID"), attrs.getValue("ClassName"));
    } else if (qName.equals("PrinterDefinition")) {
      // Groups definitions by Type in file order. Two tags with Type=A and one with Type=B give A
      // -> [first, second] and B -> [third]. Only station and place are read here; priority and
      // DNF types are 0 and reprint is off. A PrinterDefinition before any map exists throws
      // NullPointerException.
      if (printerDefinition.containsKey(attrs.getValue("Type"))) {
        List<PrinterDefinition> pd = printerDefinition
            .get(attrs.getValue("Type"));
        PrinterDefinition d = new PrinterDefinition(attrs
            .getValue("PrinterStation"), attrs.getValue("PrintingPlace"), 0, 0,
            0, false);
        pd.add(d);
      } else {
        List<PrinterDefinition> pd = new ArrayList<PrinterDefinition>();
        PrinterDefinition d = new PrinterDefinition(attrs
            .getValue("PrinterStation"), attrs.getValue("PrintingPlace"), 0, 0,
            0, false);
        pd.add(d);
        printerDefinition.put(attrs.getValue("Type"), pd);
      }
    }
  }

  /**
   * Handles leaf tags of Items at their end, when both attributes and text are available. Most
   * tags either add a rule object to ItemMgr or set a static flag. Flag texts count as true only
   * for the case-insensitive text true.
   */
  private void processItemsEndElement(String qName, Attributes attrs,
      String elementValue) throws ParseException {
    if (qName.equals("LevelStructure")) {
      int beginIndex = getIntegerAttribute(attrs, "Begin", 0);
      int endIndex = getIntegerAttribute(attrs, "End", 0);
      ItemStructureMgr.getInstance().addLevel(beginIndex, endIndex);
    } else if (qName.equals("Item")) {
      // Item and Structure outside any ItemGroup are dropped. itemGroup is not cleared at a
      // group's end, so they attach to the last group opened.
      if (itemGroup != null) {
        itemGroup.addItem(elementValue);
      }
    } else if (qName.equals("Structure")) {
      if (itemGroup != null) {
        int level = getIntegerAttribute(attrs, "Level", 0);
        itemGroup.addItemStructure(attrs.getValue("Code"), level);
      }
    } else if (qName.equals("DataEntryByGroup")) {
      int groupNumber = getIntegerAttribute(attrs, "GroupNumber", 0);
      int dataEntryCode = getIntegerAttribute(attrs, "DataEntryCode", 0);
      DataEntryByGroup dataEntryByGroup = new DataEntryByGroup(groupNumber,
          dataEntryCode);
      String assignPrice = attrs.getValue("AssignPriceFromIDDataEntry");
      if (assignPrice != null && assignPrice.length() > 0) {
        dataEntryByGroup.setIdDataEntryPrice(assignPrice);
      }
      ItemMgr.getInstance().addDataEntryByGroup(dataEntryByGroup);
    } else if (qName.equals("RestrictionByGroup")) {
      int groupNumber = getIntegerAttribute(attrs, "GroupNumber", 0);
      // BeginDate is pinned to the start of its day and EndDate to its last second, so a one-day
      // range covers the whole day. Dates use dd/MM/yyyy and a missing one gives null. An
      // unparsable date raises ParseException and stops the parse.
      Date beginDate = getDateAttribute(attrs, "BeginDate", "00:00:00");
      Date endDate = getDateAttribute(attrs, "EndDate", "23:59:59");
      // Times become seconds since midnight, e.g. 08:30 gives 30600; a missing time gives 0.
      int beginTime = getTimeAttribute(attrs, "BeginTime", 0);
      int endTime = getTimeAttribute(attrs, "EndTime", 0);
      boolean askSupervisorInResume = getBooleanAttribute(attrs,"AskSupervisorInResume",false);
      ItemRestriction itemRestriction = new ItemRestriction(groupNumber,
          beginDate, endDate, beginTime, endTime, attrs.getValue("Message"), askSupervisorInResume);
      ItemMgr.getInstance().addItemRestrictionByGroup(itemRestriction);
    } else if (qName.equals("RepetitionRestrictionByGroup")) {
      int groupNumber = getIntegerAttribute(attrs, "GroupNumber", 0);
      ItemRepetition itemRestriction = new ItemRepetition(groupNumber,
          attrs.getValue("Message"));
      ItemMgr.getInstance().addItemRepetitionByGroup(itemRestriction);
    } else if (qName.equals("FillBarCodeWith0")) {
      ItemMgr.getInstance().setFillBarCodeWith0(
          elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("DiscardLeft0BarCode")) {
      ItemMgr.getInstance().setDiscardLeft0BarCode(
          elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("AskAmountInRandomWeightItem")) {
      ItemMgr.getInstance().setAskAmountInRandomWeightItem(
          elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("ValidationByGroup")) {
      int groupNumber = getIntegerAttribute(attrs, "GroupNumber", 0);
      int validationCode = getIntegerAttribute(attrs, "ValidationCode", 0);
      ItemMgr.getInstance().addItemGroupValidation(
          new SingleItemGroupValidation(groupNumber, validationCode));
    } else if (qName.equals("AuthorizationByGroup")) {
      int groupNumber = getIntegerAttribute(attrs, "GroupNumber", 0);
      AuthorizationByGroup authorizationByGroup = new AuthorizationByGroup(
          groupNumber, attrs.getValue("IDAuthorizer"), getBooleanAttribute(
              attrs, "PostAuthorization", false), getBooleanAttribute(attrs,
              "AfterTender", false));
      ItemMgr.getInstance().addItemGroupAuthorization(authorizationByGroup);
    } else if (qName.equals("ItemExclusionByActionCode")) {
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int groupNumber = getIntegerAttribute(attrs, "GroupNumber", 0);
      // Mode and SubCode are converted from their text forms by Transact and MiscTransactionTypes.
      // The other ...ByActionCode item rules below repeat this pattern.
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String subCode = MiscTransactionTypes.getNumberFromString(attrs
          .getValue("SubCode"));
      ItemMgr.getInstance().addItemExclusionByAC(
          new ItemGroupByAC(actionCode, mode, groupNumber, subCode, attrs
              .getValue("ErrorMessage")));
    } else if (qName.equals("ItemInclusionByActionCode")) {
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int groupNumber = getIntegerAttribute(attrs, "GroupNumber", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String subCode = MiscTransactionTypes.getNumberFromString(attrs
          .getValue("SubCode"));
      ItemMgr.getInstance().addItemInclusionByAC(
          new ItemGroupByAC(actionCode, mode, groupNumber, subCode, attrs
              .getValue("ErrorMessage")));
    } else if (qName.equals("ItemQuantityRestrictionByActionCode")) {
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int groupNumber = getIntegerAttribute(attrs, "GroupNumber", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String subCode = MiscTransactionTypes.getNumberFromString(attrs
          .getValue("SubCode"));
      int quantity = getIntegerAttribute(attrs, "Quantity", 0);
      int type = ItemQuantityGroupByAC.getTypeFromString(attrs
          .getValue("Type"));
      ItemMgr.getInstance().addItemQuantityRestrictionByAC(
          new ItemQuantityGroupByAC(actionCode, mode, groupNumber, subCode,
              quantity, type, attrs.getValue("ErrorMessage")));
    } else if (qName.equals("AllowSalesmanRequirement")) {
      ItemMgr.getInstance().setAllowSalesmanRequirement(
          elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("ProcessCleanItemClass")) {
      // The text is a class name followed by options separated by whitespace. 'Cls a=b_c x' gives
      // class Cls with options a='b c' and '2'='x' through getMapOptions. Type must be an exact
      // ProcessCleanItemType constant name, otherwise valueOf throws and the parse stops. An
      // absent Type means DEFAULT.
      String[] tmp = elementValue.split("\\s+");
      if (tmp.length > 0) {
          GdSales.ProcessCleanItemType type = attrs.getValue("Type") != null?GdSales.ProcessCleanItemType.valueOf(attrs.getValue("Type")):GdSales.ProcessCleanItemType.DEFAULT;
          GdSales.setProcessCleanItemClass(type, tmp[0], getMapOptions(tmp));
      }
    } else if (qName.equals("ItemMaximumRestrictionByActionCode")) {
      int maximum = getIntegerAttribute(attrs, "Maximum", 0);
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int groupNumber = getIntegerAttribute(attrs, "GroupNumber", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String subCode = MiscTransactionTypes.getNumberFromString(attrs
          .getValue("SubCode"));
      ItemMgr.getInstance().addItemMaximumRestrictionByACList(
          new ItemMaximumRestrictionByAC(maximum, actionCode, mode,
              groupNumber, subCode, attrs.getValue("ErrorMessage")));
    } else if (qName.equals("ItemSetProperty")) {
      boolean acc = getBooleanAttribute(attrs, "Accumulable", true);
      int groupNumber = getIntegerAttribute(attrs, "GroupNumber", 0);
      ItemMgr.getInstance().addItemSetPropertyList(
          new ItemSetProperty(groupNumber, acc));
    } else if (qName.equals("SpecialBarCode")) {
      ItemMgr.getInstance().addSpecialBarCode(
          new SpecialBarCode(attrs.getValue("Mask"), attrs
              .getValue("BarCodeOnDisk")));
    } else if (qName.equals("MinimumQuantityAllowedInRepetition")) {
      // Util.parseInt is used for these two values. WeightDataEntryId below uses Integer.parseInt,
      // which throws NumberFormatException on non-numeric or padded text and stops the parse.
      GdSales.configMinimumQuantityAllowed = Util.parseInt(elementValue);
    } else if (qName.equals("MaximumQuantityAllowedInRepetition")) {
      GdSales.configMaximumQuantityAllowed = Util.parseInt(elementValue);
    } else if (qName.equals("WriteOriginalPriceToIDC")) {
      GdPrice.configWriteOriginalPriceToIDC = elementValue
          .equalsIgnoreCase("true");
    } else if (qName.equals("NotAssignPriceLabelWhenZero")) {
      GdPrice.configNotAssignPriceLabelWhenZero = elementValue
          .equalsIgnoreCase("true");
    } else if (qName.equals("ItemExclusiveSaleByGroup")) {
      int groupNumber = getIntegerAttribute(attrs, "GroupNumber", 0);
      String msg = attrs.getValue("Message");
      ItemExclusiveSale item = new ItemExclusiveSale(groupNumber, msg);
      ItemMgr.getInstance().addItemExclusiveSaleByGroup(item);
    } else if (qName.equals("OnlyNumbersInScannedBarcode")) {
      GdPrice.configOnlyNumbersInScannedBarcode = Boolean.valueOf(elementValue);
    } else if (qName.equals("ItemPriceOverrideRestriction")) {
      int groupNumber = getIntegerAttribute(attrs, "GroupNumber", 0);
      ItemMgr
          .getInstance()
          .addItemPriceOverrideRestrictionList(
              new ItemGenericRestrictionRestriction(groupNumber, attrs
                  .getValue("ErrorMessage")));
    } else if (qName.equals("ItemSuspendRestriction")) {
      int groupNumber = getIntegerAttribute(attrs, "GroupNumber", 0);
      ItemMgr.getInstance().addItemSuspendRestrictionList(
          new ItemGenericRestrictionRestriction(groupNumber, attrs
              .getValue("ErrorMessage")));
    } else if (qName.equals("ItemVoidRestriction")) {
      int groupNumber = getIntegerAttribute(attrs, "GroupNumber", 0);
      String errorMessage = attrs.getValue("ErrorMessage");
      ItemMgr.getInstance().addItemVoidRestriction(
          new ItemGenericRestrictionRestriction(groupNumber, errorMessage));
    } else if (qName.equals("WeightDataEntryId")) {
      GdScale.configWeightDataEntryId = Integer.parseInt(elementValue);
    } else if (qName.equals("AlwaysUseHashPluPackageType")) {
      GdScale.configAlwaysUseHashPluPackageType = Boolean.parseBoolean(elementValue);
    }
  }

  /**
   * Dictionary has no start-tag settings; all of it is read at end tags.
   */
  private void processDictionaryStartElement(String qName, Attributes attrs) {
  }

  /**
   * Builds one keyword per KeyWord tag, choosing its class by ValueType, compared
   * case-insensitively. Money and Integer share MoneyKeyword, and any other value adds nothing.
   * ValueType is required: when it is absent the call on null throws and the parse stops.
   */
  private void processDictionaryEndElement(String qName, Attributes attrs,
      String elementValue) {
    if (qName.equals("KeyWord")) {
      String name = attrs.getValue("Name");
      String type = attrs.getValue("Type");
      String fieldMethodName = attrs.getValue("FieldMethodName");
      String source = attrs.getValue("Source");
      String valueType = attrs.getValue("ValueType");
      Keyword k = null;
      if (valueType.equalsIgnoreCase("Date")) {
        k = new DateKeyword(name, type, fieldMethodName, source);
      } else if (valueType.equalsIgnoreCase("Time")) {
        k = new TimeKeyword(name, type, fieldMethodName, source);
      } else if (valueType.equalsIgnoreCase("Money")
          || valueType.equalsIgnoreCase("Integer")) {
        k = new MoneyKeyword(name, type, fieldMethodName, source);
      } else if (valueType.equalsIgnoreCase("String")) {
        k = new StringKeyword(name, type, fieldMethodName, source);
      }
      if (k != null) {
        Dictionary.getInstance().addKeyword(k);
      }
    }
  }

  /**
   * Builds the validation tree at start tags so children can attach. Validation creates and
   * registers the object, MessageLine and PrintLine create the line that later print tags fill,
   * and PrintClassCommand opens an option map.
   */
  private void processValidationsStartElement(String qName, Attributes attrs) {
    // The block tag sets defaults on ValidationMgr. The three messages change only when present,
    // while PrintEmptyLine is reset on every block tag, to false when absent. It must be read
    // here, before any Validation, because each Validation uses it as its own default.
    if (qName.equals("Validations")) {
      if (attrs.getValue("ReprintPleaseRetainVoucherMessage") != null) {
        ValidationMgr.getInstance().configPleaseRetainVoucher = attrs
            .getValue("ReprintPleaseRetainVoucherMessage");
      }
      if (attrs.getValue("ReprintConfirmation") != null) {
        ValidationMgr.getInstance().configReprintConfirmation = attrs
            .getValue("ReprintConfirmation");
      }
      if (attrs.getValue("MessageVoucherConfirmation") != null) {
        ValidationMgr.getInstance().configMessageVoucherConfirmation = attrs
            .getValue("MessageVoucherConfirmation");
      }
      ValidationMgr.getInstance().configPrintEmptyLine = getBooleanAttribute(
          attrs, "PrintEmptyLine", false);
      if (attrs.getValue("CustomPrintingStation") != null) {
        ValidationMgr.getInstance().setCustomPrintingStation(
            (ICustomPrintingStation) Util.createInstance(attrs
                .getValue("CustomPrintingStation")));
      }
    } else if (qName.equals("Validation")) {
      // A temporary PrinterDefinition converts the PrinterStation and PrintingPlace texts into the
      // numeric station and place the Validation needs.
      PrinterDefinition pd = new PrinterDefinition(attrs
          .getValue("PrinterStation"), attrs.getValue("PrintingPlace"), 0, 0,
          0, false);
      int station = pd.getStation();
      int printingPlace = pd.getPrintingPlace();
      int code = getIntegerAttribute(attrs, "Code", 0);
      currentValidation = new Validation(code, 0, station, printingPlace);
      int DNFType = getIntegerAttribute(attrs, "DNFType", 0);
      int DNFTypeOnRePrint = getIntegerAttribute(attrs, "DNFTypeOnRePrint", 0);
      String name = attrs.getValue("Name");
      // DNF types are set only when positive, so zero or an unparsable value keeps whatever the
      // Validation holds already.
      if (DNFType > 0) {
        currentValidation.setDNFType(DNFType);
      }
      if (DNFTypeOnRePrint > 0) {
        currentValidation.setDNFTypeOnRePrint(DNFTypeOnRePrint);
      }
      boolean printFiscalTrailerLines = getBooleanAttribute(attrs,
          "PrintFiscalTrailerLines", false);
      boolean needConfirmation = getBooleanAttribute(attrs,
          "NeedConfirmation", false);
      boolean supervisorRePrintOnException = getBooleanAttribute(attrs,
          "SupervisorRePrintOnException", false);
      boolean mandatory = getBooleanAttribute(attrs, "Mandatory", false);
      boolean rePrintOnException = getBooleanAttribute(attrs,
          "RePrintOnException", false);
      // SlipNumLines defaults to -1 while SlipOffsetLines defaults to 0.
      int numLines = getIntegerAttribute(attrs, "SlipNumLines", -1);
      int slipOffsetLines = getIntegerAttribute(attrs, "SlipOffsetLines", 0);
      currentValidation.setName(name);
      currentValidation.setNeedConfirmation(needConfirmation);
      currentValidation
          .setSupervisorRePrintOnException(supervisorRePrintOnException);
      currentValidation.setSource(attrs.getValue("Source"));
      currentValidation.setMandatory(mandatory);
      currentValidation.setRePrintOnException(rePrintOnException);
      currentValidation.setPrintFiscalTrailerLines(printFiscalTrailerLines);
      // ReprintAvailable, AdmitCancel and CancelTransactionOnError default to true; the other
      // flags of a Validation default to false.
      boolean reprintAvailable = getBooleanAttribute(attrs,
          "ReprintAvailable", true);
      currentValidation.setReprintAvailable(reprintAvailable);
      int validationOnCancel = getIntegerAttribute(attrs,
          "ValidationOnCancel", 0);
      currentValidation.setValidationNumberOnCancel(validationOnCancel);
      // JsValidationEnabled is passed through as text and only when present.
      if(attrs.getValue("JsValidationEnabled") != null){
        currentValidation.setJsValidationEnabled(attrs.getValue("JsValidationEnabled"));
      }
      boolean admitCancel = getBooleanAttribute(attrs, "AdmitCancel", true);
      currentValidation.setAdmitCancel(admitCancel);
	  
	  boolean cancelTransactionOnError = getBooleanAttribute(attrs, "CancelTransactionOnError", true);
      currentValidation.setCancelTransactionOnError(cancelTransactionOnError);
	  
      boolean sendToElectronicJournal = getBooleanAttribute(attrs,
          "SendToElectronicJournal", false);
      currentValidation.setSendToElectronicJournal(sendToElectronicJournal);
      // PrintEmptyLine falls back to the block-level value read from the Validations tag.
      boolean printEmptyLine = getBooleanAttribute(attrs, "PrintEmptyLine",
          ValidationMgr.getInstance().configPrintEmptyLine);
      currentValidation.setPrintEmptyLine(printEmptyLine);
      currentValidation.setSlipNumLines(numLines);
      currentValidation.setSlipOffsetLines(slipOffsetLines);
      // Registered now and completed by later child tags, which change the same object.
      ValidationMgr.getInstance().addValidationList(currentValidation);
    } else if (qName.equals("MessageLine")) {
      // MessageLine becomes the validation's message, while PrintLine below is appended to its
      // printed elements. Both become the target of the print tags that follow.
      currentValidationLine = new ValidationLine(currentValidation);
      currentValidation.setMessage(currentValidationLine);
    } else if (qName.equals("PrintClassCommand")) {
      // Filled by Option end tags until PrintClassCommand ends and hands the map to create().
      options = new HashMap<String, String>();
      String className = attrs.getValue("ClassName");
      currentPrintClassCommand = new ValidationPrintClassCommand(className);
      // Added to the validation's elements now and configured by create() at its end tag.
      currentValidation.addValidationElement(currentPrintClassCommand);
    } else if (qName.equals("PrintLine")) {
      currentValidationLine = new ValidationLine(currentValidation);
      currentValidation.addValidationElement(currentValidationLine);
    }
  }

  /**
   * Adds print elements at their end tags. Text, keyword, data entry and register elements go into
   * the latest line; printer commands, scripts and buffer clears go to the validation itself. A
   * line element before any MessageLine or PrintLine throws NullPointerException.
   */
  private void processValidationsEndElement(String qName, Attributes attrs,
      String elementValue) {
    if (qName.equals("PrintText")) {
      // Uses the element's own text, so PrintText must not contain child tags.
      currentValidationLine
          .addValidationPrintElement(new ValidationPrintTextElement(elementValue));
    } else if (qName.equals("PrintKeyWord")) {
      currentValidationLine
          .addValidationPrintElement(new ValidationPrintKeywordElement(attrs
              .getValue("Keyword"), attrs.getValue("Mask")));
    } else if (qName.equals("PrintDataEntry")) {
      boolean isDate = getBooleanAttribute(attrs, "Date", false);
      currentValidationLine
          .addValidationPrintElement(new ValidationPrintDataEntryElement(
              elementValue, attrs.getValue("Mask"), isDate));
    } else if (qName.equals("PrintTransactionDataEntry")) {
      currentValidationLine
          .addValidationPrintElement(new ValidationPrintTransactionDataEntryElement(
              elementValue));
    } else if (qName.equals("PrintCommand")) {
      // The Command text is turned into a printer command code; Parameter is passed as raw text.
      int command = ValidationPrinterCommand.getCommandFromString(attrs
          .getValue("Command"));
      ValidationPrinterCommand printerCommand = new ValidationPrinterCommand(
          command);
      printerCommand.setCommandParameter(attrs.getValue("Parameter"));
      currentValidation.addValidationElement(printerCommand);
    } else if (qName.equals("PrintClassCommand")) {
      // Runs after all Option children have ended, so the options map is complete.
      currentPrintClassCommand.create(options);
    } else if (qName.equals("Option")) {
      // A repeated Name replaces the earlier value.
      options.put(attrs.getValue("Name"), elementValue);
    } else if (qName.equals("ExecuteScript")) {
      currentValidation.addScript(new ValidationJavaScript(elementValue, attrs
          .getValue("Options")));
    } else if (qName.equals("CleanSREGBuffer")) {
      currentValidation
          .addValidationElement(new ValidationPrintCleanSREGBufferElement(
              getBooleanAttribute(attrs, "InitializeSPOT",false)));
    } else if (qName.equals("PrintSREGTrans")) {
      // The four PrintSREG tags differ only in the mode argument: Trans 0, Total 1, Items 2,
      // TimeDate 3. The PrintCustomRegister tags below use the same numbering.
      currentValidationLine
          .addValidationPrintElement(new ValidationPrintSREGElement(attrs
              .getValue("RegCode"), getIntegerAttribute(attrs, "Type", 0),
              attrs.getValue("Mask"), 0,
              getBooleanAttribute(attrs, "ShowAsNegative", false)));
    } else if (qName.equals("PrintSREGTotal")) {
      currentValidationLine
          .addValidationPrintElement(new ValidationPrintSREGElement(attrs
              .getValue("RegCode"), getIntegerAttribute(attrs, "Type", 0),
              attrs.getValue("Mask"), 1,
              getBooleanAttribute(attrs, "ShowAsNegative", false)));
    } else if (qName.equals("PrintSREGItems")) {
      currentValidationLine
          .addValidationPrintElement(new ValidationPrintSREGElement(attrs
              .getValue("RegCode"), getIntegerAttribute(attrs, "Type", 0),
              attrs.getValue("Mask"), 2,
              getBooleanAttribute(attrs, "ShowAsNegative", false)));
    } else if (qName.equals("PrintSREGTimeDate")) {
      currentValidationLine
          .addValidationPrintElement(new ValidationPrintSREGElement(attrs
              .getValue("RegCode"), getIntegerAttribute(attrs, "Type", 0),
              attrs.getValue("Mask"), 3,
              getBooleanAttribute(attrs, "ShowAsNegative", false)));
    } else if (qName.equals("PrintCustomRegisterTrans")) {
      currentValidationLine
          .addValidationPrintElement(new ValidationPrintCustomRegister(attrs
              .getValue("RegCode"), getIntegerAttribute(attrs, "Type", 0),
              attrs.getValue("Mask"), 0,
              getBooleanAttribute(attrs, "ShowAsNegative", false)));
    } else if (qName.equals("PrintCustomRegisterTotal")) {
      currentValidationLine
          .addValidationPrintElement(new ValidationPrintCustomRegister(attrs
              .getValue("RegCode"), getIntegerAttribute(attrs, "Type", 0),
              attrs.getValue("Mask"), 1,
              getBooleanAttribute(attrs, "ShowAsNegative", false)));
    } else if (qName.equals("PrintCustomRegisterItems")) {
      currentValidationLine
          .addValidationPrintElement(new ValidationPrintCustomRegister(attrs
              .getValue("RegCode"), getIntegerAttribute(attrs, "Type", 0),
              attrs.getValue("Mask"), 2,
              getBooleanAttribute(attrs, "ShowAsNegative", false)));
    } else if (qName.equals("PrintCustomRegisterTimeDate")) {
      currentValidationLine
          .addValidationPrintElement(new ValidationPrintCustomRegister(attrs
              .getValue("RegCode"), getIntegerAttribute(attrs, "Type", 0),
              attrs.getValue("Mask"), 3,
              getBooleanAttribute(attrs, "ShowAsNegative", false)));
    } else if (qName.equals("CleanCustomRegisterBuffer")) {
      currentValidation
          .addValidationElement(new ValidationCleanCustomRegisterBufferElement());
    }
  }

  /**
   * Opens tender rule objects at start tags and registers them at once. Typed references are kept
   * so that child tags read at end can add tender codes, allowed transactions and promo variables
   * to the right parent.
   */
  private void processTendersStartElement(String qName, Attributes attrs) {
    if (qName.equals("TenderRestrictionByGroup")) {
      int itemGroup = getIntegerAttribute(attrs, "ItemGroup", 0);
      currentTenderRestriction = new TenderRestriction(itemGroup, attrs
          .getValue("ErrorMessage"));
      TenderMgr.getInstance().addTenderRestriction(currentTenderRestriction);
    } else if (qName.equals("TenderRepetitionRestriction")) {
      int limit = getIntegerAttribute(attrs, "Limit", 0);
      currentTenderRepetitionRestriction = new TenderRepetitionRestriction(
          limit, attrs.getValue("ErrorMessage"));
      TenderMgr.getInstance().addTenderRepetitionRestriction(
          currentTenderRepetitionRestriction);
    } else if (qName.equals("TenderMediaChangeOut")) {
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      currentTenderMediaChange = new TenderMediaChange(tenderCode);
      TenderMgr.getInstance().addTenderMediaChange(currentTenderMediaChange);
    } else if (qName.equals("TenderFreeDonation")) {
      // Both spellings are accepted. A nonzero MaximunDonation wins, otherwise MaximumDonation is
      // read: MaximunDonation="0" with MaximumDonation="500" gives 500. With assertions on, the
      // first spelling is allowed only in compatibility mode 2. The other three donation kinds
      // repeat this.
      long maximumDonation = getLongAttribute(attrs,"MaximunDonation",0);

      if(maximumDonation != 0) {
        assert Engine.isVersionCompatibility2(): "Fix typo: maximun->maximum.";
      } else {
        maximumDonation = getLongAttribute(attrs,"MaximumDonation",0);
      }

      boolean lastTender = getBooleanAttribute(attrs, "LastTender", false);
      int validationCode = getIntegerAttribute(attrs, "ValidationCode", 0);
      String itemCharge = attrs.getValue("ItemCharge");
      currentTenderFreeDonation = new TenderFreeDonation(attrs
          .getValue("Message"), attrs.getValue("CaptionText"),
          attrs.getValue("PromptText"), attrs.getValue("ReceiptMessage"),
          maximumDonation, lastTender, validationCode, itemCharge);
      TenderMgr.getInstance()
          .setTenderFreeDonation(currentTenderFreeDonation);
      // currentDonation follows whichever donation tag came last, regardless of kind.
      currentDonation = currentTenderFreeDonation;
    } else if (qName.equals("TenderChangeDueDonation")) {
      long maximumDonation = getLongAttribute(attrs,"MaximunDonation",0);

      if(maximumDonation != 0) {
        assert Engine.isVersionCompatibility2(): "Fix typo: maximun->maximum.";
      } else {
        maximumDonation = getLongAttribute(attrs,"MaximumDonation",0);
      }

      long roundChangeToDonation = getLongAttribute(attrs,
          "RoundChangeToDonation", 0);
      int validationCode = getIntegerAttribute(attrs, "ValidationCode", 0);
      boolean editable = getBooleanAttribute(attrs, "Editable", true);
      boolean allChangeDueDonation = getBooleanAttribute(attrs,
          "AllChangeDueDonation", false);
      String itemCharge = attrs.getValue("ItemCharge");
      currentTenderChangeDueDonation = new TenderChangeDueDonation(attrs
          .getValue("Message"), attrs.getValue("CaptionText"), attrs
          .getValue("PromptText"), attrs.getValue("ReceiptMessage"),
          maximumDonation, roundChangeToDonation, validationCode, editable,
          allChangeDueDonation, itemCharge);
      TenderMgr.getInstance().addTenderChangeDueDonation(
          currentTenderChangeDueDonation);
      currentDonation = currentTenderChangeDueDonation;
    } else if (qName.equals("TenderRoundingAmountDonation")) {
      long maximumDonation = getLongAttribute(attrs,"MaximunDonation",0);

      if(maximumDonation != 0) {
        assert Engine.isVersionCompatibility2(): "Fix typo: maximun->maximum.";
      } else {
        maximumDonation = getLongAttribute(attrs,"MaximumDonation",0);
      }

      long roundChange = getLongAttribute(attrs, "RoundChange", 0);
      int validationCode = getIntegerAttribute(attrs, "ValidationCode", 0);
      String itemCharge = attrs.getValue("ItemCharge");
      currentTenderRoundingAmountDonation = 
        new TenderRoundingAmountDonation(
          attrs.getValue("Message"), 
          attrs.getValue("CaptionText"),
          attrs.getValue("PromptText"), 
          attrs.getValue("ReceiptMessage"),
          maximumDonation, 
          false, 
          validationCode, 
          itemCharge, 
          roundChange);
      TenderMgr.getInstance().addTenderRoundingAmountDonation(
          currentTenderRoundingAmountDonation);
      currentDonation = currentTenderRoundingAmountDonation;
    }  else if(qName.equals("TenderSubtotalDonation"))  {
      long maximumDonation = getLongAttribute(attrs,"MaximunDonation",0);

      if(maximumDonation != 0) {
        assert Engine.isVersionCompatibility2(): "Fix typo: maximun->maximum.";
      } else {
        maximumDonation = getLongAttribute(attrs,"MaximumDonation",0);
      }

      int validationCode = getIntegerAttribute(attrs,"ValidationCode",0);
      String itemCharge = attrs.getValue("ItemCharge");
      long roundSubtotalToDonation = getLongAttribute(attrs,"RoundSubtotalToDonation",0);
      long roundToAmount = getLongAttribute(attrs,"RoundToFloorAmount",0);
      String errorMessageInvalidTender = attrs.getValue("ErrorMessageInvalidTender");
      String errorMessageInvalidTenderAmount = attrs.getValue("ErrorMessageInvalidTenderAmount");

      currentTenderSubtotalDonation = 
        new TenderSubtotalDonation(
          attrs.getValue("Message"), 
          attrs.getValue("CaptionText"),
          attrs.getValue("PromptText"), 
          attrs.getValue("ReceiptMessage"),
          maximumDonation, 
          validationCode, 
          itemCharge,
          roundSubtotalToDonation,
          roundToAmount,
          errorMessageInvalidTender,
          errorMessageInvalidTenderAmount);

      TenderMgr.getInstance().setTenderSubtotalDonation(currentTenderSubtotalDonation);
      currentDonation = currentTenderSubtotalDonation;
    }else if (qName.equals("TenderAuthorization")) {
      // A new printer map for each authorization; PrinterDefinition end tags inside it fill the
      // map the authorization already holds.
      printerDefinition = new HashMap<String, List<PrinterDefinition>>();
      String id = attrs.getValue("ID");
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      String className = attrs.getValue("ClassName");
      String type = attrs.getValue("Type");
      TenderMgr.getInstance().addTenderAuthorization(
          TenderAuthorization.getInstance(id, tenderCode, className,
              printerDefinition, type));
    } else if (qName.equals("TenderSurchargeCode")) {
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      // ItemCode takes precedence: ItemText is passed only when ItemCode is absent, so exactly one
      // of the two arguments is non-null.
      if (attrs.getValue("ItemCode") == null) {
        TenderMgr.getInstance().addTenderSurcharge(tenderCode, null,
            attrs.getValue("ItemText"));
      } else {
        TenderMgr.getInstance().addTenderSurcharge(tenderCode,
            attrs.getValue("ItemCode"), null);
      }
    } else if (qName.equals("TenderPrinterAdditionalInfo")) {
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      String dataEntryID = attrs.getValue("dataEntryID");
      String prefix = attrs.getValue("prefix");
      TenderMgr.getInstance().addTndPrinterAdditionalInfo(tenderCode,
          dataEntryID, prefix);
    } else if (qName.equals("DonationSRegRecord")) {
      // Static codes; a later DonationSRegRecord overwrites them.
      int c = getIntegerAttribute(attrs, "Code", 0);
      int sc = getIntegerAttribute(attrs, "SubCode", 0);
      GdTndrs.configSregcDonation = c;
      GdTndrs.configSregscDonation = sc;
    } else if (qName.equals("TenderRestrictionByTender")) {
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      int subTenderCode = getIntegerAttribute(attrs, "SubTenderCode", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String number;
      // SubCode is translated by name only for miscellaneous transaction action codes; for others
      // the raw text is kept. A missing SubCode becomes "0" here, unlike the ...ByActionCode rules
      // at end tags, which keep null.
      if (Struc.isMiscTransaccion(actionCode)) {
        number = MiscTransactionTypes.getNumberFromString(attrs
            .getValue("SubCode"));
      } else {
        number = attrs.getValue("SubCode");
      }
      if (number == null) {
        number = "0";
      }
      currentTenderRestrictionByTender = new TenderRestrictionByTender(
          actionCode, mode, tenderCode, subTenderCode, number, attrs
              .getValue("ErrorMessage"));
      TenderMgr.getInstance().addTenderRestrictionByTender(
          currentTenderRestrictionByTender);
    } else if (qName.equals("TenderChangeDueRounding")) {
      String receiptMessage = attrs.getValue("ReceiptMessage");
      // RoundTo is a semicolon list: "5;10;50" gives [5, 10, 50], and a missing attribute gives an
      // empty list.
      List<Long> roundTo = toLongList(attrs.getValue("RoundTo"));
      int itemCode = getIntegerAttribute(attrs, "ItemCode", 0);
      int subCode = getIntegerAttribute(attrs, "SubCode", 0);
      int fastlaneMaxChange = getIntegerAttribute(attrs,"FastlaneMaxChange", 0);
      currentTenderChangeDueRounding = new TenderChangeDueRounding(
          receiptMessage, roundTo, itemCode, subCode, fastlaneMaxChange);
      TenderMgr.getInstance().setTenderChangeDueRounding(
          currentTenderChangeDueRounding);
    } else if (qName.equals("TenderFLChangeDueRounding")) {
      String receiptMessage = attrs.getValue("ReceiptMessage");
      List<Long> roundTo = toLongList(attrs.getValue("RoundTo"));
      int itemCode = getIntegerAttribute(attrs, "ItemCode", 0);
      int subCode = getIntegerAttribute(attrs, "SubCode", 0);
      int fastlaneMaxChange = getIntegerAttribute(attrs,"FastlaneMaxChange", 0);
      int fastlaneMinNote = getIntegerAttribute(attrs,"FastlaneMinNote", 0);
      int fastlaneMaxNote = getIntegerAttribute(attrs,"FastlaneMaxNote", 0);
      int roundingLimit = getIntegerAttribute(attrs, "RoundingLimit", 0);
      // Both rounding tags fill the same slot. The last one read is the one configured and the one
      // that TenderChangeDueRoundingAllowedTrx tags attach to.
      currentTenderChangeDueRounding = new TenderFLChangeDueRounding(
          receiptMessage, roundTo, itemCode, subCode, fastlaneMaxChange, fastlaneMinNote, fastlaneMaxNote, roundingLimit);
      TenderMgr.getInstance().setTenderChangeDueRounding(
          currentTenderChangeDueRounding);
    } else if (qName.equals("CashBackSRegRecord")) {
      int c = getIntegerAttribute(attrs, "Code", 0);
      int sc = getIntegerAttribute(attrs, "SubCode", 0);
      GdTndrs.configSregCodeCashBack = c;
      GdTndrs.configSregSubCodeCashBack = sc;
    }else if (qName.equals("CashBackSubTenderSRegRecord")) {
		int c = getIntegerAttribute(attrs, "Code", 0);
		int sc = getIntegerAttribute(attrs,"SubCode", 0);
		int st = getIntegerAttribute(attrs,"SubTender",0);

		GdTndrs.SregCashBack sregCashBack  = new  GdTndrs.SregCashBack();
		sregCashBack.code = c;
		sregCashBack.subCode = sc;
		sregCashBack.subTender = st;	
		
		// Keyed by the SubTender value read above.
		GdTndrs.sregCashBackMap.put(st, sregCashBack);
	  }else if (qName.equals("TenderMandatoryByItem")) {
      int itemGroup = getIntegerAttribute(attrs, "ItemGroup", 0);
      // EnablePartialTender defaults to false.
      boolean partial = getBooleanAttribute(attrs,"EnablePartialTender", false);
      currentTenderMandatory = new TenderMandatoryByItem(itemGroup, attrs
          .getValue("ErrorMessage"), partial);
      TenderMgr.getInstance().addTenderMandatoryByItem(
          currentTenderMandatory);
    }
  }

  /**
   * Rounding options stored as bit flags in a tender's flg2. The values are distinct powers of
   * two, so several can be combined.
   */
  enum TenderRounding {
    SHORTEST(1 /*(1<<0)*/ ),
    SHORTEST_EQUAL(2 /*(1<<1)*/ );

    private int bit;

    public int getBit()	{ return bit; }

    TenderRounding (int bit){
      this.bit = bit;
    }
  }

  /**
   * Handles leaf tender tags and closes the two restriction parents. Child tags rely on their
   * parent being open: codes go to the restriction, media change, donation or mandatory rule
   * created by the latest matching start tag. A child before any parent throws
   * NullPointerException.
   */
  private void processTendersEndElement(String qName, Attributes attrs,
      String elementValue) {
    if (qName.equals("TenderRestrictionCode")) {
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      int subTenderCode = getIntegerAttribute(attrs, "SubTenderCode", 0);
      // Routed to the group restriction while one is open, else to the by-tender restriction; if
      // neither is open the code is dropped.
      if (currentTenderRestriction != null) {
        currentTenderRestriction.addTenderCode(tenderCode, subTenderCode);
      }
      else if (currentTenderRestrictionByTender != null) {
        // By-tender restrictions take only the tender code; SubTenderCode applies only to group
        // restrictions.
        currentTenderRestrictionByTender.addTenderCode(tenderCode);
      }
    } else if (qName.equals("TenderRestrictionByGroup")) {
      // Cleared so later TenderRestrictionCode tags no longer target this restriction.
      currentTenderRestriction = null;
    } else if (qName.equals("TenderRestrictionByTender")) {
      currentTenderRestrictionByTender = null;
    } else if (qName.equals("TenderExclusionByActionCode")) {
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      int subTenderCode = getIntegerAttribute(attrs, "SubTenderCode", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String number;
      // The same SubCode rule as at start tags, except that a missing SubCode stays null.
      if (Struc.isMiscTransaccion(actionCode)) {
        number = MiscTransactionTypes.getNumberFromString(attrs
            .getValue("SubCode"));
      } else {
        number = attrs.getValue("SubCode");
      }
      TenderMgr.getInstance().addTenderExclusionByAC(
          new TenderRestrictionByAC(actionCode, mode, tenderCode,
              subTenderCode, number, attrs.getValue("ErrorMessage")));
    } else if (qName.equals("AccumulateTenderAmountInSReg")) {
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      int subTenderCode = getIntegerAttribute(attrs, "SubTenderCode", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String number;
      if (Struc.isMiscTransaccion(actionCode)) {
        number = MiscTransactionTypes.getNumberFromString(attrs
            .getValue("SubCode"));
      } else {
        number = attrs.getValue("SubCode");
      }
      TenderMgr.getInstance().addTenderSRegByAC(
          new TenderSRegByAC(actionCode, mode, tenderCode, subTenderCode,
              number, attrs.getValue("RecordCode")));
    } else if (qName.equals("TenderInclusionByActionCode")) {
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      int subTenderCode = getIntegerAttribute(attrs, "SubTenderCode", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String number;
      if (Struc.isMiscTransaccion(actionCode)) {
        number = MiscTransactionTypes.getNumberFromString(attrs
            .getValue("SubCode"));
      } else {
        number = attrs.getValue("SubCode");
      }
      TenderMgr.getInstance().addTenderInclusionByAC(
          new TenderRestrictionByAC(actionCode, mode, tenderCode,
              subTenderCode, number, attrs.getValue("ErrorMessage")));
    } else if (qName.equals("TenderFirstRestriccionByActionCode")) {
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      int subTenderCode = getIntegerAttribute(attrs, "SubTenderCode", 0);
      boolean accumulative = getBooleanAttribute(attrs, "Accumulative", false);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String number;
      if (Struc.isMiscTransaccion(actionCode)) {
        number = MiscTransactionTypes.getNumberFromString(attrs
            .getValue("SubCode"));
      } else {
        number = attrs.getValue("SubCode");
      }
      TenderMgr.getInstance().addTenderFirstRestriccionByAC(
          new TenderFirstRestrictionByAC(accumulative, actionCode, mode,
              tenderCode, subTenderCode, number, attrs.getValue("ErrorMessage")));
    } else if (qName.equals("TenderRestrictionByAmount")) {
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      int subTenderCode = getIntegerAttribute(attrs, "SubTenderCode", 0);
      int min = getIntegerAttribute(attrs, "Minimum", 0);
      int max = getIntegerAttribute(attrs, "Maximum", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      // Minimum and Maximum default to 0; the flags ForeignCurrencyComparation, Accumulative,
      // AskForSupervisor and WarnOnly default to false.
      boolean foreign = getBooleanAttribute(attrs,
          "ForeignCurrencyComparation", false);
      boolean accum = getBooleanAttribute(attrs, "Accumulative", false);
      boolean askForSupervisor = getBooleanAttribute(attrs,
          "AskForSupervisor", false);
      int validationCode = getIntegerAttribute(attrs, "ValidationCode", 0);
      String number;
      if (Struc.isMiscTransaccion(actionCode)) {
        number = MiscTransactionTypes.getNumberFromString(attrs
            .getValue("SubCode"));
      } else {
        number = attrs.getValue("SubCode");
      }
      boolean warnOnly = getBooleanAttribute(attrs, "WarnOnly", false);
      TenderMgr.getInstance().addTenderRestrictionByAmountList(
          new TenderRestrictionByAmount(actionCode, mode, tenderCode,
              subTenderCode, number, min, max, attrs.getValue("ErrorMessage"),
              foreign, accum, askForSupervisor, validationCode, warnOnly));
    } else if (qName.equals("TenderRepetitionCode")) {
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      // Attaches to the last TenderRepetitionRestriction opened. That field is not cleared at its
      // end tag, so a later code still reaches it.
      currentTenderRepetitionRestriction.addTenderCode(tenderCode);
    } else if (qName.equals("TenderDataEntry")) {
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      int dataEntryCode = getIntegerAttribute(attrs, "DataEntryCode", 0);
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String number = MiscTransactionTypes.getNumberFromString(attrs
          .getValue("SubCode"));
      boolean afterAmount = getBooleanAttribute(attrs, "AfterAmount", false);
      String attrPlace = attrs.getValue("Place");
      // Place must be an exact DataEntryPlace constant and overrides AfterAmount. Without Place,
      // AfterAmount picks AFTER_AMOUNT or BEFORE_AMOUNT.
      TenderMgr.DataEntryPlace dataEntryPlace =
          attrPlace != null ? TenderMgr.DataEntryPlace.valueOf(attrPlace) : (
              afterAmount ? TenderMgr.DataEntryPlace.AFTER_AMOUNT : TenderMgr.DataEntryPlace.BEFORE_AMOUNT);
      String dataEntryAsTdrNbr = attrs.getValue("DataEntryAsTdrNbr");
      TenderMgr.getInstance().addTenderDataEntry(tenderCode, dataEntryCode,
          actionCode, mode, number, dataEntryPlace, dataEntryAsTdrNbr);
    } else if (qName.equals("TenderChangeDueLimit")) {
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      int limit = getIntegerAttribute(attrs, "AmountLimit", 0);
      int percentageLimit = getIntegerAttribute(attrs, "PercentageLimit", 0);
      boolean askDiscardChangeDue = getBooleanAttribute(attrs,
          "AskDiscardChangeDue", false);
      boolean askForSupervisor = getBooleanAttribute(attrs,
          "AskForSupervisor", false);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      // ActionCode defaults to -1 here, where most rules default to 0.
      int actionCode = getIntegerAttribute(attrs, "ActionCode", -1);
      String number = MiscTransactionTypes.getNumberFromString(attrs
          .getValue("SubCode"));
      TenderMgr.getInstance().addTenderChangeDueLimit(
          new TenderChangeDueLimit(tenderCode, limit, askDiscardChangeDue, attrs
              .getValue("MessageDiscardChangeDue"), attrs
              .getValue("AssignChangeDueToPLUCode"), percentageLimit,
              askForSupervisor, mode, actionCode, number));
    } else if (qName.equals("TenderChangeDueWarning")) {
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      int percentageLimit = getIntegerAttribute(attrs, "PercentageLimit", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      int actionCode = getIntegerAttribute(attrs, "ActionCode", -1);
      String number = MiscTransactionTypes.getNumberFromString(attrs
          .getValue("SubCode"));
      String warningMsg = attrs.getValue("WarningMessage");
      TenderMgr.getInstance().addTenderChangeDueWarning(
          new TenderChangeDueWarning(tenderCode, warningMsg,
              percentageLimit, mode, actionCode, number));
    } else if (qName.equals("TenderMediaChangeIn")) {
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      currentTenderMediaChange.addTenderCode(tenderCode);
    } else if (qName.equals("TenderFreeDonationTenderCode")) {
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      int tenderSubCode = getIntegerAttribute(attrs, "SubTenderCode", 0);
      currentTenderFreeDonation.addTenderCode(tenderCode, tenderSubCode);
    } else if (qName.equals("TenderChangeDueDonationTenderCode")) {
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      int tenderSubCode = getIntegerAttribute(attrs, "SubTenderCode", 0);
      currentTenderChangeDueDonation.addTenderCode(tenderCode, tenderSubCode);
    } else if (qName.equals("TenderSubtotalDonationTenderCode")) {
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      int tenderSubCode = getIntegerAttribute(attrs, "SubTenderCode", 0);
      currentTenderSubtotalDonation.addTenderCode(tenderCode, tenderSubCode);
    } else if (qName.equals("TenderRoundingAmountDonationTenderCode")) {
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      int tenderSubCode = getIntegerAttribute(attrs, "SubTenderCode", 0);
      currentTenderRoundingAmountDonation.addTenderCode(tenderCode, tenderSubCode);
    } else if (qName.equals("TenderValidation")) {
      ValidationMgr.getInstance()
          .addTenderValidationList(getTenderValidation(attrs));
    } else if (qName.equals("TenderDeliveryValidation")) {
      ValidationMgr.getInstance().addTenderCustomValidationList(
          getTenderValidation(attrs));
    } else if (qName.equals("PrinterDefinition")) {
      // Groups by Type as in Items, but reads Station, Place, Priority, DNF types and
      // RePrintOnException. The target map is the one from the latest TenderAuthorization, or the
      // Transactions map when that block created it more recently.
      if (printerDefinition.containsKey(attrs.getValue("Type"))) {
        List<PrinterDefinition> pd = printerDefinition
            .get(attrs.getValue("Type"));
        int priority = getIntegerAttribute(attrs, "Priority", 0);
        int dnfType = getIntegerAttribute(attrs, "DNFType", 0);
        int dnfTypeOnRePrint = getIntegerAttribute(attrs, "DNFTypeOnRePrint",
            0);
        boolean rePrintOnException = getBooleanAttribute(attrs,
            "RePrintOnException", false);

        pd.add(new PrinterDefinition(attrs.getValue("Station"), attrs
            .getValue("Place"), priority, dnfType, dnfTypeOnRePrint,
            rePrintOnException));
      } else {
        List<PrinterDefinition> pd = new ArrayList<PrinterDefinition>();
        int priority = getIntegerAttribute(attrs, "Priority", 0);
        int dnfType = getIntegerAttribute(attrs, "DNFType", 0);
        int dnfTypeOnRePrint = getIntegerAttribute(attrs, "DNFTypeOnRePrint",
            0);
        boolean rePrintOnException = getBooleanAttribute(attrs,
            "RePrintOnException", false);

        pd.add(new PrinterDefinition(attrs.getValue("Station"), attrs
            .getValue("Place"), priority, dnfType, dnfTypeOnRePrint,
            rePrintOnException));
        printerDefinition.put(attrs.getValue("Type"), pd);
      }
    } else if (qName.equals("SynchronicTenderization")) {
      GdTndrs.configSynchronicTenderization = elementValue
          .equalsIgnoreCase("true");
    } else if (qName.equals("UseTenderAuthorizationOrder")) {
      TenderMgr.configSortAuthorizationTenders = 
        elementValue.equalsIgnoreCase("true");
    } else if (qName.equals("TransactionWithDonation")) {
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String number = MiscTransactionTypes.getNumberFromString(attrs
          .getValue("SubCode"));
      // Attaches to the most recent donation of any kind.
      currentDonation.addTransactionWithDonation(new TransactionWithDonation(
          actionCode, mode, number));
    } else if (qName.equals("TenderChangeDueRoundingAllowedTrx")) {
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String number = MiscTransactionTypes.getNumberFromString(attrs
          .getValue("SubCode"));
      currentTenderChangeDueRounding.addAllowedTransaction(actionCode, number,
          mode);

    } else if (qName.equals("CampaignPromoVar")) {
      int id = getIntegerAttribute(attrs, "ID", 0);
      long value = getLongAttribute(attrs, "Value", 0);
      currentDonation.setCampaignPromoVar(id, value);
    } else if (qName.equals("ConfirmationPromoVar")) {
      int id = getIntegerAttribute(attrs, "ID", 0);
      long value = getLongAttribute(attrs, "Value", 0);
      currentDonation.setConfirmationPromoVar(id, value);
    } else if (qName.equals("TenderFailedInTenderType")) {
      // Boolean.parseBoolean is true only for the case-insensitive text true.
      GdTndrs.configTenderFailedInTenderType = Boolean.parseBoolean(elementValue);
    } else if(qName.equals("TenderMandatoryCode")) {
      int tenderCode = getIntegerAttribute(attrs,"TenderCode", 0);
      int subTenderCode = getIntegerAttribute(attrs,"SubTenderCode", 0);
      currentTenderMandatory.addTender(new TenderCode(tenderCode, subTenderCode));
    } else if(qName.equals("CheckCashRoundingBalanceDue")) {
      GdTndrs.configCheckCashRoundingBalanceDue = 
        elementValue.equalsIgnoreCase("true");
    } else if(qName.equals("TenderRounding")) {
      int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
      // Rounding must be SHORTEST or SHORTEST_EQUAL. Any other name makes valueOf throw
      // IllegalArgumentException, which stops the parse.
      TenderRounding tenderRounding = TenderRounding.valueOf(attrs.getValue("Rounding"));
      if(tenderRounding != null) {
        // Bits are OR-ed, so repeated tags for one tender accumulate: SHORTEST then SHORTEST_EQUAL
        // sets bits 1 and 2, value 3. TenderCode indexes Struc.tnd directly, so it must lie within
        // that array.
        Struc.tnd[tenderCode].flg2 |= tenderRounding.getBit();
      }
    }
  }

  /**
   * Builds a tender-to-validation link from TenderCode, ValidationCode and Priority, each
   * defaulting to 0. It is limited to one transaction type only when an ActionCode attribute is
   * present, even if its value does not parse and falls back to 0.
   */
  public static SingleTenderValidation getTenderValidation(Attributes attrs) {
    int tenderCode = getIntegerAttribute(attrs, "TenderCode", 0);
    int validationCode = getIntegerAttribute(attrs, "ValidationCode", 0);
    int priority = getIntegerAttribute(attrs, "Priority", 0);
    SingleTenderValidation tenderValidation = new SingleTenderValidation(
        tenderCode, validationCode, priority);
    if (attrs.getValue("ActionCode") != null) {
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String subCode = MiscTransactionTypes.getNumberFromString(attrs
          .getValue("SubCode"));
      tenderValidation.restrictToActionCode(actionCode, mode, subCode);
    }
    return tenderValidation;
  }

  /**
   * Turns the tokens after the class name into options, skipping index 0. key=value stores value
   * under key; a bare token is stored under its position. [Cls, a=b_c, x, k=v=w] gives a='b c',
   * '2'='x', k='v', dropping text after a second '='. '=v' is stored under the empty key; 'k='
   * loses its empty tail in split and counts as bare.
   */
  public static Map<String, String> getMapOptions(String[] tmp) {
    Map<String, String> options = new HashMap<String, String>();
    for (int i = 1; i < tmp.length; i++) {
      String[] args = tmp[i].split("=");
      if (args.length > 1) {
        String value = parseValue(args[1]);
        options.put(args[0], value);
      } else if (args.length == 1) {
        // A token made only of '=' signs splits to an empty array and is skipped.
        String value = parseValue(args[0]);
        options.put(Integer.toString(i), value);
      }
    }
    return options;
  }

  /**
   * Replaces underscores in an option value with spaces.
   */
  private static String parseValue(final String value) {
    // The pattern is a single underscore with no regex meaning, so each underscore becomes one
    // space.
    return value.replaceAll("_"," ");
  }

  /**
   * Applies the attributes shared by all input types; each input tag calls it right after building
   * its input. Editable, WriteIDC and SendToGuiListeners default to true. SupervisorAuthorization,
   * HasIdleTimeout, Key and GetTenderAmount default to false, and the numbers to 0.
   */
  private void processCommonAttributesInputDataEntry(Attributes attrs,
      InputDataEntry inputDataEntry) {
    int nextInputOnOk = getIntegerAttribute(attrs, "NextInputOnOK", 0);
    int nextInputOnCancel = getIntegerAttribute(attrs, "NextInputOnCancel", 0);
    inputDataEntry.setNextInputOnOk(nextInputOnOk);
    inputDataEntry.setNextInputOnCancel(nextInputOnCancel);
    if (attrs.getValue("ValidationRoutine") != null
        && (attrs.getValue("ValidationRoutine").length() > 0)) {
      // ValidationRoutine is 'ClassName opt...', split on whitespace and parsed through
      // getMapOptions like ProcessCleanItemClass.
      String[] tmp = attrs.getValue("ValidationRoutine").split("\\s+");
      if (tmp.length > 0) {
        inputDataEntry.setValidationRoutineClassName(tmp[0],
            getBooleanAttribute(attrs, "GetTenderAmount", false),
            getMapOptions(tmp));
      }
    }
    inputDataEntry.setDefaultValueRoutineClassName(attrs
        .getValue("DefaultValueRoutine"));
    inputDataEntry.setEditable(getBooleanAttribute(attrs, "Editable", true));
    inputDataEntry.setSupervisorAuthorization(getBooleanAttribute(attrs,
        "SupervisorAuthorization", false));
    inputDataEntry.setEssMessageType(getIntegerAttribute(attrs,
        "EssMessageType", 0));
    inputDataEntry.setTag(attrs.getValue("Tag"));
    inputDataEntry.setIfTagExists(attrs.getValue("IfTagExists"));
    inputDataEntry.setWriteToIdc(getBooleanAttribute(attrs, "WriteIDC", true));
    inputDataEntry.setSendToGuiListeners(getBooleanAttribute(attrs,
        "SendToGuiListeners", true));
    inputDataEntry.setPlayAudio(attrs.getValue("PlayAudio"));
    inputDataEntry.setHasIdleTimeout(getBooleanAttribute(attrs,
        "HasIdleTimeout", false));
    inputDataEntry.setTimeout(getIntegerAttribute(attrs, "Timeout", 0));
    inputDataEntry.setPrimaryKey(getBooleanAttribute(attrs, "Key", false));
    if (attrs.getValue("ConditionalRoutine") != null
        && (attrs.getValue("ConditionalRoutine").length() > 0)) {
      String[] tmp = attrs.getValue("ConditionalRoutine").split("\\s+");
      if (tmp.length > 0) {
        // Unlike ValidationRoutine, ConditionalRoutine passes the raw token list, with the class
        // name still at index 0.
        List<String> options = Arrays.asList(tmp); 
        inputDataEntry.setConditionalRoutineClassName(tmp[0], options);
      } 
    } 
  }

  /**
   * Builds data entries at start tags so nested inputs, menu elements and group definitions can
   * attach. Inputs created here go through addInputDataEntry, which nests them in an open
   * MiscInput and makes them the target of group definitions.
   */
  private void processDataEntriesStartElement(String qName, Attributes attrs) {
    if (qName.equals("DataEntry")) {
      int code = getIntegerAttribute(attrs, "Code", 0);
      boolean multiple = getBooleanAttribute(attrs, "MultipleInputAtOnce",
          false);
      boolean navigation = getBooleanAttribute(attrs, "PermitNavigation", false);
      boolean uniqueId = getBooleanAttribute(attrs, "EnforceUniqueId", false);
      String title = attrs.getValue("Title");
      boolean enableDataEntryKey = getBooleanAttribute(attrs, "EnableDataEntryKey", false);
      // Log defaults to true, the other DataEntry flags to false.
      currentDataEntry = new DataEntry(code, getBooleanAttribute(attrs, "Log",
          true), multiple, navigation, uniqueId, title, enableDataEntryKey);
      DataEntryMgr.getInstance().addDataEntry(currentDataEntry);
    } else if (qName.equals("MenuInput")) {
      int digits = getIntegerAttribute(attrs, "Digits", 0);
      Integer inputOrder = new Integer(getIntegerAttribute(attrs, "Order", 0));
      currentMenuInput = new DataEntryMenuInput(attrs.getValue("IDDataEntry"),
          inputOrder, attrs.getValue("Message"), attrs.getValue("CaptionText"),
          attrs.getValue("PromptText"), digits);
      processCommonAttributesInputDataEntry(attrs, currentMenuInput);
      addInputDataEntry(currentMenuInput);
    } else if (qName.equals("MICRInput")) {
      Integer inputOrder = new Integer(getIntegerAttribute(attrs, "Order", 0));
      currentMICRInput = new DataEntryMICRInput(attrs.getValue("IDDataEntry"),
          inputOrder, attrs.getValue("Message"), attrs.getValue("CaptionText"),
          attrs.getValue("MessageRemove"));
      processCommonAttributesInputDataEntry(attrs, currentMICRInput);
      addInputDataEntry(currentMICRInput);
    } else if (qName.equals("MiscInput")) {
      Integer inputOrder = new Integer(getIntegerAttribute(attrs, "Order", 0));
      currentMiscInput = new DataEntryMiscInput(inputOrder,
          attrs.getValue("Message"), attrs.getValue("CaptionText"), attrs
              .getValue("PromptText"));
      processCommonAttributesInputDataEntry(attrs, currentMiscInput);
      // A MiscInput is added straight to the DataEntry, never nested, and does not become
      // currentInputDataEntry.
      currentDataEntry.addInputDataEntry(currentMiscInput);
    } else if (qName.equals("MSRInput")) {
      Integer inputOrder = new Integer(getIntegerAttribute(attrs,"Order", 0));
      DataEntryMSRInput msrInput = new DataEntryMSRInput(
          attrs.getValue("IDDataEntry"), inputOrder, attrs.getValue("Message"),
          attrs.getValue("CaptionText"), attrs
              .getValue("IDDataEntryTrackI"), attrs.getValue("PromptText"));
      int tracksToRead = getIntegerAttribute(attrs, "TracksToRead", 0);
      // Applied only when positive, leaving the input's own default otherwise.
      if (tracksToRead > 0) {
        msrInput.setTracksToRead(tracksToRead);
      }
      processCommonAttributesInputDataEntry(attrs, msrInput);
      addInputDataEntry(msrInput);
    } else if (qName.equals("ScannerInput")) {
      Integer inputOrder = new Integer(getIntegerAttribute(attrs, "Order", 0));
      boolean filterNoNumeric = getBooleanAttribute(attrs, "FilterNoNumeric",
          false);
      boolean onlyEscToCancel = getBooleanAttribute(attrs, "OnlyEscToCancel",
          false);
      DataEntryScannerInput scannerInput = new DataEntryScannerInput(attrs
          .getValue("IDDataEntry"), inputOrder, attrs.getValue("Message"),
          attrs.getValue("CaptionText"), filterNoNumeric);
      scannerInput.setOnlyEscToCancel(onlyEscToCancel);
      processCommonAttributesInputDataEntry(attrs, scannerInput);
      addInputDataEntry(scannerInput);
    } else if (qName.equals("KeyInput")) {
      Integer inputOrder = new Integer(getIntegerAttribute(attrs, "Order", 0));
      // Each of the three attributes reads an alternate spelling first. The second spelling is
      // read only when the first gives 0 or false: MinimunDigits="4" with MinimumDigits="6" gives
      // 4.
      int minDigit = getIntegerAttribute(attrs, "MinimunDigits", 0);
      if(minDigit != 0){
        assert Engine.isVersionCompatibility2(): "Fix typo: Minimun->Minimum";
      } else {
        minDigit = getIntegerAttribute(attrs, "MinimumDigits", 0);
      }
      int maxDigit = getIntegerAttribute(attrs, "MaximunDigits", 0);
      if(maxDigit != 0){
        assert Engine.isVersionCompatibility2(): "Fix typo: Maximun->Maximum";
      } else {
        maxDigit = getIntegerAttribute(attrs, "MaximumDigits", 0);
      }

      boolean alphabetic = getBooleanAttribute(attrs, "Alfabetic", false);
      if(alphabetic){
        assert Engine.isVersionCompatibility2(): "Fix typo: alfabetic->alphabetic";
      } else {
        alphabetic = getBooleanAttribute(attrs, "Alphabetic", false);
      }

      boolean password = getBooleanAttribute(attrs, "Password", false);
      boolean balance = getBooleanAttribute(attrs,
          "BalanceAmountAsDefault", false);
      boolean onlyNumeric = getBooleanAttribute(attrs, "OnlyNumeric", false);
      String mask = attrs.getValue("Mask");
      DataEntryKeyInput keyInput = null;
      // Without Mask the digit range and password flag are used. With Mask, the mask and the
      // minimum digits are used, and the maximum digits and Password are not passed.
      if(mask == null){
        keyInput = new DataEntryKeyInput(attrs.getValue("IDDataEntry"),
            inputOrder, attrs.getValue("Message"), attrs
                .getValue("CaptionText"), attrs.getValue("PromptText"), minDigit,
                maxDigit, password);
      }else{
        keyInput = new DataEntryKeyInput(attrs.getValue("IDDataEntry"),
            inputOrder, attrs.getValue("Message"), attrs
                .getValue("CaptionText"), attrs.getValue("PromptText"), mask, minDigit);
      }
      processCommonAttributesInputDataEntry(attrs, keyInput);
      keyInput.setAlphabetic(alphabetic);
      keyInput.setBalanceAmountAsDefault(balance);
      keyInput.setOnlyNumeric(onlyNumeric);
      addInputDataEntry(keyInput);
    } else if (qName.equals("GroupsDefinition")) {
      // Group tags configure the last input added through addInputDataEntry; before any such input
      // they throw NullPointerException.
      currentInputDataEntry.setGroupPattern(attrs.getValue("Pattern"));
    } else if (qName.equals("GroupDefinition")) {
      // Number defaults to 1 and WriteIDC to false, unlike inputs, where WriteIDC defaults to
      // true.
      int groupNumber = getIntegerAttribute(attrs, "Number", 1);
      boolean writeIdc = getBooleanAttribute(attrs, "WriteIDC", false);
      currentInputDataEntry.addGroup(groupNumber, attrs.getValue("Name"),
          writeIdc);
    }
  }

  /**
   * Handles leaf tags of data entries. Menu elements and MICR fields attach to the last menu or
   * MICR input. ClassInput, JsInput and EmptyInput are built here and added directly to the
   * DataEntry, bypassing any open MiscInput and leaving currentInputDataEntry unchanged.
   */
  private void processDataEntriesEndElement(String qName, Attributes attrs,
      String elementValue) {
    if (qName.equals("MenuElement")) {
      int code = getIntegerAttribute(attrs, "Code", 0);
      currentMenuInput.addMenuElement(code, attrs.getValue("Description"),
          attrs.getValue("Result"), attrs.getValue("Tag"));
    } else if (qName.equals("MICRInputField")) {
      // Static MICR fields default BeginIndex and EndIndex to 1; dynamic ones below default
      // EndIndex to 0.
      int beginIndex = getIntegerAttribute(attrs, "BeginIndex", 1);
      int endIndex = getIntegerAttribute(attrs, "EndIndex", 1);
      MICRField field = new MICRStaticField(attrs.getValue("IDDataEntry"),
          beginIndex, endIndex);
      currentMICRInput.addMICRField(field);
    } else if (qName.equals("MICRInputDynamicField")
        || qName.equals("MICRInputDinamicField")) {
      // Both spellings reach this branch; with assertions on, MICRInputDinamicField is allowed
      // only in compatibility mode 2.
      assert Engine.isVersionCompatibility2() || qName.equals("MICRInputDynamicField") : 
        "Fix typo: dinamic->dynamic";
      int fieldNumber = getIntegerAttribute(attrs, "FieldNumber", 1);
      int beginIndex = getIntegerAttribute(attrs, "BeginIndex", 1);
      int endIndex = getIntegerAttribute(attrs, "EndIndex", 0);
      MICRDynamicField field = new MICRDynamicField(attrs
          .getValue("IDDataEntry"), fieldNumber, beginIndex, endIndex);
      currentMICRInput.addMICRField(field);
    } else if (qName.equals("ClassInput")) {
      Integer inputOrder = new Integer(getIntegerAttribute(attrs, "Order", 0));
      // ClassName is required; a missing one throws. Options are parsed like getMapOptions, but
      // values keep their underscores: 'Cls a=b_c' gives a='b_c'.
      String[] tmp = attrs.getValue("ClassName").split("\\s+");
      if (tmp.length > 0) {
        Map<String, String> options = new HashMap<String, String>();
        for (int i = 1; i < tmp.length; i++) {
          String[] args = tmp[i].split("=");
          if (args.length > 1) {
            options.put(args[0], args[1]);
          } else if (args.length == 1) {
            options.put(Integer.toString(i), args[0]);
          }
        }
        DataEntryClassInput classInput = new DataEntryClassInput(attrs
            .getValue("IDDataEntry"), inputOrder, tmp[0], options);

        processCommonAttributesInputDataEntry(attrs, classInput);
        currentDataEntry.addInputDataEntry(classInput);
      }
    }  else if(qName.equals("JsInput")){
      Integer inOrd = new Integer(getIntegerAttribute(attrs, "Order",0));
      DataEntryJsInput jsInput = new DataEntryJsInput(
          attrs.getValue("IDDataEntry"), inOrd, attrs.getValue("FileName"));
      processCommonAttributesInputDataEntry(attrs, jsInput);
      currentDataEntry.addInputDataEntry(jsInput);
    } else if(qName.equals("EmptyInput")){
      Integer inputOrder= new Integer(getIntegerAttribute(attrs, "Order", 0));
      String prompt = attrs.getValue("PromptText");
      String result = attrs.getValue("Result");
      DataEntryEmpty emptyInput = new DataEntryEmpty(attrs.getValue("IDDataEntry"),
          inputOrder, prompt, result);
      processCommonAttributesInputDataEntry(attrs, emptyInput);
      currentDataEntry.addInputDataEntry(emptyInput);
    }else if (qName.equals("MiscInput")) {
      // Closing MiscInput stops nesting, so later inputs go directly into the DataEntry.
      currentMiscInput = null;
    } 
  }

  /**
   * Adds an input to the open MiscInput if there is one, else to the current DataEntry, and
   * remembers it for GroupsDefinition tags.
   */
  private void addInputDataEntry(InputDataEntry dataEntry) {
    if (currentMiscInput != null) {
      currentMiscInput.addInputDataEntry(dataEntry);
    } else {
      currentDataEntry.addInputDataEntry(dataEntry);
    }
    currentInputDataEntry = dataEntry;
  }

  private void processAuthorizationStartElement(String qName, Attributes attrs) {
  }

  /**
   * Reads authorization rules from leaf tags into AuthorizationMgr, GdSuper and Terminal. Amount
   * thresholds default to 0 and authorization in refunds to true.
   */
  private void processAuthorizationEndElement(String qName, Attributes attrs,
      String elementValue) {
    if (qName.equals("VoidItemAuthorization")) {
      long amount = getLongAttribute(attrs, "RequireAuthorizationAboveAmount",
          0);
      boolean reqAuthRefund = getBooleanAttribute(attrs,
          "RequireAuthorizationInRefund", true);
      int randomAuth = getIntegerAttribute(attrs, "RandomAuthorization", 0);
      boolean accumulative = getBooleanAttribute(attrs, "Accumulative",
          false);
      boolean allItemInRemoteAuth = getBooleanAttribute(attrs,
              "IncludeAllItemVoidsInRemoteAuthorization", false);
      AuthorizationMgr.getInstance().setVoidItemAuthorization(amount,
          reqAuthRefund, randomAuth,accumulative, allItemInRemoteAuth);
    } else if (qName.equals("PriceOverrideAuthorization")) {
      long amount = getLongAttribute(attrs, "RequireAuthorizationAboveAmount",
          0);
      boolean reqAuthRefund = getBooleanAttribute(attrs,
          "RequireAuthorizationInRefund", true);
      boolean acc = getBooleanAttribute(attrs, "Accumulative", false);
      int randomAuth = getIntegerAttribute(attrs, "RandomAuthorization", 0);
      boolean allItemInRemoteAuth = getBooleanAttribute(attrs,
              "IncludeAllItemPriceOverridesInRemoteAuthorization", false);
      AuthorizationMgr.getInstance().setPriceOverrideAuthorization(amount,
          reqAuthRefund, randomAuth,acc, allItemInRemoteAuth);
    } else if (qName.equals("UseSupervisorMenu")) {
      // Flags here are true only for the case-insensitive text true, with no trimming.
      boolean useSupervisorMenu = elementValue.equalsIgnoreCase("true");
      AuthorizationMgr.getInstance().setUseSupervisorMenu(useSupervisorMenu);
    } else if (qName.equals("UseSupervisorScanner")) {
      boolean use = elementValue.equalsIgnoreCase("true");
      AuthorizationMgr.getInstance().setUseSupervisorScanner(use);
    } else if (qName.equals("UseSupervisorScannerCheckDigit")) {
      boolean use = elementValue.equalsIgnoreCase("true");
      AuthorizationMgr.getInstance().setUseSupervisorScannerCheckDigit(use);
    } else if (qName.equals("EnableChangeSupervisorPassword")) {
      AuthorizationMgr.getInstance().setEnableChangeSupervisorPassword(
          elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("ValidateEmployeeNumber")) {
      AuthorizationMgr.getInstance().setValidateEmployeeNumber(
          elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("AllowOpenCashierSettled")) {
      AuthorizationMgr.getInstance().setAllowOpenCashierSettled(
          elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("WriteToDataCollectAdditionalInfo")) {
      GdSuper.configWriteToDcAdditionalInfo = elementValue
          .equalsIgnoreCase("true");
    } else if (qName.equals("WriteEmployeeSupNumber")) {
      GdSuper.configWriteEmployeeSupNumber = elementValue
          .equalsIgnoreCase("true");
    } else if (qName.equals("VoidAuthorizationItemGroup")) {
      // Each VoidAuthorizationItemGroup tag adds one group number; non-numeric text throws and
      // stops the parse.
      AuthorizationMgr.getInstance().addVoidItemGroup(Integer.parseInt(elementValue));
    } else if (qName.equals("TransactionAuthorization")) {
      int transactionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String subType = MiscTransactionTypes.getNumberFromString(attrs
          .getValue("SubCode"));
      String essMessageType = attrs.getValue("EssMessageType");
      int amount = getIntegerAttribute(attrs, "Amount", 0);
      AuthorizationMgr.getInstance().addTransactionAuthorization(
          transactionCode, mode, subType, essMessageType, amount);
    } else if (qName.equals("WriteToDataCollectResumedInfo")) {
      GdSuper.configWriteToDcResumedInfo = elementValue
          .equalsIgnoreCase("true");
    } else if (qName.equals("CancelTransactionAuthorization")) {
      long amount = getLongAttribute(attrs, "RequireAuthorizationAboveAmount",
          0);
      AuthorizationMgr.getInstance().setCancelTransactionAuthorization(amount);
    } else if (qName.equals("AskCheckerInSupervisorReport")) {
      GdSuper.configAskChecker = elementValue.equalsIgnoreCase("true");
    } else if (qName.equals("SupervisorAsCashierEnabled")) {
      boolean otherPos = getBooleanAttribute(attrs,
          "ControlSupervisorInOtherPos", false);
      boolean selfApproval = getBooleanAttribute(attrs,"SelfApproval", false);
      int dataEntry = getIntegerAttribute(attrs, "DataEntry", 0);
      // All four supervisor-as-cashier settings are applied only when DataEntry is positive.
      // Otherwise the tag changes nothing, and in particular does not turn the feature off.
      if (dataEntry > 0) {
        Terminal.setSupervisorAsCashierEnabled(true);
        Terminal.setSupervisorControlOtherPOS(otherPos);
        Terminal.setSupervisorCashierDataEntry(dataEntry);
        Terminal.setSupervisorSelfApproval(selfApproval);
      }
    }
  }

  private void processDPStartElement(String qName, Attributes attrs) {
  }

  /**
   * Copies DigitalPromotion settings from leaf tags into DPMgr. Flags are true only for the text
   * true and message texts are stored as read. Numeric ones use Integer.parseInt, which stops the
   * parse on bad text.
   */
  private void processDPEndElement(String qName, Attributes attrs,
      String elementValue) {

    if (qName.equals("Active")) {
      DPMgr.getInstance().setDPActive(elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("DiscardItemDV")) {
      DPMgr.getInstance()
          .setDiscardItemDV(elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("SendItemDiscount")) {
      DPMgr.getInstance().setSendDiscountToFiscal(
          elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("DPItemCode")) {
      DPMgr.getInstance().setDPItemCode(
          DPMgr.getDPItemCodeFromString(elementValue));
    } else if (qName.equals("ShowDiscountMessages")) {
      DPMgr.getInstance().setShowDiscountMessage(
          DPMgr.getShowDiscountMessageFromString(elementValue));
    } else if (qName.equals("NominativeTender")) {
      DPMgr.getInstance().addNominativeTenderList(
          Integer.parseInt(elementValue));
    } else if (qName.equals("ConcatenateBarCodeToStructure")) {
      DPMgr.getInstance().setConcatenateBarCodeToStructure(
          elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("InvoiceModeAsEmployee")) {
      DPMgr.getInstance().setInvoiceModeAsEmployee(
          elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("ComputeInternalTaxInDiscounts")) {
      DPMgr.getInstance().setComputeInternalTaxInDiscounts(
          elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("UseDpServer")) {
      DPMgr.getInstance().setDPServer(
          elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("WriteMoreDetailInIdc")) {
      DPMgr.getInstance().configWriteMoreDetailInIdc = 
        elementValue.equalsIgnoreCase("true");
    } else if (qName.equals("WritePointsInIdc")) {
    	DPMgr.getInstance().configWritePointsInIdc =
    		elementValue.equalsIgnoreCase("true");
    } else if (qName.equals("WriteVouchersInIdc")) {
    	DPMgr.getInstance().configWriteVouchersInIdc =
    		elementValue.equalsIgnoreCase("true");
	} else if (qName.equals("GroupRewardsByTaxType")) {
		DPMgr.getInstance().groupRewardsByTaxType = elementValue.equalsIgnoreCase("true");
    } else if(qName.equals("CalculateProrateExtendedAmount")) {
    	DPMgr.getInstance().configCalculateProrateExtendedAmount =
    		elementValue.equalsIgnoreCase("true");
    } else if(qName.equals("ProrateAllPromotions")) {
    	DPMgr.getInstance().configProrrateAllRewards =
    		elementValue.equalsIgnoreCase("true");
    } else if(qName.equals("DPRestoreStateMessage")) {
    	DPMgr.getInstance().configDPRestoreStateMessage = elementValue;
    } else if(qName.equals("SpecialsPlansMessage")) {
    	DPMgr.getInstance().configSpecialsPlansMessage = elementValue;
    } else if(qName.equals("PlanMessage")) {
    	DPMgr.getInstance().configPlanMessage = elementValue;
    } else if(qName.equals("PlansMessage")) {
    	DPMgr.getInstance().configPlansMessage = elementValue;
    } else if(qName.equals("PlansCaption")) {
    	DPMgr.getInstance().configPlansCaption = elementValue;
    }  else if(qName.equals("InstallmentsMessage")) {
    	DPMgr.getInstance().configInstallmentsMessage = elementValue;
    }  else if(qName.equals("InstallmentMessage")) {
    	DPMgr.getInstance().configInstallmentMessage = elementValue;
    } else if(qName.equals("PlanOfMessage")) {
    	DPMgr.getInstance().configPlanOfMessage = elementValue;
    } 	else if(qName.equals("UseEntryIDInVoidItem")) {
   		DPMgr.getInstance().setUseEntryIDInVoidItem(elementValue.equalsIgnoreCase("true"));
    }	else if(qName.equals("ShowInactiveDPMessage")) {
    	DPMgr.getInstance().setConfigShowInactiveDPMessage(elementValue);
    }	else if(qName.equals("ShowTenderAmtInSpecialPlan")){
   		DPMgr.getInstance().configShowTenderAmtInSpecialPlan = Boolean.parseBoolean(elementValue);
    }else if(qName.equals("UseTenderEventVersion")){
   		DPMgr.getInstance().setVersionTenderEvent(Integer.parseInt(elementValue));
    }else if(qName.equals("NotAffectedCostCenter")) {
    	DPMgr.getInstance().addNotAffectedCostCenter(Integer.parseInt(elementValue));
    } else if(qName.equals("DisableDpRewardMessage")) {
		int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
		String subCode = attrs.getValue("SubCode");
		// Mode here is a plain number with default 1 and SubCode is kept raw. Transaction rules
		// elsewhere convert both from their text names.
		int mode = getIntegerAttribute(attrs,"Mode", 1);
		DPMgr.getInstance().addToDisableDpRewardMessage(new TransactionType(actionCode, subCode, mode));
    } else if(qName.equals("PrintVoucherFinishedTicket")) {
    	DPMgr.getInstance().setPrintVoucherFinishedTicket(
      		elementValue.equalsIgnoreCase("true"));
    }else if(qName.equals("ApplyTenderDiscountOnlyChangeDue")) {
    	DPMgr.getInstance().setApplyTenderDiscountOnlyChangeDue(
      		elementValue.equalsIgnoreCase("true"));
    } else if(qName.equals("LimitComputeRewardsQuantityLines")) {
    	DPMgr.getInstance().setLimitComputeRewardsQuantityLines(
      		Integer.parseInt(elementValue));
    } else if(qName.equals("LimitComputeRewardsQuantityUnits")) {
    	DPMgr.getInstance().setLimitComputeRewardsQuantityUnits(
      		Integer.parseInt(elementValue));
    } else if(qName.equals("ComputeRewardsInTotalMessage")) {
    	DPMgr.getInstance().setComputeRewardsInTotalMessage(
      		elementValue);
    }

	  
  }

  /**
   * Reads all deposit-refund settings from the block tag's attributes. PrintDepositRefundNotUsed
   * and AllowDepositRefundAsFirstItem default to true, the other flags to false and the numbers to
   * 0.
   */
  private void processDepositRefundStartElement(String qName, Attributes attrs) {
    if (qName.equals("DepositRefund")) {
      boolean ignoreControl = getBooleanAttribute(attrs,
          "IgnoreDuplicateControl", false);
      boolean allow = getBooleanAttribute(attrs,
          "AllowAutomaticDepositRefund", false);
      boolean print = getBooleanAttribute(attrs, "PrintDepositRefundNotUsed",
          true);
      int vcode = getIntegerAttribute(attrs,
          "DepositRefundNotUsedValidationCode", 0);
      boolean voidItem = getBooleanAttribute(attrs, "DepositRefundAsItemVoid",
          false);
      int ic = getIntegerAttribute(attrs, "DepositRefundSRegIc", 0);
      int sc = getIntegerAttribute(attrs, "DepositRefundSRegSc", 0);
      boolean allowDepositRefundAsFirstItem = getBooleanAttribute(attrs, "AllowDepositRefundAsFirstItem",true);
      ItemMgr.getInstance().setIgnoreDuplicateControlDepositRefund(ignoreControl);
      ItemMgr.getInstance().setAllowAutomaticDepositRefund(allow);
      ItemMgr.getInstance().setPrintDepositRefundNotUsed(print);
      ItemMgr.getInstance().setDepositNotUsedValidationCode(vcode);
      ItemMgr.getInstance().setSregIcDepositEntered(ic);
      ItemMgr.getInstance().setSregScDepositEntered(sc);
      DepositRefundGroupMgr.getInstance().setDepositRefundAsItemVoid(voidItem);
      ItemMgr.getInstance().setAllowDepositRefundAsFirstItem(allowDepositRefundAsFirstItem);
    }
  }

  private void processDepositRefundEndElement(String qName, Attributes attrs,
      String elementValue) {
    // Prefix, groups and message come from child tags; group barcode indexes default to 1.
    if (qName.equals("DepositRefundPrefix")) {
      ItemMgr.getInstance().setDepositRefundPrefix(elementValue);
    } else if (qName.equals("DepositRefundGroup")) {
      int code = getIntegerAttribute(attrs, "GroupCode", 0);
      int beginIndex = getIntegerAttribute(attrs, "BeginIndexBarCode", 1);
      int endIndex = getIntegerAttribute(attrs, "EndIndexBarCode", 1);
      DepositRefundGroup group = new DepositRefundGroup(code, attrs
          .getValue("GroupName"), attrs.getValue("ItemCode"), beginIndex,
          endIndex);
      DepositRefundGroupMgr.getInstance().addDepositRefundGroup(group);
    } else if (qName.equals("MessageDepositRefundNotUsed")) {
      ItemMgr.getInstance().setMessageDepositRefundNotUsed(elementValue);
    }
  }

  /**
   * Fills the additional-tax tables. It then forwards each start tag of the block, including the
   * ones handled here, to the current tax calculator when that calculator accepts configuration.
   */
  private void processTaxesStartElement(String qName, Attributes attrs) {
    if (qName.equals("AdditionalItemTaxes")) {
      currentAdditionalTaxCode = getIntegerAttribute(attrs, "Code", 0);
    } else if (qName.equals("AdditionalTax")) {
      int taxCode = getIntegerAttribute(attrs, "TaxCode", 0);
      int taxRate = getIntegerAttribute(attrs, "TaxRate", 0);
      String taxDescription = attrs.getValue("TaxDescription");
      // Code 1 to 6 picks Struc.additionalTax1 to 6. Any other code, including a missing one,
      // makes AdditionalTax rows do nothing. TaxCode indexes the chosen array directly.
      if (currentAdditionalTaxCode == 1) {
        Struc.additionalTax1[taxCode].rate = taxRate;
        Struc.additionalTax1[taxCode].text = taxDescription;
      } else if (currentAdditionalTaxCode == 2) {
        Struc.additionalTax2[taxCode].rate = taxRate;
        Struc.additionalTax2[taxCode].text = taxDescription;
      } else if (currentAdditionalTaxCode == 3) {
        Struc.additionalTax3[taxCode].rate = taxRate;
        Struc.additionalTax3[taxCode].text = taxDescription;
      } else if(currentAdditionalTaxCode == 4) {
        Struc.additionalTax4[taxCode].rate = taxRate;
        Struc.additionalTax4[taxCode].text = taxDescription;
      } else if(currentAdditionalTaxCode == 5) {
        Struc.additionalTax5[taxCode].rate = taxRate;
        Struc.additionalTax5[taxCode].text = taxDescription;
      } else if(currentAdditionalTaxCode == 6) {
        Struc.additionalTax6[taxCode].rate = taxRate;
        Struc.additionalTax6[taxCode].text = taxDescription;
      }
    }else if(qName.equals("UpdateTaxesInNewPrice")) {
      // Read from an attribute of its own tag, not from its text.
      ItemMgr.configUpdateTaxesInNewPrice = getBooleanAttribute(attrs, "UpdateTaxesInNewPrice", false);
    }
    // The calculator is installed by the TaxCalculator end tag, so only tags that come after it in
    // the file are forwarded.
    ITaxCalculator taxCalculator = Struc.ctl.getTaxCalculator();
    if (taxCalculator != null && taxCalculator instanceof IPOSConfigure) {
      ((IPOSConfigure) taxCalculator).configure(qName, attrs);
    }
  }

  /**
   * TaxCalculator and AdditionalTransactionTaxesClassName install the two tax objects from their
   * text. Any other end tag goes to the additional-taxes instance and, when it accepts
   * configuration, to the calculator.
   */
  private void processTaxesEndElement(String qName, Attributes attrs,
      String elementValue) {
    if (qName.equals("TaxCalculator")) {
      Terminal ctl = Struc.ctl;
      ctl.setTaxCalculator(elementValue);
    } else if (qName.equals("AdditionalTransactionTaxesClassName")) {
      AdditionalTransactionTaxes.create(elementValue);
    } else {
      AdditionalTransactionTaxes.getInstance().configure(qName, attrs,
          elementValue);
      ITaxCalculator taxCalculator = Struc.ctl.getTaxCalculator();
      if (taxCalculator != null && taxCalculator instanceof IPOSConfigure) {
        ((IPOSConfigure) taxCalculator)
            .configure(qName, attrs, elementValue);
      }
    }
  }

  /**
   * Starts the printer map that PrinterDefinition tags in this block fill.
   */
  private void processTransactionsStartElement(String qName, Attributes attrs) {
    if (qName.equals(BLOCK_TRANSACTIONS)) {
      printerDefinition = new java.util.HashMap<String, List<PrinterDefinition>>();
    }
  }

  /**
   * Reads transaction settings from leaf tags. Flags are true only for the text true, trimmed or
   * not as each tag is written. Texts parsed with Integer or Long parse methods stop the parse on
   * bad input.
   */
  private void processTransactionsEndElement(String qName, Attributes attrs,
      String elementValue) {
    if (qName.equals("PrintTicketInInvoice")) {
      Terminal.setPrintTicketInInvoiceTransaction(elementValue
          .equalsIgnoreCase("true"));
    } else if (qName.equals("TransactionValidation")) {
      int transactionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int validationCode = getIntegerAttribute(attrs, "ValidationCode", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      boolean canceling = getBooleanAttribute(attrs, "Canceling", false);
      int priority = getIntegerAttribute(attrs, "Priority", 0);
      String subType = MiscTransactionTypes.getNumberFromString(attrs
          .getValue("SubCode"));
      // IncludeSimpleDocument defaults to true, ExclusiveSimpleDocument to false.
      boolean simple = getBooleanAttribute(attrs, "IncludeSimpleDocument", true);
      boolean exclusiveSimple = getBooleanAttribute(attrs, "ExclusiveSimpleDocument", false);
      int promoVarCode = getIntegerAttribute(attrs, "PromoVarCode", 0);
      long promoVarValue = getLongAttribute(attrs, "PromoVarValue", 0);
      ValidationMgr.getInstance()
          .addTransactionValidationList(
              transactionCode, mode, validationCode, subType, canceling,
              priority, simple, exclusiveSimple, promoVarCode, promoVarValue);
    } else if (qName.equals("UseNewResumeTransaction")) {
      Terminal.setUseNewResumeTransaction(elementValue
          .equalsIgnoreCase("true"));
    } else if (qName.equals("TransactionRounding")) {
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String number;
      if (Struc.isMiscTransaccion(actionCode)) {
        number = MiscTransactionTypes.getNumberFromString(
                attrs.getValue("SubCode"));
      } else {
          number = attrs.getValue("SubCode");
      }
      String ean = attrs.getValue("Ean");
      TransactionRoundingByAC a =
          new TransactionRoundingByAC(actionCode, mode, number, ean);
      // Each TransactionRounding tag adds one more entry.
      GdRegis.configRoundingEan.add(a);
    } else if (qName.equals("AlwaysWriteAdditionalTaxCodesInDataCollect")) {
      Itmdc.configAlwaysWriteAdditionalTaxCodes = elementValue
          .equalsIgnoreCase("true");
    } else if (qName.equals("ShowOnlyCurrentTransactionInJournal")) {
      Terminal.setShowOnlyCurrentTransactionInJournal(elementValue
          .equalsIgnoreCase("true"));
    } else if (qName.equals("ResetTransactionNumberEOD")) {
      Terminal.setResetTransactionNumberEOD(elementValue
          .equalsIgnoreCase("true"));
    } else if (qName.equals("ShowOperatorNameInHeader")) {
      Terminal.setShowOperatorNameInHeader(elementValue
          .equalsIgnoreCase("true"));
    } else if (qName.equals("PrinterDefinition")) {
      if (printerDefinition.containsKey(attrs.getValue("Type"))) {
        List<PrinterDefinition> pd = printerDefinition
            .get(attrs.getValue("Type"));
        int priority = getIntegerAttribute(attrs, "Priority", 0);
        int dnfType = getIntegerAttribute(attrs, "DNFType", 0);
        int dnfTypeOnRePrint = getIntegerAttribute(attrs, "DNFTypeOnRePrint",
            0);
        boolean rePrintOnException = getBooleanAttribute(attrs,
            "RePrintOnException", false);
        pd.add(new PrinterDefinition(attrs.getValue("Station"), attrs
            .getValue("Place"), priority, dnfType, dnfTypeOnRePrint,
            rePrintOnException));
      } else {
        List<PrinterDefinition> pd = new ArrayList<PrinterDefinition>();
        int priority = getIntegerAttribute(attrs, "Priority", 0);
        int dnfType = getIntegerAttribute(attrs, "DNFType", 0);
        int dnfTypeOnRePrint = getIntegerAttribute(attrs, "DNFTypeOnRePrint",
            0);
        boolean rePrintOnException = getBooleanAttribute(attrs,
            "RePrintOnException", false);
        pd.add(new PrinterDefinition(attrs.getValue("Station"), attrs
            .getValue("Place"), priority, dnfType, dnfTypeOnRePrint,
            rePrintOnException));
        printerDefinition.put(attrs.getValue("Type"), pd);
      }
    } else if (qName.equals("BeginTransactionDataEntry")) {
      int transactionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int dataEntryCode = getIntegerAttribute(attrs, "DataEntryCode", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String subType = MiscTransactionTypes.getNumberFromString(attrs
          .getValue("SubCode"));
      int conditionalPromoVar = getIntegerAttribute(attrs, "ConditionalPromoVar", 0);
      TransactionDataEntry dataEntry =
          new TransactionDataEntry(transactionCode, mode, subType,
              dataEntryCode, conditionalPromoVar);
      DataEntryMgr.getInstance().addBeginTransactionDataEntry(dataEntry);
    } else if (qName.equals("TotalTransactionDataEntry")) {
      int transactionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int dataEntryCode = getIntegerAttribute(attrs, "DataEntryCode", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      String subType = MiscTransactionTypes.getNumberFromString(attrs
          .getValue("SubCode"));
      int conditionalPromoVar = getIntegerAttribute(attrs, "ConditionalPromoVar", 0);
      TransactionDataEntry dataEntry =
          new TransactionDataEntry(transactionCode, mode, subType,
              dataEntryCode, conditionalPromoVar);
      DataEntryMgr.getInstance().addTotalTransactionDataEntry(dataEntry);
    } else if (qName.equals("TransactionLimitAmount")) {
      // Long.parseLong of the text; bad or padded text stops the parse.
      Terminal.setTransactionLimitAmount(Long.parseLong(elementValue));
    } else if (qName.equals("TransactionLineLimitAmount")) {
      Terminal.setTransactionLineLimitAmount(Long.parseLong(elementValue));
    } else if (qName.equals("GenericCustomerNumber")) {
      Customer.setGenericCustomerNumber(elementValue);
    } else if (qName.equals("PriceInquiryLimit")) {
      Terminal.setPriceInquiryLimit(Integer.parseInt(elementValue));
    } else if (qName.equals("PrintVatDetail")) {
      Terminal.setPrintVatDetail(Boolean.valueOf(elementValue));
    } else if (qName.equals("ReprintVoucherLimit")) {
      Terminal.setReprintVoucherLimit(Integer.parseInt(elementValue));
    } else if (qName.equals("ClearJournalEndTransaction")) {
      Terminal.setClearJournalEndTransaction(elementValue
          .equalsIgnoreCase("true"));
    } else if (qName.equals("UseVoidVersion2")) {
      Itmdc.configVoidVersion2 = elementValue.equalsIgnoreCase("true");
    } else if (qName.equals("SmallestCoinRoundingInCustomerFavor")) {
      Terminal.setSmallestCoinRoundingInCustomerFavor(elementValue
          .equalsIgnoreCase("true"));
    } else if (qName.equals("ActionExclusionByActionCode")) {
      String name = attrs.getValue("ClassName");
      int action = getIntegerAttribute(attrs, "ActionNumber", -1);
      int actionCode = getIntegerAttribute(attrs, "ActionCode", 0);
      int mode = Transact.getModeFromString(attrs.getValue("Mode"));
      // A SubCode that Util.parseInt turns into a nonzero number is kept as its decimal text, e.g.
      // 12 gives "12". Otherwise it is translated by name through MiscTransactionTypes.
      int code = Util.parseInt(attrs.getValue("SubCode"));
      String subCode = "";
      if (code == 0) {
          subCode = MiscTransactionTypes.getNumberFromString(
                  attrs.getValue("SubCode"));
      }else{
          subCode = Integer.toString(code);
      }
      String message = attrs.getValue("Message");
      // The action must already exist under ClassName, so the tags that create it must come
      // earlier in the file. Otherwise the rule is logged and skipped.
      Action a = Action.getByName(name);
      if (a == null) {
        Log.group(getClass()).error("Action " + name + " does not exists");
      } else {
        ActionMgr.getInstance().addTransactionExclusion(a.getClass(), action,
            actionCode, subCode, mode, message);
      }
    } else if (qName.equals("InResumeItemsImportDpRecords")) {
      GdPrice.configInResumeItemsImportDpRecords = elementValue
          .equalsIgnoreCase("true");
    } else if (qName.equals("FilterNativePrinting")) {
        Engine.configFilterNativePrinting = elementValue.equalsIgnoreCase("true");
    } else if(qName.equals("CutPaperOnEndNonFiscal")) {
        Validation.configCutPaperOnEndNonFiscal = elementValue.equalsIgnoreCase("true");
    } else if(qName.equals("CutPaperOnBeginNonFiscal")) {
        Validation.configCutPaperOnBeginNonFiscal = elementValue.equalsIgnoreCase("true");
    } else if(qName.equals("AdditionalSRegFlag")) {
        GdSuper.configSRegFlags.put(attrs.getValue("Key"),
          getIntegerAttribute(attrs, "Flag", 0));
    } else if(qName.equals("ChangeAlwaysHomeCurrency")) {
      GdTndrs.setConfigAlwaysTenderCodeChangeHomeCurrency(
        elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("CutPaperCheckPaperStateWithIdle")) {
      DevIoBase.configCutPaperCheckPaperStateWithIdle =
          Integer.parseInt(elementValue.trim());
    } else if (qName.equals("DontInputAmountOnCashCount")) {
      GdCashc.configDontInputAmountOnCashCount = elementValue.trim().equalsIgnoreCase("true");
    } else if (qName.equals("TitleInVoidTransaction")) {
      Transaction.configTitleInVoidTransaction = Integer.parseInt(elementValue.trim());
    } else if (qName.equals("TenderAutomaticTotalizeKey")) {
      GdTndrs.configTenderAutomaticTotalizeKey = Integer.parseInt(elementValue.trim());
    } else if (qName.equals("PrintTicketInSimpleInvoice")) {
        Terminal.setPrintTicketInSimpleInvoiceTransaction(elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("PrintBarCodeOnSuspend")) {
        Terminal.setPrintBarCodeOnSuspend(elementValue.equalsIgnoreCase("true"));
    } else if(qName.equals("PermitNegativeSale")) {
      GdTndrs.configPermitNegativeSale = elementValue.equalsIgnoreCase("true");
    } else if (qName.equals("DataCollectHandler")) {
      // The text is a class name instantiated by Util.createInstance.
      Itmdc.dcHandler = (IDataCollectHandler) Util.createInstance(elementValue);
    } else if(qName.equals("EnablePriceOverrideInCreditNoteReferenced")){
      Terminal.setEnablePriceOverrideInCreditNoteReferenced(elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("ShowDiscountLabel")) {
      GdTrans.configShowDiscount = elementValue.trim().equalsIgnoreCase("true");
    } else if (qName.equals("LinkedItemAfter")) {
      GdTrans.setConfigLinkedItemAfter(elementValue.trim().equalsIgnoreCase("true"));
    } else if (qName.equals("LinkedListOfItemsInSaleResume")) {
      GdTrans.setConfigLinkedListOfItemsInSaleResume(elementValue.trim().equalsIgnoreCase("true"));
    } else if(qName.equals("ConsolidateDataCollectRecordsInCashCount")) {
      GdCashc.setConfigConsolidateDataCollectRecordsInCashCount(elementValue.trim().equalsIgnoreCase("true"));
    }  else if(qName.equals("PrePrintHeader")) {
      GdRegis.setPrePrintHeader(Boolean.valueOf(elementValue));
    }else if(qName.equals("AlwaysAskAge")) {
      GdPrice.setAlwaysAskAge(Boolean.valueOf(elementValue));
    }  else if(qName.equals("DisableSupervisorAuthorizationInDataEntries")) {
      InputDataEntry.setDisableSupervisorAuthorization(Boolean.valueOf(elementValue));
    }  else if(qName.equals("ForceRealtimeInDataCollect")) {
      Itmdc.forceRealtimeInDataCollect = Boolean.valueOf(elementValue);
    }  else if(qName.equals("TrunkWeightedItems")) {
      Basis.configTrunkWeigtedItems = Boolean.valueOf(elementValue);
    } else if(qName.equals("CashDrawerInOperatorOperation")) {
      GdSigns.configCashDrawerInOperator = Boolean.valueOf(elementValue);
    } else if(qName.equals("DontOpenCashDrawerOnSupervisorClose")) {
      GdSigns.configDontOpenCashDrawerOnSupervisorClose = Boolean.valueOf(elementValue);
    } else if(qName.equals("SuspendTransactionValidationCode")) {
      GdTrans.configSuspendValidationCode = Util.parseInt(elementValue);
    } else if(qName.equals("CheckLoggedOperator")) {
      GdSigns.configCheckLoggedOperator = Boolean.valueOf(elementValue);
    } else if(qName.equals("DisablePanelDynaDeskAfterItem")) {
      Terminal.setDisablePanelDynaDeskAfterItem(Boolean.valueOf(elementValue));
    } else if(qName.equals("AskWeightAfterItemInVoids")) {
      Terminal.setAskWeightAfterItemInVoids(Boolean.valueOf(elementValue));
    } else if(qName.equals("UseNewPricesInResumeTransaction")) {
        Terminal.setUseNewPricesInResume(elementValue.equalsIgnoreCase("true"));
    }  else if(qName.equals("UsePriceChangeUpdateInReference")) {
      Terminal.setUsePriceChangeUpdateInReference(elementValue.equalsIgnoreCase("true"));
    } else if (qName.equals("MotivePriceChangeUpdateInReference")) {
      Terminal.setMotivePriceChangeUpdateInReference(Integer.parseInt(elementValue));
    } else if (qName.equals("UseDifferedDepositRefundInFiscal")) {
      ItemMgr.configUseDifferedDepositRefundInFiscal = Boolean.parseBoolean(elementValue);
    } else if (qName.equals("ListWeightItensWithEanPriceInPartialNc")) {
      ItemMgr.configListWeightItemsWithEanPriceInNc = Boolean.parseBoolean(elementValue);
    } else if (qName.equals("AgroupWeightCreditNoteItems")) {
      ItemMgr.configAgroupWeightCreditNoteItems = Boolean.parseBoolean(elementValue);
    } else if (qName.equals("ShowQtyInNcListOfItems")) {
      ItemMgr.configShowQtyInNcListOfItems = Boolean.parseBoolean(elementValue);
    } else if (qName.equals("DescriptionOfQtyInNcListOfItems")) {
      ItemMgr.configDescriptionOfQtyInNcListOfItems = elementValue;
    } else if(qName.equals("DUN14UseEanFromChild")) {
      ItemMgr.configDUN14UseEANFromChild = Boolean.valueOf(elementValue);
    } else if (qName.equals("DisableMultiplicationInDecimalItems")) {
      GdTrans.disableMultiplicationInDecimalItems = elementValue.trim().equalsIgnoreCase("true");
    } else if (qName.equals("ShowInfoCustomer")) {
      Action.showInfoCustomer = elementValue.trim().equalsIgnoreCase("true");
    } else if (qName.equals("UnitPriceOverriteInWeightItems")) {
      GdTrans.unitPriceOverriteInWeightItems = elementValue.trim().equalsIgnoreCase("true");
    } else if (qName.equals("DisableErrorCorrectInResumeFromTenders")) {
        GdTrans.disableErrorCorrectInResumeFromTenders = Boolean.parseBoolean(elementValue);
    }   else if(qName.equals("ClearSupervisorEndTransaction")){
      Terminal.setClearSupervisorEndTransaction(Boolean.parseBoolean(elementValue));
    }  else if(qName.equals("AccumWorkingTimeInPauseTransaction")){
      Terminal.setConfigAccumWorkingTimeInPauseTransaction(Boolean.parseBoolean(elementValue));
    }else if(qName.equals("SaveTransactionCustomerRecord")){
      Transaction.configSaveTransactionCustomerRecord = Boolean.parseBoolean(elementValue);
    } else if(qName.equals("PrintCustomerDataInInvoice")){
      Transaction.configPrintCustomerDataInInvoice = Boolean.parseBoolean(elementValue);
    } else if(qName.equals("PrintCleanTicketOnVoid")){
      GdTrans.configPrintCleanTicketOnVoid = Boolean.parseBoolean(elementValue);
    } else if(qName.equals("PrintCleanTicketOnSuspend")){
      GdTrans.configPrintCleanTicketOnSuspend = Boolean.parseBoolean(elementValue);
    } else if(qName.equals("CustomRegisterValidationClass")){
      Terminal.setCustomRegisterValidationClass(elementValue);
    } else if(qName.equals("ComputeQuantityinRandomPrice")){
      GdTrans.configComputeQuantityinRandomPrice = Boolean.parseBoolean(elementValue);
    } else if(qName.equals("FullTotalTrxMiscSubcodeList")){
      // Semicolon list, trimmed per item and appended: ' 3; 7' adds "3" and "7". Repeated tags
      // accumulate.
      String[] tmp = elementValue.split(";");
      for (String s : tmp) {
        Transaction.configFullTotalTrxMiscSubcodeList.add(s.trim());
      }
    } else if (qName.equals("CheckCtrlWritingItemDaTaEntry")) {
      Itmdc.configCheckWritingItemDaTaEntryControl = Boolean.valueOf(elementValue);
    }
  }

  /**
   * Routes Customer start tags to a configurable class. A ClassName attribute selects the class,
   * and tags without it keep the last one selected. The object is looked up as an Action, then as
   * an additional configuration. If neither exists and CreateInstance is true, it is created and
   * registered. An object implementing IPOSConfigure then receives the tag, plus annotation-driven
   * configuration when its class has such annotations.
   */
  private void processCustomerStartElement(String qName, Attributes attrs) {
    String className = attrs.getValue("ClassName");
    boolean createInstance = getBooleanAttribute(attrs, "CreateInstance",
        false);
    boolean eventListener = getBooleanAttribute(attrs, "EventListener",
        false);
    boolean sregListener = getBooleanAttribute(attrs, "SRegListener",false);
    if (className != null) {
      currentClassName = className;
    }
    if (currentClassName != null) {
      Object config = null;
      // An Action registered under the name wins over an additional configuration of that name.
      if(Action.getByName(currentClassName) != null){
          config = Action.getByName(currentClassName);
      } else {
          config = ActionStub.getAdditionalConfigByName(currentClassName);
      }
      if (config == null && createInstance) {
        config = Util.createInstance(currentClassName);
        if (config instanceof Action) {
          // A created Action is registered under qName, and currentClassName becomes
          // 'ClassName.qName' for the tags that follow: ClassName=x.Foo on tag Bar gives
          // x.Foo.Bar.
          currentClassName = currentClassName + "." + qName;
          Action.addUserDefined(qName, currentClassName,
              eventListener, (Action) config, sregListener);
        } else {
          // Other instances are registered as additional configuration when they accept it. With
          // EventListener true and the listener interface, they are also added as runtime event
          // listeners.
          if (config instanceof IPOSConfigure) {
            ActionStub.addAdditionalConfig(config.getClass(),
                (IPOSConfigure) config);
          }
          if (config instanceof IEventListener && eventListener) {
            RunTime.addEventListener((IEventListener) config);
          }
        }
      }
      if (config instanceof IPOSConfigure) {
        ((IPOSConfigure) config).configure(qName, attrs);
        // Runs in addition to configure(), with the shared manager passed in.
        if (com.norsarel.asr.annotation.Reflection.hasAnyPOSConfig(config.getClass())) {
          new com.norsarel.asr.annotation.Reflection(manager, (IPOSConfigure) config,currentClassName, null).config(qName, attrs);
        }
      }
    }
  }

  /**
   * Same lookup as at start, without creating anything; the end tag, its stored attributes and its
   * text go to the selected object. A class that cannot be found is logged at info level and the
   * tag is skipped.
   */
  private void processCustomerEndElement(String qName, Attributes attrs,
      String elementValue) {
    if (currentClassName != null) {
      Object config = null;
      if(Action.getByName(currentClassName) != null){
          config = Action.getByName(currentClassName);
      } else {
          config = ActionStub.getAdditionalConfigByName(currentClassName);
      }
      if(config == null){
          Log.group(getClass()).info("Error Customer class not found: " + currentClassName);
      }
      if (config instanceof IPOSConfigure) {
        ((IPOSConfigure) config).configure(qName, attrs, elementValue);
        if (com.norsarel.asr.annotation.Reflection.hasAnyPOSConfig(config.getClass())) {
          new com.norsarel.asr.annotation.Reflection(manager, (IPOSConfigure) config,currentClassName, null).config(qName, attrs, elementValue);
        }
      }
    }
  }

  private void processEnvironmentStartElement(String qName, Attributes attrs) {
  }

  /**
   * Known environment tags set static flags. Any other tag becomes a system property named asr.
   * plus the tag: <Foo>bar</Foo> sets asr.Foo=bar. The closing Environment tag also reaches that
   * branch, with the text collected since the last start tag.
   */
  private void processEnvironmentEndElement(String qName, Attributes attrs,
      String elementValue) {
    if (qName.equals("ActionStackTrace")) {
      if(getBooleanAttribute(attrs, "enabled", false)){
      }
      if(getBooleanAttribute(attrs, "LogEnabled", false)){
      }
      ActionStackTrace.getInstance();
    } else if (qName.equals("KeyboardEnabled")) {
      ConIo.keyboardEnabled = elementValue.equalsIgnoreCase("true");
    } else if (qName.equals("EnableAlphabeticKeyboard")) {
      ConIo.setConfigEnableAlphabeticKeyboard(Boolean.valueOf(elementValue));
    } else if (qName.equals("DebugDataEntry")) {
      DataEntry.DEBUG = elementValue.equalsIgnoreCase("true");
    } else if (qName.equals("DebugValidation")) {
      Validation.DEBUG = elementValue.equalsIgnoreCase("true");
    } else if (qName.equals("DisableCashDrawer")) {
        // Inverted: DisableCashDrawer true means no cash drawer.
        GdRegis.hasCashDrawer = !Boolean.valueOf(elementValue);
    } else if(qName.equals("JsEventListener")){
        Engine.getInstance().jsEventListner.configure(qName, attrs, elementValue);
    } else if(qName.equals("PersonnelNumberLoginOnly")){
      GdSigns.setPersonnelNumberLoginOnly(Boolean.valueOf(elementValue));
    } else if(qName.equals("SecondsToSleep")){
      Action.configSecondsToSleep = Integer.parseInt(elementValue);
    } else if(qName.equals("ScriptNameToSleep")){
      Action.configBatchNameToSleep = elementValue;
    } else if(qName.equals("ScriptNameToWeekUp")){
      Action.configBatchNameToWeekUp = elementValue;
    } else if (qName.equals("ServerUpdatesDirectory")) {
      HotCare.configServerUpdatesDirectory = elementValue.trim();
    } else if (qName.equals("PersonnelNumberOf12digits")) {
      Terminal.setPersonnelNumberOf12digits(elementValue.trim().equalsIgnoreCase("true"));
    } else {
      // A repeated unknown tag overwrites the property with its latest text.
      System.setProperty("asr." + qName, elementValue);
    }
  }

  private void processActionsStartElement(String qName, Attributes attrs) {
  }

  /**
   * Registers user-defined actions and sets the classes used to construct items, transactions and
   * customers and the misc transaction type table. Later blocks look up some of these by name, so
   * this block should come before them.
   */
  private void processActionsEndElement(String qName, Attributes attrs,
      String elementValue) {
    if(qName.equals("Action")) {
      String name = attrs.getValue("Name");
      String className = attrs.getValue("ClassName");
      boolean eventListener = getBooleanAttribute(attrs,"EventListener", false);
      boolean sregListener = getBooleanAttribute(attrs,"SRegListener", false);
      Action.createUserDefined(name, className, eventListener, sregListener);
    } else if(qName.equals("ItemConstructor")) {
      Itemdata.constructor = attrs.getValue("ClassName");
    } else if(qName.equals("TransactionConstructor")) {
      Transact.constructor = attrs.getValue("ClassName");
    }else if(qName.equals("CustomerConstructor")) {
      Customer.constructor = attrs.getValue("ClassName");
      // A CustomerParser attribute replaces any earlier parser; whichever parser is then present
      // receives the tag.
      if(attrs.getValue("CustomerParser") != null) {
        GdCusto.customerParser = (ICustomerParser)Util.createInstance(
            attrs.getValue("CustomerParser"));
      }
      if(GdCusto.customerParser != null) {
        GdCusto.customerParser.configure(qName, attrs, elementValue);
      }
    } else if(qName.equals("MiscTransactionTypesConstructor")) {
      MiscTransactionTypes.init(attrs.getValue("ClassName"));
    }
  }

  /**
   * The block tag turns remote authorization on or off and stores the server address; port
   * defaults to 9999.
   */
  private void processEssStartElement(String qName, Attributes attrs) {
    if(qName.equals(BLOCK_ESS)) {
      boolean active = getBooleanAttribute(attrs,"enabled", false);
      GdSigns.remoteEssAuthorization = active;
      essIp = attrs.getValue("ip");
      essPort = getIntegerAttribute(attrs, "port", 9999);
    }
  }

  /**
   * Child tags are ignored unless the block tag enabled remote authorization. EssConfig creates
   * the service, so it must come before AuthorizationOperation, AuthorizationProfile and
   * EssFormatMessageClass, which otherwise meet a null service.
   */
  private void processEssEndElement(String qName, Attributes attrs,
      String elementValue) {
    if(GdSigns.remoteEssAuthorization && qName.equals("EssConfig")) {
      // Each attribute falls back to the current static value, so absent attributes keep earlier
      // settings; Timeout defaults to 5000.
      EssConfig.DEBUG = getBooleanAttribute(attrs, "debug", EssConfig.DEBUG);
      EssConfig.PROTOCOL_READER_DELAY =
        getLongAttribute(attrs, "ProtocolReaderDelay", 
            EssConfig.PROTOCOL_READER_DELAY);
      EssConfig.MESSAGE_READER_DISCONNECT_DELAY =
        getLongAttribute(attrs, "MessageReaderDisconnectDelay", 
            EssConfig.MESSAGE_READER_DISCONNECT_DELAY);
      EssConfig.MESSAGE_READER_PROCESS_DELAY =
        getLongAttribute(attrs, "MessageReaderProcessDelay", 
            EssConfig.MESSAGE_READER_PROCESS_DELAY);
      EssConfig.MESSAGE_WRITER_RETRIES =
        getIntegerAttribute(attrs, "MessageWriterRetries", 
            EssConfig.MESSAGE_WRITER_RETRIES);
      EssConfig.MESSAGE_CONSUMER_ECHO_DELAY =
        getLongAttribute(attrs, "MessageConsumerEchoDelay",
            EssConfig.MESSAGE_CONSUMER_ECHO_DELAY);
      EssConfig.MESSAGE_CONSUMER_DELAY =
        getLongAttribute(attrs, "MessageConsumerDelay",
            EssConfig.MESSAGE_CONSUMER_DELAY);
      EssConfig.ESS_SERVER_AVAILABLE =
        getBooleanAttribute(attrs, "EssServerAvailable",
            EssConfig.ESS_SERVER_AVAILABLE);
      int timeout = getIntegerAttribute(attrs, "Timeout", 5000);
      EssService.instance = new EssService(essIp, essPort, timeout);
      // The default formatter is installed first; a later EssFormatMessageClass tag replaces it.
      EssService.instance.essFormatMessage =
        (IEssFormatMessage) Util.createInstance(
            "com.norsarel.asr.EssFormatMessageDefault");
    }
    if(GdSigns.remoteEssAuthorization && 
        qName.equals("AuthorizationOperation")) {
      String name = attrs.getValue("name");
      int messageType = getIntegerAttribute(attrs, "messageType", 0);
      // A code attribute, even an empty one, maps the operation to that internal code; without it
      // the operation is registered by name.
      int i = attrs.getIndex("code");
      if(i >= 0){
        String code = attrs.getValue(i);
        EssService.instance.getConfig().addConfigInternalCode(name,code,
            messageType);
      } else {
        EssService.instance.getConfig().addConfigName(name,messageType);
      }
    }
    if(GdSigns.remoteEssAuthorization && qName.equals("AuthorizationProfile")) {
      int level = getIntegerAttribute(attrs, "level", 0);
      int from = getIntegerAttribute(attrs, "from", 0);
      // to defaults to Integer.MAX_VALUE, so an open-ended profile needs only from and level.
      int to = getIntegerAttribute(attrs, "to", Integer.MAX_VALUE);
      EssService.instance.getConfig().addConfigProfile(from, to, level);
    }
    if(GdSigns.remoteEssAuthorization && 
        qName.equals("EssFormatMessageClass")) {
      EssService.instance.essFormatMessage = 
        (IEssFormatMessage) Util.createInstance(elementValue);
    }
  }

  /**
   * The EFT configuration is created on the first Eft block tag and reused. Only that tag's start
   * is forwarded, while each end tag of the block goes to processEftEndElement.
   */
  private void processEftStartElement(String qName, Attributes attrs) {
    if(qName.equals(BLOCK_EFT)) {
      if(eft == null) {
        eft = (IPOSConfigure)Util.createInstance(
            "com.norsarel.asr.EftConfiguration");
      }
      eft.configure(qName, attrs);
    }
  }

  /**
   * Forwards each end tag in the block, including the closing Eft tag; eft exists because the
   * block tag's start created it.
   */
  private void processEftEndElement(String qName, Attributes attrs,
      String elementValue) {
    eft.configure(qName, attrs, elementValue);
  }

  /**
   * Each Connection starts a fresh option map holding its five fixed attributes. Option children
   * add more, and the end tag registers the map.
   */
  private void processSqlStartElement(String qName, Attributes attrs) {
    if(qName.equals("Connection")){
      options = new HashMap<String, String>();
      String className = attrs.getValue("ClassName");
      String driver = attrs.getValue("Driver");
      String url = attrs.getValue("Url");
      String user = attrs.getValue("User");
      String password = attrs.getValue("Password");
      options.put("ClassName",className);
      options.put("Driver",driver);
      options.put("Url",url);
      options.put("User",user);
      options.put("Password",password);
    }
  }

  private void processSqlEndElement(String qName, Attributes attrs,
      String elementValue) {
    if(qName.equals("Option")) {
      options.put(attrs.getValue("Name"), elementValue);
    }
    if(qName.equals("Connection")){
      // Registered under its ClassName; an Option named like a fixed attribute has already
      // replaced that attribute's value.
      RunTime.sqlMgr.add(options.get("ClassName"),options);
    }
  }

  /**
   * Free, Partial, Total and Debit each add a new action, fetch the registered one back by its
   * class and pass it the tag. Other start tags go to the latest of these and are ignored before
   * the first.
   */
  private void processCreditNoteStartElement(String qName, Attributes attrs) {
    if (qName.equals("Free")) {
      Action.addAction(new ActionCreditNoteFree());
      lastActionCreditNote = Action.getByConfiguration(ActionCreditNoteFree.class);
      lastActionCreditNote.configure(qName,attrs);
    } else if (qName.equals("Partial")) {
      Action.addAction(new ActionCreditNotePartial());
      lastActionCreditNote = 
        Action.getByConfiguration(ActionCreditNotePartial.class);
      lastActionCreditNote.configure(qName,attrs);
    } else if (qName.equals("Total")) {
      Action.addAction(new ActionCreditNoteTotal());
      lastActionCreditNote = 
        Action.getByConfiguration(ActionCreditNoteTotal.class);
      lastActionCreditNote.configure(qName,attrs);
    } else if (qName.equals("Debit")) {
      Action.addAction(new ActionDebitNote());
      lastActionCreditNote = 
        Action.getByConfiguration(ActionDebitNote.class);
      lastActionCreditNote.configure(qName,attrs);
    } else if(lastActionCreditNote != null) {
      lastActionCreditNote.configure(qName,attrs);
    }
  }

  private void processCreditNoteEndElement(String qName, Attributes attrs,
      String elementValue) {
    // Reason codes are read from text with Integer.parseInt; bad text stops the parse.
    if (qName.equals("TotalReturnReason")) {
      TxRelationshipConstants.setTotalReturnReason(Integer.parseInt(elementValue));
    } else if (qName.equals("PriceChangeReason")) {
      TxRelationshipConstants.setPriceChangeReason(Integer.parseInt(elementValue));
    }
  }

  private void processGuiStartElement(String qName, Attributes attrs) {
  }

  private void processGuiEndElement(String qName, Attributes attrs,
      String elementValue) {
  }

  private void processFileSnmpStartElement(String qName, Attributes attrs) {
  }

  private void processStringsStartElement(String qName, Attributes attrs) {
  }

  /**
   * Each tag name picks one Mnemo table, and index is the slot overwritten with the text. index is
   * required and must be an integer; a missing or bad one throws and stops the parse.
   */
  public void processStringsEndElement(String name, Attributes attrs,
      String elementValue) {
    if (name.equals("MNemo")) {
        Mnemo.setText(Integer.parseInt(attrs.getValue("index")),
                elementValue);
    } else if (name.equals("Super")) {
        Mnemo.setHead(Integer.parseInt(attrs.getValue("index")),
                elementValue);
    } else if (name.equals("Menu")) {
        Mnemo.setMenu(Integer.parseInt(attrs.getValue("index")),
                elementValue);
    } else if (name.equals("Error")) {
        Mnemo.setInfo(Integer.parseInt(attrs.getValue("index")),
                elementValue);
    } else if (name.equals("Order")) {
        Mnemo.setHint(Integer.parseInt(attrs.getValue("index")),
                elementValue);
    } else if (name.equals("Diag")) {
        Mnemo.setDiag(Integer.parseInt(attrs.getValue("index")),
                elementValue);
    }
  }

  /**
   * Copies FileSnmp settings from leaf tags. Both spellings of the persistent-file path tag are
   * accepted; with assertions on, the second is allowed only in compatibility mode 2.
   */
  private void processFileSnmpEndElement(String qName, Attributes attrs,
      String elementValue) {
    if  (qName.equals("enabled"))  {
      // Boolean.valueOf is true only for the case-insensitive text true.
      FileSnmp.getInstance().setEnabled(Boolean.valueOf(elementValue));
    } else if (qName.equals("fieldSeparator")) {
      FileSnmp.getInstance().setFieldSeparator(elementValue);
    } else if (qName.equals("millisecondsToWait")) {
      FileSnmp.getInstance().setMillisecondsToWait(
          Integer.parseInt(elementValue));
    } else if (qName.equals("staticDataFilePath")) {
      FileSnmp.getInstance().setStaticDataFilePath(elementValue);
    } else if (qName.equals("dynamicDataFilePath")) {
      FileSnmp.getInstance().setDynamicDataFilePath(elementValue);
    } else if (qName.equals("jposStatusFilePath")) {
      FileSnmp.getInstance().setJposStatusFilePath(elementValue);
    } else if (qName.equals("authorizationGeneralFilePath")) {
      FileSnmp.getInstance().setAuthorizationGeneralFilePath(elementValue);
    } else if (qName.equals("authorizationComponentsFilePath")) {
      FileSnmp.getInstance().setAuthorizationComponentsFilePath(elementValue);
    } else if (qName.equals("authorizationConnectionsFilePath")) {
      FileSnmp.getInstance().setAuthorizationConnectionsFilePath(elementValue);
    } else if (qName.equals("authorizationPersistentFilePath") || 
        qName.equals("authorizationPersitentFilePath")) {
      assert qName.equals("authorizationPersistentFilePath")
          || Engine.isVersionCompatibility2(): "Fix typo: persitent->persistent.";
      FileSnmp.getInstance().setAuthorizationPersistentFilePath(elementValue);
    } else if (qName.equals("authorizationStatisticsFilePath")) {
      FileSnmp.getInstance().setAuthorizationStatisticsFilePath(elementValue);
    } else if (qName.equals("fiscalErrorFilePath")) {
      FileSnmp.getInstance().setFiscalErrorFilePath(elementValue);
    } else if (qName.equals("macAddressCmd")) {
      FileSnmp.getInstance().setMacAddressCmd(elementValue);
    } else if (qName.equals("serialNumberCmd")) {
      FileSnmp.getInstance().setSerialNumberCmd(elementValue);
    } else if(qName.equals("trapFolderPath")) {
        FileSnmp.getInstance().setTrapFolderPath(elementValue);
    }
  }

  /**
   * Returns the default when the attribute is missing or its text is not a decimal int.
   * Surrounding spaces or a value out of int range also give the default: "12" gives 12, while "
   * 12" or "abc" give the default.
   */
  public static int getIntegerAttribute(Attributes attrs, String attributeName,
      int defaultValue) {
    int intValue = defaultValue;
    try {
      String value = attrs.getValue(attributeName);
      if (value != null) {
        intValue = new Integer(value).intValue();
      }
    } catch (Exception e) {
    }
    return intValue;
  }

  /**
   * Same rules as getIntegerAttribute for long values: "5000" gives 5000, while "5e3" or a padded
   * value gives the default.
   */
  public static long getLongAttribute(Attributes attrs, String attributeName,
      long defaultValue) {
    long longValue = defaultValue;
    try {
      String value = attrs.getValue(attributeName);
      if (value != null) {
        longValue = new Long(value).longValue();
      }
    } catch (Exception e) {
    }
    return longValue;
  }

  /**
   * A present attribute is true only for the case-insensitive text true. Any other text, even yes
   * or 1, gives false rather than the default, which applies only when the attribute is absent.
   */
  public static boolean getBooleanAttribute(Attributes attrs,
      String attributeName, boolean defaultValue) {
    boolean result = defaultValue;
    try {
      String value = attrs.getValue(attributeName);
      if (value != null) {
        result = value.equalsIgnoreCase("true");
      }
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * Parses dd/MM/yyyy, appending the given time so the result is that day at that time; with a
   * null time only the date is parsed. Returns null when the attribute is missing.
   * SimpleDateFormat is lenient by default, so out-of-range fields roll over, and the JVM default
   * time zone applies.
   */
  private Date getDateAttribute(Attributes attrs, String attributeName,
      String HHmmss) throws ParseException {
    String value = attrs.getValue(attributeName);
    if (value != null) {
      String pattern = "dd/MM/yyyy";
      if (HHmmss != null) {
        pattern += " HH:mm:ss";
        value += " " + HHmmss;
      }
      return new SimpleDateFormat(pattern).parse(value);
    }
    return null;
  }

  /**
   * Converts H[:M[:S]] to seconds since midnight, weighting the parts 3600, 60 and 1 and ignoring
   * any fourth part. "08:30" gives 30600, "08:30:15" gives 30615, "2" gives 7200. A part that does
   * not parse stops the loop and keeps the sum so far: "08:xx" gives 28800.
   */
  public static int getTimeAttribute(Attributes attrs, String attributeName,
      int defaultValue) {
    int result = defaultValue;
    try {
      String value = attrs.getValue(attributeName);
      if (value != null) {
        String[] segments = value.split(":");
        result = 0;
        int mult = 3600;
        for (int i = 0; (i < segments.length) && (i < 3); i++) {
          result += new Integer(segments[i]).intValue() * mult;
          mult /= 60;
        }
      }
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * Writes the whole configuration file to the debug log, with Password attribute values masked.
   */
  public void log() {
    try {
      String content = String.valueOf(Util.readAsciiFile(new File(CONFIGURATION_FILE)));
      // The regex keeps 'Password =' and replaces a double- or single-quoted value, so
      // Password='abc' becomes Password="****". A name with letters directly before Password does
      // not match the word boundary.
      Log.group(getClass()).debug(content.replaceAll(
          "(\\bPassword\\s*=\\s*)(\"[^\"]*\"|'[^']*')", "$1\"****\""));
    } catch (IOException e) {
      Log.group(getClass()).error(e);
    }
  }

  /**
   * Splits on semicolons. Parsing stops at the first bad item, which is logged, and the set keeps
   * the items before it: "1;2;x;3" gives {1, 2}. Items are not trimmed, so "1; 2" gives {1}; null
   * or blank gives an empty set.
   */
  public static Set<Integer> toIntSet(String value) {
    Set<Integer> set = new HashSet<Integer>();
    if (value != null && !value.trim().equals("")) {
      try {
         for (String intValue : value.split(";")) {
          set.add(Integer.valueOf(intValue));
        }
      }catch (RuntimeException e) {
        Log.stackTrace(Level.ERROR,POSConfigurations.class,e);
      }
    }
    return set;
  }

  /**
   * Items are kept untrimmed and duplicates collapse: "a;b;a" gives {a, b}. An empty item between
   * separators is kept as an empty string, while trailing empty items are dropped by split.
   */
  public static Set<String> toStringSet(String value) {
    Set<String> set = new HashSet<String>();
    if (value != null && !value.trim().equals("")) {
      try {
         for (String s : value.split(";")) {
          set.add(s);
        }
      }catch (RuntimeException e) {
        Log.stackTrace(Level.ERROR,POSConfigurations.class,e);
      }
    }
    return set;
  }

  /**
   * Order and duplicates are kept: "5;5;10" gives [5, 5, 10]. The first bad item ends the list and
   * is logged: "5;x;10" gives [5].
   */
  public static List<Long> toLongList(String value) {
    List<Long> list = new ArrayList<Long>();
    if (value != null && !value.trim().equals("")) {
      try {
         for (String longValue : value.split(";")) {
          list.add(Long.valueOf(longValue));
        }
      }catch  (RuntimeException e) {
        Log.stackTrace(Level.ERROR,POSConfigurations.class,e);
      }
    }
    return list;
  }

  /**
   * Each item is key=value, and a later duplicate key replaces the earlier one. An item without
   * '=' throws inside the loop, so the map keeps only the pairs before it: "a=1;b;c=3" gives
   * {a=1}. Text after a second '=' is dropped.
   */
  public static Map<String, String >toStringStringMap(String value) {
    Map<String, String> map = new HashMap<String, String>();
    if ( value != null && !value.trim().isEmpty() ) {
      try {
        for ( String pair : value.split(";")) {
          String[] s = pair.split("=");
          map.put(s[0], s[1]);
        }
      } catch (RuntimeException e) {
        Log.stackTrace(Level.ERROR,POSConfigurations.class,e);
      }
    }
    return map;
  }

  /**
   * Logs the shared configuration manager, only when the engine reports isErisEnabled.
   */
  public void configurationManager() {
    if (Engine.getInstance().isErisEnabled())
      this.manager.log();
  }
}
