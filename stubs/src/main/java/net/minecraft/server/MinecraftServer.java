// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/** The server: the overworld, nether and end, the player list, the profile cache and the tick count. */
public class MinecraftServer {
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private int tickCount;

    /** For the host: a dedicated server, or an integrated (single-player / LAN) one. */
    public MinecraftServer(boolean dedicated) {
        this.dedicated = dedicated;
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END))
            levels.put(key, new ServerLevel(key));
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: counts it and advances every level's clock (the host fires the tick events). */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (ServerLevel level : levels.values())
            level.setGameTime(level.getGameTime() + 1);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }
}
