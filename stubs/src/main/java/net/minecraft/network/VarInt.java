// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Variable-length ints: 7 bits a byte, high bit set while more follow; at most 5 bytes. */
public class VarInt {
    public static int read(ByteBuf buf) {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << (i * 7);
            if ((b & 0x80) == 0)
                return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }
}
