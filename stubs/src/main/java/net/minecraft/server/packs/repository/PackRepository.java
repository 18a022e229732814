// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** The resource packs; keeps which ids are selected. */
public class PackRepository {
    private final Set<String> selected = new LinkedHashSet<>();

    /** Rescans the packs; inert here. */
    public void reload() {
    }

    public boolean addPack(String id) {
        return selected.add(id);
    }

    public Collection<String> getSelectedIds() {
        return new ArrayList<>(selected);
    }
}
