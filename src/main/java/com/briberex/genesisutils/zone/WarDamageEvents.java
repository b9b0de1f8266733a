package com.briberex.genesisutils.zone;

import com.briberex.genesisutils.config.GenesisServerConfig;
import com.briberex.genesisutils.data.GenesisSavedData;
import com.briberex.genesisutils.discord.DiscordWarDamageNotifier;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Tracks war damage on APPROVED structures: block breaks and explosions inside a zone raise its
 * destroyed share, add a log line and go to the Discord war-damage notifier.
 */
public final class WarDamageEvents {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
            .withZone(ZoneId.systemDefault());

    private WarDamageEvents() {}

    /**
     * Lowest priority, so breaks cancelled by other handlers (such as zone block protection) never
     * reach here. The zone block itself is skipped: breaking it destroys the record instead.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || ZoneBlockProtection.isZoneBlock(event.getState())) {
            return;
        }
        Player player = event.getPlayer();
        // Machines break blocks through fake players; they count as damage but not as a player strike.
        ServerPlayer actor = player instanceof ServerPlayer sp && ZoneBlockProtection.isRealPlayer(sp) ? sp : null;
        String block = BuiltInRegistries.BLOCK.getKey(event.getState().getBlock()).toString();
        record(level, List.of(event.getPos()), player.getGameProfile().getName(), actor, "BREAK " + block);
    }

    /**
     * Lowest priority, so the list no longer holds the zone blocks that protection took out.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        List<BlockPos> blocks = event.getAffectedBlocks().stream()
                .filter(pos -> !level.getBlockState(pos).isAir())
                .toList();
        LivingEntity source = event.getExplosion().getIndirectSourceEntity();
        record(level, blocks, source == null ? "Explosion" : source.getName().getString(), null, "EXPLOSION");
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        DiscordWarDamageNotifier.tick(event.getServer());
    }

    /**
     * One hit may touch several overlapping zones; each gets its own damage, log line and notice.
     */
    private static void record(ServerLevel level, List<BlockPos> blocks, String actorName,
                               ServerPlayer actorPlayer, String action) {
        if (!GenesisServerConfig.WAR_DAMAGE_ENABLED.get() || blocks.isEmpty()) {
            return;
        }
        MinecraftServer server = level.getServer();
        GenesisSavedData data = GenesisSavedData.get(server);
        String dimension = level.dimension().location().toString();
        for (StructureRecord record : data.all()) {
            if (record.getStatus() != StructureStatus.APPROVED) continue;
            List<BlockPos> hit = blocks.stream().filter(pos -> record.contains(dimension, pos)).toList();
            if (hit.isEmpty()) continue;
            DamageCategory previous = record.damageCategory();
            record.addDamage(hit);
            BlockPos sample = hit.getFirst();
            record.addDamageLog(TIME.format(Instant.now()) + " · " + actorName + " · " + action
                    + " · " + hit.size() + " blk at " + sample.getX() + ", " + sample.getY() + ", " + sample.getZ()
                    + " · " + record.destroyedPercentLabel() + " " + record.damageCategory().displayName(),
                    GenesisServerConfig.WAR_DAMAGE_MAX_ENTRIES.get());
            data.markDirty();
            DiscordWarDamageNotifier.onDamage(server, record, previous, actorName, actorPlayer, action, hit.size(), sample);
        }
    }
}
