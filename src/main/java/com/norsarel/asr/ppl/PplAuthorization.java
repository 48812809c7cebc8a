/*
 * Builds electronic tax documents for each POS transaction, sends them to the PPL service and
 * records the returned folio and amounts in the transaction. As an action listener it follows the
 * transaction lifecycle. BEGIN_TRANSACTION prompts for original-document data on customer voids,
 * AUTHORIZE_TRANSACTION calls authorize, which picks a document type, builds the message in create
 * and sends it through PplProtocol, and END_TRANSACTION writes the tax breakdown in writeIDC.
 * COMMITED_TRANSACTION then confirms the folio, or CANCEL_TRANSACTION annuls it. Credit and debit
 * note data lives in a PS object kept as persistent transaction state and swapped in by
 * recoveryEvent; the last response, folio, document type and reference list are plain fields.
 * writeIDC, cancelTransaction and endTransaction test the response stored by authorize, so their
 * effect depends on authorize having run first for the same transaction.
 */
package com.norsarel.asr.ppl;

import com.norsarel.asr.Action;
import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ActionEventCla;
import com.norsarel.asr.DPMgr;
import com.norsarel.asr.DataCollect;
import com.norsarel.asr.DataEntry;
import com.norsarel.asr.DataEntryKeyInput;
import com.norsarel.asr.DataEntryMenuInput;
import com.norsarel.asr.DataEntryUtils;
import com.norsarel.asr.Engine;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.Fiscal;
import com.norsarel.asr.FmtIo;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IRecoveryEvent;
import com.norsarel.asr.IValeCambio;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.Item;
import com.norsarel.asr.ItemOrderRef;
import com.norsarel.asr.Reward;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.SimpleEventResponse;
import com.norsarel.asr.Tender;
import com.norsarel.asr.Transaction;
import com.norsarel.asr.TxRelationship;
import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;
import com.norsarel.jutils.Util;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Emito cbte Electronico de Ventas via PPL...
 * 
 */
public class PplAuthorization implements IEventListener, IRecoveryEvent {
	public static final String NAME = "PPL";
	/**
	 * Data-entry keys read from the transaction in create: DTECC and DTECP go into the custom
	 * section as client code and payment condition, while the three private keys feed the tourist
	 * invoice flag, the document type and the document number.
	 */
	public static final String DE_COND_PAGO = "DTECP";
	public static final String DE_CODIGO_CLIENTE = "DTECC";
	private static final String DE_TOURIST_RUT = "RUTTUR";
	private static final String DE_DOCUMENT_TYPE = "DOCTYP";
	private static final String DE_DOCUMENT_NUMBER = "DOCNBR";
	
	/**
	 * Built from the static PplConfiguration values when the listener is constructed; INIT_POS
	 * passes it a configuration message through init, and authorize, cancelTransaction and
	 * endTransaction send their messages through it.
	 */
	private PplProtocol protocol = new PplProtocol(NAME, PplConfiguration.host,
			PplConfiguration.port,
			PplConfiguration.encoding,
			PplConfiguration.timeout,
			PplConfiguration.alwaysSendConfig);
	
	/**
	 * Result of authorize: response true lets the caller go on, and this also happens when PPL is
	 * disabled, GD is disabled for item orders or manual mode is used; folio is 0 whenever no
	 * folio was obtained.
	 */
	public static class Response {
		public final boolean response;
		public final String errorMessage;
        public final long folio;
		
		public Response(boolean response, String errorMessage, long folio) {
            this.response = response;
			this.errorMessage = errorMessage;
            this.folio = folio;
		}
	}
	
    /**
     * Accumulator used by create when groupByPplTaxCode is set: one instance per PPL tax code,
     * keeping the rate of the first tax index mapped to that code and the sum of the amounts of
     * every index mapped to it.
     */
    public static class TaxGroupByPPL {
        private int itemTax;
        private long valor;

        public TaxGroupByPPL(int itemTax, long valor) {
            this.itemTax = itemTax;
            this.valor = valor;
        }

        public long getValor() {
            return valor;
        }
        
        public void sumValor(long valor) {
            this.valor += valor;
        }
        
        public int getItemTax() {
            return itemTax;
        }
    }
    
	/**
	 * Parsed reply of the generate call; after authorize returns it is non-null only when the
	 * service accepted the document, while the manual-mode paths leave it as it was. It gates
	 * writeIDC, cancelTransaction, endTransaction and isOpen.
	 */
	private PplMessage authorization = null;
	/**
	 * Folio last stored by saveData, from the service reply or from manual entry; getFolio reads
	 * it.
	 */
	private long folio;
	/**
	 * Document type fixed in authorize; saveData, the trailer in create and the cancel and confirm
	 * messages reuse it, so those must follow authorize for the same transaction.
	 */
	private int tipoDoc;
    /**
     * Net figures captured at the end of create from TransactionAmounts, or set through the
     * setters, and written as DTENTT, DTEDSC and DTENTA by writeIDC.
     */
    private long netTotal;
    private long netDiscount;
    private long netTaxable;
	/**
	 * Reset at the start of every create call: the sum of per-item subtotals used as SUBTOTAL
	 * under useNewCalcDiscount, and the absolute sum of all discounts printed as TOTAL DESCUENTO.
	 */
	private long subTotalNewCalcDiscount;
	private long totalNewCalcDiscount;
	/**
	 * Passed to the header in create and cleared at BEGIN_TRANSACTION, so setBoletaEmail only
	 * counts when called after that event and before authorize.
	 */
	private String boletaEmail;
	/**
	 * Static, so every instance shares it; create holds it false while it adds the post-trailer
	 * lines and sets it true afterwards, and isAddCedibleLines exposes it.
	 */
	private static boolean addCedibleLines = false;
	/**
	 * Original-document data for delivery voids, set through the setters and read in create only
	 * when the transaction is a void and status.delivery is true; unlike PS these fields are not
	 * persisted for recovery. fechaOriginal is parsed as yyMMdd.
	 */
	private String fechaOriginal;
	private String nroBoletaOriginal;
	private String tipoCompOriginal;
    private String indicadorParcialTotal;
	/**
	 * recoveryEvent replaces this object wholesale, so no other reference to it should be kept
	 * across a recovery.
	 */
	private PS status;

	/**
	 * This is the per-transaction state that survives recovery. initStatus resets it at POS init
	 * and when a transaction is finalized, but parcial is not reset there.
	 */
	private static class PS implements Serializable {
		/**
		 * True once the original document is known, either from an imported transaction or from
		 * the operator prompts; create then adds the original-document reference for voids and
		 * debit notes.
		 */
		private boolean resuming;
		/**
		 * Makes create pass reference indicator 2 instead of 1.
		 */
		private boolean parcial;
		private Date dateOriginal;
		private long folioOriginal;
		/**
		 * Action code of the original transaction: the imported original's code, or 0 for Boleta
		 * and 4 for Factura when chosen in askOriginalCode.
		 */
		private int codeOriginal;
		private boolean isNotaDebito = false;
		/**
		 * Number typed by the operator for the original; folioOriginal holds the DTE folio when
		 * one was imported.
		 */
		private long boletaOriginal;
		/**
		 * Document type of the original, written as NCTDOC or NDTDOC by writeIDC and passed to the
		 * reference in create.
		 */
		private int dteOriginal;
		/**
		 * NCTDOC value found in the imported original; when isDTEBoleta accepts it,
		 * BEGIN_TRANSACTION of a debit note turns off additional-tax computation.
		 */
		private int ncDteOriginal;
		/**
		 * Set once an annulment has been sent, so endTransaction skips the confirmation.
		 */
		public boolean canceled;
		/**
		 * Set through setDelivery; it suppresses the operator prompts in askForOriginalData and
		 * enables the delivery reference in create.
		 */
		private boolean delivery;
	}
	
	/**
	 * Copy of one reference added to the PPL message, kept in referencias and exposed through
	 * getRefSize and getRef.
	 */
	public static class FiscalLayoutReference {
		public long folio;
		public long boleta;
		public String motivo;
		public String tipoDocumento;
		public Date date;
	}
	
	/**
	 * Cleared at the start of authorize and in endTransaction, then filled again by create.
	 */
	private List<FiscalLayoutReference> referencias = new ArrayList<>();
	
