// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client;

/** Keyboard side of the client; here only the clipboard, kept in memory. */
public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }
}
