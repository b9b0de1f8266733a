/*
 * Registers the menu types for the charcoal pit and crate loot screens. IMenuTypeExtension.create
 * builds types whose client-side menu is made from the window id, the player inventory and a
 * buffer of extra data sent by the server, so each constructor reference here must accept those
 * three arguments.
 */
package com.briberex.genesisutils.registry;

import com.briberex.genesisutils.crate.CrateLootMenu;
import com.briberex.genesisutils.pit.CharcoalPitMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "genesisutils");

    public static final DeferredHolder<MenuType<?>, MenuType<CharcoalPitMenu>> CHARCOAL_PIT =
            MENUS.register("charcoal_pit",
                    () -> IMenuTypeExtension.create(CharcoalPitMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<CrateLootMenu>> CRATE_LOOT =
            MENUS.register("crate_loot",
                    () -> IMenuTypeExtension.create(CrateLootMenu::new));

    private ModMenus() {}

    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
