package com.bk.bkups;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.DoubleConsumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    // Zips every file of the world folder with paths relative to it (level.dat at the root), leaving out session.lock.
    // The listener, if any, gets the share of files done (0..1).
    public static void zipFolder(Path folder, Path zip, int level, DoubleConsumer listener) throws IOException {
        // Listing everything first gives the total for the progress share and closes the walk
        // before any writing.
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile)
                    .filter(p -> !p.getFileName().toString().equals("session.lock"))
                    .toList();
        }
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.setLevel(level);
            int done = 0;
            for (Path file : files) {
                // Only files get entries, so empty folders are not kept. Separators are '/', as
                // the zip format requires, even on Windows.
                out.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, out);
                out.closeEntry();
                // An empty world folder gives an empty zip and never calls the listener.
                if (listener != null) listener.accept(++done / (double) files.size());
            }
        }
    }

    public static void unzip(Path zip, Path folder) throws IOException {
        Files.createDirectories(folder);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                Path target = folder.resolve(entry.getName()).normalize();
                // An entry whose name resolves outside the folder (e.g. "../x") throws, and
                // entries before it stay extracted.
                if (!target.startsWith(folder.normalize())) throw new IOException("Zip entry outside the world folder: " + entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    continue;
                }
                // Zips from zipFolder carry no directory entries, so parents are made per file.
                Files.createDirectories(target.getParent());
                try (OutputStream out = Files.newOutputStream(target)) {
                    in.transferTo(out);
                }
            }
        }
    }

    // Zips that hold the world inside one top folder (as vanilla's own backups do) are moved up a level,
    // so that level.dat lies at the folder's root.
    public static void fixWorldFolderStructure(Path folder) throws IOException {
        if (Files.exists(folder.resolve("level.dat"))) return;
        List<Path> children;
        try (Stream<Path> list = Files.list(folder)) {
            children = list.toList();
        }
        // Left untouched unless there is exactly one child and it holds level.dat.
        if (children.size() != 1 || !Files.exists(children.get(0).resolve("level.dat"))) return;
        Path top = children.get(0);
        try (Stream<Path> list = Files.list(top)) {
            for (Path child : list.toList()) Files.move(child, folder.resolve(child.getFileName()));
        }
        // This succeeds only because every child of top was moved out above.
        Files.delete(top);
    }
}
