// Stand-in for the Bukkit server API: a command failed with an unhandled exception.
package org.bukkit.command;

public class CommandException extends RuntimeException {
    public CommandException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
