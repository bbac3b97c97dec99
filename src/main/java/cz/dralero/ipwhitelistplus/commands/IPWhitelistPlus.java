/*
 * Handles the ipwhitelistplus command. With no arguments it prints help; otherwise the first
 * argument picks add, remove, list or reload, and the second picks the ProxyIP or ConnectThrough
 * whitelist. Each branch checks a permission node shaped IPWhitelistPlus.<action>.<list>, then the
 * exact argument count, and only then calls a manager. Add and remove go through the storage
 * manager, list reads the config list in File storage and the MySQL manager's valueList in MySQL
 * storage, and reload closes and reopens the MySQL connection around a config reload. Every reply
 * starts with the basic manager's prefix.
 */
package cz.dralero.ipwhitelistplus.commands;

import cz.dralero.ipwhitelistplus.Main;
import cz.dralero.ipwhitelistplus.utils.StorageManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class IPWhitelistPlus implements CommandExecutor {

    /**
     * Plugin instance used on every call to reach the managers and the config.
     */
    private Main main;

    public IPWhitelistPlus(Main main) {
        this.main = main;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The help block shows the plugin version taken from the plugin description.
        if (args.length == 0) {
            sender.sendMessage(main.getBasicManager().getPrefix() + " §6§lIPWhitelistPlus §eby ExampleDev §c(v" + main.getDescription().getVersion() + ")");
            sender.sendMessage(main.getBasicManager().getPrefix() + "§a/IPWhitelistPlus add <ProxyIP/ConnectThrough> <ip> §fAdd IP address to the whitelist.");
            sender.sendMessage(main.getBasicManager().getPrefix() + "§a/IPWhitelistPlus remove <ProxyIP/ConnectThrough> <ip> §fRemove IP address from the whitelist.");
            sender.sendMessage(main.getBasicManager().getPrefix() + "§a/IPWhitelistPlus list <ProxyIP/ConnectThrough> §fShow list of whitelisted IP addresses.");
            sender.sendMessage(main.getBasicManager().getPrefix() + "§a/IPWhitelistPlus reload §fReload configuration file and cache.");

        } else if (args[0].equalsIgnoreCase("add")) {
            if (args.length > 1) {
                if (args[1].equalsIgnoreCase("ProxyIP")) {
                    if (sender.hasPermission("IPWhitelistPlus.add.ProxyIP")) {
                        if (args.length == 3) {
                            String ip = args[2];

                            // ProxyIP additions are checked against the IPv4 pattern. A rejected
                            // value gets the configured invalid-ip message, with & turned into §
                            // formatting codes and %ip% replaced by the typed value.
                            if (isValidIPAddress(ip)) {
                                main.getStorageManager().addProxyIP(ip);
                                sender.sendMessage(main.getBasicManager().getPrefix() + "§aYou successfully add §f" + ip + " §ato the whitelist.");
                            } else {
                                sender.sendMessage(main.getBasicManager().getPrefix() + main.getConfig().getString("Messages.invalid-ip").replace("&", "§").replace("%ip%", ip));
                            }

                        } else {
                            sender.sendMessage(main.getBasicManager().getPrefix() + "§fUsage: §a/IPWhitelistPlus add ProxyIP <ip>");
                        }
                    } else {
                        // Permission denial uses the configurable insufficient-permissions
                        // message, with & translated to the § formatting character as in every
                        // configured message.
                        sender.sendMessage(main.getBasicManager().getPrefix() + main.getConfig().getString("Messages.insufficient-permissions").replace("&", "§"));
                    }
                } else if (args[1].equalsIgnoreCase("ConnectThrough")) {
                    if (sender.hasPermission("IPWhitelistPlus.add.ConnectThrough")) {
                        if (args.length == 3) {
                            String ip = args[2];

                            // Unlike ProxyIP, this branch passes the argument to the storage
                            // manager without the pattern check, so any text is accepted.
                            main.getStorageManager().addConnectThrough(ip);
                            sender.sendMessage(main.getBasicManager().getPrefix() + "§aYou successfully add §f" + ip + " §ato the whitelist.");
                        } else {
                            sender.sendMessage(main.getBasicManager().getPrefix() + "§fUsage: §a/IPWhitelistPlus add ConnectThrough <ip>");
                        }
                    } else {
                        sender.sendMessage(main.getBasicManager().getPrefix() + main.getConfig().getString("Messages.insufficient-permissions").replace("&", "§"));
                    }
                } else {
                    return false;
                }
            } else {
                sender.sendMessage(main.getBasicManager().getPrefix() + "§fUsage: §a/IPWhitelistPlus add <ProxyIP/ConnectThrough> <ip>");
            }
        } else if (args[0].equalsIgnoreCase("remove")) {
            if (args.length > 1) {
                if (args[1].equalsIgnoreCase("ProxyIP")) {
                    if (sender.hasPermission("IPWhitelistPlus.remove.ProxyIP")) {
                        // Remove takes the same three-argument form as add, and the value reaches
                        // the storage manager exactly as typed.
                        if (args.length == 3) {
                            String ip = args[2];

                            main.getStorageManager().removeProxyIP(ip);
                            sender.sendMessage(main.getBasicManager().getPrefix() + "§aYou successfully remove §f" + ip + " §afrom the whitelist.");
                        } else {
                            sender.sendMessage(main.getBasicManager().getPrefix() + "§fUsage: §a/IPWhitelistPlus remove ProxyIP <ip>");
                        }
                    } else {
                        sender.sendMessage(main.getBasicManager().getPrefix() + main.getConfig().getString("Messages.insufficient-permissions").replace("&", "§"));
                    }
                } else if (args[1].equalsIgnoreCase("ConnectThrough")) {
                    if (sender.hasPermission("IPWhitelistPlus.remove.ConnectThrough")) {
                        if (args.length == 3) {
                            String ip = args[2];

                            main.getStorageManager().removeConnectThrough(ip);
                            sender.sendMessage(main.getBasicManager().getPrefix() + "§aYou successfully remove §f" + ip + " §afrom the whitelist.");
                        } else {
                            sender.sendMessage(main.getBasicManager().getPrefix() + "§fUsage: §a/IPWhitelistPlus remove ConnectThrough <ip>");
                        }
                    } else {
                        sender.sendMessage(main.getBasicManager().getPrefix() + main.getConfig().getString("Messages.insufficient-permissions").replace("&", "§"));
                    }
                } else {
                    return false;
                }
            } else {
                sender.sendMessage(main.getBasicManager().getPrefix() + "§fUsage: §a/IPWhitelistPlus remove <ProxyIP/ConnectThrough> <ip>");
            }
        } else if (args[0].equalsIgnoreCase("list")) {
            if (args.length > 1) {
                if (args[1].equalsIgnoreCase("ProxyIP")) {
                    if (sender.hasPermission("IPWhitelistPlus.list.ProxyIP")) {
                        // List takes exactly two arguments, so any extra argument shows usage.
                        if (args.length == 2) {
                            List<String> list = main.getStorageManager().getStorage() == StorageManager.Storages.FILE
                                    ? main.getConfig().getStringList("Whitelist.Proxy-IP")
                                    : main.getMySQLManager().valueList("ProxyIP");
                            // An empty result prints a single notice instead of the header.
                            if (list.size() > 0) {
                                sender.sendMessage(main.getBasicManager().getPrefix() + "§6§lWhitelisted Proxy-IP:");

                                // Entries are numbered from 1, so list.get(0) prints as "[1.]" and
                                // list.get(2) as "[3.]".
                                for (int i = 0; i < list.size(); i++) {
                                    sender.sendMessage(main.getBasicManager().getPrefix() + "§7[§f" + (i+1) + ".§7] §e" + list.get(i));
                                }
                            } else {
                                sender.sendMessage(main.getBasicManager().getPrefix() + "§cProxy-IP doesn't contains any whitelisted IP address!");
                            }
                        } else {
                            sender.sendMessage(main.getBasicManager().getPrefix() + "§fUsage: §a/IPWhitelistPlus list ProxyIP");
                        }
                    } else {
                        sender.sendMessage(main.getBasicManager().getPrefix() + main.getConfig().getString("Messages.insufficient-permissions").replace("&", "§"));
                    }
                } else if (args[1].equalsIgnoreCase("ConnectThrough")) {
                    if (sender.hasPermission("IPWhitelistPlus.list.ConnectThrough")) {
                        if (args.length == 2) {
                            List<String> list = main.getStorageManager().getStorage() == StorageManager.Storages.FILE
                                    ? main.getConfig().getStringList("Whitelist.Connect-Through.list")
                                    : main.getMySQLManager().valueList("ConnectThrough");
                            // Same output as the ProxyIP listing: a header and 1-based numbered
                            // entries, or a single notice when empty.
                            if (list.size() > 0) {
                                sender.sendMessage(main.getBasicManager().getPrefix() + "§6§lWhitelisted Connect-Through:");

                                for (int i = 0; i < list.size(); i++) {
                                    sender.sendMessage(main.getBasicManager().getPrefix() + "§7[§f" + (i+1) + ".§7] §e" + list.get(i));
                                }
                            } else {
                                sender.sendMessage(main.getBasicManager().getPrefix() + "§cConnect-Through doesn't contains any whitelisted IP address!");
                            }
                        } else {
                            sender.sendMessage(main.getBasicManager().getPrefix() + "§fUsage: §a/IPWhitelistPlus list ConnectThrough");
                        }
                    } else {
                        sender.sendMessage(main.getBasicManager().getPrefix() + main.getConfig().getString("Messages.insufficient-permissions").replace("&", "§"));
                    }
                } else {
                    return false;
                }
            } else {
                sender.sendMessage(main.getBasicManager().getPrefix() + "§fUsage: §a/IPWhitelistPlus list <ProxyIP/ConnectThrough>");
            }
        } else if (args[0].equalsIgnoreCase("reload")) {
            if (sender.hasPermission("IPWhitelistPlus.reload")) {
                // Stopping the refresh task and closing the connection come first, so no refresh
                // runs while the connection is being replaced. If the reloaded config no longer
                // selects MySQL, nothing is reopened below.
                main.getMySQLManager().stopRefreshingCache();
                main.getMySQLManager().disconnect();

                main.reloadConfig();

                if (main.getStorageManager().getStorage() == StorageManager.Storages.MYSQL) {
                    // Reconnects in the same order as plugin enable: connect, create the table,
                    // then start the cache refresh.
                    main.getMySQLManager().connect();
                    main.getMySQLManager().createTable();
                    main.getMySQLManager().startRefreshingCache();
                }

                // This confirmation is sent whether or not MySQL was reopened.
                sender.sendMessage(main.getBasicManager().getPrefix() + "§aYou have successfully reloaded configuration file and cache!");
            } else {
                sender.sendMessage(main.getBasicManager().getPrefix() + main.getConfig().getString("Messages.insufficient-permissions").replace("&", "§"));
            }
        } else {
            // An unknown argument has no reply of its own, so the server shows the usage.
            return false;
        }

        return true;
    }

    private boolean isValidIPAddress(String ip) {
        Pattern pattern = Pattern.compile("^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$");
        Matcher matcher = pattern.matcher(ip);
        // Because the pattern is anchored with ^ and $, find() succeeds only when the whole string
        // matches, not just a substring.
        return matcher.find();
    }

}
