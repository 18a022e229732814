/*
 * Hooks container screens in three ways: it records when each screen initialises, lets
 * PingKeybindings consume mouse clicks, and overlays a tinted, pulsing 16x16 texture on a slot
 * after it is drawn when the slot's item matches an active ping. A ping qualifies in one of three
 * cases. Its entity id equals the last interacted entity. Or it has no entity (-1) and lies close
 * to the centre of the last interacted block. Or its description marks a player inventory ping.
 * The open time recorded in init drives a 250 ms fade-in each time a screen opens.
 */
package never.metki.metki.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import never.metki.metki.Ping;
import never.metki.metki.client.ClientInteractionTracker;
import never.metki.metki.client.ClientPingManager;
import never.metki.metki.client.PingKeybindings;
import never.metki.metki.client.render.PingRenderUtils;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
public class AbstractContainerScreenMixin {
    /**
     * Stays 0 until init runs, which makes screenElapsed huge and the screen fade full.
     */
    private long metki$screenOpenTime;

    @Inject(method = "init", at = @At("TAIL"))
    private void onInit(CallbackInfo ci) {
        metki$screenOpenTime = System.currentTimeMillis();
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void onMouseClicked(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value at HEAD cancels the vanilla click handling, so a click the
        // keybinding consumes never reaches the screen's own slot logic.
        if (PingKeybindings.handleContainerMouseClick(Minecraft.getInstance(), (AbstractContainerScreen<?>) (Object) this, button)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Texture choice by ping type: _2 for ALERT, _3 for DANGER, _1 for every other type.
     */
    private static final net.minecraft.resources.ResourceLocation PING_TEXTURE_1 = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("metki", "textures/gui/container_ping_1.png");
    private static final net.minecraft.resources.ResourceLocation PING_TEXTURE_2 = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("metki", "textures/gui/container_ping_2.png");
    private static final net.minecraft.resources.ResourceLocation PING_TEXTURE_3 = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("metki", "textures/gui/container_ping_3.png");

    /**
     * Injects a texture-based screen glow for items in container grids that match the active world pings.
     * A ping matches when it belongs to the last interacted container (by Entity ID or Block Position)
     * or is a player inventory ping, and its ItemStack matches the slot's item.
     */
    @Inject(method = "renderSlot", at = @At("TAIL"))
    private void onRenderSlot(GuiGraphics guiGraphics, Slot slot, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) return;

        if (slot.container instanceof net.minecraft.world.entity.player.Inventory) {
            return; // Do not apply container glow to player inventory slots
        }

        Object screen = this;
        // The listed screens are skipped outright, whatever the slot holds.
        if (screen instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen ||
                screen instanceof net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen ||
                screen instanceof net.minecraft.client.gui.screens.inventory.CraftingScreen ||
                screen instanceof net.minecraft.client.gui.screens.inventory.AnvilScreen ||
                screen instanceof net.minecraft.client.gui.screens.inventory.GrindstoneScreen ||
                screen instanceof net.minecraft.client.gui.screens.inventory.LoomScreen ||
                screen instanceof net.minecraft.client.gui.screens.inventory.CartographyTableScreen ||
                screen instanceof net.minecraft.client.gui.screens.inventory.StonecutterScreen ||
                screen instanceof net.minecraft.client.gui.screens.inventory.MerchantScreen ||
                screen instanceof net.minecraft.client.gui.screens.inventory.BeaconScreen ||
                screen instanceof net.minecraft.client.gui.screens.inventory.EnchantmentScreen) {
            return; // Do not apply container screen glow to non-container screens!
        }

        net.minecraft.core.BlockPos containerPos = ClientInteractionTracker.getLastInteractedBlockPos();
        net.minecraft.world.entity.Entity containerEntity = ClientInteractionTracker.getLastInteractedEntity();

        for (Ping ping : ClientPingManager.getActivePings()) {
            boolean matchesContainer = false;
            
            // An entity id of -1 means the ping has no entity; a ping with an entity is never
            // matched by position.
            if (ping.getEntityId() != -1) {
                if (containerEntity != null && ping.getEntityId() == containerEntity.getId()) {
                    matchesContainer = true;
                }
            } else if (containerPos != null) {
                // A squared distance below 0.1 means within about 0.316 blocks of the block
                // centre, e.g. a block at (10,64,-3) has its centre at (10.5,64.5,-2.5).
                double distSq = Math.pow(ping.getX() - (containerPos.getX() + 0.5), 2) +
                                Math.pow(ping.getY() - (containerPos.getY() + 0.5), 2) +
                                Math.pow(ping.getZ() - (containerPos.getZ() + 0.5), 2);
                if (distSq < 0.1) {
                    matchesContainer = true;
                }
            }

            if (!matchesContainer) {
                if (PingRenderUtils.isPlayerInventoryPing(ping.getDescription())) {
                    matchesContainer = true;
                }
            }

            if (!matchesContainer) continue;

            // Verify ItemStack match
            net.minecraft.world.item.ItemStack pingItem = ping.getItemStack();
            // A null or empty ping stack, or an empty slot, draws no glow.
            if (pingItem != null && !pingItem.isEmpty() && slot.hasItem()) {
                int pingSlot = PingRenderUtils.getSlotIndex(ping.getDescription());
                boolean itemMatches = net.minecraft.world.item.ItemStack.isSameItemSameComponents(slot.getItem(), pingItem);
                boolean playerInventoryPing = PingRenderUtils.isPlayerInventoryPing(ping.getDescription());
                // Player inventory pings are compared against slot.index (the menu-wide index),
                // and others against getContainerSlot (the index inside the slot's own container).
                int actualSlot = playerInventoryPing ? slot.index : slot.getContainerSlot();
                
                boolean slotMatches;
                // A negative pingSlot means the description names no slot.
                if (pingSlot >= 0) {
                    // Strict slot matching when the ping names a slot
                    slotMatches = (actualSlot == pingSlot) && itemMatches;
                } else {
                    // No slot given, any slot with the same item matches
                    slotMatches = itemMatches;
                }

                if (!slotMatches) continue;

                long elapsed = System.currentTimeMillis() - ping.getLifecycleStartTime();
                long lifetime = ping.getLifecycleDurationMs();

                // Give the ping a 50% grace period (1.5x the duration) to stay visible inside grids
                long maxGlowDuration = (long) (lifetime * 1.5);
                if (elapsed >= 0 && elapsed < maxGlowDuration) {
                    float opacity = 1.0F;
                    
                    // Fade out during the final second
                    long remaining = lifetime - elapsed;
                    if (remaining < 1000L) {
                        opacity = Math.max(0.0F, remaining / 1000.0F);
                    }
                    
                    // Fade in on start
                    float fadeIn = Math.min(1.0F, elapsed / 250.0F);
                    opacity *= fadeIn;

                    // Fade in after the screen opens
                    long screenElapsed = System.currentTimeMillis() - metki$screenOpenTime;
                    float screenFade = Math.min(1.0F, screenElapsed / 250.0F);
                    opacity *= screenFade;

                    int x = slot.x;
                    int y = slot.y;

                    int rawColor = PingRenderUtils.getPingColor(ping);
                    // The pulse swings between 0.75 and 1.0, with a period of 2π·200 ≈ 1257 ms.
                    float pulse = (float) Math.sin(System.currentTimeMillis() / 200.0) * 0.125F + 0.875F;
                    float finalOpacity = opacity * pulse;
                    // Each channel is brightened by 1.3 and capped, e.g. 0x80 gives ≈0.65 and 0xD0
                    // (208) gives 1.06, capped to 1.0.
                    float r = Math.min(1.0F, ((rawColor >> 16) & 0xFF) / 255.0F * 1.3F);
                    float g = Math.min(1.0F, ((rawColor >> 8) & 0xFF) / 255.0F * 1.3F);
                    float b = Math.min(1.0F, (rawColor & 0xFF) / 255.0F * 1.3F);
                    net.minecraft.resources.ResourceLocation texture = PING_TEXTURE_1;
                    if (ping.getType() == never.metki.metki.PingType.ALERT) {
                        texture = PING_TEXTURE_2;
                    } else if (ping.getType() == never.metki.metki.PingType.DANGER) {
                        texture = PING_TEXTURE_3;
                    }

                    // Blending must be on for the alpha in the shader colour to take effect; the
                    // colour tints the texture and then resets to white so later GUI draws aren't
                    // tinted.
                    com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                    com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
                    com.mojang.blaze3d.systems.RenderSystem.setShaderColor(r, g, b, finalOpacity);
                    guiGraphics.blit(texture, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
                    com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                }
            }
        }
    }
}
