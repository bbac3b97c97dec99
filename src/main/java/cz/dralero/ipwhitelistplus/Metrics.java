/*
 * Plain stand-in for the bStats usage statistics, which send data to a service that can't be
 * reached here. It takes the plug-in as Main hands it on and sends nothing.
 */
package cz.dralero.ipwhitelistplus;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {

    public Metrics(JavaPlugin plugin) {
    }
}
