/*
 * Screens joining players at two stages. During the asynchronous pre-login it refuses a name that
 * is already online, and otherwise refuses any address missing from the storage manager's proxy IP
 * list. At login, when Connect-Through is enabled in config, it refuses a hostname missing from
 * the Connect-Through list. Kick texts come from config, with & turned into § colour codes and a
 * literal \n turned into a newline.
 */
package cz.dralero.ipwhitelistplus.listeners;

import cz.dralero.ipwhitelistplus.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public class BasicEvents implements Listener {

    private Main main;

    public BasicEvents(Main main) {
        this.main = main;
    }


    // ALREADY CONNECTED & PROXY CHECK //
    @EventHandler
    public void onAsyncPlayerPreLogin(AsyncPlayerPreLoginEvent e) {
        // kontroluj <ALREADY CONNECTED>
        Player p = Bukkit.getPlayerExact(e.getName());
        // Checked first, so a duplicate name gets its own message and the else-if skips the proxy
        // check entirely.
        if (p != null && p.isOnline()) {
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                    main.getConfig().getString("Messages.already-connected")
                            .replace("&", "§")
                            .replace("\\n", "\n"));
        }
        // kontroluj <PROXY CHECK>
        else if (!main.getStorageManager().containsProxyIP(e.getAddress().getHostAddress())) {
            // The raw host address string is matched exactly; in MySQL storage this reads the
            // in-memory cache.
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                    main.getConfig().getString("Messages.join-through-proxy")
                            .replace("&", "§")
                            .replace("\\n", "\n"));
        }
    }


    // CONNECT THROUGH //
    @EventHandler
    public void onLogin(PlayerLoginEvent e) {
        // kontroluj spojení
        // The hostname comes with the port that was connected to, which list entries don't hold.
        if (main.getConfig().getBoolean("Whitelist.Connect-Through.enabled") &&
                !main.getStorageManager().containsConnectThrough(e.getHostname().replaceFirst(":\\d+$", ""))) {
            // blokuj spojení
            e.disallow(PlayerLoginEvent.Result.KICK_OTHER,
                    main.getConfig().getString("Messages.join-through-proxy")
                            .replace("&", "§")
                            .replace("\\n", "\n"));
        }
    }
}
