/*
 * Mixin on the edit-world screen that, once vanilla init has run, hides the vanilla backup-folder
 * button and puts a new button with the same label and bounds in its place. The new button opens
 * the mod's configured backup directory and creates it if it does not exist. If no child matches,
 * the screen is left unchanged.
 */
package com.bk.bkups.mixin;

import com.bk.bkups.BkupsMod;
import com.mojang.blaze3d.Blaze3D;

import java.io.File;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.EditWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EditWorldScreen.class)
public abstract class EditWorldScreenMixin extends Screen {

   protected EditWorldScreenMixin(Component title) {
      super(title);
   }

   // Find the Backups folder button by its translatable key and hide it, then add our own
   // button in its place that opens the configured backup directory (gameDir/config.backupPath).
   @Inject(method = "init", at = @At("TAIL"))
   private void redirectOpenFolderButton(CallbackInfo ci) {
      // The scan runs at init's TAIL, so vanilla's widgets are already in children().
      for (GuiEventListener child : this.children()) {
         if (!(child instanceof Button btn
               && btn.getMessage().getContents() instanceof TranslatableContents tc
               && tc.getKey().equals("selectWorld.edit.backupFolder"))) {
            continue;
         }
         // The vanilla button is hidden rather than removed.
         btn.visible = false;
         addRenderableWidget(Button.builder(btn.getMessage(), button -> {
            File rootGameDir = this.minecraft.gameDirectory;
            // Uses "bkups" when the config has not been loaded.
            String configPath = BkupsMod.config != null ? BkupsMod.config.backupPath : "bkups";
            File bkupsDir = BkupsMod.resolvePath(rootGameDir, configPath);
            if (!bkupsDir.exists()) {
               bkupsDir.mkdirs();
            }
            Blaze3D.openUri(bkupsDir.toURI());
         }).bounds(btn.getX(), btn.getY(), btn.getWidth(), btn.getHeight()).build());
         // Stops after the first match, so at most one button is replaced.
         break;
      }
   }
}
