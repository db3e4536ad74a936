// Paper API stand-in.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;

/**
 * Not cancellable and without a skip amount, unlike Bukkit's TimeSkipEvent.
 */
public class TimeSkipEvent extends Event {
    public enum SkipReason {
        NIGHT_SKIP
    }

    private final World world;
    private final SkipReason skipReason;

    public TimeSkipEvent(World world, SkipReason skipReason) {
        this.world = world;
        this.skipReason = skipReason;
    }

    public World getWorld() {
        return world;
    }

    public SkipReason getSkipReason() {
        return skipReason;
    }
}