	/**
	 * Registers for action events and registers the new PS as persistent transaction state, so
	 * later recoveries hand it back through recoveryEvent.
	 */
	public PplAuthorization() {
		Action.addEventListener(this);
		status = new PS();
		Transaction.subscribePersistent(this, status);
	}
	
	/**
	 * Adopts the recovered PS; any other object is only logged, and the current status stays in
	 * place.
	 */
	@Override
	public void recoveryEvent(Object object) {
		if (object instanceof PS) {
			this.status = (PS) object;
		} else {
			Log.group(getClass()).error("Cannot recover from transaction event");
		}
	}

	private void clearRef() {
		referencias.clear();
	}
	
	private void addRef(FiscalLayoutReference ref) {
		referencias.add(ref);
	}
	
	public Date getOriginalDate() {
		return status.dateOriginal;
	}
	
	/**
	 * Picks the document type, rebuilds the amounts and the message, then either asks the operator
	 * for a folio in manual mode or sends the message to the service. When saveData is true, a
	 * successful reply stores the folio and can hand the PDF417 payload to the fiscal printer.
	 * Every failure, including an exception, publishes PPL_AUTHORIZATION_FAILED and clears
	 * authorization. Manual mode returns response true even when the entry fails or throws, with
	 * folio 0.
	 */
	public Response authorize(RunTime runtime, Tender [] tenders, boolean forceGuiDespacho, boolean saveData) {
		Log.group(getClass()).info("PPL::Authorize");
		if (PplConfiguration.enabled) {
			try {
				// forceGuiDespacho overrides the derived type with 52, the same code
				// getTipoDocumento returns for action-code-4 item orders.
				tipoDoc = forceGuiDespacho?52:getTipoDocumento();
                Log.group(getClass()).info("PPL::Code: " + runtime.transaction.getActionCode());
                Log.group(getClass()).info("PPL::SubCode: " + runtime.transaction.getSubCode());
                Log.group(getClass()).info("PPL::AnyVoid: " + runtime.transaction.isAnyVoidTransaction());
                Log.group(getClass()).info("PPL::AnySale: " + runtime.transaction.isAnySaleTransaction());
                Log.group(getClass()).info("PPL::Parcial: " + runtime.transaction.isCreditNoteReferenced());
                Log.group(getClass()).info("PPL::GuiaDespacho: " + runtime.transaction.isItemOrder());
                Log.group(getClass()).info("PPL::Resuming: " + status.resuming);
                Log.group(getClass()).info("PPL::NotaDebito: " + status.isNotaDebito);
                Log.group(getClass()).info("PPL::CodeOriginal: " + status.codeOriginal);
                Log.group(getClass()).info("PPL::IsBoleta: " + isBoleta());
				Log.group(getClass()).info("PPL::TipoDocumento: " + tipoDoc);
				Log.group(getClass()).info("PPL::ManualMode: " + PplConfiguration.manualMode);
				// Drops references from an earlier attempt before create adds new ones, so a
				// retried authorization does not duplicate them.
				clearRef();
				// Must run before create and saveData, which both read TransactionAmounts.get();
				// the class name comes from configuration.
				TransactionAmounts.create(PplConfiguration.transactionAmountsClassName);
                // Item orders with DTE GD disabled are approved without contacting the service: no
                // folio is issued and authorization stays null.
                if (runtime.transaction.isItemOrder() && !PplConfiguration.dteGDEnabled) {
                    authorization = null;
                    Log.group(getClass()).info("PPL::GD Disabled");
                    return new Response(true, null, 0);
                }
                
				// Built even in manual mode, so create still fills the net totals and references
				// that writeIDC and getRef read, though nothing is sent there.
				PplMessage pplMessage = create(runtime, tipoDoc, TransactionAmounts.get());
                
				if (PplConfiguration.manualMode) {
					// The folio is read from a configured data entry under the key FOLIO; a
					// non-numeric value throws inside the try, is logged and ends in response true
					// with folio 0.
					DataEntry dataEntry = runtime.dataEntryMgr.getDataEntry(PplConfiguration.manualModeDataEntry);
					if (dataEntry != null) {
						try {
                            Item item = Item.create();
							if (dataEntry.execute(item)) {
								long f = Long.parseLong (item.getDataEntry("FOLIO"));
								saveData(runtime, f);
                                // A positive manualModeValidation number triggers that validation
                                // after the folio is saved.
                                if (PplConfiguration.manualModeValidation > 0)
                                    runtime.validationMgr.addSingleValidation(PplConfiguration.manualModeValidation, Item.create(), false, 0, true);
								return new Response(true, null, f);
							}
						} catch (Exception e) {
							Log.stackTrace(Level.ERROR, getClass(), e);
						}
					} else {
						runtime.panel.clearLink("ERROR DE CONFIGURACION", 1);
					}
					return new Response(true, null, 0);
				}
				String rta = protocol.send(pplMessage);
				String errorMessage = "Boleta Electronica Fuera de Linea";
				
				// A null reply skips parsing and ends in the failure path with the default offline
				// text.
				if (rta != null) {
					authorization = PplMessage.createGenerarBoletaResponse(rta);					
					if (authorization != null) {
						Log.group(getClass()).info("PPL::Response Status = " + authorization.getStatus() + ":" + 
								authorization.getError() + " " +
								authorization.getMessage());
						// Only error 0 together with status 0 counts as success; any other pair
						// replaces the offline text with the service message and falls through to
						// the failure path.
						if (authorization.getError() == 0 && authorization.getStatus() == 0) {
                            if (saveData) {
                                saveData(runtime, authorization.getFolio());
                                if (PplConfiguration.printPdf417) {
                                    String pdf417 = authorization.getPdf417();
                                    // Each line feed and carriage return in the payload becomes a
                                    // space, e.g. "A\r\nB" becomes "A  B".
                                    if (PplConfiguration.replaceCRLFinPDF) {
                                        pdf417 = pdf417.replaceAll("\\n", " ");
                                        pdf417 = pdf417.replaceAll("\\r", " ");
                                    }
                                    Fiscal.getInstance().setBarcode(PplConfiguration.printBarcodeHeight, PplConfiguration.printBarcodeWidth,
                                    pdf417,
                                    isBoleta() ? PplConfiguration.barCodeTextBoleta : PplConfiguration.barCodeText);
                                    
                                    Log.group(getClass()).info("PPL::PDF 417 = " + pdf417);
                                }
                            }
							return new Response(true, errorMessage, authorization.getFolio());
						} else {
							errorMessage = authorization.getMessage();
						}
					}
				}

				// automaticMode shows the message on the display title line; otherwise it goes to
				// the panel through clearLink.
				if (PplConfiguration.automaticMode) {
					runtime.displayDisplayLineTitle(errorMessage);
				} else {
					runtime.panel.clearLink(errorMessage, 1);
				}
				
				Action.publishEvent(this, ActionEventCla.PPL_AUTHORIZATION_FAILED, errorMessage, runtime);
				authorization = null;
				return new Response(false, errorMessage, 0);
			} catch (Exception e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
				Action.publishEvent(this, ActionEventCla.PPL_AUTHORIZATION_FAILED, (Object)e, runtime);
				authorization = null;
				return new Response(false, null, 0);
			}
		} else {
			authorization = null;
			Log.group(getClass()).info("PPL::Disabled");
			return new Response(true, null, 0);
		}
	}

	/**
	 * Stores the folio in the field, through runtime.savePos and as data entries, together with
	 * the amounts from TransactionAmounts, so TransactionAmounts.create must already have run. Net
	 * is total minus IVA minus additional taxes, e.g. total 1190, IVA 190 and additional 0 give
	 * DTENET 1000.
	 */
	private void saveData(RunTime runtime, long folioNumber) {
		folio = folioNumber;

		runtime.savePos(3, folio);

        Fiscal.getInstance().setPOSID();
		
		runtime.transaction.addDataEntryValue(new InputResult ("FOLIO", Long.toString(folio)));
		runtime.transaction.addDataEntryValue(new InputResult ("DTEDOC", "" + tipoDoc));
		long exento = TransactionAmounts.get().getMontoExento();
		long iva = TransactionAmounts.get().getMontoIva();
        long adicionales = TransactionAmounts.get().getMontoAdicional();
		long total = TransactionAmounts.get().getTotal();
		long neto = total - iva - adicionales;
		runtime.transaction.addDataEntryValue(new InputResult ("DTENET", "" + neto));
		runtime.transaction.addDataEntryValue(new InputResult ("DTEEXE", "" + exento));
		runtime.transaction.addDataEntryValue(new InputResult ("DTEIVA", "" + iva));

		// With saveFolioInJournal the folio is also printed to the journal.
		if (PplConfiguration.saveFolioInJournal) {
			RunTime.get().printJournal("FOLIO: " + folioNumber);
		}
	}
	
