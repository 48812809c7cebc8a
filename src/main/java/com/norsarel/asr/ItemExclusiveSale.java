/*
 * Records a group whose items are exclusive in a transaction, with the message to show and a
 * saleItem flag that starts false and changes only through setSaleItem; a null message keeps the
 * default text.
 */
package com.norsarel.asr;

/**
 * <p>Descripcion: Clase que registra los items exclusivos de una transaccion</p>
 */
public class ItemExclusiveSale{
  private int groupNumber;
  private boolean saleItem;
  private String msg="NO SE PUEDE VENDER EL ITEM";

  public ItemExclusiveSale(int groupNumber,String msg){
    this.groupNumber=groupNumber;
    this.saleItem=false;
    this.msg=(msg==null)?this.msg:msg;
  }

  public int getGroupNumber(){
    return this.groupNumber;
  }

  public String getMessage(){
    return this.msg;
  }

  public boolean isSaleItem(){
    return this.saleItem;
  }

  public void setSaleItem(boolean saleItem){
    this.saleItem=saleItem;
  }

}
