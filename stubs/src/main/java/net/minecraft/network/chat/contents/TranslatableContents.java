// Stand-in for Minecraft's TranslatableContents: a language key and its arguments.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public String text() {
        String format = Language.getInstance().getOrDefault(key);
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try {
            // String.format accepts any Java pattern here, whereas Minecraft's own parser accepts
            // only %s, %n$s and %%.
            return String.format(format, plain);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
