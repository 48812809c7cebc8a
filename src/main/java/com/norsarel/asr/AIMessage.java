/*
 * Builds a named message of typed fields and renders it as XML-like text: a message element around
 * a fields element, with one field element per entry carrying name and ftype attributes. Chained
 * addField calls append fields in order; int and long values are tagged int and others string. A
 * static switch, copied into each field when it is added, decides whether that field's value is
 * sanitized at render time.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AIMessage {
	
	private final static String TYPE_STRING="string";
	private final static String TYPE_INT="int";

	
	public static class Field {
		private String name;
		private String type;
		private String value;
		private boolean filter;
		
		public Field(String name, String type, String value) {
			this.setName(name);
			this.setType(type);
			this.setValue(value);
		}
		public String toString() {
			// Filtering happens only here, so getValue and getFieldValue still return the raw
			// stored text.
			String valueToSend = isFilter() ? filter(getValue()) : getValue(); 
			return "<field name=\""+getName()+"\" ftype=\""+getType()+"\">"+valueToSend+"</field>";
		}
		
		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public boolean isFilter() {
			return filter;
		}

		public void setFilter(boolean filter) {
			this.filter = filter;
		}
	}
	
	private final String name;
	private final List<Field> fields;
	/**
	 * Shared by all instances; changing it affects only fields added afterwards, since addField
	 * copies it into each Field.
	 */
	private static boolean configFilterInvalidCharacters = false;
	
	public AIMessage(String name) {		
		this(name, new ArrayList<Field>());
	}
	
	public AIMessage(String name, List<Field> fields) {
		this.name = name;
		this.fields=fields;
	}
	
	
	public AIMessage addField(String name, String type, Object value) {
		// A null value throws NullPointerException; int and long arrive boxed, so 42 becomes "42".
		Field field= new Field(name, type, value.toString());
		field.setFilter(AIMessage.isFilterInvalidCharacters());
		fields.add(field);
		return this;
	}

	public AIMessage addField(String name, String value) {
		return addField(name,TYPE_STRING,value);		
	}
	
	public AIMessage addField(String name, int value) {
		return addField(name, TYPE_INT, value);		
	}

	public AIMessage addField(String name, long value) {
		return addField(name, TYPE_INT, value);		
	}
	
	public List<Field> getFields() {
		// A read-only view backed by the list, so later addField calls show up in it.
		return Collections.unmodifiableList(fields);
	}
	
	public String getField(int index) {
		return fields.get(index).toString();
	}
    
    public String getFieldValue(String fieldName) {
    	for(Field field: fields) {
    		// With duplicate names the first added field wins; a field with a null name throws
    		// NullPointerException here.
    		if (field.getName().equals(fieldName)) return field.value;
    	}
    	return null;
    }
	
	public String toString() {		
		StringBuilder msg = new StringBuilder();
		msg.append("<message name=\""+name+"\">");
		msg.append("<fields>");
		for(final Field f: fields){
			msg.append(f.toString());		
		}
		msg.append("</fields>");
		msg.append("</message>");
		return msg.toString();
	}
	
	
	/**
	 * Example: "Café!" becomes "Cafe?", since é maps to e and ! is not an allowed symbol. A null
	 * string throws NullPointerException.
	 */
	private static String filter(String s){
		StringBuilder filtered = new StringBuilder();
		
		for(int i=0; i < s.length(); i++){
			char c = s.charAt(i);
            // Character.isDigit and isWhitespace accept Unicode digits and spaces, while isLetter
            // admits only ASCII letters.
            if(Character.isDigit(c) || isLetter(c) || Character.isWhitespace(c) || isAllowedSymbol(c)) {
                filtered.append(c);
            } else {
            	if(isAcute(c)) filtered.append(removeAcute(c));
            	else filtered.append('?');
            }
		}
		return filtered.toString();
	}

    private static boolean isAcute(char c){
        // Only these ten acute vowels are mapped; other accented letters such as ñ or ü become
        // '?'.
        return c == 'á' || c == 'é' || c == 'í' || c == 'ó' || c == 'ú' 
        		|| c == 'Á' || c == 'É' || c == 'Í' || c == 'Ó' || c == 'Ú';
    }
    
    private static char removeAcute(char c){
        switch(c){
			case 'á': return 'a';
			case 'é': return 'e';
			case 'í': return 'i';
			case 'ó': return 'o';
			case 'ú': return 'u';
			case 'Á': return 'A';
			case 'É': return 'E';
			case 'Í': return 'I';
			case 'Ó': return 'O';
			case 'Ú': return 'U';
			default: return c;
        }
    }
    
    private static boolean isLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }
    
    
    private static boolean isAllowedSymbol(char c) {
        return (c == '.' || c == ',' || c == ';' || c == '/' || c == '-' || c == '_'
        			|| c == ':' || c == '#' || c == '$' || c == '%' || c == '(' || c == ')' || c == '=');
    }

    public static boolean isFilterInvalidCharacters() {
        return configFilterInvalidCharacters;
    }
    
    public static void setFilterInvalidCharacters(boolean configFilter) {
    	AIMessage.configFilterInvalidCharacters = configFilter;
    }
    
}
