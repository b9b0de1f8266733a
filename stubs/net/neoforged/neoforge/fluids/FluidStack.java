/** Stand-in for NeoForge's FluidStack: named only by a mixin signature, so it carries nothing. */
package net.neoforged.neoforge.fluids;

public class FluidStack {
}
