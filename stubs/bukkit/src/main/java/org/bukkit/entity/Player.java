/*
 * Stand-in for the Bukkit host, not the real API: a player who joined the stand-in server. Players
 * hold no permissions; what they are sent is printed with their name.
 */
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final String name;
    private final PrintStream out;

    public Player(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public boolean isOnline() {
        return Bukkit.getPlayerExact(name) == this;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }
}
