/*
 * Central plugin that writes the default config, wires the sleep, phantom and AFK listeners and
 * the two commands, and holds shared state for them. It keeps one lazily created sleep state per
 * world and a last-movement timestamp per player, and clears both on disable. Listeners and
 * commands read every setting through per-world accessors that prefer a worlds.<name> entry and
 * fall back to defaults.*. Each accessor re-reads the config on every call, so a reload takes
 * effect at once. Messages come from messages.* templates with placeholder substitution and
 * MiniMessage formatting.
 */
package com.prinotor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PrinoTorPlugin extends JavaPlugin {
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * Keyed by World; entries are created by getWorldState and dropped by removeWorldState when a
     * world unloads.
     */
    private final Map<World, WorldSleepState> worldStates = new HashMap<>();
    /**
     * Maps a player UUID to the wall-clock millisecond of their last recorded movement, as written
     * by updateAfk.
     */
    private final Map<UUID, Long> afkTracker = new HashMap<>();

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no config file exists yet, so edits already on
        // disk are kept.
        saveDefaultConfig();
        registerListeners();
        registerCommands();
        getLogger().info("PrinoTor enabled!");
    }

    @Override
    public void onDisable() {
        worldStates.clear();
        afkTracker.clear();
        getLogger().info("PrinoTor disabled!");
    }

    /**
     * A missing or empty template yields an empty component rather than an error; the placeholders
     * map pairs tag names with values.
     */
    public Component parseMessage(String path, Map<String, String> placeholders) {
        String template = getConfig().getString("messages." + path, "");
        if (template.isEmpty()) {
            return Component.empty();
        }

        String message = template;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Substitution is plain text replacement done before parsing, so key "percent" with
            // value "66" turns "<percent>%" into "66%"; tags that match no key are left for
            // MiniMessage.
            message = message.replace("<" + entry.getKey() + ">", entry.getValue());
        }

        try {
            return miniMessage.deserialize(message);
        } catch (RuntimeException e) {
            // Don't crash the player's message pipeline on a bad config value —
            // log it and return the raw text instead.
            getLogger().warning("Invalid MiniMessage template for messages." + path + ": " + e.getMessage());
            // The fallback text has its placeholders filled in, but MiniMessage tags appear
            // literally.
            return Component.text(message);
        }
    }

    public WorldSleepState getWorldState(World world) {
        // Creates the state the first time a world is requested, so any caller, even one that only
        // removes a sleeper, can add an entry.
        return worldStates.computeIfAbsent(world, WorldSleepState::new);
    }

    public void removeWorldState(World world) {
        worldStates.remove(world);
    }

    public boolean isAfk(Player player) {
        // With AFK exclusion turned off, nobody counts as AFK.
        if (!getConfig().getBoolean("defaults.afk-exclude", true)) {
            return false;
        }
        // The timeout is configured in seconds; the default of 300 becomes 300000 ms.
        long timeout = getConfig().getLong("defaults.afk-timeout", 300) * 1000L;
        Long lastMove = afkTracker.get(player.getUniqueId());
        // A player with no recorded movement is never AFK; otherwise they count as AFK once more
        // than the timeout has passed since their last move.
        return lastMove != null && System.currentTimeMillis() - lastMove > timeout;
    }

    public void updateAfk(Player player) {
        afkTracker.put(player.getUniqueId(), System.currentTimeMillis());
    }

    public void removeAfk(Player player) {
        afkTracker.remove(player.getUniqueId());
    }

    // ---- Per-world config accessors (fall back to defaults.* when world key is absent) ----

    public int getVotePercentage(World world) {
        return getIntWithWorldFallback(world, "vote-percentage", 50);
    }

    public boolean shouldClearWeather(World world) {
        return getBooleanWithWorldFallback(world, "clear-weather", true);
    }

    public int getMorningTick(World world) {
        return getIntWithWorldFallback(world, "morning-tick", 0);
    }

    public boolean isBroadcastActionbar(World world) {
        return getBooleanWithWorldFallback(world, "broadcast-actionbar", true);
    }

    public boolean isBroadcastChat(World world) {
        return getBooleanWithWorldFallback(world, "broadcast-chat", false);
    }

    public boolean isPhantomsEnabled(World world) {
        return getBooleanWithWorldFallbackSection(world, "phantoms.enabled", true);
    }

    public int getPhantomSpawnDelay(World world) {
        return getIntWithWorldFallbackSection(world, "phantoms.spawn-delay", 3);
    }

    public int getPhantomMinPlayers(World world) {
        return getIntWithWorldFallbackSection(world, "phantoms.min-online-players", 1);
    }

    public boolean denyPhantomSpawn(World world) {
        return getBooleanWithWorldFallbackSection(world, "phantoms.deny-spawn", false);
    }

    /**
     * The presence of the world key decides the path: worlds.world_nether.vote-percentage
     * overrides defaults.vote-percentage, and if neither exists the passed default applies. A
     * world key that exists but holds no number returns the default rather than falling back.
     */
    private int getIntWithWorldFallback(World world, String key, int defaultValue) {
        String worldKey = "worlds." + world.getName() + "." + key;
        if (getConfig().contains(worldKey)) {
            return getConfig().getInt(worldKey, defaultValue);
        }
        return getConfig().getInt("defaults." + key, defaultValue);
    }

    private boolean getBooleanWithWorldFallback(World world, String key, boolean defaultValue) {
        String worldKey = "worlds." + world.getName() + "." + key;
        if (getConfig().contains(worldKey)) {
            return getConfig().getBoolean(worldKey, defaultValue);
        }
        return getConfig().getBoolean("defaults." + key, defaultValue);
    }

    /**
     * Used for keys that live under a sub-section in defaults (e.g., "phantoms.enabled"):
     * tries worlds.<world>.phantoms.enabled first, then defaults.phantoms.enabled.
     */
    private boolean getBooleanWithWorldFallbackSection(World world, String key, boolean defaultValue) {
        // Drops the key's first segment, so "phantoms.enabled" becomes
        // worlds.<name>.phantoms.enabled, while the fallback keeps the full key under defaults.
        String worldKey = "worlds." + world.getName() + ".phantoms." + key.substring(key.indexOf('.') + 1);
        if (getConfig().contains(worldKey)) {
            return getConfig().getBoolean(worldKey, defaultValue);
        }
        return getConfig().getBoolean("defaults." + key, defaultValue);
    }

    private int getIntWithWorldFallbackSection(World world, String key, int defaultValue) {
        String worldKey = "worlds." + world.getName() + ".phantoms." + key.substring(key.indexOf('.') + 1);
        if (getConfig().contains(worldKey)) {
            return getConfig().getInt(worldKey, defaultValue);
        }
        return getConfig().getInt("defaults." + key, defaultValue);
    }

    // ---- Wiring ----

    private void registerListeners() {
        // All three listeners share this plugin instance for config and state.
        getServer().getPluginManager().registerEvents(new SleepListener(this), this);
        getServer().getPluginManager().registerEvents(new PhantomListener(this), this);
        getServer().getPluginManager().registerEvents(new AfkListener(this), this);
    }

    private void registerCommands() {
        SleepVoteCommand voteCommand = new SleepVoteCommand(this);
        // getCommand returns null when the command is not declared in plugin.yml, and registration
        // is then skipped without a message.
        PluginCommand vote = getCommand("sleepvote");
        if (vote != null) {
            vote.setExecutor(voteCommand);
            vote.setTabCompleter(voteCommand);
        }

        PluginCommand admin = getCommand("prinotor");
        if (admin != null) {
            // Only "reload", in any case, as the first argument acts; anything else, including no
            // arguments, prints the usage message.
            admin.setExecutor((sender, command, label, args) -> {
                if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
                    sender.sendMessage(parseMessage("command-usage", new HashMap<>()));
                    return true;
                }
                // Re-reads the config from disk; because accessors query getConfig each time, new
                // values apply to the next event without touching stored state.
                reloadConfig();
                sender.sendMessage(parseMessage("reload-success", new HashMap<>()));
                return true;
            });
        }
    }
}
