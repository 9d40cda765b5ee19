// Stand-in for Minecraft's chat component: literal text, or a translation key filled from the loaded language.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;

public final class Component {
    private static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String text;
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public static void loadLanguage(Map<String, String> entries) {
        LANGUAGE.putAll(entries);
    }

    public String getString() {
        // Formats args with String.format, unlike Minecraft, whose translations take only %s, %n$s
        // and %%.
        return args == null ? text : String.format(LANGUAGE.getOrDefault(text, text), args);
    }
}
