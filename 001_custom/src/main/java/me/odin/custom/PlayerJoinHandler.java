/*
 * On each server-side login, this handler reloads the global JSON config and checks the player's
 * UUID against a per-world list stored as NBT, migrating an older JSON list on the first read. A
 * UUID not yet listed is added, saved at once and queued in pendingClear with the configured
 * delay. At the end of each server tick the delays count down. When one reaches zero the inventory
 * is cleared, then the optional items, chat message and title are delivered. The static config
 * fields are shared state written by loadGlobalConfig and read by onServerTick, so a countdown
 * finishes with whatever config the most recent join loaded.
 */
package me.odin.custom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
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
     * Remaining ticks per queued player, decremented once per server tick and removed when the
     * countdown ends.
     */
    private static final Map<ServerPlayer, Integer> pendingClear = new HashMap<>();

    private static final Map<Path, Set<UUID>> knownPlayersPerWorld = new HashMap<>();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * These initial values apply only until loadGlobalConfig succeeds, because each join
     * overwrites them from firstjoin.json.
     */
    private static int DELAY_TICKS = 20;
    private static boolean GIVE_ITEMS = false;
    private static List<JoinItemEntry> JOIN_ITEMS = new ArrayList<>();
    private static boolean SEND_MESSAGE = false;
    private static String JOIN_MESSAGE = "First join message!";
    private static boolean SEND_TITLE = false;
    private static String TITLE = "First join title!";
    private static String SUBTITLE = "";
    private static int TITLE_FADEIN = 10;
    private static int TITLE_STAY = 70;
    private static int TITLE_FADEOUT = 20;


    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players continue, and the pattern binds them for the calls that need
        // ServerPlayer.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID uuid = player.m_20148_();

        // Load global config from firstjoin.json
        loadGlobalConfig(); // reload config on each join

        // World-specific paths
        Path worldRoot = player.m_20194_().m_129843_(LevelResource.f_78182_);
        Path worldConfigFolder = worldRoot.resolve("config"); // location of the legacy first_join_players.json
        // Player lists are kept per world, so the same player counts as new again in a different
        // world save.
        Path worldDataFile = worldRoot.resolve("data/first_join_players.dat");

        // Read from disk on every join with no in-memory cache, so the file is the single source
        // of truth.
        Set<UUID> knownPlayers = loadKnownPlayers(worldDataFile, worldConfigFolder);

        if (!knownPlayers.contains(uuid)) {
            // First time join
            knownPlayers.add(uuid);
            // Saving before scheduling means a rejoin or restart inside the delay finds the UUID
            // and schedules nothing more. If the write fails, the UUID is not persisted and the
            // next join counts as a first join again.
            saveKnownPlayers(worldDataFile, knownPlayers);

            // put replaces any existing entry for this player, so the countdown restarts rather
            // than running twice.
            pendingClear.put(player, DELAY_TICKS);

            Main.LOGGER.info("Inventory of {} will be cleared in {} ticks.", player.m_7755_().getString(), DELAY_TICKS);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The event fires for both START and END phases, and only END is counted so each server
        // tick decrements once.
        if (event.phase != TickEvent.Phase.END) return;
        if (pendingClear.isEmpty()) return;

        // An explicit iterator lets finished entries be dropped with iterator.remove without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<ServerPlayer, Integer>> iterator = pendingClear.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ServerPlayer, Integer> entry = iterator.next();
            ServerPlayer player = entry.getKey();
            int ticksLeft = entry.getValue() - 1;

            // With delay 20, values go 19, 18 … 0, so the clear runs on the 20th tick end after
            // the join. A delay of 0 or a negative delay runs it on the first tick end.
            if (ticksLeft <= 0) {
                clearInventory(player);
                iterator.remove();
                Main.LOGGER.info("Inventory of {} cleared.", player.m_7755_().getString());

                // Give items from config if enabled
                if (GIVE_ITEMS) {
                    // Items are given after the clear so they are not wiped. Each entry builds a
                    // fresh stack from the config loaded most recently.
                    for (JoinItemEntry e : JOIN_ITEMS) {
                        ItemStack stack = e.toItemStack();
                        player.m_36356_(stack); // gives the item to the player
                    }
                }

                if (SEND_MESSAGE) {
                    player.m_213846_(Component.m_237113_(JOIN_MESSAGE));
                }

                if (SEND_TITLE) {
                    // Title text, subtitle and animation timings go out as three packets. The
                    // subtitle is sent even when it is empty.
                    player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_(TITLE)));
                    player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_(SUBTITLE)));
                    player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(TITLE_FADEIN, TITLE_STAY, TITLE_FADEOUT));
                }
            } else {
                // The decremented value is written back so the next tick continues from it.
                entry.setValue(ticksLeft);
            }
        }
    }


    private static void clearInventory(ServerPlayer player) {
        player.m_150109_().m_6211_();
    }

    /**
     * An existing .dat file takes precedence. Otherwise the legacy JSON set is imported and
     * written to the .dat file, so later calls take the first branch. On an IOException, whatever
     * was collected so far is returned, possibly an empty set.
     */
    private static Set<UUID> loadKnownPlayers(Path dataFile, Path configFolder) {
        Set<UUID> players = new HashSet<>();
        try {
            if (Files.exists(dataFile)) {
                try (DataInputStream dis = new DataInputStream(Files.newInputStream(dataFile))) {
                    CompoundTag tag = NbtIo.m_128928_(dis);
                    // 8 = string tag type, matching the StringTag entries written in saveKnownPlayers
                    ListTag uuids = tag.m_128437_("players", 8);
                    for (int i = 0; i < uuids.size(); i++) {
                        players.add(UUID.fromString(uuids.m_128778_(i)));
                    }
                }
            } else {
                Path oldJson = configFolder.resolve("first_join_players.json");
                if (Files.exists(oldJson)) {
                    try (Reader reader = Files.newBufferedReader(oldJson)) {
                        Type type = new TypeToken<Set<UUID>>(){}.getType();
                        Set<UUID> oldPlayers = GSON.fromJson(reader, type);
                        // Gson yields null for an empty JSON file, which leaves the set empty.
                        if (oldPlayers != null) players.addAll(oldPlayers);
                    }
                }
                Files.createDirectories(dataFile.getParent());
                // The file is written even when the set is empty, so the legacy JSON is read once
                // and later edits to it are ignored.
                saveKnownPlayers(dataFile, players);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return players;
    }

    /**
     * Rewrites the whole file from the full set on every call, storing each UUID as a string in
     * the players list that loadKnownPlayers reads back.
     */
    private static void saveKnownPlayers(Path dataFile, Set<UUID> players) {
        try {
            // On a fresh world the data folder may not exist yet.
            Files.createDirectories(dataFile.getParent());

            CompoundTag tag = new CompoundTag();
            ListTag list = new ListTag();
            for (UUID uuid : players) {
                list.add(StringTag.m_129297_(uuid.toString()));
            }
            tag.m_128365_("players", list);

            try (DataOutputStream dos = new DataOutputStream(Files.newOutputStream(dataFile))) {
                NbtIo.m_128941_(tag, dos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A single config in the Forge config directory is shared by all worlds, unlike the per-world
     * player list.
     */
    private static Path getGlobalConfigPath() {
        return FMLPaths.CONFIGDIR.get().resolve("firstjoin.json");
    }

    private static void loadGlobalConfig() {
        Path configPath = getGlobalConfigPath();
        try {
            // On the first run the template is written and then read back like any user-edited
            // file.
            if (!Files.exists(configPath)) {
                writeDefaultConfig(configPath);
            }

            try (Reader reader = Files.newBufferedReader(configPath)) {
                // JsonParser.parseReader reads leniently, so the leading # lines of the template
                // are skipped as comments.
                JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
                // A missing key returns null, and the resulting NullPointerException is caught
                // below. Fields assigned before that key keep their new values, and later ones
                // keep their previous values.
                DELAY_TICKS = obj.get("delay").getAsInt();
                GIVE_ITEMS = obj.get("give_items").getAsBoolean();
                SEND_MESSAGE = obj.get("send_message").getAsBoolean();
                SEND_TITLE = obj.get("send_title").getAsBoolean();
                JOIN_MESSAGE = obj.get("message").getAsString();
                TITLE = obj.get("title").getAsString();
                SUBTITLE = obj.get("subtitle").getAsString();
                TITLE_FADEIN = obj.get("fadeIn").getAsInt();
                TITLE_STAY = obj.get("stay").getAsInt();
                TITLE_FADEOUT = obj.get("fadeOut").getAsInt();
                Type listType = new TypeToken<List<JoinItemEntry>>(){}.getType();
                // Gson fills each object's item and count fields; since JoinItemEntry has a no-arg
                // constructor, an omitted count stays 1.
                JOIN_ITEMS = GSON.fromJson(obj.get("items"), listType);
                // With no items key, fromJson receives null and returns null, so an empty list is
                // used instead.
                if (JOIN_ITEMS == null) JOIN_ITEMS = new ArrayList<>();

            }
        } catch (Exception e) {
            // Any read or parse error is only printed, and settings not yet reassigned keep their
            // previous values.
            e.printStackTrace();
        }

    }

    /**
     * Writes a commented template in which the message and title are enabled and item giving is
     * off.
     */
    private static void writeDefaultConfig(Path configPath) throws IOException {
        List<String> lines = Arrays.asList(
                "# FirstJoin configuration",
                "# This config controls the behavior when a player joins for the first time.",
                "# delay: number of ticks to wait before clearing inventory (default 20) 20 ticks = 1 second",
                "# give_items: whether to give items defined in the items list",
                "# items: list of items to give (minecraft:item_name (also modded items work)) with count",
                "# send_message: send a chat message on first join",
                "# message: the message to send (use § for colors, e.g. §aGreen)",
                "# send_title: send a title on first join",
                "# title: main title (use § for colors)",
                "# subtitle: subtitle text (use § for colors)",
                "# fadeIn, stay, fadeOut: title animation times in ticks",
                "",
                "{",
                "  \"delay\": 20,",
                "  \"give_items\": false,",
                "  \"items\": [",
                "    {\"item\": \"minecraft:air\", \"count\": 1},",
                "    {\"item\": \"minecraft:air\", \"count\": 1},",
                "    {\"item\": \"minecraft:air\", \"count\": 1}",
                "  ],",
                "  \"send_message\": true,",
                "  \"message\": \"§aWelcome to the server!\",",
                "  \"send_title\": true,",
                "  \"title\": \"§bFirst join title!\",",
                "  \"subtitle\": \"§eEnjoy your stay!\",",
                "  \"fadeIn\": 10,",
                "  \"stay\": 70,",
                "  \"fadeOut\": 20",
                "}"
        );
        // Files.write encodes in UTF-8, matching Files.newBufferedReader, so the § colour codes
        // survive the round trip.
        Files.write(configPath, lines);
    }

}
