/**
 * Stand-in for the game itself (client and integrated server in one process): loads the mod on a
 * mod bus once per JVM, starts a server on a world folder, ticks it 20 times a second and runs the
 * console lines of shared/STANDINS.md, all on one thread. start/line/tick/stop drive it from tests.
 */
package standin.host;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.briberex.genesisutils.GenesisUtilities;
import com.briberex.genesisutils.GenesisUtilitiesClient;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class StandInHost {
    /** The mod's container once the mod is loaded; the mod stays loaded for every later server in this JVM. */
    private static ModContainer container;
    private final MinecraftServer server;
    private final Commands commands = new Commands();
    private final Minecraft mc = Minecraft.getInstance();
    private boolean stopped;

    private StandInHost(Path worldDir) {
        server = new MinecraftServer(worldDir);
    }

    /** Reads console lines from standard input and runs them between the ticks; end of input stops. */
    public static void main(String[] args) throws InterruptedException {
        Path world = Path.of(System.getProperty("genesisutils.world", "run/world"));
        StandInHost host = start(world);
        System.out.println("[host] server started on " + world + "; type console lines, `stop` to end");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (!host.stopped) {
            String line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null) host.run(line);
            else {
                host.tick(1);
                next += 50_000_000L;
            }
        }
        // The game saves its worlds after the stopping event, time in which the posts the stop queued
        // (the Discord digests) go out on their daemon threads; the host saves little, so it waits for them.
        Thread.sleep(2000);
        System.exit(0);
    }

    /** Loads the mod if this JVM has not yet, then starts a server on the world folder (no real-time loop). */
    public static StandInHost start(Path worldDir) {
        if (container == null) loadMod();
        StandInHost host = new StandInHost(worldDir);
        ServerLifecycleHooks.setCurrentServer(host.server);
        container.loadServerConfigs(worldDir.resolve("serverconfig"));
        host.server.loadLevel();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(host.server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(host.commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(host.server));
        return host;
    }

    /** Both @Mod classes on one mod bus, then the mod bus events in the game's order. */
    private static void loadMod() {
        Bootstrap.bootStrap();
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer mod = new ModContainer(GenesisUtilities.MOD_ID);
        new GenesisUtilities(modBus, mod);
        new GenesisUtilitiesClient(modBus, mod);
        for (ResourceKey<? extends Registry<?>> key : List.<ResourceKey<? extends Registry<?>>>of(Registries.BLOCK,
                Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB)) {
            modBus.post(new RegisterEvent(key));
        }
        if (ModList.get().isLoaded("create")) com.simibubi.create.AllBlocks.register();
        if (ModList.get().isLoaded("scguns")) top.ribs.scguns.init.ModItems.register();
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterClientReloadListenersEvent());
        // What the creative inventory would show: one line per tab, its items in order.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
            System.out.println("[host] creative tab " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab) + ": "
                    + tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList());
        }
        container = mod;
    }

    public MinecraftServer server() { return server; }

    /** Runs one console line and returns what it printed on System.out (still printing it). */
    public String line(String consoleLine) {
        PrintStream out = System.out;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                copy.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                copy.write(b, off, len);
            }
        }, true));
        try {
            run(consoleLine);
        } finally {
            System.out.flush();
            System.setOut(out);
        }
        return copy.toString();
    }

    /** n server ticks: ServerTickEvent.Pre, the server's own tick, ServerTickEvent.Post, then the client's tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
            server.tickServer();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            mc.tick();
            PacketDistributor.standinDeliverToServer();
        }
    }

    /** ServerStoppingEvent, the players leave, saved data and blocks are written and the SERVER config unloaded. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) leave(p);
        server.saveAllData();
        container.unloadServerConfigs();
        ServerLifecycleHooks.setCurrentServer(null);
        stopped = true;
    }

    private void run(String line) {
        String[] a = line.trim().split(" +");
        try {
            switch (a[0]) {
                case "" -> { }
                case "join" -> join(a[1], a.length > 2 && a[2].equals("op"));
                case "leave" -> leave(player(a[1]));
                case "as" -> commands.performPrefixedCommand(player(a[1]).createCommandSourceStack(), tail(line, 2));
                case "give" -> give(player(a[1]), a[2], a.length > 3 ? Integer.parseInt(a[3]) : 1);
                case "place" -> place(player(a[1]), pos(a), a[5]);
                case "use" -> {
                    ServerPlayer p = reach(player(a[1]), pos(a));
                    System.out.println("[host] use: " + p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, hit(pos(a))));
                }
                case "useitem" -> {
                    ServerPlayer p = player(a[1]);
                    System.out.println("[host] useitem: " + p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND));
                }
                case "break" -> breakBlock(reach(player(a[1]), pos(a)), pos(a));
                case "explode" -> explode(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Float.parseFloat(a[4]));
                case "screen" -> System.out.println(mc.standinDescribeScreen());
                case "click" -> report(mc.standinClick(tail(line, 1)), "no enabled button \"" + tail(line, 1) + "\"");
                case "type" -> report(mc.standinType(Integer.parseInt(a[1]), a.length > 2 ? tail(line, 2) : ""), "no text field " + a[1]);
                case "slot" -> slot(Integer.parseInt(a[1]));
                case "close" -> report(mc.standinClose(), "no screen closed");
                case "frame" -> frame();
                case "tick" -> tick(Integer.parseInt(a[1]));
                case "stop" -> stop();
                default -> commands.performPrefixedCommand(new CommandSourceStack(server, null), line.trim());
            }
            PacketDistributor.standinDeliverToServer();
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            System.out.println("[host] " + line.trim() + ": " + e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("[host] " + line.trim() + ": " + e);
            e.printStackTrace();
        }
    }

    private static String tail(String line, int words) {
        return line.trim().split(" +", words + 1)[words];
    }

    private static void report(boolean done, String otherwise) {
        if (!done) System.out.println("[host] " + otherwise);
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
    }

    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false);
    }

    /** The player walks onto the block when it is out of reach, as a player must to act on it. */
    private static ServerPlayer reach(ServerPlayer p, BlockPos pos) {
        if (!p.canInteractWithBlock(pos, 1.0)) p.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        return p;
    }

    /** The first to join is the local client's player. */
    private void join(String name, boolean op) {
        ServerPlayer p = new ServerPlayer(server, server.overworld(), name);
        p.setPermissionLevel(op ? 4 : 0);
        if (mc.player == null) mc.standinConnect(p);
        server.getPlayerList().placeNewPlayer(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(p));
    }

    private void leave(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        boolean local = p.isLocalClient();
        server.getPlayerList().remove(p);
        if (local) mc.standinDisconnect();
    }

    /** As /give; the player then takes the stack in hand if it landed in the hotbar. */
    private static void give(ServerPlayer p, String id, int count) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == Items.AIR) throw new IllegalArgumentException("unknown item " + id);
        Inventory inv = p.getInventory();
        inv.add(new ItemStack(item, count));
        for (int i = 0; i < 9; i++) {
            if (inv.items.get(i).is(item)) {
                inv.selected = i;
                break;
            }
        }
        System.out.println("[host] " + p.getScoreboardName() + " holds " + inv.getSelected().getCount() + " " + BuiltInRegistries.ITEM.getKey(inv.getSelected().getItem()));
    }

    /** As BlockItem placement: the placement state, setBlock, then setPlacedBy. */
    private static void place(ServerPlayer p, BlockPos pos, String id) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        if (block == Blocks.AIR) throw new IllegalArgumentException("unknown block " + id);
        reach(p, pos);
        ItemStack stack = new ItemStack(block.asItem());
        BlockPlaceContext ctx = new BlockPlaceContext(p, InteractionHand.MAIN_HAND, stack, hit(pos));
        BlockState state = ctx.canPlace() ? block.getStateForPlacement(ctx) : null;
        if (state == null || !p.level().setBlock(ctx.getClickedPos(), state, 11)) {
            System.out.println("[host] cannot place " + id + " at " + pos);
            return;
        }
        block.setPlacedBy(p.level(), ctx.getClickedPos(), state, p, stack);
    }

    private static void breakBlock(ServerPlayer p, BlockPos pos) {
        BlockState state = p.level().getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(p.level(), pos, state, p)).isCanceled()) {
            System.out.println("[host] break at " + pos + " cancelled");
        } else {
            p.gameMode.destroyBlock(pos);
        }
    }

    /** The blocks in the sphere, the Detonate event, then removal of those still listed. */
    private void explode(double x, double y, double z, float radius) {
        ServerLevel level = server.overworld();
        Explosion explosion = new Explosion(level, null, x, y, z, radius);
        explosion.explode();
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion));
        explosion.finalizeExplosion(true);
        System.out.println("[host] explosion removed " + explosion.getToBlow().size() + " blocks");
    }

    /** The server side of the local client's player, or null before anyone joined. */
    private ServerPlayer localPlayer() {
        return mc.player == null ? null : server.getPlayerList().getPlayer(mc.player.getUUID());
    }

    /** One frame of the local client, from its player's eyes, each shape it drew on a line. */
    private void frame() {
        ServerPlayer p = localPlayer();
        if (p == null) throw new IllegalArgumentException("no player has joined");
        List<String> drawn = mc.standinFrame(p.getEyePosition());
        if (drawn.isEmpty()) System.out.println("[frame] nothing drawn");
        drawn.forEach(shape -> System.out.println("[frame] " + shape));
    }

    /** A left click on a slot of the local player's open menu, as the click packet does, then the sync. */
    private void slot(int n) {
        ServerPlayer p = localPlayer();
        AbstractContainerMenu menu = p == null ? null : p.containerMenu;
        if (menu == null) throw new IllegalArgumentException("no menu open");
        menu.clicked(n, 0, ClickType.PICKUP, p);
        menu.broadcastChanges();
    }
}
