// Stand-in server: the console. Starts a server on a folder and runs one action per line from standard input,
// printing what players and the console see.
// Usage: java -jar standin-server.jar [folder] [--no-worldguard] [--no-placeholderapi] [--dialogs]
package standin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws IOException {
        StandinServer.Options options = new StandinServer.Options();
        Path folder = Path.of("server");
        for (String arg : args) {
            switch (arg) {
                case "--no-worldguard" -> options.worldGuard(false);
                case "--no-placeholderapi" -> options.placeholderApi(false);
                case "--dialogs" -> options.dialogApi(true);
                default -> {
                    if (arg.startsWith("--")) {
                        System.err.println("Unknown option " + arg);
                        System.err.println("Usage: java -jar standin-server.jar [folder] [--no-worldguard] "
                                + "[--no-placeholderapi] [--dialogs]");
                        System.exit(2);
                    }
                    folder = Path.of(arg);
                }
            }
        }
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        StandinServer server = StandinServer.start(folder, options, out::println);
        out.println("[server] ready; one action per line (help lists them)");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while (server.isRunning() && (line = in.readLine()) != null) {
                if (line.isBlank() || line.stripLeading().startsWith("#")) {
                    continue;
                }
                out.println("> " + line);
                server.perform(line);
                if (line.trim().toLowerCase(Locale.ROOT).equals("stop")) {
                    break;
                }
            }
        }
        server.stop();
        System.exit(0);
    }
}
