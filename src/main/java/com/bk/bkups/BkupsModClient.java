/*
 * Tracks whether the server reports this player as an admin and binds two keys for quick backups
 * and the config screen. The sync receiver stores the admin flag, disconnect clears it, and the
 * end-of-tick handler reads it before acting on key presses.
 */
package com.bk.bkups;

import com.bk.bkups.client.ConfigScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public class BkupsModClient implements ClientModInitializer {
    /**
     * Starts false, so both key actions stay blocked on a server until a sync payload grants
     * admin.
     */
    public static boolean isAdmin = false;

    private static KeyMapping quickBackupKey;
    private static KeyMapping openConfigKey;

    @Override
    public void onInitializeClient() {

        // The update is run through execute so the flag is written on the client thread that the
        // tick handler reads it from.
        ClientPlayNetworking.registerGlobalReceiver(
                BkupsMod.ADMIN_SYNC_TYPE,
                (payload, context) -> context.client().execute(() -> isAdmin = payload.isAdmin())
        );

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> isAdmin = false);

        KeyMapping.Category BKUPS_CATEGORY = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("bkups", "key.categories.bkups")
        );

        // An unknown key code leaves the binding unassigned until the player sets one in controls.
        quickBackupKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.bkups.quick_backup", InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue(), BKUPS_CATEGORY
        ));

        openConfigKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.bkups.open_config", InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue(), BKUPS_CATEGORY
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every press queued since the last tick; presses failing the check are
            // consumed and dropped.
            while (quickBackupKey.consumeClick()) {
                // Se tiver jogador carregado e (for singleplayer OU for admin)
                if (client.player != null && (client.hasSingleplayerServer() || isAdmin)) {
                    client.player.connection.sendCommand("bk");
                }
            }

            while (openConfigKey.consumeClick()) {
                // Opens only when no other screen is showing, so it never replaces an open menu.
                if (client.gui.screen() == null && (client.hasSingleplayerServer() || isAdmin)) {
                    client.execute(() -> client.gui.setScreen(new ConfigScreen(null)));
                }
            }
        });
    }
}
