/*
 * Registers one creative-mode tab that lists every item of the mod, built lazily by a deferred
 * register. withTabsBefore places the tab after the vanilla spawn egg tab in the tab list.
 */
package com.briberex.genesisutils.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "genesisutils");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.genesisutils"))
                    .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                    .icon(() -> ModItems.ZONE_BLOCK_ITEM.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.ZONE_BLOCK_ITEM.get());
                        output.accept(ModItems.DELIVERY_MARKER_ITEM.get());
                        output.accept(ModItems.AUTO_DELIVERY_ZONE_AIR_ITEM.get());
                        output.accept(ModItems.AUTO_DELIVERY_ZONE_SEA_ITEM.get());
                        output.accept(ModItems.AUTO_DELIVERY_ZONE_LAND_ITEM.get());
                        output.accept(ModItems.PYROLYSIS_BRICK_ITEM.get());
                        output.accept(ModItems.CHARCOAL_PIT_CONTROLLER_ITEM.get());
                        output.accept(ModItems.CRATE_COMMON.get());
                        output.accept(ModItems.CRATE_RARE.get());
                        output.accept(ModItems.CRATE_LEGENDARY.get());
                        output.accept(ModItems.CRATE_KEY_COMMON.get());
                        output.accept(ModItems.CRATE_KEY_RARE.get());
                        output.accept(ModItems.CRATE_KEY_LEGENDARY.get());
                    })
                    .build());

    private ModCreativeTabs() {}

    /**
     * Must be called with the mod bus like the other registers, or the tab is never registered.
     */
    public static void register(IEventBus modBus) {
        CREATIVE_MODE_TABS.register(modBus);
    }
}
