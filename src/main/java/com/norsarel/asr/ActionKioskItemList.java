package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Implementación para mostrar los items en kioskos y volver a entrar a un item
 * de la lista de acuerdo a su ean. La imagen se muestra en panel.item.image.<
 * n° de imagen>. El precio se muestra en item.price.<
 * n° de la imagen>. El panel en el xml debe llamarse panel.image.list.
 * 
 * La equivalencia entre imagen y link se genera con prefijo postfix y ean.
 * Luego se chequea en la lista de EANS la equivalencia.
 * 
 */
public class ActionKioskItemList extends ActionStub implements IEventAction, IEventListener, IPOSConfigure, IEventLine {

	private final List<ShowItem> configEanList = new ArrayList<ShowItem>();

	private File configImagePath = new File("gif");

	private String configPostfix = ".GIF";

	private String configPrefix = "PLU_";

	private String configSymbol = null;

	private String configItemNotFound = "ITEM NOT FOUND";

	private boolean showing;

	private int lastDecInput;

	private boolean disableKeyScale = true;

	public ActionKioskItemList() {
		RunTime.addEventLineListener(this);
	}


	private static class ShowItem {
		// EAN relacionado con la imagen.
		private final String ean;
		// Si tiene dec o es peso.
		private final boolean weight;
		// Utilizado para mostrar el precio una vez que se cargo.
		private final long price;

		public ShowItem(String ean, boolean weight, long price) {
			this.weight = weight;
			this.ean = ean;
			this.price = price;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norsarel.asr.IEventAction#action0(com.norsarel.asr.Event,
	 * com.norsarel.asr.RunTime, int)
	 */
	@Override
	public ErrorCode action0(Event event, RunTime runtime, int spec) {
		
		// spec is the 1-based panel slot number, so it must fall inside the configured item count. A
		// null entry here is an EAN that loadEanFromHash did not find.
		ShowItem i = configEanList.get(spec - 1);
		
		if ( i != null  ) {
			
			if(( i.weight )) {
				//Si esta con peso y dec.
				
				if ( lastDecInput > 0 || disableKeyScale ==  true ){
					
					Item item = Item.create();
					
					if ( disableKeyScale == false ) {
						item.dec = this.lastDecInput ; 
					}
					
					// Reset after every weighted add so a later item never reuses an old dec
					// value.
					this.lastDecInput = 0 ; // Limpiar siempre
					
					// On failure the configured not-found text is shown. The panel is still hidden
					// below.
					if( runtime.transaction.addItemWithPrice(i.ean, 0, 0, 0, true, item) == false ){
						runtime.panel.clearLink(configItemNotFound, 1);
					}
				}
				else {
					Log.group(getClass()).info("Weight not found");
				}
			}
			else {
					// Es normal ( Sin peso y sin dec.) y el precio.
				
					if(runtime.transaction.addItemWithPrice(i.ean, 1, 0, 0, true) == false ) {
						// Non-weighted items go in with quantity 1.
						runtime.panel.clearLink(configItemNotFound, 1);
					}
			}
		}

		// The list panel closes after any selection, whether or not the item was added.
		hide();
		return ErrorCode.ok();
	}


	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norsarel.asr.IEventAction#action1(com.norsarel.asr.Event,
	 * com.norsarel.asr.RunTime, int)
	 */
	@Override
	public ErrorCode action1(Event event, RunTime runtime, int spec) {
		
		// Si corresponde tomar el valor  antes de calcular el int 
		if ( input.getKey() == 19275 ) {
			// Only this key takes the keyboard buffer as the dec for a later weighted pick. Any
			// other key clears it.
			this.lastDecInput = Util.parseInt(runtime.getKeyboardBuffer());
		}
		else {
			this.lastDecInput = 0 ;
		}
		
		IGdPos.ShowButtons mapIsrc = new IGdPos.ShowButtons();
		IGdPos.ShowImages mapImage = new IGdPos.ShowImages();
		showing = true;
		// Panel slot names are 1-based and follow list order, matching the spec index used by
		// action0.
		int index = 1;

		
		
		/**
		 * Carga los precios . Si es peso tiene que cargar el precio.
		 */
		int decimales = runtime.getTenders()[1].dec;
		
		// Decimals and symbol come from tender 1. A configured Symbol overrides only the symbol.
		String symbol = runtime.getTenders()[1].symbol; 
		
		if (configSymbol != null) {
			symbol = configSymbol; 
		}
		
		
		
		for (ShowItem item : configEanList) {
			if (item != null) {
				if (item.weight) {
					// Weighted items show a unit price through GdScale. The others show the price
					// with the tender decimals.
					mapIsrc.add("item.price." + index, symbol + "" + GdScale.unitPrice(item.price));
				} else {
					mapIsrc.add("item.price." + index, symbol + "" + FmtIo.editDec(item.price, decimales));
				}
				// Example: prefix PLU_, postfix .GIF, ean 7791234 gives
				// gif/PLU_00000007791234.GIF, with the ean zero-padded to 14 digits.
				mapImage.add("panel.item.image." + index, new File(configImagePath, configPrefix + Util.padLeft(item.ean, 14, '0') + configPostfix).getPath());
			} else {
				// Unfound items still fill their slot with empty values, so later slots keep their
				// numbers.
				mapIsrc.add("item.price." + index, "");
				mapImage.add("panel.item.image." + index, "");
			}
			index++;
		}

		/**
		 * Muestra el panel.
		 */
		runtime.panel.showPanel(true, "panel.image.list", false, mapImage);

		// Images and prices are sent as two separate showPanel calls on the same panel.
		runtime.panel.showPanel(true, "panel.image.list", false, mapIsrc);

		return ErrorCode.ok();
	}


