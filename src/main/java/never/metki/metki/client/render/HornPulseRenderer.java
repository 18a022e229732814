/*
 * Keeps a shared list of short-lived sonar pulses triggered by horn and bell events and draws them
 * as animated rings over the world. The three on-methods append pulses, dropping a repeat of the
 * same kind within 400 ms. Render prunes expired pulses, follows any attached entity, projects
 * each pulse to the screen and draws up to four staggered rings per pulse through SonarRenderer.
 * The list is a CopyOnWriteArrayList, so adds and removeIf can run while a loop iterates its own
 * snapshot.
 */
package never.metki.metki.client.render;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiConfig;

import org.joml.Vector3f;

public final class HornPulseRenderer {

    private HornPulseRenderer() {}

    /**
     * One pulse: isBell selects bell or horn timing and colour, entityId is -1 when no entity is
     * attached, and x, y, z serve as the position when that entity cannot be found.
     */
    public static class HornPulse {
        public final int entityId;
        public double x, y, z;
        public final long startTime;
        public final ResourceLocation dimension;
        public final boolean isBell;

        public HornPulse(int entityId, double x, double y, double z, long startTime, ResourceLocation dimension, boolean isBell) {
            this.entityId = entityId;
            this.x = x;
            this.y = y;
            this.z = z;
            this.startTime = startTime;
            this.dimension = dimension;
            this.isBell = isBell;
        }
    }

    /**
     * Start times come from System.currentTimeMillis, so the time passed to render must use the
     * same clock for the age and expiry checks to hold.
     */
    private static final List<HornPulse> activeHornPulses = new CopyOnWriteArrayList<>();

    public static void onHornPlay(double x, double y, double z) {
        if (!MetkiConfig.get().enableHornPulse) return;

        long now = System.currentTimeMillis();
        for (HornPulse p : activeHornPulses) {
            // Only the x and z distances are compared, so two horns within 2 blocks horizontally
            // merge whatever their height.
            if (!p.isBell && now - p.startTime < 400 && Math.abs(p.x - x) < 2.0 && Math.abs(p.z - z) < 2.0) {
                return;
            }
        }

        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;

        // Attach the pulse to the nearest living entity so it follows the horn player
        int nearestId = -1;
        // Only living entities closer than 4 blocks qualify; if none does, nearestId stays -1 and
        // the pulse keeps the sound position.
        double bestDist = 4.0;
        for (Entity ent : client.level.entitiesForRendering()) {
            if (ent instanceof LivingEntity) {
                double d = ent.position().distanceTo(new Vec3(x, y, z));
                if (d < bestDist) {
                    bestDist = d;
                    nearestId = ent.getId();
                }
            }
        }

        // A horn matched to the local player is not added here; onLocalPlayerHorn records that one
        // at the player's eye instead.
        if (client.player != null && nearestId == client.player.getId()) return;

        activeHornPulses.add(new HornPulse(nearestId, x, y, z, System.currentTimeMillis(), client.level.dimension().location(), false));
    }

    public static void onLocalPlayerHorn() {
        if (!MetkiConfig.get().enableHornPulse) return;

        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) return;

        long now = System.currentTimeMillis();
        for (HornPulse p : activeHornPulses) {
            // Duplicates are found by player id alone, so repeat calls within 400 ms add one pulse
            // wherever the player is.
            if (!p.isBell && p.entityId == client.player.getId() && now - p.startTime < 400) return;
        }

