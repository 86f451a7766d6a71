// Stand-in for Minecraft's dedicated server start (host, not rebuilt): sample content, mod loading, tick loop, console.
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.common.reflect.ClassPath;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import org.slf4j.LoggerFactory;

/** Starts one server in a game directory; tests start it as {@link #main} does. */
public class Main {
    public final MinecraftServer server = new MinecraftServer();
    private final Consumer<String> out;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack console;
    private final Map<ModConfig, Long> configTimes = new HashMap<>();
    private final CompletableFuture<Void> started = new CompletableFuture<>();
    private final Thread thread = new Thread(this::run, "Server thread");
    private volatile boolean running = true;

    /** Game dir = working directory; stdin lines are console commands until {@code stop} or end of input. */
    public static void main(String[] args) throws IOException {
        Main host = start(Path.of("").toAbsolutePath(), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop") && !line.equals("/stop"); line = in.readLine()) {
            host.console(line);
        }
        host.stop();
    }

    /** Builds the sample content, loads the mod, posts the start events and runs the server thread; messages go to out. */
    public static Main start(Path gameDir, Consumer<String> out) {
        // With fewer than two pool threads CompletableFuture.runAsync starts a thread per task, which stop() could not wait for.
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism",
                String.valueOf(Math.max(2, Runtime.getRuntime().availableProcessors() - 1)));
        Main host = new Main(gameDir, out);
        host.thread.start();
        host.started.join();
        return host;
    }

    private Main(Path gameDir, Consumer<String> out) {
        this.out = out;
        console = new CommandSourceStack(server, 4, null, out);
        FMLPaths.GAMEDIR.path = gameDir;
        server.serverDirectory = gameDir.toFile();
        server.serverThread = thread;
        SampleContent.build(server);
        try {
            constructMods();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
        for (ModConfig config : ModLoadingContext.get().configs) {
            config.load();
            configTimes.put(config, config.getFullPath().toFile().lastModified());
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(config));
        }
    }

    /** As FML: constructs the {@code @Mod} classes named by META-INF/mods.toml, found beside it on the classpath. */
    private static void constructMods() throws IOException, ReflectiveOperationException {
        ClassLoader loader = Main.class.getClassLoader();
        URL descriptor = loader.getResource("META-INF/mods.toml");
        String root = descriptor.toString().replace("META-INF/mods.toml", "");
        List<Config> mods;
        try (Reader reader = new InputStreamReader(descriptor.openStream(), StandardCharsets.UTF_8)) {
            mods = new TomlParser().parse(reader).get("mods");
        }
        for (ClassPath.ClassInfo info : ClassPath.from(loader).getTopLevelClasses()) {
            URL url = loader.getResource(info.getResourceName());
            if (url == null || !url.toString().startsWith(root) || info.getPackageName().startsWith("net.minecraft")
                    || info.getPackageName().startsWith("com.mojang")) continue;
            Class<?> type = Class.forName(info.getName(), false, loader);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mods.stream().anyMatch(m -> mod.value().equals(m.get("modId")))) {
                type.getConstructor().newInstance();
            }
        }
    }

    /** Queues a console line onto the server thread; the future completes once it ran. */
    public CompletableFuture<Void> console(String line) {
        return server.m_18691_(() -> {
            String command = line.startsWith("/") ? line.substring(1) : line;
            if (command.endsWith("\t")) {
                String text = command.substring(0, command.length() - 1);
                out.accept(dispatcher.getCompletionSuggestions(text, console).join().getList().stream()
                        .map(Suggestion::getText).collect(Collectors.joining(" ")));
            } else if (command.equals("reload")) {
                MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent());
                MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
            } else {
                try {
                    dispatcher.execute(command, console);
                } catch (CommandSyntaxException | RuntimeException e) {
                    out.accept(e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
            return null;
        });
    }

    /** Waits for queued lines and running async work, posts ServerStoppingEvent and ends the server thread. */
    public void stop() {
        server.m_18691_(() -> null).join();
        ForkJoinPool.commonPool().awaitQuiescence(60, TimeUnit.SECONDS);
        server.m_18691_(() -> {
            // Only ServerStoppingEvent is posted; Minecraft also saves the levels and then, with
            // Forge, posts ServerStoppedEvent.
            MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
            return null;
        }).join();
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void run() {
        try {
            MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, new CommandBuildContext() {
            }));
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
            started.complete(null);
        } catch (RuntimeException | Error e) {
            started.completeExceptionally(e);
            return;
        }
        long next = System.nanoTime();
        for (int tick = 1; running; tick++) {
            try {
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
                server.runQueuedTasks();
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
                // Polls file times once a second (20 ticks of 50 ms); Forge's config tracker
                // instead watches the files for changes.
                if (tick % 20 == 0) reloadChangedConfigs();
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(Main.class).error("Exception in server tick", e);
            }
            // A late tick parks for a negative time and runs at once, so ticks catch up without
            // limit; Minecraft skips ahead when more than two seconds behind.
            next += 50_000_000L;
            LockSupport.parkNanos(next - System.nanoTime());
        }
    }

    /** A config file changed since it was read is read again and ModConfigEvent.Reloading posted. */
    private void reloadChangedConfigs() {
        for (ModConfig config : ModLoadingContext.get().configs) {
            long modified = config.getFullPath().toFile().lastModified();
            if (configTimes.put(config, modified) == modified) continue;
            config.load();
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Reloading(config));
        }
    }
}
