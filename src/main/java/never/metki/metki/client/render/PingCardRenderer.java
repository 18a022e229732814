/*
 * Draws the on-screen ping cards for the HUD and for the settings preview. A card is either full
 * (label, description, icons, container slot rows, authors and reactions) or compact (one label
 * line over a small tile). Every public drawPingMarker overload fills in defaults and ends in the
 * thirteen-parameter version. That version resolves the text color, icon stack and title, then
 * draws the full card, the compact card or a cross-fade of both. Both painters share computeScale,
 * the exit and appear offsets, the setCardShader/resetCardShader bracket, the lifetime bar and the
 * occlusion stripes. getFullCardBottomOffset repeats the full card's vertical math so callers can
 * attach a ground stem to the card.
 */
package never.metki.metki.client.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.VirtualCanvas;
import never.metki.metki.mixin.client.GameRendererAccessor;

/**
 * Holds only static drawing helpers and keeps no state between calls, so each frame passes in
 * everything it needs.
 */
public final class PingCardRenderer {

    /**
     * Private so the class is never instantiated.
     */
    private PingCardRenderer() {
    }

    /**
     * Returns the settings interface scale when the option is on and 1.0 otherwise; computeScale
     * multiplies the configured base scale by this factor.
     */
    public static float getSettingsSizeScale(MetkiConfig config) {
        return config.pingCardsUseSettingsSize ? VirtualCanvas.interfaceScale(config.settingsUiScale) : 1.0F;
    }

    /**
     * Returns the y offset from a marker's anchor to the bottom edge of its full card. The full
     * card's local bottom sits at -6, is scaled by the card scale and then shifted by the fade
     * offset, so the result is round(fadeOffset - 6 * scale). With scale 1.5 and no animation this
     * gives round(-9) = -9. This must stay in step with the translate and scale in drawFullCard.
     */
    public static int getFullCardBottomOffset(
            MetkiConfig config,
            double distance,
            Minecraft client,
            long currentTime,
            Ping ping,
            List<Ping> containerGroup
    ) {
        // Uses the same distance and zoom scale that drawFullCard starts from.
        double scale = computeScale(config, distance, client, currentTime, ping);
        float fadeOffset = 0.0F;

        // A container card lives until its latest slot expires, so the effective expiration is the
        // maximum over the group, as in drawFullCard.
        long effectiveExpiration = ping.getExpirationTime();
        boolean isContainer = containerGroup != null && !containerGroup.isEmpty();
        if (isContainer) {
            for (Ping groupedPing : containerGroup) {
                effectiveExpiration = Math.max(effectiveExpiration, groupedPing.getExpirationTime());
            }
        }

        // A positive easing value over the 300 ms window tied to the effective expiration drives
        // the exit motion.
        double easeSlide = PingAnimation.easeOutCubic(currentTime, effectiveExpiration, 300.0);
        if (easeSlide > 0.0) {
            // Containers slide down by up to 35 px and grow by up to 40%; single pings slide up by
            // up to 25 px and shrink toward zero. At easeSlide 0.5 a container is offset by 17.5
            // with scale ×1.2, and a single ping by -12.5 with scale ×0.5.
            if (isContainer) {
                fadeOffset = (float) (easeSlide * 35.0);
                scale *= 1.0 + easeSlide * 0.4;
            } else {
                fadeOffset = (float) (-easeSlide * 25.0);
                scale *= 1.0 - easeSlide;
            }
        }

        // The appear drop only applies with no screen open, so preview cards inside a menu do not
        // drift. At appear 0.5 the card sits round(2.0) = 2 px lower.
        if (client.screen == null) {
            float appear = PingAnimation.appearProgress(currentTime, ping.getCreationTime(), 180.0);
            fadeOffset += Math.round((1.0F - appear) * 4.0F);
        }

        // Worked case: scale 1.0 and no animation give round(0 - 6) = -6, six pixels above the
        // anchor.
        return Math.round(fadeOffset - 6.0F * (float) scale);
    }

    public static void drawPingMarker(
            GuiGraphics graphics,
            Minecraft client,
            int x,
            int y,
            Ping ping,
            double distance,
            long currentTime,
            MetkiConfig config
    ) {
        // Plain entry point: no container group, not compact, no compact transition and no
        // occlusion.
        drawPingMarker(graphics, client, x, y, ping, distance, currentTime, null, false, 0.0F, 0.0F, config);
    }

    public static void drawConfigPreview(
            GuiGraphics graphics,
            Minecraft client,
            int centerX,
            int centerY,
            PingType type,
            MetkiConfig config
    ) {
        // Falls back to a 240 by 120 preview box.
        drawConfigPreview(graphics, client, centerX, centerY, 240, 120, type, config);
    }

