// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A level on the server. */
public class ServerLevel extends Level {
    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : getAllEntities())
            if (e.getUUID().equals(uuid))
                return e;
        return null;
    }

    @Override
    public List<ServerPlayer> players() {
        // This builds a fresh list on each call, whereas Minecraft's ServerLevel returns its live
        // player list.
        List<ServerPlayer> result = new ArrayList<>();
        for (Entity e : getAllEntities())
            if (e instanceof ServerPlayer p)
                result.add(p);
        return result;
    }
}
