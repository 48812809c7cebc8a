package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * DataEntryMenuInput represents the data entry used to work with menus. It is
 * used to build DataEntry instructions with the usage for the .*INPUT and .*
 * INPUT &lt;assignedVariable&gt; MENU based on a rpt file or the transaction
 * code .* INPUT MENU (PROMOCODE) only used for transactions shorter usage.
 * <br><br>
 * <p/>
 * The purpose of DataEntryMenuInput is to allow for a prompt on the screen and
 * to give the user selectable options from a menu to this prompt. The
 * MenuElement, also available in this class, represents the options list of the
 * menu. Each MenuElement has its own code (selection key) and description (menu
 * option). In addition, information for correct processing of the result in
 * conjunction with other aspects of the application is provided to MenuElement.
 */
public class DataEntryMenuInput extends InputDataEntry {

    /**
     * The message text.
     */
    private String message;

    /**
     * Number of digits for the selection code.
     */
    private int digits;

    /**
     * List of menu elements.
     */
    private List<MenuElement> optionList;

    /**
     * Indicates that duplicate entries are available. False by default.
     */
    private boolean hasDuplicateEntries;

    /**
     * Creates a menu data entry.
     * @param message represents the message text.
     * @param captionText represents the caption text.
     * @param promptText represents the prompt text.
     * @param digits represents the number of digits for the selection code.
     */
    public DataEntryMenuInput(String ID, Integer inputOrder, String message, String captionText, String promptText, int digits) {
        super(ID, inputOrder);
        this.message = message;
        this.captionText = captionText;
        this.promptText = promptText;
        this.digits = digits;
        // The largest entry allowed is the width of the selection code, so digits 2 allows codes
        // up to 99.
        this.maximumDigits = digits;
        optionList = new ArrayList<MenuElement>();
    }

    /**
     * Gets the list of elements of the menu.
     * @return A list with a collection of elements of the menu.
     */
    public List<MenuElement> getMenuElements() {
        return optionList;
    }

    /**
     * Adds a menu element to the current option list.
     * @param menuElement the MenuElement to be added to the list.
     */
    public void addMenuElement(MenuElement menuElement) {
        optionList.add(menuElement);
    }

    /**
     * Adds a menu element to the current option list.
     * @param code Code for the MenuElement.
     * @param description Description of the MenuElement.
     * @param result Result of the MenuElement.
     */
    public void addMenuElement(int code, String description, String result) {
        MenuElement el = new MenuElement(code, description, result, null);
        addMenuElement(el);
    }

    /**
     * Adds a menu element to the current option list.
     * @param code Code for the MenuElement.
     * @param description Description of the MenuElement.
     * @param result Result of the MenuElement.
     * @param tag Label defined to the MenuElement.
     */
    public void addMenuElement(int code, String description, String result, String tag) {
        MenuElement el = new MenuElement(code, description, result, tag);
        addMenuElement(el);
    }

