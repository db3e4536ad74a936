/*
 * Holds one world's vote state: the set of players currently counted as sleeping, and a flag
 * marking a night skip in progress.
 */
package com.prinotor;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class WorldSleepState {
    private final World world;
    /**
     * A concurrent key set's iterators don't throw when the set changes during a loop, which
     * matters because waking sleepers can remove entries.
     */
    private final Set<Player> sleepingPlayers = ConcurrentHashMap.newKeySet();
    /**
     * A plain boolean set to true only by performNightSkip, which resets it in its finally block.
     */
    private boolean voteCompleted = false;

    public WorldSleepState(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    public Set<Player> getSleepingPlayers() {
        // Returns the live set, not a copy, so callers that mutate or iterate it see each other's
        // changes.
        return sleepingPlayers;
    }

    public void addSleeper(Player player) {
        sleepingPlayers.add(player);
    }

    public void removeSleeper(Player player) {
        sleepingPlayers.remove(player);
    }

    public int getSleepingCount() {
        return sleepingPlayers.size();
    }

    public void clearSleepers() {
        sleepingPlayers.clear();
    }

    public boolean hasVoteCompleted() {
        return voteCompleted;
    }

    public void setVoteCompleted(boolean completed) {
        this.voteCompleted = completed;
    }
}
