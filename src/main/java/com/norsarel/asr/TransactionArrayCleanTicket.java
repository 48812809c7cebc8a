package com.norsarel.asr;

import com.norsarel.idcreader.ItemRecord;
import com.norsarel.idcreader.TransactionArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase agrupa los items de una transaccion
 */
public class TransactionArrayCleanTicket {


    /**
     * Objeto que encapsula un item agrupado
     */
    public static class Item {

        /**
         * Item referenciado
         */
        private final ItemRecord item;

        /**
         * Cantidad total comprada
         */
        private int qty;

        /**
         * Total en $ de los item
         */
        private long total;

        /**
         * Constructor basico
         *
         * @param item
         */
        public Item(final ItemRecord item) {
            // The first record sets the starting quantity and total; records added later are
            // summed on top.
            this.item = item;
            qty = item.getRecordS().getQuantity();
            total = item.getTotalWithPriceOverride();
        }

        /**
         * Obtiene la cantidad total de items
         */
        public int getQty() {
            return qty;
        }

        /**
         * Obtiene el total en $ de los items
         */
        public long getTotal() {
            return total;
        }

        /**
         * Permite determinar si un item es igual al otro
         *
         * @param r
         * @return true si el item es igual al otro
         */
        public boolean equalsItem(final Item r) {
            // Weighed items are never merged, even when they share a SKU.
            if (item.isWeight() || r.item.isWeight())
                return false;
            if (!item.getItemNumber().equals(r.getItemNumber()))
                return false;
            return r.getUnitPrice() == getUnitPrice();
        }

        /**
         * Agrega un item
         *
         * @param r Agrega la cantidad y el monto de Item
         */
        void add(final ItemRecord r) {
            qty += r.getRecordS().getQuantity();
            total += r.getTotalWithPriceOverride();
        }

        /**
         * Obtiene el sku del producto
         */
        public String getItemNumber() {
            return item.getItemNumber();
        }

        /**
         * Obtiene el precio unitario del item
         */
        public long getUnitPrice() {
            // For weighed items the line total is the price; otherwise the total is divided by
            // item quantity / 1000, which is integer division, so a quantity below 1000 divides by
            // zero.
            long itemPrice = 0;
            if (item.isWeight())
                itemPrice = Math.abs(item.getTotalWithPriceOverride());
            else
                itemPrice = Math.abs(item.getTotalWithPriceOverride() / (item.getItemQuantity() / 1000));
            return itemPrice;
        }
    }

    /**
     * transaccion de donde se obtienen los item
     */
    private final TransactionArray trx;

    /**
     * Lista de items agrupados
     */
    private final List<Item> items = new ArrayList<Item>();

    /**
     * Constructor basico
     *
     * @param trx
     */
    public TransactionArrayCleanTicket(TransactionArray trx) {
        this.trx = trx;
        create();
    }

    /**
     * Reorganiza los items
     */
    private void create() {

        // Records with the same SKU and unit price are merged into one entry; zero-quantity
        // records are ignored.
        List<Item> items = new ArrayList<Item>();
        for (final ItemRecord r : trx.getItems()) {
            if (r.getItemQuantity() != 0) {
                int index = find(items, r);
                if (index >= 0)
                    items.get(index).add(r);
                else
                    items.add(new TransactionArrayCleanTicket.Item(r));
            }
        }

        // Only groups with a positive net quantity are kept, so fully voided lines disappear.
        this.items.clear();
        for (Item item : items) {
            if (item.qty > 0)
                this.items.add(item);
        }
    }

    /**
     * Busca un item equivalente y devuelve el numero de indice
     * <p>
     * return >=0 si lo encontro
     * return <0 si no lo encontro
     */
    private static int find(final List<Item> items, final ItemRecord r) {
        int i = 0;
        for (final Item u : items) {
            // A temporary Item is built from the record only to compare unit prices.
            if (u.equalsItem(new Item(r)))
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Obtiene una lista de items
     */
    public List<TransactionArrayCleanTicket.Item> getItems() {
        // Returns the internal list itself, so changes made by the caller affect this object.
        return items;
    }

    /**
     * Obtiene un items
     */
    public TransactionArrayCleanTicket.Item getItem(final int i) {
        return items.get(i);
    }
}
