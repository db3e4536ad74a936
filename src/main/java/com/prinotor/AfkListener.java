/*
 * Passes each join and move event to PrinoTorPlugin.updateAfk and each quit to removeAfk, so the
 * plugin's idle tracking sees a player as active on joining or moving and forgets them on leaving;
 * the listener holds nothing but the plugin reference.
 */
package com.prinotor;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class AfkListener implements Listener {
    private final PrinoTorPlugin plugin;

    public AfkListener(PrinoTorPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        plugin.updateAfk(event.getPlayer());
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        plugin.updateAfk(event.getPlayer());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.removeAfk(event.getPlayer());
    }
}
