// Example host: stands in for the NeoForge loader and the game; not part of the mod.
package host;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Loads the game, the loader stand-in, the mod and the host's game part itself, passing the game's
 * and the mod's classes through the mixin transformer; everything else (the JDK, Mixin, ASM, the
 * libraries and the host's boot classes) comes from the parent.
 */
class GameClassLoader extends ClassLoader {
    private static final String[] OWN = {"net.minecraft.", "com.mojang.", "never.metki.", "net.neoforged.neoforge.",
        "net.neoforged.fml.", "net.neoforged.api.", "net.neoforged.neoforgespi.", "host.game."};
    private static final String[] TRANSFORMED = {"net.minecraft.", "com.mojang.", "never.metki."};
    IMixinTransformer transformer;

    static {
        registerAsParallelCapable();
    }

    GameClassLoader(ClassLoader parent) {
        super("metki-game", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!startsWithAny(name, OWN)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] b;
        try {
            b = bytes(name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        if (transformer != null && startsWithAny(name, TRANSFORMED)) b = transformer.transformClassBytes(name, name, b);
        return defineClass(name, b, 0, b.length);
    }

    /** The class file as it is on the class path. */
    byte[] bytes(String name) throws IOException, ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            return in.readAllBytes();
        }
    }

    private static boolean startsWithAny(String name, String[] prefixes) {
        for (String p : prefixes) if (name.startsWith(p)) return true;
        return false;
    }
}
