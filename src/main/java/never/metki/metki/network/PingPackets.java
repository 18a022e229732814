/*
 * Defines the messages a ping-marker feature sends between client and server. There are ten
 * payload records, each with a type id under the "metki" namespace and a hand-written stream
 * codec, and registerCommon hands every type and codec pair to a caller-supplied registrar as
 * client-to-server or server-to-client. The buffer carries no field tags, so each decode must read
 * fields in exactly the order its encode writes them. Shared private helpers write nullable values
 * as a boolean presence flag followed by the value, and write enums as varint ordinals, so both
 * sides need the same enum declaration order.
 */
package never.metki.metki.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import never.metki.metki.MetkiServerConfig;
import never.metki.metki.ObjectiveType;
import never.metki.metki.PingType;

public class PingPackets {
    /**
     * Length cap for ping descriptions, used on both the write and the read side; a longer string
     * makes writeUtf or readUtf fail rather than being cut short.
     */
    private static final int MAX_WIRE_DESCRIPTION_LENGTH = 1024;

    /**
     * registerCommon only calls these two methods, so whatever implements this interface decides
     * how each type and codec pair is bound to its direction.
     */
    public interface PacketRegistrar {
        <T extends CustomPacketPayload> void registerC2S(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec);
        <T extends CustomPacketPayload> void registerS2C(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec);
    }

    /**
     * Registers five client-to-server and five server-to-client payloads; a new payload record is
     * not sent or received until it gets a line here with the right direction.
     */
    public static void registerCommon(PacketRegistrar registrar) {
        registrar.registerC2S(PingC2SPacket.TYPE, PingC2SPacket.CODEC);
        registrar.registerS2C(PingS2CPacket.TYPE, PingS2CPacket.CODEC);
        registrar.registerC2S(PingReactionC2SPacket.TYPE, PingReactionC2SPacket.CODEC);
        registrar.registerS2C(PingReactionS2CPacket.TYPE, PingReactionS2CPacket.CODEC);
        registrar.registerC2S(PingRemoveC2SPacket.TYPE, PingRemoveC2SPacket.CODEC);
        registrar.registerS2C(PingRemoveS2CPacket.TYPE, PingRemoveS2CPacket.CODEC);
        registrar.registerC2S(ServerPolicyRequestC2SPacket.TYPE, ServerPolicyRequestC2SPacket.CODEC);
        registrar.registerC2S(ServerPolicyUpdateC2SPacket.TYPE, ServerPolicyUpdateC2SPacket.CODEC);
        registrar.registerS2C(ServerPolicyS2CPacket.TYPE, ServerPolicyS2CPacket.CODEC);
        registrar.registerS2C(ServerActionRejectedS2CPacket.TYPE, ServerActionRejectedS2CPacket.CODEC);
    }

