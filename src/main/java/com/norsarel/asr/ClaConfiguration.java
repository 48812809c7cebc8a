/*
 * Installs localized settings and offers static helpers over the shared point-of-sale state. The
 * constructor registers the instance as a run-time listener. create with null options registers
 * message texts and installs the perception taxes, the tax calculator and the customer class.
 * onEvent at INIT_POS_1 then enables internal tax and swaps a default customer for the local one.
 * Most static methods delegate to Struc, RunTime, GdTrans, GdTndrs or Item fields, and several
 * read or change global state such as the current item, the transaction or the tender
 * configuration.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XWaitKey;
import com.norsarel.jutils.Log;

import java.io.FileReader;
import java.util.Map;

import org.apache.log4j.Level;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ClaConfiguration implements IOptions, IEventListener {

	/**
	 * Create and register as event listener.
	 */
	public ClaConfiguration() {

		// Registration is what lets onEvent receive INIT_POS_1; without it the internal-tax flag
		// and the customer swap never happen.
		RunTime.addEventListener(this);

	}

	/**
	 * Use op to create and initialize instance of this class.
	 * 
	 * @param options:
	 *            Options parsed from config file. op["name"] returns name
	 *            attribute.
	 */
	public void create(Map options) {
		// Only a null options map triggers setup; a non-null map, even an empty one, leaves
		// messages, taxes and the customer class untouched.
		if (options == null) {

			// Info texts are keyed by number, so each call replaces whatever was registered at
			// that index; indices 76 and 88 are not set here.
			Mnemo.setInfo(66, "DEBE ASIGNAR SU CLAVE EN EL SERVER");
			Mnemo.setInfo(67, "USUARIO BLOQUEADO");
			Mnemo.setInfo(68, "DEBE CAMBIAR SU CLAVE EN EL SERVER");
			Mnemo.setInfo(69, "CANTIDAD NO PERMITIDA");
			Mnemo.setInfo(70, "INGRESO DE CANTIDAD OBLIGATORIO");
			Mnemo.setInfo(71, "ITEM NO PERMITIDO EN DEVOLUCIONES");
			Mnemo.setInfo(72,"OPERACION BLOQUEADA");
			Mnemo.setInfo(73,"ERROR EN RED PASSWORD NO CAMBIADA!");
			Mnemo.setInfo(74,"EXCEDE LIMITE MEDIOS DE PAGOS POSIBLES");
			Mnemo.setInfo(75,"ITEM DE INTERES NO ENCONTRADO");
			Mnemo.setInfo(77,"LA TRANSACCION YA FUE CANCELADA");
			Mnemo.setInfo(78,"LA TRANSACCION NO ES UNA VENTA");
			Mnemo.setInfo(79,"LA TRANSACCION TIENE DEVOLUCIONES PARCIALES");
			Mnemo.setInfo(80,"NO SE PUEDE IMPORTAR ITEMS, SE CANCELA LA TRX");
			Mnemo.setInfo(81,"LA TRANSACCION NO ES UNA NOTA DE CREDITO");
			Mnemo.setInfo(82,"LA NOTA DE CREDITO YA FUE CANCELADA");
			Mnemo.setInfo(83,"ABORTAR TRANSACCION");
			Mnemo.setInfo(84,"AUT. DE CAMBIO DE PRECIO");
			Mnemo.setInfo(85,"AUT. DE ANULACION");
			Mnemo.setInfo(86,"SUPERA CANTIDAD DEL COMPROBANTE ORIGINAL");
			Mnemo.setInfo(87,"ITEM NO PRESENTE EN COMPROBANTE ORIGINAL");
			Mnemo.setInfo(89,"SUPERO EL LIMITE DE REIMPRESIONES");

			//para mensajes que esten en los menúes:
			Mnemo.setText(79,"SUB MEDIOS");
			Mnemo.setText(80,"ELIJA SUBMEDIO");
			Mnemo.setText(81,"CODIGO");
			Mnemo.setText(82,"CENTRO DE COSTO");
			Mnemo.setText(83,"Centro de Costo ");


		}


		if (options == null) {

			// Installs PerceptionMgr as additional transaction taxes and ClaDefaultTaxCalculator
			// as the tax calculator, both by class name, which is what onEvent's class check later
			// matches.
			AdditionalTransactionTaxes.create(PerceptionMgr.class.getName());
			Struc.ctl
			.setTaxCalculator(ClaDefaultTaxCalculator.class.getName());

			// Setting the name here makes onEvent's later CustomerData check false unless
			// something resets the constructor in between.
			Customer.constructor = CustomerCla.class.getName();

			// Internal tax gets its customer type only when version compatibility 2 is off.
			if(!Engine.isVersionCompatibility2()){
				IdcType.INTERNAL_TAX = IdcType.createCustomerType('v');
			}


		}


	}

	/**
	 * Handles run time events. On INIT_POS_1 enables internal tax when the
	 * tax calculator is ClaDefaultTaxCalculator and replaces the default
	 * customer constructor with CustomerCla.
	 * 
	 * @param rt:
	 *            RunTime reference.
	 * @param ob:
	 *            Event source.
	 * @param id:
	 *            Event ID.
	 * @param par:
	 *            Event value.
	 * @return always null.
	 * @see RunTime
	 */
	public EventResponse onEvent(RunTime rt, Object ob, ActionEvent id,
			Object par) {
		
		if (id.equals(ActionEvent.INIT_POS_1)) {
			// getClass().equals matches the exact class only, so a subclass of
			// ClaDefaultTaxCalculator leaves configHasInternalTax unchanged.
			if (Struc.ctl.getTaxCalculator() != null && 
				Struc.ctl.getTaxCalculator().getClass().equals(ClaDefaultTaxCalculator.class)) {
				GdRegis.configHasInternalTax = true;
			}
			
			String constructor = (Customer.constructor);
			// If the constructor is still the default CustomerData, it is replaced and Struc.cus
			// is rebuilt so the current customer object is of the new class as well.
			if(constructor.equals(CustomerData.class.getName())){
				Customer.constructor = CustomerCla.class.getName();
				Struc.cus = Customer.create();
			}
		}

		return null;
	}


	/**
	 * Muestra un texto de varias lineas y espera una tecla.
	 * @param title: Titulo de la linea de operacion.
	 * @param buffer: Cadena de texto a mostrar, separada por saltos de linea.
	 * @param type: Teclas habilitadas: 1, 2 o 3 (ambas).
	 * @return 1 o 2 segun la tecla habilitada presionada, 4 al salir,
	 * 0 si no hay lineas.
	 */

	public static int clearLinkMultiLine(String title, String buffer, int type){
		final RunTime runtime = RunTime.get();
		// split drops trailing empty strings: "A\nB" gives two rows and an empty buffer gives one
		// empty row, while a buffer of only newlines gives none, so the method returns 0 without
		// touching the display.
		final String[] rows = buffer.split("\\n");

		if  (rows.length > 0) {
			//limpio la consola.
			runtime.panel.dataViewClear(8, new IGdPos.TableDataView("table.message", new String[0], null));
			runtime.panel.dataViewSelect(8, new IGdPos.TableDataView("table.message", new String[0], null));

			String status="";
			// type works as a bit mask: 1 enables the first key with key_txt[0], 2 the second with
			// key_txt[1], and 3 both; other values get no status text, though their bits 1 and 2
			// still enable keys.
			if(type==1){
				status=Action.key_txt[0];
			}
			if(type==2){
				status=Action.key_txt[1];
			}
			if(type==3){
				status=Action.key_txt[1] + " " +Action.key_txt[0];
			}

			for(int i = 0; i < rows.length ; i++){	
				// Every row carries the same status text.
				runtime.panel.dataViewAddData(8, new IGdPos.TableDataView("table.message", new Object[]{rows[i]}, status), true);
			}


			runtime.panel.panel.dataViewRefresh();

			runtime.displayOperationLineTitle(title);

			// A one-element array lets the anonymous handler write the result, because locals it
			// captures cannot be reassigned.
			final int[] returnValue = new int[1];

			final XWaitKey waitKey = new XWaitKey(runtime.panel.panel.getIdleObject());
			// The handler ends the wait by calling interrupt. Key 11 gives 1 and key 13 gives 2,
			// each only when its bit is set in type. Keys 30 and 31 scroll the view without ending
			// the wait, and key 27 ends it with 4 whatever type is.
			waitKey.waitUntil(new IKeyHandler() {
				public void key(int key, int scu, String text) {

					if     (11 == key && ((type&1)>0))
					{
						returnValue[0] = 1;
						waitKey.interrupt();
					}
					else if(13 == key&& ((type&2)>0))
					{
						returnValue[0] = 2;
						waitKey.interrupt();
					}
					else if(30       == key)
						runtime.panel.panel.dataViewRoll(false);
					else if(31         == key)
						runtime.panel.panel.dataViewRoll(true);
					else if(key == 27)
					{
						returnValue[0] = 4;
						waitKey.interrupt();
					}
				}
			});

			// Afterwards view 1 is selected again, the message view is emptied and the title is
			// cleared, so the screen does not keep the shown text.
			runtime.panel.dataViewSelect(1, null);
			runtime.panel.dataViewClear(8, new IGdPos.TableDataView("table.message", new String[0], null));
			runtime.displayOperationLineTitle("");

			return returnValue[0];
		}

		return 0;
	}


	public static long getTotalTransaction(){
		return GdTrans.getTotalTransaction();
	}

	public static ErrorCode doTotal(Event event, int mode){
        // The event's next and alternate targets are taken before action3 runs. In finally, an
        // unchanged nxt sends the caller's event to next. Otherwise an unchanged alt sends it to
        // alternate, and if both changed the event is left alone. This also runs when action3
        // throws.
        int en = Action.event.nxt;
        int ea = Action.event.alt;
        try{
            return Action.get(GdTrans.class).action3(mode);
        }finally{
            if( en == Action.event. nxt )
                event.setGotoNext();
            else
                if( ea == Action.event. alt )
                    event.setGotoAlter();
        }

    }

	public static long getMoneyByChecker(int idTender){
		// idTender indexes Struc.tnd directly, and the tender's alert field is returned.
		return Struc.tnd[idTender].alert;
	}

	public static long getTenderSurcharge(Item itm){
		return itm.tenderSurcharge;
	}

	public static int getModeFromString(String str){
		return Transact.getModeFromString(str);
	}

	public static String getNumberFromString(String str){
		return MiscTransactionTypes.getNumberFromString(str);
	}

	public static boolean isTransactionActive(int tra, int mode, String msc){
		if (tra == Struc.tra.code && Struc.tra.isTransactionMode(mode) && Struc.tra.isTransactionSubCode(msc)){
			return true;
		}
		return false;
	}

	public static String execJs(String jsName, String objName){
	    // Evaluates the JavaScript file jsName in a fresh top-level scope with RUNTIME, FILENAME
	    // and OPTIONS bound, and returns the result as a string. Any exception is logged and
	    // yields null, and Context.exit runs in every case to pair with Context.enter.
	    Context cx = Context.enter();    
	    try {
	        Scriptable so = new ImporterTopLevel(cx);
	        ScriptableObject.putProperty(so,"RUNTIME",  Context.javaToJS(RunTime.get(), so));
	        ScriptableObject.putProperty(so, "FILENAME", Context.javaToJS(jsName, so));
	        ScriptableObject.putProperty(so, "OPTIONS", Context.javaToJS(objName, so));

	        FileReader reader = new FileReader(jsName);
	        Object rta = cx.evaluateReader(so, reader, jsName, 1, null);
	        reader.close();
	        return Context.toString(rta);
	    } catch (Exception e) {
	    	Log.stackTrace(Level.ERROR, ClaConfiguration.class, e);
	    }	    
	    finally {
	        Context.exit();
	    }
	    return null;		
	}
	
	

	public static boolean isResumingSuspendedTransaction(){
		if (Struc.tra.isResumingTransaction() && Struc.dct.resumingSuspended){
			return true;
		}
		return false;
	}

	public static void computeFinalPriceOnCurrentItem(){
		Struc.itm.computeFinalPrice();
	}

	public static boolean isMiscVoidTransaction(){
		// True for a miscellaneous transaction whose spf1 has bit 2 (value 4) set.
		return RunTime.get().transaction.isMiscTransaccion() && (RunTime.get().transaction.getSpf1() & (1<<2)) > 0;
	}

	public static void updateToNegativeItem(Item itm){
		// Sets bit 6 (value 64) of spf1, the bit isNegativeItem tests, and keeps the other bits;
		// calling it twice has the same effect as once.
		itm.spf1 = itm.spf1 | (1<<6); 
	}
	
	public static boolean isNegativeItem(Item itm) {
		return (itm.spf1 & (1<<6)) != 0;
	}

	public static void showTotal(int mode){
		GdTrans.showTotal(mode);
	}

	public static long tenderRound(int idTender, long sum){
		return Struc.tnd[idTender].round(sum);
	}
	
 	public static void setPTyp(Item itm, String str){
 		itm.ptyp = str;
 	}

	public static void clearJournal(){
		TView.clear();
	}

	public static void setPrm(Item itm, int prm){
		itm.prm = prm;
	}

	public static long getDefaultTenderAmount(){
		// The default amount is computed against a newly created Item, not the current one.
		return  GdTndrs.getDefaultTenderAmount(Item.create());
	}

	public static void showTenderOnDisplay(Item itm){
		TndMedia t = RunTime.get().getTenders()[itm.tnd];
        Action.dspLine.init(t.text);       
        Action.cusLine.init(Mnemo.getText(26)).show(IGdPos.DSP_DISPLAY_10);
        Action.cusLine.init(t.symbol)
            .upto(20, Action.editMoney(itm.tnd, t.hc2fc(RunTime.get().transaction.getBal())))
            .show(IGdPos.DSP_DISPLAY_11);
	}

	public static void disableAutomaticTotalKey(Runnable task) {
		// The automatic totalize key is zeroed while task runs, and finally restores the earlier
		// value even if task throws.
		int aux = 0; 
		try {
			aux = GdTndrs.configTenderAutomaticTotalizeKey;
			GdTndrs.configTenderAutomaticTotalizeKey = 0; //disabling key
			task.run();
		} finally {
			GdTndrs.configTenderAutomaticTotalizeKey = aux;
		} 
	}
	
	public static void clearEntryID(){
		RunTime.get().dp.entryID = 1;
	}

	public static ErrorCode doTenderType(int tnd) {
		// The tender is written into the shared current item before exec, so the GdTndrs action
		// works on it.
		Struc.itm.tnd = tnd;
		Action action = Action.get( GdTndrs.class );
		return action.exec(0, 1);
	}
	
	public static void disableErrorCorrect(Item item) {
		item.disableErrorCorrect = true;
	}

	public static void setPov(Item item, int value) {
		item.pov = value;
	}


}
