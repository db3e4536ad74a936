// Paper API stand-in.
package org.bukkit.entity;

public enum EntityType {
    PHANTOM, ZOMBIE
}
