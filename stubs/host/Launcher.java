// Stand-in for the host program (NeoForge on a game client with its integrated server): boots the
// mod as the loader does, then plays the host's part from one action a line and prints what came back.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Usage: {@code Launcher [RUN_FOLDER [ACTIONS_FILE]]}; without a file the actions come from standard
 * input. The world is {@code RUN_FOLDER/world}, the config {@code RUN_FOLDER/config}.
 */
public final class Launcher {
    static {
        // The bus logs through log4j's API; the host's log4j backend is not here, so its simple one serves.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    /** The mod is constructed once a process, as the loader does; servers come and go. */
    private static boolean modLoaded;

    private final Path runDir;
    private MinecraftServer server;
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final Map<String, Entity> mobs = new HashMap<>();
    private final Map<ServerPlayer, int[]> seen = new HashMap<>();
    private final List<String> cancelled = new ArrayList<>();
    private ServerPlayer client;
    private int consoleSeen;

    public Launcher(Path runDir) throws Exception {
        this.runDir = runDir;
        loadMod(runDir);
        // A new game session: no one from an earlier one is still on this computer's client.
        PacketDistributor.setLocalClient(null);
        Minecraft.getInstance().setScreen(null);
        Minecraft.getInstance().player = null;
        start();
    }

    public static void main(String[] args) throws Exception {
        Launcher host = new Launcher(Path.of(args.length > 0 ? args[0] : "run"));
        try (BufferedReader in = args.length > 1 ? Files.newBufferedReader(Path.of(args[1]))
                : new BufferedReader(new InputStreamReader(System.in))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                String out = host.act(line);
                if (!out.isEmpty()) System.out.print(out);
                if (line.trim().equals("stop")) return;
            }
        }
        host.stop();
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player(String name) {
        return players.get(name);
    }

    /** Builds the mod bus, constructs the @Mod class and posts the mod-bus registrations. */
    private static void loadMod(Path runDir) throws Exception {
        FMLPaths.setGameDir(runDir);
        if (modLoaded) return;
        modLoaded = true;
        IEventBus modBus = BusBuilder.builder().build();
        for (Class<?> type : modClasses()) {
            // Only a public constructor taking exactly (IEventBus, ModContainer) is used, unlike
            // the NeoForge loader, which also accepts other parameter sets such as none, so an
            // @Mod class with another constructor fails here.
            type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer());
        }
        // Only these two mod-bus events are posted, unlike the real loader, which also posts setup
        // events such as FMLCommonSetupEvent that a mod here never receives.
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
    }