        activeHornPulses.add(new HornPulse(
                client.player.getId(),
                client.player.getX(),
                client.player.getY() + client.player.getEyeHeight(),
                client.player.getZ(),
                System.currentTimeMillis(),
                client.level.dimension().location(),
                false
        ));
    }

    public static void onBellPlay(double x, double y, double z) {
        if (!MetkiConfig.get().enableBellPulse) return;

        long now = System.currentTimeMillis();
        for (HornPulse p : activeHornPulses) {
            if (p.isBell && now - p.startTime < 400 && Math.abs(p.x - x) < 2.0 && Math.abs(p.z - z) < 2.0) {
                return;
            }
        }

        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;

        // Bells are never attached to an entity, so their pulse stays at the sound position.
        activeHornPulses.add(new HornPulse(-1, x, y, z, System.currentTimeMillis(), client.level.dimension().location(), true));
    }

    public static void render(GuiGraphics graphics, Minecraft client, long time, ResourceLocation currentDimension,
                              Vec3 cameraPos, Vector3f look, Vector3f up, Vector3f left,
                              int screenWidth, int screenHeight, double fov) {
        // Expiry outlasts the last wave: a bell ends at 3 * 300 + 1000 = 1900 against a 2000
        // limit, and a horn at 3 * 750 + 2500 = 4750 against 5000.
        activeHornPulses.removeIf(pulse -> time - pulse.startTime > (pulse.isBell ? 2000 : 5000));

        MetkiConfig config = MetkiConfig.get();

        for (HornPulse pulse : activeHornPulses) {
            if (!pulse.dimension.equals(currentDimension)) continue;
            // The local player's own horn is hidden in first person, where its eye position is the
            // camera.
            if (!pulse.isBell && pulse.entityId == client.player.getId() && client.options.getCameraType().isFirstPerson()) continue;

            double worldX = pulse.x;
            double worldY = pulse.y;
            double worldZ = pulse.z;

            // An attached pulse follows the entity's current eye position each frame; if the
            // entity is gone, the stored position is used.
            if (pulse.entityId != -1 && client.level != null) {
                Entity ent = client.level.getEntity(pulse.entityId);
                if (ent != null) {
                    worldX = ent.getX();
                    worldY = ent.getY() + ent.getEyeHeight();
                    worldZ = ent.getZ();
                }
            }

            Vec3 pos = new Vec3(worldX, worldY, worldZ);
            double distance = cameraPos.distanceTo(pos);
            // Pulses more than 150 blocks from the camera are not drawn.
            if (distance > 150) continue;

            Vec3 screenCoords = PingRenderUtils.projectToScreen(pos, cameraPos, look, up, left, screenWidth, screenHeight, fov);
            if (screenCoords == null || screenCoords.z <= 0) continue;

            int sx = (int) screenCoords.x;
            int sy = (int) screenCoords.y;
            // Pulses projected outside the screen are skipped entirely, with no edge indicator.
            if (sx < 0 || sx > screenWidth || sy < 0 || sy > screenHeight) continue;

            long age = time - pulse.startTime;
            int waveCount = 4;
            int waveDuration = pulse.isBell ? 1000 : 2500;
            int waveDelay = pulse.isBell ? 300 : 750;

            // Wave w starts waveDelay * w after the pulse and lasts waveDuration; for a horn at
            // age 1000, waves 0 and 1 show with progress 0.4 and 0.1.
            for (int w = 0; w < waveCount; w++) {
                long waveAge = age - w * waveDelay;
                if (waveAge < 0 || waveAge >= waveDuration) continue;

                double progress = (double) waveAge / waveDuration;

                int sonarRadius;
                int color;
                // Bell rings expand in yellow from radius 10 to 10 + 1.2 * sonarMaxSize.
                if (pulse.isBell) {
                    sonarRadius = 10 + (int) (progress * config.sonarMaxSize * 1.2);
                    color = 0xFFD800;
                } else {
                    // Horn waves contract towards the source
                    double inwardProgress = 1.0 - progress;
                    sonarRadius = 10 + (int) (inwardProgress * config.sonarMaxSize * 1.2);
                    color = 0x00A0FF;
                }

                // Alpha falls from 220 to 0 over each wave, so a horn ring fades as it contracts;
                // rings are drawn one pixel thicker than the configured sonar thickness.
                int alpha = (int) ((1.0 - progress) * 220);
                int sonarColor = (color & 0x00FFFFFF) | (alpha << 24);
                SonarRenderer.drawSonar(graphics, sx, sy, sonarRadius, config.sonarThickness + 1, sonarColor, progress);
            }
        }
    }
}
