/*
 * Stand-in for a Bukkit server, not the real host: a console program, run from a folder that holds
 * plugins/*.jar. It loads each jar as a server does (plugin.yml, its main class, the data folder
 * plugins/<name>/, onEnable), then reads console lines:
 *   <command> [args]                  runs a plug-in command as the console, which holds every permission
 *   join <name> <address> <hostname>  a player connects: AsyncPlayerPreLoginEvent, then PlayerLoginEvent
 *                                     (hostname as a server reports it, with the port: host:25565)
 *   as <name> <command> [args]        an online player, who holds no permissions, sends a command
 *   stop                              onDisable on each plug-in, then exit (so does the end of input)
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final File folder;
    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Player> players = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler;
    private final ConsoleCommandSender console;
    private boolean stopped;

    public Server(File folder, PrintStream out, long tickMillis) {
        this.folder = folder;
        this.out = out;
        this.scheduler = new BukkitScheduler(tickMillis);
        this.console = new ConsoleCommandSender(out);
        Bukkit.server = this;
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        Server server = new Server(new File("."), out, 50);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
            } catch (Exception e) {
                out.println("Could not load " + jar + ":");
                e.printStackTrace(out);
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) {
            server.handle(line);
        }
        server.stop();
        System.exit(0);
    }

    // Loads the plug-in whose plugin.yml and classes the loader holds, and enables it.
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = Class.forName(description.getMain(), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()));
        plugins.add(plugin);
        plugin.onEnable();
        out.println("Enabled " + description.getName() + " v" + description.getVersion());
        return plugin;
    }

    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].isEmpty()) {
                return;
            } else if (words[0].equalsIgnoreCase("stop")) {
                stop();
            } else if (words[0].equalsIgnoreCase("join") && words.length == 4) {
                join(words[1], words[2], words[3]);
            } else if (words[0].equalsIgnoreCase("as") && words.length > 2) {
                Player player = getPlayerExact(words[1]);
                if (player == null) {
                    out.println(words[1] + " is not online");
                } else {
                    dispatch(player, Arrays.copyOfRange(words, 2, words.length));
                }
            } else {
                dispatch(console, words);
            }
        } catch (Exception e) {
            out.println("Error while handling \"" + line + "\":");
            e.printStackTrace(out);
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        out.println("Unknown command: " + words[0]);
    }

    private void join(String name, String address, String hostname) throws Exception {
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, InetAddress.getByName(address));
        pluginManager.callEvent(preLogin);
        if (!preLogin.isAllowed()) {
            out.println(name + " was kicked: " + preLogin.getKickMessage());
            return;
        }
        PlayerLoginEvent login = new PlayerLoginEvent(hostname);
        pluginManager.callEvent(login);
        if (!login.isAllowed()) {
            out.println(name + " was kicked: " + login.getKickMessage());
            return;
        }
        players.put(name.toLowerCase(), new Player(name, out));
        out.println(name + " joined");
    }

    // Disables each plug-in and stops the scheduler, once however often it is called.
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
        scheduler.shutdown();
        out.println("Server stopped");
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }
}
