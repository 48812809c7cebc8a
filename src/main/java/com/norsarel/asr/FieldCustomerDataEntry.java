/*
 * Captures one customer field by running a configured data entry. execute finds the data entry by
 * code, records the first input's prompt, runs it against a fresh item, and on success reads the
 * field back by Id along with its description.
 */
package com.norsarel.asr;

class FieldCustomerDataEntry {

  private String Id;

  private String fieldValue;

  private String prompt;

  private int dataEntryCode;

  private String fieldValueDescription;

  public FieldCustomerDataEntry(String Id, int dataEntryCode) {

    this.Id = Id;
    this.dataEntryCode = dataEntryCode;
  }

  public boolean execute(RunTime runtime) {

    DataEntry dataEntry = runtime.dataEntryMgr.getDataEntry(dataEntryCode);

    // An unknown code fails without setting the prompt or the value.
    if (dataEntry == null) {
      return false;
    }
    prompt = dataEntry.getInputDataEntry(1).getPromptText();

    Itemdata item = Item.create();

    boolean result = dataEntry.execute(item);

    if (result) {
      fieldValue = item.getDataEntry(Id);
      fieldValueDescription = dataEntry.getInputDataEntry(1).
          getDescriptionResultInput();
    }

    return result;
  }

  public void setReturnValue(Item item) {
    fieldValue = item.getDataEntry(Id);
  }

  public String getId() {
    return Id;
  }

  public String getFieldValue() {
    return fieldValue;
  }

  public String getFieldValueDescription() {
    return fieldValueDescription;
  }

  public String getPromp() {
    return prompt;
  }

}