	/**
	 * Runs at END_TRANSACTION and writes the tax breakdown as data entries. It acts only when PPL
	 * is enabled and either a reply is stored or manual mode has amounts. Voids get NCTDOC and
	 * NCTFOL, debit notes NDTDOC and NDTFOL from the persisted original, and a void takes
	 * precedence over a debit note.
	 */
	private void writeIDC(RunTime runtime) {
		if (PplConfiguration.enabled && (authorization != null || (PplConfiguration.manualMode && TransactionAmounts.get() != null))) {
			if (runtime.transaction.isAnyVoidTransaction()) {
				runtime.transaction.addDataEntryValue(new InputResult ("NCTDOC", "" + status.dteOriginal));
				runtime.transaction.addDataEntryValue(new InputResult ("NCTFOL", "" + status.folioOriginal));
			} else if (runtime.transaction.isDebitNote()) {
				runtime.transaction.addDataEntryValue(new InputResult ("NDTDOC", "" + status.dteOriginal));
				runtime.transaction.addDataEntryValue(new InputResult ("NDTFOL", "" + status.folioOriginal));
			}
			ITransactionAmounts trx = TransactionAmounts.get();
			runtime.transaction.addDataEntryValue(new InputResult ("DTENTT", "" + netTotal));
			runtime.transaction.addDataEntryValue(new InputResult ("DTEDSC", "" + netDiscount));
			runtime.transaction.addDataEntryValue(new InputResult ("DTENTA", "" + netTaxable));
			// Absolute values are written, so a negative base or tax is recorded by its magnitude;
			// a zero base VAT is left out.
			long baseVat = Math.abs(trx.getBaseVat());
			if (baseVat != 0)
				runtime.transaction.addDataEntryValue(new InputResult ("DTEAFE", "" + baseVat));
			// Six loops, one per additional-tax slot 1 to 6, each adding a record for every tax
			// index with a nonzero amount. The value is the base, a space, the index and the
			// amount, each passed through Mask.applyNumericMask with the shown patterns, so one
			// transaction can hold several DTEIA1 to DTEIA6 records.
			for (int taxCode=0; taxCode<trx.getAdditionalTaxSize(); taxCode++) {
				long amount = Math.abs(trx.getAdditionalTaxes1(taxCode));
				if (amount>0)
					runtime.transaction.addDataEntryValue(new InputResult ("DTEIA1", "" + Mask.applyNumericMask(trx.getBaseAdditionalTaxes1(taxCode), "9999999999") + " " + Mask.applyNumericMask(taxCode, "00") + Mask.applyNumericMask(amount, "9999999999")));
			}
			for (int taxCode=0; taxCode<trx.getAdditionalTaxSize(); taxCode++) {
				long amount = Math.abs(trx.getAdditionalTaxes2(taxCode));
				if (amount>0)
					runtime.transaction.addDataEntryValue(new InputResult ("DTEIA2", "" + Mask.applyNumericMask(trx.getBaseAdditionalTaxes2(taxCode), "9999999999") + " " + Mask.applyNumericMask(taxCode, "00") + Mask.applyNumericMask(amount, "9999999999")));
			}
			for (int taxCode=0; taxCode<trx.getAdditionalTaxSize(); taxCode++) {
				long amount = Math.abs(trx.getAdditionalTaxes3(taxCode));
				if (amount>0)
					runtime.transaction.addDataEntryValue(new InputResult ("DTEIA3", "" + Mask.applyNumericMask(trx.getBaseAdditionalTaxes3(taxCode), "9999999999") + " " + Mask.applyNumericMask(taxCode, "00") + Mask.applyNumericMask(amount, "9999999999")));
			}
			for (int taxCode=0; taxCode<trx.getAdditionalTaxSize(); taxCode++) {
				long amount = Math.abs(trx.getAdditionalTaxes4(taxCode));
				if (amount>0)
					runtime.transaction.addDataEntryValue(new InputResult ("DTEIA4", "" + Mask.applyNumericMask(trx.getBaseAdditionalTaxes4(taxCode), "9999999999") + " " + Mask.applyNumericMask(taxCode, "00") + Mask.applyNumericMask(amount, "9999999999")));
			}
			for (int taxCode=0; taxCode<trx.getAdditionalTaxSize(); taxCode++) {
				long amount = Math.abs(trx.getAdditionalTaxes5(taxCode));
				if (amount>0)
					runtime.transaction.addDataEntryValue(new InputResult ("DTEIA5", "" + Mask.applyNumericMask(trx.getBaseAdditionalTaxes5(taxCode), "9999999999") + " " + Mask.applyNumericMask(taxCode, "00") + Mask.applyNumericMask(amount, "9999999999")));
			}
			for (int taxCode=0; taxCode<trx.getAdditionalTaxSize(); taxCode++) {
				long amount = Math.abs(trx.getAdditionalTaxes6(taxCode));
				if (amount>0)
					runtime.transaction.addDataEntryValue(new InputResult ("DTEIA6", "" + Mask.applyNumericMask(trx.getBaseAdditionalTaxes6(taxCode), "9999999999") + " " + Mask.applyNumericMask(taxCode, "00") + Mask.applyNumericMask(amount, "9999999999")));
			}
		}	else if (PplConfiguration.enabled) {
                }
	}
	
