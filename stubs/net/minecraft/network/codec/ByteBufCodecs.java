// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.ByteBufCodecs, written for this build; not the real game.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Stream codecs over Netty buffers. */
public final class ByteBufCodecs {
    /** Longest string, in UTF-16 units, that may be written. */
    private static final int MAX_STRING_LENGTH = 32767;

    /** An int in 1 to 5 bytes, 7 bits each, low bits first; the high bit marks "more follows". */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT =
            StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);

    /** A var-int byte count, then the string's UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buffer, value) -> {
        if (value.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String too long: " + value.length() + " > " + MAX_STRING_LENGTH);
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }, buffer -> {
        int length = readVarInt(buffer);
        if (length < 0 || length > MAX_STRING_LENGTH * 3 || length > buffer.readableBytes()) {
            throw new IllegalStateException("Bad string length: " + length);
        }
        byte[] bytes = new byte[length];
        buffer.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });

    private ByteBufCodecs() {
    }

    /** A var-int element count, then each element. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> StreamCodec.of((buffer, values) -> {
            writeVarInt(buffer, values.size());
            for (V value : values) {
                element.encode(buffer, value);
            }
        }, buffer -> {
            int count = readVarInt(buffer);
            if (count < 0) {
                throw new IllegalStateException("Bad list size: " + count);
            }
            List<V> values = new ArrayList<>(Math.min(count, 65536));
            for (int i = 0; i < count; i++) {
                values.add(element.decode(buffer));
            }
            return values;
        });
    }

    private static void writeVarInt(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }

    private static int readVarInt(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }
}
