// Stand-in for Minecraft's ClientPacketListener: the client's side of the connection, in process.
package net.minecraft.client.multiplayer;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ClientPacketListener {
    private final ServerGamePacketListenerImpl server;

    public ClientPacketListener(ServerGamePacketListenerImpl server) {
        this.server = server;
    }

    public void sendCommand(String command) {
        server.handleChatCommand(command);
    }
}