    /**
     * Ping request from the client; sableBlockPos may be null and travels behind a presence flag,
     * and itemStack may be empty.
     */
    public record PingC2SPacket(double x, double y, double z, PingType pingType, ItemStack itemStack, int entityId, String description, BlockPos sableBlockPos) implements CustomPacketPayload {
        /**
         * The id metki:ping_c2s is what the channel matches on, so both sides must register the
         * same TYPE with this CODEC.
         */
        public static final CustomPacketPayload.Type<PingC2SPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("metki", "ping_c2s"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PingC2SPacket> CODEC = new StreamCodec<>() {
            @Override
            public PingC2SPacket decode(RegistryFriendlyByteBuf buf) {
                double x = buf.readDouble();
                double y = buf.readDouble();
                double z = buf.readDouble();
                // A ping-type ordinal outside the enum's range throws, so a malformed packet fails
                // to decode instead of yielding a bad ping.
                PingType pingType = PingPackets.readPingType(buf);
                // The optional codec accepts an empty stack, so pings with no item still
                // round-trip.
                ItemStack itemStack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                int entityId = buf.readInt();
                String desc = buf.readUtf(MAX_WIRE_DESCRIPTION_LENGTH);
                BlockPos blockPos = PingPackets.readOptionalBlockPos(buf);
                return new PingC2SPacket(x, y, z, pingType, itemStack, entityId, desc, blockPos);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, PingC2SPacket val) {
                buf.writeDouble(val.x());
                buf.writeDouble(val.y());
                buf.writeDouble(val.z());
                // The ping type travels as its ordinal, so reordering PingType constants changes
                // what an older peer reads.
                buf.writeVarInt(val.pingType().ordinal());
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, val.itemStack());
                buf.writeInt(val.entityId());
                // Fails with an encoding error if the description exceeds 1024 characters, so
                // callers have to keep it within the cap.
                buf.writeUtf(val.description(), MAX_WIRE_DESCRIPTION_LENGTH);
                PingPackets.writeOptionalBlockPos(buf, val.sableBlockPos());
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Server form of a ping: adds the id, dimension, author, lifetime and optional objective type
     * to the client fields, in the order the codec reads and writes them.
     */
    public record PingS2CPacket(UUID pingId, ResourceLocation dimension, double x, double y, double z, PingType pingType, ItemStack itemStack, int entityId, String author, String description, BlockPos sableBlockPos, long lifetimeMs, ObjectiveType objectiveType) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PingS2CPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("metki", "ping_s2c"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PingS2CPacket> CODEC = new StreamCodec<>() {
            @Override
            public PingS2CPacket decode(RegistryFriendlyByteBuf buf) {
                UUID pingId = UUIDUtil.STREAM_CODEC.decode(buf);
                ResourceLocation dimension = ResourceLocation.STREAM_CODEC.decode(buf);
                double x = buf.readDouble();
                double y = buf.readDouble();
                double z = buf.readDouble();
                PingType pingType = PingPackets.readPingType(buf);
                ItemStack itemStack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                int entityId = buf.readInt();
                // Author name is capped at 64 characters here and in encode; a longer name fails
                // the write.
                String author = buf.readUtf(64);
                String description = buf.readUtf(MAX_WIRE_DESCRIPTION_LENGTH);
                BlockPos sableBlockPos = PingPackets.readOptionalBlockPos(buf);
                // Lifetime is a full eight-byte long, unlike the policy packet, which sends
                // trackedPingLifetimeMs as a varint.
                long lifetimeMs = buf.readLong();
                // Unlike the ping type, an unknown objective ordinal turns into null here instead
                // of throwing.
                ObjectiveType objectiveType = PingPackets.readOptionalObjectiveType(buf);
                return new PingS2CPacket(pingId, dimension, x, y, z, pingType, itemStack, entityId, author, description, sableBlockPos, lifetimeMs, objectiveType);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, PingS2CPacket val) {
                UUIDUtil.STREAM_CODEC.encode(buf, val.pingId());
                ResourceLocation.STREAM_CODEC.encode(buf, val.dimension());
                buf.writeDouble(val.x());
                buf.writeDouble(val.y());
                buf.writeDouble(val.z());
                buf.writeVarInt(val.pingType().ordinal());
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, val.itemStack());
                buf.writeInt(val.entityId());
                buf.writeUtf(val.author(), 64);
                buf.writeUtf(val.description(), MAX_WIRE_DESCRIPTION_LENGTH);
                PingPackets.writeOptionalBlockPos(buf, val.sableBlockPos());
                buf.writeLong(val.lifetimeMs());
                PingPackets.writeOptionalObjectiveType(buf, val.objectiveType());
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * readVarInt can yield negative numbers, so both bounds are checked; if PingType had three
     * constants, an index of 3 or -1 would throw IllegalArgumentException.
     */
    private static PingType readPingType(RegistryFriendlyByteBuf buf) {
        int index = buf.readVarInt();
        PingType[] values = PingType.values();
        if (index < 0 || index >= values.length) {
            throw new IllegalArgumentException("Unknown ping type index: " + index);
        }
        return values[index];
    }

    private static BlockPos readOptionalBlockPos(RegistryFriendlyByteBuf buf) {
        // Reads the presence flag first: true means a BlockPos follows, false means nothing
        // follows and null is returned.
        return buf.readBoolean() ? BlockPos.STREAM_CODEC.decode(buf) : null;
    }

    private static void writeOptionalBlockPos(RegistryFriendlyByteBuf buf, BlockPos pos) {
        // The flag must come before the position to mirror readOptionalBlockPos; a null position
        // writes only the false flag.
        buf.writeBoolean(pos != null);
        if (pos != null) {
            BlockPos.STREAM_CODEC.encode(buf, pos);
        }
    }

    /**
     * Returns null both when the flag is false and when the ordinal is out of range, so callers
     * cannot tell a missing objective from an unknown one.
     */
    private static ObjectiveType readOptionalObjectiveType(RegistryFriendlyByteBuf buf) {
        if (!buf.readBoolean()) {
            return null;
        }
        int ordinal = buf.readVarInt();
        ObjectiveType[] values = ObjectiveType.values();
        // For example, with four ObjectiveType constants, ordinal 2 picks the third constant,
        // while 4 or -1 gives null.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }

    private static void writeOptionalObjectiveType(RegistryFriendlyByteBuf buf, ObjectiveType objectiveType) {
        buf.writeBoolean(objectiveType != null);
        if (objectiveType != null) {
            // Only the ordinal goes on the wire, so both sides need the same ObjectiveType
            // declaration order.
            buf.writeVarInt(objectiveType.ordinal());
        }
    }

    /**
     * Client reaction to a ping, naming it by id; the response is capped at 64 characters on both
     * sides.
     */
    public record PingReactionC2SPacket(UUID pingId, String response) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PingReactionC2SPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("metki", "ping_reaction_c2s"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PingReactionC2SPacket> CODEC = new StreamCodec<>() {
            @Override
            public PingReactionC2SPacket decode(RegistryFriendlyByteBuf buf) {
                return new PingReactionC2SPacket(UUIDUtil.STREAM_CODEC.decode(buf), buf.readUtf(64));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, PingReactionC2SPacket value) {
                UUIDUtil.STREAM_CODEC.encode(buf, value.pingId());
                buf.writeUtf(value.response(), 64);
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Server relay of a reaction, adding the reacting author; both strings share the 64-character
     * cap.
     */
    public record PingReactionS2CPacket(UUID pingId, String author, String response) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PingReactionS2CPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("metki", "ping_reaction_s2c"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PingReactionS2CPacket> CODEC = new StreamCodec<>() {
            @Override
            public PingReactionS2CPacket decode(RegistryFriendlyByteBuf buf) {
                // Java evaluates arguments left to right, so the reads happen as pingId, author,
                // response, which matches the encode order below.
                return new PingReactionS2CPacket(UUIDUtil.STREAM_CODEC.decode(buf), buf.readUtf(64), buf.readUtf(64));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, PingReactionS2CPacket value) {
                UUIDUtil.STREAM_CODEC.encode(buf, value.pingId());
                buf.writeUtf(value.author(), 64);
                buf.writeUtf(value.response(), 64);
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Removal request that names only the ping id.
     */
    public record PingRemoveC2SPacket(UUID pingId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PingRemoveC2SPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("metki", "ping_remove_c2s"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PingRemoveC2SPacket> CODEC = new StreamCodec<>() {
            @Override
            public PingRemoveC2SPacket decode(RegistryFriendlyByteBuf buf) {
                return new PingRemoveC2SPacket(UUIDUtil.STREAM_CODEC.decode(buf));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, PingRemoveC2SPacket value) {
                UUIDUtil.STREAM_CODEC.encode(buf, value.pingId());
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Removal notice sent by the server, again carrying only the ping id.
     */
    public record PingRemoveS2CPacket(UUID pingId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PingRemoveS2CPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("metki", "ping_remove_s2c"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PingRemoveS2CPacket> CODEC = new StreamCodec<>() {
            @Override
            public PingRemoveS2CPacket decode(RegistryFriendlyByteBuf buf) {
                return new PingRemoveS2CPacket(UUIDUtil.STREAM_CODEC.decode(buf));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, PingRemoveS2CPacket value) {
                UUIDUtil.STREAM_CODEC.encode(buf, value.pingId());
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries no data: the type id alone tells the server that policy is being requested.
     */
    public record ServerPolicyRequestC2SPacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ServerPolicyRequestC2SPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("metki", "server_policy_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerPolicyRequestC2SPacket> CODEC = new StreamCodec<>() {
            @Override
            public ServerPolicyRequestC2SPacket decode(RegistryFriendlyByteBuf buf) {
                return new ServerPolicyRequestC2SPacket();
            }

            // Writes nothing, matching decode, which builds a new instance without reading from
            // the buffer.
            @Override
            public void encode(RegistryFriendlyByteBuf buf, ServerPolicyRequestC2SPacket value) {
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Policy snapshot of eleven ints and two booleans; varints keep small non-negative values
     * short, while a negative value takes five bytes.
     */
    public record ServerPolicyS2CPacket(int maxActivePingsPerPlayer, int maxActivePingsTotal, int pingRateLimit, int pingRateWindowMs, int minimumPlayersForLimits, int maxPingDistance, int maxDescriptionLength, int trackedPingLifetimeMs, boolean allowReactions, int reactionRateLimit, int reactionRateWindowMs, int maxReactionLength, boolean canEditServerPolicy) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ServerPolicyS2CPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("metki", "server_policy"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerPolicyS2CPacket> CODEC = new StreamCodec<>() {
            @Override
            public ServerPolicyS2CPacket decode(RegistryFriendlyByteBuf buf) {
                // Arguments are evaluated left to right, so the reads follow the constructor
                // parameter order; the booleans sit ninth and last, so inserting a field means
                // editing this line and encode in step.
                return new ServerPolicyS2CPacket(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ServerPolicyS2CPacket value) {
                buf.writeVarInt(value.maxActivePingsPerPlayer());
                buf.writeVarInt(value.maxActivePingsTotal());
                buf.writeVarInt(value.pingRateLimit());
                buf.writeVarInt(value.pingRateWindowMs());
                buf.writeVarInt(value.minimumPlayersForLimits());
                buf.writeVarInt(value.maxPingDistance());
                buf.writeVarInt(value.maxDescriptionLength());
                buf.writeVarInt(value.trackedPingLifetimeMs());
                buf.writeBoolean(value.allowReactions());
                buf.writeVarInt(value.reactionRateLimit());
                buf.writeVarInt(value.reactionRateWindowMs());
                buf.writeVarInt(value.maxReactionLength());
                buf.writeBoolean(value.canEditServerPolicy());
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Client request to set one policy field to an int value.
     */
    public record ServerPolicyUpdateC2SPacket(MetkiServerConfig.BasicField field, int value) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ServerPolicyUpdateC2SPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("metki", "server_policy_update"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerPolicyUpdateC2SPacket> CODEC = new StreamCodec<>() {
            @Override
            public ServerPolicyUpdateC2SPacket decode(RegistryFriendlyByteBuf buf) {
                // Encode writes the field's ordinal while decode resolves it through
                // BasicField.fromWireId, so that method's numbering must agree with the enum's
                // declaration order.
                return new ServerPolicyUpdateC2SPacket(MetkiServerConfig.BasicField.fromWireId(buf.readVarInt()), buf.readVarInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ServerPolicyUpdateC2SPacket value) {
                // The field is sent as its ordinal, followed by the raw value as a varint.
                buf.writeVarInt(value.field().ordinal());
                buf.writeVarInt(value.value());
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Rejection notice with an action of up to 16 characters and a reason of up to 32.
     */
    public record ServerActionRejectedS2CPacket(String action, String reason) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ServerActionRejectedS2CPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("metki", "server_action_rejected"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerActionRejectedS2CPacket> CODEC = new StreamCodec<>() {
            @Override
            public ServerActionRejectedS2CPacket decode(RegistryFriendlyByteBuf buf) {
                // The read caps match the write caps, so anything encode accepts also decodes; a
                // longer string fails on the write side first.
                return new ServerActionRejectedS2CPacket(buf.readUtf(16), buf.readUtf(32));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ServerActionRejectedS2CPacket value) {
                buf.writeUtf(value.action(), 16);
                buf.writeUtf(value.reason(), 32);
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
