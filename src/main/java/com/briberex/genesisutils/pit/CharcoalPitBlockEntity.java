/*
 * Runs a charcoal kiln with twelve input slots and twelve output slots. While processing is on,
 * each input slot that holds a burnable log counts up to PROCESS_TIME ticks, and each finished log
 * becomes 1 to 4 charcoal in the outputs. recheckFormation gets the structure's validity from
 * CharcoalPitFormer, caches the pit size, wall height and bounds, and aborts a running burn if the
 * shape breaks. tryStart turns processing on, and serverTick advances it and turns it off once no
 * input slot holds a log. The menu reads state through dataAccess, while items, flags and progress
 * are saved to NBT and also sent to clients as the update tag through sync.
 */
package com.briberex.genesisutils.pit;

import com.briberex.genesisutils.registry.ModBlockEntities;

import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity for the Charcoal Pit controller. Turns logs from the input slots into
 * charcoal in the output slots while the pit structure is formed and processing.
 */
public class CharcoalPitBlockEntity extends BlockEntity implements MenuProvider {

    public static final int INPUT_SLOTS = 12;
    public static final int OUTPUT_SLOTS = 12;
    public static final int TOTAL_SLOTS = INPUT_SLOTS + OUTPUT_SLOTS;
    /**
     * At 20 ticks per second this is 10 seconds per log, and all twelve slots advance in parallel
     * rather than one after another.
     */
    public static final int PROCESS_TIME = 200;

    /**
     * These are indices into dataAccess; from index 6 onward there is one progress value per input
     * slot, so DATA_COUNT is 6 + 12 = 18.
     */
    public static final int DATA_PROCESSING = 0;
    public static final int DATA_FORMED = 1;
    public static final int DATA_SIZE_X = 2;
    public static final int DATA_SIZE_Z = 3;
    public static final int DATA_WALLS = 4;
    public static final int DATA_CHARCOAL_TOTAL = 5;
    public static final int DATA_SLOT_PROGRESS = 6;
    public static final int DATA_COUNT = DATA_SLOT_PROGRESS + INPUT_SLOTS;

    /**
     * Slots 0 to 11 are inputs and 12 to 23 are outputs, which is why every output loop starts at
     * INPUT_SLOTS.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(TOTAL_SLOTS, ItemStack.EMPTY);
    /**
     * Holds the ticks of progress for each input slot, kept in 0..PROCESS_TIME; it is zeroed on
     * start, on abort and when a burn ends.
     */
    private final int[] slotProgress = new int[INPUT_SLOTS];

    private boolean processing;
    private boolean formed;
    private int sizeX, sizeZ, wallHeight;
    /**
     * These are the pit bounds from the last successful formation. A failed formation leaves them
     * as they were, they are saved to NBT, and dataAccess does not expose them.
     */
    private BlockPos pitMin = BlockPos.ZERO;
    private BlockPos pitMax = BlockPos.ZERO;

    /**
     * Exposes the state as plain integers for the menu. Booleans map to 1 or 0, and any index
     * outside 0..17 reads as 0 and ignores writes.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_PROCESSING -> processing ? 1 : 0;
                case DATA_FORMED -> formed ? 1 : 0;
                case DATA_SIZE_X -> sizeX;
                case DATA_SIZE_Z -> sizeZ;
                case DATA_WALLS -> wallHeight;
                // This value is worked out on every read by scanning all twelve output slots.
                case DATA_CHARCOAL_TOTAL -> countCharcoal();
                default -> {
                    // Index 6 maps to slot 0 and index 17 to slot 11; for example, index 9 reads
                    // slotProgress[3].
                    int slot = index - DATA_SLOT_PROGRESS;
                    yield slot >= 0 && slot < INPUT_SLOTS ? slotProgress[slot] : 0;
                }
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case DATA_PROCESSING -> processing = value != 0;
                case DATA_FORMED -> formed = value != 0;
                case DATA_SIZE_X -> sizeX = value;
                case DATA_SIZE_Z -> sizeZ = value;
                case DATA_WALLS -> wallHeight = value;
                case DATA_CHARCOAL_TOTAL -> {
                    // Derived from the output slots; not settable.
                }
                default -> {
                    int slot = index - DATA_SLOT_PROGRESS;
                    if (slot >= 0 && slot < INPUT_SLOTS) {
                        slotProgress[slot] = value;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public CharcoalPitBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHARCOAL_PIT.get(), pos, state);
    }

    public NonNullList<ItemStack> items() { return items; }
    public ContainerData dataAccess() { return dataAccess; }
    public boolean isProcessing() { return processing; }
    public boolean isFormed() { return formed; }

    /**
     * Only a non-empty stack in the burnable-logs tag counts; both tryStart and serverTick rely on
     * this test.
     */
    public static boolean isLog(ItemStack stack) {
        return !stack.isEmpty() && stack.is(ItemTags.LOGS_THAT_BURN);
    }


