/*
 * Matches bar codes against a character mask, reads price, weight and quantity fields from the
 * positions marked U, T, Q and W, and writes those values into an item. isPrefix tests whether a
 * code fits the mask, and getBarCodeOnFile builds a 16-wide lookup key from a second mask.
 * proccessBarCode then applies the fields. It reads the quantity before the total price because
 * the total is divided by that quantity.
 */
package com.norsarel.asr;

class SpecialBarCode {

  private static final char UNIT_PRICE_MASK = 'U';
  private static final char TOTAL_PRICE_MASK = 'T';
  private static final char QUANTITY_MASK = 'Q';
  private static final char WEIGHT_MASK = 'W';
  private final String mask;
  private final String maskToFile;

  public SpecialBarCode(String mask, String maskToFile) {
    this.mask = mask;
    this.maskToFile = maskToFile;
  }

  public boolean isPrefix(String barCode) {
    // The code is passed through FmtIo.editTxt with the mask length first. Then each position
    // matches if the chars are equal. It fails if either char is a space or the mask char is a
    // digit. Any other mask char accepts anything, so mask "29UUUU" accepts "291234" but not
    // "281234".
    barCode = FmtIo.editTxt(barCode, mask.length());
    for (int index = 0; index < mask.length(); index++) {
      char c = mask.charAt(index);
      if (barCode.charAt(index) == c)
        continue;
      if (c == ' ' || barCode.charAt(index) == ' ')
        return false;
      if (Character.isDigit(c))
        return false;
    }
    return true;
  }

  public String getBarCodeOnFile(String barCode) {
    String barCodeOnFile = "";
    barCode = FmtIo.editTxt(barCode, maskToFile.length());
    for (int index = 0; index < maskToFile.length(); index++) {
      char c = maskToFile.charAt(index);
      // 'X' copies the bar code char at that position and a digit is copied literally. '%'
      // replaces everything built so far with FmtIo.cdgSetup of it plus "0", using
      // Struc.ean_weights and 10. All other mask chars add nothing.
      if (c == 'X') {
        barCodeOnFile += barCode.charAt(index);
      } else if (c >= '0' && c <= '9') {
        barCodeOnFile += c;
      } else if (c == '%'){
    	  
    	  barCodeOnFile =FmtIo.cdgSetup(barCodeOnFile+"0", Struc.ean_weights,10);   	  
      } 
    }
    return FmtIo.editTxt(barCodeOnFile, 16);
  }

  public ErrorCode proccessBarCode(String barCode, Itemdata item) {
    // A bar code that carries its own fields cannot be combined with an entered quantity above
    // one.
    if (item.qty > 1)
      return ErrorCode.quantityInhibited();
    String unitaryPrice = getFieldMask(barCode, UNIT_PRICE_MASK);
    if (unitaryPrice != null) {
      int price = Integer.parseInt(unitaryPrice);
      verifyPrice(item, price);
      item.price = price;
      item.computeFinalPrice();
    }
    String weight = getFieldMask(barCode, WEIGHT_MASK);
    if (weight != null) {
      item.dec = Integer.parseInt(weight);
    }
    String quantity = getFieldMask(barCode, QUANTITY_MASK);
    if (quantity != null) {
      item.qty = Integer.parseInt(quantity);
      if (item.qty > 0)
        item.quantityEntered = true;
    }
    String totalPrice = getFieldMask(barCode, TOTAL_PRICE_MASK);
    if (totalPrice != null) {
      if (quantity != null) {
        // The total is split over the bar code quantity with integer division, e.g. total 1000 and
        // quantity 3 give a price of 333.
        int price = Integer.parseInt(totalPrice) / item.qty;
        verifyPrice(item, price);
        item.price = price;
        item.computeFinalPrice();
      } else if (weight != null) {
        int price = Integer.parseInt(totalPrice);
        // Price per thousand weight units, rounded: a total of 500 at weight 250 gives 2000.
        int priceLbr = (int) Math.round((price * 1000.0) / item.dec);
        verifyPrice(item, priceLbr);
        // With flag bit 0x20 clear, the total itself becomes both price and prlbl, and the method
        // returns early.
        if ((item.flag & 0x20) == 0) {
          item.price = item.getFinalPrice(price);
          item.prlbl = item.price;
          return ErrorCode.ok();
        }
        if (item.assignPrlbl()) {
          item.prlbl = priceLbr;
        } else if (item.prlbl == 0) {
          return ErrorCode.invalidData();
        }
        item.price = price;
        item.computeFinalPrice();
      }
    }
    return ErrorCode.ok();
  }

  private void verifyPrice(Itemdata item, int price) {
    if(item.originalPrice !=price ){
      item.addDataEntryValue(new InputResult("ORIPRI", "" + item.originalPrice));
    }
    
  }

  private String getFieldMask(String barCode, char fieldMask) {
    int index = mask.indexOf(fieldMask);
    if (index >= 0) {
      int count = 0;
      // Counts consecutive field chars from their first occurrence in the mask, stopping at the
      // end of the bar code; mask "20UUUU00" on "20012300" yields "0123".
      for (int i = index; i < barCode.length() && mask.charAt(i) == fieldMask; i++, count++)
        ;
      return barCode.substring(index, index + count);
    }
    return null;
  }

}
