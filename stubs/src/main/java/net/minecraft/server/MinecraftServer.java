// Stand-in for Minecraft's MinecraftServer (host, not rebuilt): levels, managers and the server thread's task queue.
package net.minecraft.server;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SimpleRegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootDataManager;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    public File serverDirectory = new File(".");
    public Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    public RecipeManager recipeManager = new RecipeManager();
    public ServerAdvancementManager advancements = new ServerAdvancementManager();
    public PackRepository packRepository = new PackRepository();
    public LootDataManager lootData = new LootDataManager();
    public PlayerList playerList = new PlayerList();
    public RegistryAccess registryAccess = new SimpleRegistryAccess();
    public GameRules gameRules = new GameRules();
    public Thread serverThread;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public File m_6237_() {
        return serverDirectory;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    public PackRepository m_129891_() {
        return packRepository;
    }

    public RecipeManager m_129894_() {
        return recipeManager;
    }

    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    public LootDataManager m_278653_() {
        return lootData;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public GameRules m_129900_() {
        return gameRules;
    }

    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    public <V> CompletableFuture<V> m_18691_(Supplier<V> work) {
        CompletableFuture<V> future = new CompletableFuture<>();
        execute(() -> {
            try {
                future.complete(work.get());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    public void execute(Runnable task) {
        // Queued even on the server thread, where Minecraft runs the task at once; with no server
        // thread set yet it runs on the caller.
        if (serverThread == null) task.run();
        else tasks.add(task);
    }

    /** Runs every task queued so far; the host's tick loop calls this on the server thread. */
    public void runQueuedTasks() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            try {
                task.run();
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(MinecraftServer.class).error("Error executing task", e);
            }
        }
    }
}
