/* Stand-in for NeoForge's physical side marker, written for this project's build. */
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
