/** Stand-in for Squaremap's Key: a string key of a layer, icon or marker. */
package xyz.jpenilla.squaremap.api;

public record Key(String getKey) {
    public static Key of(String key) {
        return new Key(key);
    }
}
