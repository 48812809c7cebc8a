/*
 * Input step that compares the latest results of two earlier inputs as longs. Failures are shown
 * on the panel, either the exception text or the optional option "4" message.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

public class CompareLong extends InputDataEntry implements IOptions {

	private String left;
	private String op;
	private String right;
	private String message;

	public CompareLong(String ID, Integer inputOrder) {
		super(ID, inputOrder);
	}

	@Override
	public void create(Map options) {
		if (options.get("1") == null) {
			throw new RuntimeException("MUST DEFINE RIGHT ID");
		}

		if (options.get("2") == null) {
			throw new RuntimeException("MUST DEFINE OPERATION");
		}

		if (options.get("3") == null) {
			throw new RuntimeException("MUST DEFINE LEFT ID");
		}

		left = (String) options.get("1");
		op = (String) options.get("2");
		right = (String) options.get("3");
        message = (String) options.get("4");
	}

	@Override
	public boolean executeInput(List<InputResult> actionResultList, Item item) {
		long amount, c;
		// Starts true and each operator test is independent, so an operator matching none of them
		// passes.
		boolean rta = true;

		try {
			// searchLatest takes the most recent result for each id, so re-entered values win.
			amount = Long.parseLong(DataEntry.searchLatest(left, actionResultList).getResult());
			c = Long.parseLong(DataEntry.searchLatest(right, actionResultList).getResult());

			if (op.equals(">")) {
                rta = amount > c;
            }
			if (op.equals("<")) {
                rta = amount < c;
            }
			if (op.equals("==")) {
                rta = amount == c;
            }
            if (op.equals("eq")) {
                rta = amount == c;
            }
            if (op.equals("!eq")) {
                rta = amount != c;
            }
			if (op.equals("<>")) {
                rta = amount != c;
            }
			if (op.equals("!=")) {
                rta = amount != c;
            }
			if (op.equals(">=")) {
                rta = amount >= c;
            }
			if (op.equals("<=")) {
                rta = amount <= c;
            }
			
		} catch (final Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
            // A lookup or parse failure is shown as "ERROR: " plus the exception and rejects the
            // input.
            RunTime.get().panel.clearLink("ERROR: " + e, 1);
			return false;
		}
		
		if (!rta && message != null){
            // Underscores become spaces, e.g. "AMOUNT_TOO_LOW" is shown as "AMOUNT TOO LOW".
            RunTime.get().panel.clearLink( message.replace('_', ' '), 1);
        }
		
		return rta;
	}
}