    public boolean executeInput(List<InputResult> actionResultList, Item item) {
        boolean processMenu = true;

        // An empty menu fails at once instead of showing a dialog with nothing to select.
        if (optionList.size() == 0) {
            return false;
        }
        /* Run menu loop. */
        while (processMenu) {
            Action.input.setPrompt(promptText != null ? promptText : " ");
            initInput();

            Action.input.generateErrorMaximumDigits = false;
            Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, captionText);

            ModalSelection dlg = Action.gui.modalFactory.createModalSelection("com.norsarel.asr.SelDlg", new Object[] { message }, GuiModalId.NO_EVENT);
            dlg.admitAnyKey = false;
            dlg.autoSearch = true;

            for (int i = 0; i < optionList.size(); i++) {
                MenuElement element = optionList.get(i);
                // Each code is shown in a field one wider than digits.
                dlg.add(digits + 1, Integer.toString(element.getCode()), element.getDescription());
            }

			if(sendToGuiListeners)
				GuiEventManager.get().publishGuiEvent(new GuiDataEntry(this, this.getGuiModalId(), getGuiArguments()));

            dlg.show("MNU");
            Action.input.generateErrorMaximumDigits = true;
			
            // A non-zero dialog code means the menu was left without a selection, so the input
            // fails.
            int code = dlg.code;
            if (code != 0) {
                return false;
            }

            // Key 0 is mapped to 11, so it is not taken as Enter and ends the menu with a failure
            // below.
            if (Action.input.getKey() == 0) {
            	Action.input.setKey(11);
        	}

            // With no digits keyed, only Enter may go on, such as taking the highlighted row.
            if (Action.input.getNum() < 1 && Action.input.getKey() != 13) {
                return false;
            }

            if (Action.input.getKey() == 13) {
                if (digits > 0) {
                    // Too many digits shows the error and ends the input instead of asking again.
                    if (Action.input.getNum() > digits) {
                        RunTime runtime = RunTime.get();
                        String tooManyDigits = ErrorCode.tooManyDigits().getErrorString();
                        runtime.panel.clearLink(tooManyDigits, 1);
                        return false;
                    }
                }

                Action.input.adjust(Action.input.getPnt());

                // When codes repeat, the code cannot tell the options apart, so the highlighted
                // row picks the element.
                if (hasDuplicateEntries) {
                    MenuElement element = optionList.get(dlg.getSelectedIndex());
                    resultInput = element.getResult();
                    descriptionResultInput = element.getDescription();
                    if (element.tag != null && element.tag.length() > 0) {
                        // A tag that starts with '_' is added with its write flag set to false;
                        // any other tag with it set to true.
                        actionResultList.add(new InputResult(element.tag, element.tag, element.tag.charAt(0) != '_'));
                    }
                    processMenu = false;
                }
                else {
                    // The keyed digits are read as a number and matched against each element code.
                    code = Action.input.scanNum(Action.input.getNum());

                    // No break, so if codes repeat without the duplicates flag the last match wins
                    // and each match's tag is added.
                    for (int i = 0; i < optionList.size(); i++) {
                        MenuElement element = optionList.get(i);
                        if (element.getCode() == code) {
                            resultInput = element.getResult();
                            descriptionResultInput = element.getDescription();

                            if (element.tag != null && element.tag.length() > 0) {
                                actionResultList.add(new InputResult(element.tag, element.tag, element.tag.charAt(0) != '_'));
                            }

                            processMenu = false;
                        }
                    }
                }

                /* A selection was made; otherwise show the menu again */
                if (processMenu == false) {
                    // If no code matched, processMenu stays true and the loop shows the menu
                    // again.
                    return true;
                }
            }
            else {
                return false;
            }
        }
        return false;
    }

    /**
     * Gets the value that indicates if the list of options has duplicate
     * entries.
     *
     * @return True if the options list has duplicate entries, false otherwise.
     */
    public boolean isHasDuplicateEntries() {
        return hasDuplicateEntries;
    }

    /**
     * Sets the value that indicated if the list of options has duplicate
     * entries.
     *
     * @param hasDuplicateEntries A boolean value indicating if there are
     *                            duplicate entries.
     */
    public void setHasDuplicateEntries(boolean hasDuplicateEntries) {
        this.hasDuplicateEntries = hasDuplicateEntries;
    }

    /**
     * <p/>
     * MenuElement class represents the options list of a DataEntryMenuInput.
     * Each MenuElement has a code (selection key) and specific
     * description (menu option). Furthermore, information for correct processing
     * of the result in conjunction with other aspects of the application is
     * provided to MenuElement.
     */
    public static class MenuElement {

        /**
         * Represent the code (selection key) representing the current menu
         * option.
         */
        private final int code;

        /**
         * Represent the description of the menu option.
         */
        private final String description;

        /**
         * Represent the result input associated to the current menu option.
         */
        private final String result;
        
        /**
         * Represent an external label defined to this MenuElement. The tag will be use to create a new InputResult.
         */
        public final String tag;

        /**
         * Gets the code (selection key) representing the current menu option.
         */
        public int getCode() {
            return code;
        }

        /**
         * Gets the description of the menu option.
         */
        public String getDescription() {
            return description;
        }

        /**
         * Gets the result input associated to the current menu option.
         */
        public String getResult() {
            return result;
        }

        /**
         * Creates a new MenuElement object.
         * @param code Code for the given element.
         * @param description Description of the element.
         * @param result Result of the element.
         * @param tag Label defined to the MenuElement.
         */
        public MenuElement(int code, String description, String result, String tag) {
            this.code = code;
            this.description = description;
            this.result = result;
            this.tag = tag;
        }
    }
}