	private void hide() {
		if (showing) {
			RunTime.get().panel.showPanel(false, "panel.image.list", false, null);
			showing = false;
		}
	}

	@Override
	public void configure(String name, Attributes attrs) {
	}

	@Override
	public void configure(String name, Attributes attrs, String elementValue) {
		if (name.equals("Item")) {
			String ean = attrs.getValue("Ean");
			boolean w = POSConfigurations.getBooleanAttribute(attrs, "weight", false);
			// Price stays 0 until loadEanFromHash replaces the entry at INIT_POS_1.
			configEanList.add(new ShowItem(ean, w,0));
		}
		if (name.equals("ImagePath")) {
			configImagePath = new File(elementValue.trim());
		}
		if (name.equals("Postfix")) {
			configPostfix = elementValue.trim();
		}
		if (name.equals("Prefix")) {
			configPrefix = elementValue.trim();
		}
		
		if (name.equals("ItemNotFound")) {
			configItemNotFound = elementValue.trim();
		}
		
		
		if ( name.equals("Symbol") ) {
			configSymbol = elementValue.trim();
		}
		
		
	}

	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
		
		if (event == ActionEvent.INIT_POS_1 ) {
			// Runs after configuration has filled the EAN list, turning it into priced entries.
			loadEanFromHash();
		}
		
		if (event == ActionEvent.CANCEL_TRANSACTION) {
			hide();
		}

		if (event == ActionEvent.BEGIN_TRANSACTION) {
			hide();
		}

		if (event == ActionEvent.END_TRANSACTION) {
			hide();
		}

		if (event == ActionEvent.ENTERED_ITEM) {
			hide();
		}
		return null;
	}

	/**
	 * Reemplaza cada item configurado por el encontrado, con su precio; los no
	 * encontrados quedan en null.
	 */
	private void loadEanFromHash() {
		// Builds a new list in the same order and of the same size. Indices used by spec and slot
		// names therefore stay valid.
		List<ShowItem> l = new ArrayList<ShowItem>();
		
		for (ShowItem item : configEanList) {
			
			Item i = RunTime.get().transaction.findItem(item.ean, true);
			
			if ( i != null )
				l.add(new ShowItem(item.ean, i.isWeight() | item.weight , i.originalPrice ));
				else
					l.add(null);
			}

		configEanList.clear();
		configEanList.addAll(l);
	}


	
	@Override
    public void onChange(RunTime runtime, String oldLine, String newLine) {
    }
	
}
