// Stand-in for NeoForge 21.1 (host); only what the mod calls.
package net.neoforged.fml.event;

/** Marker of the events that go on a mod's own bus. */
public interface IModBusEvent {
}
