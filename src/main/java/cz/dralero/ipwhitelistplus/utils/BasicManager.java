/*
 * Keeps the plugin reference and the player and console chat prefixes, all built once in the
 * constructor.
 */
package cz.dralero.ipwhitelistplus.utils;

import cz.dralero.ipwhitelistplus.Main;

public class BasicManager {

    private Main main;
    private String prefix;
    private String consolePrefix;


    public BasicManager(Main main) {
        this.main = main;
        // Read only here, so later config reloads leave the prefix unchanged.
        prefix = main.getConfig().getString("Messages.prefix").replace("&", "§") + " ";
        consolePrefix = "§8[§2§lIPWhitelistPlus§8] §r";
    }


    public Main getMain() {
        return main;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getConsolePrefix() {
        return consolePrefix;
    }
}
