/*
 * Draws the ping HUD each frame by turning the active pings into screen-space cards with stems,
 * sonar waves, block outlines and edge indicators. renderPings drops pings that are expired, in
 * another dimension or attached to the local player. It groups container pings by rounded block
 * position and can mark dense clusters as stacked, then projects, sizes and places each card so
 * that later cards avoid earlier ones before drawing them. Animation state (compact and occlusion
 * transitions and a raycast cache) lives in static maps keyed by ping id and pruned against the
 * active list each frame. The finished layout is kept for getPingAtScreenPos, and the remaining
 * static methods pass sound and alert events on to helper renderers.
 */
package never.metki.metki.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.client.render.BlockOutlineRenderer;
import never.metki.metki.client.render.CompassRenderer;
import never.metki.metki.client.render.EdgeIndicatorRenderer;
import never.metki.metki.client.render.HornPulseRenderer;
import never.metki.metki.client.render.PingAnimation;
import never.metki.metki.client.render.PingCardPlacement;
import never.metki.metki.client.render.PingCardRenderer;
import never.metki.metki.client.render.PingRenderUtils;
import never.metki.metki.client.render.SonarRenderer;
import never.metki.metki.client.render.TagAlertRenderer;
import never.metki.metki.mixin.client.GameRendererAccessor;

import org.joml.Vector2i;
import org.joml.Vector3f;

/**
 * All state is static and shared between calls; getPingAtScreenPos reads whatever layout the most
 * recent renderPings call published.
 */
public class PingRenderer {
    /**
     * Milliseconds for a full 0 to 1 swing: each update moves progress by elapsed/180, so a change
     * completes in 180 ms at any frame rate.
     */
    private static final long ADAPTIVE_COMPACT_TRANSITION_MS = 180L;
    /**
     * Same scheme for occlusion fading: 65 ms elapsed moves progress by 0.25.
     */
    private static final long OCCLUSION_TRANSITION_MS = 260L;
    /**
     * Keyed by ping id; renderPings removes entries whose ping is no longer in the active list.
     */
    private static final Map<UUID, CompactTransition> compactTransitions = new HashMap<>();
    private static final Map<UUID, OcclusionTransition> occlusionTransitions = new HashMap<>();

    /**
     * progress 0 means full card and 1 means compact; updatedAt is the wall-clock millisecond of
     * the last step and is used to compute the next step's size.
     */
    private static final class CompactTransition {
        private float progress;
        private long updatedAt;

        private CompactTransition(float progress, long updatedAt) {
            this.progress = progress;
            this.updatedAt = updatedAt;
        }
    }

    private static final class OcclusionTransition {
        private float progress;
        private long updatedAt;

        /**
         * progress keeps its default 0, so a new ping starts fully visible and dims only over
         * later frames.
         */
        private OcclusionTransition(long updatedAt) {
            this.updatedAt = updatedAt;
        }
    }

    /**
     * One ping's layout for this frame: x is the projected anchor, y the overlap-resolved card
     * centre, cardW/cardH the scaled size. Card drawing, the compass bar and hit testing all read
     * it.
     */
    public static class RenderedPing {
        public Ping ping;
        public int x, y, cardW, cardH;
        public Vec3 groundCoords;
        public double distance;
        public long time;
        /**
         * Non-null only for container groups, where it holds every ping that rounded to the same
         * block.
         */
        public List<Ping> containerPings = null;
        public boolean forceCompact = false;
        public boolean compactPresentation = false;
        public float compactTransition = 0f;
        public boolean isBehind = false;
        /**
         * Containers range from 0.48 to 1 (occlusion only); regular pings multiply in distance
         * fade, so the lowest value is 0.35 × 0.48 = 0.168.
         */
        public float fadeFactor = 1f; // Combined distance/occlusion alpha factor
        public float occlusionProgress = 0f;
    }

    /**
     * Value is {time of raycast, 1 if occluded else 0}; results younger than 120 ms are reused
     * instead of casting again.
     */
    private static final Map<UUID, long[]> occlusionCache = new HashMap<>();
    private static final long OCCLUSION_CACHE_TTL_MS = 120L;
    /**
     * Replaced wholesale at the end of renderPings, so hit tests see the last completed frame; it
     * is empty until the first render.
     */
    private static List<RenderedPing> lastRenderedPings = new ArrayList<>();

