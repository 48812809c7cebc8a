package com.norsarel.asr;

/**
 * Terminal keys.
 */
public enum TermKey {

    /**
     * Escape key.
     */
    ESC(1),

    /**
     * Enter key.
     */
    ENTER(2);

    /**
     * Scancode necessary to trigger the Key event.
     */
    private final int value;

    /**
     * Private constructor.
     *
     * @param value Scancode to trigger.
     */
    private TermKey(final int value) {
      // The value is the scancode sent to trigger the key event.
      this.value = value;
    }

    /**
     * Accesor to the value of this Key.
     *
     * @return int scancode.
     */
    public int getValue() {
        return this.value;
    }

}
