/*
 * Static helpers for a payment switch at the point of sale. They write the terminal's date, time,
 * store, register, transaction and operator numbers into the shared "ctx" data set. They also
 * prompt the cashier through keypad, scanner and menu inputs, send customer and store vouchers to
 * printers, and check card data such as expiry, track fields and gift-card numbers. Most menu
 * helpers share one scheme: a single choice is returned without prompting as index 0 or as the
 * lone element, and an empty list or a cancelled menu gives -1 or null. The two public static
 * flags change display refreshing and store-voucher printing for every caller.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.payment.DatosServer;
import cl.bbr.payment.MedioPagoException;
import cl.bbr.payment.Pago;
import cl.bbr.payment.PlanPago;
import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.Tools;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.AccessHelper;
import com.norsarel.asr.DataEntryKeyInput;
import com.norsarel.asr.DataEntryMenuInput;
import com.norsarel.asr.DataEntryScannerInput;
import com.norsarel.asr.IGdPos;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.PrinterDefinition;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.xui.XRefreshDisplay;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SwitchUtil
{
  private SwitchUtil()
  {
    
  }

  /**
   * When true, the warning helpers build an XRefreshDisplay and refresh it after writing. The flag
   * is public and mutable, so a change affects every later call.
   */
  public static boolean configRefreshSwitchMessages = true;
  /**
   * Read only by printVouchers(Pago, List): when true, store copies follow the pin and signature
   * rule there; when false, every listed station gets the store copy.
   */
  public static boolean configAskForSignatureOnReceipt = false;

  /**
   * Stamps the context with the current date and time from Tools.
   */
  public static void setContextData()
  {
    setContextDataFull(Tools.getFecha(), Tools.getTime());
  }

  /**
   * Each of fecha and hora that is null or blank after trimming falls back to the current value,
   * so a caller can override just one. For example, fecha "  " with hora " 1030" stores today's
   * date and "1030".
   */
  public static void setContextData(String fecha, String hora)
  {
    String fechaParam = Tools.getFecha();
    String horaParam = Tools.getTime();
    if (fecha != null && fecha.trim().length() > 0)
    {
      fechaParam = fecha.trim();
    }
    if (hora != null && hora.trim().length() > 0)
    {
      horaParam = hora.trim();
    }

    setContextDataFull(fechaParam, horaParam);
  }

  /**
   * The boleta and trxPos keys both receive the terminal's transaction number. The save runs only
   * after all seven values are set.
   */
  private static void setContextDataFull(String fecha, String hora)
  {
    Data ctx = DatosServer.getInstance("ctx").getData();
    ctx.setValue("fecha", fecha);
    ctx.setValue("hora", hora);
    ctx.setValue("local", RunTime.get().terminal.getSto_nbr());
    ctx.setValue("caja", RunTime.get().terminal.getTerminalNumber());
    ctx.setValue("boleta", RunTime.get().terminal.getTransactionNumber());
    ctx.setValue("trxPos", RunTime.get().terminal.getTransactionNumber());
    ctx.setValue("operador", RunTime.get().terminal.getCheckerNumber());
    DatosServer.getInstance("ctx").save();
  }

  /**
   * Asks for exactly four digits. A null result becomes the empty string, which leerTarjetaPresto
   * treats as a mismatch.
   */
  public static String chooseLastDigit()
  {
    DataEntryKeyInput input = new DataEntryKeyInput("__ID_KEY", new Integer(1),
        "Ingrese los ultimos 4 digitos", "Nro", "Nro", 4, 4, false);
    input.execute(null, null);
    final String rta = input.getResult();
    if (rta == null)
    {
      return "";
    }
    else
    {
      return rta;
    }
  }

  /**
   * Asks for exactly three digits; null means execute reported failure, which callers treat as a
   * cancel.
   */
  public static String chooseCVV()
  {
    DataEntryKeyInput input = new DataEntryKeyInput("__ID_KEY", new Integer(1),
        "Ingrese CVV", "Nro", "Nro", 3, 3, false);
    if (!input.execute(null, null))
    {
      return null;
    }
    return input.getResult();
  }

  /**
   * Accepts one or two digits; null when the entry is not completed.
   */
  public static String chooseCuotas()
  {
    DataEntryKeyInput input = new DataEntryKeyInput("__ID_KEY", new Integer(1),
        "NUMERO CUOTAS", "Nro", "Nro", 1, 2, false);
    if (!input.execute(null, null))
    {
      return null;
    }
    return input.getResult();
  }

  /**
   * Null when the scanner entry is not completed; otherwise the scanned text as returned by the
   * input.
   */
  public static String inputBarCode(String message, String caption)
  {
    DataEntryScannerInput input = new DataEntryScannerInput("__ID_KEY", new Integer(1),
        message, caption, false);
    if (!input.execute(null, null))
    {
      return null;
    }
    return input.getResult();
  }

  /**
   * Both the minimum and maximum length are the format's length, so "AAMM" requires exactly four
   * characters. The format only appears in the prompt; it is not used for parsing here.
   */
  public static String chooseFechaVencimiento(String format)
  {
    DataEntryKeyInput input = new DataEntryKeyInput("__ID_KEY", new Integer(1),
        "Fecha Vencimiento(" + format + ") ", "Fecha", "Fecha", format.length(), format.length(), false);
    if (!input.execute(null, null))
    {
      return null;
    }
    return input.getResult();
  }

  /**
   * Each option gets code i+1, the term as its label, and its zero-based position as its value
   * string. For example, {3, 6, 12} shows codes 1 to 3 labelled "3", "6" and "12" with values "0",
   * "1" and "2". The parsed menu result is returned.
   */
  public static int choosePlazo(int[] plazos)
  {
    if (plazos.length > 1)
    {
      // Ten or more options need two-digit codes so that option 10 can be typed.
      int digits = 1;
      if (plazos.length > 9)
      {
        digits = 2;
      }

      final Integer inputOrder = new Integer(1);
      final DataEntryMenuInput menuInput = new DataEntryMenuInput("__ID_MENU", inputOrder, "Plazos", "Plazos", "INGRESE OPCION",
          digits);

      for (int i = 0; i < plazos.length; i++)
      {
        final int code = i + 1;
        final DataEntryMenuInput.MenuElement element = new DataEntryMenuInput.MenuElement(code, new Integer(plazos[i]).toString()
            + "", "" + (code - 1), null);
        menuInput.addMenuElement(element);
      }
      final boolean result = menuInput.execute(null, null);
      if (result)
      {
        return new Integer(menuInput.getResult()).intValue();
      }
    }
    else if (plazos.length == 1)
    {
      return 0;
    }
    return -1;
  }

  /**
   * Unlike the other menus, the option code is the installment count itself and the width is fixed
   * at two digits. The value string keeps the original array position even when entries are
   * filtered. For example, with validar true and coutaMinima 3, {1, 3, 6} shows only 3 and 6, with
   * values "1" and "2". A one-element array returns 0 without applying the minimum.
   */
  public static int chooseInstallment(int[] installment, boolean validar, int coutaMinima)
  {
    if (installment.length > 1)
    {
      final Integer inputOrder = new Integer(1);
      final DataEntryMenuInput menuInput = new DataEntryMenuInput("__ID_MENU", inputOrder, "Numero de Cuotas", "Numero de Cuotas",
          "INGRESE OPCION", 2);

      for (int i = 0; i < installment.length; i++)
      {
        final int code = i + 1;
        if (!validar || coutaMinima <= installment[i])
        {
          final DataEntryMenuInput.MenuElement element = new DataEntryMenuInput.MenuElement(installment[i], new Integer(
              installment[i]).toString()
              + " cuota(s)", "" + (code - 1), null);
          menuInput.addMenuElement(element);
        }
      }

      final boolean result = menuInput.execute(null, null);
      if (result)
      {
        return new Integer(menuInput.getResult()).intValue();
      }
    }
    else if (installment.length == 1)
    {
      return 0;
    }
    return -1;

  }

  /**
   * Uses the same scheme as choosePlazo, applied to change amounts; each label is the amount cast
   * to int.
   */
  public static int chooseVueltos(long[] vueltos)
  {
    if (vueltos.length > 1)
    {
      int digits = 1;
      if (vueltos.length > 9)
      {
        digits = 2;
      }

      final Integer inputOrder = new Integer(1);
      final DataEntryMenuInput menuInput = new DataEntryMenuInput("__ID_MENU", inputOrder, "Vuelto", "Vuelto", "INGRESE OPCION",
          digits);

      for (int i = 0; i < vueltos.length; i++)
      {
        final int code = i + 1;
        final DataEntryMenuInput.MenuElement element = new DataEntryMenuInput.MenuElement(code,
            new Integer((int) vueltos[i]).toString() + "", "" + (code - 1), null);
        menuInput.addMenuElement(element);
      }
      final boolean result = menuInput.execute(null, null);
      if (result)
      {
        return new Integer(menuInput.getResult()).intValue();
      }
    }
    else if (vueltos.length == 1)
    {
      return 0;
    }
    return -1;
  }

  /**
   * Returns the chosen plan itself. The menu result is parsed and used as an array index, which
   * works because each element's value string is its position. A single plan is returned without a
   * prompt; an empty array or a cancel gives null.
   */
  public static PlanPago choosePlanPago(PlanPago[] planPago)
  {
    if (planPago.length > 1)
    {
      int digits = 1;
      if (planPago.length > 9)
      {
        digits = 2;
      }

      final Integer inputOrder = new Integer(1);
      final DataEntryMenuInput menuInput = new DataEntryMenuInput("__ID_MENU", inputOrder, "Plan de pago", "Plan de pago", "Elija",
          digits);

      for (int i = 0; i < planPago.length; i++)
      {
        final int code = i + 1;
        final DataEntryMenuInput.MenuElement element = new DataEntryMenuInput.MenuElement(code, planPago[i].getNombre(), ""
            + (code - 1), null);
        menuInput.addMenuElement(element);
      }
      final boolean result = menuInput.execute(null, null);
      if (result)
      {
        return planPago[new Integer(menuInput.getResult()).intValue()];
      }
    }
    else if (planPago.length == 1)
    {
      return planPago[0];
    }

    return null;
  }

  /**
   * Returns the index rather than the plan. The entry at insertPointSpecialPlan keeps its position
   * but is labelled "cuota con promocion" instead of its name. An insert point outside 0..length-1
   * leaves every label unchanged.
   */
  public static int choosePlanPago(PlanPago[] planPago, int insertPointSpecialPlan)
  {
    if (planPago.length > 1)
    {
      int digits = 1;
      if (planPago.length > 9)
      {
        digits = 2;
      }

      final Integer inputOrder = new Integer(1);
      final DataEntryMenuInput menuInput = new DataEntryMenuInput("__ID_MENU", inputOrder, "Plan de pago", "Plan de pago", "Elija",
          digits);

      for (int i = 0; i < planPago.length; i++)
      {
        final int code = i + 1;
        // Every entry is logged, including the relabelled one, under its original name.
        Log.group(SwitchUtil.class).info("Choose Plan Pago:" + i + " insertPointSpecialPlan=" + insertPointSpecialPlan + " planName=" + planPago[i].getNombre());
        if (i != insertPointSpecialPlan)
        {
          final DataEntryMenuInput.MenuElement element = new DataEntryMenuInput.MenuElement(code, planPago[i].getNombre(), ""
              + (code - 1), null);
          menuInput.addMenuElement(element);
        }
        else
        {
          final DataEntryMenuInput.MenuElement element = new DataEntryMenuInput.MenuElement(code, "cuota con promocion", ""
              + (code - 1), null);
          menuInput.addMenuElement(element);
        }
      }
      final boolean result = menuInput.execute(null, null);
      if (result)
      {
        return new Integer(menuInput.getResult()).intValue();
      }
    }
    else if (planPago.length == 1)
    {
      return 0;
    }

    return -1;
  }

  /**
   * The customer voucher prints once per PrinterDefinition listed under "Cliente", then the store
   * voucher once per entry under "Local". A missing key skips that voucher, and list entries must
   * be PrinterDefinition or the cast fails.
   */
  public static void printVouchers(Transaction tran, Map pd)
  {
    List pds = (List) pd.get("Cliente");
    if (pds != null)
    {
      for (int j = 0; j < pds.size(); j++)
      {
        AccessHelper.printVoucher(tran.getVoucherCliente(), ((PrinterDefinition) pds.get(j)).getStation(), ((PrinterDefinition) pds
            .get(j)).getPrintingPlace());
      }
    }

    pds = (List) pd.get("Local");
    if (pds != null)
    {
      for (int j = 0; j < pds.size(); j++)
      {
        AccessHelper.printVoucher(tran.getVoucherLocal(), ((PrinterDefinition) pds.get(j)).getStation(), ((PrinterDefinition) pds
            .get(j)).getPrintingPlace());
      }
    }

  }

  /**
   * Tenders are matched to printingDefinitionPerTender by position, so the list needs at least
   * pago.size() maps in tender order. For each tender the order is: customer prize voucher,
   * customer voucher, store prize voucher, then store voucher.
   */
  public static void printVouchers(Pago pago, List printingDefinitionPerTender)
  {
    for (int i = 0; i < pago.size(); i++)
    {
      final HashMap pd = (HashMap) printingDefinitionPerTender.get(i);
      List pds = (List) pd.get("PremioCliente");
      if (pds != null)
      {
        for (int j = 0; j < pds.size(); j++)
        {
          AccessHelper.printVoucher(pago.getMedioPago(i).getVoucherPremioCliente(), ((PrinterDefinition) pds.get(j)).getStation(),
              ((PrinterDefinition) pds.get(j)).getPrintingPlace());
        }
      }

      pds = (List) pd.get("Cliente");
      if (pds != null)
      {
        for (int j = 0; j < pds.size(); j++)
        {
          AccessHelper.printVoucher(pago.getMedioPago(i).getVoucherCliente(), ((PrinterDefinition) pds.get(j)).getStation(),
              ((PrinterDefinition) pds.get(j)).getPrintingPlace());
        }
      }

      pds = (List) pd.get("PremioLocal");
      if (pds != null)
      {
        for (int j = 0; j < pds.size(); j++)
        {
          AccessHelper.printVoucher(pago.getMedioPago(i).getVoucherPremioLocal(), ((PrinterDefinition) pds.get(j)).getStation(),
              ((PrinterDefinition) pds.get(j)).getPrintingPlace());
        }
      }

      Log.group(SwitchUtil.class).info("Print Voucher AskForSignature: " + configAskForSignatureOnReceipt);
      
      pds = (List) pd.get("Local");
      if (pds != null)
      {
        for (int j = 0; j < pds.size(); j++)
        {
          
          // With the flag on, station 2 prints the store copy only when the tender asks for a
          // signature and not a pin, passing the extra argument 1999. Other stations print as
          // usual.
          if (configAskForSignatureOnReceipt)
          {
            try
            {
              Log.group(SwitchUtil.class).info("Print Voucher Pago.pedirPin: " + pago.getMedioPago(i).pedirPin());
              Log.group(SwitchUtil.class).info("Print Voucher Pago.pedirFirma: " + pago.getMedioPago(i).pedirFirma());
          
              
              if (((PrinterDefinition) pds.get(j)).getStation() == 2)
              {

                if (!pago.getMedioPago(i).pedirPin() && pago.getMedioPago(i).pedirFirma())
                {
                  AccessHelper.printVoucher(pago.getMedioPago(i).getVoucherLocal(),
                                            ((PrinterDefinition) pds.get(j)).getStation(),
                                            ((PrinterDefinition) pds.get(j)).getPrintingPlace(), 1999);
                }
              }
              else
              {
            
                AccessHelper.printVoucher(pago.getMedioPago(i).getVoucherLocal(),
                                          ((PrinterDefinition) pds.get(j)).getStation(),
                                          ((PrinterDefinition) pds.get(j)).getPrintingPlace());
          
              }
            }
            catch (MedioPagoException e)
            {
              Log.group(SwitchUtil.class).info("Error getting pedirPin: " + e);
            }
          }
          else
          {
            AccessHelper.printVoucher(pago.getMedioPago(i).getVoucherLocal(),
                                      ((PrinterDefinition) pds.get(j)).getStation(),
                                      ((PrinterDefinition) pds.get(j)).getPrintingPlace());
      
          }
        }
      }
    }
  }
  
  

  /**
   * Rebuilds the expected gift-card number from the barcode and compares it with nroTarjeta. The
   * barcode's last character is dropped, and at most twelve of the rest are read as digits, so
   * codigoBarra must be non-empty. Each output is written as two zero-padded digits, so twelve
   * digits give a 24-character number. For example, output 0 comes from position permutation[0]-1
   * = 4: a digit 3 there gives 6*3+6 = 24, written "24".
   */
  public static boolean validateTarjetaRegalo(String nroTarjeta, String codigoBarra)
  {
    // When the system property DEVELOPMENT_ENVIROMENT is "YES", the expected number is logged.
    final boolean debug = System.getProperty("DEVELOPMENT_ENVIROMENT", "NO").equals("YES");
    final int[] factor =
    {
        8, 2, 7, 3, 6, 9, 5, 2, 4, 7, 3, 2 };

    final int[] permutation =
    {
        5, 6, 12, 8, 1, 9, 2, 10, 3, 11, 4, 7 };

    final int[] code = new int[factor.length];
    final int[] sum = new int[factor.length];
    final int[] unordered = new int[factor.length];

    String codigoBarraTmp = codigoBarra.substring(0, codigoBarra.length() - 1);

    // For a shorter barcode, positions past its end stay zero in code. They can still be picked by
    // the permutation below, but only the first len outputs are kept.
    int len = (factor.length < codigoBarraTmp.length()) ? factor.length : codigoBarraTmp.length();

    for (int i = 0; i < len; i++)
    {
      code[i] = codigoBarraTmp.charAt(i) - '0';
    }

    for (int i = 0; i < len; i++)
    {
      sum[i] = factor[i] * code[i];
    }

    for (int i = 0; i < len; i++)
    {
      // permutation holds one-based positions, hence the -1.
      unordered[i] = sum[permutation[i] - 1];
    }

    for (int i = 0; i < len; i++)
    {
      // Adds the factor of the same source position, so each value is factor*(digit+1). For a
      // digit this is at most 9*10 = 90, which fits the two-character padding.
      sum[i] = unordered[i] + factor[permutation[i] - 1];
    }

    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < len; i++)
    {
      buffer.append(Util.padLeft(new Integer(sum[i]).toString(), 2, '0'));
    }

    if (debug)
    {
      Log.group(SwitchUtil.class).info("Expected nroTarjeta:  " + buffer);
    }

    if (!nroTarjeta.equals(buffer.toString()))
    {
      return(false);
    }
    return(true);
  }

  /**
   * Parses fecha with the given SimpleDateFormat pattern. A month-only value lands on the first
   * day of that month. Adding one month moves it to the first of the next month, and the card is
   * rejected only once the current time passes that. A parse failure shows the same "Tarjeta
   * vencida" message and also returns false.
   */
  public static boolean validateFechaVencimiento(String formatTxt, String fecha)
  {
    final GregorianCalendar today = new GregorianCalendar();
    today.setTime(new Date());

    GregorianCalendar expireDate = new GregorianCalendar();

    DateFormat format = new SimpleDateFormat(formatTxt);
    try
    {
      Date parsedDate = format.parse(fecha);
      expireDate.setTime(parsedDate);
      expireDate.add(Calendar.MONTH, 1); // the card stays valid through the whole expiry month

      if (expireDate.before(today))
      {
        RunTime.get().panel.clearLink("Tarjeta vencida", 1);
        return false;
      }
      return true;
    }
    catch (ParseException e)
    {
      Log.group(SwitchUtil.class).error("Validando fecha de vencimiento");
      RunTime.get().panel.clearLink("Tarjeta vencida", 1);
      return false;
    }
  }

  /**
   * Gathers the CVV, service code and expiry for the card in sw, stores whatever was found back
   * into sw, and returns false on a cancelled prompt, a last-four mismatch or a past expiry.
   * Manual entry prompts for CVV and a four-character AAMM expiry and sets the service code to
   * "000". Swiped input reads these values from the track text after '='.
   */
  public static boolean leerTarjetaPresto(SwitchDataEntry sw, boolean pedirCuatroDigitos)
  {
    String cvv = null;
    String codServicio = null;
    String fechaVencimiento = null;
    String nroTarjeta = sw.getNroTarjeta();

    if (sw.isManual())
    {
      // Numbers starting with 200 or 201 skip the CVV and expiry prompts. The number must have at
      // least three characters for this check.
      if (!"200".equals(sw.getNroTarjeta().substring(0, 3)) && !"201".equals(sw.getNroTarjeta().substring(0, 3)))
      {
        cvv = chooseCVV();
        if (cvv == null)
        {
          return false;
        }

        codServicio = "000";
        fechaVencimiento = chooseFechaVencimiento("AAMM");
        if (fechaVencimiento == null)
        {
          return false;
        }
      }
    }
    else
    {
      if (sw.getNroTarjeta() != null && sw.getNroTarjeta().indexOf('=') != -1)
      {
        nroTarjeta = sw.getNroTarjeta().substring(0, sw.getNroTarjeta().indexOf('='));
      }
      if (pedirCuatroDigitos)
      {
        final String ultimoDigitos = chooseLastDigit();
        if (ultimoDigitos == null)
        {
          return false;
        }
  
        // The comparison uses the last four characters of the number before '=', which must
        // therefore be at least four long.
        final String str = nroTarjeta.substring(nroTarjeta.length() - 4);
        if ("".equals(ultimoDigitos) || !str.equals(ultimoDigitos))
        {
          RunTime.get().panel.clearLink("Los ultimos digitos no conciden", 1);
  
          return false;
        }
      }
      
      if (sw.getNroTarjeta() != null && !"200".equals(sw.getNroTarjeta().substring(0, 3))
          && !"201".equals(sw.getNroTarjeta().substring(0, 3)))
      {
        int offset = sw.getNroTarjeta().indexOf("=");
        // Track positions after '=': expiry at 0-3, service code at 4-6, CVV at 13-15. The length
        // check of 31 guards the expiry and service code; CVV is read only when the track reaches it.
        if (sw.getNroTarjeta().length() >= 31 && offset > 0)
        {
          offset += 1;
          fechaVencimiento = sw.getNroTarjeta().substring(offset, offset + 4);
          codServicio = sw.getNroTarjeta().substring(offset + 4, offset + 4 + 3);
          if (sw.getNroTarjeta().length() >= offset + 13 + 3)
          {
            cvv = sw.getNroTarjeta().substring(offset + 13, offset + 13 + 3);
          }
        }
      }
      else
      {
        fechaVencimiento = null;
      }
    }

    if (codServicio != null)
    {
      // The service code is stored through setCodigoAutorizacion.
      sw.setCodigoAutorizacion(codServicio);
    }

    if (cvv != null)
    {
      sw.setCvv(cvv);
    }

    // The expiry is stored before it is checked. Prefixing "20" lets the four characters parse as
    // a two-digit year followed by a month under the yyyyMM pattern.
    if (fechaVencimiento != null)
    {
      sw.setFechaVencimientoMM(fechaVencimiento);
      if (!validateFechaVencimiento("yyyyMM", "20" + fechaVencimiento))
      {
        return false;
      }
    }
    
    return true;
  }

  /**
   * Returns the text before the first '='; a value without '=' comes back unchanged.
   */
  public static String getNroTarjeta(String nro)
  {
    if (nro.indexOf('=') >= 0)
    {
      return nro.substring(0, nro.indexOf('='));
    }
    else
    {
      return nro;
    }
  }

  public static void showWarningMessage(String text)
  {
    RunTime.get().panel.dspDisplay(IGdPos.DSP_DISPLAY_1, text);
    if (configRefreshSwitchMessages)
    {
      (new XRefreshDisplay(RunTime.get().panel.panel.getIdleObject(), 100)).refresh();
    }
  }

  /**
   * Clears the line by writing a single space.
   */
  public static void clearWarningMessage()
  {
    RunTime.get().panel.dspDisplay(IGdPos.DSP_DISPLAY_1, " ");
    if (configRefreshSwitchMessages)
    {
      (new XRefreshDisplay(RunTime.get().panel.panel.getIdleObject(), 100)).refresh();
    }

  }

  /**
   * Only the length decides: exactly 16 characters counts as the new format, whatever they are.
   */
  public static boolean isGiftCardNewFormat(String cardNumber)
  {
    if (cardNumber.length() == 16)
    {
      return (true);
    }
    else
    {
      return (false);
    }
  }

  /**
   * Replaces the first entry whose ID matches id, ignoring case, with a new entry holding only the
   * number before '='. The new entry is appended, so list order changes, and it carries the
   * caller's id as given. The loop breaks right after the remove, so the iterator is not advanced
   * after the list is changed.
   */
  public static void setNroTarjeta(List<InputResult> intoActionList, String id)
  {
    final Iterator itr = intoActionList.iterator();
    InputResult input = null;
    while (itr.hasNext())
    {
      input = (InputResult) itr.next();
      if (input.getID().equalsIgnoreCase(id))
      {
        String nroTarjeta = SwitchUtil.getNroTarjeta(input.getResult());
        intoActionList.remove(input);
        intoActionList.add(new InputResult(id, nroTarjeta));
        break;
      }
    }
  }

  /**
   * Returns the text between the first two '^' characters, for example "DOE/J" from
   * "B123^DOE/J^...". When there is no second '^', or it directly follows the first, everything
   * after the first '^' is returned. Null for a null or empty track, no '^', or a '^' as the last
   * character.
   */
  public static String getNameFromTrack1(String track1)
  {
    if (track1 != null && track1.length() > 0)
    {
      final int index = track1.indexOf('^');
      if (index >= 0 && track1.length() > index + 1)
      {
        final int endIndex = track1.indexOf('^', index + 1);
        String name = "";
        if (endIndex > index + 1)
        {
          name = track1.substring(index + 1, endIndex);
        }
        else
        {
          name = track1.substring(index + 1);
        }
        return name;
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }
}
