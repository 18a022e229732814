// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.core;

/** A value, possibly bound to a registry key. */
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }

    /** A registered value. */
    class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) {
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }
    }
}
