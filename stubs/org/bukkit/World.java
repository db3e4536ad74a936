// Paper API stand-in.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class World {
    private final String name;
    private final List<Player> players = new ArrayList<>();
    private long fullTime;
    private boolean storm;
    private boolean thundering;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Player> getPlayers() {
        // Returns the live list that Server edits; Bukkit's getPlayers returns a new list each
        // call.
        return players;
    }

    public long getFullTime() {
        return fullTime;
    }

    public void setFullTime(long time) {
        fullTime = time;
    }

    public long getTime() {
        return fullTime % 24000L;
    }

    public void setTime(long time) {
        fullTime += Math.floorMod(time - fullTime, 24000L);
    }

    public boolean hasStorm() {
        return storm;
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }
}
