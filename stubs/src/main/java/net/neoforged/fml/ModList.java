// Stand-in for NeoForge 21.1 (host); only what the mod calls.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModInfo;

/** The loaded mods by id; the host adds them with {@link #add}. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    /** Host only: registers a mod id with its version text. */
    public void add(String modId, String version) {
        mods.put(modId, new ModContainer() {
            @Override
            public IModInfo getModInfo() {
                return () -> version;
            }
        });
    }
}
