/*
 * Recomputes an earlier input result: executeInput reads the value stored under amountId and
 * applies the configured operation with a constant, then addResults replaces that entry with the
 * new value. Options 1, 2 and 3 give the id, the operation and the constant.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.List;
import java.util.Map;

public class Calculate extends InputDataEntry implements IOptions
{private String amountId,  op,  constant,  amount;

public Calculate(String ID, Integer inputOrder)
{super(ID, inputOrder);
}

public void create(Map options)
{if(options.get("1") == null)
   throw new RuntimeException("MUST DEFINE AMOUNT ID");
 if(options.get("2") == null)
   throw new RuntimeException("MUST DEFINE OPERATION");
 if(options.get("3") == null)
   throw new RuntimeException("MUST DEFINE CONSTANT");
 amountId = (String) options.get("1");
 op = (String) options.get("2");
 constant = (String) options.get("3");
}

public boolean executeInput(List<InputResult> actionResultList, Item item)
{try
 {if(op.equals("."))
  {String amount = DataEntry.search(amountId,actionResultList).getResult();
   String c = constant;
   amount = amount + c;
   this.amount = amount;
  } else
  {long amount = Long.parseLong(DataEntry.search(amountId,actionResultList).getResult());
   long c = Long.parseLong(constant);
   if(op.equals("+"))
    amount = amount + c;
   if(op.equals("-"))
    amount = amount - c;
   if(op.equals("*"))
    amount = amount * c;
   if(op.equals("/"))
    amount = amount / c;
   if(op.equals("%"))
    amount = amount % c;
   this.amount = Long.toString(amount);
  }
  return true;
 } catch(Exception e)
 {Log.group(getClass()).error(e);
 }
 return false;
}

public void addResults(List<InputResult> actionResultList)
{super.addResults(actionResultList);
 DataEntry.replace(amountId, new InputResult(amountId, amount), actionResultList);
}
}