    /**
     * Logs may go in only while the pit is formed and idle, whereas canExtract below needs only
     * idle.
     */
    public boolean canInsertLogs() {
        return formed && !processing;
    }

    public boolean canExtract() {
        return !processing;
    }

    /**
     * Runs on the server only and uses the controller's FACING to find the shape. setChanged and
     * sync fire only when formed flips, so a change between two valid shapes updates the cached
     * fields without either call.
     */
    public void recheckFormation() {
        if (level == null || level.isClientSide) return;
        Direction facing = getBlockState().getValue(CharcoalPitBlock.FACING);
        Optional<CharcoalPitFormer.PitShape> shape =
            CharcoalPitFormer.tryForm(level, worldPosition, facing);
        boolean wasFormed = formed;
        if (shape.isPresent()) {
            CharcoalPitFormer.PitShape pit = shape.get();
            formed = true;
            sizeX = pit.sizeX();
            sizeZ = pit.sizeZ();
            wallHeight = pit.wallHeight();
            pitMin = pit.min();
            pitMax = pit.max();
        } else {
            formed = false;
            sizeX = 0;
            sizeZ = 0;
            wallHeight = 0;
            // A break during a burn clears all slot progress and tells the viewers of the menu;
            // items stay in their slots.
            if (processing) {
                abortProcessing("Charcoal Pit structure broke — pyrolysis stopped.");
            }
        }
        if (wasFormed != formed) {
            setChanged();
            sync();
        }
    }

    /** Starts processing if the pit is formed, idle and holds at least one log. */
    public boolean tryStart() {
        if (level == null || level.isClientSide) return false;
        // The structure is rechecked first, so a pit that broke since the last check cannot start.
        recheckFormation();
        if (!formed) return false;
        if (processing) return false;
        if (!hasAnyLogs()) return false;
        // This refuses to start when no output slot is either empty or holding charcoal below its
        // stack limit.
        if (isOutputFull() && !hasRoomForAnyCharcoal()) return false;
        processing = true;
        // Every slot restarts from zero, discarding any progress left over from an earlier burn.
        for (int i = 0; i < INPUT_SLOTS; i++) {
            slotProgress[i] = 0;
        }
        setChanged();
        sync();
        level.playSound(null, worldPosition, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.6f, 0.8f);
        return true;
    }

    /**
     * Stops the burn without touching items, then shows the message on the action bar of each
     * player whose open CharcoalPitMenu belongs to this pit.
     */
    private void abortProcessing(String message) {
        processing = false;
        for (int i = 0; i < INPUT_SLOTS; i++) {
            slotProgress[i] = 0;
        }
        setChanged();
        sync();
        if (level != null) {
            for (Player player : level.players()) {
                if (player.containerMenu instanceof CharcoalPitMenu menu && menu.pit() == this) {
                    player.displayClientMessage(Component.literal(message), true);
                }
            }
        }
    }

