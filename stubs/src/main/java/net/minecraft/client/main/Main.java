// Stand-in for Minecraft's main class: boots the stand-in game with the mods, then plays a person's input lines and prints each screen.
package net.minecraft.client.main;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.EditWorldScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class Main {
    static final String USAGE = "Input: click <label> | row <n> [double] | at <x> <y> | hover <x> <y> | type <box> <text> | key <name> | esc"
        + " | create <id> [name] | play <id> | join <id> [op] | edit <id> | wait | quit";
    private static Set<Long> bootThreads;
    private static int mouseX = -1, mouseY = -1;

    public static void main(String[] args) throws IOException {
        boot(new File(args.length > 0 ? args[0] : "run"));
        System.out.println(USAGE);
        System.out.println(screenText());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            if (!handle(line.trim())) System.out.println(USAGE);
            System.out.println(screenText());
        }
        System.exit(0);
    }

    public static Minecraft boot(File gameDir) {
        if (bootThreads == null) bootThreads = Thread.getAllStackTraces().keySet().stream().map(Thread::getId).collect(Collectors.toSet());
        return Minecraft.start(gameDir);
    }

    /** Plays one input line, then two ticks; false when the line is not understood. */
    public static boolean handle(String line) {
        Minecraft mc = Minecraft.getInstance();
        String[] w = line.split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        Screen screen = mc.gui.screen();
        if (screen == null && line.matches("(click|row|at|type) .*")) {
            System.out.println("No screen is open");
            return false;
        }
        try {
            switch (w[0]) {
                case "click" -> {
                    AbstractWidget b = screen.renderables().stream().filter(x -> x instanceof Button && x.visible && x.getMessage().getString().equals(arg)).findFirst().orElse(null);
                    if (b == null) {
                        System.out.println("No button " + arg);
                        return false;
                    }
                    click(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
                }
                case "row" -> {
                    String[] a = arg.split(" ");
                    ObjectSelectionList<?> list = (ObjectSelectionList<?>) screen.children().stream().filter(c -> c instanceof ObjectSelectionList).findFirst().orElseThrow();
                    ObjectSelectionList.Entry<?> e = list.row(Integer.parseInt(a[0]));
                    MouseButtonEvent event = new MouseButtonEvent(e.getContentX() + 1, e.getContentY() + 1, 0);
                    e.mouseClicked(event, false);
                    if (a.length > 1 && a[1].equals("double")) e.mouseClicked(event, true);
                }
                case "at" -> click(Integer.parseInt(arg.split(" ")[0]), Integer.parseInt(arg.split(" ")[1]));
                case "hover" -> {
                    mouseX = Integer.parseInt(arg.split(" ")[0]);
                    mouseY = Integer.parseInt(arg.split(" ")[1]);
                }
                case "type" -> {
                    String[] a = arg.split(" ", 2);
                    ((EditBox) screen.children().stream().filter(c -> c instanceof EditBox).skip(Integer.parseInt(a[0])).findFirst().orElseThrow()).setValue(a.length > 1 ? a[1] : "");
                }
                case "key" -> mc.options.keyMappings.stream().filter(k -> k.getName().equals(arg)).findFirst().orElseThrow().click();
                case "esc" -> {
                    if (screen != null) screen.keyPressed(new KeyEvent(Screen.KEY_ESCAPE, 0, 0));
                    else if (mc.level != null) mc.gui.setScreen(new PauseScreen(true));
                }
                case "up", "down" -> {
                    if (screen != null) screen.keyPressed(new KeyEvent(w[0].equals("up") ? Screen.KEY_UP : Screen.KEY_DOWN, 0, 0));
                }
                case "create" -> createWorld(mc, arg.split(" ", 2)[0], arg.contains(" ") ? arg.split(" ", 2)[1] : arg);
                case "play" -> mc.createWorldOpenFlows().openWorld(arg, () -> System.out.println("No world " + arg));
                case "join" -> mc.joinWorld(arg.split(" ")[0], false, arg.endsWith(" op") ? 4 : 0);
                case "edit" -> mc.gui.setScreen(new EditWorldScreen(screen, arg));
                case "wait" -> waitIdle();
                default -> {
                    return false;
                }
            }
        } catch (RuntimeException | IOException e) {
            System.out.println("Could not do that: " + e);
            return false;
        }
        mc.tick();
        mc.tick();
        return true;
    }

    private static void click(int x, int y) {
        Screen screen = Minecraft.getInstance().gui.screen();
        if (screen != null) screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    /** Ticks until the game's threads started since boot have ended (at most 30 s). */
    public static void waitIdle() {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
            .anyMatch(t -> t.isAlive() && !bootThreads.contains(t.getId()) && t.getThreadGroup() == Thread.currentThread().getThreadGroup()
                && !t.getName().startsWith("ForkJoinPool"))) {
            Minecraft.getInstance().tick();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        Minecraft.getInstance().tick();
    }

    /** A new world in saves/<id>: a level.dat, an icon and a region file. */
    static void createWorld(Minecraft mc, String id, String name) throws IOException {
        File dir = new File(mc.gameDirectory, "saves/" + id);
        new File(dir, "region").mkdirs();
        Random random = new Random();
        // Random bytes fill the place of the region header's chunk offsets and timestamps, so
        // Minecraft could not read chunks from this file.
        byte[] region = new byte[8192];
        random.nextBytes(region);
        Files.write(new File(dir, "region/r.0.0.mca").toPath(), region);
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "icon.png"));
        // Only a handful of the fields that a level.dat written by Minecraft holds.
        CompoundTag data = new CompoundTag();
        data.putString("LevelName", name);
        data.putLong("LastPlayed", System.currentTimeMillis());
        data.putLong("Time", 72000);
        data.putByte("Difficulty", (byte) 2);
        data.putBoolean("hardcore", false);
        CompoundTag version = new CompoundTag();
        version.putString("Name", "1.21.11");
        data.put("Version", version);
        CompoundTag gen = new CompoundTag();
        gen.putLong("seed", random.nextLong());
        data.put("WorldGenSettings", gen);
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        NbtIo.writeCompressed(root, new File(dir, "level.dat").toPath());
    }

    public static GuiGraphicsExtractor render() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        Screen screen = Minecraft.getInstance().gui.screen();
        if (screen != null) screen.extractRenderState(g, mouseX, mouseY, 0);
        return g;
    }

    /** The screen as printed: its title, texts, tooltip, buttons, edit boxes and list rows. */
    public static String screenText() {
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.gui.screen();
        if (screen == null) return "== In the world " + (mc.level != null ? "(Escape: pause menu) ==" : "==");
        StringBuilder sb = new StringBuilder("== " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ") ==\n");
        GuiGraphicsExtractor g = render();
        for (GuiGraphicsExtractor.Text t : g.texts) sb.append("  text   ").append(t.x()).append(",").append(t.y()).append("  ").append(t.text()).append('\n');
        if (g.tooltip != null) sb.append("  tooltip  ").append(g.tooltip).append('\n');
        int box = 0;
        for (GuiEventListener c : screen.children()) {
            if (c instanceof EditBox e) sb.append("  edit   #").append(box++).append(" at ").append(e.getX()).append(",").append(e.getY()).append("  \"").append(e.getValue()).append("\"\n");
            else if (c instanceof Button b) sb.append("  button [").append(b.getMessage().getString()).append("] at ").append(b.getX()).append(",").append(b.getY())
                .append(" ").append(b.getWidth()).append("x").append(b.getHeight()).append(b.active ? "" : " inactive").append(b.visible ? "" : " hidden").append('\n');
            else if (c instanceof ObjectSelectionList<?> list)
                for (int i = 0; i < list.children().size(); i++)
                    sb.append("  row    ").append(i).append(": ").append(list.children().get(i).getNarration().getString()).append(list.children().get(i) == list.getSelected() ? "  (selected)" : "").append('\n');
        }
        return sb.toString();
    }
}
