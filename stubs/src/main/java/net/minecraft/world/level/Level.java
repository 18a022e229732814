// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;

/** A world: blocks by position (air elsewhere), block entities, entities by id, and its clock. */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    /**
     * Only blocks, items and an empty jukebox song registry; in the game that registry holds the
     * built-in discs' songs.
     */
    private final RegistryAccess registryAccess = new RegistryAccess.ImmutableRegistryAccess(List.of(
            BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, new MappedRegistry<>(Registries.JUKEBOX_SONG)));
    private LevelData levelData = () -> false;
    private long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** For the host. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Places the state; a block with a block entity gets a new one, and a replaced one is dropped. */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        pos = pos.immutable();
        if (state.isAir())
            blocks.remove(pos);
        else
            blocks.put(pos, state);
        blockEntities.remove(pos);
        if (state.getBlock() instanceof EntityBlock entityBlock)
            blockEntities.put(pos, entityBlock.newBlockEntity(pos, state));
        // Always true here; the game gives false for an unchanged state or a position outside the
        // build height, and also notifies neighbours and clients.
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean hasChunkAt(BlockPos pos) {
        // Every position counts as loaded here; in the game only positions in loaded chunks do.
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Called by Entity.discard. */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Iterable<Entity> getAllEntities() {
        return entities.values();
    }

    public List<? extends Player> players() {
        List<Player> result = new ArrayList<>();
        for (Entity e : entities.values())
            if (e instanceof Player p)
                result.add(p);
        return result;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players())
            if (p.getUUID().equals(uuid))
                return p;
        return null;
    }
}