    /**
     * Lays out a demo scene inside a box centered on centerX and centerY. The scene is sonar
     * waves, a dirt block, an optional stem, and a ping card of the chosen type above the block.
     * When the box is large enough, a shrunken two-slot container card is added to the right. All
     * motion comes from the wall clock, so repeated calls animate without any stored state.
     */
    public static void drawConfigPreview(
            GuiGraphics graphics,
            Minecraft client,
            int centerX,
            int centerY,
            int previewWidth,
            int previewHeight,
            PingType type,
            MetkiConfig config
    ) {
        // A new demo ping is built on every call. Its UUID comes from the type name, so each frame
        // describes the same preview ping for a given type. Its lifetime is taken from the
        // configured ping lifetime.
        Ping previewPing = new Ping(
                UUID.nameUUIDFromBytes(("metki-config-preview-" + type.name()).getBytes(StandardCharsets.UTF_8)),
                ResourceLocation.withDefaultNamespace("overworld"),
                0.0,
                64.0,
                0.0,
                type,
                new ItemStack(Items.DIRT),
                -1,
                "Ravenfold",
                "",
                config.pingLifetimeMs
        );

        // The preview time loops over a cycle of at least 1000 ms. The phase is clamped to [250,
        // cycle - 400] so the card stays out of the appear and exit windows. With a 5000 ms
        // lifetime, a phase of 4900 becomes 4600 and a phase of 100 becomes 250.
        long now = System.currentTimeMillis();
        long previewCycleDuration = Math.max(1000L, config.pingLifetimeMs);
        long previewPhase = Math.floorMod(now, previewCycleDuration);
        long stablePreviewPhase = Math.max(250L, Math.min(previewCycleDuration - 400L, previewPhase));
        long previewTime = previewPing.getCreationTime() + stablePreviewPhase;
        // The distance changes every 800 ms. (k * 7 + 3) mod 10 visits all ten values from 1 to 10
        // m because 7 and 10 share no factor. For example, k = 2 gives 17 mod 10 = 7, which is 8
        // m.
        double previewDistance = 1.0 + Math.floorMod((now / 800L) * 7L + 3L, 10L);
        // Usable room is the box minus margins, never below 48 px.
        int horizontalRoom = Math.max(48, previewWidth - 24);
        int verticalRoom = Math.max(48, previewHeight - 20);
        // The container demo is shown only when the box is at least 160 by 72.
        boolean showContainerPreview = previewWidth >= 160 && previewHeight >= 72;
        // The horizontal split is a quarter of the width, clamped to 44..92. A 240-wide box puts
        // the main card at centerX - 60 and the container at centerX + 60.
        int previewSplit = Math.max(44, Math.min(92, previewWidth / 4));
        int primaryPingX = showContainerPreview ? centerX - previewSplit : centerX;
        // The dirt block doubles to 32 px when at least 72 px of vertical room remain; a 120-high
        // box has 100 px, so it doubles.
        int blockScale = verticalRoom >= 72 ? 2 : 1;
        int blockSize = 16 * blockScale;
        int primaryCardHeight = PingRenderUtils.getCardDimensions(client, previewPing, previewDistance, null).y;
        // The card height is scaled by the base ping scale, with a floor of 18, before it is
        // stacked with the block.
        int scaledCardHeight = Math.max(18, Math.round(primaryCardHeight * config.pingBaseScale));
        // Stacks card, 18 px gap and block, then centers the stack vertically. With a 22 px card
        // and a 32 px block the stack is 72 high, so the anchor lands at centerY - 8 and the block
        // center at centerY + 20.
        int compositionHeight = scaledCardHeight + blockSize + 18;
        int compositionTop = centerY - compositionHeight / 2;
        int primaryPingY = compositionTop + scaledCardHeight + 6;
        int groundCenterY = compositionTop + scaledCardHeight + 18 + blockSize / 2;
        int blockX = primaryPingX - blockSize / 2;
        int blockY = groundCenterY - blockSize / 2;
        int color = PingRenderUtils.getPingColor(previewPing);
        // The stem uses the ping's RGB at a faint fixed alpha.
        int lineColor = (0x38 << 24) | (color & 0x00FFFFFF);
        // The sonar gets half the box minus 16 when the container demo shares the space; otherwise
        // it gets the full horizontal room.
        int sonarWidth = showContainerPreview ? Math.max(36, previewWidth / 2 - 16) : horizontalRoom;

        // Drawn first so the stem, block and card paint over the waves.
        drawPreviewSonar(graphics, primaryPingX, groundCenterY, sonarWidth, verticalRoom, color, now, config);

        // The stem runs from the card's bottom edge, found with the same offset function the HUD
        // uses, down to 6 px into the block.
        if (config.showGroundStem) {
            int cardBottomY = primaryPingY
                    + getFullCardBottomOffset(config, previewDistance, client, previewTime, previewPing, null);
            PingRenderUtils.drawLine(
                    graphics,
                    primaryPingX,
                    cardBottomY,
                    primaryPingX,
                    blockY + 6,
                    lineColor
            );
        }

        // The dirt item is drawn at 16 px and scaled up around its top-left corner; push and pop
        // keep the scale off the later draws.
        graphics.pose().pushPose();
        graphics.pose().translate(blockX, blockY, 0);
        graphics.pose().scale(blockScale, blockScale, 1.0F);
        graphics.renderItem(new ItemStack(Items.DIRT), 0, 0);
        graphics.pose().popPose();

        drawPingMarker(graphics, client, primaryPingX, primaryPingY, previewPing, previewDistance, previewTime, config);

        if (showContainerPreview) {
            // Two demo slot pings with different types, stacks and authors fill the container
            // preview. Both share previewTime, so they appear and expire together.
            Ping containerPrimary = new Ping(
                    UUID.nameUUIDFromBytes("metki-config-container-primary".getBytes(StandardCharsets.UTF_8)),
                    ResourceLocation.withDefaultNamespace("overworld"),
                    0.0,
                    64.0,
                    0.0,
                    PingType.LOOK,
                    new ItemStack(Items.CHEST),
                    -1,
                    "Ravenfold",
                    "[Chest][slot:0]",
                    config.pingLifetimeMs
            );
            Ping containerSecondary = new Ping(
                    UUID.nameUUIDFromBytes("metki-config-container-secondary".getBytes(StandardCharsets.UTF_8)),
                    ResourceLocation.withDefaultNamespace("overworld"),
                    0.0,
                    64.0,
                    0.0,
                    PingType.ALERT,
                    new ItemStack(Items.DIAMOND),
                    -1,
                    "Tillwick",
                    "[Chest][slot:1]",
                    config.pingLifetimeMs
            );
            // The container card is shrunk to fit the box, clamped to 0.36..0.58. For a 240 by 120
            // box, min(240/420, 120/170) = 0.571.
            float containerScale = Math.max(0.36F, Math.min(0.58F, Math.min(previewWidth / 420.0F, previewHeight / 170.0F)));
            graphics.pose().pushPose();
            // Height is measured with the full group so the row count is included.
            int containerCardHeight = PingRenderUtils.getCardDimensions(
                    client,
                    containerPrimary,
                    previewDistance,
                    List.of(containerPrimary, containerSecondary)
            ).y;
            // Full cards draw upward from their anchor, so the anchor is pushed down by half the
            // scaled card height plus the 6 px gap to center the card near centerY.
            int containerAnchorY = Math.round(containerCardHeight * config.pingBaseScale / 2.0F) + 6;
            // Translate before scale so the anchor coordinates below are in shrunken space around
            // the right-hand point.
            graphics.pose().translate(centerX + previewSplit, centerY, 0.0F);
            graphics.pose().scale(containerScale, containerScale, 1.0F);
            // The container shows a different distance from the main card. A main distance of 8
            // gives (8 + 3) mod 10 = 1, so 2 m.
            double containerDistance = 1.0 + Math.floorMod((long) previewDistance + 3L, 10L);
            drawPingMarker(
                    graphics,
                    client,
                    0,
                    containerAnchorY,
                    containerPrimary,
                    containerDistance,
                    previewTime,
                    List.of(containerPrimary, containerSecondary),
                    config
            );
            graphics.pose().popPose();
        }
    }

    /**
     * Draws up to five expanding rings whose timing is staggered from the wall clock. Each ring
     * grows from 4 px outward while its alpha fades from 150 to 0. No state is kept; every frame
     * recomputes all rings from now.
     */
    private static void drawPreviewSonar(
            GuiGraphics graphics,
            int centerX,
            int centerY,
            int previewWidth,
            int previewHeight,
            int color,
            long now,
            MetkiConfig config
    ) {
        // No sonar in compact mode or when sonar waves are turned off.
        if (config.compactMode || !config.sonarWaves) {
            return;
        }

        // Rings may not leave the box. The configured size is floored at 8 px and capped by the
        // box radius.
        int maxRadius = Math.max(8, Math.min(previewWidth / 2 - 8, previewHeight / 2 - 8));
        int configuredRadius = Math.max(8, Math.round(config.sonarMaxSize));
        int baseRadius = Math.min(maxRadius, configuredRadius);
        // The wave count is clamped to 1..5.
        int waveCount = Math.min(5, Math.max(1, config.sonarWaveCount));
        // Duration is 800 ms divided by speed. The speed floor of 0.2 caps the duration at 4000
        // ms, and the result is never below 250 ms. Speed 1 gives 800 ms; speed 4 would give 200,
        // which is raised to 250.
        int duration = Math.max(250, (int) (800.0F / Math.max(0.2F, config.sonarWaveSpeed)));
        // The stagger spreads the waves over one duration, floored at 60 ms. With 800 ms and three
        // waves it is 800 / 4 = 200 ms.
        int delay = Math.max(60, duration / Math.max(2, waveCount + 1));

        for (int wave = 0; wave < waveCount; wave++) {
            // Each later wave runs behind by wave * delay, so the rings stay evenly spaced.
            long age = now - wave * delay;
            // Progress is the fraction of the current cycle, in [0, 1).
            double progress = (double) (age % duration) / duration;
            int radius = Math.max(4, Math.min(maxRadius, (int) (4.0 + progress * baseRadius)));
            int alpha = (int) ((1.0 - progress) * 150.0);
            int sonarColor = (alpha << 24) | (color & 0x00FFFFFF);
            SonarRenderer.drawSonar(
                    graphics,
                    centerX,
                    centerY,
                    radius,
                    Math.max(1, config.sonarThickness),
                    sonarColor,
                    progress,
                    config.sonarStyle
            );
        }
    }

    /**
     * Container-aware entry point without compact or occlusion effects.
     */
    public static void drawPingMarker(
            GuiGraphics graphics,
            Minecraft client,
            int x,
            int y,
            Ping ping,
            double distance,
            long currentTime,
            List<Ping> containerGroup,
            MetkiConfig config
    ) {
        drawPingMarker(graphics, client, x, y, ping, distance, currentTime, containerGroup, false, 0.0F, config);
    }

    /**
     * A forced compact card starts fully compact: forceCompact maps to transition 1.0, otherwise
     * to 0.0.
     */
    public static void drawPingMarker(
            GuiGraphics graphics,
            Minecraft client,
            int x,
            int y,
            Ping ping,
            double distance,
            long currentTime,
            List<Ping> containerGroup,
            boolean forceCompact,
            MetkiConfig config
    ) {
        drawPingMarker(
                graphics,
                client,
                x,
                y,
                ping,
                distance,
                currentTime,
                containerGroup,
                forceCompact,
                forceCompact ? 1.0F : 0.0F,
                0.0F,
                config
        );
    }

    /**
     * Adds an explicit compact transition; occlusion is zero.
     */
    public static void drawPingMarker(
            GuiGraphics graphics,
            Minecraft client,
            int x,
            int y,
            Ping ping,
            double distance,
            long currentTime,
            List<Ping> containerGroup,
            boolean forceCompact,
            float compactTransition,
            MetkiConfig config
    ) {
        drawPingMarker(
                graphics,
                client,
                x,
                y,
                ping,
                distance,
                currentTime,
                containerGroup,
                forceCompact,
                compactTransition,
                0.0F,
                config
        );
    }

