package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;
import com.norsarel.logo.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

import jpos.FiscalPrinter;
import jpos.JposException;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

public class ActionPrinterCoupon extends ActionStub implements ITokenListener, IEventListener
{

  /**
   * Queue order puts higher priority first, then lower promotion code, then token text, so no two
   * distinct coupons compare equal.
   */
  private static class PriorityToken implements Comparable<PriorityToken>
  {
    private final Long    promotionCode;
    private final Integer priority;
    private final String  token;

    PriorityToken( long promoCode, int priority, String token )
    {
      this.promotionCode = promoCode;
      this.priority = priority;
      this.token = token;
    }
  
    public int compareTo( PriorityToken o )
    {
      if ( priority.compareTo(o.priority) != 0 )
      {
        // Negated so that a larger priority number sorts ahead.
        return -priority.compareTo(o.priority);
      }
      else if ( promotionCode.compareTo(o.promotionCode) != 0 )          
      {
        return promotionCode.compareTo(o.promotionCode);
      }
      else
      {
        return token.compareTo(o.token);
      }
    }

    @Override
    public String toString()
    {
      return "("+promotionCode+","+priority+","+token+")";
    }
  }

  private String configFiscalPrinterJposName = "";

  private FiscalPrinter fiscalPrinter;

  private Map<String,Integer> BarCodeTypeMap = new HashMap<String,Integer>();
  /**
   * Holds PRINT_COUPON tokens captured during the sale until the transaction is committed. The
   * loops below walk a sorted copy of the queue, so coupons are taken in priority order.
   */
  private PriorityQueue<PriorityToken> tokens = new PriorityQueue<PriorityToken>();
  
  /**
   * Set after the first event handled without a JposException, so coupons are printed only after
   * such an event has run.
   */
  private boolean isPrinterAvailable = false;

  /**
   * A logo checksum equal to this value makes printCoupon reject the coupon.
   */
  private int NO_CUPON_CHKS = 65535;
  /**
   * One slot per logo number, with logo n at index n-1; zero means the checksum has not been read
   * yet.
   */
  private int[] logoChecksum = new int[130];
  private int configLogoComercio = 1;

  //////////////////////////////// logoManager Params
  private String configLogoPath = null;
  private String configMandatoryDir = null;
  private String configNonMandatoryDir = null;
  private String configDefaultLogoName = "";

  //////////////////////////////// Policy Params
  public static int configMaxCupones = Integer.MAX_VALUE;
  public static int configPrioridadMandatoria = 0;

  private boolean configShowStatusErrorMessages = false;

  /**
   * Hands the logo paths to the printer through directIO 14 on a separate thread, so INIT_POS does
   * not wait for it.
   */
  public class LogoManagerThread implements Runnable
  {
    private FiscalPrinter fiscalPrinter;

    public LogoManagerThread(FiscalPrinter fiscalPrinter)
    {
      this.fiscalPrinter = fiscalPrinter;
    }

    public void run()
    {
      Config config = Config.getInstance();
      
      // Set default configurations
      config.setPath(configLogoPath);
      config.setMandatoryDir(configMandatoryDir);
      config.setNoMandatoryDir(configNonMandatoryDir);
      config.setDefaultLogo(configDefaultLogoName);
      
      try 
      {
        Log.group(getClass()).info("Initializing logo manager");
        Log.group(getClass()).info("LogoPath="+configLogoPath+" MandatoryDir="+configMandatoryDir+" NonMandatoryDir="+configNonMandatoryDir);
        fiscalPrinter.directIO(14, null, config);
      } 
      catch (JposException e) 
      {
        e.printStackTrace();
      }
    }
  };
  
