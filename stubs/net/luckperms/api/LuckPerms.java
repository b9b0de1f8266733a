/** Stand-in for the LuckPerms API: groups and users kept in memory, seeded from standin/mods/seed.json. */
package net.luckperms.api;

import java.util.LinkedHashSet;
import java.util.Set;

import net.luckperms.api.model.user.UserManager;
import standin.mods.Seed;

public final class LuckPerms {
    private final GroupManager groupManager = new GroupManager();
    private final UserManager userManager = new UserManager();

    LuckPerms() {}

    public GroupManager getGroupManager() {
        return groupManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public static final class GroupManager {
        private final Set<Group> groups = new LinkedHashSet<>();

        /**
         * Groups come only from the seed file and none can be created here, unlike LuckPerms'
         * GroupManager, which loads and creates groups through its storage.
         */
        GroupManager() {
            Seed.of("luckperms").getAsJsonArray("groups").forEach(g -> groups.add(new Group(g.getAsString())));
        }

        public Set<Group> getLoadedGroups() {
            return Set.copyOf(groups);
        }
    }

    public static final class Group {
        private final String name;

        Group(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
