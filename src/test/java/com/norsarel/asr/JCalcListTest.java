package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JCalcListTest {

	/**
	 * Feeds each character as one keypress: '.' goes to addDot, every other character goes to
	 * addDigit unchecked.
	 */
	private static void key(JCalcList calc, String digits) {
		for (char c : digits.toCharArray()) {
			if (c == '.')
				calc.buffer.addDot();
			else
				calc.buffer.addDigit(c);
		}
	}

	/** 2 + 3 * 4 = 14: multiplication first, the result is left in the buffer. */
	@Test
	public void multiplicationBeforeAdditionAndResultInBuffer() {
		JCalcList calc = new JCalcList();
		key(calc, "2");
		calc.addPlus();
		key(calc, "3");
		calc.addMultiply();
		key(calc, "4");
		// The last operand, 4, is still in the buffer and is moved into the list here, before
		// calculate.
		calc.addBufferToList();
		assertEquals(14.0, calc.calculate().doubleValue(), 0);
		assertEquals("14", calc.buffer.toString());
		// a digit after a result starts a new number
		key(calc, "5");
		assertEquals("5", calc.buffer.toString());
	}

	/** After an operator the buffer holds no number; a second operator replaces the first. */
	@Test
	public void operatorLeavesNoNumberAndIsReplaced() {
		JCalcList calc = new JCalcList();
		key(calc, "10");
		calc.addPlus();
		assertFalse(calc.buffer.isANumber());
		// The minus replaces the plus, so the sum is 10 - 2.5 = 7.5.
		calc.addMinus();
		key(calc, "2.5");
		calc.addBufferToList();
		assertEquals(7.5, calc.calculate().doubleValue(), 0);
	}

	/** Dividing by zero gives an infinite result, which the calculator shows as an error. */
	@Test
	public void divisionByZeroIsInfinite() {
		JCalcList calc = new JCalcList();
		key(calc, "7");
		calc.addDivide();
		key(calc, "0");
		calc.addBufferToList();
		assertTrue(calc.calculate().isInfinite());
	}
}
