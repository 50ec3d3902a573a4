// Stand-in for Blaze3D's InputConstants: key types and the unbound key.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type { KEYBOARD, MOUSE }

    public static final Key UNKNOWN = new Key(-1);

    public static final class Key {
        private final int value;

        Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
