package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmountAccumulator extends InputDataEntry implements IOptions
{
    private static Map<String, Long> totalMap = new HashMap<String, Long>();

    private String totalId;
    private String amountId;
    private int decimals = 2;

    private boolean clear = false;

    public AmountAccumulator(String ID, Integer inputOrder)
    {
        super(ID, inputOrder);
    }

    /**
     * Option "1" names the total, and option "2" names the entry whose result is added, or "clear"
     * to reset. The optional option "3" sets the display decimals; a blank value keeps 2.
     */
    public void create(final Map options)
    {
        if (options.get("1") == null)
            throw new RuntimeException("MUST DEFINE TOTAL ID");
        if (options.get("2") == null)
            throw new RuntimeException("MUST DEFINE OPERATION");

        totalId = (String) options.get("1");
        amountId = (String) options.get("2");
        if (options.get("3") != null && options.get("3").toString().trim().length() > 0)
            decimals = Util.parseInt((String) options.get("3"));

        if (amountId.equals("clear"))
        {
            clear = true;
            amountId = null;
        }
    }

    public boolean executeInput(final List<InputResult> actionResultList, Item item)
    {
        try
        {
            if (clear)
            {
                totalMap.put(totalId, new Long(0));
                Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "MONTO $ " + FmtIo.editDec(0, decimals));
                return true;
            }
            final long amount = Long.parseLong(DataEntry.search(amountId, actionResultList).getResult());
            // The total must already be in the map, put there by a clear; otherwise get yields
            // null, and the exception is caught and logged, and false is returned. For example, a
            // total of 150 plus an entered 250 stores 400.
            totalMap.put(totalId, new Long(totalMap.get(totalId).longValue() + amount));
            final long total = totalMap.get(totalId).longValue();

            Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "MONTO $ " + FmtIo.editDec(total, decimals));
            return true;
        }
        catch (Exception e)
        {
            Log.group(getClass()).error(e);
            return false;
        }
    }

    public void addResults(List<InputResult> actionResultList)
    {
        super.addResults(actionResultList);

        final long total = totalMap.get(totalId).longValue();
        DataEntry.replace(totalId, new InputResult(totalId, Long.toString(total), false), actionResultList);
    }
}
