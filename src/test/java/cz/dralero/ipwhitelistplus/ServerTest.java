package cz.dralero.ipwhitelistplus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plug-in in the stand-in server, from the test classpath and a temporary folder, and
 * runs console lines against it.
 */
abstract class ServerTest {

    @TempDir
    File folder;
    File configFile;
    Server server;
    Main main;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /**
     * With replacements (pairs of text and what replaces it), writes the default config.yml edited
     * by them first; without, the plug-in writes its default itself.
     */
    void start(long tickMillis, String... replacements) throws Exception {
        configFile = new File(folder, "plugins/IPWhitelistPlus/config.yml");
        if (replacements.length > 0) {
            String config = read(getClass().getResourceAsStream("/config.yml"));
            for (int i = 0; i < replacements.length; i += 2) {
                config = config.replace(replacements[i], replacements[i + 1]);
            }
            configFile.getParentFile().mkdirs();
            Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
        server = new Server(folder, new PrintStream(output, true, "UTF-8"), tickMillis);
        main = (Main) server.load(getClass().getClassLoader());
    }

    /** Runs one console line and returns what it printed. */
    String run(String line) throws Exception {
        output.reset();
        server.handle(line);
        return output.toString("UTF-8");
    }

    String config() throws Exception {
        return new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
    }

    static String read(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.next();
        }
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.stop();
        }
    }
}
