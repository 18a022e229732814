package never.metki.metki.client;

import net.minecraft.client.Minecraft;

/**
 * Opens the settings screen on the tick after /pingitsettings, once the chat screen that ran the
 * command has closed.
 */
public final class ClientScreenOpener {
    private static boolean settingsRequested;

    private ClientScreenOpener() {
    }

    public static void requestSettings() {
        settingsRequested = true;
    }

    public static void tick(Minecraft client) {
        if (!settingsRequested) return;
        settingsRequested = false;
        client.setScreen(new MetkiConfigScreen(null));
    }
}
