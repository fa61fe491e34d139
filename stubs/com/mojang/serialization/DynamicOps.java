// Stand-in for Mojang's codec library (com.mojang.serialization.DynamicOps), written for this build; not the real library.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** Builds and reads one tree format (NBT tags, JSON elements) for codecs. */
public interface DynamicOps<T> {
    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createInt(int value);

    DataResult<Number> getNumberValue(T input);

    T createIntArray(int[] values);

    DataResult<int[]> getIntArray(T input);

    T createList(List<T> elements);

    DataResult<List<T>> getList(T input);

    T createMap(Map<String, T> entries);

    DataResult<Map<String, T>> getMap(T input);
}