    /**
     * Adds occlusion; visual fade stays at full brightness (1.0).
     */
    public static void drawPingMarker(
            GuiGraphics graphics,
            Minecraft client,
            int x,
            int y,
            Ping ping,
            double distance,
            long currentTime,
            List<Ping> containerGroup,
            boolean forceCompact,
            float compactTransition,
            float occlusionProgress,
            MetkiConfig config
    ) {
        drawPingMarker(
                graphics,
                client,
                x,
                y,
                ping,
                distance,
                currentTime,
                containerGroup,
                forceCompact,
                compactTransition,
                occlusionProgress,
                1.0F,
                config
        );
    }

    /**
     * Every overload ends here. It resolves the text color, icon stack and title from the ping,
     * the client level and the config. It then translates to the anchor and chooses the full card,
     * the compact card, or both cross-faded by compactTransition. All card drawing happens in
     * local coordinates around the anchor, and the closing popPose undoes the translate.
     */
    public static void drawPingMarker(
            GuiGraphics graphics,
            Minecraft client,
            int x,
            int y,
            Ping ping,
            double distance,
            long currentTime,
            List<Ping> containerGroup,
            boolean forceCompact,
            float compactTransition,
            float occlusionProgress,
            float visualFade,
            MetkiConfig config
    ) {
        Font font = client.font;
        // The ping color drives the accent, border, glyph and lifetime bar; textColor below drives
        // the label.
        int color = PingRenderUtils.getPingColor(ping);
        
        // ITEM uses a fixed color, and any type not listed keeps white.
        int textColor = 0xFFFFFFFF;
        switch (ping.getType()) {
            case ALERT -> textColor = config.colorAlert;
            case DANGER -> textColor = config.colorDanger;
            case LOOK -> textColor = config.colorLook;
            case ITEM -> textColor = 0xFF38BDF8;
        }
        
        // Rainbow mode replaces the type color with a hue that cycles every 4000 ms at fixed
        // saturation and brightness.
        if (config.rainbowPings) {
            float hue = (float) ((System.currentTimeMillis() % 4000L) / 4000.0);
            textColor = PingRenderUtils.hsbToRgb(hue, 0.8f, 1.0f) | 0xFF000000;
        }

        // A container card shows the block that is actually at the ping position, or a chest when
        // that spot is air. The swap is skipped inside the config screen so the preview keeps its
        // demo stack.
        boolean isContainer = containerGroup != null && !containerGroup.isEmpty();
        ItemStack stack = ping.getItemStack();
        if (isContainer && client.level != null && !(client.screen instanceof MetkiConfigScreen)) {
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(ping.getX(), ping.getY(), ping.getZ());
            net.minecraft.world.level.block.state.BlockState state = client.level.getBlockState(pos);
            if (state != null && !state.isAir()) {
                stack = new ItemStack(state.getBlock().asItem());
            } else {
                stack = new ItemStack(Items.CHEST);
            }
        }
        // An entity counts only when the ping names one and that entity is currently loaded in the
        // client level.
        boolean hasEntity = ping.getEntityId() != -1 && client.level != null && client.level.getEntity(ping.getEntityId()) != null;
        // An alert with no entity and no stack shows a dirt icon and, below, the alert type name
        // as its title.
        boolean isDefaultAlertDirt = ping.getType() == PingType.ALERT
                && !hasEntity
                && (stack == null || stack.isEmpty());
        if (isDefaultAlertDirt) {
            stack = new ItemStack(Items.DIRT);
        }
        boolean hasItem = stack != null && !stack.isEmpty();

        // Title precedence: container title, then the item name for ITEM pings, entity name, alert
        // default, stack name, and finally the type name. A type without a name case keeps "PING".
        String title = "PING";
        if (isContainer) {
            title = PingRenderUtils.getContainerTitle(ping);
        } else if (ping.getType() == PingType.ITEM) {
            title = stack.getHoverName().getString();
        } else if (hasEntity) {
            net.minecraft.world.entity.Entity entity = client.level.getEntity(ping.getEntityId());
            title = entity.getDisplayName().getString();
        } else if (isDefaultAlertDirt) {
            title = MetkiConfigScreen.translateKey("metki.ping.type.alert");
        } else if (hasItem) {
            // Fluid buckets are titled with the fluid block's name instead of the bucket's.
            if (stack.getItem() == Items.WATER_BUCKET) {
                title = net.minecraft.world.level.block.Blocks.WATER.getName().getString();
            } else if (stack.getItem() == Items.LAVA_BUCKET) {
                title = net.minecraft.world.level.block.Blocks.LAVA.getName().getString();
            } else {
                title = stack.getHoverName().getString();
            }
        } else {
            // Fallback to type name when no item/entity/container
            switch (ping.getType()) {
                case ALERT -> title = MetkiConfigScreen.translateKey("metki.ping.type.alert");
                case DANGER -> title = MetkiConfigScreen.translateKey("metki.ping.type.danger");
                case LOOK -> title = MetkiConfigScreen.translateKey("metki.ping.type.look");
            }
        }

        // Entity pings without a stack borrow an icon from the entity, and hasItem is recomputed
        // for that icon.
        if (hasEntity && !hasItem) {
            stack = PingRenderUtils.getEntityIconStack(client.level.getEntity(ping.getEntityId()));
            hasItem = stack != null && !stack.isEmpty();
        }

        PingRenderUtils.AvatarInfo avatarInfo = PingRenderUtils.getAvatarInfo(client, ping);
        // The distance is rounded to whole metres, so 12.6 prints as "13m".
        String distStr = String.format("%.0fm", distance);

        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);

        // The transition is clamped to 0..1 before it picks a branch.
        float compactProgress = Math.max(0.0F, Math.min(1.0F, compactTransition));
        // The cross-fade runs only when compact mode is off and the transition is strictly between
        // 0 and 1. Smoothstep easing is used. At 0.25 the eased value is 0.156: the full card
        // scales to 0.981 with alpha 0.844, and the compact card scales to 0.899 with alpha 0.156.
        if (!config.compactMode && compactProgress > 0.0F && compactProgress < 1.0F) {
            float eased = compactProgress * compactProgress * (3.0F - 2.0F * compactProgress);
            graphics.pose().pushPose();
            graphics.pose().scale(1.0F - eased * 0.12F, 1.0F - eased * 0.12F, 1.0F);
            drawFullCard(graphics, client, font, config, ping, color, textColor, avatarInfo, title, distStr, distance,
                    currentTime, isContainer, hasItem, stack, containerGroup, occlusionProgress, visualFade, 1.0F - eased);
            graphics.pose().popPose();

            graphics.pose().pushPose();
            graphics.pose().scale(0.88F + eased * 0.12F, 0.88F + eased * 0.12F, 1.0F);
            // forceCompact is true during the blend, so the compact half drops the author prefix
            // and the side avatar.
            drawCompactCard(graphics, client, font, config, ping, color, textColor, avatarInfo, title, distStr, distance,
                    currentTime, true, occlusionProgress, visualFade, eased);
            graphics.pose().popPose();
        } else if (config.compactMode || forceCompact || compactProgress >= 1.0F) {
            drawCompactCard(graphics, client, font, config, ping, color, textColor, avatarInfo, title, distStr, distance,
                    currentTime, forceCompact, occlusionProgress, visualFade, 1.0F);
        } else {
            drawFullCard(graphics, client, font, config, ping, color, textColor, avatarInfo, title, distStr, distance,
                    currentTime, isContainer, hasItem, stack, containerGroup, occlusionProgress, visualFade, 1.0F);
        }

