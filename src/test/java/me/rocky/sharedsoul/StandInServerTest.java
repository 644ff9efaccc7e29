package me.rocky.sharedsoul;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server in a temporary folder, loading plugin.yml as the start command does. */
abstract class StandInServerTest {

    @TempDir
    File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void restart() throws Exception {
        stop();
        start();
    }

    /** Runs console lines, each followed by 20 ticks as on the console, and returns what they printed. */
    String run(String... lines) {
        int from = output.toString(StandardCharsets.UTF_8).length();
        for (String line : lines) {
            server.run(line);
            server.getScheduler().tick(20);
        }
        return output.toString(StandardCharsets.UTF_8).substring(from);
    }

    Player player(String name) {
        return server.getPlayerExact(name);
    }

    Path configFile() {
        return folder.toPath().resolve("plugins/SharedSoul/config.yml");
    }

    /** Edits config.yml as a server owner would; /soulreload or a restart reads it. */
    void editConfig(String from, String to) throws IOException {
        String text = Files.readString(configFile());
        assertTrue(text.contains(from), from);
        Files.writeString(configFile(), text.replace(from, to));
    }
}
