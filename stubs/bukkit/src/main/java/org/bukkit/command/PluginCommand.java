/*
 * Stand-in for the Bukkit host, not the real API: a command a plug-in names in its plugin.yml.
 */
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        if (executor != null) {
            executor.onCommand(sender, this, label, args);
        }
    }
}
