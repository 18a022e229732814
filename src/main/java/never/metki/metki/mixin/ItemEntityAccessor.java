/*
 * Mixin accessor that exposes ItemEntity's private thrower UUID field for reading.
 */
package never.metki.metki.mixin;

import java.util.UUID;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemEntity.class)
public interface ItemEntityAccessor {
    @Accessor("thrower")
    UUID getThrower();
}
