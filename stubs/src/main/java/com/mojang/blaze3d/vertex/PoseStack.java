// Stand-in for Minecraft 1.21.1 (client); only what the mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Quaternionf;

/** The transform stack; inert here (drawn positions are recorded untransformed). */
public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public void translate(float x, float y, float z) {
    }

    public void translate(double x, double y, double z) {
    }

    public void scale(float x, float y, float z) {
    }

    public void mulPose(Quaternionf rotation) {
    }
}
