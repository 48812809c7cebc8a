package com.norsarel.asr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A context for the data needed request which provides optional parameters to customize the request.
 */
public class DataNeededOptions {
    /**
     * The builder for the DataNeededOptions
     */
    public static class Builder {
        private final FastLane.DataNeededType type;
        private final int id;
        private final FastLane.DataNeededMode mode;
        private String topCaption;
        private String topCaptionSubstitutions;
        private List<String> summaryInstructionList;
        private List<String> summaryInstructionSubstitutionsList;
        private String bottomCaption;
        private String bottomCaptionSubstitutions;
        private List<String> detailedInstructionList;
        private List<String> detailedInstructionSubstitutionsList;
        private FastLane.DataNeededKeypad keypad;
        private String inputMask;
        private Integer minInputLength;
        private String soundFile;
        private List<String> buttonData;
        private List<String> buttonText;
        private String contextToDisplay;
        private Boolean enableScanner;
        private Boolean enableMSR;
        private Boolean hideTotal;
        private Boolean hideHelp;
        private Boolean hideGoBack;
        private String handlingContext;
        private List<String> commandData;
        private List<String> commandText;
        private Map<String, Object> variableFields;

        /**
         * String.split takes a regex, so the pipe is escaped to act as a literal separator.
         */
        private static String delimLists = "\\|";

        /**
         * Constructor for the DataNeededOptions Builder
         * 
         * @param type
         *            the type of the data needed request
         * @param id
         *            the unique identifier for the context in which the data is needed
         * @param mode
         *            the mode of the data needed request
         */
        public Builder(final FastLane.DataNeededType type, final int id, final FastLane.DataNeededMode mode) {
            this.type = type;
            this.id = id;
            this.mode = mode;
        }

        /**
         * Defines the handling context for this data needed request.
         * 
         * @param handlingContext
         *            the handling context to be provided by the application
         * @return the data needed builder
         */
        public Builder handlingContext(final String handlingContext) {
            this.handlingContext = handlingContext;
            return this;
        }

        /**
         * Defines whether the integrated scanner should be enabled or not.
         * 
         * @param enableScanner
         *            whether the integrated scanner should be enabled or not
         * @return the data needed builder
         */
        public Builder enableScanner(final Boolean enableScanner) {
            this.enableScanner = enableScanner;
            return this;
        }

        /**
         * Defines whether the MSR should be enabled or not.
         * 
         * @param enableMSR
         *            whether that MSR should be enabled or not
         * @return the data needed builder
         */
        public Builder enableMSR(final Boolean enableMSR) {
            this.enableMSR = enableMSR;
            return this;
        }

        /**
         * Defines the top caption text for this data needed request.
         * 
         * @param topCaption
         *            the top caption text
         * @return the data needed builder
         */
        public Builder topCaption(final String topCaption) {
            this.topCaption = topCaption;
            return this;
        }

        /**
         * Defines the text to be added to the top caption of the screen when a custom entry is selected.
         * 
         * @param contextToDisplay
         *            the text to include to the screen's caption
         * @return the data needed builder
         */
        public Builder contextToDisplay(final String contextToDisplay) {
            this.contextToDisplay = contextToDisplay;
            return this;
        }

        /**
         * Defines the substitution codes list associated with topCaption.
         * 
         * @param substitutions
         *            a piped ( | ) list of substitution codes
         * @return the data needed builder
         */
        public Builder topCaptionSubstitutions(final String substitutions) {
            this.topCaptionSubstitutions = substitutions;
            return this;
        }

        /**
         * Defines an instruction to be used on the data entry screen.
         * 
         * @param summaryInstruction
         *            the instruction
         * @return the data needed builder
         */
        public Builder summaryInstruction(final String summaryInstruction) {
            if (summaryInstruction != null) {
                if (summaryInstructionList == null) {
                    summaryInstructionList = new ArrayList<String>();
                }
                // Each call splits on "|" and appends the parts, so repeated calls add to the list
                // rather than replace it. For example, "a|b" followed by "c" gives [a, b, c].
                List<String> tokens = Arrays.asList(summaryInstruction.split(delimLists));
                summaryInstructionList.addAll(tokens);
            }
            return this;
        }

