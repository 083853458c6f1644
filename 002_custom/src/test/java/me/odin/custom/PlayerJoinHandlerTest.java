/*
 * Checks the join handler's delayed clearing, with the delay read from
 * config/invcleaner_delay.json and the known players kept as a JSON array in world/config. Every
 * login brings 64 dirt, so a surviving stack marks a returning or still-waiting player and "[]" a
 * cleared one.
 */
package me.odin.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonParser;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerJoinHandlerTest {

    @TempDir
    Path dir;

    private MinecraftServer start(Path serverDir) throws Exception {
        MinecraftServer server = new MinecraftServer(serverDir);
        server.register(PlayerJoinHandler.class);
        return server;
    }

    private static void ticks(MinecraftServer server, int count) throws Exception {
        for (int i = 0; i < count; i++) server.tick();
    }

    @Test
    void firstJoinEmptiesInventoryAfterDelayAndReturningPlayerKeepsIt() throws Exception {
        MinecraftServer server = start(dir);
        Files.writeString(dir.resolve("config/invcleaner_delay.json"), "{\"delay\": 3}");
        ServerPlayer alice = server.login("Alice");
        Path players = dir.resolve("world/config/first_join_players.json");
        // The list is written during login itself, before any tick, and holds just Alice's UUID as
        // a JSON string.
        assertEquals("[\"" + alice.m_20148_() + "\"]", Files.readString(players));
        // Bare START events do not count down; only the third full tick, matching delay 3, clears
        // the inventory.
        for (int i = 0; i < 5; i++) server.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        ticks(server, 2);
        assertEquals("[64 minecraft:dirt]", alice.m_150109_().toString());
        ticks(server, 1);
        assertEquals("[]", alice.m_150109_().toString());

        ServerPlayer again = server.login("Alice");
        ticks(server, 5);
        assertEquals("[64 minecraft:dirt]", again.m_150109_().toString());

        // after a restart the list is read from the world's file
        Path other = dir.resolve("other");
        Files.createDirectories(other.resolve("world/config"));
        Files.copy(players, other.resolve("world/config/first_join_players.json"));
        // The new folder has no config, so the default of 20 applies, and 20 ticks would clear a
        // player who is not found in the copied list.
        MinecraftServer restarted = start(other);
        ServerPlayer returning = restarted.login("Alice");
        ticks(restarted, 20);
        assertEquals("[64 minecraft:dirt]", returning.m_150109_().toString());
    }

    @Test
    void delayConfigIsWrittenWhenMissingAndReadOnEveryJoin() throws Exception {
        MinecraftServer server = start(dir);
        ServerPlayer alice = server.login("Alice");
        String written = Files.readString(dir.resolve("config/invcleaner_delay.json"));
        assertTrue(written.contains("// Delay time is in ticks"));
        // The written default carries a // comment yet still parses, since Gson's JsonParser reads
        // leniently; its delay is 20.
        assertEquals(20, JsonParser.parseString(written).getAsJsonObject().get("delay").getAsInt());
        ticks(server, 19);
        assertEquals("[64 minecraft:dirt]", alice.m_150109_().toString());
        ticks(server, 1);
        assertEquals("[]", alice.m_150109_().toString());

        // The file is read on each join, so Bob's delay becomes 1.
        Files.writeString(dir.resolve("config/invcleaner_delay.json"), "{\"delay\": 1}");
        ServerPlayer bob = server.login("Bob");
        ticks(server, 1);
        assertEquals("[]", bob.m_150109_().toString());

        // An object without a delay key falls back to 20, as Carol's checks at 19 and 20 ticks
        // show.
        Files.writeString(dir.resolve("config/invcleaner_delay.json"), "{}");
        ServerPlayer carol = server.login("Carol");
        ticks(server, 19);
        assertEquals("[64 minecraft:dirt]", carol.m_150109_().toString());
        ticks(server, 1);
        assertEquals("[]", carol.m_150109_().toString());

        // A broken file still clears Dave within 20 ticks; the exact delay is not checked.
        Files.writeString(dir.resolve("config/invcleaner_delay.json"), "{\"delay\": ");
        ServerPlayer dave = server.login("Dave");
        ticks(server, 20);
        assertEquals("[]", dave.m_150109_().toString());
    }
}
