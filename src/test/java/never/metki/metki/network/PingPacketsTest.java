package never.metki.metki.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.UUID;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import never.metki.metki.PingType;

import org.junit.jupiter.api.Test;

/** The wire rules the codecs rest on: field order, the caps and the ordinals. */
class PingPacketsTest {
    private static PingPackets.PingS2CPacket ping(String description) {
        return new PingPackets.PingS2CPacket(UUID.randomUUID(), ResourceLocation.withDefaultNamespace("overworld"), 1, 2, 3,
                PingType.DANGER, ItemStack.EMPTY, -1, "Dev", description, null, 7000L, null);
    }

    @Test
    void pingDecodesAsEncoded() {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), null);
        PingPackets.PingS2CPacket sent = ping("Watch out");
        PingPackets.PingS2CPacket.CODEC.encode(buf, sent);
        assertEquals(sent, PingPackets.PingS2CPacket.CODEC.decode(buf));
    }

    @Test
    void unknownPingTypeFailsTheDecodeWhileAnUnknownObjectiveIsAbsent() {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), null);
        PingPackets.PingS2CPacket.CODEC.encode(buf, ping(""));
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        // The last two bytes are the objective's presence flag and, here, nothing else: add an
        // out-of-range ordinal after a true flag.
        byte[] withObjective = java.util.Arrays.copyOf(bytes, bytes.length + 1);
        withObjective[bytes.length - 1] = 1;
        withObjective[bytes.length] = 9;
        assertNull(PingPackets.PingS2CPacket.CODEC.decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(withObjective), null)).objectiveType());
        // The ping type's VarInt follows the 16-byte id, the dimension and three doubles.
        int typeAt = 16 + 1 + "minecraft:overworld".length() + 24;
        bytes[typeAt] = 7;
        assertThrows(IllegalArgumentException.class,
                () -> PingPackets.PingS2CPacket.CODEC.decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), null)));
    }
}
