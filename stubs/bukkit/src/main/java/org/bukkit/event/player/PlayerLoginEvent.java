/*
 * Stand-in for the Bukkit host, not the real API: fired when a player who passed the pre-login
 * logs in, with the hostname he connected through. A listener may refuse him with a kick message.
 */
package org.bukkit.event.player;

public class PlayerLoginEvent {

    public enum Result {
        ALLOWED, KICK_OTHER
    }

    private final String hostname;
    private Result result = Result.ALLOWED;
    private String kickMessage;

    public PlayerLoginEvent(String hostname) {
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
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
