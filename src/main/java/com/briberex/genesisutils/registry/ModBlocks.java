/*
 * Creates every block of the mod with its physical properties and registers it under the
 * genesisutils namespace through a deferred register, so each block object is built only when the
 * block registry event fires. Two private helpers share one property set per block family: the
 * three auto delivery zone blocks differ only in map colour and transport mode, and the three
 * crates only in colour and tier. The item and block entity registers read these holders inside
 * their own suppliers, which is why register must run on the mod bus before those registries are
 * filled.
 */
package com.briberex.genesisutils.registry;

import com.briberex.genesisutils.crate.CrateBlock;
import com.briberex.genesisutils.crate.CrateTier;
import com.briberex.genesisutils.delivery.AutoDeliveryZoneBlock;
import com.briberex.genesisutils.delivery.DeliveryMarkerBlock;
import com.briberex.genesisutils.delivery.DeliveryTransportMode;
import com.briberex.genesisutils.pit.CharcoalPitBlock;
import com.briberex.genesisutils.pit.PyrolysisBrickBlock;
import com.briberex.genesisutils.zone.ZoneBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("genesisutils");

    /**
     * A hardness of -1 makes the block unbreakable in survival play, a resistance of 3,600,000
     * keeps explosions from destroying it, and PushReaction.BLOCK stops pistons from moving it, so
     * a placed zone block stays where it was put.
     */
    public static final DeferredBlock<ZoneBlock> ZONE_BLOCK = BLOCKS.register(
            "zone_block",
            () -> new ZoneBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN)
                    .strength(-1.0F, 3_600_000.0F)
                    .sound(SoundType.METAL)
                    .pushReaction(PushReaction.BLOCK))
    );

    /**
     * Uses the same unbreakable, immovable settings as the zone block and differs only in map
     * colour.
     */
    public static final DeferredBlock<DeliveryMarkerBlock> DELIVERY_MARKER = BLOCKS.register(
            "delivery_marker",
            () -> new DeliveryMarkerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(-1.0F, 3_600_000.0F)
                    .sound(SoundType.METAL)
                    .pushReaction(PushReaction.BLOCK))
    );

    /**
     * Unlike the zone and marker blocks these can be mined, with hardness 2.5, yet they keep the
     * high explosion resistance and piston immunity. A new Properties object is built on each
     * call, so the three variants never share one instance.
     */
    private static BlockBehaviour.Properties autoZoneProps(MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(2.5F, 3_600_000.0F)
                .sound(SoundType.METAL)
                .pushReaction(PushReaction.BLOCK);
    }

    public static final DeferredBlock<AutoDeliveryZoneBlock> AUTO_DELIVERY_ZONE_AIR = BLOCKS.register(
            "auto_delivery_zone_air",
            () -> new AutoDeliveryZoneBlock(autoZoneProps(MapColor.COLOR_LIGHT_BLUE), DeliveryTransportMode.AIR)
    );

    public static final DeferredBlock<AutoDeliveryZoneBlock> AUTO_DELIVERY_ZONE_SEA = BLOCKS.register(
            "auto_delivery_zone_sea",
            () -> new AutoDeliveryZoneBlock(autoZoneProps(MapColor.COLOR_BLUE), DeliveryTransportMode.SEA)
    );

    public static final DeferredBlock<AutoDeliveryZoneBlock> AUTO_DELIVERY_ZONE_LAND = BLOCKS.register(
            "auto_delivery_zone_land",
            () -> new AutoDeliveryZoneBlock(autoZoneProps(MapColor.DIRT), DeliveryTransportMode.LAND)
    );

    /**
     * requiresCorrectToolForDrops means the brick drops nothing unless broken with a tool the game
     * counts as correct for it, which block tags decide rather than this file.
     */
    public static final DeferredBlock<PyrolysisBrickBlock> PYROLYSIS_BRICK = BLOCKS.register(
            "pyrolysis_brick",
            () -> new PyrolysisBrickBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(2.0F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.STONE))
    );

    public static final DeferredBlock<CharcoalPitBlock> CHARCOAL_PIT_CONTROLLER = BLOCKS.register(
            "charcoal_pit_controller",
            () -> new CharcoalPitBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(2.5F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.STONE))
    );

    /**
     * noOcclusion tells the renderer the crate does not hide neighbouring block faces, which a
     * model that is not a solid full cube needs so that adjacent blocks do not show holes.
     */
    private static BlockBehaviour.Properties crateProps(MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(2.0F, 3.0F)
                .sound(SoundType.WOOD)
                .noOcclusion();
    }

    /**
     * The tier given here pairs with the same tier on the crate item of the same name in ModItems.
     */
    public static final DeferredBlock<CrateBlock> CRATE_COMMON = BLOCKS.register(
            "crate_common",
            () -> new CrateBlock(CrateTier.COMMON, crateProps(MapColor.WOOD))
    );

    public static final DeferredBlock<CrateBlock> CRATE_RARE = BLOCKS.register(
            "crate_rare",
            () -> new CrateBlock(CrateTier.RARE, crateProps(MapColor.COLOR_BLUE))
    );

    public static final DeferredBlock<CrateBlock> CRATE_LEGENDARY = BLOCKS.register(
            "crate_legendary",
            () -> new CrateBlock(CrateTier.LEGENDARY, crateProps(MapColor.GOLD))
    );

    private ModBlocks() {}

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
