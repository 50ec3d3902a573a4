// Stand-in for Mixin's CallbackInfo: passed to @Inject handlers.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    public CallbackInfo() {
    }
}
