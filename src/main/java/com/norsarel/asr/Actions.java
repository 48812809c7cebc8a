package com.norsarel.asr;

/**
 * General actions that do not have other place.
 */
public class Actions
{
    /**
     * Starts the customer entry.
     *
     * @param arg The argument to action1.
     *
     * @return The result of action1.
     *
     * @see GdCusto
     */
    public static ErrorCode doCustomerEnter(int arg)
    {
        return Action.get(GdCusto.class).action1(arg);
    }

    /**
     * Starts the checker id.
     *
     * @param arg The argument to action3.
     *
     * @return The result of action3.
     *
     * @see GdSigns
     */
    public static ErrorCode doCheckerEnter(int arg)
    {
        return Action.get(GdSigns.class).action3(arg);
    }

    /**
     * Starts the checker cash count submode.
     *
     * @param prtTitle Prints the title if greater than zero.
     * @param line The argument to action1.
     *
     * @return The result of action1.
     *
     * @see GdCashc
     */
    public static ErrorCode startCheckerCashCount(int prtTitle, int line)
    {
        if (prtTitle > 0)
        {
            // The title is printed here, so the submode is told not to print it again.
            GdCashc.printTitle = false;
            Action.prtTitle(prtTitle);
        }

        return Action.get(GdCashc.class).action1(line);
    }

    /**
     * Goes to the next denomination in the checker cash count submode.
     *
     * @param arg The argument to action5.
     *
     * @return The result of action5.
     *
     * @see GdCashc
     */
    public static ErrorCode nextDenom(int arg)
    {
        return Action.get(GdCashc.class).action5(arg);
    }

    /**
     * Inserts a count entry in the checker cash count submode.
     *
     * @param arg The argument to action3.
     *
     * @return The result of action3.
     *
     * @see GdCashc
     */
    public static ErrorCode countEntry(int arg)
    {
        return Action.get(GdCashc.class).action3(arg);
    }

    /**
     * Finishes the checker cash count submode.
     *
     * @return The result of action6.
     *
     * @see GdCashc
     */
    public static ErrorCode endCheckerCashCount()
    {
        // Ends the submode with a fixed argument of zero.
        return Action.get(GdCashc.class).action6(0);
    }
}
