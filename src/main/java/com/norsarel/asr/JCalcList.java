package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * Operation list of the calculator: numbers and operators (+ - * /) entered so far, and the
 * number being keyed (buffer). calculate() gives * and / precedence over + and -, leaves the
 * result in the buffer and empties the list.
 */
class JCalcList
{
  /** Number being keyed in. */
  static class Buffer
  {
    private final StringBuilder digits = new StringBuilder();
    /** Set when the buffer holds a result: the next digit starts a new number. */
    private boolean result = false;

    void addDigit(char digit)
    {
      // After a result the first digit starts a new number instead of extending the result.
      startNew();
      // A lone "0" is replaced, so keying 0 then 7 gives "7", not "07".
      if (digits.length() == 1 && digits.charAt(0) == '0')
        digits.setLength(0);
      digits.append(digit);
    }

    void addDot()
    {
      startNew();
      // A second dot is ignored; on an empty buffer the dot gives "0.".
      if (digits.indexOf(".") >= 0)
        return;
      if (digits.length() == 0)
        digits.append('0');
      digits.append('.');
    }

    private void startNew()
    {
      if (result) {
        digits.setLength(0);
        result = false;
      }
    }

    void clear()
    {
      digits.setLength(0);
      result = false;
    }

    /** Removes the last character keyed. */
    void del()
    {
      if (digits.length() > 0)
        digits.setLength(digits.length() - 1);
      // Deleting a character turns a shown result back into an editable number.
      result = false;
    }

    boolean isANumber()
    {
      try {
        // An empty buffer or a lone "." does not parse, so it is not a number.
        Double.parseDouble(digits.toString());
        return true;
      } catch (NumberFormatException e) {
        return false;
      }
    }

    double value()
    {
      return Double.parseDouble(digits.toString());
    }

    void setResult(double value)
    {
      // For example 14.0 shows as "14" and 2.5 as "2.5"; values of 1e15 and more keep Double form.
      digits.setLength(0);
      // whole numbers are shown without decimals
      if (value == Math.rint(value) && Math.abs(value) < 1e15)
        digits.append(Long.toString((long) value));
      else
        digits.append(Double.toString(value));
      result = true;
    }

    @Override
    public String toString()
    {
      return digits.toString();
    }
  }

  final Buffer buffer = new Buffer();

  /** Alternating Double and Character('+','-','*','/'), starting with a number. */
  private final List<Object> list = new ArrayList<Object>();

  /**
   * Moves the number keyed into the list and empties the buffer; nothing happens when the
   * buffer holds no number.
   */
  void addBufferToList()
  {
    if (!buffer.isANumber())
      return;
    // A number can only follow an operator; two numbers in a row restart the list.
    if (!list.isEmpty() && !(list.get(list.size() - 1) instanceof Character))
      list.clear(); // a number after a number starts a new calculation
    list.add(Double.valueOf(buffer.value()));
    buffer.clear();
  }

  void addPlus()
  {
    addOperator('+');
  }

  void addMinus()
  {
    addOperator('-');
  }

  void addMultiply()
  {
    addOperator('*');
  }

  void addDivide()
  {
    addOperator('/');
  }

  /**
   * Takes the buffered number and appends the operator; an operator right after another one
   * replaces it. With no number at all the operator is ignored.
   */
  private void addOperator(char op)
  {
    addBufferToList();
    if (list.isEmpty())
      return;
    // For example "3 + *" becomes "3 *".
    if (list.get(list.size() - 1) instanceof Character)
      list.set(list.size() - 1, Character.valueOf(op));
    else
      list.add(Character.valueOf(op));
  }

  /**
   * Evaluates the list (a trailing operator is ignored), puts the result into the buffer and
   * clears the list. A division by zero gives an infinite result.
   */
  Double calculate()
  {
    // Works on a copy; the list is cleared even when evaluation fails partway.
    List<Object> terms = new ArrayList<Object>(list);

    // With the trailing operator gone the terms always have odd length: number, op, number ...
    if (!terms.isEmpty() && terms.get(terms.size() - 1) instanceof Character)
      terms.remove(terms.size() - 1);
    list.clear();
    if (terms.isEmpty())
      return Double.valueOf(0);

    // first pass: * and /
    List<Object> sums = new ArrayList<Object>();
    // Example 2 + 3 * 4: this pass gives [2, '+', 12], and the second pass gives 14.
    double acc = ((Double) terms.get(0)).doubleValue();
    for (int i = 1; i + 1 < terms.size(); i += 2) {
      char op = ((Character) terms.get(i)).charValue();
      double val = ((Double) terms.get(i + 1)).doubleValue();
      if (op == '*')
        acc *= val;
      else if (op == '/')
        acc = val == 0 ? Double.POSITIVE_INFINITY : acc / val;
      else {
        sums.add(Double.valueOf(acc));
        sums.add(Character.valueOf(op));
        acc = val;
      }
    }
    sums.add(Double.valueOf(acc));

    // second pass: + and -
    double result = ((Double) sums.get(0)).doubleValue();
    for (int i = 1; i + 1 < sums.size(); i += 2) {
      double val = ((Double) sums.get(i + 1)).doubleValue();
      result = ((Character) sums.get(i)).charValue() == '+' ? result + val : result - val;
    }
    // An infinite or NaN result is returned but leaves the buffer unchanged.
    if (!Double.isInfinite(result) && !Double.isNaN(result))
      buffer.setResult(result);
    return Double.valueOf(result);
  }

  void clear()
  {
    list.clear();
  }
}
