/*
 * Mutable pair of item count and money total that write adds into block blk of record rec. Nothing
 * is written when the read fails.
 */
package com.norsarel.asr;

class Sales {
	int items;
	long total;
	
	
	void set( int items, long total) {
		this.items=items;
		this.total=total;
	}

	void add( int items, long total) {
		this.items+=items;
		this.total+=total;
	}
	
	boolean isZero() {
		return items == 0 && total == 0;
	}
	
	void write( int rec, int blk, SlsIo io) {
		if( io.readSls( rec, blk) > 0) {
			io.block[blk].update(items, total);
			io.writeSls( rec, blk);
			// A delta record is written only when version compatibility 2 is off.
			if (!Engine.isVersionCompatibility2()) {
				Delta.write( io, blk, 1, items, total);
			}
		}
	}
}
