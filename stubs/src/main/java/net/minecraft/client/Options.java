// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.server.packs.repository.PackRepository;
import org.lwjgl.glfw.GLFW;

/** The player's options, with the vanilla default keys; nothing is written to disk. */
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement");
    /** Ids of the selected resource packs, as updateResourcePacks last set them. */
    public final List<String> resourcePacks = new ArrayList<>();
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Boolean> toggleCrouch = new OptionInstance<>(false);
    private final OptionInstance<Boolean> toggleSprint = new OptionInstance<>(false);

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Boolean> toggleCrouch() {
        return toggleCrouch;
    }

    public OptionInstance<Boolean> toggleSprint() {
        return toggleSprint;
    }

    public void setKey(KeyMapping key, InputConstants.Key input) {
        key.setKey(input);
    }

    /**
     * Writes nothing here; the real method saves the options to options.txt.
     */
    public void save() {
    }

    public void updateResourcePacks(PackRepository repository) {
        resourcePacks.clear();
        resourcePacks.addAll(repository.getSelectedIds());
    }

    /**
     * Always first person here; the real client returns the stored camera type, which the
     * perspective key changes.
     */
    public CameraType getCameraType() {
        return CameraType.FIRST_PERSON;
    }
}
