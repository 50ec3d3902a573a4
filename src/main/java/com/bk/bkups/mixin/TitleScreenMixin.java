/*
 * Each time the title screen initializes, it checks for a world id left pending by
 * WorldSwitcherScreen and, if one is there, clears it and queues opening that world.
 */
package com.bk.bkups.mixin;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.client.WorldSwitcherScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public class TitleScreenMixin {

    @Inject(method = "init", at = @At("TAIL"))
    private void bkupsLoadPendingWorld(CallbackInfo ci) {
        String levelId = WorldSwitcherScreen.pendingWorldToLoad;
        BkupsMod.LOGGER.info("[Bkups] TitleScreenMixin pendingWorldToLoad=" + levelId);
        if (levelId != null) {
            // The id is cleared before opening, so later title screens see null and don't reopen
            // the world.
            WorldSwitcherScreen.pendingWorldToLoad = null;
            final Minecraft mc = Minecraft.getInstance();
            BkupsMod.LOGGER.info("[Bkups] TitleScreenMixin opening world " + levelId);

            // The open is queued to run after init returns, not inside it; if opening is
            // abandoned, a fresh title screen is shown.
            mc.execute(() -> {
                mc.createWorldOpenFlows().openWorld(levelId, () -> {
                    mc.gui.setScreen(new TitleScreen());
                });
            });
        }
    }
}
