// Stand-in for Blaze3D's platform calls: there is no desktop here, so it prints the address it would open.
package com.mojang.blaze3d;

import java.net.URI;

public final class Blaze3D {
    public static void openUri(URI uri) {
        System.out.println("[Open] " + uri);
    }
}