    /**
     * Card rectangles are tried first in render order, and the first match wins, so container
     * groups take precedence. If no card matches, the stem passing nearest the point within 18 px
     * wins. Returns null when nothing is in range.
     */
    public static Ping getPingAtScreenPos(int px, int py) {
        // Pass 1: direct card hit (card bounds with small padding)
        for (RenderedPing rp : lastRenderedPings) {
            // Example: an 80×20 card gives halfW 46 and halfH 16, a 6 px margin on every side.
            int halfW = rp.cardW / 2 + 6;
            int halfH = rp.cardH / 2 + 6;
            // Compact cards are centred on the anchor; full cards end 6 px above it.
            int centerY = rp.compactPresentation ? rp.y : rp.y - 6 - rp.cardH / 2;
            if (px >= rp.x - halfW && px <= rp.x + halfW
                    && py >= centerY - halfH && py <= centerY + halfH) {
                return rp.ping;
            }
        }
        // Pass 2: stem line proximity
        RenderedPing closest = null;
        // Squared, so comparisons need no square root; this sets an 18 px reach around stems.
        double closestDist = 18.0 * 18.0;
        for (RenderedPing rp : lastRenderedPings) {
            // Stems of compact cards, stems turned off and stems whose ground point projects behind
            // the camera are not drawn, so they are not hit-testable either.
            if (rp.compactPresentation || !MetkiConfig.get().showGroundStem
                    || rp.groundCoords == null || rp.groundCoords.z <= 0.0) continue;
            // The stem segment runs from rp.y + max(9, cardH/2) to the projected ground point; for
            // cardH 20 it starts 10 px below the card's y.
            double dist = distanceToSegmentSquared(
                    px, py,
                    rp.x, rp.y + Math.max(9, rp.cardH / 2),
                    rp.groundCoords.x, rp.groundCoords.y
            );
            // Strict comparison means that on equal distance the earlier ping in the list is kept.
            if (dist < closestDist) {
                closestDist = dist;
                closest = rp;
            }
        }
        return closest == null ? null : closest.ping;
    }

    /**
     * Projects P onto segment AB and clamps the parameter t to [0,1], so points past either end
     * measure to that endpoint. Example: A(0,0), B(10,0), P(15,3) gives t 1.5, clamped to 1,
     * closest (10,0), result 25 + 9 = 34.
     */
    private static double distanceToSegmentSquared(double px, double py,
                                                   double ax, double ay,
                                                   double bx, double by) {
        double dx = bx - ax;
        double dy = by - ay;
        double lenSq = dx * dx + dy * dy;
        // A near-zero-length segment would divide by almost zero, so the distance to A alone is
        // returned.
        if (lenSq <= 0.0001) {
            double dx2 = px - ax;
            double dy2 = py - ay;
            return dx2 * dx2 + dy2 * dy2;
        }
        double t = ((px - ax) * dx + (py - ay) * dy) / lenSq;
        t = Math.max(0.0, Math.min(1.0, t));
        double cx = ax + t * dx;
        double cy = ay + t * dy;
        double dx2 = px - cx;
        double dy2 = py - cy;
        return dx2 * dx2 + dy2 * dy2;
    }

    /**
     * This and the following event hooks only delegate, letting callers reach every HUD effect
     * through this class.
     */
    public static void setTagAlert(String author, PingType type) {
        TagAlertRenderer.setTagAlert(author, type);
    }

    public static void onJukeboxPlay(BlockPos pos, JukeboxSong song, long currentGameTick) {
        PingRenderUtils.onJukeboxPlay(pos, song, currentGameTick);
    }

    public static void onJukeboxStop(BlockPos pos) {
        PingRenderUtils.onJukeboxStop(pos);
    }

    public static void onHornPlay(double x, double y, double z) {
        HornPulseRenderer.onHornPlay(x, y, z);
    }

    public static void onLocalPlayerHorn() {
        HornPulseRenderer.onLocalPlayerHorn();
    }

    public static void onBellPlay(double x, double y, double z) {
        HornPulseRenderer.onBellPlay(x, y, z);
    }