        /**
         * Defines the substitution codes list associated with summaryInstruction.
         * 
         * @param substitutions
         *            a piped ( | ) list of substitution codes
         * @return the data needed builder
         */
        public Builder summaryInstructionSubstitutions(final String substitutions) {
            if (substitutions != null) {
                if (summaryInstructionSubstitutionsList == null) {
                    summaryInstructionSubstitutionsList = new ArrayList<String>();
                }
                // Appends like summaryInstruction, so the substitution list lines up with the
                // instruction parts only if both are given in the same order.
                List<String> tokens = Arrays.asList(substitutions.split(delimLists));
                summaryInstructionSubstitutionsList.addAll(tokens);
            }
            return this;
        }

        /**
         * Defines the bottom caption text for this menu.
         * 
         * @param bottomCaption
         *            the bottom caption text
         * @return the data needed builder
         */
        public Builder bottomCaption(final String bottomCaption) {
            this.bottomCaption = bottomCaption;
            return this;
        }

        /**
         * Defines the substitution codes list associated with bottomCaption.
         * 
         * @param substitutions
         *            a piped ( | ) list of substitution codes
         * @return the data needed builder
         */
        public Builder bottomCaptionSubstitutions(final String substitutions) {
            this.bottomCaptionSubstitutions = substitutions;
            return this;
        }

        /**
         * Defines a detailed instruction to be used on the data entry screen.
         * 
         * @param detailedInstruction
         *            the detailedInstruction
         * @return the data needed builder
         */
        public Builder detailedInstruction(final String detailedInstruction) {
            if (detailedInstruction != null) {
                if (detailedInstructionList == null) {
                    detailedInstructionList = new ArrayList<String>();
                }
                // Splits and appends in the same way as summaryInstruction.
                List<String> tokens = Arrays.asList(detailedInstruction.split(delimLists));
                detailedInstructionList.addAll(tokens);
            }
            return this;
        }

        /**
         * Defines the substitution codes list associated with detailedInstruction.
         * 
         * @param substitutions
         *            a piped ( | ) list of substitution codes
         * @return the data needed builder
         */
        public Builder detailedInstructionSubstitutions(final String substitutions) {
            if (substitutions != null) {
                if (detailedInstructionSubstitutionsList == null) {
                    detailedInstructionSubstitutionsList = new ArrayList<String>();
                }
                List<String> tokens = Arrays.asList(substitutions.split(delimLists));
                detailedInstructionSubstitutionsList.addAll(tokens);
            }
            return this;
        }

        /**
         * Defines the keypad that should be visible to enter data for data entry screens.
         * 
         * @param keypad
         *            the keypad
         * @return the data needed builder
         */
        public Builder keypad(final FastLane.DataNeededKeypad keypad) {
            this.keypad = keypad;
            return this;
        }

        /**
         * Defines a mask which determines what kind of input should be allowed/ignored for data entry screens.
         * 
         * @param inputMask
         *            the mask
         * @return the data needed builder
         */
        public Builder inputMask(final String inputMask) {
            this.inputMask = inputMask;
            return this;
        }

        /**
         * Defines a minimum length of data that will be required to continue the data entry process.
         * 
         * @param minInputLength
         *            the minimum length required
         * @return the data needed builder
         */
        public Builder minInputLength(final Integer minInputLength) {
            this.minInputLength = minInputLength;
            return this;
        }

        /**
         * Defines the relative name of the sound file to play.
         * 
         * @param soundFile
         *            the file name of the sound file that should be used
         * @return the data needed builder
         */
        public Builder soundFile(final String soundFile) {
            this.soundFile = soundFile;
            return this;
        }

        /**
         * Defines the buttons data that should be visible on the selection screen.
         * 
         * @param buttonData
         *            the unique identifiers for the buttons
         * @return the data needed builder
         */
        public Builder buttonData(final List<String> buttonData) {
            this.buttonData = buttonData;
            return this;
        }

