/*
 * Stand-in for the Bukkit host, not the real API: a class whose @EventHandler methods get events.
 */
package org.bukkit.event;

public interface Listener {
}
