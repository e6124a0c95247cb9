package com.norvomex.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads options given as -name or --name from command line arguments. An option that has a value
 * takes the argument after it; unknown arguments are skipped.
 */
public class SimpleCLI {

    private final Map<String, String> givenOptions = new HashMap<>();

    public SimpleCLI(String[] args, Map<String, Boolean> nameToHasValue) {
        for (int i = 0; i < args.length; i++) {
            // Strips one or two leading dashes, so "--port" and "-port" both give "port", while
            // "---x" gives "-x".
            String name = args[i].replaceFirst("^--?", "");
            // An argument with no leading dash comes back unchanged and is skipped, as is an
            // unknown name.
            if (name.equals(args[i]) || !nameToHasValue.containsKey(name)) {
                continue;
            }
            String value = null;
            // The next argument is taken even if it looks like an option. A value option given
            // last is stored with null. A repeated option keeps its last value.
            if (nameToHasValue.get(name) && i + 1 < args.length) {
                value = args[++i];
            }
            givenOptions.put(name, value);
        }
    }

    /**
     * @return the value given after the option, or null when the option is absent
     */
    public String getOptionValue(String name) {
        // Also null for an option given without a value. getOptionGiven tells the two cases apart.
        return givenOptions.get(name);
    }

    public boolean getOptionGiven(String name) {
        return givenOptions.containsKey(name);
    }
}
