/*
 * Plugs into ResourceBundle.getBundle so JSON files get the standard locale fallback: getFormats
 * limits the search to the json format, and newBundle reads each candidate file whole as UTF-8 and
 * wraps the text in a bundle with a single key.
 */
package com.belbeno.controls.dto;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;

/**
 * Loads "<base>.json" bundles (dots of the base name as folders, with the usual locale suffixes)
 * from the class path. The bundle holds one entry: the base name, whose value is the whole JSON text.
 */
public class JSONResourceBundleControl extends ResourceBundle.Control {

    private static final List<String> FORMATS = Collections.singletonList("json");

    @Override
    public List<String> getFormats(String baseName) {
        return FORMATS;
    }

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
            throws IOException {
        // toBundleName adds the locale suffix and toResourceName turns dots into slashes and
        // appends the format, e.g. base "a.b" with Locale.FRANCE gives "a/b_fr_FR.json".
        InputStream in = loader.getResourceAsStream(toResourceName(toBundleName(baseName, locale), format));
        if (in == null) {
            // Returning null tells getBundle that no file exists for this locale, so it goes on to
            // the next candidate locale.
            return null;
        }
        try {
            final String json = IOUtils.toString(in, StandardCharsets.UTF_8);
            final String key = baseName;
            return new ResourceBundle() {
                @Override
                protected Object handleGetObject(String name) {
                    return key.equals(name) ? json : null;
                }

                @Override
                public Enumeration<String> getKeys() {
                    return Collections.enumeration(Collections.singleton(key));
                }
            };
        } finally {
            in.close();
        }
    }
}