	/**
	 * Assembles the PplFormat in order: header, taxes for non-boletas, items with their discounts,
	 * deposits, optional subtotal, sponsor discounts, then global, customer and vale de cambio
	 * discounts, the custom section, references, item-order references for invoices, trailer lines
	 * and post-trailer lines. Each call also resets and refills the running discount totals, the
	 * net totals and referencias.
	 */
	private PplMessage create(RunTime runtime, int tipoDoc, ITransactionAmounts trx) {
		PplFormat format = new PplFormat();
		subTotalNewCalcDiscount = 0;
		totalNewCalcDiscount = 0;
		PplFmtHeader header = new PplFmtHeader();
		header.set(tipoDoc, PplConfiguration.tipoIva, trx, boletaEmail);
		format.add(header);
		// Tax records go only into non-boleta documents. Each nonzero additional tax index
		// contributes its PPL code and its rate times ten, e.g. rate 18 is sent as 180.
		if (!isBoleta()) {
            Map<Integer, TaxGroupByPPL> taxGroupByPplTaxCode = new HashMap<Integer, TaxGroupByPPL>();
            
			for (int ind=0; ind<trx.getAdditionalTaxSize(); ind++) {
				if (trx.getAdditionalTaxes(ind) != 0) {
					int rate = runtime.getAdditionalTaxRate(ind) * 10;
					int taxCode = PplConfiguration.getPplTaxCode(ind);
                    
                    // With grouping, indexes mapped to the same PPL code merge, e.g. two indexes
                    // with amounts 100 and 50 on one code emit a single record of 150 at the first
                    // index's rate; HashMap iteration decides the record order.
                    if (PplConfiguration.groupByPplTaxCode) {
                        long valor = trx.getAdditionalTaxes(ind);
                        TaxGroupByPPL oldValue = taxGroupByPplTaxCode.get(taxCode);
                        if (oldValue != null) {
                            oldValue.sumValor(valor);
                        } else {
                            taxGroupByPplTaxCode.put(taxCode, new TaxGroupByPPL(rate, valor));
                        }
                    } else {
                        format.add(new PplFmtImpuesto().add(taxCode, rate, trx.getAdditionalTaxes(ind)));
                    }
				}
			}
            
            if (PplConfiguration.groupByPplTaxCode) {
                for (int taxCode : taxGroupByPplTaxCode.keySet()) {
                    TaxGroupByPPL tax = taxGroupByPplTaxCode.get(taxCode);
                    format.add(new PplFmtImpuesto().add(taxCode, tax.getItemTax(), tax.getValor()));
                }
            }
		}
		List items = runtime.transaction.getCleanItems("PplAuthorization.create");
		// discount lines share one running index across item, sponsor and global discounts
		int endIndex = 0;
		// Item line numbers start at 1 and carry on from items into deposits.
		int itemIndex = 0;
		// Separate counter for the per-item DTI discount totals.
		int totalDiscountItemIndex = 0;
		for (int i=0; i<items.size(); i++) {
			Item itm = (Item)items.get(i);
			// When deposits are configured as item voids every item is sent here and the deposit
			// loop below is skipped; otherwise deposit items and original deposit refunds are
			// skipped here and sent after the loop from itemMgr.getDeposits.
			if (runtime.depositRefundGroupMgr.isConfigDepositRefundAsItemVoid() ||
				(!itm.isDeposit() && !itm.isOriginalDepositRefund())) {
				Reward []rewards = runtime.dp.getItemDiscountRewards(itm, true, true, true);
				PplFmtItem item = new PplFmtItem();
				PplFmtItem pplFmtItem = item.add(++itemIndex, itm, isBoleta(), rewards);
				format.add(pplFmtItem);
				subTotalNewCalcDiscount += pplFmtItem.getSubTotalNewCalcDiscount();
				long totalItemDiscount = 0;
				// At item level the flag is 0 for taxable and 1 for other items; the global
				// discounts below use isExento instead.
				int indModInv = itm.isTaxable()?0:1;
				for (int k=0; k<rewards.length; k++) {
					long discount = 0;
					// Boletas take the extended reward amount, other documents the base that
					// TransactionAmounts computes for this item and promotion.
					if (isBoleta()) {
						discount = rewards[k].getExtendedRewardAmount();
					} else {
						discount = TransactionAmounts.get().getDiscountBase(itm, rewards[k].getPromotionCode());
					}
					// Under useNewCalcDiscount no per-item discount records are sent, yet the
					// amounts still count toward totalNewCalcDiscount; non-printable rewards are
					// summed but never emitted.
					if (!PplConfiguration.useNewCalcDiscount && discount!=0 && rewards[k].isPrintable()) {
						PplFmtDescuento descuento = new PplFmtDescuento();
						format.add(descuento.add(++endIndex, indModInv, true, rewards[k].getPromotionDescription(), false, discount, true));
					}
					totalItemDiscount += discount;
				}
				if (!PplConfiguration.useNewCalcDiscount && totalItemDiscount != 0 && PplConfiguration.sendDiscountElements) {
					PplFmtTotalDescuento descuento = new PplFmtTotalDescuento();
					format.add(descuento.add("DTI", ++totalDiscountItemIndex, indModInv, true, PplConfiguration.totalDiscountItemDescription, false, totalItemDiscount));
				}
				totalNewCalcDiscount += Math.abs(totalItemDiscount);
			}
		}
		if (!runtime.depositRefundGroupMgr.isConfigDepositRefundAsItemVoid()) {
			List deposits = runtime.itemMgr.getDeposits();
			for (int k=0; k<deposits.size(); k++) {
				Item deposit = (Item)deposits.get(k);
                PplFmtItem item = new PplFmtItem();
				PplFmtItem pplFmtItem = item.add(++itemIndex, deposit, isBoleta(), null);
                format.add(pplFmtItem);
				subTotalNewCalcDiscount += pplFmtItem.getSubTotalNewCalcDiscount();
			}
		}
        
        // Version 52 and later add a SUBTOTAL record: the summed item subtotals under
        // useNewCalcDiscount, otherwise the transaction amount.
        if (PplConfiguration.version >= 52) {
            long subtotal = 0;
            if (PplConfiguration.useNewCalcDiscount) {
                subtotal = subTotalNewCalcDiscount;
            } else {
                subtotal = runtime.transaction.getAmt();
            }
            format.add(new PplFmtSubTotal().add("SUBTOTAL", subtotal));
        }
        
		long totalDiscount = 0;
		int indModInv = isExento() ? 1 : 0;
		// Sponsor discounts use the prorated amount on boletas; nonzero ones are numbered after
		// the item discounts and closed with one DTF total when configured.
		Reward [] rewards = runtime.dp.getSponsorReward(true);
		for (int k=0; k<rewards.length; k++) {
			long discount = 0;
			if (isBoleta()) {
				discount = DPMgr.getInstance().getExtendedProratedRewardAmount(rewards[k]);
			} else {
				discount = TransactionAmounts.get().getRewardBase(rewards[k].getPromotionCode());
			}
			if (discount != 0) {
				PplFmtDescuento descuento = new PplFmtDescuento();
				format.add(descuento.add(++endIndex, indModInv, true, rewards[k].getPromotionDescription(), false, discount, false));
				totalDiscount += Math.abs(discount);
			}
		}
		if (!PplConfiguration.useNewCalcDiscount && totalDiscount != 0 && PplConfiguration.sendDiscountElements) {
			format.add (new PplFmtTotalDescuento().add("DTF", 1, indModInv, true, PplConfiguration.totalDiscountGlobalItemDescription, false, totalDiscount));
		}
		totalNewCalcDiscount += Math.abs(totalDiscount);
		
		// totalDiscount restarts here, and global rewards, the customer discount and vale de
		// cambio amounts are summed together into a single DTT total.
		rewards = runtime.dp.getGlobalDiscountRewards (false, true);
		totalDiscount = 0;
		for (int k=0; k<rewards.length; k++) {
			long discount = 0;
			if (isBoleta()) {
				discount = rewards[k].getExtendedRewardAmount();
			} else {
				discount = TransactionAmounts.get().getRewardBase(rewards[k].getPromotionCode());
			}			
			if (discount != 0) {
				PplFmtDescuento descuento = new PplFmtDescuento();
				format.add(descuento.add(++endIndex, indModInv, true, rewards[k].getPromotionDescription(), false, discount, false));
				totalDiscount += Math.abs(discount);
			}
		}
		// getTotalDiscount(8) only decides whether a customer discount exists for non-boletas,
		// which then replace the amount with the client base from TransactionAmounts.
		long cliente = Math.abs(runtime.dp.getTotalDiscount(8));
		if (cliente>0) {
			if (!isBoleta()) {
				cliente = TransactionAmounts.get().getClienteBase();
			}
			PplFmtDescuento descuento = new PplFmtDescuento();
			format.add(descuento.add(++endIndex, indModInv, true, runtime.dp.getDiscountText(4, 8), false, cliente, false));
			totalDiscount += Math.abs(cliente);
		}
		// Stays empty when no handler is configured.
		List valeCambioList = new ArrayList ();
		if (PplConfiguration.handler != null) {
			valeCambioList = PplConfiguration.handler.getValeCambioUsedList();
		}
		for (int k=0; k<valeCambioList.size(); k++) {
			IValeCambio vale = (IValeCambio)valeCambioList.get(k);
			PplFmtDescuento descuento = new PplFmtDescuento();
			format.add(descuento.add(++endIndex, indModInv, true, "VALE DE CAMBIO " + vale.getNumber(), false, vale.getTotal(), false));
			totalDiscount += Math.abs(vale.getTotal());
		}
		if (!PplConfiguration.useNewCalcDiscount && totalDiscount != 0 && PplConfiguration.sendDiscountElements) {
			format.add (new PplFmtTotalDescuento().add("DTT", 1, indModInv, true, PplConfiguration.totalDiscountDescription, false, totalDiscount));
		}
		totalNewCalcDiscount += Math.abs(totalDiscount);
		PplFmtPersonalizado tran = new PplFmtPersonalizado();
		String rut = runtime.transaction.getDataEntry (DE_TOURIST_RUT);
		String docType = runtime.transaction.getDataEntry (DE_DOCUMENT_TYPE);
		String docNbr = runtime.transaction.getDataEntry (DE_DOCUMENT_NUMBER);
		
		// A non-empty tourist RUT sets tipoFactura to 1; a non-numeric document type makes
		// Long.parseLong throw, which authorize reports as a failure; a missing document number
		// becomes "0".
		Long tipoFactura = (rut != null &&  !rut.isEmpty()) ? 1L : 0L;
		Long tipoDocumento = (docType != null &&  !docType.isEmpty()) ? Long.parseLong(docType) : 0L;
		String nroDocumento = (docNbr != null &&  !docNbr.isEmpty()) ? docNbr : "0";
		
		tran.set(isBoleta(), PplConfiguration.rutEmisor, PplConfiguration.razonSocialEmisor,
				PplConfiguration.tipoIva,
				PplConfiguration.nombreSucursal,
				runtime.terminal.getEmployeeName(),
				runtime.terminal.getTransactionNumber(),
				runtime.terminal.getSto_nbr(),
				runtime.terminal.getTerminalNumber(),
				runtime.terminal.getCkr_nbr(),
				runtime.terminal.getTime(),
				runtime.transaction.getActionCode(),
				Math.abs(trx.getMontoNeto() + trx.getMontoExento()),
				runtime.transaction.getDataEntry (DE_CODIGO_CLIENTE),
				runtime.transaction.getDataEntry (DE_COND_PAGO),
				tipoFactura,
				tipoDocumento,
				nroDocumento);
		format.add(tran);
		PplFmtReference ref = new PplFmtReference();
        String ncMotivo = null;
        // Only under useNewCalcDiscount is the NCMOTI entry passed to the references, trimmed, and
        // a blank one stays null.
        if (PplConfiguration.useNewCalcDiscount) {
            String reason = runtime.transaction.getDataEntry("NCMOTI");
            if (reason != null && reason.trim().length() > 0) {
                ncMotivo = reason.trim();
            }
        }
		// The original-document reference is added for voids and debit notes whose original is
		// known. The indicator is 2 for partial and 1 otherwise, e.g. a partial return of folio
		// 1234 sends folio 1234 with indicator 2.
		if ((runtime.transaction.isAnyVoidTransaction() || status.isNotaDebito) && status.resuming) {
			ref.add (status.folioOriginal, status.boletaOriginal, status.dateOriginal, (status.parcial ? 2 : 1), status.codeOriginal, status.isNotaDebito, status.dteOriginal, ncMotivo);
			FiscalLayoutReference r = new FiscalLayoutReference();
			r.folio = status.folioOriginal;
			r.boleta = status.boletaOriginal;
			r.tipoDocumento = ref.getTipoDocumentoReference();
			r.motivo = ref.getMotivo();
			r.date = status.dateOriginal;
			addRef(r);
		} 
		
		// Delivery voids use the values set from outside: a null or non-numeric number becomes 0
		// and a null or unparsable yyMMdd date becomes null, both without any error.
		if (runtime.transaction.isAnyVoidTransaction() && status.delivery) {
			int nroBoletaOriginalInt = 0;
			try {
				nroBoletaOriginalInt = Integer.parseInt(nroBoletaOriginal.trim());
			} catch (Exception e) {}
			Date fechaOriginalDate = null;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
			try {
				fechaOriginalDate = dateFormat.parse(fechaOriginal);
			} catch (Exception e) {}
			
			ref.add(tipoCompOriginal, nroBoletaOriginalInt, fechaOriginalDate, indicadorParcialTotal, ncMotivo);
			
			FiscalLayoutReference r = new FiscalLayoutReference();
			r.folio = nroBoletaOriginalInt;
			r.boleta = nroBoletaOriginalInt;
			r.tipoDocumento = ref.getTipoDocumentoReference();
			r.motivo = ref.getMotivo();
			r.date = fechaOriginalDate;
			addRef(r);
		}
		
		// Vale de cambio references are added only on non-voids; they carry no date and leave the
		// boleta field at 0.
		if (!runtime.transaction.isAnyVoidTransaction() && PplConfiguration.handler != null) {
			valeCambioList = PplConfiguration.handler.getValeCambioUsedList();
			for (int k=0; k<valeCambioList.size(); k++) {
				IValeCambio vale = (IValeCambio)valeCambioList.get(k);
				int razon = vale.getItemReasonCode();
				ref.addValeCambio (vale.getReferenceCode(), null, razon);
				FiscalLayoutReference r = new FiscalLayoutReference();
				r.folio = vale.getReferenceCode();
				r.tipoDocumento = ref.getTipoDocumentoReference();
				r.motivo = ref.getMotivo();
				r.date = null;
				addRef(r);
			}
		}
		// The reference block is sent only when at least one reference was added.
		if (ref.getSize() > 0) 
			format.add(ref);
	   	PplFmtOtherReference otherRef = null;
		int indexItemOrder = 1;
		// Invoiced item orders first get a purchase-order reference from NROOC, or from the
		// configured default when NROOC is blank; no reference is added if both are blank.
		if (runtime.transaction.isInvoiceItemOrder()) {
			String nroComprobante = runtime.transaction.getDataEntry("NROOC");
			if (nroComprobante == null || nroComprobante.trim().length() <= 0) {
				nroComprobante = PplConfiguration.nroComprobanteDefault;
			}
			if (nroComprobante != null && nroComprobante.trim().length() > 0) {
				otherRef = new PplFmtOtherReference();
				otherRef.addNroOrdenCompra(indexItemOrder++, nroComprobante);
				format.add(otherRef);
			}
			// Item order numbers are joined with commas after "GD No. ", and the text is flushed
			// into a new reference when appending the next number would pass 89 characters. E.g.
			// with "GD No. 1,2" (10 characters), adding 3 checks "GD No. 1,23", length 11.
			String text = "GD No. ";
			boolean first = true;
			otherRef = new PplFmtOtherReference();
			if (PplConfiguration.handler != null) {
				for (int index=0; index<PplConfiguration.handler.getItemOrderList().size(); index++) {
					ItemOrderRef refItemOrder = PplConfiguration.handler.getItemOrderList().get(index);
					if ((text + refItemOrder.getItemOrderNumber()).length() > 89) { 
						otherRef.addItenOrder(indexItemOrder++, text);
						format.add(otherRef);
						text = "GD No. ";
						otherRef = new PplFmtOtherReference();
						first = true;
					}
					if (!first)
						text = text + ",";
					first = false;
					text = text + refItemOrder.getItemOrderNumber();
				}
			}
			// The last group is sent only if at least one number was appended to it.
			if (text.length() > "GD No. ".length()) {
				otherRef.addItenOrder(indexItemOrder++, text);
				format.add(otherRef);
			}
		}
		// Under useNewCalcDiscount the trailer lists each tender, rounding, donation, change and,
		// for some types, totals, numbered from 1.
		if (PplConfiguration.useNewCalcDiscount) {
			int idLinea = 1;
			format.add(new PplFmtTrailerLine().add(idLinea++, "FORMA DE PAGO:"));
			long donation = 0;
			long totalTenders = 0;
			String codigoCheque = null;
			String line = null;
			long rounding = 0;
			List<Tender> tenders = runtime.transaction.getTenders();
			for (int i=0; i<tenders.size(); i++) {
				Tender tender = tenders.get(i);
				String medioPagoText = Tender.getTenderName(tender.getTenderCode()); 
				line =subtotalLine(medioPagoText, tender.getAmt() + tender.getDonation());
				format.add(new PplFmtTrailerLine().add(idLinea++, line));
				// donation keeps the value of the last tender with a positive donation.
				if (tender.getDonation() > 0)
					donation = tender.getDonation();
				totalTenders += tender.getAmt() + tender.getDonation();
				String codAutori = tender.getDataEntry("AUTORI");
				if (codAutori != null && codAutori.trim().length() > 0) {
					codigoCheque = codAutori.trim();
				}
				rounding += tender.getTenderRounding() + tender.getTenderInternalRounding();
			}
			if (rounding != 0) {
				// Rounding is shown with the opposite sign, e.g. a rounding of 3 prints as -3 and
				// -3 prints as 3.
				line = subtotalLine(PplConfiguration.redondeoTitulo, rounding, rounding > 0 ? -1 : 1);
				format.add(new PplFmtTrailerLine().add(idLinea++, line));
			}
			if (donation > 0) {
				line = subtotalLine("DONACION", donation);
				format.add(new PplFmtTrailerLine().add(idLinea++, line));
			}
			format.add(new PplFmtTrailerLine().add(idLinea++, " "));
			// Change is |total - tenders| - donation + rounding, e.g. total 1000 paid with 2000
			// and no donation or rounding gives 1000.
			long vuelto = Math.abs(runtime.transaction.getTotalTransaction() - totalTenders) - donation + rounding;
			line = subtotalLine ("VUELTO", vuelto);
			format.add(new PplFmtTrailerLine().add(idLinea++, line));
			format.add(new PplFmtTrailerLine().add(idLinea++, " "));

			// For boletas and types 33 and 34 the trailer also shows total discount, article count
			// and the last non-blank AUTORI value found among the tenders.
			if (isBoleta() || tipoDoc == 33 || tipoDoc == 34) {
				line = subtotalLine ("TOTAL DESCUENTO", totalNewCalcDiscount);
				format.add(new PplFmtTrailerLine().add(idLinea++, line));
				format.add(new PplFmtTrailerLine().add(idLinea++, "TOTAL ARTICULOS = " + runtime.transaction.getItemsCount()));
				if (codigoCheque != null) {
					format.add(new PplFmtTrailerLine().add(idLinea++, "AUTORIZACION CHEQUE: " + codigoCheque));
				}
			}
			format.add(new PplFmtTrailerLine().add(idLinea++, " "));
		} else {
			if (PplConfiguration.tendersToPlat) {
				int idLinea = 1;
				long donation = 0;
				long totalTenders = 0;
				long rounding = 0;
				String line = null;
				List<Tender> tenders = runtime.transaction.getTenders();
				for (int i=0; i<tenders.size(); i++) {
					Tender tender = tenders.get(i);
					String medioPagoText = Tender.getTenderName(tender.getTenderCode()); 
					line =subtotalLine(medioPagoText, tender.getAmt() + tender.getDonation());
					format.add(new PplFmtTrailerLine().add(idLinea++, line));
					if (tender.getDonation() > 0)
						donation = tender.getDonation();
					totalTenders += tender.getAmt() + tender.getDonation();
					rounding += tender.getTenderRounding() + tender.getTenderInternalRounding();
				}
				if (rounding != 0) {
					line = subtotalLine(PplConfiguration.redondeoTitulo, rounding, rounding > 0 ? -1 : 1);
					format.add(new PplFmtTrailerLine().add(idLinea++, line));
				}
				if (donation > 0) {
					line = subtotalLine("DONACION", donation);
					format.add(new PplFmtTrailerLine().add(idLinea++, line));
				}
				// In this branch change is |total - tenders - rounding| - donation.
				long vuelto = Math.abs(runtime.transaction.getTotalTransaction() - totalTenders - rounding) - donation;
				line = subtotalLine ("VUELTO", vuelto);
				format.add(new PplFmtTrailerLine().add(idLinea++, line));
				format.add(new PplFmtTrailerLine().add(idLinea++, " "));
				format.add(new PplFmtTrailerLine().add(idLinea++, "TOTAL ARTICULOS = " + runtime.transaction.getItemsCount()));
			}
			// Validation lines are numbered from 1 on their own, apart from the tender lines
			// above.
			String[] lines = runtime.validationMgr.getValidationLines(1, 2, 1);
			int idLinea = 1;
			for (int j=0; j<lines.length; j++) {
				String line = lines[j] != null ? lines[j].trim() : "";
				format.add(new PplFmtTrailerLine().add(idLinea++, line));
			}
			if (Fiscal.getInstance().getTrailerLinesPre().length() > 0) {
				// ESC sequences and pipe characters are removed and the text is split on
				// semicolons, one trailer line per piece, e.g. "A;|B" gives lines A and B.
				String[] trailerLines = Fiscal.eliminateESCSequences(Fiscal.getInstance().getTrailerLinesPre()).replaceAll("\\|","").split(";");
				for (int index=0; index<trailerLines.length; index++) {
					String line = trailerLines[index] != null ? trailerLines[index].trim() : "";
					format.add(new PplFmtTrailerLine().add(idLinea++, line));
				}
			}
		}
		addCedibleLines = false;
		if (Fiscal.getInstance().getTrailerLinesPost().length() > 0) {
			String[] trailerLines = Fiscal.eliminateESCSequences(Fiscal.getInstance().getTrailerLinesPost()).replaceAll("\\|","").split(";");
			for (int index=0; index<trailerLines.length; index++) {
				String line = trailerLines[index] != null ? trailerLines[index].trim() : "";
				format.add(new PplFmtTrailerLinePost().add(index+1, line));
			}
		}
		addCedibleLines = true;
        // Captured after the message is built, so values set through setNetTotal, setNetTaxable
        // and setNetDiscount before authorize are overwritten here.
        netTotal = TransactionAmounts.get().getNetTotal();
        netTaxable = TransactionAmounts.get().getMontoTaxable();
        netDiscount = TransactionAmounts.get().getNetGlobalDiscount();
		return PplMessage.createGenerarBoleta(PplConfiguration.trainingMode, tipoDoc, format);
	}
	
