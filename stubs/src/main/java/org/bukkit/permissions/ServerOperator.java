// Stand-in for the Bukkit server API: something that can be an operator.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();

    void setOp(boolean value);
}
