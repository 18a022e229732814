// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package net.minecraft.client.renderer.texture;

/** A GPU texture; inert here. */
public abstract class AbstractTexture {
    public void setFilter(boolean blur, boolean mipmap) {
    }
}
