/** Stand-in for a LuckPerms User: its nodes (group memberships), changed through data(). */
package net.luckperms.api.model.user;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.types.InheritanceNode;

public final class User {
    private final UUID id;
    final Set<Node> nodes = new LinkedHashSet<>();

    User(UUID id) {
        this.id = id;
        nodes.add(InheritanceNode.builder("default").build());
    }

    public NodeMap data() {
        return new NodeMap(id, nodes);
    }

    public Collection<Node> getNodes() {
        return List.copyOf(nodes);
    }
}
