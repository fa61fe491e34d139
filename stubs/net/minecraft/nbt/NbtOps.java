// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtOps, written for this build; not the real game.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** {@link DynamicOps} over NBT tags. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        if (input instanceof StringTag string) {
            return DataResult.success(string.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        if (input instanceof NumericTag number) {
            return DataResult.success(number.getAsNumber());
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public Tag createIntArray(int[] values) {
        return new IntArrayTag(values.clone());
    }

    @Override
    public DataResult<int[]> getIntArray(Tag input) {
        if (input instanceof IntArrayTag array) {
            return DataResult.success(array.getAsIntArray().clone());
        }
        return DataResult.error(() -> "Not an int array: " + input);
    }

    /** The elements must all have one tag type, as in any list tag. */
    @Override
    public Tag createList(List<Tag> elements) {
        // Always a ListTag, so mixed element types throw from its type check; the game's version
        // makes an array tag for bytes, ints or longs and wraps mixed elements in compounds.
        ListTag list = new ListTag();
        list.addAll(elements);
        return list;
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        // Only a ListTag here; the game also reads array tags as lists.
        if (input instanceof ListTag list) {
            return DataResult.success(new ArrayList<>(list));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag compound = new CompoundTag();
        entries.forEach(compound::put);
        return compound;
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (input instanceof CompoundTag compound) {
            Map<String, Tag> entries = new LinkedHashMap<>();
            for (String key : compound.getAllKeys()) {
                entries.put(key, compound.get(key));
            }
            return DataResult.success(entries);
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
