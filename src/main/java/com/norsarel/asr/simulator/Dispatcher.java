/*
 * Picks a response file for an operation by checking rules in a key=value dispatcher file against
 * a set of attributes. The file is reloaded on every match call.
 */
package com.norsarel.asr.simulator;

import com.norsarel.jutils.Log;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class Dispatcher {

    public Dispatcher(final String path, final String fileName) {
        this.fileName = fileName;
        this.path = path;
    }

    /**
     * Each key "and.<operation>.<attr>.<tag>" names a rule tag, and every condition gathered for
     * that tag must hold: the source attribute <attr> must have a value containing the rule value.
     * For "and.scan.item.A=123" with item="x123y", tag A matches and "file.A" names the file under
     * path. The first matching tag wins, and if none matches an exception is thrown.
     */
    public File match(final String operation, final Collection<Attribute> src) {
        Log.group(getClass()).info("Dipatcher matching");
        final List<Attribute> dispatcher = Attribute.load(new File(path, fileName));
        for (final Attribute d : dispatcher) {
            if (d.key.startsWith("and." + operation + ".")) {
                final String tag = d.key.substring(d.key.lastIndexOf('.') + 1);
                // Conditions are gathered by substring match on ".tag" and then on
                // "and.<operation>.". Tags that appear inside other keys can therefore pull in
                // extra conditions.
                List<Attribute> and_identifyManual = Attribute.findAllContains(dispatcher, "." + tag);
                and_identifyManual = Attribute.findAllContains(and_identifyManual, "and." + operation + ".");
                boolean match = true;
                for (final Attribute s : and_identifyManual) {
                    // Strips "and.<operation>." and the trailing ".<tag>", so "and.scan.item.A"
                    // leaves "item". Attribute names with dots survive because only the last dot
                    // is cut.
                    String attr = s.key.substring(("and." + operation).length() + 1);
                    attr = attr.substring(0, attr.lastIndexOf('.'));
                    if (attr != null) {
                        final Attribute k = Attribute.find(src, attr);
                        if (k == null || k.value == null || k.value.indexOf(s.value) < 0) {
                            match = false;
                        }
                    }
                }

                if (match) {
                    final String f = Attribute.find(dispatcher, "file." + tag).value;
                    if (f != null) {
                        Log.group(getClass()).info("Found match: " + f);
                        final File file = new File(path, f);
                        if (!file.exists())
                            throw new RuntimeException("File does exists: " + file);
                        return file;
                    } else
                        throw new RuntimeException("No file attribute found in dispacher: " + getFilePath());
                }
            }
        }
        throw new RuntimeException("No match found in dispacher: " + getFilePath());
    }

    public File getFilePath() {
        return new File(path, fileName);
    }

    private final String fileName;
    private final String path;

}