  public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object eventParam)
  {        
    ActionCoupon coupon = (ActionCoupon) Action.get(ActionCoupon.class);
    try
    {
      // In delayed mode, END_TRANSACTION only records which promotions may print under the count
      // and priority limits; printing happens at COMMITED_TRANSACTION through
      // printCoupon(promotionCode).
      if ( event.equals(ActionEvent.END_TRANSACTION) && coupon.isDelayCoupons()){
          int printedTokens = 0;
          for ( PriorityToken pToken: sortedTokens() )
          {
              if (isPrinterAvailable)
              {                  
                  if ( pToken.priority < configPrioridadMandatoria && printedTokens >= configMaxCupones  )
                  {
                      Log.group(this.getClass()).info("Se omite impresion de cupon por reglas de prioridad: "+pToken.priority+"<"+configPrioridadMandatoria+" && "+printedTokens+">="+configMaxCupones );
                  }
                  else
                  {
                      coupon.saveCoupon( pToken.promotionCode );
                      printedTokens++;
                  }
              }                
          }
      }
      if (event.equals(ActionEvent.INIT_POS)){
          fiscalPrinter = FiscalCouponHeper.getInstance().openFiscalPrinter(configFiscalPrinterJposName, configShowStatusErrorMessages);               
          // Without a full LogoManager setup, checksums for logos 1 to 129 are read from the
          // printer at startup. A checksum of zero ends the scan, and an unparsable one is logged
          // and leaves that slot at zero.
          if ((configLogoPath == null) || (configMandatoryDir == null) || (configNonMandatoryDir == null))
          {
            Log.group(this.getClass()).info("Getting logo checksum from printer ");
            int [] data = new int [1]; 
            for (int i = 1 ; i < 130 ; i++)
            {
              data[0] = i; // Seleccion del logo
              fiscalPrinter.directIO(9,data,null );
              String [] chk = new String[1]; 
              fiscalPrinter.getData(1,null,chk);
              try
              {
                if (Integer.parseInt(chk[0],16) == 0)
                  break;
                logoChecksum[i-1] = Integer.parseInt(chk[0],16);
              }
              catch (Exception e)
              {
                Log.group(this.getClass()).info("Checksum not valid for logo "+ i);
              }
            }
          } else {
            Thread logoManagerThread = new Thread(new LogoManagerThread(fiscalPrinter));
            logoManagerThread.start();
          }
                    
          Log.group(this.getClass()).info("Initializing barcodes types");
          // Token listening is registered only at INIT_POS, so no coupon is captured before then.
          runtime.dp.addTokenListener(this);
          BarCodeTypeMap.put("EAN13", new Integer(67));
          BarCodeTypeMap.put("CODABAR", new Integer(71));
          BarCodeTypeMap.put("CODE128", new Integer(73));
          BarCodeTypeMap.put("CODE39", new Integer(69));
          BarCodeTypeMap.put("CODE93", new Integer(72));
          BarCodeTypeMap.put("EAN8", new Integer(68));
          BarCodeTypeMap.put("ITF", new Integer(70));
          BarCodeTypeMap.put("UPCA", new Integer(65));
          BarCodeTypeMap.put("UPCE", new Integer(66));
          BarCodeTypeMap.put("JAN13", new Integer(67));
          BarCodeTypeMap.put("JAN8", new Integer(68));
          BarCodeTypeMap.put("NW7", new Integer(71));
          BarCodeTypeMap.put("UPC-A", new Integer(65));
          BarCodeTypeMap.put("UPC-E", new Integer(66));
      }
      if (event.equals(ActionEvent.COMMITED_TRANSACTION))
      {        
          // Locked against onTokenEvent, which adds tokens from the token callback, so the queue
          // is not changed while it is printed and cleared.
          synchronized ( tokens )
          {    
              int printedTokens = 0;
              for ( PriorityToken pToken: sortedTokens() )
              {
                  if (isPrinterAvailable)
                  {                  
                      // if "delayCoupons" parameter activated, ensures to print coupuns in the end of transaction.          
                      if (coupon.isDelayCoupons()) {
                          if (coupon.printCoupon( pToken.promotionCode )){
                              String token = pToken.token;
                              if (configLogoPath != null)
                              {
                                printManagerCoupon(token, runtime);
                              } else {
                                printCoupon(token, runtime);
                              }
                          }
                          continue;
                      }
                      
                      // A coupon is dropped only if it is below the mandatory priority and the
                      // limit is already reached. Example: max 2, mandatory 5, priorities 7, 3, 3,
                      // 1 prints the first three and skips the fourth.
                      if ( pToken.priority < configPrioridadMandatoria && printedTokens >= configMaxCupones  )
                      {
                          Log.group(this.getClass()).info("Se omite impresion de cupon por reglas de prioridad: "+pToken.priority+"<"+configPrioridadMandatoria+" && "+printedTokens+">="+configMaxCupones );                        
                      }
                      else
                      {                                        
                          String token = pToken.token;
                          if (configLogoPath != null)
                          {
                            printManagerCoupon(token, runtime);
                          } else {
                            printCoupon(token, runtime);
                          }
                          printedTokens++;
                      }
                  }                
              }
              // Emptied after every commit, so coupons never carry into the next transaction.
              tokens.clear();
          }
      
      }
      // A transaction that ends without a commit (cancelled, suspended) drops its coupons.
      if (event.equals(ActionEvent.FINALIZED_TRANSACTION))
      {
          synchronized ( tokens )
          {
              tokens.clear();
          }
      }
      // Reached only if nothing above threw; a JposException, for example from opening the
      // printer, leaves this unset.
      isPrinterAvailable = true;
    }
    catch (JposException e)
    {
      Log.stackTrace(Level.ERROR, this.getClass(),"Cuponera no disponible: "+configFiscalPrinterJposName,e);
    }
    // Returns null instead of EventResponse.ok().
    return null;
  }

  /**
   * Coupon tokens are queued and cancelled so they do not print at once; other tokens are left
   * alone.
   */
  public Token onTokenEvent(String token, long promotionCode)
  {    
    Log.group(this.getClass()).info("TokenEvent: "+token);
    synchronized ( tokens )
    {    
      if (token.startsWith("<PRINT_COUPON")) 
      {
        tokens.add( new PriorityToken( promotionCode, getPriority(promotionCode), token ) );
        return TOKEN_CANCEL;
      }
    }
    return TOKEN_NOT_INTERESTED;
  }

  private int getPriority( long promotionCode )
  {
    // Uses the first reward found for the promotion code; the list must not be empty.
    return ((Reward) DPMgr.getInstance().getRewardsByPromotionCode( promotionCode ).get(0)).processingPriority;
  }

  /**
   * Reads a logo's checksum from the printer with async mode off, so getData returns the value for
   * the logo just selected, and caches it for logos 1 to 130.
   */
  private int readLogoChecksum(int logo) throws JposException
  {
    int [] data = new int [1];
    data[0] = logo; // Seleccion del logo
    fiscalPrinter.setAsyncMode(false);
    int chks;
    try
    {
      fiscalPrinter.directIO(9,data,null);
      String [] chk = new String[1];
      fiscalPrinter.getData(1,null,chk);
      chks = Integer.parseInt(chk[0],16);
    }
    finally
    {
      fiscalPrinter.setAsyncMode(true);
    }
    if (logo > 0 && logo <= 130)
      logoChecksum[logo-1] = chks;
    return chks;
  }

  private PriorityToken[] sortedTokens()
  {
    PriorityToken[] sorted = tokens.toArray(new PriorityToken[tokens.size()]);
    Arrays.sort(sorted);
    return sorted;
  }

  public void configure(String name, Attributes attrs, String elementValue)
  {
      // Names are compared with == rather than equals, so a setting matches only when the same
      // string instance is passed.
      if (name == "FiscalPrinterJposName")
      configFiscalPrinterJposName = elementValue;
    else if (name == "LogoComercio")
      configLogoComercio = Util.parseInt(elementValue);
    else if (name == "LogoPath")
      configLogoPath = elementValue;
    else if (name == "MandatorioDir")
      configMandatoryDir = elementValue;
    else if (name == "NoMandatorioDir")
      configNonMandatoryDir = elementValue;
    else if (name == "DefaultLogoName")
      configDefaultLogoName = elementValue;
    else if (name == "MaxCupones")
      configMaxCupones = Integer.parseInt(elementValue);
    else if (name == "PrioridadMandatoria")
      configPrioridadMandatoria = Integer.parseInt(elementValue);
    else if (name == "ShowStatusErrorMessages")
      configShowStatusErrorMessages = Util.parseBoolean(elementValue);
  }
  
  /******************************************************************************/
  /*******************> Cupon que se imprime cuando se configura con LogoManager
  <PRINT_COUPON:1:2:R:Textorconimpresionfija - NCR: Impresion de dato fijo - firma FIN:B:A0003456000155
  <PRINT_COUPON:1:3:C:Textoconimpresionfija - NCR: Impresion de dato fijo - firma C:2:1234567890123:B:A0003456000155
  <PRINT_COUPON:[1]:[2]:[3]:[4]:[5]:[6]:[7]:[8]:...:[N]
  
    [1]: n√∫mero de logo del producto (1 a 129 por default o el configurado en LogoManager)
    [2]: Nombre del logo
           (ej. producto = A00103) 
    [3]: caracteristicas del texto que sigue.
    [4]: texto propiamente dicho (ej. "Textoconimpresionfija")
    [5]: Caracteristicas del texto que sigue.
    [6]: texto propiamente dicho (ej. "NCR: Impresion de dato fijo")
    [7]: Caracteristicas del texto que sigue.
    [8]: texto propiamente dicho (ej. "firma FIN")
    [9]: caracteristicas del texto que sigue.
    [10]: texto propiamente dicho (ej. "firma C")
    [11]: tipo de codigo de barras (asegurense de respetar metodoloigia de UPC si es de 54 caracteres)
    [12]: texto de codigo de barras (ej. "2" para impresion de horizontal)
    [13]: caracteristicas del texto que sigue.
    [14]: texto propiamente dicho (ej. 1234567890123)
    */
  private void printManagerCoupon(String token, RunTime runtime)
  {
    // LogoManager form: field 1 names the product logo and field 2 the store logo, and an empty
    // field 2 falls back to configDefaultLogoName. No checksums are sent.
    if (token.startsWith("<PRINT_COUPON"))
    {
      // obtengo ambos brackets de inicio y fin del logo
      int openBrackets = token.indexOf("<");
      int closeBrackets = token.indexOf(">");
      // Quedo solamente con el contenido entre brackets de inicio y fin
      token = closeBrackets < 0 ? token.substring(openBrackets + 1) : token.substring(openBrackets + 1, closeBrackets);
      String[] param = token.split(":");

      // At least 8 colon-separated fields are required, counting the PRINT_COUPON keyword as field
      // 0.
      if (param.length < 8)
      {
        Log.group(this.getClass()).info("TokenEvent: Not enough param. Requiered count > 8. Actual count "+param.length);
        Log.group(this.getClass()).info("Token will be canceled.");
        // MUESTRO MENSAJE DE ERROR
        runtime.panel.clearLink("ERROR EN DEFINICION DE CUPON",1);
        return;
      }
 
      String plogo = param[1];  
      String rlogo = param[2].length() > 0 ? param[2] : configDefaultLogoName;
      StringBuffer bctype = new StringBuffer();
      StringBuffer bc = new StringBuffer();
      StringBuffer textLine = new StringBuffer();

      getCouponAttr(param, runtime, bctype, bc, textLine);
      if (bc.length() == 0)
        return;
      printCoupon(plogo, rlogo, textLine.toString(), bctype.toString(), bc.toString());
    }
  }

  private void printCoupon(String token, RunTime runtime)
  {
    if (token.startsWith("<PRINT_COUPON"))
    {
      int openBrackets = token.indexOf("<");
      int closeBrackets = token.indexOf(">");
      Log.group(this.getClass()).info("Method printCoupon, token:" + token);
    
      String aux = "";
      // A missing '>' is allowed here, and the token is then read to its end.
      if (closeBrackets < 0) 
      {
        aux = token.substring(openBrackets+1);
      }
      else
      {
        aux = token.substring(openBrackets + 1, closeBrackets);
      }
      
      String [] param = aux.split(":");

      if (param.length < 8) 
      {
        Log.group(this.getClass()).info("TokenEvent: Not enough param. Requiered count > 8. Actual count "+param.length);
        Log.group(this.getClass()).info("Token will be canceled.");
        // MUESTRO MENSAJE DE ERROR
        runtime.panel.clearLink("ERROR EN DEFINICION DE CUPON",1);
        return;
      }

      int plogo = 0;
      try
      {
        plogo = Integer.parseInt(param[1]);
      }
      catch (Exception e)
      {
        runtime.panel.clearLink("ERROR EN LA DEFINICION DEL CUPON",1);
        return;
      }
      int plchks = 0;
      // Checksums are cached only for logos 1 to 130; outside that range plchks stays zero and the
      // value read below is not cached.
      if (plogo >0 && plogo <= 130)
      {
        plchks = logoChecksum[plogo-1];
      }
      
     try
     {
       // A missing checksum is read from the printer.
       if (plchks == 0)
          plchks = readLogoChecksum(plogo);
     }
     catch(JposException e)
     {
       e.printStackTrace();
     }
     catch(NumberFormatException e)
     {
       Log.group(this.getClass()).info("Checksum not valid for logo "+ plogo);
     }
      int rlogo = 0;
      try
      {
        rlogo = Integer.parseInt(param[2]);
      }
      catch (Exception e)
      {
        runtime.panel.clearLink("ERROR EN LA DEFINICION DEL CUPON",1);
        return;
      }

      // Zero means the store logo given by configLogoComercio is used.
      if (rlogo == 0)
        rlogo = configLogoComercio;

      int rlchks = 0;
      if (rlogo > 0 && rlogo <= 130)
      {
        rlchks = logoChecksum[rlogo-1];
      }
      try
      {
        if (rlchks == 0)
           rlchks = readLogoChecksum(rlogo);
      }
      catch(JposException e)
      {
        e.printStackTrace();
      }
      catch(NumberFormatException e)
      {
        Log.group(this.getClass()).info("Checksum not valid for logo "+ rlogo);
      }
      StringBuffer bctype = new StringBuffer();
      StringBuffer bc = new StringBuffer();
      StringBuffer textLine = new StringBuffer();

      getCouponAttr(param, runtime, bctype, bc, textLine);
      if (bc.length() == 0)
        return;

      // Checked after getCouponAttr, which shows its own message and leaves bc empty on an invalid attribute.
      if ((plchks == NO_CUPON_CHKS) || (rlchks == NO_CUPON_CHKS))
      {
        runtime.panel.clearLink("ERROR EN LA DEFINICION DEL CUPON",1);
        return;
      }
        
      printCoupon(plogo, plchks, rlogo, rlchks, textLine.toString(), bctype.toString(), bc.toString());
    }
  }

  private void getCouponAttr(String [] param, RunTime runtime, StringBuffer bctype, StringBuffer bc, StringBuffer textLine)
  {
    int i;
    int j;
    String attr = "";
      /**** Se recorren todos los atributos del cupon *****
      ************************************************/
    for (i = 3; i < param.length-2 ; i = i+2) 
    {
      attr = "";
      for (j = 0; j < param[i].length(); j++)
      {

        /**** Posiciones de caracteres:  ****
          C centrado
          R izquierda
          I cursiva
          B bold
          2 alto doble
          4 ancho doble
          primera posicion en linea 1 del comprobante
          segunda posicion en linea 2 del comprobante
          tercera posicion en linea 3 del comprobante
          cuarta posicion en linea 4 del comprobante
      ************************************************/
        if (param[i].charAt(j) != 'R'
          &&param[i].charAt(j) != 'C'
          &&param[i].charAt(j) != '2'
          &&param[i].charAt(j) != '4'
          &&param[i].charAt(j) != 'B'
          &&param[i].charAt(j) != 'I')
        {
          runtime.panel.clearLink("ERROR EN LA DEFINICION DEL CUPON",1);
          return;
        }

        if (attr.length() == 0)
          attr = attr + param[i].charAt(j);
        else
          attr = attr + "," + param[i].charAt(j);

      }

      // An empty text becomes a single space. Each line is built as "C,B@@text", and lines are
      // joined with ';'.
      String texto = (param[i+1].length() > 0 ? param[i+1] : " ");
      if (textLine.length() == 0)
        textLine.append(attr + "@@" + texto);
      else
        textLine.append(";" + attr + "@@" + texto);

    }

    try
    {
      bctype.append(param[param.length-2]);
      bc.append(param[param.length-1]);
    }
    catch (Exception e)
    {
      runtime.panel.clearLink("ERROR EN LA DEFINICION DEL CUPON",1);
      return;
    }

  }

  /**
   * Sends a coupon through directIO 1 with logo numbers and hex checksums; the key names are the
   * ones the printer service reads.
   */
  public void printCoupon(int plogo, int plchks, int rlogo, int rlchks, String text, String bctype, String bc)
  {
    Map<String, Object> cpn = new HashMap<String, Object>();

    cpn.put("logoComercio", String.valueOf(rlogo));
    cpn.put("logoComercioChKs", Integer.toHexString(rlchks));
    cpn.put("logoProductoChKs", Integer.toHexString(plchks));
    cpn.put("logoProducto", String.valueOf(plogo));
    cpn.put("texto", text);
    cpn.put("codigoBarra", bc);
    cpn.put("tipo", bctype);

    try
    {
      fiscalPrinter.directIO(1, null, cpn);
    }
    catch (JposException e)
    {
      e.printStackTrace();
    }
  }

  /*** Cupon que se imprime cuando se configura con LogoManager
  <PRINT_COUPON:1:3:C:Textoconimpresionfija - NCR: Impresion de dato fijo - firma C:2:1234567890123:B:A0003456000155
  <PRINT_COUPON:[1]:[2]:[3]:[4]:[5]:[6]:[7]:[8]:...:[N]
  
  [1]: número de logo del producto (1 a 129 por default o el configurado en LogoManager)
  [2]: Nombre del logo
         (ej. producto = A00103) 
  [3]: caracteristicas del texto que sigue.
  [4]: texto propiamente dicho (ej. "Textoconimpresionfija")
  [5]: Caracteristicas del texto que sigue.
  [6]: texto propiamente dicho (ej. "NCR: Impresion de dato fijo")
  [7]: Caracteristicas del texto que sigue.
  [8]: texto propiamente dicho (ej. "firma FIN")
  [9]: caracteristicas del texto que sigue.
  [10]: texto propiamente dicho (ej. "firma C")
  [11]: tipo de codigo de barras (asegurense de respetar metodoloigia de UPC si es de 54 caracteres)
  [12]: texto de codigo de barras (ej. "2" para impresion de horizontal)
  [13]: caracteristicas del texto que sigue.
  [14]: texto propiamente dicho (ej. 1234567890123)
  ***********************************************/
  public void printCoupon(String plogo, String rlogo, String text, String bctype, String bc)
  {
    Map<String, Object> cpn = new HashMap<String, Object>();

    cpn.put("logoComercio", rlogo);
    cpn.put("logoComercioChKs", rlogo);
    cpn.put("logoProductoChKs", plogo);
    cpn.put("logoProducto", plogo);
    cpn.put("texto", text);
    cpn.put("codigoBarra", bc);
    cpn.put("tipo", bctype);

    try
    {
      fiscalPrinter.directIO(1, null, cpn);
    }
    catch (JposException e)
    {
      e.printStackTrace();
    }
  }

}