    /** The classes that carry @Mod, in each class path root that holds a mods.toml, as the loader finds them. */
    private static List<Class<?>> modClasses() throws Exception {
        List<Class<?>> found = new ArrayList<>();
        ClassLoader loader = Launcher.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            URI uri = toml.toURI();
            Path root = uri.getScheme().equals("jar")
                    ? FileSystems.newFileSystem(uri, Map.of()).getPath("/")
                    : Path.of(uri).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(file).toString();
                    if (!name.endsWith(".class") || name.contains("$")) continue;
                    name = name.substring(0, name.length() - 6).replace(root.getFileSystem().getSeparator(), ".");
                    Class<?> type = Class.forName(name, false, loader);
                    if (type.isAnnotationPresent(Mod.class)) found.add(type);
                }
            }
        }
        return found;
    }

    private void start() {
        server = new MinecraftServer(runDir.resolve("world"));
        consoleSeen = 0;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        server.runPendingTasks();
    }

    /** Logs everyone out, stops the server and saves the world. */
    public void stop() {
        for (String name : new ArrayList<>(players.keySet())) quit(name);
        // Only ServerStoppingEvent is posted, unlike the real server, which also posts
        // ServerStoppedEvent once shutdown is done.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.saveAllChunks(false, true, false);
    }

    /** Runs one action and returns what it printed. */
    public String act(String line) {
        String[] w = line.trim().split("\\s+");
        StringBuilder out = new StringBuilder();
        try {
            out.append(dispatch(line.strip(), w, line));
        } catch (RuntimeException e) {
            out.append("error: ").append(e).append('\n');
        }
        if (server != null) server.runPendingTasks();
        out.append(sent());
        return out.toString();
    }

    private String dispatch(String line, String[] w, String raw) {
        switch (w[0]) {
            case "join": return join(w[1], w.length > 2 && w[2].equals("op"), null);
            case "quit": quit(w[1]); return "";
            case "spawn": return spawn(w[1], pos(w, 2), level(w, 5));
            case "explode": return explode(pos(w, 1), level(w, 4));
            case "tick": tick(w.length > 1 ? Integer.parseInt(w[1]) : 1); return "";
            case "key": return key(w[1]);
            case "screen": return screen();
            case "mouse": Minecraft.getInstance().click(Integer.parseInt(w[1]), Integer.parseInt(w[2])); return "";
            case "type": Minecraft.getInstance().type(line.substring(line.indexOf(' ') + 1)); return "";
            case "close": Minecraft.getInstance().close(); return "";
            case "restart":
                Map<String, ServerPlayer> online = new LinkedHashMap<>(players);
                stop();
                start();
                online.forEach((name, before) -> join(name, before.hasPermissions(4), before));
                return "restarted\n";
            case "stop": stop(); return "stopped\n";
            default: break;
        }
        if (w.length < 2) return "unknown action: " + line + "\n";
        String rest = line.substring(w[0].length()).trim();
        if (w[0].equals("console")) {
            run(server.createCommandSourceStack(), rest);
            return "";
        }
        ServerPlayer player = players.get(w[0]);
        if (player == null) return "no player " + w[0] + " online\n";
        if (w[1].startsWith("/")) {
            run(player.createCommandSourceStack(), rest);
            return "";
        }
        String arg = rest.substring(w[1].length()).trim();
        ServerLevel level = player.serverLevel();
        switch (w[1]) {
            case "suggest":
                // A trailing space asks what may follow the last word.
                arg = raw.substring(raw.indexOf("suggest") + 7).stripLeading();
                return String.join(" ", server.getCommands().getDispatcher()
                        .suggest(arg.startsWith("/") ? arg.substring(1) : arg, player.createCommandSourceStack())) + "\n";
            case "say":
                ServerChatEvent chat = post(new ServerChatEvent(player, arg));
                if (!chat.isCanceled()) {
                    Component text = Component.literal("<" + w[0] + "> " + arg);
                    for (ServerPlayer p : server.getPlayerList().getPlayers()) p.sendSystemMessage(text);
                }
                return "";
            case "goto":
                BlockPos to = pos(w, 2);
                ServerLevel dim = level(w, 5) == null ? level : level(w, 5);
                player.teleportTo(dim, to.getX() + 0.5, to.getY(), to.getZ() + 0.5, player.getYRot(), player.getXRot());
                return "";
            case "look":
                BlockPos at = pos(w, 2);
                player.lookAt(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5);
                return "";
            case "hold":
            case "give":
                ItemStack stack = stack(w);
                if (stack == null) return "unknown item " + w[2] + "\n";
                if (w[1].equals("hold")) player.setItemInHand(InteractionHand.MAIN_HAND, stack);
                else player.getInventory().add(stack);
                return "";
            case "break":
                BlockPos breakAt = pos(w, 2);
                if (!post(new BlockEvent.BreakEvent(level, breakAt, level.getBlockState(breakAt), player)).isCanceled()) {
                    // The block is simply removed with nothing dropped, unlike a player breaking a
                    // block in the game.
                    level.removeBlock(breakAt, false);
                }
                return "";
            case "place":
                BlockPos placeAt = pos(w, 2);
                BlockState state = block(w.length > 5 ? w[5] : "minecraft:stone");
                if (state == null) return "unknown block " + w[5] + "\n";
                if (!post(new BlockEvent.EntityPlaceEvent(level, placeAt, state, player)).isCanceled()) {
                    level.setBlock(placeAt, state, 3);
                }
                return "";
            case "use":
                BlockPos useAt = pos(w, 2);
                if (!post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, useAt)).isCanceled()
                        && level.getBlockEntity(useAt) instanceof Container box && player.containerMenu == null) {
                    return "opened " + box.getContainerSize() + " slots\n";
                }
                return "";
            case "interact":
            case "attack":
            case "kill":
                return hit(player, w[1], target(w[2]));
            case "click":
                if (!(player.containerMenu instanceof ChestMenu)) return "no menu open\n";
                String mode = w.length > 3 ? w[3] : "";
                player.containerMenu.clicked(Integer.parseInt(w[2]), mode.equals("right") ? 1 : 0,
                        mode.equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP, player);
                return "";
            case "menu":
                return player.containerMenu instanceof ChestMenu menu ? menu(menu) : "no menu open\n";
            default:
                return "unknown action: " + line + "\n";
        }
    }

    /** Logs a player in; one who was online before a restart gets back their place and inventory. */
    private String join(String name, boolean op, ServerPlayer before) {
        ServerPlayer player = server.addPlayer(name, op);
        // Position and inventory are copied from the player object held before the restart, where
        // the real server reads them back from the saved player data.
        if (before != null) {
            player.teleportTo(server.getLevel(before.level().dimension()), before.getX(), before.getY(), before.getZ(),
                    before.getYRot(), before.getXRot());
            for (int slot = 0; slot < before.getInventory().getContainerSize(); slot++) {
                player.getInventory().setItem(slot, before.getInventory().getItem(slot));
            }
        }
        players.put(name, player);
        seen.put(player, new int[2]);
        if (client == null) {
            // A real client ticks on its title screen (no player) before it joins a world.
            Minecraft.getInstance().tick();
            // The first to join plays on this computer: the one game with the mod's client side.
            client = player;
            PacketDistributor.setLocalClient(player);
            Minecraft.getInstance().player = new LocalPlayer(player);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        if (player == client) {
            // Its first tick in the world, where the client mod greets the server.
            Minecraft.getInstance().tick();
        }
        return "";
    }

    private void quit(String name) {
        ServerPlayer player = players.remove(name);
        if (player == null) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.removePlayer(player);
        if (player == client) {
            client = null;
            PacketDistributor.setLocalClient(null);
            Minecraft.getInstance().setScreen(null);
            Minecraft.getInstance().player = null;
        }
    }

    private void run(CommandSourceStack source, String command) {
        server.getCommands().performPrefixedCommand(source, command);
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Only ServerTickEvent.Post is posted, unlike the real server, which also posts
            // ServerTickEvent.Pre at the start of each tick.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            server.runPendingTasks();
            Minecraft.getInstance().tick();
        }
    }

    private String key(String name) {
        for (KeyMapping mapping : Minecraft.getInstance().keyMappings) {
            if (mapping.getName().toLowerCase(Locale.ROOT).endsWith("." + name)) {
                mapping.click();
                tick(1);
                return "";
            }
        }
        return "no key " + name + "\n";
    }

    private String screen() {
        if (Minecraft.getInstance().screen == null) return "no screen open\n";
        GuiGraphics frame = Minecraft.getInstance().render();
        StringBuilder out = new StringBuilder(Minecraft.getInstance().screen.getClass().getSimpleName() + "\n");
        for (GuiGraphics.Box box : frame.boxes) {
            out.append(String.format("  box %d,%d-%d,%d #%08x%n", box.x1(), box.y1(), box.x2(), box.y2(), box.color()));
        }
        for (GuiGraphics.Text text : frame.texts) {
            out.append("  text ").append(text.x()).append(',').append(text.y()).append(' ').append(text.text()).append('\n');
        }
        return out.toString();
    }

    private static String menu(ChestMenu menu) {
        StringBuilder out = new StringBuilder();
        Container box = menu.getContainer();
        for (int slot = 0; slot < box.getContainerSize(); slot++) {
            ItemStack stack = box.getItem(slot);
            if (!stack.isEmpty()) out.append("  slot ").append(slot).append(": ").append(stack.getHoverName().getString()).append('\n');
        }
        return out.toString();
    }

    private String spawn(String id, BlockPos at, ServerLevel dim) {
        EntityType<?> type = EntityType.byString(id).orElse(null);
        if (type == null) return "unknown mob " + id + "\n";
        ServerLevel level = dim == null ? server.overworld() : dim;
        Entity mob = type.create(level);
        mob.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        FinalizeSpawnEvent event = post(new FinalizeSpawnEvent(mob));
        if (event.isSpawnCancelled()) return "spawn of " + id + " cancelled\n";
        level.addFreshEntity(mob);
        String name = type.toString().substring(type.toString().indexOf(':') + 1) + (mobs.size() + 1);
        mobs.put(name, mob);
        return "spawned " + name + "\n";
    }

    private Entity target(String name) {
        Entity target = players.containsKey(name) ? players.get(name) : mobs.get(name);
        if (target == null) throw new IllegalArgumentException("no player or mob " + name);
        return target;
    }

    private String hit(ServerPlayer player, String how, Entity target) {
        if (how.equals("interact")) {
            post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
            return "";
        }
        if (how.equals("attack")) {
            if (post(new AttackEntityEvent(player, target)).isCanceled()) return "";
            if (target instanceof LivingEntity living
                    && !post(new LivingIncomingDamageEvent(living, new DamageSource(player))).isCanceled()) {
                // An attack always takes exactly one health, unlike the game, which works the
                // damage out from the weapon, armour and effects.
                living.setHealth(living.getHealth() - 1);
                return "hurt " + targetName(target) + "\n";
            }
            return "";
        }
        if (!(target instanceof LivingEntity living)) return "cannot kill that\n";
        living.setHealth(0);
        // The death goes ahead whatever the listeners do, unlike NeoForge, where cancelling
        // LivingDeathEvent keeps the entity alive.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(living, new DamageSource(player)));
        if (!(target instanceof ServerPlayer)) {
            target.discard();
            mobs.values().remove(target);
        } else {
            // A killed player gets full health back at once, where the game shows a death screen
            // and respawns them.
            living.setHealth(living.getMaxHealth());
        }
        return targetName(target) + " died\n";
    }

    private String targetName(Entity target) {
        return target instanceof ServerPlayer p ? p.getGameProfile().getName() : target.getType().toString();
    }

    private String explode(BlockPos at, ServerLevel dim) {
        ServerLevel level = dim == null ? server.overworld() : dim;
        List<BlockPos> hit = new ArrayList<>();
        // Every non-air block within two blocks of the centre on each axis is hit, with no blast
        // resistance or randomness, unlike explosions in the game.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos pos = new BlockPos(at.getX() + dx, at.getY() + dy, at.getZ() + dz);
                    if (!level.getBlockState(pos).isAir()) hit.add(pos);
                }
            }
        }
        int before = hit.size();
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, hit));
        hit.forEach(pos -> level.removeBlock(pos, false));
        return "explosion destroyed " + hit.size() + " of " + before + " blocks\n";
    }

    /** Posts an event on the game bus and notes it when a listener cancelled it. */
    private <E extends Event> E post(E event) {
        NeoForge.EVENT_BUS.post(event);
        if (event instanceof ICancellableEvent c && c.isCanceled()) {
            cancelled.add(event.getClass().getSimpleName());
        }
        if (event instanceof FinalizeSpawnEvent spawn && spawn.isSpawnCancelled()) {
            cancelled.add(event.getClass().getSimpleName());
        }
        return event;
    }

    /** What every player (and the console) was sent since the last action, and what was cancelled. */
    private String sent() {
        StringBuilder out = new StringBuilder();
        if (server != null) {
            for (; consoleSeen < server.consoleLog.size(); consoleSeen++) {
                out.append("  [console] ").append(server.consoleLog.get(consoleSeen).getString()).append('\n');
            }
        }
        for (Map.Entry<String, ServerPlayer> e : players.entrySet()) {
            ServerPlayer p = e.getValue();
            int[] n = seen.get(p);
            for (; n[0] < p.chatLog.size(); n[0]++) {
                out.append("  [").append(e.getKey()).append("] ").append(p.chatLog.get(n[0]).getString()).append('\n');
            }
            for (; n[1] < p.actionBarLog.size(); n[1]++) {
                out.append("  [").append(e.getKey()).append(" bar] ").append(p.actionBarLog.get(n[1]).getString()).append('\n');
            }
        }
        for (String name : cancelled) out.append("  cancelled: ").append(name).append('\n');
        cancelled.clear();
        return out.toString();
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private ServerLevel level(String[] w, int index) {
        if (w.length <= index) return null;
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(w[index])));
        if (level == null) throw new IllegalArgumentException("no dimension " + w[index]);
        return level;
    }

    private static ItemStack stack(String[] w) {
        ResourceLocation id = ResourceLocation.parse(w[2]);
        if (!BuiltInRegistries.ITEM.containsKey(id)) return null;
        return new ItemStack(BuiltInRegistries.ITEM.get(id), w.length > 3 ? Integer.parseInt(w[3]) : 1);
    }

    private static BlockState block(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        return BuiltInRegistries.BLOCK.containsKey(key) ? BuiltInRegistries.BLOCK.get(key).defaultBlockState() : null;
    }
}
