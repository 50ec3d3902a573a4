// Stand-in for Mixin's @Final annotation: the shadowed member is final in the target class.
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Final {
}
