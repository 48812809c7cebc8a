/*
 * Pairs a group number with a validation code in a mutable holder. The constructor fills both
 * fields through the setters, which, like the getters, only store and return the values.
 */
package com.norsarel.asr;

class SingleItemGroupValidation {
   private int         groupNumber;      
   private int         validationCode;      

   public SingleItemGroupValidation(int        groupNumber, int        validationCode) {
      setGroupNumber(groupNumber);
      setValidationCode(validationCode);
   }

   public void setGroupNumber(int        groupNumber) {
      this.groupNumber = groupNumber;
   }

   public int         getGroupNumber() {
      return this.groupNumber;
   }

   public void setValidationCode(int        validationCode) {
      this.validationCode = validationCode;
   }

   public int         getValidationCode() {
      return this.validationCode;
   }
}