        /**
         * Defines the buttons text that should be visible on the selection screen.
         * 
         * @param buttonText
         *            the text associated with the buttons
         * @return the data needed builder
         */
        public Builder buttonText(final List<String> buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        /**
         * Defines a list of command identifiers that the user can select.
         * 
         * @param commandData
         *            the unique identifiers for the commands
         * @return the data needed builder
         */
        public Builder commandData(final List<String> commandData) {
            this.commandData = commandData;
            return this;
        }

        /**
         * Defines the names associated with the commands that will be visible on the selection screen.
         * 
         * @param commandText
         *            the text associated with the commands
         * @return the data needed builder
         */
        public Builder commandText(final List<String> commandText) {
            this.commandText = commandText;
            return this;
        }

        /**
         * Defines whether the grand total should be visible or not.
         *
         * @param hideTotal
         *            whether the grand total should be hidden or not
         * @return the data needed builder
         */
        public Builder hideTotal(final Boolean hideTotal) {
            this.hideTotal = hideTotal;
            return this;
        }

        /**
         * Defines whether the help button should be visible or not.
         *
         * @param hideHelp
         *            whether the help text should be hidden or not
         * @return the data needed builder
         */
        public Builder hideHelp(final Boolean hideHelp) {
            this.hideHelp = hideHelp;
            return this;
        }

        /**
         * Defines whether the go back button should be enabled or not.
         *
         * @param hideGoBack
         *            whether the go back button should be hidden or not
         * @return the data needed builder
         */
        public Builder hideGoBack(final Boolean hideGoBack) {
            this.hideGoBack = hideGoBack;
            return this;
        }

        /**
         * Replaces the whole list, unlike summaryInstruction, which appends. A later call to
         * summaryInstruction adds to the list passed in here, so that list must be mutable.
         */
        public Builder summaryInstructionList(final List<String> summaryInstructionList) {
            this.summaryInstructionList = summaryInstructionList;
            return this;
        }

        /**
         * Replaces the list and drops any parts added earlier with detailedInstruction.
         */
        public Builder detailedInstructionList(final List<String> detailedInstructionList) {
            this.detailedInstructionList = detailedInstructionList;
            return this;
        }

        public Builder detailedInstructionSubstitutionsList(final List<String> detailedInstructionSubstitutionsList) {
            this.detailedInstructionSubstitutionsList = detailedInstructionSubstitutionsList;
            return this;
        }

        /**
         * The map is kept as given, not copied; the getter exposes it only through a read-only
         * view.
         */
        public Builder variableField(final Map<String, Object> fields) {
            this.variableFields = fields;
            return this;
        }

        /**
         * Constructs and returns a DataNeededOptions instance with the configured parameters.
         * 
         * @return the DataNeededOptions instance
         */
        public DataNeededOptions build() {
            if (type == FastLane.DataNeededType.SELECTION) {
                // A SELECTION request needs at least one complete pair: both button lists or both
                // command lists. The lists may still be empty.
                if ((buttonData == null || buttonText == null) && (commandData == null || commandText == null)) {
                    throw new IllegalArgumentException("Type SELECTION requires both button data and button text.");
                }
            }
            // Substitutions without the text they apply to are rejected for each of the four
            // caption and instruction fields.
            if (topCaptionSubstitutions != null && topCaption == null) {
                throw new IllegalArgumentException(
                        "There are substitutions defined for topCaption, but no topCaption was defined.");
            }
            if (summaryInstructionSubstitutionsList != null && summaryInstructionList == null) {
                throw new IllegalArgumentException(
                        "There are substitutions defined for summaryInstruction, but no summaryInstruction was defined.");
            }
            if (bottomCaptionSubstitutions != null && bottomCaption == null) {
                throw new IllegalArgumentException(
                        "There are substitutions defined for bottomCaption, but no bottomCaption was defined.");
            }
            if (detailedInstructionSubstitutionsList != null && detailedInstructionList == null) {
                throw new IllegalArgumentException(
                        "There are substitutions defined for detailedInstruction, but no detailedInstruction was defined.");
            }

            return new DataNeededOptions(this);
        }
    }

