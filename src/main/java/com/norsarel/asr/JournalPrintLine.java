/*
 * Prints journal lines for the item currently held in Struc.itm, booking each line built in
 * Struc.prtLine to a print station. line writes the lines in a fixed order: surcharge reasons,
 * price overrides, weight or quantity, item number or SKU, serial, extra text, the main amount
 * line with its mark, then the qualifier. customer writes a block framed by blank lines to station
 * 2, and displayLineItemSold fills the display line.
 */
package com.norsarel.asr;

public class JournalPrintLine {
    private final boolean bySku;
    public JournalPrintLine(boolean val) {
        bySku=val;
    }

    public void line(int unitSurcharge,int totalSurcharge)
    {
        int sc;
        // Lines go to station 0 in compatibility mode 2, otherwise to station 64.
        int            station   = Engine.isVersionCompatibility2()?0:64;
        int            options   = Struc.options[12];
        String         marks     = Mnemo.getText(60);


        // For transaction codes above 6, option bits 0x0030 are dropped.
        if (Struc.tra.code>6) options &= ~0x0030;
        sc = 3;
        // sc runs from 3 to 8 and tests bit 256>>sc, from 32 down to 1, that is set on the item
        // but not on the transaction; each such bit prints its register text.
        while (sc<9) {
            if ((Struc.itm.spf1 &~Struc.tra.spf1 & 256>>sc)!=0) {
                Table.lREG.read (Table.reg.find(2,sc), -1);
                Struc.prtLine.init(Table.lREG.text);
                // Only the surcharge whose code matches the item's sc_value gets the reason at
                // column 13.
                if (sc==Basis.sc_value(Struc.itm.spf1))
                    Struc.prtLine.onto(13,Basis.editReason(sc));
                Struc.prtLine.book (station);
            }
            sc += 1;
        }
        // Price lines are skipped when bit 1 of the item's spf1 is set.
        if ((Struc.itm.spf1&1)==0) {
            if (Struc.itm.prcom>0)
                Struc.prtLine.init(' ').push (marks.charAt(5)).push (Basis.editNum(Struc.itm.prcom,8)).book (station);
            // When prpos differs from prpov, a line shows the prpov price with reason 1.
            if (Struc.itm.prpos!=Struc.itm.prpov) {
                Table.lREG.read (Table.reg.find(3,1), -1);
                Struc.prtLine.init(Table.lREG.text).onto(13,Basis.editReason(1)).onto(20,Basis.editPrice(Struc.itm.prpov)).skip().push (marks.substring(8,10)).book (station);
            }
        }
        // Weighed items get weight lines instead of the quantity line.
        if ((Struc.itm.flag&0x20)>0) {
            weight(station, unitSurcharge);
        }
        else
        if (Struc.itm.qty!=1||Struc.itm.prm>0||Struc.itm.unit!=10||(options&0x80)>0) {
            Struc.prtLine.init(' ');
            if (Struc.itm.prm==0) {
                if (Struc.itm.unit!=10)
                    Struc.prtLine.push (Basis.editTxt(Struc.itm.cnt,4)+" x").upto (12,Basis.editDec(Struc.itm.unit,1));
                else Struc.prtLine.push (Basis.editTxt(Struc.itm.cnt,12));
            }
            else Struc.prtLine.upto (12,Basis.editDec(Struc.itm.dec,3));
                     Struc.prtLine.upto (15,Struc.itm.ptyp).skip()
                        .push (Struc.itm.ext>0?'/':marks.charAt( 0))   /* Steuersatzkennung                     */
                        .skip (3);                                     /* Steuersatzangabe		    	 */
            // The unit price with surcharge is left out when ext is set.
            if (Struc.itm.ext==0) Struc.prtLine.push (Basis.editPrice(Struc.itm.prpos+unitSurcharge)).skip();
            Struc.prtLine.push (marks.substring(10,12));              /* Operatorsymbol                        */
            Struc.prtLine.book (station);
        }
        // bySku prints the SKU in place of the item number; both need a non-empty number.
        if(bySku){
          if(Struc.itm.number.length()>0){
              Struc.prtLine.init(Basis.editIdent(Struc.itm.getSKU(),(Struc.itm.flag&8)>0));
              Struc.prtLine.book (station);
           }
        }else {
            if(Struc.itm.number.length()>0){             /* Artikelnummer                         */
               Struc.prtLine.init(Basis.editIdent(Struc.itm.number,(Struc.itm.flag&8)>0));
               Struc.prtLine.book (station);
            }
        }

         if(Struc.itm.serial !=null && Struc.itm.serial.length()>0){   /* Seriennummer                          */
        	 Struc.prtLine.init (Mnemo.getText(76)).onto (20,Struc.itm.serial).book (station);
         }

         if (Struc.itm.eXline.length()>0) {
            Struc.prtLine.init(Struc.itm.eXline).book (station);
         }

        // item() starts the main line but doesn't book it, so the mark can still be pushed onto it
        // before booking.
        item(totalSurcharge);

        // An explicit mark takes priority; otherwise the override mark shows when prpov is set and
        // differs from price.
        if (Struc.itm.mark!=' ')
            Struc.prtLine.push (Struc.itm.mark);
        else
        if (Struc.itm.prpov>0&&Struc.itm.prpov!=Struc.itm.price) Struc.prtLine.push (marks.charAt(3));

        Struc.prtLine.book (station);

        if (Struc.itm.qual.length()>0)
          { Struc.prtLine.init(Struc.itm.qual).book (station);
        }
    }

