// Stand-in for Minecraft's game object: its folder, screen, world, server, task queue and tick.
package net.minecraft.client;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    /**
     * Screens always get this fixed 640x360 size here; Minecraft uses the window's scaled GUI
     * size.
     */
    public static final int WIDTH = 640, HEIGHT = 360;
    private static Minecraft instance;

    public final File gameDirectory;
    public final Gui gui = new Gui(this);
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Font font = new Font();
    private final TextureManager textureManager = new TextureManager();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public LocalPlayer player;
    public ClientLevel level;
    private MinecraftServer server;

    private Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Starts the game in this folder, once per JVM: the mods load as Fabric loads them, then the title screen shows. */
    public static synchronized Minecraft start(File gameDirectory) {
        if (instance == null) {
            gameDirectory.mkdirs();
            instance = new Minecraft(gameDirectory.getAbsoluteFile());
            FabricLoader.getInstance().startMods(instance.gameDirectory.toPath());
            instance.gui.setScreen(new TitleScreen());
        }
        return instance;
    }

    public void execute(Runnable task) {
        // Always queued until the next tick, even from the game thread, where Minecraft usually
        // runs the task at once.
        tasks.add(task);
    }

    /** Runs the tasks queued before this tick, then the screen's tick and the end-of-tick event. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.remove().run();
        if (gui.screen() != null) gui.screen().tick();
        // Only the end-of-tick event fires here; Fabric also fires START_CLIENT_TICK at the start
        // of each client tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public boolean hasSingleplayerServer() {
        return server instanceof IntegratedServer;
    }

    public IntegratedServer getSingleplayerServer() {
        return hasSingleplayerServer() ? (IntegratedServer) server : null;
    }

    public boolean isLocalServer() {
        return hasSingleplayerServer();
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** Enters saves/levelId: as its singleplayer host (no op level, as with cheats off), or as a remote player with this op level. */
    public void joinWorld(String levelId, boolean singleplayer, int opLevel) {
        if (server != null) disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
        File dir = new File(new File(gameDirectory, "saves"), levelId);
        server = singleplayer ? new IntegratedServer(dir.toPath()) : new MinecraftServer(dir.toPath());
        level = new ClientLevel();
        player = new LocalPlayer(new ClientPacketListener(server.join("Player", singleplayer ? 0 : opLevel)));
        gui.setScreen(null);
        System.out.println("[Game] Joined " + levelId + (singleplayer ? " (singleplayer)" : " (remote, op level " + opLevel + ")"));
    }

    public void disconnectFromWorld(Component reason) {
        ClientPacketListener connection = player != null ? player.connection : null;
        if (server != null) server.stop();
        server = null;
        player = null;
        level = null;
        if (connection != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        System.out.println("[Game] Left the world: " + reason.getString());
        gui.setScreen(new TitleScreen());
    }

    public void disconnectWithSavingScreen() {
        disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
    }
}
