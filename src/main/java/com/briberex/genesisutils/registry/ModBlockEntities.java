/*
 * Declares the block entity types of the mod and ties each one to the blocks that may carry it,
 * through a NeoForge deferred register under the genesisutils namespace. Each supplier runs only
 * when the block entity type registry is filled, which comes after blocks, so the ModBlocks
 * holders it reads are already set by then. register must be called with the mod event bus during
 * mod construction; until the registry event fires, every holder here is empty and calling get()
 * on it fails.
 */
package com.briberex.genesisutils.registry;

import com.briberex.genesisutils.crate.CrateBlockEntity;
import com.briberex.genesisutils.delivery.AutoDeliveryZoneBlockEntity;
import com.briberex.genesisutils.delivery.DeliveryMarkerBlockEntity;
import com.briberex.genesisutils.pit.CharcoalPitBlockEntity;
import com.briberex.genesisutils.zone.ZoneBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "genesisutils");

    /**
     * The blocks given to the builder are the only blocks that may hold this entity, and the game
     * treats a ZoneBlockEntity on any other block as invalid. The null passed to build is the data
     * fixer type, which is left empty here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ZoneBlockEntity>> ZONE_BLOCK_ENTITY = BLOCK_ENTITIES.register(
            "zone_block",
            () -> BlockEntityType.Builder.of(ZoneBlockEntity::new, ModBlocks.ZONE_BLOCK.get())
                    .build(null)
    );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DeliveryMarkerBlockEntity>> DELIVERY_MARKER_ENTITY = BLOCK_ENTITIES.register(
            "delivery_marker",
            () -> BlockEntityType.Builder.of(DeliveryMarkerBlockEntity::new, ModBlocks.DELIVERY_MARKER.get())
                    .build(null)
    );

    /**
     * One type serves all three transport variants, so a new variant block must also be added to
     * this list or its entity will not attach to it.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AutoDeliveryZoneBlockEntity>> AUTO_DELIVERY_ZONE = BLOCK_ENTITIES.register(
            "auto_delivery_zone",
            () -> BlockEntityType.Builder.of(
                            AutoDeliveryZoneBlockEntity::new,
                            ModBlocks.AUTO_DELIVERY_ZONE_AIR.get(),
                            ModBlocks.AUTO_DELIVERY_ZONE_SEA.get(),
                            ModBlocks.AUTO_DELIVERY_ZONE_LAND.get())
                    .build(null)
    );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CharcoalPitBlockEntity>> CHARCOAL_PIT = BLOCK_ENTITIES.register(
            "charcoal_pit",
            () -> BlockEntityType.Builder.of(
                            CharcoalPitBlockEntity::new,
                            ModBlocks.CHARCOAL_PIT_CONTROLLER.get())
                    .build(null)
    );

    /**
     * The three crate tiers likewise share one entity type, so tier differences cannot come from
     * the type itself.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrateBlockEntity>> CRATE = BLOCK_ENTITIES.register(
            "crate",
            () -> BlockEntityType.Builder.of(
                            CrateBlockEntity::new,
                            ModBlocks.CRATE_COMMON.get(),
                            ModBlocks.CRATE_RARE.get(),
                            ModBlocks.CRATE_LEGENDARY.get())
                    .build(null)
    );

    private ModBlockEntities() {}

    public static void register(IEventBus modBus) {
        BLOCK_ENTITIES.register(modBus);
    }
}
