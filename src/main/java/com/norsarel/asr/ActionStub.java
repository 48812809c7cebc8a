/*
 * Base class for actions. Every actionN entry point throws a "Not implemented" RuntimeException,
 * so a subclass overrides only the numbers its events dispatch to, and an event bound to any other
 * number fails at run time. Both configure methods do nothing, which leaves subclasses to handle
 * the keys they need. The static methods register and look up extra configuration objects in the
 * registry shared through Action, keyed by class name.
 */
package com.norsarel.asr;

import org.xml.sax.Attributes;

/**
 * Default implementation of IEventAction and some IPOSConfigure methods.
 */
public class ActionStub extends Action implements IPOSConfigure, IEventAction
{
    public ErrorCode action0(final Event touchedEvent, final RunTime rt, final int arg)
    {
        throw new RuntimeException("Not implemented");
    }

    public ErrorCode action1(final Event touchedEvent, final RunTime rt, final int arg)
    {
        throw new RuntimeException("Not implemented");
    }

    public ErrorCode action2(final Event touchedEvent, final RunTime rt, final int arg)
    {
        throw new RuntimeException("Not implemented");
    }

    public ErrorCode action3(final Event touchedEvent, final RunTime rt, final int arg)
    {
        throw new RuntimeException("Not implemented");
    }

    public ErrorCode action4(final Event touchedEvent, final RunTime rt, final int arg)
    {
        throw new RuntimeException("Not implemented");
    }

    public ErrorCode action5(final Event touchedEvent, final RunTime rt, final int arg)
    {
        throw new RuntimeException("Not implemented");
    }

    public ErrorCode action6(final Event touchedEvent, final RunTime rt, final int arg)
    {
        throw new RuntimeException("Not implemented");
    }

    public ErrorCode action7(final Event touchedEvent, final RunTime rt, final int arg)
    {
        throw new RuntimeException("Not implemented");
    }

    public ErrorCode action8(final Event touchedEvent, final RunTime rt, final int arg)
    {
        throw new RuntimeException("Not implemented");
    }

    public ErrorCode action9(final Event touchedEvent, final RunTime rt, final int arg)
    {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Returns the additional customer configuration registered under the given name.
     */
    public static IPOSConfigure getAdditionalConfigByName(String name)
    {
        return additionalcustomerConfiguration.get(name);
    }

    /**
     * Matches the exact runtime class with equals, so an instance of a subclass of clazz is not
     * found. Returns the first match in the registry's iteration order, or null when none matches.
     */
    public static IPOSConfigure getAdditionalConfigByName(Class clazz)
    {
        final Object[] vs = additionalcustomerConfiguration.values().toArray();
        for (int i = 0; i < vs.length; i++)
            if (vs[i].getClass().equals(clazz))
                return (IPOSConfigure) vs[i];
        return null;
    }

    /**
     * This function allows to add to Action or subclass additional customer configurations.<br>
     * The configuration is registered under the class name.
     */
    public static void addAdditionalConfig(Class className, IPOSConfigure config)
    {
        // The key is the fully qualified class name, for example com.norsarel.asr.GdCusto, and
        // getAdditionalConfigByName(String) must be given that same string.
        additionalcustomerConfiguration.put(className.getName(), config);
    }

    public static void addAdditionalConfig(Class clazz, String name, IPOSConfigure config)
    {
        // The key adds a dot and the name, for example com.norsarel.asr.GdCusto.extra, so a string
        // lookup needs that full key and not the plain class name.
        additionalcustomerConfiguration.put(clazz.getName() + "." + name, config);
    }

    public void configure(String name, Attributes attrs)
    {
    }

    public void configure(String name, Attributes attrs, String value)
    {
    }
}
