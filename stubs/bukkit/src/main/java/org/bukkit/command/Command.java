/*
 * Stand-in for the Bukkit host, not the real API: a command as handed to an executor.
 */
package org.bukkit.command;

public class Command {
}
