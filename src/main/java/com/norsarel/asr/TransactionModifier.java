package com.norsarel.asr;

import java.io.Serializable;
import java.util.List;

/**
 * A class implementing the Data Transfer Object pattern for accessing Transaction Modifier data.<br>
 * 
 * <br>
 * <b>IN constructor.</b>
 * <ul>
 * <li><b>amount</b>: modifier amount.</li>
 * <li><b>description</b>: modifier text descriptor.</li>
 * <li><b>source</b>: enumerator value type classification.</li>
 * </ul>
 * 
 */
public class TransactionModifier implements Serializable {
    /**
     * Implemented in order to classify modifiers by type.
     * 
     */
    public static interface Source {}
    private final int amount;
    private final String description;
    private final Source source;
    private final boolean dataCollect;

    /**
     * The bound forces the source to be an enum constant that implements Source, so modifiers are
     * classified by a fixed set of values.
     */
    public <T extends Enum<T> & Source> TransactionModifier(int amount, String description, boolean dataCollect, T source) {
        this.amount = amount;
        this.description = description;
        this.source = source;
        this.dataCollect = dataCollect;
    }

    /**
     * Get total amount of all amounts in the list.
     * 
     * @param list
     *            A list containing TransactionModifiers.
     * @return The summary of all amounts stored in the list.
     */
    public static int getTotal(List<TransactionModifier> list) {
        // Sums in int with no overflow check, so a very large total wraps around. An empty list
        // gives 0, and a null element throws.
        int total = 0;

        for (TransactionModifier modifier : list) {
            total += modifier.amount;
        }

        return total;
    }

    /**
     * Get the stored amount.
     * 
     * @return Amount.
     */
    public int getAmount() {
        return amount;
    }

    /**
     * Get the stored description.
     * 
     * @return Description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the stored source.
     * 
     * @return Source.
     */
    public Source getSource() {
        return source;
    }

    public boolean isDataCollect() {
        return dataCollect;
    }

    public String toString() {
        // Example: amount 150, description "X", source A and dataCollect false print as
        // "(150,X,A,false)".
        return "(" + amount + "," + description + "," + source + "," + dataCollect + ")";
    }
}