    private final FastLane.DataNeededType type;
    private final int id;
    private final String topCaption;
    private final String topCaptionSubstitutions;
    private final List<String> summaryInstructionList;
    private final List<String> summaryInstructionSubstitutionsList;
    private final String bottomCaption;
    private final String bottomCaptionSubstitutions;
    private final List<String> detailedInstructionList;
    private final List<String> detailedInstructionSubstitutionsList;
    private final String contextToDisplay;
    private final FastLane.DataNeededKeypad keypad;
    private final String inputMask;
    private final Integer minInputLength;
    private final String soundFile;
    private final FastLane.DataNeededMode mode;
    private final List<String> buttonData;
    private final List<String> buttonText;
    private final Boolean enableScanner;
    private final Boolean enableMSR;
    private final Boolean hideTotal;
    private final Boolean hideHelp;
    private final Boolean hideGoBack;
    private final String handlingContext;
    private final List<String> commandData;
    private final List<String> commandText;
    private final Map<String, Object> variableFields;

    /**
     * Lists and the map are shared with the builder, not copied. Calling the builder's append
     * methods after build() changes the built options.
     */
    private DataNeededOptions(final Builder builder) {
        this.type = builder.type;
        this.id = builder.id;
        this.topCaption = builder.topCaption;
        this.topCaptionSubstitutions = builder.topCaptionSubstitutions;
        this.summaryInstructionList = builder.summaryInstructionList;
        this.summaryInstructionSubstitutionsList = builder.summaryInstructionSubstitutionsList;
        this.bottomCaption = builder.bottomCaption;
        this.bottomCaptionSubstitutions = builder.bottomCaptionSubstitutions;
        this.detailedInstructionList = builder.detailedInstructionList;
        this.detailedInstructionSubstitutionsList = builder.detailedInstructionSubstitutionsList;
        this.keypad = builder.keypad;
        this.inputMask = builder.inputMask;
        this.minInputLength = builder.minInputLength;
        this.soundFile = builder.soundFile;
        this.mode = builder.mode;
        this.buttonData = builder.buttonData;
        this.buttonText = builder.buttonText;
        this.enableMSR = builder.enableMSR;
        this.enableScanner = builder.enableScanner;
        this.hideTotal = builder.hideTotal;
        this.hideHelp = builder.hideHelp;
        this.hideGoBack = builder.hideGoBack;
        this.contextToDisplay = builder.contextToDisplay;
        this.handlingContext = builder.handlingContext;
        this.commandData = builder.commandData;
        this.commandText = builder.commandText;
        this.variableFields = builder.variableFields;
    }

    /**
     * Gets the type of the data needed request.
     * 
     * @return the type of data needed request
     */
    public FastLane.DataNeededType getType() {
        return type;
    }

    /**
     * Gets the unique identifier for the data needed request, which provides the application with a context in which
     * the data is needed.
     * 
     * @return the ID of the data needed request
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the top caption text of the data need request.
     * 
     * @return the top caption
     */
    public String getTopCaption() {
        return topCaption;
    }

    /**
     * Gets the substitution codes list associated with topCaption.
     * 
     * @return a piped ( | ) list of substitution codes
     */
    public String getTopCaptionSubstitutions() {
        return topCaptionSubstitutions;
    }

    /**
     * Gets the summary instruction list of the data need request.
     * 
     * @return the summary instruction list
     */
    public List<String> getSummaryInstructionList() {
        if (summaryInstructionList != null) {
            // Returns a read-only view, so callers cannot change the stored list, but it still
            // reflects later changes made through the builder.
            return Collections.unmodifiableList(summaryInstructionList);
        } else {
            return null;
        }
    }

    /**
     * Gets the substitution codes list associated with summaryInstruction.
     * 
     * @return the list of substitution codes
     */
    public List<String> getSummaryInstructionSubstitutionsList() {
        if (summaryInstructionSubstitutionsList != null) {
            return Collections.unmodifiableList(summaryInstructionSubstitutionsList);
        } else {
            return null;
        }
    }

    /**
     * Gets the bottom caption text of the data need request.
     * 
     * @return the bottom caption
     */
    public String getBottomCaption() {
        return bottomCaption;
    }

    /**
     * Gets the substitution codes list associated with bottomCaption.
     * 
     * @return a piped ( | ) list of substitution codes
     */
    public String getBottomCaptionSubstitutions() {
        return bottomCaptionSubstitutions;
    }

