package com.norsarel.asr.switch_bbr;

import com.norsarel.asr.Tender;

import java.util.List;
import java.util.Map;

/**
 * Switch transaction kept open while the POS transaction runs (TransactionImp and its subclasses).
 */
public interface ITransaction {

	public void init(Map printerDefinition);

	public boolean beginTransaction(long sequenceNumber, int checker);

	public boolean endTransaction();

	public boolean isOpen();

	public boolean abortTransaction();

	public boolean authorize(List<Tender> tenders);

	public boolean cancelTransaction();

	public Object getObject(String id);

	public boolean validate(Tender tender);
}
