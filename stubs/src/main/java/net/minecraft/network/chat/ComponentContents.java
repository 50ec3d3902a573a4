// Stand-in for Minecraft's ComponentContents: what a component says, resolved to plain text.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
