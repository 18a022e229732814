// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

/** Profiles seen before, by id; nothing is looked up online. */
public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new HashMap<>();

    public void add(GameProfile profile) {
        byId.put(profile.getId(), profile);
    }

    public Optional<GameProfile> get(UUID uuid) {
        return Optional.ofNullable(byId.get(uuid));
    }
}
