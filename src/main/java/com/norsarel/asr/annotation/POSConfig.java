package com.norsarel.asr.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotate the configuration fields to be parsed/saved from XML.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface POSConfig
{
 /**
  * Whether the value is stored as the element value or as an attribute.
  * 
  * @return Context
  */
 Context context() default Context.ElementValue; 	
	
 /**
  * Name of the node containing this field value or attribute key.
  * 
  * @return String
  */
 String node() default "";
 
 /**
  * Name of the Attribute in the XML node.
  * 
  * @return String
  */
 String name() default "Value";

 /**
  * Used to filter multiple nodes with the same name (eg. ConfigItem).
  * 
  * @return String
  */
 String keyName() default "Code";

 /**
  * If the field is an Array, java.util.List, or Map this attribute determine its separator.
  * 
  * @return char
  */
 char separator() default ',';

 /**
  * If true, the parsing of the object's fields is delegated
  * to the sub-class value of this field.
  * 
  * @return boolean
  */
 boolean delegate() default false;
}
