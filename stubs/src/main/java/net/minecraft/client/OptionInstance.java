// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client;

/** One option value. */
public class OptionInstance<T> {
    private T value;

    /** For the host and Options: an option with its starting value. */
    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
