package net.minecraft.network;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/** Stand-in: a growable byte buffer with the game's encodings (VarInt, UUID as two longs). */
public class FriendlyByteBuf {
    /**
     * The game's class wraps a Netty ByteBuf, but a plain growable array stands in for it here.
     * Both read and write multi-byte values big-endian.
     */
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private ByteBuffer writeSlot(int size) {
        if (writerIndex + size > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + size));
        }
        ByteBuffer slot = ByteBuffer.wrap(bytes, writerIndex, size);
        writerIndex += size;
        return slot;
    }

    private ByteBuffer readSlot(int size) {
        if (readerIndex + size > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + size + ") exceeds writerIndex(" + writerIndex + ")");
        }
        ByteBuffer slot = ByteBuffer.wrap(bytes, readerIndex, size);
        readerIndex += size;
        return slot;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public FriendlyByteBuf writeByte(int value) {
        writeSlot(1).put((byte) value);
        return this;
    }

    public byte readByte() {
        return readSlot(1).get();
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new RuntimeException("VarInt too big");
            }
            byte next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeInt(int value) {
        writeSlot(4).putInt(value);
        return this;
    }

    public int readInt() {
        return readSlot(4).getInt();
    }

    public FriendlyByteBuf writeLong(long value) {
        writeSlot(8).putLong(value);
        return this;
    }

    public long readLong() {
        return readSlot(8).getLong();
    }

    public FriendlyByteBuf writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public FriendlyByteBuf writeUUID(UUID value) {
        writeLong(value.getMostSignificantBits());
        return writeLong(value.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }
}
