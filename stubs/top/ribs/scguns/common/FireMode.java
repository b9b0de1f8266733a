/** Stand-in for Scorched Guns' fire modes, each with its id. */
package top.ribs.scguns.common;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public enum FireMode {
    SEMI_AUTO,
    AUTOMATIC;

    public ResourceLocation id() {
        return ResourceLocation.fromNamespaceAndPath("scguns", name().toLowerCase(Locale.ROOT));
    }
}
