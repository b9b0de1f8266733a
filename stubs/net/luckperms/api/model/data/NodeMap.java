/** Stand-in for LuckPerms' NodeMap: adds and removes a user's nodes and prints each change. */
package net.luckperms.api.model.data;

import java.util.Set;
import java.util.UUID;

import net.luckperms.api.node.Node;
import standin.mods.Seed;

public final class NodeMap {
    private final UUID user;
    private final Set<Node> nodes;

    public NodeMap(UUID user, Set<Node> nodes) {
        this.user = user;
        this.nodes = nodes;
    }

    /**
     * Returns a boolean and prints the change, where LuckPerms returns a DataMutateResult.
     */
    public boolean add(Node node) {
        return print(nodes.add(node), "+", node);
    }

    public boolean remove(Node node) {
        return print(nodes.remove(node), "-", node);
    }

    private boolean print(boolean changed, String sign, Node node) {
        if (changed) System.out.println("[luckperms] " + Seed.name(user) + " " + sign + node.getKey());
        return changed;
    }
}