	/**
	 * Clears the reply and the email so nothing carries over from the previous transaction.
	 */
	private boolean beginTransaction() {
		authorization = null;
		boletaEmail = null;
		return true;
	}
	
	/**
	 * delivery is cleared too, so setDelivery has to be called again for each transaction.
	 */
	private void initStatus() {
		status.resuming = false;
		status.dateOriginal = null;
		status.folioOriginal = 0;
		status.codeOriginal = 0;
		status.isNotaDebito = false;
		status.boletaOriginal = 0;
		status.canceled = false;
		status.delivery = false;
        status.dteOriginal = 0;
        status.ncDteOriginal = 0;
	}
	
	/**
	 * Annuls the issued folio when a reply is stored. useNewCalcDiscount selects the form that
	 * takes the issuer RUT minus its last two characters, e.g. "76123456-7" becomes "76123456".
	 * The canceled flag is set whatever the reply, so endTransaction will not confirm.
	 */
	private boolean cancelTransaction() {
		if (authorization != null && PplConfiguration.enabled) {
			boolean trainingMode = PplConfiguration.trainingMode;
			PplMessage message;
			if (PplConfiguration.useNewCalcDiscount) {
				String rut = PplConfiguration.rutEmisor.substring(0, PplConfiguration.rutEmisor.length() - 2);
				message = PplMessage.createAnularTransaccionMontserrat (trainingMode, rut, tipoDoc, authorization.getFolio());
			} else {
				message = PplMessage.createAnularTransaccion (trainingMode, tipoDoc, authorization.getFolio(), 0); 
			}
			String rta = protocol.send(message);
            if (rta != null) {
            	PplMessage response = PplMessage.createAnulacionTransaccionResponse(rta);
            	Log.group(getClass()).info("PPL::Anulacion Response Status = " + response.getStatus() + ":" + response.getError() + " " + response.getMessage());
            } else {
                Log.group(getClass()).info("PPL::Error cancel");
            }
            status.canceled = true;
		}
		return true;
	}
	
