/*
 * Registers a client-side Jade block component for AdvancementJarBlock that adds two tooltip lines
 * built by JarTooltipLines. The first line is the owner line, from the block entity's owner UUID
 * and name. The second is a progress line, from its progress snapshot and the noun for its jar
 * type.
 */
package com.lanvelor.completionist_jar_1_21_1;

import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade integration: adds the jar's owner line and progress line to the Jade tooltip of an
 * {@link AdvancementJarBlock}.
 */
@WailaPlugin
public class AdvancementJarJadePlugin implements IWailaPlugin {

    /**
     * Identifier Jade uses for this provider, returned by getUid.
     */
    private static final ResourceLocation UID =
        ResourceLocation.fromNamespaceAndPath("completionist_jar_1_21_1", "jade_jar");

    private static final IBlockComponentProvider JAR = new IBlockComponentProvider() {
        @Override
        public ResourceLocation getUid() {
            return UID;
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            // Adds nothing unless the accessor's block entity is an AdvancementJarBlockEntity;
            // otherwise the owner line is added first, then progress.
            if (!(accessor.getBlockEntity() instanceof AdvancementJarBlockEntity be)) {
                return;
            }
            tooltip.add(JarTooltipLines.ownerLine(be.getOwner(), be.getOwnerName()));

            ProgressSnapshot s = be.getProgress();
            tooltip.add(JarTooltipLines.progressLine(
                JarTooltipLines.typeNoun(be.getJarType()), s.completed(), s.total()));
        }
    };

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(JAR, AdvancementJarBlock.class);
    }
}
