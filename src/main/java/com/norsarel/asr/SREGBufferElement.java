/*
 * Immutable record of one accumulation entry: a money total, an item count and a transaction
 * count, all set once in the constructor.
 */
package com.norsarel.asr;

class SREGBufferElement {
    private final long total;
    private final int items;
	private final int trans;

    public SREGBufferElement(long total, int items, int trans) {
        this.total = total;
        this.items = items;
        this.trans = trans;
    }

    /**
     * @return the total
     */
    public long getTotal() {
        return total;
    }

    public int getItems() {
        return items;
    }
    
    public int getTrans() {
        return trans;
    }
}
