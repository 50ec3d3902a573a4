// Stand-in for Minecraft's IntegratedServer: the singleplayer server; the first player to join is its host.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;

public class IntegratedServer extends MinecraftServer {
    private NameAndId owner;

    public IntegratedServer(Path worldDir) {
        super(worldDir);
    }

    @Override
    public ServerGamePacketListenerImpl join(String name, int permissionLevel) {
        if (owner == null) owner = new NameAndId(name);
        return super.join(name, permissionLevel);
    }

    @Override
    public boolean isSingleplayerOwner(NameAndId player) {
        return player.equals(owner);
    }
}
