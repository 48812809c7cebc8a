/*
 * Holds an action number, action code, number string, mode and message. All five fields are final
 * and set once by the constructor, then read through the getters; nothing here checks or
 * interprets the values.
 */
package com.norsarel.asr;

class ActionTransactionExclusion
{
    private final int action;
    private final int actionCode;
    private final String number;
    private final int mode;
    private final String message;

    public ActionTransactionExclusion(int action, int actionCode, String number, int mode, String message)
    {
        this.action = action;
        this.actionCode = actionCode;
        this.number = number;
        this.mode = mode;
        this.message = message;
    }

    public int getAction()
    {
        return action;
    }

    public int getActionCode()
    {
        return actionCode;
    }

    public String getNumber()
    {
        return number;
    }

    public int getMode()
    {
        return mode;
    }

    public String getMessage()
    {
        return message;
    }
}
