// Stand-in for the Bukkit server API: a listener threw while handling an event.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable throwable) {
        super(throwable);
    }
}
