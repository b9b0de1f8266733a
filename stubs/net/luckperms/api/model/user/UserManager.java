/** Stand-in for LuckPerms' UserManager: users by UUID, seeded groups, new users in the default group. */
package net.luckperms.api.model.user;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.luckperms.api.node.types.InheritanceNode;
import standin.mods.Seed;

public final class UserManager {
    private final Map<UUID, User> users = new HashMap<>();

    public UserManager() {
        Seed.of("luckperms").getAsJsonObject("users").entrySet().forEach(e -> {
            User user = user(Seed.uuid(e.getKey()));
            for (JsonElement g : e.getValue().getAsJsonArray()) {
                user.nodes.add(InheritanceNode.builder(g.getAsString()).build());
            }
        });
    }

    private User user(UUID id) {
        return users.computeIfAbsent(id, User::new);
    }

    public synchronized CompletableFuture<User> loadUser(UUID id) {
        return CompletableFuture.completedFuture(user(id));
    }

    public synchronized User getUser(UUID id) {
        return users.get(id);
    }

    public CompletableFuture<Void> saveUser(User user) {
        // Nothing is written here, while LuckPerms saves the user to its storage before the future
        // completes.
        return CompletableFuture.completedFuture(null);
    }
}