    /**
     * Runs each tick while processing. An input slot with a log gains one tick, and a slot without
     * one resets to 0. At PROCESS_TIME the slot rolls a yield and, if the output has room,
     * consumes one log and adds the charcoal; otherwise it stays pinned at PROCESS_TIME and rolls
     * again on the next tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CharcoalPitBlockEntity pit) {
        if (!pit.processing) return;
        if (!pit.formed) {
            // Because processing is true here, a recheck that still finds no shape calls
            // abortProcessing inside recheckFormation, so the return below follows an abort.
            pit.recheckFormation();
            if (!pit.formed) return;
        }
        boolean changed = false;
        boolean anyActive = false;

        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack input = pit.items.get(i);
            if (!isLog(input)) {
                if (pit.slotProgress[i] != 0) {
                    pit.slotProgress[i] = 0;
                    changed = true;
                }
                continue;
            }
            // Any slot holding a log keeps the burn alive, even when its output is blocked.
            anyActive = true;
            pit.slotProgress[i]++;
            changed = true;

            if (pit.slotProgress[i] >= PROCESS_TIME) {
                // The upper bound of nextInt is exclusive, so each log yields 1, 2, 3 or 4
                // charcoal with equal chance.
                int yield = ThreadLocalRandom.current().nextInt(1, 5);
                // Room is checked for the whole rolled amount before anything changes, so a log is
                // consumed only when all of its charcoal fits.
                if (pit.canFitCharcoal(yield)) {
                    pit.insertCharcoal(yield);
                    pit.slotProgress[i] = 0;
                    // shrink changes the stored stack in place; an emptied slot is then replaced
                    // with ItemStack.EMPTY.
                    input.shrink(1);
                    if (input.isEmpty()) {
                        pit.items.set(i, ItemStack.EMPTY);
                    }
                    level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS,
                        0.15f, 1.4f);
                } else {
                    // Output is full: hold the slot at completion until there is room.
                    pit.slotProgress[i] = PROCESS_TIME;
                    anyActive = true;
                }
            }
        }

        // Every 10 game ticks, the server level sends one smoke particle and one flame particle
        // just above the centre of the controller.
        if (level instanceof ServerLevel serverLevel && level.getGameTime() % 10L == 0L) {
            double x = pos.getX() + 0.5;
            double y = pos.getY() + 1.1;
            double z = pos.getZ() + 0.5;
            serverLevel.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                x, y, z, 1, 0.15, 0.05, 0.15, 0.01);
            serverLevel.sendParticles(ParticleTypes.FLAME,
                x, y, z, 1, 0.1, 0.05, 0.1, 0.005);
        }

        // Processing ends on the first tick that finds no log in any input slot, for example right
        // after the last log burns.
        if (!anyActive) {
            pit.processing = false;
            for (int i = 0; i < INPUT_SLOTS; i++) {
                pit.slotProgress[i] = 0;
            }
            changed = true;
            level.playSound(null, pos, SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.BLOCKS,
                0.5f, 1.0f);
        }
        // serverTick marks the entity dirty for saving but does not call sync, not even when
        // processing ends here.
        if (changed) pit.setChanged();
    }

    private boolean hasAnyLogs() {
        for (int i = 0; i < INPUT_SLOTS; i++) {
            if (isLog(items.get(i))) return true;
        }
        return false;
    }

    /**
     * Only charcoal stacks in slots 12 to 23 are summed; any other item in an output slot is
     * ignored.
     */
    private int countCharcoal() {
        int total = 0;
        for (int i = INPUT_SLOTS; i < TOTAL_SLOTS; i++) {
            ItemStack stack = items.get(i);
            if (stack.is(Items.CHARCOAL)) total += stack.getCount();
        }
        return total;
    }

