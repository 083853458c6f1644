/*
 * Runs the join handler on the stub server: each test builds a server over a temporary folder,
 * usually writes config/firstjoin.json, logs players in and advances ticks. Login always hands
 * over 64 dirt, so that stack surviving means the handler left the inventory alone, and "[]" means
 * it cleared it. Chat and packets arrive as printed lines, which ticks() captures so tests can
 * compare them as text.
 */
package me.odin.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerJoinHandlerTest {

    @TempDir
    Path dir;

    /**
     * The constructor creates config/, so start() must run before config(); calling it again on
     * the same folder acts as a restart that keeps the world files.
     */
    private MinecraftServer start() throws Exception {
        MinecraftServer server = new MinecraftServer(dir);
        server.register(PlayerJoinHandler.class);
        return server;
    }

    /**
     * items is pasted raw into the JSON, so callers pass array text or null; message, title,
     * subtitle and fades are fixed at Hi, T, S and 1, 2, 3.
     */
    private void config(int delay, boolean giveItems, String items, boolean sendMessage, boolean sendTitle) throws Exception {
        Files.writeString(dir.resolve("config/firstjoin.json"), "{\"delay\": " + delay + ", \"give_items\": " + giveItems
                + ", \"items\": " + items + ", \"send_message\": " + sendMessage + ", \"message\": \"Hi\", \"send_title\": " + sendTitle
                + ", \"title\": \"T\", \"subtitle\": \"S\", \"fadeIn\": 1, \"stay\": 2, \"fadeOut\": 3}");
    }

    /**
     * The stub player and connection print what they receive; the finally restores the console
     * even when a listener throws.
     */
    private static String ticks(MinecraftServer server, int count) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            for (int i = 0; i < count; i++) server.tick();
        } finally {
            System.setOut(console);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Reads the players list of string tags (type 8); its text holds each UUID, so callers match
     * it with contains.
     */
    private String knownPlayers() throws Exception {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(dir.resolve("world/data/first_join_players.dat")))) {
            return NbtIo.m_128928_(in).m_128437_("players", 8).toString();
        }
    }

    @Test
    void firstJoinClearsAfterDelayAndReturningPlayerKeepsInventory() throws Exception {
        MinecraftServer server = start();
        config(3, false, "[]", false, false);
        ServerPlayer alice = server.login("Alice");
        // Bare START events must not count down: after five of them and two full ticks the dirt
        // remains, and the third full tick, matching delay 3, clears it.
        for (int i = 0; i < 5; i++) server.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        ticks(server, 2);
        assertEquals("[64 minecraft:dirt]", alice.m_150109_().toString());
        ticks(server, 1);
        assertEquals("[]", alice.m_150109_().toString());

        MinecraftServer restarted = start();
        ServerPlayer again = restarted.login("Alice");
        ticks(restarted, 5);
        assertEquals("[64 minecraft:dirt]", again.m_150109_().toString());
    }

    @Test
    void givesConfiguredItemsWithStoneForUnknownIds() throws Exception {
        MinecraftServer server = start();
        // Diamond gives 3; the unknown nosuch:thing becomes stone, with its count of 0 raised to
        // 1; the invalid Bad Id! becomes stone and keeps its count of 2.
        config(1, true, "[{\"item\": \"minecraft:diamond\", \"count\": 3}, {\"item\": \"nosuch:thing\", \"count\": 0},"
                + " {\"item\": \"Bad Id!\", \"count\": 2}]", false, false);
        ServerPlayer alice = server.login("Alice");
        ticks(server, 1);
        assertEquals("[3 minecraft:diamond, 1 minecraft:stone, 2 minecraft:stone]", alice.m_150109_().toString());

        // The config is read again for Bob's join: null items give nothing, and the chat line is
        // the only output.
        config(1, true, "null", true, false);
        ServerPlayer bob = server.login("Bob");
        assertEquals("Bob <- chat: Hi\n", ticks(server, 1));
        assertEquals("[]", bob.m_150109_().toString());
    }

    @Test
    void sendsMessageAndTitleOnlyWhenEnabled() throws Exception {
        MinecraftServer server = start();
        config(1, false, "[]", true, true);
        server.login("Alice");
        assertEquals("Alice <- chat: Hi\nAlice <- ClientboundSetTitleTextPacket[text=T]\nAlice <- ClientboundSetSubtitleTextPacket[text=S]\n"
                + "Alice <- ClientboundSetTitlesAnimationPacket[fadeIn=1, stay=2, fadeOut=3]\n", ticks(server, 1));

        config(1, false, "[]", false, false);
        ServerPlayer bob = server.login("Bob");
        assertEquals("", ticks(server, 1));
        assertEquals("[]", bob.m_150109_().toString());
    }

    @Test
    void writesCommentedDefaultConfigAndKeepsLastValuesWhenBroken() throws Exception {
        MinecraftServer server = start();
        ServerPlayer alice = server.login("Alice");
        assertTrue(Files.readString(dir.resolve("config/firstjoin.json")).startsWith("# FirstJoin configuration"));
        // The default delay is 20 ticks: nothing reaches Alice in the first 19, and the welcome
        // arrives on the 20th.
        assertFalse(ticks(server, 19).contains("Alice"));
        assertTrue(ticks(server, 1).contains("Alice <- chat: §aWelcome to the server!"));

        // A truncated file must not stop the handler: Bob gets the same delay, welcome and emptied
        // inventory as Alice.
        Files.writeString(dir.resolve("config/firstjoin.json"), "{\"delay\": ");
        ServerPlayer bob = server.login("Bob");
        assertFalse(ticks(server, 19).contains("Bob"));
        assertTrue(ticks(server, 1).contains("Bob <- chat: §aWelcome to the server!"));
        assertEquals("[]", bob.m_150109_().toString());
    }

    @Test
    void takesOverInvCleanersPlayerList() throws Exception {
        MinecraftServer server = start();
        config(1, false, "[]", false, false);
        // Built only to get Alice's UUID, which the stub derives from her name, so it matches the
        // one she later logs in with.
        ServerPlayer alice = new ServerPlayer(server, "Alice");
        Files.createDirectories(dir.resolve("world/config"));
        Files.writeString(dir.resolve("world/config/first_join_players.json"), "[\"" + alice.m_20148_() + "\"]");
        alice = server.login("Alice");
        ServerPlayer bob = server.login("Bob");
        ticks(server, 1);
        // Listed in the imported JSON, Alice keeps her dirt while the new player Bob is cleared;
        // both UUIDs then appear in the NBT file.
        assertEquals("[64 minecraft:dirt]", alice.m_150109_().toString());
        assertEquals("[]", bob.m_150109_().toString());
        String known = knownPlayers();
        assertTrue(known.contains(alice.m_20148_().toString()) && known.contains(bob.m_20148_().toString()));
    }
}
