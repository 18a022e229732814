// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.repository.PackRepository;

/** The client: the host builds one, which getInstance then returns. */
public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options;
    public final Font font = new Font();
    public final GameRenderer gameRenderer;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Gui gui = new Gui();
    private final Window window;
    private final Path gameDirectory;
    private final PackRepository resourcePackRepository;
    private final SoundManager soundManager = new SoundManager();
    private final SkinManager skinManager = new SkinManager();
    private final TextureManager textureManager = new TextureManager();
    private final LanguageManager languageManager = new LanguageManager();

    /** For the host: builds the client and makes it the instance. */
    public Minecraft(Window window, Options options, Path gameDirectory, PackRepository resourcePackRepository) {
        this.window = window;
        this.options = options;
        this.gameDirectory = gameDirectory;
        this.resourcePackRepository = resourcePackRepository;
        this.gameRenderer = new GameRenderer(this);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Calls removed() on the old screen, then opens the new one at the GUI-scaled window size, releasing all keys. */
    public void setScreen(Screen screen) {
        // A null screen only clears it here; the real client puts up the title screen in its place
        // when no level is loaded.
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Path getResourcePackDirectory() {
        return gameDirectory.resolve("resourcepacks");
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    public CompletableFuture<Void> reloadResourcePacks() {
        // Finishes at once without reloading anything, whereas the real client reloads resources
        // in the background and completes the future only when that is done.
        return CompletableFuture.completedFuture(null);
    }
}