	/**
	 * On commit, clears the references and confirms the folio unless it was annulled; replies and
	 * null replies are only logged, and it returns true in every case.
	 */
	private boolean endTransaction() {
		if (authorization != null && PplConfiguration.enabled) {
			clearRef();
			if (!status.canceled) {
				PplMessage message = PplMessage.createConfirmarBoleta (PplConfiguration.trainingMode, PplConfiguration.rutEmisor.substring(0, PplConfiguration.rutEmisor.length() - 2), tipoDoc, authorization.getFolio());
				String rta = protocol.send(message);
                if (rta != null) {
                	PplMessage response = PplMessage.createConfirmacionBoletaResponse(rta);
                	Log.group(getClass()).info("PPL::Confirmacion Response Status = " + response.getStatus() + ":" + response.getError() + " " + response.getMessage());
                } else {
                    Log.group(getClass()).info("PPL::Error confirm");
                }                
			}
		}
		return true;
	}
	
	/**
	 * Reads the current transaction through RunTime.get(), so it reflects whichever transaction is
	 * active at call time.
	 */
	public static boolean isBoleta() {
		return (RunTime.get().transaction.getActionCode() == 0);
	}
    
    public static String getTabacoText(Item item) {
        return TransactionAmounts.get().getTabacoText(item);
    }
	
	/**
	 * Checks in the same order as getTipoDocumento, void first, but ignores manual mode, and its
	 * debit-note case does not require action code 4.
	 */
	public static String getTipoDocumentoAsString() {
		RunTime runtime = RunTime.get();
		if (runtime.transaction.isAnyVoidTransaction()) {
			return "NOTA DE CREDITO ELECTRONICA";
		} else if (runtime.transaction.isDebitNote()) {
			return "NOTA DE DEBITO ELECTRONICA";
		} else if (runtime.transaction.getActionCode() == 0) {
			return "BOLETA";
		} else if (runtime.transaction.getActionCode() == 4 && !runtime.transaction.isAnyVoidTransaction() && runtime.transaction.isItemOrder()) {
			return "GUIA DE DESPACHO";
		} else if (runtime.transaction.getActionCode() == 4 && !runtime.transaction.isAnyVoidTransaction()) {
			return PplConfiguration.nombreFacturaElectronica;
		} else {
			return "";
		}
	}
	