    /**
     * Gets the detailed instruction list of the data need request.
     * 
     * @return the detailed instruction list
     */
    public List<String> getDetailedInstructionList() {
        if (detailedInstructionList != null) {
            return Collections.unmodifiableList(detailedInstructionList);
        } else {
            return null;
        }
    }

    /**
     * Gets the substitution codes list associated with detailedInstruction.
     * 
     * @return the list of substitution codes
     */
    public List<String> getDetailedInstructionSubstitutionsList() {
        if (detailedInstructionSubstitutionsList != null) {
            return Collections.unmodifiableList(detailedInstructionSubstitutionsList);
        } else {
            return null;
        }
    }

    /**
     * Gets the keypad type of the data needed request.
     * 
     * @return the keypad type
     */
    public FastLane.DataNeededKeypad getKeypad() {
        return keypad;
    }

    /**
     * Gets the input mask of the data needed request.
     * 
     * @return the input mask
     */
    public String getInputMask() {
        return inputMask;
    }

    /**
     * Gets the context to display text when a custom entry is selected.
     * 
     * @return the context to display
     */
    public String getContextToDisplay() {
        return contextToDisplay;
    }

    /**
     * Gets the minimum length of the data needed request.
     * 
     * @return the minimum length
     */
    public Integer getMinInputLength() {
        return minInputLength;
    }

    /**
     * Gets the relative name of the sound file to play.
     * 
     * @return the sound file name
     */
    public String getSoundFile() {
        return soundFile;
    }

    /**
     * Gets the mode of the data needed request.
     * 
     * @return the mode
     */
    public FastLane.DataNeededMode getMode() {
        return mode;
    }

    /**
     * Gets the button data of the data needed request.
     * 
     * @return the button data
     */
    public List<String> getButtonData() {
        if (buttonData != null) {
            return Collections.unmodifiableList(buttonData);
        } else {
            return null;
        }
    }

    /**
     * Gets the button text of the data needed request.
     * 
     * @return the button text
     */
    public List<String> getButtonText() {
        if (buttonText != null) {
            return Collections.unmodifiableList(buttonText);
        } else {
            return null;
        }
    }

    /**
     * Gets the command data of the data needed request which defines a command identifier that the user can select.
     * 
     * @return the command data
     */
    public List<String> getCommandData() {
        if (commandData != null) {
            return Collections.unmodifiableList(commandData);
        } else {
            return null;
        }
    }

    /**
     * Gets the command text of the data needed request which defines the name associated with the command identified by
     * commandData.
     * 
     * @return the command text
     */
    public List<String> getCommandText() {
        if (commandText != null) {
            return Collections.unmodifiableList(commandText);
        } else {
            return null;
        }
    }

    /**
     * Returns null when no variable fields were set, and otherwise a read-only view of the map.
     */
    public Map<String, Object> getVariableFields() {
        if (variableFields != null) {
            return Collections.unmodifiableMap(variableFields);
        } else {
            return null;
        }
    }

    /**
     * Gets whether the MSR should be active or not.
     * 
     * @return whether the MSR will be active or not
     */
    public Boolean getEnableMSR() {
        return enableMSR;
    }

    /**
     * Gets whether the integrated scanner should be enabled or not.
     * 
     * @return whether the integrated scanner will be enabled or not
     */
    public Boolean getEnableScanner() {
        return enableScanner;
    }

    /**
     * Gets whether grand total should be displayed or not.
     * 
     * @return whether grand total should be hidden or not
     */
    public Boolean getHideTotal() {
        return hideTotal;
    }

    /**
     * Gets whether help text should be displayed or not.
     *
     * @return whether help text should be hidden or not
     */
    public Boolean getHideHelp() {
        return hideHelp;
    }

    /**
     * Gets whether go back button should be enabled or not.
     * 
     * @return whether go back button should be hidden or not
     */
    public Boolean getHideGoBack() {
        return hideGoBack;
    }

    /**
     * Gets the handling context of the data needed request.
     * 
     * @return the handling context
     */
    public String getHandlingContext() {
        return handlingContext;
    }
}