    public void customer() {
        customer(Struc.cus.nam2, Struc.cus.getName(), Struc.cus.getAddress(), Struc.cus.getCity());
    }

    public void customer(String nam2, String name, String address, String city) {
        Struc.prtLine.init("").book (2);
        if (nam2!=null && !nam2.isEmpty()) {
            Struc.prtLine.init(nam2).book (2);
        }
        if (name!=null && !name.isEmpty()) {
            Struc.prtLine.init(name).book (2);
        }
        if (address!=null && !address.isEmpty()) {
            Struc.prtLine.init(address).book (2);
        }
        if (city!=null && !city.isEmpty()) {
            Struc.prtLine.init(city).book (2);
        }
        Struc.prtLine.init("").book (2);
    }
//--------------------------------------------------------------------------------
// weight - edit tare and weight/unit price lines
// called by: line()
//--------------------------------------------------------------------------------
    private void weight(int station, int unitSurcharge)
    {
     // Tare comes from the table via the item's tare index and is printed only when it is positive
     // and option bit 0x20 of options[15] is set.
     int tare  = Struc.tare_tbl[Struc.itm.tare];
     if (tare>0&&(Struc.options[15]&0x20)>0)
        Struc.prtLine.init(' ').upto (17, GdScale.editWeight(Struc.itm.dec+tare)+" -")
                         .upto (27, GdScale.editWeight(tare))
                         .onto (28, Mnemo.getText(62)).book (station);
        // Turns the surcharge into a per-weight-unit amount, e.g. 50 with dec 500 gives 50/(0.5) =
        // 100.
        unitSurcharge=(int)Math.round(unitSurcharge/(Struc.itm.dec/1000.0));
        // Price precedence: prpov if set and different, then prpos if set and different, else the
        // base price.
        int price=Struc.itm.price+unitSurcharge;
        if (Struc.itm.prpov>0 && Struc.itm.prpov!=Struc.itm.price) {
            price=Struc.itm.prpov+unitSurcharge;
        }
        else if (Struc.itm.prpos>0 && Struc.itm.prpos!=Struc.itm.price) {
            price=Struc.itm.prpos+unitSurcharge;
        }

        Struc.prtLine.init(DevIo.scale.version>0?"*/*":"")
                .upto (15, GdScale.editWeight(Struc.itm.dec))
                .onto (16, Mnemo.getText(60).charAt(0))
                .onto (20, GdScale.unitPrice(price)).book (station);
    }
    private void item(long  totalSurcharge)
    {
     int options=Struc.options[12];      //- options
     // A positive spf2 clears bit 1, so the sit suffix is always printed.
     if (Struc.tra.spf2>0) options&=~0x0001;
     Struc.prtLine.init(Struc.itm.text);                  //- text
     if ((options&4)==0) Struc.prtLine.onto (20,Basis.editKey(Struc.itm.dpt_nbr,4));	//- Department number
     // For a negative amount, the surcharge is negated so it adds to the magnitude, e.g. -500 and
     // 20 give -520.
     if(Struc.itm.amt < 0 && totalSurcharge > 0){
         totalSurcharge*=-1;
     }
     Struc.prtLine.upto (36,Basis.editMoney(0,Struc.itm.amt+totalSurcharge));           //- amount
     if ((options&2)==0) Struc.prtLine.push (Struc.vat[Struc.itm.vat].text.substring(4,6));   // - Steuerklassen Nummer
     if ((options&1)==0) Struc.prtLine.onto (38,Mnemo.getText(58).substring(0, 1)+Struc.itm.sit);
     else Struc.prtLine.index = 40;
    }

    public static void displayLineItemSold(long surcharge) {
        // show repeat count and effective unit price on the display
        int qty = Struc.itm.ext > 0 ? 1 : Struc.itm.qty;
        // The price is scaled by 10 before dividing by qty and is then rounded with roundBy to a
        // multiple of 10; items with ext set count as qty 1.
        long price = Table.roundBy(Math.abs(Struc.itm.amt + Struc.itm.crd + surcharge) * 10 / qty, 10);
        Struc.dspLine.init(' ').upto(5, Table.editInt(Struc.itm.rpt)).onto(9, 'X')
                .upto(20, Basis.editMoney(0, price));
    }
}
