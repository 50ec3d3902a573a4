// Stand-in for Mixin's @At annotation: the injection point (only "TAIL" is applied).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
public @interface At {
    String value();
}
