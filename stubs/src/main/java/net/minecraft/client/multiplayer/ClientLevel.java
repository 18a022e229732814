// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** The client's copy of the world. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    /** A world event (sound or particles) at a position; nothing to show here. */
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
    }
}
