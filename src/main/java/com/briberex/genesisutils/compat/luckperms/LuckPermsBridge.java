/*
 * Reaches the LuckPerms API only through reflection, so the mod still runs when LuckPerms is
 * absent, and offers group listing plus per-player group add, remove and check. isAvailable looks
 * up the provider once and caches both the result and the API object, which the other public
 * methods read after calling it; resetCache clears both. Add and remove load the user, build an
 * inheritance node for the trimmed, lower-cased name, change the user's data and then save,
 * waiting on any returned future. Failures are caught and turned into false or an empty list.
 */
package com.briberex.genesisutils.compat.luckperms;

import com.briberex.genesisutils.GenesisUtilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.neoforged.fml.ModList;

public final class LuckPermsBridge {

	/**
	 * Null means not checked yet; the boxed type gives a third state so that a false result is
	 * cached too.
	 */
	private static Boolean available;
	/**
	 * Set only when isAvailable succeeds; the helpers read it with no null check, so they must run
	 * only after isAvailable returned true.
	 */
	private static Object api;

	private LuckPermsBridge() {}

	public static boolean isAvailable() {
		if (available != null) {
			return available;
		}
		// Checks the mod list before touching any LuckPerms class, so a missing mod yields false
		// without a class-loading failure.
		if (!ModList.get().isLoaded("luckperms")) {
			available = false;
			return false;
		}
		try {
			Class<?> provider = Class.forName("net.luckperms.api.LuckPermsProvider");
			api = provider.getMethod("get").invoke(null);
			available = api != null;
		} catch (Throwable t) {
			GenesisUtilities.LOGGER.debug("LuckPerms not ready: {}", t.toString());
			available = false;
			api = null;
		}
		return available;
	}

	/**
	 * Makes the next isAvailable call repeat the provider lookup instead of returning the cached
	 * result.
	 */
	public static void resetCache() {
		available = null;
		api = null;
	}

	public static List<String> listGroupNames() {
		List<String> names = new ArrayList<>();
		if (!isAvailable()) {
			return names;
		}
		try {
			Object groupManager = api.getClass().getMethod("getGroupManager").invoke(api);
			Collection<Object> loaded = (Collection<Object>) groupManager.getClass()
					.getMethod("getLoadedGroups").invoke(groupManager);
			for (Object group : loaded) {
				Object name = group.getClass().getMethod("getName").invoke(group);
				if (name != null) {
					names.add(name.toString());
				}
			}
			// Ignores case, so "admin", "Builder", "mod" keep that order.
			names.sort(String.CASE_INSENSITIVE_ORDER);
		} catch (Exception e) {
			GenesisUtilities.LOGGER.warn("Failed to list LuckPerms groups: {}", e.toString());
		}
		return names;
	}

	public static boolean addGroup(UUID playerId, String group) {
		// Null or blank input and an unavailable API all return false before any reflective call.
		if (!isAvailable() || playerId == null || group == null || group.isBlank()) {
			return false;
		}
		try {
			Object user = loadUser(playerId);
			if (user == null) {
				return false;
			}
			// " VIP " becomes "vip", the same form that hasGroup compares against.
			Object node = inheritanceNode(group.trim().toLowerCase());
			Object data = user.getClass().getMethod("data").invoke(user);
			// The method is looked up by the Node interface type so that it matches the declared
			// parameter type.
			data.getClass().getMethod("add", Class.forName("net.luckperms.api.node.Node")).invoke(data, node);
			// When saving returns a future it is joined first, so true is returned only after that
			// save completes.
			saveUser(user);
			return true;
		} catch (Exception e) {
			GenesisUtilities.LOGGER.warn("LuckPerms addGroup({}) failed for {}: {}", group, playerId, e.toString());
			return false;
		}
	}

	public static boolean removeGroup(UUID playerId, String group) {
		if (!isAvailable() || playerId == null || group == null || group.isBlank()) {
			return false;
		}
		try {
			Object user = loadUser(playerId);
			if (user == null) {
				return false;
			}
			Object node = inheritanceNode(group.trim().toLowerCase());
			Object data = user.getClass().getMethod("data").invoke(user);
			data.getClass().getMethod("remove", Class.forName("net.luckperms.api.node.Node")).invoke(data, node);
			saveUser(user);
			return true;
		} catch (Exception e) {
			GenesisUtilities.LOGGER.warn("LuckPerms removeGroup({}) failed for {}: {}", group, playerId, e.toString());
			return false;
		}
	}

	public static boolean hasGroup(UUID playerId, String group) {
		if (!isAvailable() || playerId == null || group == null || group.isBlank()) {
			return false;
		}
		try {
			Object user = loadUser(playerId);
			return user != null && nodeContainsGroup(user, group);
		} catch (Exception e) {
			// Unlike add and remove, a failure here is not logged.
			return false;
		}
	}

	private static boolean nodeContainsGroup(Object user, String group) throws Exception {
		Collection<Object> nodes = (Collection<Object>) user.getClass().getMethod("getNodes").invoke(user);
		// For "Staff " the key is "group.staff", matched against each node key ignoring case.
		String key = "group." + group.trim().toLowerCase();
		for (Object node : nodes) {
			Object nodeKey = node.getClass().getMethod("getKey").invoke(node);
			if (key.equalsIgnoreCase(String.valueOf(nodeKey))) {
				return true;
			}
		}
		return false;
	}

	// Blocks on the async load when a future is returned; otherwise tries the cached user, then loads again.
	private static Object loadUser(UUID playerId) throws Exception {
		Object userManager = api.getClass().getMethod("getUserManager").invoke(api);
		Object future = userManager.getClass().getMethod("loadUser", UUID.class).invoke(userManager, playerId);
		if (future instanceof CompletableFuture<?> cf) {
			// Blocks the calling thread; a failed load surfaces as an exception that the public
			// callers catch.
			return cf.join();
		}
		// Reached only when loadUser returned something other than a future.
		Object cached = userManager.getClass().getMethod("getUser", UUID.class).invoke(userManager, playerId);
		if (cached != null) {
			return cached;
		}
		Method load = userManager.getClass().getMethod("loadUser", UUID.class);
		Object result = load.invoke(userManager, playerId);
		if (result instanceof CompletableFuture<?> cf2) {
			return cf2.join();
		}
		return result;
	}

	private static void saveUser(Object user) throws Exception {
		Object userManager = api.getClass().getMethod("getUserManager").invoke(api);
		Object future = userManager.getClass().getMethod("saveUser",
				Class.forName("net.luckperms.api.model.user.User")).invoke(userManager, user);
		if (future instanceof CompletableFuture<?> cf) {
			cf.join();
		}
	}

	/**
	 * Callers pass an already normalized name, so no trimming or lower-casing happens here.
	 */
	private static Object inheritanceNode(String group) throws Exception {
		Class<?> inheritance = Class.forName("net.luckperms.api.node.types.InheritanceNode");
		Object builder = inheritance.getMethod("builder", String.class).invoke(null, group);
		return builder.getClass().getMethod("build").invoke(builder);
	}
}
