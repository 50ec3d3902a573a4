// Stand-in for Minecraft's ServerPlayer: a joined player, its op level, and messages sent to its chat.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.NameAndId;

public class ServerPlayer {
    private final MinecraftServer server;
    private final NameAndId nameAndId;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, NameAndId nameAndId, int permissionLevel) {
        this.server = server;
        this.nameAndId = nameAndId;
        this.permissionLevel = permissionLevel;
    }

    public NameAndId nameAndId() {
        return nameAndId;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    public void sendSystemMessage(Component message) {
        // Every player's messages land in the one local client's chat, whereas Minecraft sends
        // them over that player's own connection.
        Minecraft.getInstance().gui.addChat(message);
    }
}
