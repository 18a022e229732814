// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry filled at run time; with a default key it answers misses with that entry. */
public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final List<T> byId = new ArrayList<>();
    private final Map<ResourceLocation, T> byLocation = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    /**
     * Only a duplicate id is refused here. The game's registry also refuses a value registered
     * twice and any registration after it is frozen, and this stub checks neither.
     */
    void register(ResourceLocation id, T value) {
        if (byLocation.containsKey(id))
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.location());
        byId.add(value);
        byLocation.put(id, value);
        keys.put(value, id);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public ResourceLocation getKey(T value) {
        return keys.getOrDefault(value, defaultKey);
    }

    @Override
    public T get(ResourceLocation id) {
        T value = id == null ? null : byLocation.get(id);
        return value != null || defaultKey == null ? value : byLocation.get(defaultKey);
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : get(null);
    }

    /**
     * An unregistered value gives -1 even when a default key is set, unlike the game's defaulted
     * registry, which answers with the default entry's id.
     */
    @Override
    public int getId(T value) {
        return byId.indexOf(value);
    }
}
