package never.metki.metki.client;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;

/**
 * The live pings the server sent, on the client main thread. Readers get the live objects, since
 * the renderer writes positions back into them.
 */
public final class ClientPingManager {
    /** The renderer fades a ping out for this long after it expires. */
    private static final long FADE_OUT_MS = 300L;
    private static final List<Ping> activePings = new CopyOnWriteArrayList<>();
    private static final List<Ping> activeView = Collections.unmodifiableList(activePings);

    private ClientPingManager() {
    }

    /**
     * A known id is a server refresh and updates that ping in place; a new one drops the author's
     * oldest pings beyond maxPingsPerPlayer. Either way the ping sound plays, and a ping on the
     * local player from someone else raises the "tagged" banner.
     */
    public static void addPing(Ping ping) {
        Ping existing = find(ping.getId());
        MetkiConfig config = MetkiConfig.get();
        if (existing != null) {
            existing.setPosition(ping.getX(), ping.getY(), ping.getZ());
            existing.setType(ping.getType());
            existing.refreshExpiration(ping.getLifecycleDurationMs());
            existing.addAuthor(ping.getAuthor());
        } else {
            List<Ping> own = activePings.stream().filter(p -> p.getAuthor().equals(ping.getAuthor())).toList();
            for (int i = 0; i <= own.size() - config.maxPingsPerPlayer && i < own.size(); i++) {
                activePings.remove(own.get(i));
            }
            activePings.add(ping);
        }
        Minecraft client = Minecraft.getInstance();
        playSound(client, ping, config);
        if (client.player != null && ping.getEntityId() == client.player.getId()
                && !ping.getAuthor().equals(client.player.getName().getString())) {
            PingRenderer.setTagAlert(ping.getAuthor(), ping.getType());
        }
    }

    public static void removePing(UUID pingId) {
        activePings.removeIf(p -> p.getId().equals(pingId));
    }

    public static void removePingsByAuthor(String name) {
        activePings.removeIf(p -> p.getAuthor().equalsIgnoreCase(name));
    }

    public static void addReaction(UUID pingId, String author, String response) {
        Ping ping = find(pingId);
        if (ping != null) ping.addReaction(author, response);
    }

    /**
     * Drops pings only once their fade-out after expiry is over.
     */
    public static void tick() {
        long now = System.currentTimeMillis();
        activePings.removeIf(p -> now > p.getExpirationTime() + FADE_OUT_MS);
    }

    public static List<Ping> getActivePings() {
        return activeView;
    }

    private static Ping find(UUID pingId) {
        for (Ping p : activePings) {
            if (p.getId().equals(pingId)) return p;
        }
        return null;
    }

    /**
     * The volume falls linearly to 0 at pingHearingRange when distanceBasedSound is on. The sound
     * is placed at most one block from the listener towards the ping, so the game's own linear
     * fade (over 16 blocks) keeps that volume and only the direction is heard.
     */
    private static void playSound(Minecraft client, Ping ping, MetkiConfig config) {
        if (!config.pingSound) return;
        String soundId = switch (ping.getType()) {
            case LOOK -> config.pingSoundLookId;
            case DANGER -> config.pingSoundDangerId;
            default -> config.pingSoundAlertId;
        };
        Vec3 ear = client.gameRenderer.getMainCamera().getPosition();
        Vec3 target = new Vec3(ping.getX(), ping.getY(), ping.getZ());
        double distance = ear.distanceTo(target);
        float volume = config.soundVolume;
        if (config.distanceBasedSound) {
            volume *= (float) Math.max(0.0, 1.0 - distance / config.pingHearingRange);
        }
        double k = distance > 1.0 ? 1.0 / distance : 1.0;
        CustomSoundManager.playPositional(soundId, ear.x + (target.x - ear.x) * k, ear.y + (target.y - ear.y) * k,
                ear.z + (target.z - ear.z) * k, volume, 1.0F);
    }
}
