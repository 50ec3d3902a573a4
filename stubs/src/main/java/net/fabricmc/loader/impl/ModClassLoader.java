// Stand-in for Fabric Loader's Knot class loader: a child-first system class loader that applies mixins.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.*;

public class ModClassLoader extends URLClassLoader implements Opcodes {
    static {
        registerAsParallelCapable();
    }

    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.xml.", "org.w3c.",
            "org.objectweb.asm.", "com.google.gson.", ModClassLoader.class.getName()};
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private Map<String, List<String>> targets; // target internal name -> its mixins' internal names
    private final Set<String> mixinNames = new HashSet<>();

    public ModClassLoader(ClassLoader parent) {
        super(classPath(), parent);
    }

    private static URL[] classPath() {
        List<URL> urls = new ArrayList<>();
        try {
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) urls.add(new File(entry).getAbsoluteFile().toURI().toURL());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return urls.toArray(new URL[0]);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            boolean own = true;
            for (String prefix : PARENT_FIRST) own &= !name.startsWith(prefix);
            if (c == null && own) {
                if (mixins() != null && mixinNames.contains(name.replace('.', '/'))) {
                    throw new ClassNotFoundException("Mixin classes cannot be loaded: " + name);
                }
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException e) {
                    // not on our class path: ask the parent
                }
            }
            if (c == null) c = getParent().loadClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/');
        URL url = findResource(path + ".class");
        if (url == null) throw new ClassNotFoundException(name);
        try (InputStream in = url.openStream()) {
            byte[] b = in.readAllBytes();
            if (mixins().containsKey(path)) b = applyMixins(b, mixins().get(path));
            return defineClass(name, b, 0, b.length);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to load " + name, e);
        }
    }

    // Resources: own class path, then the JDK's (the parent's class path is the same as ours).
    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : getPlatformClassLoader().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        List<URL> all = Collections.list(findResources(name));
        all.addAll(Collections.list(getPlatformClassLoader().getResources(name)));
        return Collections.enumeration(all);
    }

    // Reads the mixin configs named by every fabric.mod.json and the @Mixin targets of their classes.
    private synchronized Map<String, List<String>> mixins() {
        if (targets != null) return targets;
        targets = new HashMap<>();
        try {
            for (URL mod : Collections.list(findResources("fabric.mod.json"))) {
                JsonElement configs = readJson(mod).get("mixins");
                for (JsonElement configName : configs == null ? List.<JsonElement>of() : configs.getAsJsonArray()) {
                    JsonObject config = readJson(getResource(configName.getAsString()));
                    String pkg = config.has("package") ? config.get("package").getAsString().replace('.', '/') + "/" : "";
                    // Client and server lists are both applied here, whatever the side; Mixin
                    // applies each list only in its own environment.
                    for (String key : new String[] {"mixins", "client", "server"}) {
                        if (!config.has(key)) continue;
                        for (JsonElement m : config.getAsJsonArray(key)) {
                            String mixin = pkg + m.getAsString().replace('.', '/');
                            ClassNode node = new ClassNode();
                            new ClassReader(read(mixin)).accept(node, ClassReader.SKIP_CODE);
                            AnnotationNode a = find("Lorg/spongepowered/asm/mixin/Mixin;", node.visibleAnnotations, node.invisibleAnnotations);
                            if (a == null) throw new IOException("No @Mixin on " + mixin);
                            for (Object t : (List<?>) value(a, "value")) {
                                targets.computeIfAbsent(((Type) t).getInternalName(), k -> new ArrayList<>()).add(mixin);
                            }
                            mixinNames.add(mixin);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return targets;
    }

    private byte[] applyMixins(byte[] bytes, List<String> mixins) throws IOException {
        ClassNode target = new ClassNode();
        new ClassReader(bytes).accept(target, 0);
        List<MethodNode> own = new ArrayList<>(target.methods);
        for (String mixinName : mixins) {
            ClassNode mixin = new ClassNode();
            new ClassReader(read(mixinName)).accept(new ClassRemapper(mixin, new SimpleRemapper(mixinName, target.name)), 0);
            for (FieldNode f : mixin.fields) {
                if (find("Lorg/spongepowered/asm/mixin/Shadow;", f.visibleAnnotations, f.invisibleAnnotations) == null) target.fields.add(f);
            }
            for (MethodNode m : mixin.methods) {
                if (m.name.equals("<init>") || m.name.equals("<clinit>") || (m.access & ACC_ABSTRACT) != 0
                        || find("Lorg/spongepowered/asm/mixin/Shadow;", m.visibleAnnotations, m.invisibleAnnotations) != null) continue;
                target.methods.add(m);
                AnnotationNode inject = find("Lorg/spongepowered/asm/mixin/injection/Inject;", m.visibleAnnotations, m.invisibleAnnotations);
                for (Object at : inject == null ? List.of() : (List<?>) value(inject, "at")) {
                    // Only TAIL injection is woven here, and Mixin's other @At points and injector
                    // kinds such as @Redirect are not applied, though every non-shadow method is
                    // still copied into the target.
                    if (!"TAIL".equals(value((AnnotationNode) at, "value"))) continue;
                    for (Object method : (List<?>) value(inject, "method")) {
                        for (MethodNode t : own) {
                            if (method.equals(t.name) || method.equals(t.name + t.desc)) injectTail(t, target.name, m);
                        }
                    }
                }
            }
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        target.accept(writer);
        return writer.toByteArray();
    }

    // Calls handler(new CallbackInfo()) before every return instruction of the method.
    private static void injectTail(MethodNode method, String owner, MethodNode handler) {
        boolean isStatic = (handler.access & ACC_STATIC) != 0;
        int op = isStatic ? INVOKESTATIC : (handler.access & ACC_PRIVATE) != 0 ? INVOKESPECIAL : INVOKEVIRTUAL;
        for (AbstractInsnNode insn : method.instructions.toArray()) {
            // Unlike Mixin's TAIL, which targets only the method's final return, every return
            // opcode gets the call here.
            if (insn.getOpcode() < IRETURN || insn.getOpcode() > RETURN) continue;
            InsnList call = new InsnList();
            if (!isStatic) call.add(new VarInsnNode(ALOAD, 0));
            call.add(new TypeInsnNode(NEW, CI));
            call.add(new InsnNode(DUP));
            call.add(new MethodInsnNode(INVOKESPECIAL, CI, "<init>", "()V", false));
            // Only this and a fresh CallbackInfo are pushed, so handlers must take just that one
            // parameter; Mixin also passes the target's arguments and uses CallbackInfoReturnable
            // for non-void targets.
            call.add(new MethodInsnNode(op, owner, handler.name, handler.desc, false));
            method.instructions.insertBefore(insn, call);
        }
    }

    private byte[] read(String internalName) throws IOException {
        try (InputStream in = getResourceAsStream(internalName + ".class")) {
            if (in == null) throw new IOException("Mixin class not found: " + internalName);
            return in.readAllBytes();
        }
    }

    private static JsonObject readJson(URL url) throws IOException {
        if (url == null) throw new IOException("Mixin config not found");
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static AnnotationNode find(String desc, List<AnnotationNode> visible, List<AnnotationNode> invisible) {
        for (List<AnnotationNode> list : Arrays.asList(visible, invisible)) {
            for (AnnotationNode a : list == null ? List.<AnnotationNode>of() : list) if (a.desc.equals(desc)) return a;
        }
        return null;
    }

    private static Object value(AnnotationNode a, String key) {
        for (int i = 0; a.values != null && i < a.values.size(); i += 2) {
            if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        }
        return List.of();
    }
}
