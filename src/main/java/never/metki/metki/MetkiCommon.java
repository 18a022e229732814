/*
 * Runs the server side of shared pings: init loads both configs, registers the three sounds, the
 * packet types and five server receivers, and must run before onServerTick does anything. Client
 * ping, reaction and remove requests are checked against MetkiServerConfig and then recorded in
 * one static map of active pings keyed by random UUIDs, with adds and removals broadcast only to
 * players in the ping's dimension. Operator commands add timed map markers to the same map, and a
 * tick pass drops container-slot pings whose item has left the slot. Expired entries are purged
 * lazily whenever a request handler runs.
 */
package never.metki.metki;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.mixin.ItemEntityAccessor;
import never.metki.metki.network.PingPackets;

public class MetkiCommon {
	public static final String MOD_ID = "metki";
	public static String LOADER_INFO = "";

	/**
	 * Null until init registers them through the supplied RegistryHelper.
	 */
	public static SoundEvent PING_ALERT, PING_DANGER, PING_LOOK;

	/**
	 * Defaults to a function that sends nothing and reports false until something replaces it.
	 */
	public static Function<CustomPacketPayload, Boolean> c2sSender = p -> false;
	/**
	 * Every live ping and map marker, keyed by the id sent to clients; entries leave through
	 * expiry purges, the tick pass, slot replacement, owner removal or marker commands.
	 */
	private static final Map<UUID, ServerPing> activeServerPings = new HashMap<>();
	/**
	 * Maps "dimension:markerId" to the ping id of that marker, e.g. "minecraft:overworld:base", so
	 * the same marker id in another dimension is a separate marker.
	 */
	private static final Map<String, UUID> mapMarkerIds = new HashMap<>();
	/**
	 * Per-player timestamps in epoch milliseconds of accepted ping requests, oldest first,
	 * consumed by allowRequest.
	 */
	private static final Map<UUID, ArrayDeque<Long>> pingRequestWindows = new HashMap<>();
	private static final Map<UUID, ArrayDeque<Long>> reactionRequestWindows = new HashMap<>();
	/**
	 * Set by init; onServerTick returns at once while this is still null.
	 */
	private static NetworkRegistrar networkRegistrar;

	/**
	 * Identity of what a ping points at; record equality drives refresh-instead-of-duplicate.
	 * Entity targets carry the entity UUID with null positions, block targets carry either
	 * blockPos or sableBlockPos, and slot is -1 with a null itemId when no container slot is
	 * involved.
	 */
	private record PingTargetKey(ResourceLocation dimension, UUID entityId, BlockPos blockPos, BlockPos sableBlockPos,
			int slot, ResourceLocation itemId) {
	}

	/**
	 * authorId is the all-zero UUID for map markers, objectiveType is null for player pings, and
	 * expiresAt is an absolute epoch-millisecond deadline.
	 */
	private record ServerPing(UUID authorId, PingTargetKey target, double x, double y, double z, PingType type,
			ItemStack itemStack, int entityId, String description, ObjectiveType objectiveType, long expiresAt) {
		ResourceLocation dimension() {
			return target.dimension();
		}
	}

	@FunctionalInterface
	public interface RegistryHelper {
		SoundEvent registerSound(String id);
	}

	public interface NetworkRegistrar {
		<T extends CustomPacketPayload> void registerC2S(CustomPacketPayload.Type<T> type,
				StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> codec);

		<T extends CustomPacketPayload> void registerS2C(CustomPacketPayload.Type<T> type,
				StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> codec);

		<T extends CustomPacketPayload> void registerServerReceiver(CustomPacketPayload.Type<T> type,
				StreamCodec<? extends net.minecraft.network.FriendlyByteBuf, T> codec,
				java.util.function.BiConsumer<T, ServerPlayer> handler);

		<T extends CustomPacketPayload> void sendToPlayer(ServerPlayer player, T payload);
	}

