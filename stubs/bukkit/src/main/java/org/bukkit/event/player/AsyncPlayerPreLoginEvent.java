/*
 * Stand-in for the Bukkit host, not the real API: fired first when a player connects, before he is
 * let in. A listener may refuse him with a kick message.
 */
package org.bukkit.event.player;

import java.net.InetAddress;

public class AsyncPlayerPreLoginEvent {

    public enum Result {
        ALLOWED, KICK_OTHER
    }

    private final String name;
    private final InetAddress address;
    private Result result = Result.ALLOWED;
    private String kickMessage;

    public AsyncPlayerPreLoginEvent(String name, InetAddress address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public InetAddress getAddress() {
        return address;
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.kickMessage = message;
    }

    public boolean isAllowed() {
        return result == Result.ALLOWED;
    }

    public String getKickMessage() {
        return kickMessage;
    }
}
