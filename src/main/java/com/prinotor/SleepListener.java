/*
 * Runs the sleep vote. Entering a bed adds a player to the world's sleeper set, while leaving a
 * bed, quitting or changing worlds removes them. Each bed entry, and each quit that leaves
 * sleepers behind, re-tallies the vote. When the share of eligible players asleep reaches the
 * configured percentage, the world is set to morning, the weather is optionally cleared, sleepers
 * are woken and a message is broadcast. A world's state is reset on a night skip and discarded
 * when the world unloads.
 */
package com.prinotor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.TimeSkipEvent;
import org.bukkit.event.world.WorldUnloadEvent;

public class SleepListener implements Listener {
    private final PrinoTorPlugin plugin;

    public SleepListener(PrinoTorPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlayerBedEnter(PlayerBedEnterEvent event) {
        // Only successful bed entries count; a refused entry never adds a sleeper.
        if (event.getBedEnterResult() != PlayerBedEnterEvent.BedEnterResult.OK) {
            return;
        }

        Player player = event.getPlayer();
        World world = player.getWorld();

        int votePercentage = plugin.getVotePercentage(world);
        // A negative percentage disables voting, so the player is not even tracked.
        if (votePercentage < 0) {
            return;
        }

        WorldSleepState state = plugin.getWorldState(world);
        state.addSleeper(player);

        checkVoteProgress(state, null);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerBedLeave(PlayerBedLeaveEvent event) {
        Player player = event.getPlayer();
        World world = player.getWorld();
        WorldSleepState state = plugin.getWorldState(world);
        state.removeSleeper(player);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        World world = player.getWorld();
        WorldSleepState state = plugin.getWorldState(world);
        state.removeSleeper(player);

        if (!state.getSleepingPlayers().isEmpty()) {
            // Passing the quitting player as excluded leaves them out of both counts, even if the
            // world still lists them during this event.
            checkVoteProgress(state, player);
        }
    }

    @EventHandler
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        // Only the old world's set changes; the player is not added anywhere in the new world.
        plugin.getWorldState(event.getFrom()).removeSleeper(event.getPlayer());
    }

    /**
     * Clears the sleep state on any night skip so stale entries can't linger
     * in the sleep set across morning.
     */
    @EventHandler(ignoreCancelled = true)
    public void onTimeSkip(TimeSkipEvent event) {
        // Other skip reasons leave the sleeper set untouched.
        if (event.getSkipReason() == TimeSkipEvent.SkipReason.NIGHT_SKIP) {
            World world = event.getWorld();
            WorldSleepState state = plugin.getWorldState(world);
            state.clearSleepers();
            state.setVoteCompleted(false);
        }
    }

    @EventHandler
    public void onWorldUnload(WorldUnloadEvent event) {
        plugin.removeWorldState(event.getWorld());
    }

    private void checkVoteProgress(WorldSleepState state, Player excluded) {
        World world = state.getWorld();
        int votePercentage = plugin.getVotePercentage(world);
        if (votePercentage < 0) {
            return;
        }

        // Denominator = all eligible players in the world (spectators and AFK
        // players excluded).
        int eligibleCount = 0;
        for (Player p : world.getPlayers()) {
            if (p == excluded) continue;
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            if (plugin.isAfk(p)) continue;
            eligibleCount++;
        }

        // Numerator = sleepers who are themselves eligible (non-AFK), matching
        // the AFK filter applied to the denominator.
        int sleepingCount = 0;
        for (Player sleeper : state.getSleepingPlayers()) {
            if (sleeper == excluded) continue;
            if (plugin.isAfk(sleeper)) continue;
            sleepingCount++;
        }

        // Guards the division below; if everyone in the world is spectating or AFK, no skip
        // happens.
        if (eligibleCount == 0) {
            return;
        }

        // Integer division truncates: 1 of 3 gives 33, which does not meet 50, while 2 of 3 gives
        // 66, which does.
        int currentPercentage = (sleepingCount * 100) / eligibleCount;

        if (currentPercentage >= votePercentage) {
            performNightSkip(state, sleepingCount, eligibleCount, currentPercentage);
        }
    }

    private void performNightSkip(WorldSleepState state, int sleepingCount, int eligibleCount, int percentage) {
        World world = state.getWorld();

        // Re-entrancy guard: bail if a skip is already in progress for this world.
        if (state.hasVoteCompleted()) {
            return;
        }
        // Set before any world change, so wakeup events that reach checkVoteProgress return early
        // at the check above.
        state.setVoteCompleted(true);

        try {
            // The start of the current day in full-time ticks: a full time of 50000 gives 50000 -
            // 2000 = 48000.
            long dayStart = world.getFullTime() - (world.getFullTime() % 24000L);
            int morningTick = plugin.getMorningTick(world);
            // Clamped into one day, so a morning-tick of 30000 becomes 23999 and -5 becomes 0;
            // with 0, setTime receives 48000 in the example above.
            long morning = Math.max(0L, Math.min(23999L, morningTick));
            world.setTime(dayStart + morning);

            if (plugin.shouldClearWeather(world)) {
                world.setStorm(false);
                world.setThundering(false);
            }

            // Snapshot before iterating — wakeup() can re-enter us via
            // PlayerBedLeaveEvent and rewrite the underlying set.
            for (Player sleeper : new ArrayList<>(state.getSleepingPlayers())) {
                try {
                    sleeper.wakeup(false);
                } catch (IllegalStateException ignored) {
                    // Player may already be in a non-sleep state; safe to skip.
                }
            }
        } finally {
            // Runs even if a world call throws, so the set and the flag are reset and a later vote
            // can trigger again.
            state.clearSleepers();
            state.setVoteCompleted(false);
        }

        // Uses the counts from the tally that triggered the skip, and builds the message once for
        // both channels.
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("percent", String.valueOf(percentage));
        placeholders.put("sleeping", String.valueOf(sleepingCount));
        placeholders.put("eligible", String.valueOf(eligibleCount));
        Component message = plugin.parseMessage("night-skipped", placeholders);

        // The two channels are independent: either, both or neither may send.
        if (plugin.isBroadcastActionbar(world)) {
            for (Player p : world.getPlayers()) {
                p.sendActionBar(message);
            }
        }
        if (plugin.isBroadcastChat(world)) {
            for (Player p : world.getPlayers()) {
                p.sendMessage(message);
            }
        }
    }
}
