/*
 * Adds a button to the world selection screen that opens BackupSelectionScreen, passing this
 * screen in as its parent.
 */
package com.bk.bkups.mixin;

import com.bk.bkups.client.BackupSelectionScreen;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SelectWorldScreen.class)
public class SelectWorldScreenMixin extends Screen {
    /**
     * Extending Screen gives the mixin width, minecraft and addRenderableWidget; this constructor
     * only satisfies the compiler.
     */
    protected SelectWorldScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void addBackupButton(CallbackInfo ci) {
        // On a 400-pixel-wide screen the 60×20 button's left edge lands at 304.
        int x = this.width / 2 + 104;
        int y = 22;
        
        this.addRenderableWidget(Button.builder(Component.translatable("text.bkups.gui.backups_button"), button -> {
            this.minecraft.gui.setScreen(new BackupSelectionScreen(this));
        }).bounds(x, y, 60, 20).build());
    }
}