        graphics.pose().popPose();
    }

    /**
     * Draws the compact tile: an 18 px high, icon-sized card with a centered label 11 px above it.
     * The label is built from author, title, distance and short note as the config allows. Motion
     * follows the single-ping rules in getFullCardBottomOffset, with alpha fading by the exit
     * easing, the appear progress and transitionAlpha.
     */
    private static void drawCompactCard(
            GuiGraphics graphics,
            Minecraft client,
            Font font,
            MetkiConfig config,
            Ping ping,
            int color,
            int textColor,
            PingRenderUtils.AvatarInfo avatarInfo,
            String title,
            String distStr,
            double distance,
            long currentTime,
            boolean forceCompact,
            float occlusionProgress,
            float visualFade,
            float transitionAlpha
    ) {
        net.minecraft.network.chat.MutableComponent compactLabel = net.minecraft.network.chat.Component.literal("");
        // Only the first author is shown. The prefix is left out for objective pings, forced
        // compact cards and pings with no authors.
        if (ping.getObjectiveType() == null && config.compactShowAuthor && !forceCompact && !ping.getAuthors().isEmpty()) {
            String author = ping.getAuthors().get(0);
            int authorColor = PingRenderUtils.getAuthorColor(author);
            compactLabel.append(net.minecraft.network.chat.Component.literal(author).withStyle(s -> s.withColor(authorColor)));
            compactLabel.append(net.minecraft.network.chat.Component.literal(config.showLabelSeparator ? " | " : " ").withStyle(ChatFormatting.DARK_GRAY));
        }
        if (config.showBlockName) {
            compactLabel.append(title);
        }
        if (config.compactShowDistance) {
            compactLabel.append(net.minecraft.network.chat.Component.literal(" ").withStyle(ChatFormatting.DARK_GRAY))
                .append(net.minecraft.network.chat.Component.literal(distStr).withStyle(ChatFormatting.GRAY));
        }

        // Bracketed descriptions such as the container slot tags are not shown. Other notes wider
        // than 96 px are cut to 90 px plus "...".
        String compactNote = PingRenderUtils.getDisplayDescription(ping);
        if (config.compactShowDescription && compactNote != null && !compactNote.isBlank()) {
            if (!compactNote.startsWith("[") || !compactNote.endsWith("]")) {
                if (font.width(compactNote) > 96) {
                    compactNote = font.plainSubstrByWidth(compactNote, 90) + "...";
                }
                compactLabel.append(net.minecraft.network.chat.Component.literal(" • ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(net.minecraft.network.chat.Component.literal(compactNote)
                        .withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(textColor & 0x00FFFFFF))));
            }
        }

        // If every part is turned off or empty, the label falls back to the type name so the tile
        // is never unlabeled.
        if (font.width(compactLabel) == 0) {
            String typeName = switch (ping.getType()) {
                case ALERT -> MetkiConfigScreen.translateKey("metki.ping.type.alert");
                case DANGER -> MetkiConfigScreen.translateKey("metki.ping.type.danger");
                case LOOK -> MetkiConfigScreen.translateKey("metki.ping.type.look");
                default -> "Ping";
            };
            compactLabel.append(net.minecraft.network.chat.Component.literal(typeName).withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(textColor & 0x00FFFFFF))));
        }

        // The && terms bind tighter than ||. A ping targets a player when its description marks a
        // player inventory, or when its loaded entity is a Player.
        boolean compactPlayerTarget = PingRenderUtils.isPlayerInventoryPing(ping.getDescription())
                || ping.getEntityId() != -1
                && client.level != null
                && client.level.getEntity(ping.getEntityId()) instanceof net.minecraft.world.entity.player.Player;
        // A forced compact ping on a player with a known skin shows only that player's face, with
        // no label; textWidth 0 keeps the label math neutral.
        boolean playerFaceOnly = forceCompact && avatarInfo.skin != null && compactPlayerTarget;
        int textWidth = playerFaceOnly ? 0 : font.width(compactLabel);
        
        boolean showAvatarLeft = config.compactShowAuthor && config.compactShowAvatar && avatarInfo.skin != null && !forceCompact;
        
        // The icon comes from the ping's own stack, not the resolved stack of drawPingMarker, so
        // the container block swap, dirt fallback and entity icon do not apply here.
        ItemStack compactIconStack = ping.getItemStack();
        boolean compactHasItem = compactIconStack != null && !compactIconStack.isEmpty();
        
        int cardHeight = 18;
        int cardWidth;
        // Widths: face-only 18, side avatar 32 with an item or 22 without, otherwise 20 with an
        // item or 18.
        if (playerFaceOnly) {
            cardWidth = 18;
        } else if (showAvatarLeft) {
            cardWidth = compactHasItem ? 32 : 22;
        } else {
            cardWidth = compactHasItem ? 20 : 18;
        }

        // Same exit motion as a single full card. Alpha also falls to 1 - easeSlide, so at
        // easeSlide 0.5 the tile is half size, 12.5 px higher and half transparent.
        double scale = computeScale(config, distance, client, currentTime, ping);
        float alphaMultiplier = 1.0F;
        float fadeOffset = 0.0F;
        double easeSlide = PingAnimation.easeOutCubic(currentTime, ping.getExpirationTime(), 300.0);
        if (easeSlide > 0.0) {
            fadeOffset = (float) (-easeSlide * 25.0);
            scale *= 1.0 - easeSlide;
            alphaMultiplier = (float) (1.0 - easeSlide);
        }
        if (client.screen == null) {
            float appear = PingAnimation.appearProgress(currentTime, ping.getCreationTime(), 180.0);
            alphaMultiplier *= appear;
            fadeOffset += Math.round((1.0F - appear) * 4.0F);
        }
        // The cross-fade weight multiplies in last, clamped to 0..1.
        alphaMultiplier *= Math.max(0.0F, Math.min(1.0F, transitionAlpha));

        graphics.pose().pushPose();
        // Translate before scale so the fade offset is in unscaled pixels while the card shrinks
        // about the anchor.
        graphics.pose().translate(0, fadeOffset, 0);
        graphics.pose().scale((float) scale, (float) scale, 1.0F);

        // The tile is centered on the anchor in both axes.
        int drawX = -cardWidth / 2;
        int drawY = -cardHeight / 2;

        // Background alpha is opacity times 255 times the fade; opacity 0.8 at full fade gives 204
        // over a fixed dark RGB.
        int bgAlpha = (int) (config.cardOpacity * 255 * alphaMultiplier);
        int bgColor = (bgAlpha << 24) | 0x0F172A;

        // A 1 px offset shadow sits under the card.
        graphics.fill(drawX + 1, drawY + 1, drawX + cardWidth + 1, drawY + cardHeight + 1, (((int) (0x55 * alphaMultiplier)) << 24) | 0x000000);
        graphics.fill(drawX, drawY, drawX + cardWidth, drawY + cardHeight, bgColor);
        
        int accentAlpha = (int) (0xCC * alphaMultiplier);
        int accentColor = (color & 0x00FFFFFF) | (accentAlpha << 24);
        // A 2 px accent stripe in the ping color runs down the left edge.
        graphics.fill(drawX, drawY, drawX + 2, drawY + cardHeight, accentColor);

        int borderAlpha = (int) (0x66 * alphaMultiplier);
        int borderColor = (color & 0x00FFFFFF) | (borderAlpha << 24);
        // Four 1 px border lines; the left one sits at x + 2, just inside the accent.
        graphics.fill(drawX, drawY, drawX + cardWidth, drawY + 1, borderColor);
        graphics.fill(drawX, drawY + cardHeight - 1, drawX + cardWidth, drawY + cardHeight, borderColor);
        graphics.fill(drawX + 2, drawY, drawX + 3, drawY + cardHeight, borderColor);
        graphics.fill(drawX + cardWidth - 1, drawY, drawX + cardWidth, drawY + cardHeight, borderColor);

        // When the local player's name is among the authors, the bottom border is redrawn in the
        // highlight color. The team color replaces it when that option is on and the team's
        // formatting has an RGB value.
        if (config.showOwnPingHighlight && client.player != null) {
            String playerName = client.player.getName().getString();
            if (ping.getAuthors().contains(playerName)) {
                int baseColor = config.ownPingHighlightColor;
                if (config.ownPingUsePlayerColor && client.player.getTeam() != null) {
                    ChatFormatting fmt = client.player.getTeam().getColor();
                    if (fmt.getColor() != null) {
                        baseColor = 0xFF000000 | fmt.getColor();
                    }
                }
                int hlAlpha = (int) (0x88 * alphaMultiplier);
                int hlColor = (baseColor & 0x00FFFFFF) | (hlAlpha << 24);
                graphics.fill(drawX, drawY + cardHeight - 1, drawX + cardWidth, drawY + cardHeight, hlColor);
            }
        }
        // The lifetime bar sits just above the card's top edge.
        drawLifetimeBar(graphics, drawX, drawY, cardWidth, ping, currentTime, color, alphaMultiplier,
                config.showPingLifetimeBar);

        // Brightness and alpha from visualFade and the fade are set for the face, icon, glyph,
        // label and stripes. resetCardShader restores white before the pose pops.
        setCardShader(visualFade, alphaMultiplier);
        if (playerFaceOnly) {
            PlayerFaceRenderer.draw(graphics, avatarInfo.skin, drawX + 1, drawY + 1, 16);
        } else if (showAvatarLeft) {
            // The 8 px side face is centered vertically: (18 - 8) / 2 = 5.
            int faceX = drawX + (compactHasItem ? 3 : 4);
            int faceY = drawY + (cardHeight - 8) / 2;
            PlayerFaceRenderer.draw(graphics, avatarInfo.skin, faceX, faceY, 8);
        }

        if (!playerFaceOnly && compactHasItem) {
            // The 16 px item sits 1 px from the top, after the face when the side avatar is on.
            int iconX = drawX + (showAvatarLeft ? 13 : 2);
            int iconY = drawY + (cardHeight - 16) / 2;
            graphics.renderItem(compactIconStack, iconX, iconY);
        } else if (!playerFaceOnly) {
            int glyphX = drawX + (showAvatarLeft ? 16 : 9);
            int glyphY = drawY + cardHeight / 2;
            // The glyph is drawn first 1 px down-right in translucent black as a shadow, then in
            // the ping color.
            drawTypeGlyph(graphics, ping.getType(), glyphX + 1, glyphY + 1, 0xCC000000, 1);
            drawTypeGlyph(graphics, ping.getType(), glyphX, glyphY, color, 1);
        }

        // The label is centered horizontally and drawn 11 px above the card.
        int textX = -textWidth / 2;
        int textY = drawY - 11;
        if (!playerFaceOnly) {
            graphics.drawString(font, compactLabel, textX, textY, 0xFFFFFFFF, true);
        }
        // Stripes go on last so they cover the icon and face.
        drawOcclusionTexture(graphics, drawX, drawY, cardWidth, cardHeight, occlusionProgress, color);

        resetCardShader();
        graphics.pose().popPose();
    }

    /**
     * Draws the full card above its anchor, ending 6 px above it. Width comes from the icon area
     * plus the widest text, either label or description line, or slot rows for containers. Height
     * is 22 plus 10 per description line, or 20 plus 20 per active slot. The exit and appear
     * motion must match getFullCardBottomOffset. Author names go below the card and up to two
     * reaction pills go above it.
     */
    private static void drawFullCard(
            GuiGraphics graphics,
            Minecraft client,
            Font font,
            MetkiConfig config,
            Ping ping,
            int color,
            int textColor,
            PingRenderUtils.AvatarInfo avatarInfo,
            String title,
            String distStr,
            double distance,
            long currentTime,
            boolean isContainer,
            boolean hasItem,
            ItemStack stack,
            List<Ping> containerGroup,
            float occlusionProgress,
            float visualFade,
            float transitionAlpha
    ) {
        // Distance bands: up to 15 m is near, up to 50 m is medium, beyond that is far; 30 m reads
        // as medium.
        String distCatKey = "metki.ping.distance.far";
        if (distance <= 15) distCatKey = "metki.ping.distance.near";
        else if (distance <= 50) distCatKey = "metki.ping.distance.medium";
        net.minecraft.network.chat.Component distCat = net.minecraft.network.chat.Component.literal(MetkiConfigScreen.translateKey(distCatKey));

        // Label order: distance band, separator, title, then the exact distance in parentheses.
        net.minecraft.network.chat.MutableComponent labelComp = net.minecraft.network.chat.Component.literal("")
                .withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(textColor & 0x00FFFFFF)));
        
        boolean hasLabel = false;
        if (config.showDistance) {
            labelComp.append(distCat);
            hasLabel = true;
        }
        if (config.showBlockName) {
            if (hasLabel) labelComp.append(net.minecraft.network.chat.Component.literal(config.showLabelSeparator ? " | " : " ").withStyle(ChatFormatting.DARK_GRAY));
            labelComp.append(title);
            hasLabel = true;
        }
        if (config.showDistance) {
            labelComp.append(net.minecraft.network.chat.Component.literal(" (" + distStr + ")").withStyle(ChatFormatting.GRAY));
        }

        boolean isWorldDrop = PingRenderUtils.isWorldDrop(ping.getDescription());
        // Pings on a thrown item projectile skip the author and reaction section further down.
        boolean isProjectilePing = false;
        if (!isContainer && ping.getEntityId() != -1 && client.level != null) {
            net.minecraft.world.entity.Entity entity = client.level.getEntity(ping.getEntityId());
            if (entity instanceof net.minecraft.world.entity.projectile.ThrowableItemProjectile) {
                isProjectilePing = true;
            }
        }

        // Containers have no description. Descriptions starting with "metki." are translation keys
        // and are resolved.
        String desc = isContainer ? "" : PingRenderUtils.getDisplayDescription(ping);
        if (desc.startsWith("metki.")) {
            desc = MetkiConfigScreen.translateKey(desc);
        }
        // A known thrower replaces the description with the dropped-by prefix and the thrower's
        // name. The config screen's ITEM preview shows the word "Player" instead, and world drops
        // name the ping's author.
        if (!isContainer && avatarInfo.throwerName != null) {
            if (client.screen instanceof MetkiConfigScreen && ping.getType() == PingType.ITEM) {
                desc = MetkiConfigScreen.translateKey("metki.ping.dropped.prefix") + "Player";
            } else {
                desc = MetkiConfigScreen.translateKey("metki.ping.dropped.prefix") + avatarInfo.throwerName;
            }
        } else if (isWorldDrop) {
            desc = MetkiConfigScreen.translateKey("metki.ping.dropped_by_world") + ping.getAuthor();
        }

        // Block pings on a jukebox in a loaded chunk show the song info. If there is no info but a
        // record is present, "♪ ..." is shown.
        if (!isContainer && ping.getEntityId() == -1 && client.level != null) {
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(ping.getX(), ping.getY(), ping.getZ());
            if (client.level.hasChunkAt(pos)) {
                net.minecraft.world.level.block.state.BlockState bs = client.level.getBlockState(pos);
                if (bs.getBlock() == net.minecraft.world.level.block.Blocks.JUKEBOX) {
                    String jbInfo = PingRenderUtils.getJukeboxSongInfo(client, pos);
                    if (jbInfo != null) {
                        desc = jbInfo;
                    } else if (bs.hasProperty(net.minecraft.world.level.block.JukeboxBlock.HAS_RECORD) && bs.getValue(net.minecraft.world.level.block.JukeboxBlock.HAS_RECORD)) {
                        desc = "♪ ...";
                    }
                }
            }
        }
        // The type name is the fallback only when both label and description are empty.
        if (font.width(labelComp) == 0 && (desc == null || desc.isEmpty())) {
            String typeName = switch (ping.getType()) {
                case ALERT -> MetkiConfigScreen.translateKey("metki.ping.type.alert");
                case DANGER -> MetkiConfigScreen.translateKey("metki.ping.type.danger");
                case LOOK -> MetkiConfigScreen.translateKey("metki.ping.type.look");
                default -> "Ping";
            };
            labelComp.append(net.minecraft.network.chat.Component.literal(typeName).withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(textColor & 0x00FFFFFF))));
        }
        // The text column is as wide as the widest of the label and each description line, split
        // on newlines.
        int textWidth = font.width(labelComp);
        boolean hasDesc = (desc != null && !desc.isEmpty());
        List<String> lines = new ArrayList<>();
        if (hasDesc) {
            for (String split : desc.split("\n")) {
                lines.add(split);
                textWidth = Math.max(textWidth, font.width(split));
            }
        }

        // Icon area: face plus item 34 (16 + 2 + 16), face only 16, item only 16, neither 6 for
        // the small glyph.
        int iconWidth;
        if (avatarInfo.skin != null) {
            iconWidth = hasItem ? 34 : 16;
        } else {
            iconWidth = hasItem ? 16 : 6;
        }

        int spacing = 6;
        int paddingLeft = 6;
        int paddingRight = 6;

        int cardW;
        int cardH;

        // Container sizing counts slots still within 300 ms past their expiration, matching the
        // exit window. A row is 24 px of slot and gap plus "name (author)". Height is a 20 px
        // header plus 20 per slot, with at least one row; three active slots give 80.
        if (isContainer) {
            int maxRowWidth = 0;
            int activeSlots = 0;
            for (Ping slotPing : containerGroup) {
                if (currentTime <= slotPing.getExpirationTime() + 300L) {
                    activeSlots++;
                    ItemStack item = slotPing.getItemStack();
                    if (item != null && !item.isEmpty()) {
                        String rowText = item.getHoverName().getString() + " (" + slotPing.getAuthor() + ")";
                        maxRowWidth = Math.max(maxRowWidth, font.width(rowText));
                    }
                }
            }
            if (activeSlots == 0) activeSlots = 1;

            int groupItemsWidth = 24 + maxRowWidth;
            int contentWidth = Math.max(textWidth, groupItemsWidth);
            cardW = paddingLeft + iconWidth + spacing + contentWidth + paddingRight;
            cardH = 20 + activeSlots * 20;
        } else {
            cardW = paddingLeft + iconWidth + spacing + textWidth + paddingRight;
            // A single card is 22 high plus 10 per description line; two lines give 42.
            cardH = hasDesc ? (22 + lines.size() * 10) : 22;
        }

        int leftX = -cardW / 2;
        // The bottom edge sits 6 px above the anchor; getFullCardBottomOffset depends on this
        // value.
        int topY = -cardH - 6;

        // Same scale and motion as getFullCardBottomOffset. Alpha also falls with the exit easing
        // and the appear progress.
        double scale = computeScale(config, distance, client, currentTime, ping);
        float alphaMultiplier = 1.0F;
        float fadeOffset = 0.0F;
        long effectiveExpiration = ping.getExpirationTime();
        if (isContainer && containerGroup != null) {
            for (Ping cp : containerGroup) {
                if (cp.getExpirationTime() > effectiveExpiration) effectiveExpiration = cp.getExpirationTime();
            }
        }
        double easeSlide = PingAnimation.easeOutCubic(currentTime, effectiveExpiration, 300.0);
        if (easeSlide > 0.0) {
            if (isContainer) {
                fadeOffset = (float) (easeSlide * 35.0);
                scale *= 1.0 + easeSlide * 0.4;
            } else {
                fadeOffset = (float) (-easeSlide * 25.0);
                scale *= 1.0 - easeSlide;
            }
            alphaMultiplier = (float) (1.0 - easeSlide);
        }
        if (client.screen == null) {
            float appear = PingAnimation.appearProgress(currentTime, ping.getCreationTime(), 180.0);
            alphaMultiplier *= appear;
            fadeOffset += Math.round((1.0F - appear) * 4.0F);
        }
        alphaMultiplier *= Math.max(0.0F, Math.min(1.0F, transitionAlpha));

        graphics.pose().pushPose();
        graphics.pose().translate(0, fadeOffset, 0);
        graphics.pose().scale((float) scale, (float) scale, 1.0F);

        // Here the shader tint is set before any fill, so the whole card takes the visualFade
        // brightness and alpha.
        setCardShader(visualFade, alphaMultiplier);
        int bgAlpha = (int) (config.cardOpacity * 255 * alphaMultiplier);
        int bgColor = (bgAlpha << 24) | 0x0F172A;
        graphics.fill(leftX + 1, topY + 1, leftX + cardW + 1, topY + cardH + 1, ((int) (0x55 * alphaMultiplier) << 24) | 0x000000);
        graphics.fill(leftX, topY, leftX + cardW, topY + cardH, bgColor);
        
        int accentAlpha = (int) (0xCC * alphaMultiplier);
        int accentColor = (color & 0x00FFFFFF) | (accentAlpha << 24);
        graphics.fill(leftX, topY, leftX + 2, topY + cardH, accentColor);
        
        // The border is fainter than on the compact card (0x44 against 0x66).
        int borderAlpha = (int) (0x44 * alphaMultiplier);
        int borderColor = (color & 0x00FFFFFF) | (borderAlpha << 24);
        graphics.fill(leftX, topY, leftX + cardW, topY + 1, borderColor);
        graphics.fill(leftX, topY + cardH - 1, leftX + cardW, topY + cardH, borderColor);
        graphics.fill(leftX + 2, topY, leftX + 3, topY + cardH, borderColor);
        graphics.fill(leftX + cardW - 1, topY, leftX + cardW, topY + cardH, borderColor);

        // Own-ping highlight follows the same author and team color rules as the compact card.
        if (config.showOwnPingHighlight && client.player != null) {
            String playerName = client.player.getName().getString();
            if (ping.getAuthors().contains(playerName)) {
                int baseColor = config.ownPingHighlightColor;
                if (config.ownPingUsePlayerColor && client.player.getTeam() != null) {
                    ChatFormatting fmt = client.player.getTeam().getColor();
                    if (fmt.getColor() != null) {
                        baseColor = 0xFF000000 | fmt.getColor();
                    }
                }
                int hlAlpha = (int) (0x88 * alphaMultiplier);
                int hlColor = (baseColor & 0x00FFFFFF) | (hlAlpha << 24);
                graphics.fill(leftX, topY + cardH - 1, leftX + cardW, topY + cardH, hlColor);
            }
        }
        drawLifetimeBar(graphics, leftX, topY, cardW, ping, currentTime, color, alphaMultiplier,
                config.showPingLifetimeBar);

        int iconX = leftX + paddingLeft;
        // Container icons are pinned to the header row at top + 3; otherwise the 16 px icon is
        // centered, so a 22 px card puts it at top + 3 as well.
        int iconY = isContainer ? topY + 3 : (topY + (cardH - 16) / 2);
        if (avatarInfo.skin != null) {
            // The face takes the first 16 px; the item follows 18 px later, leaving a 2 px gap.
            PlayerFaceRenderer.draw(graphics, avatarInfo.skin, iconX, iconY, 16);
            if (hasItem) {
                graphics.renderItem(stack, iconX + 18, iconY);
                graphics.renderItemDecorations(font, stack, iconX + 18, iconY);
            }
        } else if (hasItem) {
            graphics.renderItem(stack, iconX, iconY);
            graphics.renderItemDecorations(font, stack, iconX, iconY);
        } else {
            int glyphX = iconX + 3;
            int glyphY = topY + cardH / 2;
            drawTypeGlyph(graphics, ping.getType(), glyphX + 1, glyphY + 1, 0xCC000000, 1);
            drawTypeGlyph(graphics, ping.getType(), glyphX, glyphY, color, 1);
        }

        int textX = iconX + iconWidth + spacing;
        // Text row: 7 px down for containers, 5 px above a description, otherwise centered for the
        // 9 px font height, which is (22 - 9) / 2 = 6 on a plain card.
        int textY = isContainer ? (topY + 7) : (hasDesc ? (topY + 5) : (topY + (cardH - 9) / 2));
        graphics.drawString(font, labelComp, textX, textY, 0xFFFFFFFF, true);

        if (isContainer) {
            int itemsY = topY + 20;
            // Slot frames pulse on a 1500 ms sine. pulseMult swings between 0.1 and 1.0, so frame
            // alpha ranges 75..255 and glow alpha 8..80.
            float pulseT = (float) ((System.currentTimeMillis() % 1500L) / 1500.0);
            float pulseMult = 0.55f + 0.45f * (float) Math.sin(pulseT * Math.PI * 2.0);

            int renderedIdx = 0;
            for (int i = 0; i < containerGroup.size(); i++) {
                Ping slotPing = containerGroup.get(i);
                // Expired slots and empty stacks are skipped. renderedIdx only advances for drawn
                // rows, so no gaps appear.
                if (currentTime > slotPing.getExpirationTime() + 300L) continue;
                int slotX = leftX + 6;
                ItemStack item = slotPing.getItemStack();
                if (item == null || item.isEmpty()) continue;

                int baseColor;
                // Each slot's frame takes its own ping type's color; any other type uses gray.
                switch (slotPing.getType()) {
                    case ALERT -> baseColor = config.colorAlert;
                    case DANGER -> baseColor = config.colorDanger;
                    case LOOK -> baseColor = config.colorLook;
                    default -> baseColor = 0x5A5A5A;
                }

                int red = (int) (((baseColor >> 16) & 0xFF) * pulseMult);
                int green = (int) (((baseColor >> 8) & 0xFF) * pulseMult);
                int blue = (int) ((baseColor & 0xFF) * pulseMult);
                int pulseAlpha = (int) (200 * pulseMult) + 55;
                int slotBorderColor = (pulseAlpha << 24) | (red << 16) | (green << 8) | blue;

                int rowY = itemsY + renderedIdx * 20;
                int glowAlpha = (int) (80 * pulseMult);
                int glowColor = (glowAlpha << 24) | (red << 16) | (green << 8) | blue;
                // The glow is 1 px larger than the 18 px frame, and a dark 16 px inner square
                // holds the item.
                graphics.fill(slotX - 1, rowY - 1, slotX + 19, rowY + 19, glowColor);

                graphics.fill(slotX, rowY, slotX + 18, rowY + 18, slotBorderColor);
                graphics.fill(slotX + 1, rowY + 1, slotX + 17, rowY + 17, 0xFF121212);

                graphics.renderItem(item, slotX + 1, rowY + 1);
                graphics.renderItemDecorations(font, item, slotX + 1, rowY + 1);

                // Each row's text starts 6 px after the frame: gray item name, then the author in
                // that author's color.
                int labelX = slotX + 18 + 6;
                int labelY = rowY + 5;
                int authorColor = PingRenderUtils.getAuthorColor(slotPing.getAuthor());
                net.minecraft.network.chat.Component itemText = net.minecraft.network.chat.Component.literal(item.getHoverName().getString()).withStyle(ChatFormatting.GRAY);
                net.minecraft.network.chat.Component playerText = net.minecraft.network.chat.Component.literal(" (" + slotPing.getAuthor() + ")").withStyle(s -> s.withColor(authorColor));
                net.minecraft.network.chat.MutableComponent rowComp = net.minecraft.network.chat.Component.literal("").append(itemText).append(playerText);
                graphics.drawString(font, rowComp, labelX, labelY, 0xFFFFFFFF, true);
                renderedIdx++;
            }
        } else if (hasDesc) {
            // Description lines start 17 px below the top at a 10 px pitch. Lines that start with
            // the dropped or world-drop prefix are rebuilt as the prefix followed by the name in
            // the author color.
            int lineY = topY + 17;
            for (String line : lines) {
                net.minecraft.network.chat.Component descComp;
                String droppedPrefix = MetkiConfigScreen.translateKey("metki.ping.dropped.prefix");
                String worldPrefix = MetkiConfigScreen.translateKey("metki.ping.dropped_by_world");
                
                if (line.startsWith(droppedPrefix) && avatarInfo.throwerName != null) {
                    int authorColor = PingRenderUtils.getAuthorColor(avatarInfo.throwerName);
                    descComp = net.minecraft.network.chat.Component.literal(droppedPrefix)
                            .withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(textColor & 0x00FFFFFF)))
                            .append(net.minecraft.network.chat.Component.literal(avatarInfo.throwerName)
                                    .withStyle(s -> s.withColor(authorColor)));
                } else if (isWorldDrop && line.startsWith(worldPrefix)) {
                    String finderName = ping.getAuthor();
                    int authorColor = PingRenderUtils.getAuthorColor(finderName);
                    descComp = net.minecraft.network.chat.Component.literal(worldPrefix)
                            .withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(textColor & 0x00FFFFFF)))
                            .append(net.minecraft.network.chat.Component.literal(finderName)
                                    .withStyle(s -> s.withColor(authorColor)));
                } else {
                    descComp = net.minecraft.network.chat.Component.literal(line)
                            .withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(textColor & 0x00FFFFFF)));
                }
                graphics.drawString(font, descComp, textX, lineY, 0xFFFFFFFF, true);
                lineY += 10;
            }
        }

        // Player-related pings get a small downward triangle under the card. Rows 0..3 span 9, 7,
        // 5 and 3 px, centered on the card.
        boolean isPlayerPing = PingRenderUtils.isPlayerInventoryPing(ping.getDescription()) || 
                (ping.getEntityId() != -1 && client.level != null && client.level.getEntity(ping.getEntityId()) instanceof net.minecraft.world.entity.player.Player);
        if (isPlayerPing) {
            int arrowSize = 4;
            int arrowTopY = topY + cardH;
            for (int i = 0; i < arrowSize; i++) {
                int width = (arrowSize - i);
                graphics.fill(leftX + cardW / 2 - width, arrowTopY + i, leftX + cardW / 2 + width + 1, arrowTopY + i + 1, color);
            }
        }

        // Objective pings and projectile pings show no authors or reactions.
        if (!isProjectilePing && ping.getObjectiveType() == null) {
            // A container merges the authors of all its slots without duplicates, keeping
            // first-seen order.
            List<String> authors = isContainer ? new ArrayList<>() : ping.getAuthors();
            if (isContainer) {
                for (Ping groupedPing : containerGroup) {
                    for (String author : groupedPing.getAuthors()) {
                        if (!authors.contains(author)) {
                            authors.add(author);
                        }
                    }
                }
            }
            
            if (authors != null && !authors.isEmpty()) {
                // At most four names are listed. The rest appear as a count using the localized
                // format; six authors show four names plus a count of 2.
                int MAX_SHOWN = 4;
                net.minecraft.network.chat.MutableComponent authorsComp = net.minecraft.network.chat.Component.literal("");
                int shown = Math.min(authors.size(), MAX_SHOWN);
                for (int i = 0; i < shown; i++) {
                    String author = authors.get(i);
                    int authorColor = PingRenderUtils.getAuthorColor(author);
                    authorsComp.append(net.minecraft.network.chat.Component.literal(author).withStyle(s -> s.withColor(authorColor)));
                    if (i < shown - 1) authorsComp.append(net.minecraft.network.chat.Component.literal(", ").withStyle(ChatFormatting.GRAY));
                }
                if (authors.size() > MAX_SHOWN) {
                    int extra = authors.size() - MAX_SHOWN;
                    authorsComp.append(net.minecraft.network.chat.Component.literal(String.format(MetkiConfigScreen.translateKey("metki.ping.authors.extra"), extra)).withStyle(ChatFormatting.GRAY));
                }
                int authorWidth = font.width(authorsComp);
                // The author line is centered 2 px below the card.
                graphics.drawString(font, authorsComp, -authorWidth / 2, topY + cardH + 2, 0xFFFFFFFF, true);
            }

            // Only the last two reactions are shown, stacked above the card at 12 px each. An 11
            // px line counts the rest. With five reactions, the first line starts at topY - 24 -
            // 11 - 3 = topY - 38.
            int totalReactions = ping.getReactions().size();
            int shownReactions = Math.min(2, totalReactions);
            int hiddenReactions = Math.max(0, totalReactions - shownReactions);
            int reactionY = topY - shownReactions * 12 - (hiddenReactions > 0 ? 11 : 0) - 3;

            if (hiddenReactions > 0) {
                String extra = String.format(MetkiConfigScreen.translateKey("metki.ping.reactions.extra"), hiddenReactions);
                int extraWidth = font.width(extra);
                graphics.drawString(font, extra, -extraWidth / 2, reactionY + 1, 0xFFAAAAAA, true);
                reactionY += 11;
            }

            // The shown reactions are the last entries in the list.
            int firstReaction = Math.max(0, totalReactions - shownReactions);
            for (int index = 0; index < shownReactions; index++) {
                Ping.Reaction reaction = ping.getReactions().get(firstReaction + index);
                // Each pill eases in over 220 ms with a cubic ease-out.
                float appearProgress = Math.max(0.0F, Math.min(1.0F, (currentTime - reaction.createdAtMillis()) / 220.0F));
                float appearEase = 1.0F - (float) Math.pow(1.0F - appearProgress, 3.0D);
                String label = reaction.author() + ": " + reaction.response();
                // Labels wider than 132 px are cut to 126 px plus "...".
                if (font.width(label) > 132) {
                    label = font.plainSubstrByWidth(label, 126) + "...";
                }
                // Pill width is at least 40 px, with 18 px added for the face and margins.
                int pillWidth = Math.max(40, font.width(label) + 18);
                int pillLeft = -pillWidth / 2;
                int reactionColor = PingRenderUtils.getAuthorColor(reaction.author());
                float appearScale = 0.72F + 0.28F * appearEase;
                graphics.pose().pushPose();
                // The pill is scaled about its vertical middle (reactionY + 5) by translating to
                // that point, scaling and translating back. An extra 4 px drop shrinks to zero as
                // it appears.
                graphics.pose().translate(0.0F, reactionY + 5.0F + (1.0F - appearEase) * 4.0F, 0.0F);
                graphics.pose().scale(appearScale, appearScale, 1.0F);
                graphics.pose().translate(0.0F, -(reactionY + 5.0F), 0.0F);
                // Outline, body, author-colored 1 px stripe, face and text are all multiplied by
                // the same appear factor.
                graphics.fill(pillLeft - 1, reactionY - 1, pillLeft + pillWidth + 1, reactionY + 11,
                        multiplyAlpha(0xCC000000, appearEase));
                graphics.fill(pillLeft, reactionY, pillLeft + pillWidth, reactionY + 10,
                        multiplyAlpha(0xE0151520, appearEase));
                graphics.fill(pillLeft, reactionY, pillLeft + 1, reactionY + 10,
                        multiplyAlpha(0xFF000000 | reactionColor, appearEase));
                PlayerFaceRenderer.draw(graphics, PingRenderUtils.getPlayerSkinByName(client, reaction.author()),
                        pillLeft + 3, reactionY + 1, 8);
                graphics.drawString(font, label, pillLeft + 13, reactionY + 1, multiplyAlpha(0xFFFFFFFF, appearEase), true);
                graphics.pose().popPose();
                reactionY += 12;
            }
        }
        // Stripes cover the whole card, including text, before the tint is reset.
        drawOcclusionTexture(graphics, leftX, topY, cardW, cardH, occlusionProgress, color);
        resetCardShader();
        graphics.pose().popPose();
    }

    /**
     * Tints later draws: brightness scales RGB, and alpha is the fade times brightness, so dimming
     * also makes the card more transparent. visualFade 0.5 with alpha 0.8 gives RGB 0.5 and alpha
     * 0.4.
     */
    private static void setCardShader(float visualFade, float alphaMultiplier) {
        float brightness = Math.max(0.0F, Math.min(1.0F, visualFade));
        float alpha = Math.max(0.0F, Math.min(1.0F, alphaMultiplier * brightness));
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(brightness, brightness, brightness, alpha);
    }

    /**
     * Must follow every setCardShader call; the shader color stays set until changed, so skipping
     * this would tint unrelated draws.
     */
    private static void resetCardShader() {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws a dark veil and slanted moving stripes in the ping color inside the card's 1 px
     * border. Strength follows a smoothstep of progress. Nothing is drawn at 0.01 or below, or on
     * cards narrower than 8 or shorter than 6.
     */
    private static void drawOcclusionTexture(GuiGraphics graphics, int left, int top, int width, int height,
                                             float progress, int pingColor) {
        float eased = Math.max(0.0F, Math.min(1.0F, progress));
        eased = eased * eased * (3.0F - 2.0F * eased);
        if (eased <= 0.01F || width < 8 || height < 6) {
            return;
        }

        // Peak veil alpha is 54 and peak stripe alpha is 92; at progress 0.5 they are 27 and 46.
        int veilAlpha = Math.round(54.0F * eased);
        graphics.fill(left + 1, top + 1, left + width - 1, top + height - 1, (veilAlpha << 24) | 0x101012);

        int stripeAlpha = Math.round(92.0F * eased);
        int stripeColor = (stripeAlpha << 24) | (pingColor & 0x00FFFFFF);
        // The stripe phase steps every 42 ms and wraps every 12 steps.
        int phase = (int) ((System.currentTimeMillis() / 42L) % 12L);
        int right = left + width - 1;
        int bottom = top + height - 1;
        for (int y = top + 1; y < bottom; y++) {
            // Each row shifts by 2 px more than the row above, which slants the stripes. A stripe
            // is 2 px wide every 12 px, clipped to the inner rectangle.
            int rowPhase = Math.floorMod((y - top) * 2 + phase, 12);
            for (int x = left + 1 - rowPhase; x < right; x += 12) {
                int stripeLeft = Math.max(left + 1, x);
                int stripeRight = Math.min(right, x + 2);
                if (stripeRight > stripeLeft) {
                    graphics.fill(stripeLeft, y, stripeRight, y + 1, stripeColor);
                }
            }
        }
    }

    /**
     * Draws a 2 px dark strip above the card with a 1 px bar in the ping color whose length is the
     * remaining lifetime fraction. Nothing is drawn when disabled or on cards narrower than 6 px.
     */
    private static void drawLifetimeBar(GuiGraphics graphics, int left, int top, int width, Ping ping,
                                        long currentTime, int color, float alphaMultiplier, boolean enabled) {
        if (!enabled || width < 6) {
            return;
        }

        // The duration floor of 1 ms keeps the division finite. The fraction is clamped to 0..1,
        // so an expired ping shows an empty bar.
        long duration = Math.max(1L, ping.getLifecycleDurationMs());
        double remaining = Math.max(0.0, Math.min(1.0, (ping.getExpirationTime() - currentTime) / (double) duration));
        int innerWidth = Math.max(0, width - 2);
        // Width 100 at 0.25 remaining gives round(98 * 0.25) = 25 filled pixels.
        int filledWidth = (int) Math.round(innerWidth * remaining);
        int backgroundAlpha = Math.round(150.0F * alphaMultiplier);
        int fillAlpha = Math.round(230.0F * alphaMultiplier);
        graphics.fill(left, top - 3, left + width, top - 1, backgroundAlpha << 24);
        if (filledWidth > 0) {
            graphics.fill(left + 1, top - 2, left + 1 + filledWidth, top - 1, (fillAlpha << 24) | (color & 0x00FFFFFF));
        }
    }

    /**
     * Scales only the alpha byte: 0xCC at multiplier 0.5 gives round(204 * 0.5) = 102. The
     * multiplier is clamped to 0..1 and RGB is kept.
     */
    private static int multiplyAlpha(int color, float multiplier) {
        int alpha = Math.round(((color >>> 24) & 0xFF) * Math.max(0.0F, Math.min(1.0F, multiplier)));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Builds a small pixel glyph for the ping type from filled rectangles in steps of unit. ALERT
     * and DANGER are stacked bars, LOOK is a wide shape with a dark center, and ITEM is a 4-unit
     * square. Any type without a case draws nothing.
     */
    private static void drawTypeGlyph(GuiGraphics graphics, PingType type, int centerX, int centerY, int color, int unit) {
        switch (type) {
            case ALERT -> {
                graphics.fill(centerX - unit, centerY - 3 * unit, centerX + unit, centerY - unit, color);
                graphics.fill(centerX - 2 * unit, centerY - unit, centerX + 2 * unit, centerY + unit, color);
                graphics.fill(centerX - unit, centerY + unit, centerX + unit, centerY + 3 * unit, color);
            }
            case DANGER -> {
                graphics.fill(centerX - unit, centerY - 3 * unit, centerX + unit, centerY - unit, color);
                graphics.fill(centerX - 2 * unit, centerY - unit, centerX + 2 * unit, centerY + unit, color);
                graphics.fill(centerX - 3 * unit, centerY + unit, centerX + 3 * unit, centerY + 3 * unit, color);
                graphics.fill(centerX - unit / 2, centerY, centerX + unit / 2 + 1, centerY + unit, color);
            }
            case LOOK -> {
                graphics.fill(centerX - 3 * unit, centerY - unit, centerX - unit, centerY + unit, color);
                graphics.fill(centerX - 2 * unit, centerY - 2 * unit, centerX + 2 * unit, centerY + 2 * unit, color);
                graphics.fill(centerX + unit, centerY - unit, centerX + 3 * unit, centerY + unit, color);
                graphics.fill(centerX - unit, centerY - unit, centerX + unit, centerY + unit, 0xFF101010);
            }
            case ITEM -> graphics.fill(centerX - 2 * unit, centerY - 2 * unit, centerX + 2 * unit, centerY + 2 * unit, color);
        }
    }

    /**
     * Scale is the base scale times the settings size scale. Beyond 5 m it is divided by 1 + (d -
     * 5) * 0.1 * distanceScale, floored at 0.45 of base. With both factors at 1, 10 m gives 0.667,
     * and 25 m would give 0.333, which is raised to 0.45.
     */
    private static double computeScale(MetkiConfig config, double distance, Minecraft client, long currentTime, Ping ping) {
        double baseScale = config.pingBaseScale * getSettingsSizeScale(config);
        double distMult = config.pingDistanceScale;

        double scale = baseScale;
        if (distance > 5.0) {
            scale = baseScale / (1.0 + (distance - 5.0) * 0.10 * distMult);
            scale = Math.max(0.45 * baseScale, scale);
        }

        // While zoomed, the current field of view is narrower than the option value, so cards grow
        // by 1 + (zoom - 1) * 0.7, capped at ×3. Halving 70 to 35 gives ×1.7. Any failure in the
        // accessor call is caught and leaves the distance scale as it is.
        if (client.level != null && client.gameRenderer != null && client.gameRenderer.getMainCamera() != null) {
            try {
                double fov = ((GameRendererAccessor) client.gameRenderer).callGetFov(client.gameRenderer.getMainCamera(), 1.0F, true);
                double defaultFov = client.options.fov().get();
                if (fov < defaultFov && fov > 0.0) {
                    double zoomFactor = defaultFov / fov;
                    scale *= Math.min(3.0, 1.0 + (zoomFactor - 1.0) * 0.7);
                }
            } catch (Throwable ignored) {
            }
        }

        return scale;
    }
}
