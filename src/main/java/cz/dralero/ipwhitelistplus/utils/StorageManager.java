package cz.dralero.ipwhitelistplus.utils;

import cz.dralero.ipwhitelistplus.Main;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends each whitelist read and write to either the config file or MySQL. The backend is chosen on
 * every call from the "Storage" setting.
 */
public class StorageManager {

    private Main main;


    public StorageManager(Main main) {
        this.main = main;
    }


    /**
     * Any "Storage" value other than "MySQL" (case-insensitive) means FILE.
     */
    public enum Storages {
        FILE, MYSQL
    }


    // zisku z config použitý storage
    public Storages getStorage() {
        // vrať zvolení storage & nebo file jako výchozí
        if (main.getConfig().getString("Storage").equalsIgnoreCase("MySQL"))
            return Storages.MYSQL;
        else
            return Storages.FILE;
    }


    // přidej hodnotu do ProxyIP
    public void addProxyIP(String ip) {
        // kontroluj storage
        if (getStorage() == Storages.FILE) {
            // kontroluj seznam
            if (!main.getConfig().getStringList("Whitelist.Proxy-IP").contains(ip)) {
                // initializuj list
                List<String> list;
                // kontroluj jestli exituje hodnota v config
                if (main.getConfig().contains("Whitelist.Proxy-IP")) {
                    // přidej seznam z config do list
                    list = main.getConfig().getStringList("Whitelist.Proxy-IP");
                } else {
                    // vytvoř nový list
                    list = new ArrayList<>();
                }
                // přidej hodnotu do list & set list do config
                list.add(ip);
                // The edited list must be written back with set, or the config would not hold the
                // new entry.
                main.getConfig().set("Whitelist.Proxy-IP", list);
                // ulož config a reload
                main.saveConfig();
                // Saving and then reloading makes later getConfig reads match the file on disk.
                // Proxy IPs are stored as given, not lowercased.
                main.reloadConfig();
            }
        } else {
            // přidej hodnotu do MySQL
            if (!main.getMySQLManager().containsValue(ip, "ProxyIP")) {
                // přidej hodnotu do list
                main.getMySQLManager().getProxyIP().add(ip);
                // přidej hondotu do MySQL
                main.getMySQLManager().addValue(ip, "ProxyIP");
            }
        }
    }


    // přidej hodnotu do ConnectThrough
    public void addConnectThrough(String ip) {
        // dej hodnotu do lower case
        ip = ip.toLowerCase();
        // kontroluj storage
        if (getStorage() == Storages.FILE) {
            // kontroluj seznam
            if (!main.getConfig().getStringList("Whitelist.Connect-Through.list").contains(ip)) {
                // initializuj list
                List<String> list;
                // kontroluj jestli exituje hodnota v config
                if (main.getConfig().contains("Whitelist.Connect-Through.list")) {
                    // přidej seznam z config do list
                    list = main.getConfig().getStringList("Whitelist.Connect-Through.list");
                } else {
                    // vytvoř nový list
                    list = new ArrayList<>();
                }
                // přidej hodnotu do list & set list do config
                list.add(ip);
                // Connect-Through values were lowercased above, so entries added here always match
                // the lowercased login hostname.
                main.getConfig().set("Whitelist.Connect-Through.list", list);
                // ulož config a reload
                main.saveConfig();
                main.reloadConfig();
            }
        } else {
            // The duplicate check queries the database synchronously. The cache is updated at
            // once, so logins see the value before the async insert completes.
            if (!main.getMySQLManager().containsValue(ip, "ConnectThrough")) {
                // přidej hodnotu do list
                main.getMySQLManager().getConnectThrough().add(ip);
                // přidej hondotu do MySQL
                main.getMySQLManager().addValue(ip, "ConnectThrough");
            }
        }
    }


    // odeber hodnotu z ProxyIP
    public void removeProxyIP(String ip) {
        // kontroluj storage
        if (getStorage() == Storages.FILE) {
            // kontroluj seznam
            if (main.getConfig().getStringList("Whitelist.Proxy-IP").contains(ip)) {
                // vytvoř list z seznamu
                List<String> list = main.getConfig().getStringList("Whitelist.Proxy-IP");
                // odeber hodnotu z list & set list do config
                list.remove(ip);
                // remove drops only the first equal entry, so a duplicate left in the file stays.
                main.getConfig().set("Whitelist.Proxy-IP", list);
                // ulož config a reload
                main.saveConfig();
                // Saved and reloaded so the file and later reads agree.
                main.reloadConfig();
            }
        } else {
            // odeber hodnotu z list
            main.getMySQLManager().getProxyIP().remove(ip);
            // odeber hodnotu z MySQL
            main.getMySQLManager().removeValue(ip, "ProxyIP");
        }
    }


    // odeber hodnotu z ConnectThrough
    public void removeConnectThrough(String ip) {
        // hodnota do lower case
        ip = ip.toLowerCase();
        // kontroluj storage
        if (getStorage() == Storages.FILE) {
            // kontroluj seznam
            if (main.getConfig().getStringList("Whitelist.Connect-Through.list").contains(ip)) {
                // vytvoř list z seznamu
                List<String> list = main.getConfig().getStringList("Whitelist.Connect-Through.list");
                // odeber hodnotu z list & set list do config
                list.remove(ip);
                // Written back so the config holds the shortened list.
                main.getConfig().set("Whitelist.Connect-Through.list", list);
                // save config a reload
                main.saveConfig();
                // Saved and reloaded like the add path.
                main.reloadConfig();
            }
        } else {
            // odeber hodnotu z list
            main.getMySQLManager().getConnectThrough().remove(ip);
            // odeber hodnotu z MySQL
            main.getMySQLManager().removeValue(ip, "ConnectThrough");
        }
    }


    // obsahuje hodnota ProxyIP?
    public boolean containsProxyIP(String ip) {
        // kontroluj storage
        if (getStorage() == Storages.FILE) {
            // In FILE mode the config is read on every call, with an exact, case-sensitive match.
            return main.getConfig().getStringList("Whitelist.Proxy-IP").contains(ip);
        } else {
            // In MySQL mode only the cache is read, never the database.
            return main.getMySQLManager().getProxyIP().contains(ip);
        }
    }


    // obsahuje hodnota ConnectThrough?
    public boolean containsConnectThrough(String ip) {
        // hodnota do lower case
        ip = ip.toLowerCase();
        // kontroluj storage
        if (getStorage() == Storages.FILE) {
            // The hostname is lowercased first, so a hand-edited file entry with capitals never
            // matches.
            return main.getConfig().getStringList("Whitelist.Connect-Through.list").contains(ip);
        } else {
            // The cache holds lowercased values, so this match is effectively case-insensitive.
            return main.getMySQLManager().getConnectThrough().contains(ip);
        }
    }
}
