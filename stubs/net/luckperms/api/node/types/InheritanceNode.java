/** Stand-in for LuckPerms' InheritanceNode: membership of a group, key "group.NAME". */
package net.luckperms.api.node.types;

import net.luckperms.api.node.Node;

public final class InheritanceNode implements Node {
    private final String group;

    private InheritanceNode(String group) {
        this.group = group;
    }

    public static Builder builder(String group) {
        return new Builder(group);
    }

    @Override
    public String getKey() {
        return "group." + group;
    }

    @Override
    public boolean equals(Object o) {
        // Nodes are equal by key alone, while LuckPerms' node equality also weighs value, expiry
        // and contexts.
        return o instanceof Node n && getKey().equals(n.getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    public static final class Builder {
        private final String group;

        Builder(String group) {
            this.group = group;
        }

        public InheritanceNode build() {
            return new InheritanceNode(group);
        }
    }
}
