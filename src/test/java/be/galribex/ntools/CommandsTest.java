/*
 * Runs the plugin's commands through console lines and checks the chat lines, world state and
 * stored data that follow. A line of the form Name: /command is issued by that player, and other
 * lines by the console. Players get nodes through manuaddp before a command that needs one. Output
 * is matched against the plugin's French messages with & colour codes already turned into §.
 */
package be.galribex.ntools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest extends ConsoleTestBase {

    /**
     * Alice and Bob join before each test so commands find them online. Carl joins only where a
     * third player is needed.
     */
    @BeforeEach
    void players() throws Exception {
        start();
        run("join Alice", "join Bob");
    }

    @Test
    void queuedGivesAreLootedOnce() throws Exception {
        // Queued commands are stored with {player} still in place and written to users.data right
        // away. 35:14 is an id with a data value, as WOOL:14 in the later look shows.
        run("commandqueue Bob /give {player} DIAMOND 5", "commandqueue Bob /give {player} 35:14 3");
        assertTrue(read("users.data").contains("/give {player} 35:14 3 "));
        // /loot runs each queued give for Bob, filling slots 0 and 1 in order, then clears the
        // queue, so a second /loot finds nothing.
        assertTrue(run("Bob: /loot").contains("Bob: §7Tu as reçu ton loot."));
        assertTrue(run("look Bob").contains("[0=DIAMOND x5, 1=WOOL:14 x3]"));
        assertFalse(read("users.data").contains("/give"));
        assertTrue(run("Bob: /loot").contains("Bob: §7Il n'y a aucun loot à récupérer."));
    }

    @Test
    void lootWaitsForRoomForEveryGive() throws Exception {
        // 2300 stone fill 35 stacks of 64 (2240) and leave 60 in slot 35, so four more stone fit
        // but a diamond finds no free slot. As one give lacks room, nothing is given: the diamond
        // stays queued, and after a second try slot 35 still holds 60.
        run("give Bob STONE 2300", "commandqueue Bob /give {player} STONE 4", "commandqueue Bob /give {player} DIAMOND 1");
        assertTrue(run("Bob: /loot").contains("Bob: §7Tu n'as pas assez de place dans ton inventaire."));
        assertTrue(read("users.data").contains("DIAMOND 1"));
        run("Bob: /loot");
        assertTrue(run("look Bob").contains("35=STONE x60]"));
    }

    @Test
    void kickallAndKillallpSpareTheBypass() {
        // Only Bob holds the bypass nodes, so Alice and Carl are the ones affected.
        run("manuaddp Bob kickall.bypass", "manuaddp Bob killallp.bypass", "join Carl");
        assertTrue(run("killallp &cBoum").contains("Alice: §cBoum"));
        // killallp sets Alice's health to 0 and leaves Bob at full health.
        assertTrue(run("look Alice").contains("health 0.0") && run("look Bob").contains("health 20.0"));
        String out = run("kickall Au revoir");
        // Bob is told of each exclusion, and afterwards he is the only player online.
        assertTrue(out.contains("Bob: §7Carl s'est fait exclure : Au revoir ."));
        assertTrue(Bukkit.getOnlinePlayers().length == 1);
    }

    @Test
    void killalleCountsTheTypeInTheWorld() {
        // Two zombies and a pig stand in world and one zombie in other. The count for world must
        // therefore be 2, and a second run finds none, reported in the singular.
        run("spawn world ZOMBIE 5 64 5", "spawn world ZOMBIE 5 64 6", "spawn world PIG 5 64 7", "spawn other ZOMBIE 0 0 0");
        assertTrue(run("killalle ZOMBIE world").contains("§72 entités de type Zombie (ZOMBIE) ont été supprimées dans le monde world."));
        assertTrue(run("killalle ZOMBIE world").contains("§70 entité de type"));
    }

    @Test
    void jsAnnouncesToEveryone() {
        run("manuaddp Alice js.use");
        String out = run("Alice: /js hello &aworld");
        // /js sends the text to every online player, Alice included, with its & code turned into
        // §.
        assertTrue(out.contains("Alice: hello §aworld") && out.contains("Bob: hello §aworld"));
    }

    @Test
    void regenmapCopiesTheBackupAndUndoPutsItBack() {
        // The backup world holds a chest with four diamonds at 2,64,2 where the live world has
        // stone. One dropped item lies inside the selected cuboid 0,63,0 to 3,65,3 and one outside
        // it.
        run("manuaddp Alice regenmap.use", "setblock world_backup 2 64 2 CHEST", "chest world_backup 2 64 2 DIAMOND 4",
                "setblock world 2 64 2 STONE", "spawn world DROPPED_ITEM 1 64 1", "spawn world DROPPED_ITEM 9 64 9", "select Alice 0 63 0 3 65 3");
        run("Alice: /regenmap");
        // The chest and its contents are copied from world_backup. Only the item at 9,64,9,
        // outside the selection, is left, as the count of 1 shows.
        assertTrue(run("block world 2 64 2").contains("CHEST:0 PLAINS container.chest (27) [0=DIAMOND x4]"));
        assertTrue(run("killalle DROPPED_ITEM world").contains("§71 entité de type Item"));
        // Undo puts the stone back. A second undo then has nothing left to restore.
        run("Alice: /regenmap undo");
        assertTrue(run("block world 2 64 2").contains("block: STONE:0"));
        assertTrue(run("Alice: /regenmap undo").contains("Alice: §7Il n'y a rien à undo."));
    }

    @Test
    void vanishHidesFromOthersAndLists() {
        run("manuaddp Alice vanish.use");
        // Vanish hides Alice from Bob until she runs it again, and /vanish list shows her with her
        // display name and online status.
        assertTrue(run("Alice: /vanish").contains("Alice: §aTu es maintenant invisible."));
        assertTrue(run("look Bob").contains("hidden [Alice]"));
        assertTrue(run("Alice: /vanish list").contains("Alice: §7Alice (Alice§7) - connecté"));
        run("Alice: /vanish");
        assertTrue(run("look Bob").contains("hidden []"));
        // Vanishing another player needs vanish.use.others. Without it, the refusal message is
        // sent.
        assertTrue(run("Alice: /vanish Bob").contains("Alice: §cVerbotten !"));
        run("manuaddp Alice vanish.use.others", "Alice: /vanish Bob");
        assertTrue(run("look Alice").contains("hidden [Bob]"));
    }

    @Test
    void biomeSetChangesTheSelection() {
        // The selection spans x and z from 0 to 1, so 1,64,1 becomes desert while 2,64,1, just
        // outside, stays plains.
        run("manuaddp Alice biome.use", "select Alice 0 63 0 1 64 1");
        // The list shows upper-case names, yet set accepts the lower-case desert.
        assertTrue(run("Alice: /biome list").contains("§aDESERT§7, "));
        run("Alice: /biome set desert");
        assertTrue(run("block world 1 64 1").contains("DESERT") && run("block world 2 64 1").contains("PLAINS"));
    }

    @Test
    void chatToolsClearMuteAndClearVirus() {
        run("manuaddp Bob clearvirus.use", "effect Bob 98645");
        // clearchat sends each player, Bob included, the notice that an administrator cleared the
        // chat.
        assertTrue(run("clearchat").contains("Bob: §c§lUn administrateur a nettoyé le chat."));
        run("mutechat");
        // While chat is muted, Bob, who has no bypass, gets the mute notice. A second mutechat
        // lifts it and his line reaches Alice.
        assertTrue(run("Bob: hi").contains("Bob: §c§lUn administrateur a désactivé le chat"));
        assertTrue(run("mutechat", "Bob: hi").contains("Alice: <Bob§r> hi"));
        // /clearvirus succeeds once and then reports that Bob has no virus, so it removed what it
        // found.
        assertTrue(run("Bob: /clearvirus").contains("Bob: §7Le virus a été supprimé."));
        assertTrue(run("Bob: /clearvirus").contains("Bob: §7Tu n'as pas le virus."));
    }

    @Test
    void tagonAndTagoffSwitchMentions() {
        run("manuaddp Bob tagoff.use", "manuaddp Bob tagon.use");
        // With mentions off for Bob, Alice writing his name in lower case no longer marks it as
        // @Bob. A repeated /tagoff only reports the state.
        assertTrue(run("Bob: /tagoff").contains("Bob: §7Tu as désactivé les mentions."));
        assertFalse(run("Alice: hello bob").contains("§4@Bob"));
        assertTrue(run("Bob: /tagoff").contains("Bob: §7Les mentions sont déjà désactivées."));
        assertTrue(run("Bob: /tagon").contains("Bob: §7Tu as activé les mentions."));
    }

    @Test
    void capesAreListedAndGiven() {
        // Capes come from nodes of the form nationsglory.cape.<name>, and Bob can only list his.
        run("manuaddp Alice nationsglory.cape.Mario", "manuaddp Alice capelist.use", "manuaddp Alice capegive.use", "manuaddp Bob capelist.use");
        assertTrue(run("Alice: /capelist").contains("Alice: §a- Mario"));
        // The lower-case mario matches the Mario cape. Giving it moves it: Alice has no capes
        // afterwards and Bob lists Mario.
        assertTrue(run("Alice: /capegive mario Bob").contains("Alice: §7Tu as donné la cape §aMario §7à §aBob §7!"));
        assertTrue(run("Alice: /capelist").contains("Alice: §7Tu n'as pas de capes."));
        assertTrue(run("Bob: /capelist").contains("Bob: §a- Mario"));
    }

    @Test
    void refusalsAndWrongArguments() {
        assertTrue(run("Alice: /js hi").contains("Alice: §cVerbotten !"));
        assertTrue(run("vanish").contains("CONSOLE: Cette commande est inaccessible depuis la console ! :("));
        assertTrue(run("commandqueue Bob").contains("CONSOLE: §7Pas assez d'arguments !"));
        // A queued give without its amount counts as too few arguments, just like a player with no
        // command.
        assertTrue(run("commandqueue Bob /give {player} DIAMOND").contains("CONSOLE: §7Pas assez d'arguments !"));
        assertTrue(run("js").contains("CONSOLE: §7Merci de spécifier un message."));
        assertTrue(run("killalle ZOMBIE").contains("CONSOLE: §7Arguments invalides."));
        // Entity types are matched case-sensitively: zombie is refused where ZOMBIE works. The
        // world is checked after the type.
        assertTrue(run("killalle zombie world").contains("CONSOLE: §7Type d'entité invalide."));
        assertTrue(run("killalle ZOMBIE nowhere").contains("CONSOLE: §7Monde inexistant."));
        run("manuaddp Alice regenmap.use", "manuaddp Alice biome.use", "manuaddp Alice capegive.use", "manuaddp Alice nationsglory.cape.Bug");
        assertTrue(run("Alice: /regenmap foo").contains("Alice: §7Arguments incorrects. Usage : /regenmap, /regenmap undo"));
        assertTrue(run("Alice: /biome").contains("Alice: §7Arguments incorrects. Usage : /biome list|set <biome>"));
        // Naming a cape without a player gives the usage line, and an offline player is refused
        // before the ownership check.
        assertTrue(run("Alice: /capegive bug").contains("Alice: §7Usage : /capegive <cape> <joueur>"));
        assertTrue(run("Alice: /capegive bug Dave").contains("Alice: §7Ce joueur n'est pas en ligne."));
        run("manuaddp Bob nationsglory.cape.bug");
        // Bob's node spells bug in lower case, yet he counts as already holding Alice's Bug cape.
        assertTrue(run("Alice: /capegive bug Bob").contains("Alice: §7Ce joueur a déjà la cape."));
    }

    @Test
    void regenAndBiomeNeedAWorldASelectionAndABiome() {
        run("manuaddp Alice regenmap.use", "manuaddp Alice biome.use");
        // With nothing in world_backup the backup world is reported missing. Once one block is set
        // there, the missing selection is reported instead, so the world is checked first.
        assertTrue(run("Alice: /regenmap").contains("Alice: §7Le monde original n'a pas pu être trouvé."));
        run("setblock world_backup 0 0 0 STONE");
        assertTrue(run("Alice: /regenmap").contains("Alice: §7Sélectionne une zone d'abord !"));
        assertTrue(run("Alice: /biome set desert").contains("Alice: §7Sélectionne une zone d'abord !"));
        run("select Alice 0 0 0 1 1 1");
        // With a selection in place, an unknown biome name is the check that fails.
        assertTrue(run("Alice: /biome set nowhere").contains("Alice: §7Type de biome invalide. Liste de biomes : /biome list"));
    }
}
