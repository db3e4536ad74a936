/*
 * Handles /sleepvote by reporting the current vote tally in the sender's world to that player,
 * without changing state or triggering a skip. It counts eligible players and non-AFK sleepers the
 * same way the listener's vote check does. It then fills the vote-progress template with sleeping,
 * eligible, percent and needed. Console senders and worlds with voting disabled get fixed messages
 * instead.
 */
package com.prinotor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class SleepVoteCommand implements CommandExecutor, TabCompleter {
    private final PrinoTorPlugin plugin;

    public SleepVoteCommand(PrinoTorPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern binding supplies the Player used below, since a non-player has no world.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.parseMessage("player-only", new HashMap<>()));
            return true;
        }

        World world = player.getWorld();

        // A negative vote-percentage means voting is disabled for this world.
        int votePercentage = plugin.getVotePercentage(world);
        if (votePercentage < 0) {
            player.sendMessage(plugin.parseMessage("vote-disabled", new HashMap<>()));
            return true;
        }

        // This call may create an empty state for a world where no one has slept yet.
        WorldSleepState state = plugin.getWorldState(world);

        int eligibleCount = 0;
        for (Player p : world.getPlayers()) {
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            if (plugin.isAfk(p)) continue;
            eligibleCount++;
        }

        // Returns before the division below, which also covers a world where every player is
        // spectating or AFK.
        if (eligibleCount == 0) {
            player.sendMessage(plugin.parseMessage("not-enough-sleepers", new HashMap<>()));
            return true;
        }

        // Same eligible-sleeper counting as SleepListener.checkVoteProgress.
        int sleepingCount = 0;
        for (Player sleeper : state.getSleepingPlayers()) {
            if (plugin.isAfk(sleeper)) continue;
            sleepingCount++;
        }

        // A truncated integer percent, so 1 sleeper of 4 gives 25 against a needed value of 50.
        int currentPercentage = (sleepingCount * 100) / eligibleCount;

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("sleeping", String.valueOf(sleepingCount));
        placeholders.put("eligible", String.valueOf(eligibleCount));
        placeholders.put("percent", String.valueOf(currentPercentage));
        placeholders.put("needed", String.valueOf(votePercentage));

        player.sendMessage(plugin.parseMessage("vote-progress", placeholders));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty list offers no suggestions; Bukkit falls back to player names only when null is
        // returned.
        return new ArrayList<>();
    }
}
