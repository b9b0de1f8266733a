/** Stand-in for Minecraft's Player: profile, inventory, hands, open menu, permission level and messages. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    /** The open menu; null while only the player's own inventory is open. */
    public AbstractContainerMenu containerMenu;
    protected int permissionLevel;

    protected Player(Level level, GameProfile gameProfile) {
        this(level, gameProfile, null);
    }

    /** Stand-in only: a player sharing another player's Inventory object (the local client's player). */
    protected Player(Level level, GameProfile gameProfile, Inventory sharedInventory) {
        super(level, gameProfile.getId());
        this.gameProfile = gameProfile;
        this.inventory = sharedInventory != null ? sharedInventory : new Inventory(this);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Inventory getInventory() { return inventory; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    public String getScoreboardName() { return gameProfile.getName(); }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    /** As the game: the block's cube lies within the interaction range (4.5) plus extra of the eyes. */
    public boolean canInteractWithBlock(BlockPos pos, double extra) {
        Vec3 eye = getEyePosition();
        double dx = Math.max(Math.max(pos.getX() - eye.x, eye.x - (pos.getX() + 1)), 0);
        double dy = Math.max(Math.max(pos.getY() - eye.y, eye.y - (pos.getY() + 1)), 0);
        double dz = Math.max(Math.max(pos.getZ() - eye.z, eye.z - (pos.getZ() + 1)), 0);
        double range = 4.5 + extra;
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    public boolean isCreative() { return false; }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[to " + gameProfile.getName() + "] " + message.getString());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[to " + gameProfile.getName() + "] " + (actionBar ? "(action bar) " : "") + message.getString());
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    /** Drops the stack into the level at the player's feet. */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        if (!stack.isEmpty()) level().dropItem(getX(), getY(), getZ(), stack);
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }
}