	/**
	 * Also decides the indModInv flag used for global discounts in create.
	 */
	static boolean isExento() {
		return (RunTime.get().registry.isZero(7, 12));
	}

	public static boolean isDTEExento() {
		int docType = getTipoDocumento();
		return docType == 41 || docType == 34;
	}

	/**
	 * Used at BEGIN_TRANSACTION to test the imported NCTDOC of a debit note's original.
	 */
	public boolean isDTEBoleta(int dteCode) {
        return dteCode == 39 || dteCode == 41;
	}

    /**
     * Manual mode always yields 35. Otherwise a void yields 61 even for debit notes or item
     * orders; action code 4 yields 56 for a debit note, 52 for an item order, else 34 when exempt
     * or 33; action code 0 yields 41 when exempt or 39; any other code yields 0.
     */
    public static int getTipoDocumento() {
    	RunTime runtime = RunTime.get();
    	if (PplConfiguration.manualMode) {
    		return 35;
    	}
    	if (runtime.transaction.isAnyVoidTransaction()) {
    		return 61;
    	} else if (runtime.transaction.getActionCode() == 4 && runtime.transaction.isDebitNote()) {
    		return 56;
    	} else if ((runtime.transaction.getActionCode() == 0)) {
    		if (isExento()) {
            	return 41;
            } else {
            	return 39;
            }
    	} else if (runtime.transaction.getActionCode() == 4 && !runtime.transaction.isAnyVoidTransaction() && runtime.transaction.isItemOrder()) {
    		return 52;
    	} else if (runtime.transaction.getActionCode() == 4 && !runtime.transaction.isAnyVoidTransaction() ) {
    		if (isExento()) {
    			return 34;
    		} else {
    			return 33;
    		}
    	} else {
    		return 0;
    	}
    }
	
	public Object getObject(String id) {
		return null;
	}

	/**
	 * True only while a reply from authorize is stored.
	 */
	public boolean isOpen() {
		return authorization != null;
	}

	/**
	 * Dispatches lifecycle events and returns null for every event it does not reject; rejections
	 * come back as failed or SimpleEventResponse with a code and message.
	 */
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {
		if (name.equals(ActionEvent.BEGIN_TRANSACTION)) {
			beginTransaction();
			Log.group(getClass()).info("PPL::PPL Begin Transaction");
			// A resumed return of a boleta original (code 0), and a debit note whose original is a
			// boleta type, both turn off additional-tax computation.
			if (status.resuming && status.codeOriginal==0) {
				runtime.transaction.setComputeAdditionalTaxes(false);
			}
			if (status.isNotaDebito && isDTEBoleta (status.ncDteOriginal)) {
				runtime.transaction.setComputeAdditionalTaxes(false);
			}

			// Manual mode allows only action code 0 for sales and voids; others are cancelled with
			// a message instead of prompting for original data.
			if (PplConfiguration.manualMode && (runtime.transaction.isAnySaleTransaction() || runtime.transaction.isAnyVoidTransaction()) && (runtime.transaction.getActionCode() != 0)) {
				runtime.panel.showMessage("SOLO SE PERMITEN BOLETAS", 1, true); 
				runtime.transaction.cancelTransaction();
			} else {
				askForOriginalData(runtime);
			}
			
			if (runtime.transaction.isAnyCustomerTransaction()) {
				Fiscal.getInstance().setPrintDuplicateReceipt(true);
			} else {
				Fiscal.getInstance().setPrintDuplicateReceipt(false);
			}
		} else if (name.equals(ActionEvent.CANCEL_TRANSACTION)) {
			cancelTransaction();
		} else if (name.equals(ActionEvent.COMMITED_TRANSACTION)) {
			endTransaction();
		} else if (name.equals(ActionEvent.AUTHORIZE_TRANSACTION)) {
			if (!runtime.transaction.isMiscTransaccion()) {
				// A refusal blocks the sale with code 7, except in training mode while
				// Engine.isErisEnabled() is true, where it is only logged.
				boolean rta = authorize(runtime, runtime.getTenderList(), false, true).response;
				if (!rta) {
					if (PplConfiguration.trainingMode && Engine.isErisEnabled()) {
						Log.group(getClass()).info("PPLNot Autorized, is in training mode, close ticket");
					} else {
						return EventResponse.failed(7, "");
					}
				} 
			}
		} else if (name.equals(ActionEvent.END_TRANSACTION)) {
			writeIDC(runtime);
		} else if (name.equals(ActionEvent.INIT_POS)) {
			if (PplConfiguration.enabled) {
				// The configuration message carries the store and terminal numbers, and status is
				// reset right after.
				PplMessage message = PplMessage.createConfiguracionPos(PplConfiguration.trainingMode, Integer.toString(runtime.terminal.getSto_nbr ()), Integer.toString(runtime.terminal.getTerminalNumber()), "NCR LAB");
				protocol.init(message);
				initStatus();
			} 
		} else if (name.equals(ActionEvent.IMPORT_TRX_VALIDATE)) {
			// Loads the original transaction's data when a return or debit note imports it.
			// Relationship NotaDebito marks a debit note, and anything but NotaCreditoLibre marks
			// resuming, so a free credit note carries no original reference.
			TxRelationship.ImportData statusImp = (TxRelationship.ImportData)value;
			
			status.codeOriginal = statusImp.getOriginalQC();
			status.isNotaDebito = statusImp.getRelationShip().equals("NotaDebito");
			status.resuming = !statusImp.getRelationShip().equals("NotaCreditoLibre");
			
			try {
				// The date is left-padded to six digits before parsing as yyMMdd, e.g. 50312
				// becomes 050312; a parse failure is only logged and leaves the date unchanged.
				status.dateOriginal = new SimpleDateFormat("yyMMdd").parse(Util.padLeft("" + statusImp.getOriginalDate(), 6, '0'));
			} catch (ParseException e) {
				Log.group(getClass()).error(e);
			}
			
			// Runs after the status fields above are set, and refuses returns of debit notes or of
			// item orders with subcode 2 when dteEnabled.
			if (PplConfiguration.dteEnabled && 
					runtime.transaction.isAnyVoidTransaction() && 
					(runtime.transaction.isDebitNote () || (runtime.transaction.isItemOrder() && runtime.transaction.getSubCode() == 2))) {
				return new SimpleEventResponse(8, "NO SE PERMITE DEVOLUCION DE GUIA O ND");
			}
			if (status.resuming) {
				// Partial only for relationship NotaCreditoParcial.
				status.parcial = statusImp.getRelationShip().equals("NotaCreditoParcial");
				
				TransactionArray dataCollect = DataCollect.create(statusImp.getRecords());
				
				String folio = dataCollect.getDataEntry("FOLIO");
				String ncDteOriginal = dataCollect.getDataEntry ("NCTDOC");
				if (ncDteOriginal != null && ncDteOriginal.length() > 0) {
					try {
						status.ncDteOriginal = Integer.parseInt (ncDteOriginal);
					} catch (Exception e) {
						Log.stackTrace(Level.ERROR, getClass(), e);
					}
				}
				// With a folio in the imported records the type comes from DTEDOC; without one the
				// operator is asked for the number, which fills both boleta and folio, and the
				// type becomes 39 for original code 0, else 33.
				if (folio != null && folio.trim().length() > 0) {
					status.folioOriginal = Long.parseLong (folio);
					String dteOriginal = dataCollect.getDataEntry ("DTEDOC");
					if (dteOriginal != null && dteOriginal.length() > 0) {
						status.dteOriginal = Integer.parseInt (dteOriginal);
					}
				} else {
					status.boletaOriginal = askFolioOriginal();
					status.folioOriginal = status.boletaOriginal;
					status.dteOriginal = statusImp.getOriginalQC() == 0 ? 39 : 33;
				}
			}
		} else if (name.equals(ActionEvent.VALIDATE_TOTAL)) {
			// Cancels a non-boleta sale or return whose clean item count is over dteLinesLimit,
			// e.g. 61 items with limit 60.
			if (PplConfiguration.dteEnabled && PplConfiguration.dteLinesLimit > 0 && (runtime.transaction.isAnySaleTransaction() || runtime.transaction.isAnyVoidTransaction()) && !isBoleta()) {
				List items = runtime.transaction.getCleanItems("PplAuthorization.validate");
				int size = items.size();
				items = runtime.transaction.getCleanItems("Restart");
				if (size > PplConfiguration.dteLinesLimit) {
					runtime.panel.clearLink("EXCEDE LIMITE NC REF TOTAL", 1);
					runtime.transaction.cancelTransaction();
					return new SimpleEventResponse(ErrorCode.noEventPropagationError(), null);
				}
			}
		} else if (name.equals(ActionEvent.VALIDATE_SALE_ITEM)) { 
			// At limit minus one lines, a non-void item for which isAnyLink is true is refused; at
			// the limit, every item except deposit refunds and voids is refused. E.g. with limit
			// 60 and 59 lines, a linked item is refused while a plain one is accepted.
			if (PplConfiguration.dteEnabled && PplConfiguration.dteLinesLimit > 0 && (runtime.transaction.isAnySaleTransaction() || runtime.transaction.isAnyVoidTransaction()) && !isBoleta() && !runtime.transaction.isResumingTransaction()) {
				List items = runtime.transaction.getCleanItems();
				if (items.size() >= PplConfiguration.dteLinesLimit-1 && value instanceof Item) {
					Item item = (Item)value;
					if (!item.isVoid() && item.isAnyLink()) {
						return new SimpleEventResponse(8, PplConfiguration.superoCantidadMaximaItemsPermitidos);
					}
				}
				if (items.size() >= PplConfiguration.dteLinesLimit && value instanceof Item) {
					Item item = (Item)value;
					if (item.isDepositRefund() || item.isVoid()) {
						return null;
					}
					if (items.size() >= PplConfiguration.dteLinesLimit)
						return new SimpleEventResponse(8, PplConfiguration.superoCantidadMaximaItemsPermitidos);
				}
			}
		} else if (name.equals(ActionEvent.FINALIZED_TRANSACTION)) {
			// Clears the amounts and the status for every non-misc transaction once it is
			// finalized.
			if (!runtime.transaction.isMiscTransaccion()) {
				if (PplConfiguration.enabled && PplConfiguration.manualMode) {
					runtime.panel.showMessage("MODALIDAD DE DOCUMENTOS MANUAL", 1, true);
				}
				TransactionAmounts.clear();
				initStatus();
				Log.group(getClass()).info("Clear PPL");
			}
		}
		return null;
	}
		
