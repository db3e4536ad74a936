/*
 * Drives PrinoTorPlugin through the stub Server and checks what players and the world end up with.
 * Each test gets a fresh server in a temporary plugins folder, loads the plugin, sets world to
 * full time 13000 and joins alice, bob and carol there. Tests fire bed, move, quit, teleport,
 * skip, unload and spawn events, then check the clock, weather, the plugin's sleeping count and
 * the messages each sender recorded. Settings change only through configure, so it must run before
 * the events it should affect.
 */
package com.prinotor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrinoTorPluginTest {
    @TempDir
    Path plugins;
    final CommandSender console = new CommandSender("console");
    Server server;
    PrinoTorPlugin plugin;
    World world;
    Player alice;
    Player bob;
    Player carol;

    @BeforeEach
    void start() throws Exception {
        server = new Server(plugins.toFile());
        plugin = (PrinoTorPlugin) server.load();
        world = server.getWorld("world");
        // 13000 lies inside the stub server's bed window of 12542 to 23459, so every test starts
        // at night with beds accepted.
        world.setFullTime(13000);
        alice = server.join("alice", "world");
        bob = server.join("bob", "world");
        carol = server.join("carol", "world");
    }

    void configure(String... replacements) throws IOException {
        Path config = plugins.resolve("PrinoTor/config.yml");
        String text = Files.readString(config);
        // Arguments are pairs of old and new text; each old text must appear, with itself as the
        // failure message, so a renamed key fails here instead of quietly keeping its default.
        for (int i = 0; i < replacements.length; i += 2) {
            assertTrue(text.contains(replacements[i]), replacements[i]);
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Files.writeString(config, text);
        // The plugin read config.yml when it loaded, so the edited file only takes effect through
        // this reload.
        server.dispatch(console, "prinotor reload");
    }

    static String last(CommandSender sender) {
        return sender.getMessages().get(sender.getMessages().size() - 1);
    }

    int sleeping() {
        return plugin.getWorldState(world).getSleepingCount();
    }

    @Test
    void loadsFromPluginYmlAndEnables() throws Exception {
        List<String> logged = new ArrayList<>();
        // The second server's plugin gets the same named java.util.logging logger, so this filter
        // sees its enable and disable lines; this plugin's own enable line came before the filter,
        // and add returns true, so records still pass.
        plugin.getLogger().setFilter(record -> logged.add(record.getMessage()));
        Server other = new Server(plugins.resolve("other").toFile());
        other.load();
        assertTrue(Files.exists(plugins.resolve("other/PrinoTor/config.yml")));
        other.dispatch(console, "sleepvote");
        assertEquals("Only players can use this.", last(console));
        other.stop();
        assertEquals(List.of("PrinoTor enabled!", "PrinoTor disabled!"), logged);
    }

    @Test
    void enoughSleepersSkipTheNight() {
        world.setStorm(true);
        world.setThundering(true);
        server.sleep(alice);
        assertEquals(13000, world.getFullTime());
        // With three players and 50% needed, alice alone is 1 of 3 (33%) and nothing happens; bob
        // makes 2 of 3 (66%), so the clock jumps from 13000 to 24000.
        server.sleep(bob);
        assertEquals(24000, world.getFullTime());
        assertFalse(world.hasStorm() || world.isThundering() || alice.isSleeping() || bob.isSleeping());
        for (Player player : List.of(alice, bob, carol)) {
            // Carol gets the action bar too though she never slept; 2 of 3 shows as 66%, not 67%.
            assertEquals(List.of("(action bar) Good morning! 2 of 3 slept (66%)."), player.getMessages());
        }
    }

    @Test
    void skipLandsOnTheNextMorningTickAndKeepsWeatherWhenTold() throws IOException {
        configure("morning-tick: 0", "morning-tick: 1000", "clear-weather: true", "clear-weather: false",
                "broadcast-actionbar: true", "broadcast-actionbar: false", "broadcast-chat: false", "broadcast-chat: true");
        world.setFullTime(23000);
        world.setStorm(true);
        server.sleep(alice);
        server.sleep(bob);
        // From 23000 this morning's tick 1000 has passed, so the skip lands on 24000 + 1000 =
        // 25000.
        assertEquals(25000, world.getFullTime());
        assertTrue(world.hasStorm());
        assertEquals(List.of("Good morning! 2 of 3 slept (66%)."), carol.getMessages());
    }

    @Test
    void bedDoesNotCountByDayOrWhenVotingIsOff() throws IOException {
        world.setFullTime(1000);
        server.sleep(alice);
        assertEquals(0, sleeping());
        // A vote percentage of -1 turns voting off, so two of three in bed leave the clock at
        // 13000.
        configure("vote-percentage: 50", "vote-percentage: -1");
        world.setFullTime(13000);
        server.sleep(alice);
        server.sleep(bob);
        assertEquals(0, sleeping());
        assertEquals(13000, world.getFullTime());
        server.dispatch(alice, "sleepvote");
        assertEquals("Sleep voting is off in this world.", last(alice));
    }

    @Test
    void sleepersAreDroppedAndQuittingChecksTheVoteAgain() throws IOException {
        configure("vote-percentage: 50", "vote-percentage: 100");
        server.sleep(alice);
        server.sleep(bob);
        // With 100% needed, 2 of 3 falls short; carol quitting leaves 2 of 2, and the quit itself
        // triggers the skip to 24000.
        server.quit(carol);
        assertEquals(24000, world.getFullTime());
        // setTime keeps the day count: from 24000 it moves forward 13000 ticks to 37000.
        world.setTime(13000);
        server.sleep(alice);
        alice.wakeup(true);
        assertEquals(0, sleeping());
        server.sleep(alice);
        server.skipNight(world);
        assertEquals(0, sleeping());
        world.setTime(13000);
        server.sleep(alice);
        server.unload(world);
        assertEquals(0, sleeping());
        server.sleep(alice);
        server.teleport(alice, server.getWorld("nether"));
        assertEquals(0, sleeping());
    }

    @Test
    void idlePlayersAreLeftOutUnlessAfkExcludeIsOff() throws Exception {
        configure("afk-timeout: 300", "afk-timeout: 1");
        // With a one-second timeout, 1.1 seconds make all three idle; bob's move makes him the
        // only active player, so his bed alone is 1 of 1 (100%) and skips the night.
        Thread.sleep(1100);
        server.move(bob);
        server.sleep(bob);
        assertEquals(24000, world.getFullTime());
        world.setTime(13000);
        server.sleep(alice);
        server.dispatch(bob, "sleepvote");
        // Alice is idle, so she is left out of both sleepers and voters even while in bed.
        assertEquals("0 of 1 asleep, 0%, 50% needed", last(bob));
        configure("afk-exclude: true", "afk-exclude: false");
        server.dispatch(bob, "sleepvote");
        assertEquals("1 of 3 asleep, 33%, 50% needed", last(bob));
    }

    @Test
    void sleepVoteShowsProgress() {
        server.sleep(alice);
        server.dispatch(alice, "sleepvote");
        assertEquals("1 of 3 asleep, 33%, 50% needed", last(alice));
        server.dispatch(console, "sleepvote");
        assertEquals("Only players can use this.", last(console));
        Player dave = server.join("dave", "end");
        dave.setGameMode(GameMode.SPECTATOR);
        server.dispatch(dave, "sleepvote");
        assertEquals("No one here can vote.", last(dave));
        assertEquals(List.of(), plugin.getCommand("sleepvote").tabComplete(dave, "sleepvote", new String[0]));
    }

    @Test
    void reloadRereadsTheConfig() throws IOException {
        // The reload reply is itself read from config.yml, so the reload configure runs already
        // answers with the new text.
        configure("PrinoTor config reloaded.", "Reloaded again.");
        assertEquals("Reloaded again.", last(console));
        server.dispatch(console, "prinotor reset");
        assertEquals("Usage: /prinotor reload", last(console));
    }

    @Test
    void phantomsWaitForTheSpawnDelay() {
        // 2 × 24000 + 23999 = 71999 is the last tick of day 2; by default phantoms are refused
        // until 72000, while a zombie spawns as usual.
        world.setFullTime(2 * 24000 + 23999);
        assertFalse(server.spawn(EntityType.PHANTOM, world));
        assertTrue(server.spawn(EntityType.ZOMBIE, world));
        world.setFullTime(3 * 24000);
        assertTrue(server.spawn(EntityType.PHANTOM, world));
    }

    @Test
    void worldKeysBeatDefaultsAndEachPhantomRuleCancelsOnItsOwn() throws IOException {
        configure("worlds: {}", "worlds:\n  world: {vote-percentage: 100}\n  a: {phantoms: {enabled: false}}\n"
                + "  b: {phantoms: {deny-spawn: true}}\n  c: {phantoms: {min-online-players: 2}}\n  d: {phantoms: {spawn-delay: 4}}");
        server.sleep(alice);
        server.sleep(bob);
        assertEquals(13000, world.getFullTime());
        for (String name : List.of("a", "b", "c", "d")) {
            server.getWorld(name).setFullTime(3 * 24000);
            // One player per world keeps c under its minimum of 2 online, and day 3 is short of
            // d's 4-day delay.
            server.join(name + "-player", name);
            assertFalse(server.spawn(EntityType.PHANTOM, server.getWorld(name)), name);
        }
        world.setFullTime(3 * 24000);
        assertTrue(server.spawn(EntityType.PHANTOM, world));
    }
}
