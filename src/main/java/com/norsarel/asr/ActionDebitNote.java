/*
 * Runs a debit note that references an earlier transaction through TxRelationship, in the same way
 * as the credit-note actions. validateOriginalTransaction accepts the original only if
 * TxRelationship reports a void transaction and no debit note exists yet; dates are never checked.
 * The debit-note transaction is started with discount retrieval on, and after the import it
 * disables resuming and sends key 25.
 */
package com.norsarel.asr;

import org.xml.sax.Attributes;

public class ActionDebitNote extends ActionStub
	implements IEventAction, ITransactionImportCallback
{
	protected TxRelationship trx;

	public void configure(String name, Attributes attrs) {
		// The first element creates trx, so TenderRefund elements, the first included, can always
		// add their entry.
		if (trx == null)
			trx = new TxRelationship("NotaDebito", attrs, this);

		if (name.equals("TenderRefund"))
			trx.addTenderRefund(attrs);
	}

	public ErrorCode action0(Event event, RunTime runtime, int spec) {
		if (trx != null) {
			ErrorCode sts = trx.doAction(event, runtime, spec);
			if (sts.isAnyError())
				event.setGotoAlter();
			return sts;
		}
		return ErrorCode.ok();
	}

	public void startTransaction(RunTime runtime, int spec) {
		runtime.transaction.startDebitNoteTransaction(spec == 1);
		runtime.transaction.setRetrieveDiscounts(true);
	}

	public void afterProcessItems(RunTime runtime, TxRelationship.ImportData status) {
		runtime.transaction.setResumeEnabled(false);
		runtime.sendKey(25);
	}

	public boolean validateOriginalTransaction(RunTime runtime, TxRelationship.ImportData data) {
		// info 81 is shown when TxRelationship does not report a void transaction, and info 82
		// when the original already has a debit note.
		if (!trx.isVoidTransaction()) {
			runtime.panel.clearLink(Mnemo.getInfo(81), 1);
			return false;
		}
		if (data.getDebitNoteCount() > 0) {
			runtime.panel.clearLink(Mnemo.getInfo(82), 1);
			return false;
		}
		return true;
	}

	public boolean validateDateOriginalTransaction(RunTime runtime, TxRelationship.ImportData data) {
		// No hace ningun chequeo
		return true;
	}
}
