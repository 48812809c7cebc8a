/*
 * Keeps Attribute pairs in a LinkedHashMap keyed by name, so lookup is by key and iteration
 * follows first-insertion order. It also splits dotted key names into nested groups: createSubMap
 * strips a prefix, createSubMapList reads numbered groups, createSplitMap groups by the first key
 * segment, and createAppendMap adds a prefix back on.
 */
package com.norsarel.asr.simulator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ordered collection of Attribute, keyed by attribute name.
 */
public class Attributes {

    public static Attributes load(final File file) {
        List<Attribute> ls = Attribute.load(file);
        return new Attributes(ls);
    }


    public Attributes() {
    }

    /**
     * A later pair with an existing key replaces the value, but the key keeps its original
     * position.
     */
    public Attributes(final List<Attribute> ls) {
        for (final Attribute attribute: ls)
            map.put(attribute.key, attribute);
    }


    public Attributes(final Attributes map) {
        for (final Attribute attribute: map.toCollection())
            this.map.put(attribute.key, attribute);
    }




    public Attribute get(final String key) {
        return map.get(key);
    }

    /**
     * A missing key yields a new Attribute holding the default, which is not stored in the map.
     */
    public Attribute get(final String key, String _default) {
        Attribute a = map.get(key);
        if (a != null)
            return a;
        else
            return new Attribute(key, _default);
    }

    public Attributes put(final Attribute a) {
        map.put(a.key, a);
        return this;
    }

    public int size() {
        return map.size();
    }



    public boolean startWidthAny(final String prefix) {
        for (final Map.Entry<String, Attribute> entry : map.entrySet()) {
            if (entry.getKey().startsWith(prefix))
                return true;
        }
        return false;
    }


    /**
     * Keeps only keys starting with the prefix and removes the prefix, e.g. prefix "item." turns
     * "item.name=x" into "name=x".
     */
    public Attributes createSubMap(final String prefix) {
        List<Attribute> ls = new ArrayList<Attribute>();
        for (final Map.Entry<String, Attribute> entry : map.entrySet()) {
            if (entry.getKey().startsWith(prefix))
                ls.add(new Attribute(entry.getValue().key.substring(prefix.length()), entry.getValue().value));
        }
        return new Attributes(ls);
    }

    /**
     * If any key starts with prefix + "1.", the groups prefix1., prefix2. and so on are collected
     * until the first number with no keys, so item1, item2 and item4 yield two maps. Otherwise the
     * keys under the bare prefix form one map, or the list is empty.
     */
    public List<Attributes> createSubMapList(final String prefix) {
        if (startWidthAny(prefix + "1.")) {
            List<Attributes> ls = new ArrayList<Attributes>();
            int index = 1;
            while (true) {
                final Attributes subMap = createSubMap(prefix + "" + index + ".");
                index++;
                if (subMap.size() == 0) break;
                ls.add(subMap);
            }
            return ls;
        } else {
            final Attributes subMap = createSubMap(prefix);
            List<Attributes> ls = new ArrayList<Attributes>();
            if (subMap.size() > 0)
                ls.add(subMap);
            return ls;
        }
    }


    public Attributes createAppendMap(final String prefix) {
        List<Attribute> ls = new ArrayList<Attribute>();
        for (final Map.Entry<String, Attribute> entry : map.entrySet()) {
            ls.add(new Attribute(prefix + entry.getValue().key, entry.getValue().value));
        }
        return new Attributes(ls);
    }

    /**
     * Every key must contain '.', because indexOf returns -1 otherwise and substring throws.
     * createSubMap removes only the segment, so "a.x" ends up as ".x". List order follows HashSet
     * iteration and is unspecified.
     */
    public List<Attributes> createSplitMap() {
        Set<String> prefixes = new HashSet<String>();
        for (final Attribute a: toCollection()) {
            final int index = a.key.indexOf('.');
            prefixes.add(a.key.substring(0, index));
        }
        List<Attributes> ass = new ArrayList<Attributes>();
        for (final String prefix: prefixes)
            ass.add(createSubMap(prefix));
        return ass;
    }

    public boolean contains(final String key) {
        return map.containsKey(key);
    }

    /**
     * Returns the map's live values view, not a copy.
     */
    public Collection<Attribute> toCollection() {
        return map.values();
    }

    public String toString(String separator) {
        StringBuffer v = new StringBuffer();
        String sep = "";
        for (final Attribute s : map.values()) {
            v.append(sep + s);
            sep = separator;
        }
        return v.toString();
    }

    public Map<String, String> toStringMap() {
        Map<String, String> rs = new LinkedHashMap<String, String>();
        for (final Attribute s : map.values()) {
            rs.put(s.key, s.value);
        }
        return rs;
    }

    private final Map<String, Attribute> map = new LinkedHashMap<String, Attribute>();

}
