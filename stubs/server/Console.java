// The start: a console on the stand-in server; its verbs are in the README.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;

public class Console {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        // Bukkit's Server is an interface, but here it is a class built directly over the plugins
        // folder.
        Server server = new Server(new File("plugins"));
        server.load();
        // CommandSender is an interface in Bukkit, but here it is a class made from a name.
        CommandSender console = new CommandSender("console");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                run(server, console, line.trim());
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        server.stop();
    }

    private static void run(Server server, CommandSender console, String line) throws InterruptedException {
        String[] w = line.split("\\s+");
        if (w.length > 1 && w[1].startsWith("/")) {
            server.dispatch(w[0].equals("console") ? console : server.getPlayer(w[0]), line.substring(line.indexOf('/') + 1));
            return;
        }
        switch (w[0]) {
            case "" -> { }
            case "join" -> server.join(w[1], w.length > 2 ? w[2] : "world");
            case "quit" -> server.quit(server.getPlayer(w[1]));
            case "move" -> server.move(server.getPlayer(w[1]));
            case "sleep" -> server.sleep(server.getPlayer(w[1]));
            case "wake" -> server.getPlayer(w[1]).wakeup(true);
            case "tp" -> server.teleport(server.getPlayer(w[1]), server.getWorld(w[2]));
            case "gamemode" -> server.getPlayer(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase()));
            case "time" -> server.getWorld(w[1]).setFullTime(Long.parseLong(w[2]));
            case "storm" -> {
                server.getWorld(w[1]).setStorm(true);
                server.getWorld(w[1]).setThundering(true);
            }
            case "skip" -> server.skipNight(server.getWorld(w[1]));
            case "unload" -> server.unload(server.getWorld(w[1]));
            case "spawn" -> System.out.println(server.spawn(EntityType.valueOf(w[1].toUpperCase()), server.getWorld(w[2]))
                    ? "spawned" : "spawn cancelled");
            case "look" -> {
                World world = server.getWorld(w[1]);
                System.out.println("time " + world.getTime() + ", day " + world.getFullTime() / 24000 + ", storm " + world.hasStorm()
                        + ", thunder " + world.isThundering() + ", players " + world.getPlayers().stream().map(CommandSender::getName).toList());
            }
            case "wait" -> Thread.sleep(Long.parseLong(w[1]) * 1000);
            default -> throw new IllegalArgumentException("unknown line: " + line);
        }
    }
}
