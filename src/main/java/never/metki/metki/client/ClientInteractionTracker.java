package never.metki.metki.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The block or entity the local player last used, which is what an open container screen belongs
 * to. Using one forgets the other. The entity is kept by id, so a removed entity reads as null.
 */
public final class ClientInteractionTracker {
    private static BlockPos lastBlockPos;
    private static int lastEntityId = -1;

    private ClientInteractionTracker() {
    }

    /**
     * Listens on the game bus; the events also fire on the server side, whose player is not the
     * local one.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickBlock.class, event -> {
            if (event.getEntity() instanceof LocalPlayer) {
                lastBlockPos = event.getPos().immutable();
                lastEntityId = -1;
            }
        });
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.EntityInteract.class, event -> {
            if (event.getEntity() instanceof LocalPlayer) {
                lastEntityId = event.getTarget().getId();
                lastBlockPos = null;
            }
        });
    }

    public static BlockPos getLastInteractedBlockPos() {
        return lastBlockPos;
    }

    public static Entity getLastInteractedEntity() {
        Minecraft client = Minecraft.getInstance();
        return lastEntityId == -1 || client.level == null ? null : client.level.getEntity(lastEntityId);
    }
}
