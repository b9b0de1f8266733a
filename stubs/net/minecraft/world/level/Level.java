/**
 * Stand-in for Minecraft's Level: block states and block entities kept by position (unset = air),
 * with the block hooks (onRemove, block entity creation, onPlace) run by setBlock as the game does,
 * plain heightmaps from the stored blocks and a game clock; the blocks and block entities are saved to
 * a tag and loaded back. No generation, lighting or physics.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    /** The blocks by column (x, z), then y; the heightmaps read the columns top down. */
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public RandomSource getRandom() { return random; }

    public MinecraftServer getServer() { return null; }

    public List<? extends Player> players() { return List.of(); }

    public long getGameTime() { return gameTime; }

    public int getMinBuildHeight() { return -64; }

    public int getSeaLevel() { return 63; }

    public BlockPos getSharedSpawnPos() { return BlockPos.ZERO; }

    public BlockState getBlockState(BlockPos pos) {
        TreeMap<Integer, BlockState> column = columns.get(columnKey(pos.getX(), pos.getZ()));
        BlockState state = column == null ? null : column.get(pos.getY());
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** Stand-in only: every block entity, for the client's frame. */
    public Collection<BlockEntity> standinBlockEntities() { return blockEntities.values(); }

    /** Every biome is plains: there is no world generation. */
    public Holder<Biome> getBiome(BlockPos pos) {
        Registry<Biome> biomes = registryAccess.registryOrThrow(Registries.BIOME);
        return biomes.wrapAsHolder(biomes.get(Biomes.PLAINS.location()));
    }

    /**
     * Stores the state; if the block changed, the old block's onRemove runs (the new state already
     * stored, the old block entity still present), the old block entity goes, the new block's entity
     * is created and its onPlace runs. Returns false when the state is unchanged.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        TreeMap<Integer, BlockState> column = columns.computeIfAbsent(columnKey(pos.getX(), pos.getZ()), k -> new TreeMap<>());
        if (state.isAir()) column.remove(pos.getY());
        else column.put(pos.getY(), state);
        boolean sameBlock = old.is(state.getBlock());
        if (!isClientSide) old.onRemove(this, pos, state, false);
        if (!sameBlock) removeBlockEntity(pos);
        BlockEntity be = blockEntities.get(pos);
        if (be != null) be.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock entityBlock) {
            be = entityBlock.newBlockEntity(pos, state);
            if (be != null) setBlockEntity(be);
        }
        if (be != null) updateTicker(be, entityBlockOf(state));
        if (!isClientSide) state.onPlace(this, pos, old, false);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Removes the block; when dropBlock, its item (if it has one) is dropped at the position. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && state.getBlock().asItem() != Items.AIR) {
            dropItem(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(state.getBlock().asItem()));
        }
        return removeBlock(pos, false);
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        tickers.remove(pos);
        if (be != null) be.setRemoved();
    }

    private static EntityBlock entityBlockOf(BlockState state) {
        return state.getBlock() instanceof EntityBlock eb ? eb : null;
    }

    @SuppressWarnings("unchecked")
    private void updateTicker(BlockEntity be, EntityBlock block) {
        BlockEntityTicker<BlockEntity> ticker = block == null ? null
                : block.getTicker(this, be.getBlockState(), (BlockEntityType<BlockEntity>) be.getType());
        if (ticker != null) tickers.put(be.getBlockPos(), ticker);
        else tickers.remove(be.getBlockPos());
    }

    /** Runs every block entity ticker once and advances the game clock; the server calls this each tick. */
    public void tickBlockEntities() {
        gameTime++;
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> e : new ArrayList<>(tickers.entrySet())) {
            BlockEntity be = blockEntities.get(e.getKey());
            if (be != null && !be.isRemoved()) e.getValue().tick(this, e.getKey(), be.getBlockState(), be);
        }
    }

    /** Client sync of block entity data: the in-process client reads the same level, so nothing to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** The y above the highest block of the column that the heightmap type counts, or the build bottom. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> column = columns.get(columnKey(x, z));
        if (column != null) {
            for (Map.Entry<Integer, BlockState> e : column.descendingMap().entrySet()) {
                if (type.isOpaque().test(e.getValue())) return e.getKey() + 1;
            }
        }
        return getMinBuildHeight();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** A ray from the context's start to its end, stepped in 0.05-block steps; the first block with collision stops it. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 delta = to.subtract(from);
        int steps = Math.max(1, (int) Math.ceil(delta.length() / 0.05));
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(delta.x * i / steps, delta.y * i / steps, delta.z * i / steps);
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            BlockState state = getBlockState(pos);
            boolean fluid = context.fluid() != ClipContext.Fluid.NONE && !state.getFluidState().isEmpty();
            if (fluid || !state.getCollisionShape(this, pos).isEmpty()) return new BlockHitResult(at, Direction.UP, pos, false);
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    /** Stand-in only: an item stack dropped into the world (there are no item entities), printed. */
    public void dropItem(double x, double y, double z, ItemStack stack) {
        System.out.println("[drop] " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem())
                + " at " + (int) Math.floor(x) + " " + (int) Math.floor(y) + " " + (int) Math.floor(z));
    }

    /** The placed blocks (id and property values) and each block entity through its own save path, as the game writes its chunks. */
    public CompoundTag saveBlocks() {
        ListTag blocks = new ListTag();
        columns.forEach((key, column) -> column.forEach((y, state) -> {
            CompoundTag block = new CompoundTag();
            block.putInt("x", (int) (key >> 32));
            block.putInt("y", y);
            block.putInt("z", key.intValue());
            block.putString("id", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), value.toString()));
            block.put("properties", properties);
            blocks.add(block);
        }));
        ListTag entities = new ListTag();
        for (BlockEntity be : blockEntities.values()) entities.add(be.saveWithFullMetadata(registryAccess));
        CompoundTag tag = new CompoundTag();
        tag.put("blocks", blocks);
        tag.put("block_entities", entities);
        return tag;
    }

    /**
     * Puts back what saveBlocks wrote, as the game loads a chunk: the states without block hooks, then
     * each block entity made by its block, filled through its own load path and added (onLoad).
     */
    public void loadBlocks(CompoundTag tag) {
        ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            CompoundTag properties = block.getCompound("properties");
            BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(block.getString("id"))).getStateDefinition()
                    .getPossibleStates().stream().filter(s -> s.getValues().entrySet().stream().allMatch(
                            e -> e.getValue().toString().equals(properties.getString(e.getKey().getName()))))
                    .findFirst().orElseThrow();
            columns.computeIfAbsent(columnKey(block.getInt("x"), block.getInt("z")), k -> new TreeMap<>()).put(block.getInt("y"), state);
        }
        ListTag entities = tag.getList("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag data = entities.getCompound(i);
            BlockPos pos = new BlockPos(data.getInt("x"), data.getInt("y"), data.getInt("z"));
            BlockState state = getBlockState(pos);
            if (!(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntity be = block.newBlockEntity(pos, state);
            if (be == null) continue;
            be.loadWithComponents(data, registryAccess);
            setBlockEntity(be);
            updateTicker(be, block);
        }
    }

    private static long columnKey(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }
}
