// Stand-in server: the console as a command sender; what it is sent shows as "[console] text".
package standin.server;

import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

public class StandinConsoleSender implements ConsoleCommandSender {
    private final StandinServer server;

    StandinConsoleSender(StandinServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        // Every newline-split piece, even empty ones, is passed to server.print behind a
        // "[console] " prefix, which the Bukkit console does not add.
        for (String line : PlainText.strip(message).split("\n", -1)) {
            server.print("[console] " + line);
        }
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @SuppressWarnings({"deprecation", "UnstableApiUsage"})
    @Override
    public void sendMessage(Identity source, Component message, MessageType type) {
        sendMessage(PlainText.of(message));
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public CommandSender.Spigot spigot() {
        return new CommandSender.Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                StandinConsoleSender.this.sendMessage(PlainText.of(component));
            }

            @Override
            public void sendMessage(BaseComponent... components) {
                StandinConsoleSender.this.sendMessage(PlainText.of(components));
            }
        };
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }
}
