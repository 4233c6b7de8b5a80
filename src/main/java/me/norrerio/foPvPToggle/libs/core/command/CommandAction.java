/*
 * Command callback. Returning false makes CommandRouter send the usage text.
 */
package me.norrerio.foPvPToggle.libs.core.command;

@FunctionalInterface
public interface CommandAction {
    boolean execute(CommandContext context);
}