    /**
     * The output counts as full only when every output slot is non-empty and holds either another
     * item or a charcoal stack at its maximum size.
     */
    private boolean isOutputFull() {
        for (int i = INPUT_SLOTS; i < TOTAL_SLOTS; i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty() || (stack.is(Items.CHARCOAL)
                    && stack.getCount() < stack.getMaxStackSize())) {
                return false;
            }
        }
        return true;
    }

    private boolean hasRoomForAnyCharcoal() {
        return !isOutputFull();
    }

    /**
     * Adds up the free charcoal space across the outputs, counting an empty slot as 64, and
     * returns as soon as the total reaches amount. For example, slots at 62 and 63 charcoal with
     * every other slot holding something else give 2 + 1 = 3, which fits a yield of 3 but not 4.
     */
    private boolean canFitCharcoal(int amount) {
        int space = 0;
        for (int i = INPUT_SLOTS; i < TOTAL_SLOTS; i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) {
                space += 64;
            } else if (stack.is(Items.CHARCOAL)) {
                space += stack.getMaxStackSize() - stack.getCount();
            }
            if (space >= amount) return true;
        }
        return false;
    }

    /**
     * Walks from slot 12 upward, filling empty slots with new stacks and topping up partial
     * charcoal stacks until amount is placed; serverTick calls canFitCharcoal first. For example,
     * amount 3 with slot 12 at 63 puts 1 there and the other 2 in the next slot that has room.
     */
    private void insertCharcoal(int amount) {
        int remaining = amount;
        for (int i = INPUT_SLOTS; i < TOTAL_SLOTS && remaining > 0; i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) {
                int put = Math.min(remaining, 64);
                items.set(i, new ItemStack(Items.CHARCOAL, put));
                remaining -= put;
            } else if (stack.is(Items.CHARCOAL)
                    && stack.getCount() < stack.getMaxStackSize()) {
                int space = stack.getMaxStackSize() - stack.getCount();
                int put = Math.min(space, remaining);
                stack.grow(put);
                remaining -= put;
            }
        }
    }

    /**
     * Drops every non-empty stack at the controller's position and then clears the list, so a
     * second call drops nothing.
     */
    public void dropContents() {
        if (level == null) return;
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level,
                    worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
            }
        }
        items.clear();
    }

    private void sync() {
        if (level != null && !level.isClientSide) {
            // Old and new states are the same, so this only resends block entity data. UPDATE_ALL
            // both notifies neighbours and sends the update to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.literal("Charcoal Pit");
    }

    /**
     * The menu gets this entity and the live dataAccess, so what it reads always reflects the
     * current fields.
     */
    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new CharcoalPitMenu(id, inv, this, dataAccess);
    }

    /**
     * These tag keys must match those in loadAdditional; the same method also fills the client
     * update tag.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putBoolean("Processing", processing);
        tag.putBoolean("Formed", formed);
        tag.putInt("SizeX", sizeX);
        tag.putInt("SizeZ", sizeZ);
        tag.putInt("Walls", wallHeight);
        tag.putIntArray("SlotProgress", slotProgress);
        tag.putLong("PitMin", pitMin.asLong());
        tag.putLong("PitMax", pitMax.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The list is cleared first because loadAllItems writes only the slots present in the tag,
        // so any slot it leaves out would otherwise keep an old stack.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
        processing = tag.getBoolean("Processing");
        formed = tag.getBoolean("Formed");
        sizeX = tag.getInt("SizeX");
        sizeZ = tag.getInt("SizeZ");
        wallHeight = tag.getInt("Walls");
        // A missing or shorter array fills the remaining slots with 0, and stored values are
        // clamped to 0..PROCESS_TIME, so 250 loads as 200.
        int[] progress = tag.getIntArray("SlotProgress");
        for (int i = 0; i < INPUT_SLOTS; i++) {
            slotProgress[i] = i < progress.length
                ? Mth.clamp(progress[i], 0, PROCESS_TIME)
                : 0;
        }
        // If a bounds key is absent, the current value is kept.
        if (tag.contains("PitMin")) pitMin = BlockPos.of(tag.getLong("PitMin"));
        if (tag.contains("PitMax")) pitMax = BlockPos.of(tag.getLong("PitMax"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The full save data, items included, goes into the update tag, so clients mirror the
        // inventory, flags and progress.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, which is what a call to sync sends
        // out.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
