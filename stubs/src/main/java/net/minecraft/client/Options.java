// Stand-in for Minecraft's Options: the menu blur and the key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    private final OptionInstance<Integer> menuBackgroundBlurriness = new OptionInstance<>(5);
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    public OptionInstance<Integer> menuBackgroundBlurriness() {
        return menuBackgroundBlurriness;
    }
}
