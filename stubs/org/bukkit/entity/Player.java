// Paper API stand-in.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.plugin.PluginManager;

public class Player extends CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private final PluginManager pluginManager;
    private World world;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sleeping;

    public Player(String name, PluginManager pluginManager) {
        super(name);
        this.pluginManager = pluginManager;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    /**
     * setSpawnLocation is ignored here; in Bukkit it decides whether the bed becomes the player's
     * spawn point.
     */
    public void wakeup(boolean setSpawnLocation) {
        if (!sleeping) {
            throw new IllegalStateException(getName() + " is not sleeping");
        }
        sleeping = false;
        pluginManager.callEvent(new PlayerBedLeaveEvent(this));
    }

    @Override
    public void sendActionBar(Component message) {
        print("(action bar) " + render(message));
    }
}
