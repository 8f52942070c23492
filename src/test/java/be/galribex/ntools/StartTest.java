package be.galribex.ntools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ConsoleTestBase {

    @Test
    void firstStartWritesConfigAndLaterStartReadsIt() throws Exception {
        start();
        String config = read("config.yml");
        assertTrue(config.startsWith("# Fichier de configuration !"));
        assertTrue(config.contains("world-copy: world_backup") && config.contains("no-loot: '&7Il n''y a aucun loot"));
        run("stop");
        write("config.yml", config.replace("&fUnknown command.", "&fInconnue."));
        start();
        assertTrue(run("join Alice", "Alice: /mycommand").contains("Alice: §fInconnue."));
    }
}
