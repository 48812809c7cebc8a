/*
 * Holds an outgoing request or a parsed response as an ordered list of named properties. Request
 * factories put IDENTIFICADOR (1 to 4) and TRAINING_MODE (1 or 0) first, then the operation
 * fields, and toMessage joins the values with tabs, rendering nested IPplMessage values through
 * their own toMessage. Response factories split tab-separated text into STATUS and optional
 * MESSAGE, FOLIO and PDF417, or build an ERROR-only message when that fails. The getters look
 * properties up by name and return fixed defaults when one is absent.
 */
package com.norsarel.asr.ppl;

import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

final class PplMessage implements IPplMessage {
	
	/**
	 * Name-value pair; the name is used only for lookup and toString and never appears in the
	 * tab-separated output.
	 */
	private static class Property {
		private final String property;
		private final Object value;
		public Property(String property, Object value) {
			this.property = property;
			this.value = value;
		}
	}
	
	private static final String M_STATUS = "STATUS";
	private static final String M_TIPODOC = "TIPODOC";
	private static final String M_FOLIO = "FOLIO";
	private static final String M_PDF417 = "PDF417";
	private static final String M_IDENTIFICADOR = "IDENTIFICADOR";
	private static final String M_TRAINING_MODE = "TRAINING_MODE";
	private static final String M_DOCUMENTO = "DOCUMENTO";
	private static final String M_ERROR = "ERROR";
	private static final String M_TIPO_OPERACION = "TIPO OPERACION";
	private static final String M_TIENDA = "TIENDA";
	private static final String M_POS = "POS";
	private static final String M_DIRECCION = "DIRECCION";
	private static final String M_MESSAGE = "MESSAGE";
	private static final String M_RUT = "RUT";
	
	/**
	 * Insertion order is output order, so the order of the factories' adds defines the field order
	 * of the message.
	 */
	private final List<Property> properties = new ArrayList();
	
	private PplMessage() {
	}
	
	/**
	 * Example: trainingMode false, tienda "T1", pos "P2" and direccion "D" render as
	 * "1\t0\tT1\tP2\tD".
	 */
	public static PplMessage createConfiguracionPos(boolean trainingMode, String tienda, String pos, String direccion) {
		PplMessage message = new PplMessage();
		message.properties.add(new Property(M_IDENTIFICADOR, new Integer(1)));
		message.properties.add(new Property(M_TRAINING_MODE, trainingMode ? new Integer(1) : new Integer(0)));
		message.properties.add(new Property(M_TIENDA, tienda));
		message.properties.add(new Property(M_POS, pos));
		message.properties.add(new Property(M_DIRECCION, direccion));
		return message;
	}

	/**
	 * Renders as identifier 2, then the training flag, then the document's full text as the third
	 * field.
	 */
	public static PplMessage createGenerarBoleta(boolean trainingMode, int tipoDoc, IPplMessage documento) {
		PplMessage message = new PplMessage();
		message.properties.add(new Property(M_IDENTIFICADOR, new Integer(2)));
		message.properties.add(new Property(M_TRAINING_MODE, trainingMode ? new Integer(1) : new Integer(0)));
		message.properties.add(new Property(M_DOCUMENTO, documento));
		return message;
	}

	public static PplMessage createConfirmarBoleta(boolean trainingMode, String rut, int tipoDoc, long folio) {
		PplMessage message = new PplMessage();
		message.properties.add(new Property(M_IDENTIFICADOR, new Integer(3)));
		message.properties.add(new Property(M_TRAINING_MODE, trainingMode ? new Integer(1) : new Integer(0)));
		message.properties.add(new Property(M_RUT, rut));
		message.properties.add(new Property(M_TIPODOC, Integer.toString(tipoDoc)));
		message.properties.add(new Property(M_FOLIO, new Long(folio)));
		return message;
	}

	/**
	 * Shares identifier 4 with createAnularTransaccionMontserrat. This variant sends TIPO
	 * OPERACION last and no RUT; the other sends RUT before TIPODOC and no operation.
	 */
	public static PplMessage createAnularTransaccion(boolean trainingMode, int tipoDoc, long folio, int operacion) {
		PplMessage message = new PplMessage();
		message.properties.add(new Property(M_IDENTIFICADOR, new Integer(4)));
		message.properties.add(new Property(M_TRAINING_MODE, trainingMode ? new Integer(1) : new Integer(0)));
		message.properties.add(new Property(M_TIPODOC, Integer.toString(tipoDoc)));
		message.properties.add(new Property(M_FOLIO, new Long(folio)));
		message.properties.add(new Property(M_TIPO_OPERACION, new Integer(operacion)));
		return message;
	}
	
	public static PplMessage createAnularTransaccionMontserrat(boolean trainingMode, String rut, int tipoDoc, long folio) {
		PplMessage message = new PplMessage();
		message.properties.add(new Property(M_IDENTIFICADOR, new Integer(4)));
		message.properties.add(new Property(M_TRAINING_MODE, trainingMode ? new Integer(1) : new Integer(0)));
		message.properties.add(new Property(M_RUT, rut));
		message.properties.add(new Property(M_TIPODOC, Integer.toString(tipoDoc)));
		message.properties.add(new Property(M_FOLIO, new Long(folio)));
		return message;
	}
	
