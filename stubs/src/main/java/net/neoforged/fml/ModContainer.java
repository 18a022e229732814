// Stand-in for NeoForge 21.1 (host); only what the mod calls.
package net.neoforged.fml;

import net.neoforged.neoforgespi.language.IModInfo;

/** A loaded mod, as the loader keeps it. */
public abstract class ModContainer {
    public abstract IModInfo getModInfo();
}
