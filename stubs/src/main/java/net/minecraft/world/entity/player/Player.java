// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

/** A player: profile (its id is the UUID), permission level and inventory. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private int permissionLevel;

    protected Player(Level level, GameProfile gameProfile) {
        super(level, 0.6F, 1.8F);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public float getEyeHeight(Pose pose) {
        return pose == Pose.CROUCHING ? 1.27F : 1.62F;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    /** For the host: 0 for a plain player, 2 and up for an operator. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }
}
