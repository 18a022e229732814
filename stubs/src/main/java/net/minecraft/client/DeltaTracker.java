// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client;

/** Frame timing handed to HUD layers. */
public interface DeltaTracker {
    /** For the host: one full tick per frame. */
    DeltaTracker ONE = new DeltaTracker() {
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return 1.0F;
        }
    };

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
