/*
 * A container menu that pairs one locked sampler slot with the player's 27 main-inventory slots
 * and 9 hotbar slots. On the server, a player with op level 4 adds a stack to the tier's pool in
 * two ways: by clicking the sampler while carrying the stack, or by shift-clicking an inventory
 * slot. The stack is added as a copy with weight 100, the player is told, the change is logged and
 * CrateAdminMenus.refresh re-sends the pool. Items never move, so the player keeps the stack they
 * sampled.
 */
package com.briberex.genesisutils.crate;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.registry.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Op-only crate loot editor: a sampler slot plus a player inventory grid.
 * Hold an item + click the sampler (or shift-click an inventory item) to add it to the tier pool.
 */
public class CrateLootMenu extends AbstractContainerMenu {
    /**
     * This is index 0 because the sampler slot is the first one added in the constructor.
     */
    public static final int DEPOSIT_SLOT = 0;
    private static final int DEFAULT_WEIGHT = 100;

    private final Container deposit = new SimpleContainer(1);
    private final CrateTier tier;
    private final Player player;

    public static final int GUI_WIDTH = 256;
    public static final int GUI_HEIGHT = 260;
    public static final int INV_LABEL_Y = 166;
    public static final int INV_TOP = 178;
    public static final int HOTBAR_TOP = 236;

    public CrateLootMenu(int containerId, Inventory playerInv, CrateTier tier) {
        super(ModMenus.CRATE_LOOT.get(), containerId);
        this.tier = tier;
        this.player = playerInv.player;

        // Both overrides return false, so no item can ever be placed into or taken out of the
        // deposit container.
        addSlot(new Slot(deposit, 0, 8, 22) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return false;
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 hold the main inventory. Example: row 1, col 2 gives
                // index 20, drawn at x 84, y 196.
                addSlot(new Slot(playerInv, col + row * 9 + 9, 48 + col * 18, INV_TOP + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Inventory indices 0 to 8 are the hotbar, drawn on one row at HOTBAR_TOP.
            addSlot(new Slot(playerInv, col, 48 + col * 18, HOTBAR_TOP));
        }
    }

    /**
     * This client-side constructor reads the tier name that CrateAdminMenus.open writes into the
     * buffer.
     */
    public CrateLootMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        this(containerId, playerInv, CrateTier.fromId(buf.readUtf()));
    }

    public CrateTier tier() {
        return tier;
    }

    private void sampleIntoPool(ItemStack stack) {
        // The permission is checked again here, so a client-side player or a player who has lost
        // op adds nothing.
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.hasPermissions(4)) {
            return;
        }
        if (stack.isEmpty()) {
            return;
        }
        ItemStack sample = stack.copy();
        CrateLootData.get(serverPlayer.server).addEntry(tier, sample, DEFAULT_WEIGHT);
        serverPlayer.displayClientMessage(
            Component.literal("Added " + sample.getHoverName().getString() + " x" + sample.getCount() +
                " (weight " + DEFAULT_WEIGHT + ") to " + tier.displayName() + " crate."), true);
        GenesisUtilities.LOGGER.info("Crate loot: {} added {} x{} weight={} to {} by {}",
            tier.name(), sample.getItem(), sample.getCount(),
            DEFAULT_WEIGHT, tier.displayName(), serverPlayer.getGameProfile().getName());
        // This menu is open for the same tier, so refresh only re-sends the pool instead of
        // reopening the menu.
        CrateAdminMenus.refresh(serverPlayer, tier);
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // On the server, clicks on the sampler are consumed here. On the client, the click goes to
        // the default handling, where the slot's refusals keep items out.
        if (slotId == DEPOSIT_SLOT && player instanceof ServerPlayer) {
            ItemStack carried = getCarried();
            if (!carried.isEmpty()) {
                sampleIntoPool(carried);
                return;
            }
            // A click with an empty cursor does nothing.
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking the sampler itself does nothing.
        if (index == DEPOSIT_SLOT) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (slot != null && slot.hasItem()) {
            sampleIntoPool(slot.getItem());
        }
        // Returning EMPTY leaves the stack in its slot and stops the default quick-move loop, so
        // each shift-click samples the stack once.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Validity depends only on the permission level, so the menu closes if the player loses
        // op. There is no check on distance.
        return player.hasPermissions(4);
    }
}
