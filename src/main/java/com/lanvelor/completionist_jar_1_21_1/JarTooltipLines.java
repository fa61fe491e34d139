package com.lanvelor.completionist_jar_1_21_1;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** The player-facing tooltip lines shared by the jar tooltips. */
public final class JarTooltipLines {
    private JarTooltipLines() {
    }

    /** Owner's name if known, otherwise the raw uuid; a separate line for unowned jars. */
    public static Component ownerLine(@Nullable UUID owner, @Nullable String ownerName) {
        // A null owner gives the unowned key. If the name is unknown, the uuid string is shown
        // instead.
        return owner == null
                ? Component.translatable("advancement_jar.jade.unowned")
                : Component.translatable("advancement_jar.jade.owner",
                        ownerName != null ? ownerName : owner.toString());
    }

    /** Completed, total and percent (one decimal place) for the given type noun. */
    public static Component progressLine(String typeNoun, int completed, int total) {
        // For example, the key is advancement_jar.jade.progress.advancements for advancement jars.
        return Component.translatable("advancement_jar.jade.progress." + typeNoun,
                completed, total, percentString(completed, total));
    }

    /** The plural noun for a jar type, used in translation keys. */
    public static String typeNoun(JarType type) {
        // The switch covers every JarType. A new type needs a case here and matching translation
        // keys.
        return switch (type) {
            case ADVANCEMENT -> "advancements";
            case QUEST -> "quests";
        };
    }

    /** Percent rounded to one decimal place (0 with nothing to complete). */
    public static double percentOneDecimal(long completed, long total) {
        // This rounds, unlike ProgressSnapshot.percent, which truncates. For 2/3 it gives
        // round(666.67) = 667, then 66.7, where the marble percent is 66.
        return total <= 0 ? 0.0D : Math.round(completed * 1000.0D / total) / 10.0D;
    }

    /**
     * The one-decimal figure as a string. {@code Locale.ROOT} pins the decimal separator
     * regardless of the JVM default locale.
     */
    public static String percentString(long completed, long total) {
        return String.format(Locale.ROOT, "%.1f", percentOneDecimal(completed, total));
    }
}
