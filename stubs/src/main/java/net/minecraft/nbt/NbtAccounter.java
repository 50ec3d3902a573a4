// Stand-in for Minecraft's NbtAccounter: a read-size limit, here never enforced.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