	private long askFolioOriginal() {
		return askComprobantNumber("FOLIO ORIGINAL", "Folio");
	}

	private long askBoletaOriginal() {
		return askComprobantNumber("BOLETA ORIGINAL", "Boleta");
	}
	
	/**
	 * Repeats the prompt until execute returns true, then parses the text before the first "|",
	 * e.g. "12345|x" gives 12345; a non-numeric value throws NumberFormatException to the caller.
	 */
	private long askComprobantNumber(String caption, String prompt) {
		long number = 0;
		DataEntryKeyInput dataEntry = new DataEntryKeyInput("", 1, null, caption, prompt, 1, 12, false);
		boolean askForFolio = true;
		Item item = Item.create();
		while (askForFolio) {
			if (dataEntry.execute(new ArrayList(), item)) {
				number = Long.parseLong (dataEntry.getResult().split("\\|")[0]);
				askForFolio = false;
			}
		}
		return number;
	}
	
	/**
	 * Repeats the menu until a choice is made. Choice 1 (Boleta) also turns off additional-tax
	 * computation; the choice is stored as REFORI, and the result is action code 0 for choice 1
	 * and 4 for any other.
	 */
	private int askOriginalCode(RunTime runtime) {
		boolean askCode = true;
		int reason = 0;
		while (askCode) {
			DataEntryMenuInput menu = DataEntryUtils.createMenuInput("TRANSACCION ORIGINAL", "TRANSACCION ORIGINAL", "TRX ORIG", new String[]{"Boleta", "Factura"}, new String[]{"1", "2"});
			if (menu.execute(null, null)) {
				String result = menu.getResult();
				reason = Integer.parseInt (result.split("\\|")[0]);
				if (reason == 1) {
					runtime.transaction.setComputeAdditionalTaxes (false);
				}
				askCode = false;
			} else {
				askCode = true;
			}
		}
		runtime.transaction.addDataEntryValue (new InputResult("REFORI", "" + reason));
		return reason == 1 ? 0 : 4;
	}
	
	/**
	 * Repeats the menu until a choice is made; returns true only for choice 1.
	 */
	private boolean askIsParcial() {
		boolean askCode = true;
		int type = 0;
		while (askCode) {
			DataEntryMenuInput menu = DataEntryUtils.createMenuInput("TIPO DEVOLUCION", "TIPO DEVOLUCION", "TIPO", new String[]{"Devolucion Parcial", "Devolucion Total"}, new String[]{"1", "2"});
			if (menu.execute(null, null)) {
				type = Integer.parseInt (menu.getResult().split("\\|")[0]);
				askCode = false;
			}
		}
		return type == 1;
	}
	
	/**
	 * Prompts only for customer voids that were not resumed from an import and are not deliveries.
	 * Boleta originals ask BOLETA ORIGINAL and invoices FOLIO ORIGINAL, both stored in
	 * boletaOriginal; folioOriginal is not set here.
	 */
	private void askForOriginalData(RunTime runtime) {
		if (runtime.transaction.isCustomerVoidTransaction() && !status.resuming && !status.delivery) {
			status.codeOriginal = askOriginalCode(runtime);
			if (status.codeOriginal == 0) {
				status.boletaOriginal = askBoletaOriginal();
			} else {
				status.boletaOriginal = askFolioOriginal();
			}
			status.dteOriginal = status.codeOriginal == 0 ? 39 : 33;
			status.resuming = true;
			status.parcial = askIsParcial();
		}
	}
	
	public long getFolio() {
		return folio;
	}
	
	public int getRefSize() {
		return referencias.size();
	}
	
	public FiscalLayoutReference getRef(int index) {
		return referencias.get(index);
	}
	
	public void setBoletaEmail(String email) {
		this.boletaEmail = email;
	}

	public void setFechaOriginal(String fechaOriginal) {
		this.fechaOriginal = fechaOriginal;
	}

	public void setNroBoletaOriginal(String nroBoletaOriginal) {
		this.nroBoletaOriginal = nroBoletaOriginal;
	}

	public void setTipoCompOriginal(String tipoCompOriginal) {
		this.tipoCompOriginal = tipoCompOriginal;
	}

    public void setIndicadorParcialTotal(String indicadorParcialTotal) {
        this.indicadorParcialTotal = indicadorParcialTotal;
    }

	/**
	 * Writes into the persisted status, so it survives recovery but is cleared by initStatus.
	 */
	public void setDelivery(boolean delivery) {
		status.delivery = delivery;	
	}
	
	/**
	 * create overwrites these three values, so they reach writeIDC only when set after authorize.
	 */
	public void setNetTotal(long netTotal) {
		this.netTotal = netTotal;
	}
	
	public void setNetDiscount(long netDiscount) {
		this.netDiscount = netDiscount;
	}
	
	public void setNetTaxable(long netTaxable) {
		this.netTaxable = netTaxable;
	}


	public void setDteOriginal(int dteOriginal) {
		status.dteOriginal = dteOriginal;
	}
	
	private String subtotalLine(String desc, long amt) {
		return subtotalLine(desc, amt, 1);
	}
	
	/**
	 * The trimmed description goes through FmtIo.rightFill to width 27, followed by " $ " and the
	 * amount left-padded to 10 characters; grouping follows the default locale.
	 */
	private String subtotalLine(String desc, long amt, int sign) {
		return FmtIo.rightFill(desc.trim(), 27, ' ') + " $ " + Util.padLeft(formatAmount(amt, sign), 10, ' ');
	}
	
	/**
	 * Only the sign argument decides the printed sign, since the amount is taken as its absolute
	 * value, e.g. (5, -1) formats -5.
	 */
	private String formatAmount(long l, int sign) {
		return NumberFormat.getNumberInstance().format(sign * Math.abs(l));
	}
	
	/**
	 * Reports false while create is adding post-trailer lines and true after it.
	 */
	public static boolean isAddCedibleLines() {
		return addCedibleLines;
	}
}