	/**
	 * Stores the registrar before anything else because the command and tick paths read the static
	 * field rather than a parameter.
	 */
	public static void init(Path configDir, RegistryHelper rh, NetworkRegistrar net) {
		networkRegistrar = net;
		MetkiConfig.init(configDir);
		MetkiConfig.load();
		MetkiServerConfig.init(configDir);
		MetkiServerConfig.load();

		PING_ALERT = rh.registerSound("ping_alert");
		PING_DANGER = rh.registerSound("ping_danger");
		PING_LOOK = rh.registerSound("ping_look");

		// Adapter that forwards PingPackets' type registrations straight to the loader-specific
		// registrar.
		PingPackets.registerCommon(new PingPackets.PacketRegistrar() {
			@Override
			public <T extends CustomPacketPayload> void registerC2S(CustomPacketPayload.Type<T> type,
					StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> codec) {
				net.registerC2S(type, codec);
			}

			@Override
			public <T extends CustomPacketPayload> void registerS2C(CustomPacketPayload.Type<T> type,
					StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> codec) {
				net.registerS2C(type, codec);
			}
		});

		// Each receiver closes over the same registrar so replies and broadcasts go through it.
		net.registerServerReceiver(PingPackets.PingC2SPacket.TYPE,
				PingPackets.PingC2SPacket.CODEC, (payload, player) -> handlePingPacket(payload, player, net));
		net.registerServerReceiver(PingPackets.PingReactionC2SPacket.TYPE,
				PingPackets.PingReactionC2SPacket.CODEC,
				(payload, player) -> handlePingReactionPacket(payload, player, net));
		net.registerServerReceiver(PingPackets.PingRemoveC2SPacket.TYPE,
				PingPackets.PingRemoveC2SPacket.CODEC,
				(payload, player) -> handlePingRemovePacket(payload, player, net));
		net.registerServerReceiver(PingPackets.ServerPolicyRequestC2SPacket.TYPE,
				PingPackets.ServerPolicyRequestC2SPacket.CODEC,
				(payload, player) -> sendServerPolicy(player, net));
		net.registerServerReceiver(PingPackets.ServerPolicyUpdateC2SPacket.TYPE,
				PingPackets.ServerPolicyUpdateC2SPacket.CODEC,
				(payload, player) -> handleServerPolicyUpdate(payload, player, net));
	}

