/*
 * Registers the jar_contents data component type for JarContents values. The persistent codec
 * saves the value with whatever holds it, and the stream codec sends it to clients. The type
 * exists only once the COMPONENTS register has fired.
 */
package com.lanvelor.completionist_jar_1_21_1;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModComponents {
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "completionist_jar_1_21_1");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<JarContents>> JAR_CONTENTS =
            COMPONENTS.register("jar_contents", () -> DataComponentType.<JarContents>builder()
                    .persistent(JarContents.CODEC)
                    .networkSynchronized(JarContents.STREAM_CODEC)
                    .build());

    private ModComponents() {
    }
}
