package never.metki.metki;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * A placed marker. Position and type may change after creation; identity, author and contents do
 * not. All times are wall-clock milliseconds from System.currentTimeMillis.
 */
public class Ping {
    private final UUID id;
    private final ResourceLocation dimension;
    // Coordinates are mutable so the ping position can be updated after creation.
    private double x;
    private double y;
    private double z;
    private PingType type;
    private final ItemStack itemStack;
    private final int entityId;
    private final String author;       // Player who placed the ping
    private final String description;  // Ping description, never null
    private final BlockPos sableBlockPos; // Block pos if the ping was on a Sable sub-level block
    private final ObjectiveType objectiveType; // null = no objective
    
    private final long creationTime;
    private long pulseStartTime;
    private long lifecycleStartTime;
    private long lifecycleDurationMs;
    private long expirationTime; // Expiration timestamp
    /**
     * Copy-on-write so readers can iterate while authors or reactions are added. The creator is
     * always the first author.
     */
    private final List<String> authors = new CopyOnWriteArrayList<>();

    /** A single response attached to the ping.
     *  Multiple players can each attach a response to this ping. If a player responds
     *  again, their previous response is replaced instead of duplicated. */
    public record Reaction(String author, String response, long createdAtMillis) {}
    private final List<Reaction> reactions = new CopyOnWriteArrayList<>();

    public Ping(UUID id, ResourceLocation dimension, double x, double y, double z, PingType type,
                ItemStack itemStack, int entityId, String author, String description, long lifetimeMs) {
        this(id, dimension, x, y, z, type, itemStack, entityId, author, description, lifetimeMs, null, null);
    }

    public Ping(UUID id, ResourceLocation dimension, double x, double y, double z, PingType type,
                ItemStack itemStack, int entityId, String author, String description, long lifetimeMs, BlockPos sableBlockPos) {
        this(id, dimension, x, y, z, type, itemStack, entityId, author, description, lifetimeMs, sableBlockPos, null);
    }

    public Ping(UUID id, ResourceLocation dimension, double x, double y, double z, PingType type,
                ItemStack itemStack, int entityId, String author, String description, long lifetimeMs, BlockPos sableBlockPos,
                ObjectiveType objectiveType) {
        this.id = id;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
        this.itemStack = itemStack;
        this.entityId = entityId;
        this.author = author;
        this.authors.add(author);
        this.description = description == null ? "" : description;
        this.sableBlockPos = sableBlockPos;
        this.objectiveType = objectiveType;
        this.creationTime = System.currentTimeMillis();
        this.pulseStartTime = this.creationTime;
        this.lifecycleStartTime = this.creationTime;
        // Lifetime is clamped to at least 1 ms, so a value of 0 or less still gives a positive
        // duration. For example, a lifetime of 7000 created at t=1000 expires at 8000.
        this.lifecycleDurationMs = Math.max(1L, lifetimeMs);
        this.expirationTime = this.creationTime + this.lifecycleDurationMs;
    }

    public List<String> getAuthors() { return authors; }
    /**
     * The duplicate check is case-sensitive, unlike addReaction.
     */
    public void addAuthor(String name) { if (!authors.contains(name)) authors.add(name); }

    /**
     * Restarts the pulse and lifecycle from now while creationTime stays the same. For example,
     * refreshing at t=10000 with 7000 expires at 17000.
     */
    public void refreshExpiration(long lifetimeMs) {
        long now = System.currentTimeMillis();
        this.pulseStartTime = now;
        this.lifecycleStartTime = now;
        this.lifecycleDurationMs = Math.max(1L, lifetimeMs);
        this.expirationTime = now + this.lifecycleDurationMs;
    }

    /** List of responses attached to this ping. Order: oldest → newest. */
    public List<Reaction> getReactions() { return reactions; }

    /** Adds (or replaces) the response from a specific player.
     * A player only keeps the newest response for each ping. */
    public void addReaction(String authorName, String response) {
        // Matches authors case-insensitively, so "Steve" and "steve" share one slot. A replaced
        // response moves to the end of the list.
        reactions.removeIf(r -> r.author().equalsIgnoreCase(authorName));
        reactions.add(new Reaction(authorName, response, System.currentTimeMillis()));
    }

    public UUID getId() { return id; }
    public ResourceLocation getDimension() { return dimension; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    /** Mutates the ping position. */
    public void setPosition(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public PingType getType() { return type; }

    /** Updates the ping's type. */
    public void setType(PingType type) { this.type = type; }

    public ItemStack getItemStack() { return itemStack; }
    public int getEntityId() { return entityId; }
    public String getAuthor() { return author; }
    public String getDescription() { return description; }
    public BlockPos getSableBlockPos() { return sableBlockPos; }
    public ObjectiveType getObjectiveType() { return objectiveType; }
    public long getCreationTime() { return creationTime; }
    public long getPulseStartTime() { return pulseStartTime; }
    public long getLifecycleStartTime() { return lifecycleStartTime; }
    public long getLifecycleDurationMs() { return lifecycleDurationMs; }
    public long getExpirationTime() { return expirationTime; }

    public boolean isExpired() {
        // Strictly greater than, so the ping is still live at exactly expirationTime.
        return System.currentTimeMillis() > expirationTime;
    }
}
