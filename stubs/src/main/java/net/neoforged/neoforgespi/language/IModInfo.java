// Stand-in for NeoForge 21.1 (host); only what the mod calls.
package net.neoforged.neoforgespi.language;

/** A mod's metadata; the real version is an ArtifactVersion, only its text is read. */
public interface IModInfo {
    Object getVersion();
}
