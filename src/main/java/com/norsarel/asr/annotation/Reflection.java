/*
 * Binds configuration values read from XML (SAX attributes and element text) onto fields of an
 * IPOSConfigure object that carry a POSConfig annotation, using reflection. The constructor
 * collects the annotated fields and, when it is given a manager that has no entry yet for this
 * class and name, registers placeholder defaults for them. The config overloads match an incoming
 * node name against each field's derived node name. Plain fields are converted by getValue and
 * written through set, which first removes the manager's entry for that slot. Delegate fields
 * start a nested Reflection on the field's own object, with the name prefix stripped. Field
 * accessibility is switched on around each read or write and then set back to its previous state.
 */
package com.norsarel.asr.annotation;

import com.norsarel.asr.IPOSConfigure;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Reflection {

    
	/**
	 * Splits a delegate path: with a name such as "Db.host", the part "host" is routed to the
	 * delegate field whose node name is "Db".
	 */
	private final static String DELEGATE_SEPARATOR = ".";
	
	public final IPOSConfigure action;	
	public final String name;
	
	private final ConfigurationManager manager;
	/**
	 * Holds only fields declared directly on the action's runtime class, since getDeclaredFields
	 * skips inherited ones, and only those with a POSConfig annotation.
	 */
	private final List<Field> fields = new ArrayList<Field>();

	public Reflection(ConfigurationManager manager, IPOSConfigure action, String name, IPOSConfigure parent) {
		this.manager = manager;
		this.action = action;
		this.name = name;	
		
		if(action != null) {
			final Field[] fields = action.getClass().getDeclaredFields();
			for(final Field field : fields) {
				if(hasAnyPOSConfig(field)) {
					this.fields.add(field);
				}
			}
		}
		// Placeholders are registered once per class and name pair; if the manager already has
		// that pair, nothing is added again.
		if(manager != null && action != null && !manager.exists(action.getClass(), name)) {
			configureManager(parent);
		}
	}

	/**
	 * Without a manager, no placeholders are registered and set skips its remove calls.
	 */
	public static Reflection manualDelegate(IPOSConfigure action, String name) {
		return new Reflection(null, action, name, null);
	}
	
	/**
	 * Registers placeholder default values for all non-delegate configuration fields.
	 */
	private void configureManager(IPOSConfigure parent) {
		try {
			for(final Field field : fields) {
				final POSConfig pos = getPOSConfig(field);
				if(pos != null && pos.delegate() == false) {					
					// Fields whose current value is null keep this placeholder as their default.
					String defaultValue = "XXX";
					String defaultKeyValue = null;
					final Object v = get(field);					
					
					// List and map fields get sample placeholders instead of their contents. An
					// ElementValue list joins two samples with the separator, so a separator ';'
					// gives "XXX;YYY". Both map branches give the same values, and the non-null
					// key value makes the keyName get passed to the manager.
					if(v instanceof List<?> || v instanceof Map<?, ?>) {
						if(v instanceof List<?>) {
							if(pos.context() == Context.ElementValue) {
								defaultValue = "XXX" + pos.separator() + "YYY";
							} else {
								defaultValue = "XXX";
							}
						} else {
							if(pos.context() == Context.ElementValue) {
								defaultValue = "XXX";
								defaultKeyValue = "KKK";								
							} else {
								defaultValue = "XXX";
								defaultKeyValue = "KKK";
							}
						}
					} else if(v != null) {
						defaultValue = v.toString();
					}
					
					String attribute = null;
					String node = nodeName(field, pos);
					
					// In attribute context, the field's node name becomes the attribute and this
					// Reflection's name becomes the element.
					if(pos.context() == Context.Attribute) {
						attribute = node;
						node = name;
					}
					
					manager.put(action.getClass(), name, node, attribute, defaultKeyValue != null ? pos.keyName() : null, defaultValue, defaultKeyValue, parent != null ? parent.getClass() : null);
				}
			}
		} catch (RuntimeException e) {
			Log.group(getClass()).error(e);
		}
	}

	/**
	 * The type must match exactly, so a field declared as ArrayList or HashMap is not handled as a
	 * list or map.
	 */
	private static boolean isList(Field field) {
		return field != null && field.getType().equals(List.class);
	}
	private static boolean isMap(Field field) {
		return field != null && field.getType().equals(Map.class);
	}
	
	public static boolean hasAnyPOSConfig(@SuppressWarnings("rawtypes") Class clazz) {
		if(clazz != null) {
			@SuppressWarnings("unchecked")
            final 
			Field[] fields = clazz.getDeclaredFields();
			
			if(fields != null) {				
				for(final Field field : fields) {
					if(hasAnyPOSConfig(field)) {
						return true;
					}       	
				}
			}
		}
		return false;
	}
	
	public static boolean hasAnyPOSConfig(Field field) {
		return field != null && getPOSConfig(field) != null;
	}	
    
	/**
	 * Returns the first POSConfig among the field's declared annotations, or null if there is
	 * none; field must be non-null.
	 */
	public static POSConfig getPOSConfig(Field field)
    { 
		final Annotation[] ans = field.getDeclaredAnnotations();
        if(ans != null)
        {
            for(final Annotation an : ans )
            {
                if(an instanceof POSConfig)
                {               	
                    return (POSConfig)an;
                }       	
            }
        }
        return null;
    }
    
	public void config(String name, Attributes attrs) {
		
		if(action == null) {
			return;			
		}
		
		for(final Field field : fields) {
			final POSConfig pos = getPOSConfig(field);
			if(pos != null) {
				final String nname = nodeName(field, pos);
				// If an attribute named after the field's node name is present, it supplies the
				// value, and the attribute named by keyName supplies the map key.
				if(attrs.getValue(nname) != null && pos.context() == Context.Attribute && pos.delegate() == false) {
					set(pos, field, getValue(pos, field, attrs.getValue(nname), attrs.getValue(pos.keyName())));
				} else if(name.equals(nname) && pos.context() == Context.Attribute && pos.delegate() == false) {											
					set(pos, field, getValue(pos, field, attrs.getValue(pos.name()), attrs.getValue(pos.keyName())));
				} else if(name.startsWith(nname + DELEGATE_SEPARATOR) && pos.delegate()) {
					// Strips "nname." and capitalises the rest, so name "Db.host" with node "Db"
					// sends "Host" to the delegate's own Reflection. An empty remainder makes
					// charAt throw.
					new Reflection(manager, getDelegate(field), nname, action).config(toName(name.substring(nname.length() + 1)), attrs);
				}
				// This is a separate if, not an else: an exact match on a delegate node hands the
				// whole attribute set to the nested object under its own node name. A null
				// delegate yields a Reflection whose config returns at once.
				if(name.equals(nname) && pos.delegate()) {
					new Reflection(manager, getDelegate(field), nname, action).config(nname, attrs);
				}
			}
		}
	}

	public void config(String name, Attributes attrs, String elementValue) {
		if(action == null) {
			return;			
		}
		
		for(final Field field : fields) {
			final POSConfig pos = getPOSConfig(field);
			if(pos == null) {
				continue;
			}
			final String nname = nodeName(field, pos);
			if(name.equals(nname) && pos.context() == Context.ElementValue && pos.delegate() == false) {											
				set(pos, field, getValue(pos, field, elementValue, attrs.getValue(pos.keyName())));
				// Stops at the first matching non-delegate field, so later fields that share the
				// node name get no element value; delegate matches do not stop the loop.
				break;
		} else if(name.startsWith(nname + DELEGATE_SEPARATOR) && pos.delegate()) {
				new Reflection(manager, getDelegate(field), nname, action).config(toName(name.substring(nname.length() + 1)), attrs, elementValue);
		}
	}	
	}

	/**
	 * An explicit node() wins. Otherwise a leading "config" is only stripped, without changing
	 * case ("configTimeout" gives "Timeout", "configtimeout" gives "timeout"), and any other name
	 * gets its first letter capitalised ("port" gives "Port").
	 */
	private static String nodeName(final Field field, final POSConfig pos)
    {
		if(pos.node().isEmpty()) {
			final String n = field.getName();
			if(n.startsWith("config")) {
				return n.substring("config".length());
			}
			return Character.toUpperCase(n.charAt(0)) + n.substring(1);
		}
		return pos.node();
    }

	private static String toName(final String n) {
		return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }
	
	/**
	 * Removes the manager's entry for the slot before writing, so the placeholder from
	 * configureManager is replaced by the real value. Lists and maps are merged into their
	 * existing instances, while other types are assigned.
	 */
	private void set(final POSConfig pos, final Field field, Object value)
    { 		
		String node = nodeName(field, pos);
		String attribute = null;
		if(pos.context() == Context.Attribute) {
			attribute = node;
			node = name;
		}
		
		if(isList(field)) {
			if(manager != null) {
				manager.remove(action.getClass(), name, node, attribute, null);
			}
			add(field, value);
		} else if(isMap(field)) {
			if(manager != null) {
				manager.remove(action.getClass(), name, node, attribute, pos.keyName());
			}
			put(field, null, value);
		} else {
			if(manager != null) {
				manager.remove(action.getClass(), name, node, attribute, null);
			}
			assign(pos, field, value);
		}
    }

    /**
     * The field must already hold a list instance. A List value is merged with addAll, and any
     * other value is appended as a single element.
     */
    private void add(Field field, Object value) {
    	final boolean wasAccessible = field.isAccessible();
    	
    	field.setAccessible(true);
    	
    	@SuppressWarnings("rawtypes")
        final List	list;
    	
    	try {
    		
	        list = (List)field.get(action);
	        
	        if(value instanceof List<?>) {
	        	@SuppressWarnings("unchecked")
                final
	            List src = (List)value;
	            
	            list.addAll(src);
	        } else {
	            list.add(value);
            }
	        

		} catch (IllegalArgumentException e) {
			Log.group(getClass()).error(e);
		} catch (IllegalAccessException e) {
			Log.group(getClass()).error(e);
		}
		
		// Runs after the caught exceptions as well, so accessibility is restored when a read fails
		// with one of them.
		field.setAccessible(wasAccessible);
    }

    /**
     * set always passes a null key, so the one-entry map built by getValue is merged with putAll;
     * a non-map value would be stored under a null key.
     */
    @SuppressWarnings("unchecked")
    private void put(Field field, Object key, Object value) {
    	final boolean wasAccessible = field.isAccessible();
    	
    	field.setAccessible(true);
    	
    	final Map map;
    	
    	try {
    		
	        map = (Map)field.get(action);
	        
	        if(key == null && value instanceof Map<?, ?>) {
	        	final Map src = (Map)value;
	            map.putAll(src);
	        } else {
	            map.put(key, value);
            }
	        

		} catch (IllegalArgumentException e) {
			Log.group(getClass()).error(e);
		} catch (IllegalAccessException e) {
			Log.group(getClass()).error(e);
		}
		
		field.setAccessible(wasAccessible);
    }
    
    /**
     * Returns the field's value if it is a nested configurable object, otherwise null.
     */
    private IPOSConfigure getDelegate(Field field) {
    	final boolean wasAccessible = field.isAccessible();
		try {
			field.setAccessible(true);
			final Object v = field.get(action);
	        if(!(v instanceof IPOSConfigure))
	        {
	        	return null;
	        }
	        return (IPOSConfigure) v;
		} catch (IllegalArgumentException e) {
			Log.group(getClass()).error(e);
			return null;					
		} catch (IllegalAccessException e) {
			Log.group(getClass()).error(e);
			return null;
		} finally {
			// Restores accessibility on every path, including the early null return.
			field.setAccessible(wasAccessible);
		}
    }

    /**
     * Returns null when reading fails too, so configureManager then treats the field like a null
     * one and keeps the "XXX" default.
     */
    private Object get(Field field) {
    	final boolean wasAccessible = field.isAccessible();
		try {
			field.setAccessible(true);
			return field.get(action);
		} catch (IllegalArgumentException e) {
			Log.group(getClass()).error(e);
		} catch (IllegalAccessException e) {
			Log.group(getClass()).error(e);
		} finally {
			field.setAccessible(wasAccessible);
		}
		return null;
    }
    
    /**
     * If the value does not fit the field type, for example null for a primitive, Field.set throws
     * IllegalArgumentException; it is logged and the field keeps its value.
     */
    private void assign(POSConfig pos, Field field, Object value) {
    	final boolean wasAccessible = field.isAccessible();        	
    	
     	field.setAccessible(true);
    	try {
            field.set(
                action,
                value);
        } catch (IllegalArgumentException e) {				
        	Log.group(getClass()).error(e);
		} catch (IllegalAccessException e) {
        	Log.group(getClass()).error(e);
		} finally {
			field.setAccessible(wasAccessible);
		}		
    }
    
    /**
     * Converts the configured string value into the type declared by the field.
     */
   	private Object getValue(POSConfig pos, Field field, String value, String keyValue) {
		final Class type = field.getType();
				
		final Object			convertedValue = null;

		if(type.equals(int.class) || type.equals(Integer.class)) 
		{
			// A missing value leaves a wrapper field null; primitives always go through the
			// parser.
			if(type.equals(Integer.class) && value == null) {
				return null;
			}
			return Integer.valueOf(Util.parseInt(value));
		}
		else if(type.equals(long.class) || type.equals(Long.class))
		{
			if(type.equals(Long.class) && value == null) {
				return null;
			}
			return Long.valueOf(Util.parseLong(value));
		}
		else if(type.equals(short.class) || type.equals(Short.class))
		{
			if(type.equals(Short.class) && value == null) {
				return null;
			}
			// The value is parsed as an int and narrowed, so 70000 wraps to 4464 (70000 - 65536).
			return (short)Util.parseInt(value);
		} 
		else if(type.equals(boolean.class) || type.equals(Boolean.class))
		{
			if(type.equals(Boolean.class) && value == null) {
				return null;
			}			
			return Boolean.valueOf(Util.parseBoolean(value));
		} 
		else if(type.equals(String.class))
		{
			return value;
		}
		else if(type.isEnum())
		{
			return valueOf(type, value);
		} else if(type.equals(List.class)) {
			// A missing value yields an empty list, so add appends nothing.
			if(value == null)  {
				return new ArrayList<String>();
			}
			final ParameterizedType param = (ParameterizedType)field.getGenericType();
			final Type[]			types = param.getActualTypeArguments();
			if(types != null && types.length > 0) {
				// The type argument is cast to Class. Element types other than the four handled
				// fall out of this branch, and the method returns null.
				final Class tKey = (Class)types[0];
					if(tKey.equals(String.class) || tKey.equals(Object.class)) {
						final List<String> ls =  new ArrayList<String>();
						// The separator is escaped with a backslash so split treats it literally,
						// for example "a|b" with separator '|' gives ["a", "b"].
						final String[] tmp = value.split("\\" + pos.separator());
						for(final String s : tmp) {
							ls.add(s);
						}
						return ls;												
					} else if(tKey.equals(Integer.class)) {
						final List<Integer> ls = new ArrayList<Integer>();
						final String[] tmp = value.split("\\" + pos.separator());
						for(final String s : tmp) {
							ls.add(Integer.valueOf(Util.parseInt(s)));
						}
						return ls;												
				} else if(tKey.equals(Boolean.class)) {
						final List<Boolean> ls = new ArrayList<Boolean>();
					final String[] tmp = value.split("\\" + pos.separator());
					for(final String s : tmp) {
							ls.add(Boolean.valueOf(Util.parseBoolean(s)));
					}
					return ls;												
				} else if(tKey.isEnum()) {
						@SuppressWarnings("rawtypes")
                        final 
						List				ls = new ArrayList();
					final String[] tmp = value.split("\\" + pos.separator());
					for(final String s : tmp) {
						ls.add(valueOf(tKey, s));
					}
					return ls;												
				} 
			}
			} else if(type.equals(Map.class)) {
			// A missing value yields an empty map, so putAll adds nothing.
			if(value == null)  {
				return new java.util.HashMap();
			}
			final ParameterizedType param = (ParameterizedType)field.getGenericType();
			final Type[]			types = param.getActualTypeArguments();
			// The key comes from keyValue (the attribute named by keyName) and the value from
			// value, packed into a one-entry map for put to merge.
			if(types != null && types.length == 2) {

				final String k = keyValue;
				final String v = value;
				
				Object kO = null;
				Object vO = null;
				
				final Class tKey = (Class)types[0];
				final Class tValue = (Class)types[1];
				
				// A key or value type matching none of these branches stays null in the entry.
				if(tKey.equals(String.class) || tKey.equals(Object.class)) {
					kO = k;
				} else if(tKey.equals(Integer.class)) {
					kO = Integer.valueOf(Util.parseInt(k));
				} else if(tKey.equals(Long.class)) {
					kO = Long.valueOf(Util.parseLong(k));
				} else if(tKey.equals(Boolean.class)) {
					kO = Boolean.valueOf(Util.parseBoolean(k));
				} else if(tKey.isEnum()) {
					kO = valueOf(tKey, k);
				} 

				if(tValue.equals(String.class) || tValue.equals(Object.class)) {
					vO = v;
				} else if(tValue.equals(Integer.class)) {
					vO = Util.parseInt(v);
				} else if(tValue.equals(Long.class)) {
					vO = Util.parseLong(v);
				} else if(tValue.equals(Boolean.class)) {
					vO = Util.parseBoolean(v);
				} else if(tValue.isEnum()) {
					vO = valueOf(tValue, v);
				} 
				
				@SuppressWarnings("rawtypes")
                final 
				Map map = new java.util.HashMap();
				map.put(kO, vO);
				return map;
					}
					}
		
		// convertedValue is never assigned, so any field type not handled above converts to null.
		return convertedValue;
			}

    /**
     * Calls the type's static valueOf(String) reflectively. For an enum, an unknown constant name
     * arrives wrapped in InvocationTargetException, which is logged, and the method returns null.
     */
    private Object valueOf(final Class type, final String value) {
        try {
        	final Method m = type.getMethod("valueOf", String.class);
        	return m.invoke(type, value);
        } catch (NoSuchMethodException e) {
			Log.group(getClass()).error(e);
        } catch (IllegalAccessException e) {
			Log.group(getClass()).error(e);
        } catch (IllegalArgumentException e) {
			Log.group(getClass()).error(e);
        } catch (InvocationTargetException e) {
			Log.group(getClass()).error(e);
        }
    	return null;
    }
}
