// Stand-in for NeoForge 21.1 (host); only what the mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Fired for input on an open screen, before the screen gets it. */
public abstract class ScreenEvent extends Event {
    /** A key event on the screen. */
    public abstract static class KeyInput extends ScreenEvent {
        private final int keyCode;

        protected KeyInput(int keyCode) {
            this.keyCode = keyCode;
        }

        public int getKeyCode() {
            return keyCode;
        }
    }

    /** A key went down. */
    public abstract static class KeyPressed extends KeyInput {
        protected KeyPressed(int keyCode) {
            super(keyCode);
        }

        /** Before the screen; cancelling it keeps the key from the screen. */
        public static class Pre extends KeyPressed implements ICancellableEvent {
            public Pre(int keyCode) {
                super(keyCode);
            }
        }
    }

    /** A key went up. */
    public abstract static class KeyReleased extends KeyInput {
        protected KeyReleased(int keyCode) {
            super(keyCode);
        }

        /** Before the screen; cancelling it keeps the key from the screen. */
        public static class Pre extends KeyReleased implements ICancellableEvent {
            public Pre(int keyCode) {
                super(keyCode);
            }
        }
    }
}
