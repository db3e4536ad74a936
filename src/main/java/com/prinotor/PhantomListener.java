/*
 * Cancels phantom spawns per world through a chain of config checks read from the plugin: phantoms
 * turned off, an explicit deny, too few players in the world, or too few in-game days elapsed.
 * Each check that fails cancels the event and returns, so later checks only run while the spawn is
 * still allowed.
 */
package com.prinotor;

import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * Calms phantom spawns per world.
 *
 * The spawn delay is measured in in-game days derived from the world's
 * full time: phantoms are cancelled until that many days have passed.
 */
public class PhantomListener implements Listener {
    private final PrinoTorPlugin plugin;

    public PhantomListener(PrinoTorPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority runs this before other listeners of the same event, so they see the
     * cancelled flag it sets.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPhantomSpawn(CreatureSpawnEvent event) {
        if (event.getEntityType() != EntityType.PHANTOM) {
            return;
        }

        World world = event.getLocation().getWorld();
        if (world == null) {
            return;
        }

        if (!plugin.isPhantomsEnabled(world)) {
            event.setCancelled(true);
            return;
        }

        if (plugin.denyPhantomSpawn(world)) {
            event.setCancelled(true);
            return;
        }

        int minPlayers = plugin.getPhantomMinPlayers(world);
        // Counts every player in the world, spectators and AFK players included.
        if (world.getPlayers().size() < minPlayers) {
            event.setCancelled(true);
            return;
        }

        int spawnDelay = plugin.getPhantomSpawnDelay(world);
        if (spawnDelay > 0) {
            // There are 24000 ticks per day, so a full time of 50000 gives day 2, and with a delay
            // of 3 the spawn is cancelled; a delay of 0 or less skips this check.
            long dayCount = world.getFullTime() / 24000L;
            if (dayCount < spawnDelay) {
                event.setCancelled(true);
            }
        }
    }
}
