// Stand-in for Minecraft 1.21.1; only what the mod and the host call.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Wraps a netty buffer with the game's wire helpers; the reads and writes go to the wrapped buffer. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    /**
     * The game's FriendlyByteBuf itself extends netty's ByteBuf, but this stub only wraps one, so
     * it cannot be passed where a ByteBuf is expected.
     */
    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readVarInt() {
        return VarInt.read(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(source, value);
        return this;
    }

    public String readUtf(int maxLength) {
        return Utf8String.read(source, maxLength);
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        Utf8String.write(source, s, maxLength);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf readBytes(byte[] dst) {
        source.readBytes(dst);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public int readInt() {
        return source.readInt();
    }

    public long readLong() {
        return source.readLong();
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }
}
