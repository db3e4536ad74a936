// Paper API stand-in.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event implements Cancellable {
    private final EntityType entityType;
    private final Location location;
    private boolean cancelled;

    /**
     * Built from a type and a place only; Bukkit's event wraps the spawned entity and a spawn
     * reason.
     */
    public CreatureSpawnEvent(EntityType entityType, Location location) {
        this.entityType = entityType;
        this.location = location;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
