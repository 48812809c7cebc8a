/*
 * Writes and reads data-collect records of an IdcType through a DatIo, and tells whether a type is
 * item-related.
 */
package com.norsarel.asr;

public interface IDataCollectHandler {
	void write(IdcType idcType, DatIo dat, Transact rt, String barcode, long itemTotal, long ithTotal);

	void read(IdcType idcType, DatIo dat, Transact rt, Itemdata itd);

	boolean isItemRelated(IdcType idcType);
}
