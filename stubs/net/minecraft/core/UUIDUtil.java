// Stand-in for Minecraft 1.21.1's net.minecraft.core.UUIDUtil, written for this build; not the real game.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;

/** UUID formats: four ints (most significant first) in saved data, two longs on the wire. */
public final class UUIDUtil {
    public static final Codec<UUID> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, UUID input) {
            return DataResult.success(ops.createIntArray(uuidToIntArray(input)));
        }

        @Override
        public <T> DataResult<UUID> parse(DynamicOps<T> ops, T input) {
            // Parses only what ops.getIntArray accepts; the game's codec reads any int stream, so
            // with NbtOps a list of four number tags also parses there.
            return ops.getIntArray(input).flatMap(values -> values.length == 4
                    ? DataResult.success(uuidFromIntArray(values))
                    : DataResult.error(() -> "Expected 4 ints for a UUID, got " + values.length));
        }
    };

    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of((buffer, value) -> {
        buffer.writeLong(value.getMostSignificantBits());
        buffer.writeLong(value.getLeastSignificantBits());
    }, buffer -> new UUID(buffer.readLong(), buffer.readLong()));

    private UUIDUtil() {
    }

    public static int[] uuidToIntArray(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    public static UUID uuidFromIntArray(int[] values) {
        return new UUID((long) values[0] << 32 | values[1] & 0xFFFFFFFFL,
                (long) values[2] << 32 | values[3] & 0xFFFFFFFFL);
    }
}
