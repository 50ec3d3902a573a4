// Stand-in for Minecraft's WorldData: the running world's level.dat facts.
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
