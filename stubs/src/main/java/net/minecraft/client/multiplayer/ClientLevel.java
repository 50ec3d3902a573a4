// Stand-in for Minecraft's ClientLevel: the world the client is in.
package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;

public class ClientLevel {
    public static final Component DEFAULT_QUIT_MESSAGE = Component.translatable("multiplayer.status.quitting");
}
