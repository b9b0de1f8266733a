/*
 * Keeps a client-side copy of the server's name-tag rules and a per-player stance table, then
 * applies them each time another player's name tag is about to render. A sync payload replaces all
 * of this state, and logging out resets it. At render time the handler hides tags beyond the
 * distance limit, then hides them when line of sight is required and a block is in the way, and
 * otherwise recolors the tag text by stance. The fields are volatile or concurrent because the
 * sync handler and the render handler may run on different threads.
 */
package com.briberex.genesisutils.client;

import com.briberex.genesisutils.nation.NationStance;
import com.briberex.genesisutils.network.SyncNametagRelationsPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

/** Recolors player name tags by nation stance; hides them beyond the max distance or without eye-to-eye line of sight. */
public final class NametagClientHandler {
    /**
     * Starts false, so tags are left alone until the first sync turns the feature on.
     */
    private static volatile boolean enabled;
    private static volatile boolean requireLos = true;
    private static volatile float maxDistance = 48f;
    /**
     * Keyed by player UUID. Players with no entry render as NEUTRAL.
     */
    private static final Map<UUID, NationStance> STANCES = new ConcurrentHashMap<>();

    private NametagClientHandler() {
    }

    public static void applySync(SyncNametagRelationsPayload payload) {
        enabled = payload.enabled();
        requireLos = payload.requireLos();
        // The distance has a floor of 4 blocks: a synced 0 becomes 4, while 48 stays 48.
        maxDistance = Math.max(4f, payload.maxDistance());
        // The table is replaced rather than merged, so players left out of the new payload fall
        // back to neutral.
        STANCES.clear();
        for (SyncNametagRelationsPayload.Entry e : payload.entries()) {
            // Masking with 0xFF keeps the low 8 bits as a non-negative number (for example -1
            // becomes 255) before fromOrdinalSafe maps it to a stance.
            STANCES.put(e.playerId(), NationStance.fromOrdinalSafe(e.stanceOrdinal() & 0xFF));
        }
    }

    public static void clear() {
        enabled = false;
        STANCES.clear();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing on logout stops one server's stances and settings from carrying over to the
        // next connection.
        clear();
    }

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (!enabled) {
            return;
        }
        Entity entity = event.getEntity();
        // Only other players are affected; the local player's own tag is never changed.
        if (!(entity instanceof Player target) || entity instanceof LocalPlayer) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer viewer = mc.player;
        // With no local player, or a target in another dimension, the tag keeps its default
        // behavior.
        if (viewer == null || viewer.level() != target.level()) {
            return;
        }
        float max = maxDistance;
        double distSq = viewer.distanceToSqr(target);
        // Squared values are compared to avoid a square root. With max 48 the limit is 2304, so a
        // target 50 blocks away (2500) is hidden.
        if (distSq > (double) max * max) {
            event.setCanRender(TriState.FALSE);
            return;
        }
        // The raycast runs only for targets that already passed the distance check.
        if (requireLos && !hasLineOfSight(viewer, target, event.getPartialTick())) {
            event.setCanRender(TriState.FALSE);
            return;
        }
        NationStance stance = STANCES.getOrDefault(target.getUUID(), NationStance.NEUTRAL);
        // getString flattens the original name and drops its styling, so the whole tag is drawn in
        // a single stance color.
        String plain = event.getOriginalContent().getString();
        event.setContent(Component.literal(plain).withStyle(Style.EMPTY.withColor(stance.textColor())));
    }

    private static boolean hasLineOfSight(LocalPlayer viewer, Player target, float partialTick) {
        Vec3 from = viewer.getEyePosition(partialTick);
        Vec3 to = target.getEyePosition(partialTick);
        // Only block collision shapes can block sight here: fluids are ignored, and this clip does
        // not test entities.
        HitResult hit = viewer.level().clip(new ClipContext(
                from, to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                viewer));
        // A MISS result means no block lies between the two eye positions.
        return hit.getType() == HitResult.Type.MISS;
    }
}