    /**
     * Bails out with no level, player or camera, or while pings are hidden. Otherwise it builds
     * the layout for container groups first and regular pings next, draws the compass, then draws
     * each card with its extras and publishes the layout.
     */
    public static void renderPings(GuiGraphics graphics, float tickDelta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        if (!PingVisibilityState.arePingsVisible()) return;

        Camera camera = mc.gameRenderer.getMainCamera();
        if (camera == null) return;

        Vec3 camPos = camera.getPosition();
        Vector3f lookVec = camera.getLookVector();
        Vector3f upVec = camera.getUpVector();
        Vector3f leftVec = camera.getLeftVector();

        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        // Effective field of view for this frame, obtained through the accessor; projection and
        // distance scaling both use it.
        double fov = ((GameRendererAccessor) mc.gameRenderer).callGetFov(camera, tickDelta, true);

        ResourceLocation currentDim = mc.level.dimension().location();
        // A single wall-clock timestamp per frame keeps every ping's animations and transitions in
        // step.
        long time = System.currentTimeMillis();
        List<RenderedPing> renderedList = new ArrayList<>();
        // Bounds of cards already placed this frame. resolveY checks new cards against them, so
        // placement order decides which card gets moved.
        List<PingCardPlacement.CardBounds> placedCards = new ArrayList<>();

        MetkiConfig config = MetkiConfig.get();

        // The user's FOV setting, passed with the effective fov so distance scaling can account
        // for zoom or speed changes.
        double defaultFov = mc.options.fov().get();

        List<Ping> rawPings = ClientPingManager.getActivePings();
        Set<UUID> activePingIds = new HashSet<>();
        for (Ping p : rawPings) {
            activePingIds.add(p.getId());
        }
        // Pruning stops the maps from growing. An id that drops out and later returns starts its
        // transitions fresh.
        compactTransitions.keySet().removeIf(id -> !activePingIds.contains(id));
        occlusionTransitions.keySet().removeIf(id -> !activePingIds.contains(id));
        occlusionCache.keySet().removeIf(id -> !activePingIds.contains(id));
        // Separate container pings from regular pings
        Map<String, List<Ping>> containerGroups = new LinkedHashMap<>();
        List<Ping> regularPings = new ArrayList<>();

        for (Ping p : rawPings) {
            // Pings are kept up to 300 ms past expiry so the 300 ms fade-out windows used below
            // can finish.
            if (time > p.getExpirationTime() + 300) continue;
            if (!p.getDimension().equals(currentDim)) continue;
            if (p.getEntityId() == mc.player.getId()) continue;

            BlockPos sablePos = p.getSableBlockPos();
            if (sablePos != null) {
                // The ping's stored position is overwritten with the world position of its block
                // centre, before distance checks and grouping use it.
                Vec3 worldPos = SableCompat.projectOutOfSubLevel(mc.level, Vec3.atCenterOf(sablePos));
                p.setPosition(worldPos.x, worldPos.y, worldPos.z);
            }

            boolean isOwner = p.getAuthor().equals(mc.player.getName().getString());
            // A container ping is a block ping whose description yields a slot index of 0 or more.
            boolean isContainerPing = p.getEntityId() == -1 && PingRenderUtils.getSlotIndex(p.getDescription()) >= 0;

            if (isContainerPing) {
                // Rounded coordinates: (10.4, 64.5, -3.6) gives "10_65_-4". The LinkedHashMap
                // keeps first-seen order, which fixes both drawing and placement order.
                String key = Math.round(p.getX()) + "_" + Math.round(p.getY()) + "_" + Math.round(p.getZ());
                containerGroups.computeIfAbsent(key, k -> new ArrayList<>()).add(p);
            } else {
                regularPings.add(p);
            }
        }

        // ── Smart Stacking (opt-in via config) ───────────────────────────────
        // When enabled, identifies ping clusters within 4 blocks of each other
        // and forces them all into compact mode so they don't overlap each other.
        Set<Ping> stackedPings = new HashSet<>();
        // Each ping checks every other one, which is O(n²). If it has at least two neighbours
        // within 4 blocks, it and all of them are marked. The result is not transitive: with A–B
        // and B–C 3 blocks apart but A–C 6 apart, B's check marks all three.
        if (config.smartStacking && !regularPings.isEmpty()) {
            double STACK_RADIUS_SQ = 16.0; // 4-block radius
            int CLUSTER_MIN = 3; // must have 3+ pings to trigger stacking
            for (int i = 0; i < regularPings.size(); i++) {
                Ping a = regularPings.get(i);
                List<Ping> nearby = new ArrayList<>();
                nearby.add(a);
                for (int j = 0; j < regularPings.size(); j++) {
                    if (i == j) continue;
                    Ping b = regularPings.get(j);
                    double dx = a.getX() - b.getX();
                    double dy = a.getY() - b.getY();
                    double dz = a.getZ() - b.getZ();
                    if (dx*dx + dy*dy + dz*dz <= STACK_RADIUS_SQ) {
                        nearby.add(b);
                    }
                }
                if (nearby.size() >= CLUSTER_MIN) {
                    stackedPings.addAll(nearby);
                }
            }
        }

        // Drawn before any card so that cards appear over the horn pulses.
        HornPulseRenderer.render(graphics, mc, time, currentDim, camPos, lookVec, upVec, leftVec, screenW, screenH, fov);

        // Render container pings first
        for (List<Ping> group : containerGroups.values()) {
            if (group.isEmpty()) continue;
            Ping firstPing = group.get(0);

            double pX = firstPing.getX();
            // The card anchor sits 0.8 above the ping, while the stem's ground point stays at the
            // ping's own Y.
            double pY = firstPing.getY() + 0.8;
            double pZ = firstPing.getZ();
            double groundY = firstPing.getY();

            Vec3 worldPos = new Vec3(pX, pY, pZ);
            double distance = camPos.distanceTo(worldPos);
            if (distance > config.pingVisibilityRange) continue;

            Vec3 coords = PingRenderUtils.projectToScreen(worldPos, camPos, lookVec, upVec, leftVec, screenW, screenH, fov);
            // When projection returns null, the group is skipped entirely, with no card, layout
            // entry or edge indicator.
            if (coords == null) continue;

            int x = (int) coords.x;
            int y = (int) coords.y;

            // Ground point for stem
            Vec3 groundPos = new Vec3(firstPing.getX(), groundY, firstPing.getZ());
            Vec3 groundCoords = PingRenderUtils.projectToScreen(groundPos, camPos, lookVec, upVec, leftVec, screenW, screenH, fov);

            Vector2i cardDim = PingRenderUtils.getCardDimensions(mc, firstPing, distance, group);
            // Scaled size = base dimensions × distance scale × settings size factor, truncated to
            // whole pixels.
            double scale = PingRenderUtils.computeDistanceScale(config, distance, fov, defaultFov)
                         * PingCardRenderer.getSettingsSizeScale(config);
            int cW = (int) (cardDim.x * scale);
            int cH = (int) (cardDim.y * scale);
            // Only y can change to avoid overlaps; x stays on the projected anchor.
            int cardY = PingCardPlacement.resolveY(x, y, cW, cH, placedCards);

            RenderedPing rp = new RenderedPing();
            rp.ping = firstPing; rp.x = x; rp.y = cardY;
            rp.groundCoords = groundCoords; rp.distance = distance;
            rp.time = time; rp.containerPings = group;
            rp.cardW = cW; rp.cardH = cH;
            // Applies only when global compact mode is off. The threshold is at least 12 blocks,
            // so a configured 8 still acts as 12.
            boolean adaptiveCompact = !config.compactMode
                    && config.adaptiveCompactCards
                    && distance >= Math.max(12, config.adaptiveCompactDistance);
            rp.forceCompact = adaptiveCompact;
            rp.compactTransition = updateCompactTransition(firstPing, adaptiveCompact, time);
            // The presentation switches at the halfway point, while compactTransition itself is
            // passed on for blending.
            rp.compactPresentation = config.compactMode || rp.compactTransition >= 0.5f;
            // When occlusionFade is off, no raycast happens and the transition is driven toward 0.
            boolean occluded = config.occlusionFade && isPingOccluded(mc, firstPing, camPos, time);
            rp.occlusionProgress = updateOcclusionTransition(firstPing, occluded, time);
            // A fully occluded card drops to 48% alpha. Containers get no distance fade.
            rp.fadeFactor = 1f - rp.occlusionProgress * 0.52f;
            renderedList.add(rp);
            placedCards.add(new PingCardPlacement.CardBounds(x, cardY, cW, cH));
        }

        // Render regular pings
        for (Ping ping : regularPings) {
            double pX = ping.getX();
            double pY = ping.getY();
            double pZ = ping.getZ();
            double groundY = ping.getY();

            // Entity pings follow their entity each frame. If the entity is not loaded
            // client-side, the stored position is used without the 0.8 lift.
            if (ping.getEntityId() != -1) {
                Entity entity = mc.level.getEntity(ping.getEntityId());
                if (entity != null) {
                    boolean isItem = entity instanceof ItemEntity;
                    double eyeH = entity.getEyeHeight(entity.getPose());
                    double bbH = entity.getBoundingBox().getYsize();
                    // Example: an item with eye height 0.2 and box height 0.25 floats max(0.8,
                    // 0.75) = 0.8 above its feet. A mob with eye height 1.62 gets 1.92.
                    double pingHeight = isItem ? Math.max(eyeH + 0.6, bbH + 0.5) : eyeH + 0.3;
                    
                    pY = entity.getY() + pingHeight;
                    // The position is written back so the final draw loop, occlusion and hit
                    // testing use the entity's current spot.
                    ping.setPosition(entity.getX(), pY, entity.getZ());
                    pX = entity.getX(); pZ = entity.getZ();
                    // Entities under 0.8 tall get a stem ending at eye height; taller ones end at
                    // mid-body, e.g. a 1.8-tall box ends 0.9 up.
                    groundY = (bbH < 0.8) ? entity.getY() + eyeH : entity.getY() + bbH * 0.5;
                }
            } else {
                pY += 0.8;
            }

            Vec3 worldPos = new Vec3(pX, pY, pZ);
            double distance = camPos.distanceTo(worldPos);
            if (distance > config.pingVisibilityRange) continue;

            Vec3 coords = PingRenderUtils.projectToScreen(worldPos, camPos, lookVec, upVec, leftVec, screenW, screenH, fov);
            if (coords == null) continue;

            // Offscreen pings are not clamped to the edge;
            // edge indicators (arrows/sonar) are drawn later for offscreen anchors.

            int x = (int) coords.x;
            int y = (int) coords.y;

            // Ground point for stem
            Vec3 groundPos = new Vec3(ping.getX(), groundY, ping.getZ());
            Vec3 groundCoords = PingRenderUtils.projectToScreen(groundPos, camPos, lookVec, upVec, leftVec, screenW, screenH, fov);

            Vector2i cardDim = PingRenderUtils.getCardDimensions(mc, ping, distance, null, stackedPings.contains(ping));
            double scale = PingRenderUtils.computeDistanceScale(config, distance, fov, defaultFov)
                         * PingCardRenderer.getSettingsSizeScale(config);
            int cW = (int) (cardDim.x * scale);
            int cH = (int) (cardDim.y * scale);
            int cardY = PingCardPlacement.resolveY(x, y, cW, cH, placedCards);

            RenderedPing rp = new RenderedPing();
            rp.ping = ping; rp.x = x; rp.y = cardY;
            rp.groundCoords = groundCoords; rp.distance = distance;
            rp.time = time; rp.containerPings = null;
            rp.cardW = cW; rp.cardH = cH;
            boolean stacked = stackedPings.contains(ping);
            boolean adaptiveCompact = !config.compactMode
                    && config.adaptiveCompactCards
                    && distance >= Math.max(12, config.adaptiveCompactDistance);
            rp.forceCompact = stacked || adaptiveCompact;
            // Stacked pings are fully compact at once and their transition entry is left
            // untouched. When a ping unstacks, the stale timestamp gives a large dt, so it reaches
            // its target in one step.
            rp.compactTransition = stacked ? 1f : updateCompactTransition(ping, adaptiveCompact, time);
            rp.compactPresentation = config.compactMode || stacked || rp.compactTransition >= 0.5f;
            float distFade = 1.0f;
            // Linear fade from half the visibility range to the full range, floored at 0.35.
            // Example: range 200 and distance 150 give a ratio of 0.75 and a factor of 1 - 0.25 ×
            // 0.65 / 0.5 = 0.675.
            if (config.fadeDistantPings && config.pingVisibilityRange > 0) {
                float fadeStart = 0.50f;
                float minAlpha  = 0.35f;
                float ratio = (float)(distance / config.pingVisibilityRange);
                if (ratio > fadeStart) {
                    distFade = 1.0f - (ratio - fadeStart) * (1.0f - minAlpha) / (1.0f - fadeStart);
                    distFade = Math.max(minAlpha, distFade);
                }
            }
            boolean occluded = config.occlusionFade && isPingOccluded(mc, ping, camPos, time);
            rp.occlusionProgress = updateOcclusionTransition(ping, occluded, time);
            float occFade = 1f - rp.occlusionProgress * 0.52f;
            // The factors multiply: 0.675 distance × 0.48 full occlusion = 0.324.
            rp.fadeFactor = distFade * occFade;
            renderedList.add(rp);
            placedCards.add(new PingCardPlacement.CardBounds(x, cardY, cW, cH));
        }

        // Render Compass Bar (below the ping cards)
        if (config.compassBar) {
            // Drawn before the cards and given this frame's layout.
            CompassRenderer.render(graphics, mc, camera, screenW, renderedList);
        }

// Render the actual cards on top
for (RenderedPing rp : renderedList) {
    Ping ping = rp.ping;
    int x = rp.x;
    int y = rp.y;
    double distance = rp.distance;
    // A separate anchor is used for the offscreen test: entity pings sit 0.4 above their stored
    // position, which already includes the eye lift, and block pings sit 1.2 above.
    Vec3 worldPos = (ping.getEntityId() != -1)
            ? new Vec3(ping.getX(), ping.getY() + 0.4, ping.getZ())
            : new Vec3(ping.getX(), ping.getY() + 1.2, ping.getZ());
    Vec3 projected = PingRenderUtils.projectToScreen(
            worldPos, camPos, lookVec, upVec, leftVec, screenW, screenH, fov
    );

    // Offscreen means behind the camera or within 10 px of any screen edge.
    boolean isBehind = projected == null || projected.z <= 0;
    boolean anchorOffscreen = isBehind ||
            projected.x < 10 ||
            projected.x > screenW - 10 ||
            projected.y < 10 ||
            projected.y > screenH - 10;

    if (anchorOffscreen && config.edgeDisplayEnabled) {
        if (config.sonarOnEdges) {
            // Sonar takes priority over arrows when both are enabled. With a null projection the
            // card's own coordinates are used.
            EdgeIndicatorRenderer.drawOffscreenSonar(
                    graphics, mc, (int) (projected != null ? projected.x : x), (int) (projected != null ? projected.y : y),
                    screenW, screenH, ping, distance, time
            );
        } else if (config.showPeripheralArrows) {
            EdgeIndicatorRenderer.drawOffscreenArrow(
                    graphics, mc, (int) (projected != null ? projected.x : x), (int) (projected != null ? projected.y : y),
                    screenW, screenH, ping.getType(), distance
            );
        }
    }

    // Skip cards that lie entirely outside the screen.
    int edgeHalfW = Math.max(18, rp.cardW / 2 + 10);
    // Example: an 80×20 card gets halfW 50 and a top pad of 46. Behind-camera pings are always
    // skipped here, even after their edge indicator is drawn.
    int edgeTopPad = Math.max(24, rp.cardH / 2 + 36);
    boolean cardOffscreen = isBehind ||
            rp.x + edgeHalfW < 0 || rp.x - edgeHalfW > screenW ||
            rp.y + edgeTopPad < 0 || rp.y - edgeTopPad > screenH;
    if (cardOffscreen) continue;

    // Visual Hardcore Mode: Replace text card with a minimal sonar indicator if occluded
    if ((mc.level.getLevelData().isHardcore() || MetkiConfig.get().hardcoreMode) && isHardcoreOccluded(mc, camPos, ping)) {
        int pColor = PingRenderUtils.getPingColor(ping);
        long age = time - ping.getCreationTime();
        // Two-second pulse cycle. At an age of 500 ms, pulse is 0.25, so the outer radius is 9 and
        // the alpha is 90 × lifeFade.
        double pulse = (age % 2000L) / 2000.0;
        // The fade window is a quarter of the lifecycle clamped to 1–5 s, so a 60 s ping fades
        // over its last 5 s. lifeFade clamps to 0 after expiry.
        long fadeDuration = Math.min(5000L, Math.max(1000L, ping.getLifecycleDurationMs() / 4L));
        float lifeFade = Math.max(0f, Math.min(1f, (float)(ping.getExpirationTime() - time) / fadeDuration));
        
        // Expansive double pulse
        int r = (int)(pulse * 20.0) + 4;
        int a = (int)((1.0 - pulse) * 120.0 * lifeFade);
        // The alpha goes in the top byte and the RGB comes from the ping colour; alpha stays at or
        // below 120, so it fits.
        int pc = (a << 24) | (pColor & 0x00FFFFFF);
        SonarRenderer.drawHardcoreEcho(graphics, x, y, r, 2, pc);
        
        // Persistent inner thin sonar
        int innerA = (int)((1.0 - pulse * 0.5) * 100.0 * lifeFade);
        int innerPc = (innerA << 24) | (pColor & 0x00FFFFFF);
        SonarRenderer.drawHardcoreEcho(graphics, x, y, 3, 2, innerPc);
        
        continue; // Skip the standard card rendering
    }

    // Stem Line
    if (!rp.compactPresentation && config.showGroundStem && rp.groundCoords != null && rp.groundCoords.z > 0) {
        int pingColor = PingRenderUtils.getPingColor(ping);
        boolean isObjective = ping.getObjectiveType() != null;
        // Objective stems get higher opacity (0x55 vs 0x33) so they stand out
        int stemAlpha = isObjective ? 0x55 : 0x33;
        int stemColor = (pingColor & 0xFFFFFF) | (stemAlpha << 24);
        // The stem starts at the full card's bottom edge as reported by the card renderer.
        int bottomOffset = y + PingCardRenderer.getFullCardBottomOffset(
                config, distance, mc, time, ping, rp.containerPings);
        PingRenderUtils.drawLine(graphics, x, bottomOffset,
                (int) rp.groundCoords.x, (int) rp.groundCoords.y, stemColor);

        // Ground dot at stem base
        int gx = (int) rp.groundCoords.x;
        int gy = (int) rp.groundCoords.y;
        if (isObjective) {
            // Objective ground marker: solid filled 3×3 square in the ping color
            graphics.fill(gx - 1, gy - 1, gx + 2, gy + 2,
                    (pingColor & 0xFFFFFF) | 0xDD000000);
        } else {
            // One-second ring cycle: at t 0.5 the radius is 4 and the alpha is 45.
            double pulseT = (time % 1000) / 1000.0;
            int baseRad = (int)(pulseT * 8.0);
            int baseAlpha = (int)((1.0 - pulseT) * 90.0);
            int baseColor = (pingColor & 0xFFFFFF) | (baseAlpha << 24);
            SonarRenderer.drawCircleBorder(graphics, gx, gy, baseRad, 1, baseColor);
        }
    }

    // Sonar Waves
    if (!rp.compactPresentation && config.sonarWaves) {
        long pingAge = time - ping.getPulseStartTime();
        int waveCount = config.sonarWaveCount;
        // DANGER adds two waves and ALERT one, with the total capped at 6.
        if (ping.getType() == PingType.DANGER) waveCount += 2;
        else if (ping.getType() == PingType.ALERT) waveCount += 1;
        waveCount = Math.min(6, waveCount);

        // Speed divides both durations: speed 2 gives a 400 ms lifespan and a 100 ms delay.
        int waveLifespan = (int) (800 / config.sonarWaveSpeed);
        int waveDelay = (int) (200 / config.sonarWaveSpeed);

        double waveScale = PingRenderUtils.computeDistanceScale(config, distance, fov, defaultFov);

        float sonarFade = PingAnimation.fadeMultiplier(time, ping.getExpirationTime(), 300.0);

        for (int s = 0; s < waveCount; s++) {
            // Wave s starts s × delay after the pulse start and is drawn only while its age is
            // within [0, lifespan).
            long waveAge = pingAge - s * waveDelay;
            if (waveAge < waveLifespan && waveAge >= 0) {
                double progress = (double) waveAge / waveLifespan;
                // Radius starts at 12 and grows by up to sonarMaxSize, scaled by distance but not
                // by the settings size factor. Example: progress 0.5, max 40 and scale 1 give 32.
                int radius = (int) ((12 + (int) (progress * config.sonarMaxSize)) * waveScale);
                int alpha = (int) ((1.0 - progress) * 200 * sonarFade);
                int pingColor = PingRenderUtils.getPingColor(ping);
                int color = (pingColor & 0xFFFFFF) | (alpha << 24);

                // The easeOutCubic value over the 300 ms expiry window, times -25, shifts the
                // waves upward on screen for positive values.
                float floatYAnim = (float) (-PingAnimation.easeOutCubic(time, ping.getExpirationTime(), 300.0) * 25.0);
                SonarRenderer.drawSonar(graphics, x, y + (int)floatYAnim, radius, config.sonarThickness, color, progress);
            }
        }
    }

    // Block outline (block pings only)
    if (!rp.compactPresentation && config.blockOutline && ping.getEntityId() == -1) {
        float outlineFade = PingAnimation.fadeMultiplier(time, ping.getExpirationTime(), 300.0);
        int rawColor = PingRenderUtils.getPingColor(ping);
        int oR = ((rawColor >> 16) & 0xFF);
        int oG = ((rawColor >>  8) & 0xFF);
        int oB = ( rawColor        & 0xFF);
        // Each channel is blended halfway toward white, so pure red becomes (255, 127, 127).
        oR = (oR + 255) / 2;
        oG = (oG + 255) / 2;
        oB = (oB + 255) / 2;
        // With outlineOpacity 0.5 and no fade, the alpha is 127.
        int baseAlpha = (int) (config.outlineOpacity * 255.0f * outlineFade);
        int pastelColor = baseAlpha << 24 | (oR << 16) | (oG << 8) | oB;
        // The outline uses the block containing the ping's unlifted position.
        BlockPos blockPos = BlockPos.containing(ping.getX(), ping.getY(), ping.getZ());
        BlockOutlineRenderer.drawBlockOutline(graphics, mc.level, blockPos, camPos, lookVec, upVec, leftVec, screenW, screenH, fov, pastelColor);
    }

    // The card is drawn after its stem, waves and outline so it sits on top.
    PingCardRenderer.drawPingMarker(
            graphics, mc, x, y, ping, distance, time,
            rp.containerPings, rp.forceCompact, rp.compactTransition, rp.occlusionProgress, rp.fadeFactor, MetkiConfig.get()
    );
}

        // The list still includes pings whose cards were skipped above, so they stay hit-testable
        // at their computed positions.
        lastRenderedPings = renderedList;

        // ── Tag Alert Flash ───────────────────────────────────────────────────
        TagAlertRenderer.render(graphics, mc, screenW, screenH, time);
    }

