// Paper server stand-in: loads the plugin and does the server's part for the console and tests.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.TimeSkipEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private JavaPlugin plugin;

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    public JavaPlugin load() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.init(this, new File(pluginsFolder, name), name, ((Map<String, Object>) description.get("commands")).keySet());
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld(String name) {
        // An unknown name makes and keeps a new world here, where Bukkit's getWorld returns null.
        return worlds.computeIfAbsent(name, World::new);
    }

    public Player getPlayer(String name) {
        Player player = players.get(name);
        if (player == null) {
            // Bukkit's getPlayer returns null for a name no one online has; this stub throws.
            throw new IllegalArgumentException("unknown player " + name);
        }
        return player;
    }

    public Player join(String name, String world) {
        Player player = new Player(name, pluginManager);
        players.put(name, player);
        player.setWorld(getWorld(world));
        player.getWorld().getPlayers().add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.getWorld().getPlayers().remove(player);
        players.remove(player.getName());
    }

    public void move(Player player) {
        pluginManager.callEvent(new PlayerMoveEvent(player));
    }

    public void sleep(Player player) {
        // Only the time decides the bed result; the real game also lets players sleep during a
        // thunderstorm.
        pluginManager.callEvent(new PlayerBedEnterEvent(player, isNight(player.getWorld())
                ? PlayerBedEnterEvent.BedEnterResult.OK : PlayerBedEnterEvent.BedEnterResult.NOT_POSSIBLE_NOW));
        player.setSleeping(isNight(player.getWorld()));
    }

    private boolean isNight(World world) {
        return world.getTime() >= 12542 && world.getTime() <= 23459;
    }

    public void teleport(Player player, World to) {
        World from = player.getWorld();
        from.getPlayers().remove(player);
        player.setSleeping(false);
        player.setWorld(to);
        to.getPlayers().add(player);
        pluginManager.callEvent(new PlayerChangedWorldEvent(player, from));
    }

    public boolean spawn(EntityType type, World world) {
        CreatureSpawnEvent event = new CreatureSpawnEvent(type, new Location(world));
        pluginManager.callEvent(event);
        return !event.isCancelled();
    }

    public void skipNight(World world) {
        // The event cannot be cancelled here, so the clock always goes to 0, and sleepers are not
        // woken as the real game does.
        pluginManager.callEvent(new TimeSkipEvent(world, TimeSkipEvent.SkipReason.NIGHT_SKIP));
        world.setTime(0);
    }

    public void unload(World world) {
        pluginManager.callEvent(new WorldUnloadEvent(world));
        worlds.remove(world.getName());
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            throw new IllegalArgumentException("unknown command " + words[0]);
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
