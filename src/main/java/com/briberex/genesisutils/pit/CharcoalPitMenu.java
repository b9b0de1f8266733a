package com.briberex.genesisutils.pit;

import com.briberex.genesisutils.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Charcoal pit menu: 12 log slots, 12 charcoal slots and the player inventory, laid out where
 * CharcoalPitScreen draws them. Button 0 starts the burn.
 */
public class CharcoalPitMenu extends AbstractContainerMenu {
    /**
     * Slots 0–11 are logs and 12–23 charcoal, matching the block entity's item list; slots 24–50
     * map to inventory indices 9–35, and 51–59 to hotbar indices 0–8.
     */
    private static final int PIT_SLOTS = CharcoalPitBlockEntity.TOTAL_SLOTS;
    private static final int START_BUTTON = 0;

    private final CharcoalPitBlockEntity pit;
    private final ContainerData data;

    public CharcoalPitMenu(int containerId, Inventory playerInv, CharcoalPitBlockEntity pit, ContainerData data) {
        super(ModMenus.CHARCOAL_PIT.get(), containerId);
        this.pit = pit;
        this.data = data;
        Container items = itemsOf(pit);

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 2; col++) {
                // Logs go in only while the pit is formed and idle, and come out only while idle.
                addSlot(new Slot(items, row * 2 + col, 16 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return pit.canInsertLogs() && CharcoalPitBlockEntity.isLog(stack);
                    }

                    @Override
                    public boolean mayPickup(Player player) {
                        return pit.canExtract();
                    }
                });
            }
        }
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 2; col++) {
                // Output only: the burn fills these, players can only take from them.
                addSlot(new Slot(items, CharcoalPitBlockEntity.INPUT_SLOTS + row * 2 + col, 134 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }

                    @Override
                    public boolean mayPickup(Player player) {
                        return pit.canExtract();
                    }
                });
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 140 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInv, col, 8 + col * 18, 198));
        }

        addDataSlots(data);
    }

    /**
     * Client-side constructor; it reads the controller position written by CharcoalPitBlock and
     * gets its values from the server through the data slots.
     */
    public CharcoalPitMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv,
            (CharcoalPitBlockEntity) playerInv.player.level().getBlockEntity(buf.readBlockPos()),
            new SimpleContainerData(CharcoalPitBlockEntity.DATA_COUNT));
    }

    /**
     * Slots read and write the block entity's own item list, so the burn and the menu never hold
     * separate copies.
     */
    private static Container itemsOf(CharcoalPitBlockEntity pit) {
        return new Container() {
            @Override
            public int getContainerSize() {
                return PIT_SLOTS;
            }

            @Override
            public boolean isEmpty() {
                return pit.items().stream().allMatch(ItemStack::isEmpty);
            }

            @Override
            public ItemStack getItem(int slot) {
                return pit.items().get(slot);
            }

            @Override
            public ItemStack removeItem(int slot, int amount) {
                ItemStack taken = ContainerHelper.removeItem(pit.items(), slot, amount);
                pit.setChanged();
                return taken;
            }

            @Override
            public ItemStack removeItemNoUpdate(int slot) {
                return ContainerHelper.takeItem(pit.items(), slot);
            }

            @Override
            public void setItem(int slot, ItemStack stack) {
                pit.items().set(slot, stack);
                pit.setChanged();
            }

            @Override
            public void setChanged() {
                pit.setChanged();
            }

            @Override
            public boolean stillValid(Player player) {
                return Container.stillValidBlockEntity(pit, player);
            }

            @Override
            public void clearContent() {
                pit.items().clear();
            }
        };
    }

    public CharcoalPitBlockEntity pit() {
        return pit;
    }

    public boolean isProcessing() {
        return data.get(CharcoalPitBlockEntity.DATA_PROCESSING) != 0;
    }

    public boolean isFormed() {
        return data.get(CharcoalPitBlockEntity.DATA_FORMED) != 0;
    }

    public int slotProgress(int slot) {
        return data.get(CharcoalPitBlockEntity.DATA_SLOT_PROGRESS + slot);
    }

    public int charcoalTotal() {
        return data.get(CharcoalPitBlockEntity.DATA_CHARCOAL_TOTAL);
    }

    public int sizeX() {
        return data.get(CharcoalPitBlockEntity.DATA_SIZE_X);
    }

    public int sizeZ() {
        return data.get(CharcoalPitBlockEntity.DATA_SIZE_Z);
    }

    public int walls() {
        return data.get(CharcoalPitBlockEntity.DATA_WALLS);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // tryStart rechecks the structure and does nothing on the client.
        return id == START_BUTTON && pit.tryStart();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < PIT_SLOTS) {
            // Pit slots empty into the player inventory, hotbar first.
            if (!moveItemStackTo(stack, PIT_SLOTS, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!pit.canInsertLogs() || !moveItemStackTo(stack, 0, CharcoalPitBlockEntity.INPUT_SLOTS, false)) {
            // Merging into a log stack skips mayPlace, so a burning pit is refused here.
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(pit, player);
    }
}
