// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.resources.language;

/** The game's chosen language code, such as "en_us". */
public class LanguageManager {
    private String selected = "en_us";

    public String getSelected() {
        return selected;
    }

    public void setSelected(String code) {
        selected = code;
    }
}
