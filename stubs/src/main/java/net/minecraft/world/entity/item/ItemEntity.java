// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A dropped item. The thrower stays private: the mod reads it through its mixin accessor.
 */
public class ItemEntity extends Entity {
    private UUID thrower;
    private ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, 0.25F, 0.25F);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower == null ? null : thrower.getUUID();
    }

    @Override
    public Component getName() {
        return item.getHoverName();
    }
}
