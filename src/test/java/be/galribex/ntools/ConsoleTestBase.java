/*
 * Gives each test a new temporary folder and collects all console and chat output in one UTF-8
 * buffer. start and run drain that buffer, so each call returns only what was printed since the
 * previous call.
 */
package be.galribex.ntools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.craftbukkit.Console;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plugin in the stand-in console and gives what each run of lines printed. */
abstract class ConsoleTestBase {
    /**
     * JUnit supplies a fresh empty directory for each test, so data files never carry over between
     * tests.
     */
    @TempDir
    File folder;
    Console console;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Calling start again builds a new console over the same folder, which is how tests restart
     * the plugin with its data kept.
     */
    String start() throws Exception {
        console = new Console(folder, new PrintStream(out, true, "UTF-8"));
        return output();
    }

    String run(String... lines) {
        for (String line : lines) console.run(line);
        return output();
    }

    private String output() {
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        out.reset();
        return text;
    }

    /**
     * Plugin data lives under plugins/NationsTools in the folder. write creates missing parent
     * folders, while read throws if the file is absent.
     */
    File data(String name) {
        return new File(folder, "plugins/NationsTools/" + name);
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(data(name).toPath()), StandardCharsets.UTF_8);
    }

    void write(String name, String text) throws IOException {
        data(name).getParentFile().mkdirs();
        Files.write(data(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
