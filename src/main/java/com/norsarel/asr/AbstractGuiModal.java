package com.norsarel.asr;

import java.util.List;

public abstract class AbstractGuiModal extends GuiEvent {
	
	private final GuiModalId guiModalId;
	
	private final IModal iModal;

	AbstractGuiModal(String guiEventId, GuiModalId guiModalId, IModal iModal) {
		super(guiEventId);
		this.guiModalId = guiModalId;
		this.iModal = iModal;
	}	

	
	public GuiModalId getGuiModalId() {
		return this.guiModalId;
	}

	
	public List<Object> getArguments() {
		return iModal.getArguments();
	}
	

	@Override
	public String toString() {
		// guiModalId must be non-null here, or this throws NullPointerException.
		return this.getClass().getName() + "." + this.guiModalId.toString();
	}
	
	/**
	 * Return a ConIo instance with the keyboard data.
	 * @return ConIo with the keyboard data.
	 */
	public ConIo getInput() {
		return Basis.input;
	}
	
	/**
	 * Return the caption shown in the first display line.
	 * @return the caption text
	 */
	public String getCaption() {		
		return Action.gui.panel.getDisplayText(1);
	}
}
