/*
 * Drives the backpack feature through console lines and checks both the saved
 * backpacks/<name>.json file and what the open inventory shows. Alice may open and upgrade her own
 * backpack, while Bob may only view others'. Slots are saved as the strings of
 * Utils.serializeItem, with null for empty slots. The level fixes the size: level 0 shows 9 slots,
 * level 1 shows 18.
 */
package be.galribex.ntools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BackpackTest extends ConsoleTestBase {

    /**
     * start() must run first, since run needs the console it creates. Permissions are granted per
     * player through manuaddp lines.
     */
    @BeforeEach
    void players() throws Exception {
        start();
        run("join Alice", "join Bob", "manuaddp Alice backpack.open", "manuaddp Alice backpack.upgrade", "manuaddp Bob backpack.see");
    }

    @Test
    void closingTheBackpackSavesIt() throws Exception {
        // Slots 4 and 8 are filled, so the saved list shows three nulls between them. The compass
        // keeps its data value 3 in the durability field.
        run("Alice: /backpack", "click Alice 4 DIAMOND 2", "click Alice 8 COMPASS:3", "close Alice");
        assertTrue(read("backpacks/Alice.json").contains("\"264:0:2::\",\n    null,\n    null,\n    null,\n    \"345:3:1::\""));
        // Reopening must rebuild the same slots from the file, which shows the save is read back.
        assertTrue(run("Alice: /backpack", "look Alice").contains("open §aSac à dos : Alice - 0 (9) [4=DIAMOND x2, 8=COMPASS:3 x1]"));
    }

    @Test
    void upgradePaysForOneMoreRow() throws Exception {
        // Alice has 150 to spend. The balance of 50.0 read later shows that the first upgrade cost
        // 100, and the next one asks for 200.
        run("eco give Alice 150", "Alice: /backpack", "click Alice 4 DIAMOND 2", "close Alice");
        assertTrue(run("Alice: /backpack upgrade").contains("Alice: §aTon sac à dos a été amélioré au niveau 1 !"));
        // The upgrade must keep the contents already saved at level 0.
        assertTrue(read("backpacks/Alice.json").contains("\"level\": 1") && read("backpacks/Alice.json").contains("264:0:2::"));
        assertTrue(run("Alice: /backpack", "look Alice").contains("Alice - 1 (18) [4=DIAMOND x2]"));
        assertTrue(run("eco give Alice 0").contains("Alice : 50.0"));
        assertTrue(run("Alice: /backpack upgrade").contains("Alice: §7Tu as besoin de 200 pour améliorer ton sac à dos."));
        // A file written directly with level 5 is taken as the top level, so Bob's upgrade is
        // refused.
        write("backpacks/Bob.json", "{\"owner\":\"Bob\",\"level\":5,\"contentString\":[]}");
        run("manuaddp Bob backpack.upgrade");
        assertTrue(run("Bob: /backpack upgrade").contains("Bob: §7Ton sac à dos est déjà au niveau maximum."));
    }

    @Test
    void anotherPlayersBackpackIsViewedWithoutSaving() throws Exception {
        // Alice leaves her backpack open with two diamonds while Bob opens it. She is told an
        // administrator is checking, and she gets the same notice when she tries to open it
        // herself.
        run("Alice: /backpack", "close Alice", "Alice: /backpack", "click Alice 4 DIAMOND 2");
        assertTrue(run("Bob: /backpack Alice").contains("Alice: §cUn administrateur est en train de vérifier"));
        assertTrue(run("look Bob").contains("open §aSac à dos : Alice - 0 (9) [4=DIAMOND x2]"));
        assertTrue(run("Alice: /backpack").contains("Alice: §cUn administrateur est en train de vérifier"));
        // Bob takes the diamonds out and closes, yet the file still holds them: his change to
        // Alice's backpack is not written.
        run("click Bob 4", "close Bob");
        assertTrue(read("backpacks/Alice.json").contains("264:0:2::"));
        // Unknown names are refused with the wrong-case hint, and a name with a path is refused
        // the same way.
        assertTrue(run("Bob: /backpack Nobody").contains("Bob: §7Le joueur Nobody n'existe pas (mauvaises majuscules ?)"));
        assertTrue(run("Bob: /backpack ../config").contains("Bob: §7Le joueur ../config n'existe pas"));
    }

    @Test
    void foodStaysOutOfTheFirstNineSlots() {
        // Alice's bread lands in her own slot 0, which is raw slot 9 below a 9-slot backpack. Food
        // clicked into backpack slot 2 is cancelled, while a diamond goes through. Bread at raw
        // slot 12, in her own inventory, also goes through, but shift-clicking it in from slot 9
        // is cancelled.
        run("eco give Alice 100", "give Alice BREAD 3", "Alice: /backpack");
        assertTrue(run("click Alice 2 BREAD").contains("click: cancelled"));
        assertTrue(run("click Alice 2 DIAMOND").contains("click: went through"));
        assertTrue(run("click Alice 12 BREAD").contains("click: went through"));
        assertTrue(run("shiftclick Alice 9").contains("shiftclick: cancelled"));
        run("close Alice", "Alice: /backpack upgrade", "Alice: /backpack");
        // At level 1, slot 12 lies in the backpack's second row, where food is accepted because
        // only the first nine slots refuse it.
        assertTrue(run("click Alice 12 BREAD").contains("click: went through"));
    }

    @Test
    void stopSavesOpenBackpacks() throws Exception {
        // The backpack is never closed, so stop alone must write it.
        run("Alice: /backpack", "click Alice 0 DIAMOND 1", "stop");
        assertTrue(read("backpacks/Alice.json").contains("264:0:1::"));
    }
}
