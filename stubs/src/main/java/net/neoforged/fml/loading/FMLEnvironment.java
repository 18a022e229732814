// Stand-in for NeoForge 21.1 (host); only what the mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** The side the game was started as; the host sets it. */
public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
