package never.metki.metki.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Calls the renderer's private getFov, the vertical field of view the world is drawn with.
 */
@Mixin(GameRenderer.class)
public interface GameRendererAccessor {
    @Invoker("getFov")
    double callGetFov(Camera camera, float partialTick, boolean useFovSetting);
}
