/** Stand-in for LuckPerms' LuckPermsProvider: hands out the one in-memory LuckPerms. */
package net.luckperms.api;

public final class LuckPermsProvider {
    private static final LuckPerms API = new LuckPerms();

    public static LuckPerms get() {
        return API;
    }
}
