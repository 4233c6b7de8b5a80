/*
 * A single reload action that may throw any exception to its caller.
 */
package me.norrerio.foPvPToggle.libs.core.reload;

@FunctionalInterface
public interface FoReloadTask {

    void reload() throws Exception;
}
