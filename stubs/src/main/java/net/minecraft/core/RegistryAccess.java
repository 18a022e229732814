// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.core;

import java.util.List;

import net.minecraft.resources.ResourceKey;

/** Looks registries up by their key. */
public interface RegistryAccess {
    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    /** A fixed set of registries. */
    class ImmutableRegistryAccess implements RegistryAccess {
        private final List<? extends Registry<?>> registries;

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            this.registries = registries;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            for (Registry<?> registry : registries)
                if (registry.key() == key)
                    return (Registry<E>) registry;
            throw new IllegalStateException("Missing registry: " + key);
        }
    }
}
