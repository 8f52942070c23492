/*
 * Checks how the plugin handles its data folder at start: writing a default config.yml, loading
 * stored users, converting older data files and starting past unreadable ones. Files that a test
 * needs are written before start(). A restart is stop followed by a new start() over the same
 * folder.
 */
package be.galribex.ntools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ConsoleTestBase {

    @Test
    void firstStartWritesConfigAndLaterStartReadsIt() throws Exception {
        start();
        String config = read("config.yml");
        // The default config is written on the first start. A single-quoted YAML value doubles an
        // apostrophe inside it.
        assertTrue(config.startsWith("# Fichier de configuration !"));
        assertTrue(config.contains("world-copy: world_backup") && config.contains("no-loot: '&7Il n''y a aucun loot"));
        run("stop");
        // The edited value must be read on the next start, not replaced by the default.
        write("config.yml", config.replace("&fUnknown command.", "&fInconnue."));
        start();
        assertTrue(run("join Alice", "Alice: /mycommand").contains("Alice: §fInconnue."));
    }

    /**
     * A queued give in stored form: the command text together with its item id, data, amount and
     * isGive flag.
     */
    private static final String LOOT = "[{\"command\":\"/give {player} 264 2 \",\"isGive\":true,\"type\":264,\"data\":0,\"amount\":2}]";

    @Test
    void storedUsersAreLoaded() throws Exception {
        // Bob is stored as vanished with mentions off. On join he is told of one loot, Alice sees
        // no join notice and has him hidden, and after he unvanishes his name is still not marked.
        write("users.data", "{\"players\":{\"Bob\":{\"player\":\"Bob\",\"lootItems\":" + LOOT + ",\"vanished\":true,\"tag\":false}}}");
        start();
        String out = run("join Alice", "join Bob");
        assertTrue(out.contains("Bob: §7Tu as 1 loot à récupérer.") && !out.contains("Alice: §7Bob s'est connecté."));
        assertTrue(run("look Alice").contains("hidden [Bob]"));
        assertFalse(run("manuaddp Bob vanish.use", "Bob: /vanish", "Alice: hello bob").contains("@Bob"));
    }

    @Test
    void legacyDataIsConvertedAndStaysSo() throws Exception {
        // Older data comes in four forms: a separate loots.data, a backpack in the
        // NationsBackpackNew data folder beside this plugin's, a level 6 that becomes 5, and
        // levels-converted set to false.
        write("loots.data", "{\"players\":{\"Bob\":" + LOOT + "}}");
        write("../NationsBackpackNew/data/Yan.json", "{\"owner\":\"Yan\",\"level\":2,\"contentString\":[\"264:0:7:n1:l1\"]}");
        write("backpacks/Zed.json", "{\"owner\":\"Zed\",\"level\":6,\"contentString\":[]}");
        write("backpacks/meta.data", "{\"names\":{\"n1\":\"Épée\"},\"lores\":{\"l1\":[\"a\",\"b\"]}}");
        write("config.yml", "levels-converted: false\n");
        // Starting twice shows that a start over already converted data gives the same result and
        // keeps the data.
        for (int i = 0; i < 2; i++) {
            start();
            assertTrue(read("users.data").contains("/give {player} 264 2 ") && !data("loots.data").exists());
            assertTrue(read("backpacks/Zed.json").contains("\"level\": 5"));
            run("join Yan", "manuaddp Yan backpack.open", "Yan: /backpack");
            // The identifiers n1 and l1 resolve through meta.data, and level 2 shows 27 slots.
            assertTrue(run("look Yan").contains("Yan - 2 (27) [0=DIAMOND x7 {name=Épée, lore=[a, b]}]"));
            run("close Yan", "stop");
            assertTrue(read("backpacks/Yan.json").contains("264:0:7:n1:l1") && read("backpacks/meta.data").contains("Épée"));
        }
    }

    @Test
    void unreadableDataStartsEmpty() throws Exception {
        write("users.data", "{oops");
        write("backpacks/meta.data", "[oops");
        String out = start();
        // Broken JSON in either file is logged as SEVERE and start goes on with empty data. A new
        // backpack still saves afterwards.
        assertTrue(out.contains("[SEVERE] [NationTools] Could not load user data.") && out.contains("[SEVERE] [Backpack] Could not load items meta."));
        run("join Alice", "manuaddp Alice backpack.open", "Alice: /backpack", "click Alice 0 DIAMOND", "close Alice");
        assertTrue(read("backpacks/Alice.json").contains("264:0:1::"));
    }
}
