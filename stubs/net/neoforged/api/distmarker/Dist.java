// Stand-in for NeoForge 21.1's Dist, written for this build from the mod's calls; not the real NeoForge.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
