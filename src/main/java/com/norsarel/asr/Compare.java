/*
 * Input step that passes when a numeric result from earlier inputs satisfies a comparison against
 * a constant set by options "1", "2" and "3".
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.List;
import java.util.Map;

public class Compare extends InputDataEntry implements IOptions {

	private String amountId;
	private String op;
	private String constant;

	public Compare(String ID, Integer inputOrder) {
		super(ID, inputOrder);
	}

	@Override
	public void create(Map options) {
		if (options.get("1") == null) {
			throw new RuntimeException("MUST DEFINE AMOUNT ID");
		}

		if (options.get("2") == null) {
			throw new RuntimeException("MUST DEFINE OPERATION");
		}

		if (options.get("3") == null) {
			throw new RuntimeException("MUST DEFINE CONSTANT");
		}

		// The constant is kept as text and parsed on every run, so a non-numeric constant only
		// fails at execution.
		amountId = (String) options.get("1");
		op = (String) options.get("2");
		constant = (String) options.get("3");
	}

	@Override
	public boolean executeInput(List<InputResult> actionResultList,
			Item item) {
		long amount = 0;
		long c = 0;

		try {
			// Example: a result of "150" with op ">=" and constant "100" returns true.
			amount = Long.parseLong(DataEntry.search(amountId,
					actionResultList).getResult());
			c = Long.parseLong(constant);

			if (op.equals(">")) {
				return amount > c;
			} else if (op.equals("<")) {
				return amount < c;
			} else if (op.equals("==")) {
				return amount == c;
			} else if (op.equals(">=")) {
				return amount >= c;
			} else if (op.equals("<=")) {
				return amount <= c;
			}
		} catch (final Exception e) {
            Log.group(getClass()).error(e);
            return false;
		}

		// Operacion desconocida
		return false;
	}
}
