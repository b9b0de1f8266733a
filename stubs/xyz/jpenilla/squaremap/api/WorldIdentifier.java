/** Stand-in for Squaremap's WorldIdentifier: a dimension id, namespace and value. */
package xyz.jpenilla.squaremap.api;

public record WorldIdentifier(String namespace, String value) {
    public static WorldIdentifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new WorldIdentifier("minecraft", id) : new WorldIdentifier(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + value;
    }
}