    /**
     * The ray runs from the camera to the target. A miss, a hit on the pinged block or the block
     * above it, or a block whose registry path names glass, barrier, light or structure_void does
     * not count as occluded. Otherwise the squared hit distance must be more than 1 below the
     * squared target distance: for a target 10 away, under 99.
     */
    private static boolean isHardcoreOccluded(Minecraft mc, Vec3 camPos, Ping ping) {
        Vec3 targetPos = hardcoreTargetPosition(mc, ping);
        BlockHitResult hit = mc.level.clip(new ClipContext(camPos, targetPos,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));

        if (hit == null || hit.getType() == HitResult.Type.MISS) {
            return false;
        }
        BlockPos hitPos = hit.getBlockPos();

        if (ping.getEntityId() == -1) {
            BlockPos pingPos = BlockPos.containing(ping.getX(), ping.getY(), ping.getZ());
            if (hitPos.equals(pingPos) || hitPos.equals(pingPos.above())) {
                return false;
            }
        }

        var block = mc.level.getBlockState(hitPos).getBlock();
        String blockPath = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block).getPath();
        if (blockPath.contains("glass") || blockPath.contains("barrier") || blockPath.equals("light") || blockPath.equals("structure_void")) {
            return false;
        }

        // Only the hit point is mapped out of the sub-level before the distances are compared.
        Vec3 hitWorldPos = SableCompat.projectOutOfSubLevel(mc.level, hit.getLocation());
        double hitDistance = camPos.distanceToSqr(hitWorldPos);
        double targetDistance = camPos.distanceToSqr(targetPos);
        return hitDistance < targetDistance - 1.0;
    }

    /**
     * Uses the live entity's box centre. A missing or removed entity falls back to the stored
     * position plus 0.5.
     */
    private static Vec3 hardcoreTargetPosition(Minecraft mc, Ping ping) {
        if (ping.getEntityId() != -1) {
            Entity entity = mc.level.getEntity(ping.getEntityId());
            if (entity != null && !entity.isRemoved()) {
                return entity.getBoundingBox().getCenter();
            }
        }
        return new Vec3(ping.getX(), ping.getY() + 0.5, ping.getZ());
    }

    /**
     * A new entry snaps straight to its target. After that, progress moves by elapsed/180: 45 ms
     * moves it 0.25.
     */
    private static float updateCompactTransition(Ping ping, boolean targetCompact, long now) {
        CompactTransition transition = compactTransitions.get(ping.getId());
        if (transition == null) {
            transition = new CompactTransition(targetCompact ? 1.0f : 0.0f, now);
            compactTransitions.put(ping.getId(), transition);
            return transition.progress;
        }

        long dt = Math.max(0L, now - transition.updatedAt);
        float speed = Math.min(1f, dt / (float) ADAPTIVE_COMPACT_TRANSITION_MS);
        transition.progress = targetCompact
                ? Math.min(1f, transition.progress + speed)
                : Math.max(0f, transition.progress - speed);
        transition.updatedAt = now;
        return transition.progress;
    }

    /**
     * A new entry starts at 0 with updatedAt = now, so the first call has dt 0 and fading starts
     * on the next frame.
     */
    private static float updateOcclusionTransition(Ping ping, boolean targetOccluded, long now) {
        OcclusionTransition transition = occlusionTransitions.computeIfAbsent(ping.getId(), ignored -> new OcclusionTransition(now));
        long dt = Math.max(0L, now - transition.updatedAt);
        float speed = Math.min(1f, dt / (float) OCCLUSION_TRANSITION_MS);
        transition.progress = targetOccluded
                ? Math.min(1f, transition.progress + speed)
                : Math.max(0f, transition.progress - speed);
        transition.updatedAt = now;
        return transition.progress;
    }

    /**
     * Results are cached for 120 ms per ping. An entity ping whose entity is not loaded returns
     * false without caching.
     */
    private static boolean isPingOccluded(Minecraft mc, Ping ping, Vec3 camPos, long now) {
        long[] cached = occlusionCache.get(ping.getId());
        if (cached != null && (now - cached[0]) < OCCLUSION_CACHE_TTL_MS) {
            return cached[1] == 1L;
        }

        Vec3 endPos;
        if (ping.getEntityId() != -1) {
            Entity entity = mc.level.getEntity(ping.getEntityId());
            if (entity == null) return false;
            double eyeHeight = entity.getEyeHeight(entity.getPose());
            double pingHeight = eyeHeight + 0.3;
            endPos = new Vec3(entity.getX(), entity.getY() + pingHeight, entity.getZ());
        } else {
            // The same 1.2 lift as the final draw loop's block anchor.
            endPos = new Vec3(ping.getX(), ping.getY() + 1.2, ping.getZ());
        }

        // Hits on the block containing the raised endpoint, or on the block above it, never count
        // as occluding.
        BlockPos pingBlockPos = BlockPos.containing(endPos);
        BlockHitResult hit = mc.level.clip(new ClipContext(camPos, endPos,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));

        boolean occluded = false;
        if (hit != null && hit.getType() != HitResult.Type.MISS) {
            BlockPos hitPos = hit.getBlockPos();
            if (!hitPos.equals(pingBlockPos) && !hitPos.equals(pingBlockPos.above())) {
                BlockState blockState = mc.level.getBlockState(hitPos);
                var block = blockState.getBlock();
                String blockPath = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block).getPath();
                boolean isTransparent = blockPath.contains("glass") ||
                        blockPath.contains("barrier") ||
                        blockPath.equals("light") ||
                        blockPath.equals("structure_void");
                if (!isTransparent) {
                    double hitDist = camPos.distanceToSqr(hit.getLocation());
                    double targetDist = camPos.distanceToSqr(endPos);
                    // Compared in squared distance with a fixed margin of 1.0, as in the hardcore
                    // check.
                    occluded = hitDist < targetDist - 1.0;
                }
            }
        }

        // Both outcomes are cached, so a clear view also skips raycasts for 120 ms.
        occlusionCache.put(ping.getId(), new long[]{now, occluded ? 1L : 0L});
        return occluded;
    }


}
