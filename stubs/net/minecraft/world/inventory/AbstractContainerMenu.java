/**
 * Stand-in for Minecraft's AbstractContainerMenu: slots, synced data values and the carried stack,
 * with the game's PICKUP and QUICK_MOVE click handling. broadcastChanges copies slot items, data
 * values and the carried stack into the paired client menu (set by ServerPlayer.openMenu).
 */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<DataRef> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    /** Stand-in only: the local client's menu paired with this server menu, or null. */
    public AbstractContainerMenu standinClientMenu;

    private record DataRef(ContainerData data, int index) {}

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) dataSlots.add(new DataRef(data, i));
    }

    public void setData(int id, int value) {
        DataRef ref = dataSlots.get(id);
        ref.data().set(ref.index(), value);
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { this.carried = stack; }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) { return false; }

    /** The game's click handling for PICKUP (left: all, right: one or half) and QUICK_MOVE; other kinds do nothing here. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.QUICK_MOVE) {
            if (slotId < 0) return;
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        if (clickType != ClickType.PICKUP || (button != 0 && button != 1)) return;
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) player.drop(button == 0 ? carried : carried.split(1), true);
            if (button == 0) carried = ItemStack.EMPTY;
            return;
        }
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int n = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                setCarried(slot.safeTake(n, player));
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack held = carried;
                    setCarried(inSlot);
                    slot.setByPlayer(held);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)
                    && carried.getCount() + inSlot.getCount() <= carried.getMaxStackSize()) {
                carried.grow(slot.safeTake(inSlot.getCount(), player).getCount());
            }
        }
        slot.setChanged();
    }

    /** The game's merge: first into stacks of the same item (mayPlace not asked), then into the first empty slot that accepts it. */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        int i = reverseDirection ? endIndex - 1 : startIndex;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = slots.get(i);
                ItemStack there = slot.getItem();
                if (!there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int total = there.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(there);
                    if (total <= max) {
                        stack.setCount(0);
                        there.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (there.getCount() < max) {
                        stack.shrink(max - there.getCount());
                        there.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }

    /** Copies what differs (slot items, data values, carried stack) into the paired client menu. */
    public void broadcastChanges() {
        AbstractContainerMenu client = standinClientMenu;
        if (client == null) return;
        for (int i = 0; i < slots.size() && i < client.slots.size(); i++) {
            ItemStack here = slots.get(i).getItem();
            Slot other = client.slots.get(i);
            if (!ItemStack.matches(here, other.getItem())) other.set(here.copy());
        }
        for (int i = 0; i < dataSlots.size() && i < client.dataSlots.size(); i++) {
            DataRef ref = dataSlots.get(i);
            // Every data value is set on the client menu on each call; the game's menu sends only
            // the values that changed.
            client.setData(i, ref.data().get(ref.index()));
        }
        if (!ItemStack.matches(carried, client.carried)) client.setCarried(carried.copy());
    }

    /** On close the carried stack goes back to the player's inventory (dropped if it does not fit). */
    public void removed(Player player) {
        // The game's menu drops the carried stack instead when the player is dead or has
        // disconnected; this stub always tries the inventory first.
        if (player instanceof ServerPlayer && !carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }
}
