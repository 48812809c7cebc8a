package com.norsarel.asr;

/**
 * Escucha eventos de propiedades.
 */
public interface IPropertyListener {
	/**
	 * Receives the panel instance, the changed property key and its new value.
	 */
	void onPropertyEvent(Object panelInstance, String key, Object newValue);
}
