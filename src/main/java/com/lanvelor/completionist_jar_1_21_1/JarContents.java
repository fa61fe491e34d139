package com.lanvelor.completionist_jar_1_21_1;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * Stored snapshot of a jar's owner and progress, used as an item data component.
 *
 * <p>{@link #completed()} / {@link #total()} are the overall counts; {@link #tabs()} carries one
 * entry per progress tab and is empty when created through the advancement convenience
 * constructor.
 */
public record JarContents(
    UUID owner,
    String ownerName,
    JarType jarType,
    int completed,
    int total,
    List<ProgressSnapshot.Tab> tabs
) {
    /** Advancement-jar convenience — {@code jarType} defaults to {@link JarType#ADVANCEMENT} and
     *  there are no per-tab counts. */
    public JarContents(UUID owner, String ownerName, int completed, int total) {
        this(owner, ownerName, JarType.ADVANCEMENT, completed, total, List.of());
    }

    /**
     * The jar type is saved and sent as its string id, so changing an id changes how existing
     * stored items read.
     */
    private static final Codec<JarType> JAR_TYPE_CODEC =
        Codec.STRING.xmap(JarType::byId, JarType::id);
    private static final StreamCodec<ByteBuf, JarType> JAR_TYPE_STREAM_CODEC =
        ByteBufCodecs.STRING_UTF8.map(JarType::byId, JarType::id);

    /**
     * These field names are the saved format. Renaming one makes tabs already stored fail to
     * decode.
     */
    private static final Codec<ProgressSnapshot.Tab> TAB_CODEC = RecordCodecBuilder.create(inst -> inst.group(
        ResourceLocation.CODEC.fieldOf("id").forGetter(ProgressSnapshot.Tab::id),
        Codec.INT.fieldOf("completed").forGetter(ProgressSnapshot.Tab::completed),
        Codec.INT.fieldOf("total").forGetter(ProgressSnapshot.Tab::total)
    ).apply(inst, ProgressSnapshot.Tab::new));

    /**
     * Fields are written in this order and read back in the same order into the Tab constructor.
     */
    private static final StreamCodec<ByteBuf, ProgressSnapshot.Tab> TAB_STREAM_CODEC = StreamCodec.composite(
        ResourceLocation.STREAM_CODEC, ProgressSnapshot.Tab::id,
        ByteBufCodecs.VAR_INT, ProgressSnapshot.Tab::completed,
        ByteBufCodecs.VAR_INT, ProgressSnapshot.Tab::total,
        ProgressSnapshot.Tab::new
    );

    /**
     * Field order must match the canonical constructor, because JarContents::new receives the
     * values positionally. owner, owner_name, completed and total are required, so data lacking
     * any of them fails to decode.
     */
    public static final Codec<JarContents> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        UUIDUtil.CODEC.fieldOf("owner").forGetter(JarContents::owner),
        Codec.STRING.fieldOf("owner_name").forGetter(JarContents::ownerName),
        // Optional: a missing jar_type reads as an advancement jar, missing tabs as none.
        JAR_TYPE_CODEC.optionalFieldOf("jar_type", JarType.ADVANCEMENT).forGetter(JarContents::jarType),
        Codec.INT.fieldOf("completed").forGetter(JarContents::completed),
        Codec.INT.fieldOf("total").forGetter(JarContents::total),
        Codec.list(TAB_CODEC).optionalFieldOf("tabs", List.of()).forGetter(JarContents::tabs)
    ).apply(inst, JarContents::new));

    /**
     * Same field order as CODEC and the constructor. The jar type and tabs are always sent, so
     * both ends must encode the same sequence.
     */
    public static final StreamCodec<ByteBuf, JarContents> STREAM_CODEC = StreamCodec.composite(
        UUIDUtil.STREAM_CODEC, JarContents::owner,
        ByteBufCodecs.STRING_UTF8, JarContents::ownerName,
        JAR_TYPE_STREAM_CODEC, JarContents::jarType,
        ByteBufCodecs.VAR_INT, JarContents::completed,
        ByteBufCodecs.VAR_INT, JarContents::total,
        TAB_STREAM_CODEC.apply(ByteBufCodecs.list()), JarContents::tabs,
        JarContents::new
    );
}
