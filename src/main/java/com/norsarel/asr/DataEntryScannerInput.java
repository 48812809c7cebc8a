package com.norsarel.asr;

import java.util.List;

/**
 * Clase que captura una entrada con el scanner.
 * Puede generar un riesgo cuando hay captura de datos mixta,
 * teclado-scanner porque si el usuario hace una captura por teclado
 * y luego usa el scanner podria existir basura.
 * 
 */
public class DataEntryScannerInput extends InputDataEntry
{


	private final String message;

	private final boolean filterNoNumeric;

    private boolean onlyEscToCancel;
	
	/**
	 * Crea un objeto de entrada por input.
	 * @param id etiqueta de esta entrada
	 * @param inputOrder orden de invocación de esta entrada
	 */
	public DataEntryScannerInput(String id, Integer inputOrder,String message, String captionText, boolean filterNoNumeric) 
	{
		super(id, inputOrder);
		this.message = message;
		this.filterNoNumeric = filterNoNumeric;
		this.captionText = captionText != null ? captionText : " ";
	}

	/**
	 * Captura input con scanner
	 */
	public boolean executeInput(List actionResultList, Item item) 
	{
		// One modal is reused across retries. The message is set again on each pass.
		Modal m = com.norsarel.asr.Action.gui.modalFactory.createModal("com.norsarel.asr.DataEntryDlg", new Object[] {""}, GuiModalId.NO_EVENT);
		do
		{
			m.setAttribute("data.text",message);
			
			initInput();
			Action.input.echo();
			m.exitMandatoryOnESC = true;
			com.norsarel.asr.Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, captionText);
			// The maximum-digits error is off only while the modal is shown and is turned back on
			// after it.
			m.input.generateErrorMaximumDigits = false;
			m.block = false;

			if (sendToGuiListeners)
			{
				GuiEventManager.get().publishGuiEvent(new GuiDataEntry(this, getGuiModalId(), getGuiArguments()));
			}

			m.show("CLR");
			m.input.generateErrorMaximumDigits = true;

			// en modo onlyEscToCancel se repite la captura hasta leer el scanner o presionar ESC (tecla 11)
			if (isTerminatorKey() || !onlyEscToCancel || Action.input.getKey() == 11) {
				break;
			}
		
		} while(true);

		// Any ending key other than the terminator counts as a cancel and leaves resultInput
		// unchanged.
		if (!isTerminatorKey())
		{
			return false;
		}

		assignInput();
		return true;

	}


	protected boolean isTerminatorKey()
	{

		if (Action.input.getKey() == 20303 )
		{
			return true;
		}	
		return false;
	}


	protected void assignInput()
	{
		if (filterNoNumeric)
		{
			// Keeps digits only, so "AB-12 34" becomes "1234" and input with no digits becomes "".
			// Character.isDigit also accepts non-ASCII digits.
			StringBuffer tmp = new StringBuffer();
			for(int i=0;i < Action.input.getScannerData().length();i++)
			{
				if (Character.isDigit(Action.input.getScannerData().charAt(i)))
				{
					tmp.append(Action.input.getScannerData().charAt(i));
				}
			}
	
			resultInput = tmp.toString();
		}
		else
		{
			resultInput = Action.input.getScannerData();
				
		}

	}

    public void setOnlyEscToCancel(boolean onlyEscToCancel) {
        this.onlyEscToCancel = onlyEscToCancel;
    }

}
