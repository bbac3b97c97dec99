/*
 * Bukkit plugin entry point that builds one instance of each manager, listener and command
 * handler, handing each this plugin so they can reach one another through the getters below. On
 * enable it writes the default config if absent, then sets up MySQL only when the storage manager
 * reports MySQL, before registering the command executor and the event listener. On disable it
 * closes the MySQL connection and shuts the server down.
 */
package cz.dralero.ipwhitelistplus;

import cz.dralero.ipwhitelistplus.commands.IPWhitelistPlus;
import cz.dralero.ipwhitelistplus.listeners.BasicEvents;
import cz.dralero.ipwhitelistplus.utils.BasicManager;
import cz.dralero.ipwhitelistplus.utils.MySQLManager;
import cz.dralero.ipwhitelistplus.utils.StorageManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private BasicManager basicManager;
    private MySQLManager mySQLManager;
    private StorageManager storageManager;
    private BasicEvents basicEvents;
    private IPWhitelistPlus ipWhitelistPlus;

    @Override
    public void onEnable() {
        // Runs before any manager is built, so the config they read exists on a first start.
        saveDefaultConfig();

        basicManager = new BasicManager(this);
        mySQLManager = new MySQLManager(this);
        storageManager = new StorageManager(this);
        basicEvents = new BasicEvents(this);
        ipWhitelistPlus = new IPWhitelistPlus(this);

        // The storage manager must already be constructed here. The three MySQL calls keep this
        // order because table creation and the cache refresh need an open connection.
        if (storageManager.getStorage() == StorageManager.Storages.MYSQL) {
            mySQLManager.connect();
            mySQLManager.createTable();
            mySQLManager.startRefreshingCache();
        }

        registerCommands();
        registerEvents();

        new Metrics(this);
    }

    @Override
    public void onDisable() {
        mySQLManager.disconnect();
        Bukkit.shutdown();
    }

    private void registerCommands() {
        getCommand("ipwhitelistplus").setExecutor(ipWhitelistPlus);
    }

    private void registerEvents() {
        PluginManager pm = Bukkit.getPluginManager();

        pm.registerEvents(basicEvents, this);
    }

    public BasicManager getBasicManager() {
        return basicManager;
    }

    public MySQLManager getMySQLManager() {
        return mySQLManager;
    }

    public StorageManager getStorageManager() {
        return storageManager;
    }

    public BasicEvents getBasicEvents() {
        return basicEvents;
    }

    public IPWhitelistPlus getIpWhitelistPlus() {
        return ipWhitelistPlus;
    }
}
