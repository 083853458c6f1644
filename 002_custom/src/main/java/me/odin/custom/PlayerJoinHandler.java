/*
 * Clears a player's inventory the first time their UUID is seen in a given world, after a tick
 * delay read from a global JSON config. On each login the delay is reloaded, the world's set of
 * known UUIDs is fetched from a per-path cache (loaded from a JSON file inside the world on first
 * use), and an unseen player is queued in pendingClear while the updated set is saved at once. The
 * server tick handler then counts every queued entry down at each tick end and clears the
 * inventory when it reaches zero. The cache, queue and delay are static and shared by all logins.
 */
package me.odin.custom;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = Main.MODID)
public class PlayerJoinHandler {

    /**
     * Queued players mapped to ticks remaining; filled by onPlayerJoin and drained by
     * onServerTick.
     */
    private static final Map<ServerPlayer, Integer> pendingClear = new HashMap<>();
    /**
     * Once a world's set is loaded, this in-memory set is the one mutated and written back, so the
     * file is read only on the first lookup for that path.
     */
    private static final Map<Path, Set<UUID>> knownPlayersPerWorld = new HashMap<>();
    private static final Gson GSON = new Gson();

    /**
     * Overwritten from the config at every login, so edits to the file apply on the next join.
     */
    private static int DELAY_TICKS = 20;

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID uuid = player.m_20148_();
        DELAY_TICKS = loadGlobalDelayConfig();
        Path worldPath = player.m_20194_().m_129843_(LevelResource.f_78182_);
        Set<UUID> knownPlayers = getKnownPlayers(worldPath);

        // The UUID is saved before the clear runs, so a player who leaves and returns during the
        // delay is not queued again.
        if (!knownPlayers.contains(uuid)) {
            pendingClear.put(player, DELAY_TICKS);
            knownPlayers.add(uuid);
            saveKnownPlayers(worldPath, knownPlayers);

            Main.LOGGER.info("Inventory of {} will be cleared in {} ticks.", player.m_7755_().getString(), DELAY_TICKS);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Handles only the END phase, so each server tick counts once.
        if (event.phase != TickEvent.Phase.END || pendingClear.isEmpty()) return;

        Iterator<Map.Entry<ServerPlayer, Integer>> iterator = pendingClear.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<ServerPlayer, Integer> entry = iterator.next();
            ServerPlayer player = entry.getKey();
            // Example: with a delay of 20 the stored value goes 19, 18 and so on, and on the 20th
            // tick end it reaches 0 and the clear runs; a delay of 0 or less clears on the first
            // tick end.
            int ticksLeft = entry.getValue() - 1;

            if (ticksLeft <= 0) {
                clearInventory(player);
                // Removing through the iterator keeps the loop from throwing
                // ConcurrentModificationException.
                iterator.remove();
                Main.LOGGER.info("Inventory of {} cleared.", player.m_7755_().getString());
            } else {
                entry.setValue(ticksLeft);
            }
        }
    }

    private static void clearInventory(ServerPlayer player) {
        // Writes ItemStack.f_41583_ into every slot index from 0 up to, but not including,
        // m_6643_().
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            player.m_150109_().m_6836_(i, ItemStack.f_41583_);
        }
    }

    private static Set<UUID> getKnownPlayers(Path worldPath) {
        return knownPlayersPerWorld.computeIfAbsent(worldPath, PlayerJoinHandler::loadKnownPlayers);
    }

    private static Path getPlayersConfigPath(Path worldPath) {
        // The file sits in a config folder under the world path, so each world keeps its own list.
        return worldPath.resolve("config").resolve("first_join_players.json");
    }

    private static Set<UUID> loadKnownPlayers(Path worldPath) {
        Path configPath = getPlayersConfigPath(worldPath);
        Set<UUID> knownPlayers = new HashSet<>();

        try {
            if (Files.exists(configPath)) {
                try (Reader reader = Files.newBufferedReader(configPath)) {
                    Type type = new TypeToken<Set<UUID>>() {}.getType();
                    Set<UUID> data = GSON.fromJson(reader, type);
                    // Input that parses to null keeps the fresh empty set.
                    if (data != null) knownPlayers = data;
                }
            } else {
                // A missing file is created holding an empty set.
                Files.createDirectories(configPath.getParent());
                saveKnownPlayers(worldPath, knownPlayers);
            }
        } catch (IOException e) {
            // I/O errors are printed, not rethrown, so a login never fails because of this file.
            e.printStackTrace();
        }

        return knownPlayers;
    }

    private static void saveKnownPlayers(Path worldPath, Set<UUID> knownPlayers) {
        Path configPath = getPlayersConfigPath(worldPath);

        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                // Rewrites the whole file with the full set each time.
                GSON.toJson(knownPlayers, writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defines filepath for global delay config.
     *
     * @return Filepath for global delay config.
     */
    private static Path getGlobalDelayConfigPath() {
        return FMLPaths.CONFIGDIR.get().resolve("invcleaner_delay.json");
    }

    /**
     * Loads the global delay setting from invcleaner_delay.json.
     * If file does not exist, it will be created with default delay of 20 ticks (1 second = 20 ticks).
     *
     * @return Delay time.
     */
    private static int loadGlobalDelayConfig() {
        Path configPath = getGlobalDelayConfigPath();
        int delay = 20; // Defaults to 20 ticks. Meaning 1 second. (1 second = 20 ticks)

        try {
            if (Files.exists(configPath)) {
                try (Reader reader = Files.newBufferedReader(configPath)) {
                    JsonObject obj = GSON.fromJson(reader, JsonObject.class);
                    // A null object or missing "delay" key keeps the default.
                    if (obj != null && obj.has("delay")) {
                        delay = obj.get("delay").getAsInt();
                    }
                }
            } else {
                Files.createDirectories(configPath.getParent());
                try (Writer writer = Files.newBufferedWriter(configPath)) {
                    // Only written when the file is absent, so existing settings are never
                    // overwritten.
                    writer.write("{\n  // Delay time is in ticks (1 second = 20 ticks)\n  \"delay\": " + delay + "\n}");
                }
            }
        } catch (Exception e) {
            // Catches every exception, so a non-numeric "delay" value that makes getAsInt throw
            // leaves the default in place.
            e.printStackTrace();
        }

        return delay;
    }
}
