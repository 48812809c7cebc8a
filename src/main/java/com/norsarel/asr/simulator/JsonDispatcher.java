/*
 * Chooses a response file for an operation from rules in a JSON file, which Gson maps onto the
 * private Groups, Group and Condition classes by field name. The file is read and parsed again on
 * each match call. Groups are tried in file order, and the first group whose operation equals the
 * requested one and whose conditions all hold gives a file under path.
 */
package com.norsarel.asr.simulator;

import com.google.gson.Gson;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

public class JsonDispatcher {
    private enum Type {
        and
    }

    private static class Condition {
        private Condition(final String attribute, final String value) {
            this.attribute = attribute;
            this.value = value;
        }

        final String attribute;
        final String value;
    }

    /**
     * A group with debug set logs each condition check. Its file name is resolved relative to the
     * dispatcher's path.
     */
    private static class Group {
        private Group(final boolean debug, final String name, final String operation, final String file, final Type type, final List<Condition> conditions) {
            this.debug = debug;
            this.file = file;
            this.name = name;
            this.operation = operation;
            this.type = type;
            this.conditions = conditions;
        }

        final boolean debug;
        final String name;
        final String file;
        final String operation;
        final Type type;
        final List<Condition> conditions;
    }

    private static class Groups {
        private Groups(final List<Group> groups) {
            this.groups = groups;
        }

        static Groups create(String json) {
            return new Gson().fromJson(json, Groups.class);
        }

        final List<Group> groups;
    }

    public JsonDispatcher(final String path, final String fileName) {
        this.fileName = fileName;
        this.path = path;
    }

    /**
     * A condition holds when src has an attribute with exactly that key whose value contains the
     * condition value as a substring, e.g. "REG" matches "PREG01". Every condition is evaluated
     * even after one fails, so debug logs show them all, and a group with no conditions matches at
     * once. An IOException while reading is rethrown unchecked, and when no group matches a
     * RuntimeException naming the dispatcher file is thrown.
     */
    public File match(final String operation, final Collection<Attribute> src) {
        Log.group(getClass()).info("-------------- Dipatcher matching");
        try {
            final Groups groups = Groups.create(Util.readAsciiFile(new File(path, fileName)).toString());
            for (final Group g : groups.groups) {
                boolean match = true;
                if (g.debug) Log.group(getClass()).info("Trying to match group: " + g.name);
                // Groups for other operations are skipped without checking their conditions.
                if (g.operation.equals(operation)) {
                    for (final Condition s : g.conditions) {
                        if (g.debug) Log.group(getClass()).info("Trying to find attribute: " + s.attribute + " with value " + s.value);
                        final String attr = s.attribute;
                        final Attribute k = Attribute.find(src, attr);
                        if (k == null) {
                            if (g.debug) Log.group(getClass()).info("Could not find attribute");
                        } else
                        if (g.debug) Log.group(getClass()).info("Found attrbite with value: " + k.value);

                        if (k == null || k.value == null || k.value.indexOf(s.value) < 0) {
                            match = false;
                            if (g.debug) Log.group(getClass()).info("No match");
                        } else {
                            if (g.debug) Log.group(getClass()).info("Found match");
                        }
                    }
                    if (match) {
                        Log.group(getClass()).info("Found match: " + g.name + ", file=" + g.file);
                        // If a matching group's file is missing, an exception is thrown instead of
                        // trying later groups.
                        final File file = new File(path, g.file);
                        if (!file.exists())
                            throw new RuntimeException("File does exists: " + file);
                        return file;
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        throw new RuntimeException("No match found in dispacher: " + getFilePath());
    }

    public File getFilePath() {
        return new File(path, fileName);
    }

    private final String fileName;
    private final String path;

}