	public static void onServerTick(MinecraftServer server) {
		// Runs on every fifth server tick only, e.g. tick 10 checks and ticks 11 through 14 skip.
		if (networkRegistrar == null || server.getTickCount() % 5 != 0)
			return;
		// Drop container-slot pings whose item is no longer in the pinged slot
		List<UUID> staleIds = new ArrayList<>();
		for (Map.Entry<UUID, ServerPing> entry : activeServerPings.entrySet()) {
			ServerPing ping = entry.getValue();
			PingTargetKey target = ping.target();
			// Only pings created with a parsed slot and a known item id are checked here.
			if (target.slot() < 0 || target.itemId() == null)
				continue;

			ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, target.dimension());
			ServerLevel level = server.getLevel(dimensionKey);
			if (level == null)
				continue;

			Container container = null;
			// An entity target must still be found and be a non-player Container; if it is
			// missing, container stays null and the ping is kept.
			if (target.entityId() != null) {
				Entity entity = level.getEntity(target.entityId());
				if (entity instanceof Container c && !(entity instanceof Player))
					container = c;
			} else if (target.blockPos() != null && level.hasChunkAt(target.blockPos())) {
				BlockEntity blockEntity = level.getBlockEntity(target.blockPos());
				// The block at the position stopped being a container, so the slot ping no longer
				// means anything.
				if (!(blockEntity instanceof Container c)) {
					staleIds.add(entry.getKey());
					continue;
				}
				container = c;
			}
			if (container == null)
				continue;
			int slot = target.slot();
			// Kept only while the slot index is in range and holds the same item with the same
			// components; stack count is not compared.
			if (slot < container.getContainerSize()
					&& ItemStack.isSameItemSameComponents(container.getItem(slot), ping.itemStack()))
				continue;
			staleIds.add(entry.getKey());
		}
		// Removal happens after the loop because removing from the HashMap while iterating its
		// entry set would throw ConcurrentModificationException.
		for (UUID pingId : staleIds) {
			ServerPing removed = activeServerPings.remove(pingId);
			if (removed != null)
				broadcastRemoval(server, networkRegistrar, pingId, removed.dimension());
		}
	}

	public static void registerMapCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Builds /pingit marker set <id> <position> <type> <seconds> <label>, where seconds must
		// be 1 to 3600 and the label takes the rest of the line.
		var set = Commands.literal("set")
				.then(Commands.argument("id", StringArgumentType.word())
						.then(Commands.argument("position", Vec3Argument.vec3())
								.then(Commands.argument("type", StringArgumentType.word())
										.suggests((context, builder) -> SharedSuggestionProvider.suggest(
												List.of("reach", "interact", "danger"), builder))
										.then(Commands.argument("seconds",
												IntegerArgumentType.integer(1, 3600))
												.then(Commands.argument("label",
														StringArgumentType.greedyString())
														.executes(context -> setMapMarker(
																context.getSource(),
																StringArgumentType.getString(context,
																		"id"),
																Vec3Argument.getVec3(context,
																		"position"),
																StringArgumentType.getString(context,
																		"type"),
																IntegerArgumentType.getInteger(context,
																		"seconds"),
																StringArgumentType.getString(context,
																		"label"))))))));
		var clear = Commands.literal("clear")
				.then(Commands.argument("id", StringArgumentType.word())
						.executes(context -> clearMapMarker(context.getSource(),
								StringArgumentType.getString(context, "id"))));
		// Both subcommands need permission level 2.
		dispatcher.register(Commands.literal("pingit")
				.requires(source -> source.hasPermission(2))
				.then(Commands.literal("marker").then(set).then(clear)));
	}

	private static int setMapMarker(CommandSourceStack source, String markerId, Vec3 pos, String typeName,
			int seconds, String label) {
		// Besides the three suggested names, "look" and "alert" are also accepted, in any letter
		// case.
		ObjectiveType type = switch (typeName.toLowerCase(Locale.ROOT)) {
			case "reach", "look" -> ObjectiveType.REACH;
			case "interact", "alert" -> ObjectiveType.INTERACT;
			case "danger" -> ObjectiveType.DANGER;
			default -> null;
		};
		if (type == null) {
			source.sendFailure(Component.literal("Marker type must be reach, interact, or danger."));
			return 0;
		}
		PingType pingType = switch (type) {
			case REACH -> PingType.LOOK;
			case INTERACT -> PingType.ALERT;
			case DANGER -> PingType.DANGER;
		};
		MinecraftServer server = source.getServer();
		ResourceLocation dimension = source.getLevel().dimension().location();
		String key = dimension + ":" + markerId;
		// Setting an id that already exists first removes and announces removal of the old marker,
		// so clients never show both.
		UUID previousId = mapMarkerIds.remove(key);
		if (previousId != null) {
			activeServerPings.remove(previousId);
			broadcastRemoval(server, networkRegistrar, previousId, dimension);
		}
		long now = System.currentTimeMillis();
		UUID pingId = UUID.randomUUID();
		// The zero author UUID means no real player counts it toward their quota, and the owner
		// check in handlePingRemovePacket rejects players whose UUID differs from it; a 60-second
		// marker expires at now plus 60000 ms.
		ServerPing marker = new ServerPing(new UUID(0L, 0L),
				new PingTargetKey(dimension, null, BlockPos.containing(pos), null, -1, null),
				pos.x, pos.y, pos.z, pingType, ItemStack.EMPTY, -1, label, type,
				now + (long) seconds * 1000L);
		activeServerPings.put(pingId, marker);
		mapMarkerIds.put(key, pingId);
		// Clients see "Map" as the author name of every marker.
		broadcastPing(server, networkRegistrar, pingId, marker, "Map");
		source.sendSuccess(() -> Component.literal("Map marker '" + markerId + "' set."), true);
		return 1;
	}

	/**
	 * Looks the id up only in the command source's dimension.
	 */
	private static int clearMapMarker(CommandSourceStack source, String markerId) {
		ResourceLocation dimension = source.getLevel().dimension().location();
		UUID pingId = mapMarkerIds.remove(dimension + ":" + markerId);
		// If the mapping exists but the ping already expired and was purged, the mapping is still
		// dropped and failure is reported.
		if (pingId != null && activeServerPings.remove(pingId) != null) {
			broadcastRemoval(source.getServer(), networkRegistrar, pingId, dimension);
			source.sendSuccess(() -> Component.literal("Map marker '" + markerId + "' cleared."), true);
			return 1;
		}
		source.sendFailure(Component.literal("No map marker named '" + markerId + "' exists here."));
		return 0;
	}

	/**
	 * Checks run cheapest first: coordinates, distance, description, target entity, then the rate
	 * limit, so requests rejected by the later quota checks have already used a rate slot.
	 */
	private static void handlePingPacket(PingPackets.PingC2SPacket payload, ServerPlayer player,
			NetworkRegistrar net) {
		if (player == null)
			return;

		MinecraftServer server = player.server;
		if (server == null)
			return;
		MetkiServerConfig policy = MetkiServerConfig.get();
		boolean limitsActive = serverLimitsActive(server, policy);
		long now = System.currentTimeMillis();
		if (!isFinite(payload.x(), payload.y(), payload.z())) {
			reject(net, player, "ping", "invalid_coordinates");
			return;
		}
		if (!isWithinDistance(player, payload.x(), payload.y(), payload.z(), policy.maxPingDistance)) {
			reject(net, player, "ping", "too_far");
			return;
		}
		// A null description is rejected under the same reason as one that is too long.
		if (payload.description() == null || payload.description().length() > policy.maxDescriptionLength) {
			reject(net, player, "ping", "description_too_long");
			return;
		}

		Entity targetEntity = null;
		if (payload.entityId() != -1) {
			targetEntity = player.level().getEntity(payload.entityId());
			// The pinged entity must be within 4 blocks of the ping coordinates, because 16.0 is
			// compared against a squared distance.
			if (targetEntity == null
					|| targetEntity.distanceToSqr(payload.x(), payload.y(), payload.z()) > 16.0) {
				reject(net, player, "ping", "invalid_entity");
				return;
			}
		}

		if (limitsActive && !allowRequest(pingRequestWindows, player.getUUID(), policy.pingRateLimit,
				policy.pingRateWindowMs, now)) {
			reject(net, player, "ping", "rate_limit");
			return;
		}

		// Purging here keeps expired pings out of the refresh match and the quota counts below.
		purgeExpiredServerPings(now);
		ResourceLocation dimension = player.level().dimension().location();
		PingTargetKey targetKey = createTargetKey(dimension, targetEntity, payload);
		String authorName = player.getName().getString();
		String description = decorateDescription(payload.description(), targetEntity, player, server);
		// Runs before the refresh loop so a slot that now holds a different item gets a fresh ping
		// rather than refreshing the old one.
		removeReplacedContainerSlotPings(server, net, targetKey);

		// A ping on an identical target is refreshed in place: author, target, item and
		// description stay, coordinates, type and entity id come from the new request, lifetime
		// restarts, and the id is reused so clients update rather than add.
		for (Map.Entry<UUID, ServerPing> entry : activeServerPings.entrySet()) {
			ServerPing existing = entry.getValue();
			if (!existing.target().equals(targetKey))
				continue;
			ServerPing refreshed = new ServerPing(existing.authorId(), existing.target(), payload.x(),
					payload.y(), payload.z(), payload.pingType(), existing.itemStack(), payload.entityId(),
					existing.description(), null, now + policy.trackedPingLifetimeMs);
			activeServerPings.put(entry.getKey(), refreshed);
			// The refresher's name is sent as author even though the stored authorId stays the
			// original one.
			broadcastPing(server, net, entry.getKey(), refreshed, authorName);
			return;
		}

		// Counts this player's live pings after the purge, for the per-player cap.
		long playerPingCount = activeServerPings.values().stream()
				.filter(ping -> ping.authorId().equals(player.getUUID()))
				.count();
		if (limitsActive && playerPingCount >= policy.maxActivePingsPerPlayer) {
			reject(net, player, "ping", "player_limit");
			return;
		}
		if (limitsActive && activeServerPings.size() >= policy.maxActivePingsTotal) {
			reject(net, player, "ping", "server_limit");
			return;
		}

		UUID pingId = UUID.randomUUID();
		// The item stack is copied so later changes to the decoded packet's stack cannot alter the
		// stored ping.
		ServerPing serverPing = new ServerPing(player.getUUID(), targetKey, payload.x(), payload.y(),
				payload.z(), payload.pingType(), payload.itemStack().copy(), payload.entityId(), description,
				null, now + policy.trackedPingLifetimeMs);
		activeServerPings.put(pingId, serverPing);
		broadcastPing(server, net, pingId, serverPing, authorName);
	}

	private static PingTargetKey createTargetKey(ResourceLocation dimension, Entity targetEntity,
			PingPackets.PingC2SPacket payload) {
		// The slot comes from a "[slot:N]" tag inside the description; the item id is recorded
		// only when a slot was found and the stack is non-empty.
		int slot = parseSlot(payload.description());
		ResourceLocation itemId = slot >= 0 && payload.itemStack() != null && !payload.itemStack().isEmpty()
				? BuiltInRegistries.ITEM.getKey(payload.itemStack().getItem())
				: null;
		if (targetEntity != null)
			return new PingTargetKey(dimension, targetEntity.getUUID(), null, null, slot, itemId);
		BlockPos sableBlockPos = payload.sableBlockPos();
		// Without a sableBlockPos the coordinates are floored to a block, e.g. (10.7, 64.2, -3.5)
		// becomes (10, 64, -4).
		return new PingTargetKey(dimension, null,
				sableBlockPos == null ? BlockPos.containing(payload.x(), payload.y(), payload.z()) : null,
				sableBlockPos, slot, itemId);
	}

	/**
	 * Removes other pings on the same dimension, entity or block and slot whose item id differs,
	 * broadcasting each removal.
	 */
	private static void removeReplacedContainerSlotPings(MinecraftServer server,
			NetworkRegistrar net, PingTargetKey targetKey) {
		if (targetKey.slot() < 0)
			return;
		List<UUID> replacedIds = new ArrayList<>();
		for (Map.Entry<UUID, ServerPing> entry : activeServerPings.entrySet()) {
			PingTargetKey existing = entry.getValue().target();
			if (existing.slot() == targetKey.slot()
					&& Objects.equals(existing.dimension(), targetKey.dimension())
					&& Objects.equals(existing.entityId(), targetKey.entityId())
					&& Objects.equals(existing.blockPos(), targetKey.blockPos())
					&& Objects.equals(existing.sableBlockPos(), targetKey.sableBlockPos())
					&& !Objects.equals(existing.itemId(), targetKey.itemId()))
				replacedIds.add(entry.getKey());
		}
		for (UUID pingId : replacedIds) {
			ServerPing removed = activeServerPings.remove(pingId);
			if (removed != null)
				broadcastRemoval(server, net, pingId, removed.dimension());
		}
	}

	/**
	 * Extracts N from "[slot:N]"; the offset 6 is the length of "[slot:". "x[slot:12]" gives 12,
	 * while "[slot:]", a missing "]" or non-digits give -1.
	 */
	private static int parseSlot(String description) {
		if (description == null)
			return -1;
		int start = description.indexOf("[slot:");
		if (start < 0)
			return -1;
		int end = description.indexOf(']', start + 6);
		if (end <= start + 6)
			return -1;
		try {
			return Integer.parseInt(description.substring(start + 6, end));
		} catch (NumberFormatException ignored) {
			return -1;
		}
	}

	private static String decorateDescription(String description, Entity targetEntity, ServerPlayer player,
			MinecraftServer server) {
		// Projectile targets get a "[thrower:name]" prefix from their owner, player or not; with
		// no owner the description is unchanged.
		if (targetEntity instanceof ThrowableItemProjectile projectile) {
			Entity owner = projectile.getOwner();
			if (owner instanceof Player ownerPlayer)
				return "[thrower:" + ownerPlayer.getName().getString() + "]" + description;
			if (owner != null)
				return "[thrower:" + owner.getName().getString() + "]" + description;
			return description;
		}
		if (targetEntity instanceof ItemEntity itemEntity) {
			// Dropped items with no recorded thrower are tagged as world drops.
			UUID throwerUuid = ((ItemEntityAccessor) itemEntity).getThrower();
			if (throwerUuid == null)
				return "[worlddrop]" + description;
			// The thrower name is looked up among players in the pinger's level first, then in the
			// server's profile cache, and falls back to the raw UUID.
			Player thrower = player.level().getPlayerByUUID(throwerUuid);
			String throwerName = thrower != null ? thrower.getName().getString() : null;
			if (throwerName == null) {
				Optional<GameProfile> profile = server.getProfileCache().get(throwerUuid);
				if (profile != null && profile.isPresent())
					throwerName = profile.get().getName();
			}
			return throwerName != null
					? "[thrower:" + throwerName + "]" + description
					: "[thrower-uuid:" + throwerUuid + "]" + description;
		}
		return description;
	}

	private static void broadcastPing(MinecraftServer server, NetworkRegistrar net,
			UUID pingId, ServerPing ping, String authorName) {
		// Sends remaining lifetime rather than the absolute deadline, floored at 1 ms so a ping at
		// its deadline is never sent with zero or negative time.
		PingPackets.PingS2CPacket response = new PingPackets.PingS2CPacket(pingId, ping.dimension(),
				ping.x(), ping.y(), ping.z(), ping.type(), ping.itemStack(), ping.entityId(), authorName,
				ping.description(), ping.target().sableBlockPos(),
				Math.max(1L, ping.expiresAt() - System.currentTimeMillis()), ping.objectiveType());
		// Only players in the ping's dimension receive it.
		for (ServerPlayer other : server.getPlayerList().getPlayers()) {
			if (other.level().dimension().location().equals(ping.dimension()))
				net.sendToPlayer(other, response);
		}
	}

	private static void handlePingReactionPacket(PingPackets.PingReactionC2SPacket payload,
			ServerPlayer player, NetworkRegistrar net) {
		if (player == null || player.server == null)
			return;
		MetkiServerConfig policy = MetkiServerConfig.get();
		// The server switch is checked before anything else, including the rate limit.
		if (!policy.allowReactions) {
			reject(net, player, "reaction", "disabled_by_server");
			return;
		}
		long now = System.currentTimeMillis();
		// Rate limiting happens before the ping lookup, so reactions to unknown pings still use up
		// slots.
		if (serverLimitsActive(player.server, policy)
				&& !allowRequest(reactionRequestWindows, player.getUUID(), policy.reactionRateLimit,
						policy.reactionRateWindowMs, now)) {
			reject(net, player, "reaction", "rate_limit");
			return;
		}
		purgeExpiredServerPings(now);
		ServerPing target = activeServerPings.get(payload.pingId());
		// Pings in another dimension are reported as not found rather than revealed.
		if (target == null || !target.dimension().equals(player.level().dimension().location())) {
			reject(net, player, "reaction", "ping_not_found");
			return;
		}
		// Length and emptiness are judged after trimming, so a reply of only spaces is rejected as
		// empty.
		String response = payload.response().trim();
		if (response.isEmpty()) {
			reject(net, player, "reaction", "empty_response");
			return;
		}
		if (response.length() > policy.maxReactionLength) {
			reject(net, player, "reaction", "response_too_long");
			return;
		}

		double dx = player.getX() - target.x();
		double dy = player.getY() - target.y();
		double dz = player.getZ() - target.z();
		// Same squared-distance rule as isWithinDistance, measured from the reacting player to the
		// stored ping position.
		if (dx * dx + dy * dy + dz * dz > (double) policy.maxPingDistance * policy.maxPingDistance) {
			reject(net, player, "reaction", "too_far");
			return;
		}

		PingPackets.PingReactionS2CPacket reaction = new PingPackets.PingReactionS2CPacket(payload.pingId(),
				player.getName().getString(), response);
		for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
			// The reaction goes to every player in the reactor's dimension, the reactor included.
			if (other.level().dimension().equals(player.level().dimension()))
				net.sendToPlayer(other, reaction);
		}
	}

	/**
	 * Only the author of a ping can remove it, and only from the same dimension.
	 */
	private static void handlePingRemovePacket(PingPackets.PingRemoveC2SPacket payload,
			ServerPlayer player, NetworkRegistrar net) {
		if (player == null || player.server == null)
			return;
		purgeExpiredServerPings(System.currentTimeMillis());
		ServerPing target = activeServerPings.get(payload.pingId());
		if (target == null || !target.dimension().equals(player.level().dimension().location())) {
			reject(net, player, "remove", "ping_not_found");
			return;
		}
		if (!target.authorId().equals(player.getUUID())) {
			reject(net, player, "remove", "not_owner");
			return;
		}
		activeServerPings.remove(payload.pingId());
		broadcastRemoval(player.server, net, payload.pingId(), target.dimension());
	}

	/**
	 * Players in other dimensions get no removal packet.
	 */
	private static void broadcastRemoval(MinecraftServer server, NetworkRegistrar net,
			UUID pingId, ResourceLocation dimension) {
		PingPackets.PingRemoveS2CPacket removal = new PingPackets.PingRemoveS2CPacket(pingId);
		for (ServerPlayer other : server.getPlayerList().getPlayers()) {
			if (other.level().dimension().location().equals(dimension))
				net.sendToPlayer(other, removal);
		}
	}

	/**
	 * A ping whose expiresAt equals now counts as expired.
	 */
	private static void purgeExpiredServerPings(long now) {
		activeServerPings.entrySet().removeIf(entry -> entry.getValue().expiresAt() <= now);
	}

	/**
	 * The last field tells the client whether it may edit the policy, using the same
	 * dedicated-server and permission-level-2 test as handleServerPolicyUpdate.
	 */
	private static void sendServerPolicy(ServerPlayer player, NetworkRegistrar net) {
		if (player == null)
			return;
		MetkiServerConfig policy = MetkiServerConfig.get();
		net.sendToPlayer(player, new PingPackets.ServerPolicyS2CPacket(policy.maxActivePingsPerPlayer,
				policy.maxActivePingsTotal, policy.pingRateLimit, policy.pingRateWindowMs,
				policy.minimumPlayersForLimits, policy.maxPingDistance, policy.maxDescriptionLength,
				policy.trackedPingLifetimeMs, policy.allowReactions, policy.reactionRateLimit,
				policy.reactionRateWindowMs, policy.maxReactionLength,
				player.server.isDedicatedServer() && player.hasPermissions(2)));
	}

	/**
	 * Edits are refused on non-dedicated servers and for players below permission level 2.
	 */
	private static void handleServerPolicyUpdate(PingPackets.ServerPolicyUpdateC2SPacket payload,
			ServerPlayer player, NetworkRegistrar net) {
		if (player == null || player.server == null)
			return;
		if (!player.server.isDedicatedServer() || !player.hasPermissions(2)) {
			reject(net, player, "server_policy", "not_server_operator");
			return;
		}
		MetkiServerConfig.update(payload.field(), payload.value());
		// After the update every online player receives the new policy, not only the editor.
		for (ServerPlayer onlinePlayer : player.server.getPlayerList().getPlayers())
			sendServerPolicy(onlinePlayer, net);
	}

	private static void reject(NetworkRegistrar net, ServerPlayer player, String action, String reason) {
		net.sendToPlayer(player, new PingPackets.ServerActionRejectedS2CPacket(action, reason));
	}

	private static boolean isFinite(double x, double y, double z) {
		return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
	}

	/**
	 * Limits apply only on dedicated servers with at least minimumPlayersForLimits online, e.g.
	 * with a minimum of 3 and two players online nothing is limited.
	 */
	private static boolean serverLimitsActive(MinecraftServer server,
			MetkiServerConfig policy) {
		return server.isDedicatedServer()
				&& server.getPlayerList().getPlayers().size() >= policy.minimumPlayersForLimits;
	}

	private static boolean isWithinDistance(ServerPlayer player, double x, double y, double z,
			int maxDistance) {
		double dx = player.getX() - x;
		double dy = player.getY() - y;
		double dz = player.getZ() - z;
		// Compares squared lengths to avoid a square root; the double cast keeps large maxDistance
		// values from overflowing int, e.g. 256 gives 65536.
		return dx * dx + dy * dy + dz * dz <= (double) maxDistance * maxDistance;
	}

	/**
	 * Sliding window: timestamps at or before now minus windowMs are dropped, then the request is
	 * refused if limit remain. With limit 3, window 1000 and requests at 0, 200 and 400, one at
	 * 900 is refused, while one at 1000 drops the 0 entry and is accepted.
	 */
	private static boolean allowRequest(Map<UUID, ArrayDeque<Long>> windows, UUID playerId, int limit,
			int windowMs, long now) {
		ArrayDeque<Long> requests = windows.computeIfAbsent(playerId, ignored -> new ArrayDeque<>());
		long cutoff = now - windowMs;
		while (!requests.isEmpty() && requests.peekFirst() <= cutoff)
			requests.removeFirst();
		if (requests.size() >= limit)
			return false;
		// Only accepted requests are recorded, so refused attempts do not extend the wait.
		requests.addLast(now);
		return true;
	}
}