	/**
	 * Example: "0\tOK\t1234\tXYZ" gives status 0, message "OK", folio 1234 and PDF417 "XYZ", and
	 * "5\tFail" gives status 5 and message "Fail". With exactly three fields only the message is
	 * kept. A null response gives error 1, and a non-numeric status or folio throws, is logged and
	 * gives error 2.
	 */
	public static PplMessage createGenerarBoletaResponse(String response) {
		try {
			if (response != null) {
				String[] properties = response.split("\t");
				// String.split returns at least one element for any non-null string, so an empty
				// response reaches the Integer parse and ends as error 2.
				if (properties.length > 0) {
					Integer status = new Integer(properties[0]);
					PplMessage message = new PplMessage();
					message.properties.add(new Property(M_STATUS, status));
					if (properties.length >= 4) {
						message.properties.add(new Property(M_MESSAGE, properties[1]));	
						message.properties.add(new Property(M_FOLIO, new Long(properties[2])));
						message.properties.add(new Property(M_PDF417, properties[3]));
					}
					else if (properties.length > 1) {
						message.properties.add(new Property(M_MESSAGE, properties[1]));	
					}
					return message;	
				}
			}
			return createError(1);
		}
		catch (Exception e) {
			Log.stackTrace(Level.ERROR, PplMessage.class, e);
			return createError(2);
		}
	}

	public static PplMessage createConfiguracionResponse(String response) {
		return createResponse(response);
	}

	public static PplMessage createConfirmacionBoletaResponse(String response) {
		return createResponse(response);
	}

	public static PplMessage createAnulacionTransaccionResponse(String response) {
		return createResponse(response);
	}

	/**
	 * Error messages carry no STATUS, so getStatus returns 1000 for them.
	 */
	private static PplMessage createError(int code) {
		PplMessage message = new PplMessage();
		message.properties.add(new Property(M_ERROR, new Integer(code)));
		return message;
	}
	
	/**
	 * Parses like createGenerarBoletaResponse, but keeps only the status and, when present, the
	 * second field as the message; any further fields are ignored.
	 */
	private static PplMessage createResponse(String response) {
		try {
			if (response != null) {
				String[] properties = response.split("\t");
				if (properties.length > 0) {
					Integer status = new Integer(properties[0]);
					PplMessage message = new PplMessage();
					message.properties.add(new Property(M_STATUS, status));
					if (properties.length > 1) {
						message.properties.add(new Property(M_MESSAGE, properties[1]));	
					}
					return message;	
				}
			}
			return createError(1);
		}
		catch (Exception e) {
			Log.stackTrace(Level.ERROR, PplMessage.class, e);
			return createError(2);
		}
	}

	/**
	 * Linear search that returns the first property with that name, or null.
	 */
	private Property get(String name) {
		for (int i = 0; i < properties.size(); i++) {
			Property p = properties.get(i);
			if (p.property.equals(name)) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Tabs go only between fields, so one property gives no tab and n properties give n-1 tabs.
	 */
	public String toMessage() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < properties.size(); i++) {
			Property p = properties.get(i);
			if (p.value instanceof IPplMessage) {
				buffer.append(((IPplMessage)p.value).toMessage());
			}
			else {
				buffer.append(p.value.toString());
			}
			if (i < properties.size()-1) {
				buffer.append("\t");
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Debug form listing "name = value, " for each property, with a trailing comma after the last
	 * one too.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < properties.size(); i++) {
			Property p = properties.get(i);
			if (p.value instanceof IPplMessage) {
				buffer.append(p.property + " = " + ((IPplMessage)p.value).toMessage() + ", ");
			}
			else {
				buffer.append(p.property + " = " + p.value + ", ");
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Returns 1000 when no STATUS is present, as in ERROR-only messages.
	 */
	public int getStatus() {
		Property p = get(M_STATUS);
		if (p != null) {
			return ((Integer)p.value).intValue();
		}
		return 1000;
	}
	
	/**
	 * Returns 0 when no ERROR is present, so any successfully parsed response reports no error.
	 */
	public int getError() {
		Property p = get(M_ERROR);
		if (p != null) {
			return ((Integer)p.value).intValue();
		}
		return 0;
	}
	
	public String getMessage() {
		Property p = get(M_MESSAGE);
		if (p != null) {
			return p.value.toString();
		}
		return "";
	}
	
	public String getPdf417() {
		Property p = get(M_PDF417);
		if (p != null) {
			return (String)p.value;
		}
		return null;
	}
	
	/**
	 * Returns -1 when no FOLIO is present, for example in a response with fewer than four fields.
	 */
	public long getFolio() {
		Property p = get(M_FOLIO);
		if (p != null) {
			return ((Long)p.value).longValue();
		}
		return -1;
	}
	
}
