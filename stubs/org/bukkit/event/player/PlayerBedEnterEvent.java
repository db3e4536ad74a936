// Paper API stand-in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerBedEnterEvent extends PlayerEvent {
    /**
     * Only two results exist here; Bukkit's enum has more, and its event is cancellable.
     */
    public enum BedEnterResult {
        OK, NOT_POSSIBLE_NOW
    }

    private final BedEnterResult bedEnterResult;

    public PlayerBedEnterEvent(Player player, BedEnterResult bedEnterResult) {
        super(player);
        this.bedEnterResult = bedEnterResult;
    }

    public BedEnterResult getBedEnterResult() {
        return bedEnterResult;
    }
}
