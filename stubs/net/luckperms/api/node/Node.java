/** Stand-in for LuckPerms' Node: a permission node known by its key, e.g. group.admin. */
package net.luckperms.api.node;

public interface Node {
    String getKey();
}
