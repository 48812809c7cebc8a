/*
 * Copies data between plain objects and a nested transaction object graph by reflection, matching
 * members by name. Callers first use createService and createMethod so a factory builds the
 * service-level and method-level children and attaches them through setters. Then
 * createTransaction copies a source object's fields into the method-level child through its
 * setters. createObject goes the other way: it reads a transaction's getters into the target's
 * public fields of the same name, turning lists into typed arrays recursively. Every reflective
 * failure is swallowed, so a missing member leaves its value unset or null.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class TransactionToObject
{
    private TransactionToObject()
    {
    }


    /**
     * Order matters: the service child must exist before createMethod reads it through the service
     * getter, and both must exist before field values are copied in.
     */
    public static void createTransaction(Object factory, Object transaction, Object source, String module, String service, String method)
    {
        createService(factory, transaction, module, service);
        createMethod(factory, transaction, module, service, method);

        createTransaction(transaction, source, service, method);
    }


    /**
     * Steps down through the service getter and then the method getter, skipping each step whose
     * name is null. It then passes every declared field of source, including non-public ones, to a
     * setter whose parameter type must equal the field type exactly.
     */
    public static void createTransaction(Object transaction, Object source, String service, String method)
    {
        Object trx = transaction;

        if (service != null)
            trx = getMethod(trx, "get" + getNameUpper(service));

        if (method != null)
            trx = getMethod(trx, "get" + getNameUpper(method));


        Field[] fs = source.getClass().getDeclaredFields();

        for (int i = 0; i < fs.length; i++)
        {
            // Field "orderId" maps to "setOrderId". getField reads only public fields, so a
            // non-public field passes null, and any resulting invoke error is swallowed.
            String name = getNameUpper(fs[i].getName());
            setMethod(trx, "set" + name, fs[i].getType(), getField(source, fs[i].getName()));
        }
    }


    public static void createObject(Object target, Object transaction, String service, String method)
    {
        Object trx = transaction;

        if (service != null)
            trx = getMethod(trx, "get" + getNameUpper(service));

        if (method != null)
            trx = getMethod(trx, "get" + getNameUpper(method));

        // Only methods declared on the transaction's own class are scanned, so inherited getters
        // are ignored; methods without a get or is prefix leave value null and are skipped.
        Method[] ms = trx.getClass().getDeclaredMethods();

        for (int i = 0; i < ms.length; i++)
        {
            String name = null;
            Object value = null;

            if (ms[i].getName().indexOf("get") == 0)
            {
                name = getNameLower(ms[i].getName().substring("get".length()));
                value = getMethod(trx, "get" + getNameUpper(name));
            }
            else if (ms[i].getName().indexOf("is") == 0)
            {
                name = getNameLower(ms[i].getName().substring("is".length()));
                value = getMethod(trx, "is" + getNameUpper(name));
            }

            // Null getter results are skipped, so a null never overwrites a target field.
            if (value != null)
            {
                if (value instanceof List<?>)
                {
                    List<?> list = (List<?>)value;

                    //create a new array Object
                    Class clazz = getArrayType(target, name);

                    if (clazz == null)
                        continue;

                    Object newArray = Array.newInstance(clazz, list.size());


                    for (int j = 0; j < list.size(); j++)
                    {
                        // Each element becomes a fresh instance of the component class, filled
                        // recursively from the list item with no service or method step.
                        Object newValue = Util.createInstance(clazz.getName());

                        createObject(newValue, list.get(j), null, null);

                        Array.set(newArray, j, newValue);
                    }

                    setField(target, name, newArray);
                }
                else
                    setField(target, name, value);
            }
        }
    }


    private static Class getArrayType(Object target, String name)
    {
        try
        {
            return target.getClass().getField(name).getType().getComponentType();
        }
        catch (SecurityException e)
        {
            return null;
        }
        catch (NoSuchFieldException e)
        {
            return null;
        }
    }


    private static void setField(Object obj, String name, Object value)
    {
        try
        {
            Field f = obj.getClass().getField(name);
            f.set(obj, value);
        }
        catch (Exception e)
        {
        }
    }


    private static void setMethod(Object obj, String name, Class clazz, Object value)
    {
        try
        {
            Method m = obj.getClass().getMethod(name, clazz);
            m.invoke(obj, value);
        }
        catch (Exception e)
        {
        }
    }

    private static Object getMethod(Object obj, String name)
    {
        try
        {
            Method f = obj.getClass().getMethod(name);
            return f.invoke(obj);
        }
        catch (Exception e)
        {
        }

        return null;
    }

    private static Object getField(Object obj, String name)
    {
        try
        {
            Field f = obj.getClass().getField(name);
            return f.get(obj);
        }
        catch (Exception e)
        {
        }

        return null;
    }


    private static String getNameLower(String name)
    {
        if (Character.isUpperCase(name.charAt(0)))
            name = Character.toLowerCase(name.charAt(0)) + name.substring(1);

        return name;

    }


    /**
     * Splits on runs of hyphens and capitalises each piece: "sale-item" becomes "SaleItem" and
     * "pos" becomes "Pos". An empty piece, as from a leading hyphen, makes charAt(0) throw.
     */
    private static String getNameUpper(String name)
    {
        String[] words = name.split("\\-+");
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < words.length; i++)
            buffer.append(Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1));

        return buffer.toString();
    }


    public static void createService(Object factory, Object transaction, String module, String service)
    {
        // With module "pos" and service "sale", the factory method is createPosTypeSaleType, and
        // its result goes to setSale, whose parameter type is getSale's return type.
        Class clazz = getMethodReturnType(transaction, "get" + getNameUpper(service));

        Object newValue = getMethod(factory, "create" + getNameUpper(module) + "Type" + getNameUpper(service) + "Type");

        setMethod(transaction, "set" + getNameUpper(service), clazz, newValue);
    }

    public static void createMethod(Object factory, Object transaction, String module, String service, String method)
    {
        Object trx = transaction;

        if (service != null)
            trx = getMethod(trx, "get" + getNameUpper(service));

        Class clazz = getMethodReturnType(trx, "get" + getNameUpper(method));

        // Adding method "cancel" gives createPosTypeSaleTypeCancelType, stored through setCancel
        // on the service child.
        Object newValue = getMethod(factory, "create" + getNameUpper(module) + "Type" + getNameUpper(service) + "Type" + getNameUpper(method) + "Type");

        setMethod(trx, "set" + getNameUpper(method), clazz, newValue);
    }

    private static Class getMethodReturnType(Object obj, String name)
    {
        try
        {
            Method m = obj.getClass().getMethod(name);
            return m.getReturnType();
        }
        catch (Exception e)
        {
        }

        return null;
    }

}
