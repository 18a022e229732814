// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

/** A named key binding with held state and a count of clicks not yet consumed. */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        ALL.put(name, this);
    }

    /** Counts a click on every mapping bound to the key (the host calls it on a key or button press). */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : ALL.values()) if (m.key == key) m.clickCount++;
    }

    /** Sets the held state of every mapping bound to the key. */
    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping m : ALL.values()) if (m.key == key) m.setDown(held);
    }

    /** Lets go of every mapping and drops its pending clicks (done when a screen opens). */
    public static void releaseAll() {
        for (KeyMapping m : ALL.values()) {
            m.isDown = false;
            m.clickCount = 0;
        }
    }

    /** Rebuilds the key lookup; the stand-in looks keys up directly, so there is nothing to rebuild. */
    public static void resetMapping() {
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keysym, int scancode) {
        return keysym == InputConstants.UNKNOWN.getValue()
                ? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode
                : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(key.getName());
    }
}
