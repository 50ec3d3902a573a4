// Stand-in for Minecraft's server: a world folder, its level.dat, its commands and its players, all in process.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final Path worldDir;
    private final CompoundTag levelDat;
    private final Commands commands = new Commands();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        try {
            levelDat = NbtIo.readCompressed(worldDir.resolve("level.dat"), NbtAccounter.unlimitedHeap());
            Files.writeString(worldDir.resolve("session.lock"), "\u2603");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext() { }, Commands.CommandSelection.ALL);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public WorldData getWorldData() {
        return () -> levelDat.getCompoundOrEmpty("Data").getStringOr("LevelName", worldDir.getFileName().toString());
    }

    public Commands getCommands() {
        return commands;
    }

    public boolean isSingleplayerOwner(NameAndId player) {
        // Always false here, while Minecraft's integrated server returns true for the player
        // hosting the world.
        return false;
    }

    /** A player joins with this op level; the join event fires. */
    public ServerGamePacketListenerImpl join(String name, int permissionLevel) {
        ServerGamePacketListenerImpl handler = new ServerGamePacketListenerImpl(this, new ServerPlayer(this, new NameAndId(name), permissionLevel));
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, handler, this);
        return handler;
    }

    /** Writes level.dat with the time of this save. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        // All three flags are ignored and only level.dat is written, whereas Minecraft also saves
        // chunks and players.
        levelDat.getCompoundOrEmpty("Data").putLong("LastPlayed", System.currentTimeMillis());
        try {
            NbtIo.writeCompressed(levelDat, worldDir.resolve("level.dat"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void stop() {
        saveEverything(false, true, true);
        try {
            Files.deleteIfExists(worldDir.resolve("session.lock"));
        } catch (IOException ignored) {
        }
    }
}
