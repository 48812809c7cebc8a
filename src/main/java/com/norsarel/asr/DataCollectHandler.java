package com.norsarel.asr;

import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

public class DataCollectHandler {

	private final RunTime runtime = RunTime.get();
	private int mark;
	private boolean eof = false;
	private TransactionArray current;

	public DataCollectHandler() {
		reset();
	}

	/**
	 * Record numbering starts at 1, so mark 1 rewinds to the start of the IDC file.
	 */
	public void reset() {
		this.mark = 1;
		this.eof = false;
		this.current = null;
	}

	/**
	 * Obtiene un objeto TransactionArray a partir de la IDC actual
	 * 
	 * @return La proxima transaccion o null si ya no hay mas
	 */
	public TransactionArray next() {
		String[] records = null;

		// Record groups not starting with a header, such as a lone trailing record, are skipped.
		do {
			records = readTransaction();
			if (records == null) {
				this.eof = true;
				this.current = null;
				return null;
			}

		} while (records[0].charAt(15 + 17) != 'H');

		this.current = new TransactionArray(records);
		return current;
	}

	/**
	 * Obtiene un string[] a partir de la IDC actual
	 * 
	 * @return La proxima transaccion o null si ya no hay mas
	 */
	public String[] nextAsString() {
		String[] records = null;

		do {
			records = readTransaction();
			if (records == null) {
				this.eof = true;
				return null;
			}

		} while (records[0].charAt(15 + 17) != 'H' && (records[0].charAt(15 + 17) != 'F' || records.length != 1));

		return records;
	}

	private String[] readTransaction() {
		int record = this.mark;

		List<String> list = new ArrayList<String>();
		try {
			char type;
			boolean foundH = false;
			int sts = 78;

			// The starting sts only enters the loop; afterwards it is the read status and any
			// value up to 0 means end of file.
			while (sts > 0) {
				sts = runtime.dataCollect.lIDC.read(record++, -1);
				if (sts <= 0) {
					record--;
				}

				if (sts <= 0 && list.size() == 0) {
					// NO HAY MAS ARCHIVO Y NO EXISTE NINGUN REGISTRO EN LA LISTA
					// -> RETORNAR NULL
					return null;
				}
				// A single record left at end of file has no header, so it is returned alone.
				if (sts <= 0 && list.size() == 1) {
					// NO HAY MAS ARCHIVO Y NO EXISTE HEADER, HAY UN UNICO
					// REGISTRO EN LA LISTA, XX2014183700000000000CR1
					// POR LO TANTO TENGO QUE RETORNAR EL REGISTRO
					String[] tmp = new String[list.size()];
					return list.toArray(tmp);
				}

				if (sts <= 0) {
					break;
				}

				type = runtime.dataCollect.lIDC.pb.charAt(15 + 17);

				// A new header drops any records gathered before it, so only lines from the latest
				// 'H' on are kept.
				if (type == 'H') {
					foundH = true;
					list.clear();
				}

				list.add(runtime.dataCollect.lIDC.pb);

				if (type == 'F' && foundH) {
					// SI HE ENCONTRADO UN ENCABEZADO 'H' sigo leyendo
					// HASTA QUE ENCUENTRO UN REGISTRO DE CIERRE 'F'
					break;
				}
			}
			String[] tmp = new String[list.size()];
			return list.toArray(tmp);
		} finally {
			// In finally so the next call resumes after the last record read, even on early return
			// or exception.
			this.mark = record;
		}
	}

	/**
	 * Indica si se alcanzo el final del archivo IDC
	 * 
	 * @return true final del archivo IDC, false caso contrario
	 */
	public boolean eof() {
		return this.eof;
	}

	/**
	 * Devuelve el ultimo TransactionArray generado con el DataCollectHandler
	 * 
	 * @return ultima transacccion leida.
	 */
	public TransactionArray get() {
		return this.current;
	}

	/**
	 * Devuelve todas las trxs misc del el archivo idc. Importante: este metodo
	 * es bloqueante dependiendo del tamaño del archivo idc.
	 *
	 * @return Trxs misc del archivo idc.
	 * 
	 */
	public List<TransactionArray> getAllMiscTransaction(final String miscTrxSubCode) {
		final List<TransactionArray> trxs = new ArrayList<TransactionArray>();
		TransactionArray trx;
		try {
			reset();
			// Restarts from the first record, so this reads the whole file and leaves the handler
			// at end of file.
			while (next() != null) {
				trx = get();
				if (trx != null && trx.getRecordF().getActionCode() == 33 && trx.getRecordF()
						.getAdditionalInfo().trim().equals(miscTrxSubCode))
					trxs.add(trx);
			}
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
		return trxs;
	}

	public void end() {
		reset();
		try {
                    // Record count is file length divided by record size, so the mark lands one
                    // past the last record, for example 7800 bytes at 78 per record gives mark
                    // 101.
                    this.mark = (int) (runtime.dataCollect.lIDC.file.length() / runtime.dataCollect.lIDC.recSize) + 1;
		} catch (IOException e) {
			this.mark = 1;
		}
	}

}
