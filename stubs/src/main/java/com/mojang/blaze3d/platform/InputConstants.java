// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

/** Keyboard and mouse key values (GLFW codes). */
public class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /** The kind of a key value. */
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    /** One key; one instance per type and value. */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** "Button N" for mouse keys, the character for printable keys, else "Key N"; "Not bound" when unknown. */
        public String getName() {
            if (value == -1) return "Not bound";
            if (type == Type.MOUSE) return "Button " + (value + 1);
            if (type == Type.KEYSYM && value > 32 && value < 97) return String.valueOf((char) value);
            return (type == Type.KEYSYM && value == 32) ? "Space" : "Key " + value;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
