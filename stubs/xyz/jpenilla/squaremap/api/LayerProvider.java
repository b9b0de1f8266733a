/** Stand-in for Squaremap's LayerProvider: a map layer. */
package xyz.jpenilla.squaremap.api;

public interface LayerProvider {
}
