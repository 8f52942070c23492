/*
 * Checks the plugin's listeners by having console lines fire player actions, spawns and chat. Each
 * test then reads back whether the event went through or was cancelled, and what players were
 * told. players() writes a config.yml before start() so the plugin reads a scan item id and custom
 * join, quit and kick formats from it.
 */
package be.galribex.ntools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EventsTest extends ConsoleTestBase {

    @BeforeEach
    void players() throws Exception {
        // The file must exist before start() for these keys to be read. {player},
        // {currentplayers}, {maxplayers} and {reason} are filled in by the plugin.
        write("config.yml", "item-scan:\n  id: 345\nmessages:\n  join: '&7{player} ({currentplayers}/{maxplayers})'\n"
                + "  quit: '&7{player} parti ({currentplayers})'\n  kick: '&7{player} exclu{reason} ({currentplayers})'\n");
        start();
        run("join Alice", "join Bob");
    }

    @Test
    void pearlCooldownComesFromThePermission() {
        // The cooldown comes from the number ending the node, 5 here. Bob has no such node and
        // throws twice in a row.
        run("manuaddp Alice nationstools.pearlcooldown.5", "give Alice ENDER_PEARL 4");
        assertTrue(run("rightclick Alice").contains("rightclick: went through"));
        String out = run("rightclick Alice");
        // The remaining time shows 4 or 5 depending on how much time passed between the clicks, so
        // both are accepted.
        assertTrue(out.contains("Alice: §7Cooldown restant : 4") || out.contains("Alice: §7Cooldown restant : 5"));
        assertTrue(out.contains("rightclick: cancelled"));
        run("give Bob ENDER_PEARL 2", "rightclick Bob");
        assertTrue(run("rightclick Bob").contains("rightclick: went through"));
    }

    @Test
    void caveScannerCountsClosedCavesBelow() {
        // Alice holds item 345 with data 3, the id set under item-scan. Stone at heights 0, 3 and
        // 6 below 0,64,0 encloses two gaps, y 1 to 2 and y 4 to 5, reported as two cavities, and a
        // HawkEye search is logged.
        run("give Alice 345:3 1", "setblock world 0 0 0 STONE", "setblock world 0 3 0 STONE", "setblock world 0 6 0 STONE");
        String out = run("rightclick Alice");
        assertTrue(out.contains("Alice: §72 cavités détectées.") && out.contains("[HawkEye] searchcaves Alice world 0,64,0 data"));
        // The scan lowers the item's data value by one, from 3 to 2.
        assertTrue(run("look Alice").contains("[0=COMPASS:2 x1]"));
        run("give Bob 345 1");
        out = run("rightclick Bob");
        // Bob's item has data 0 and counts as broken, so no scan runs and HawkEye gets no line.
        assertTrue(out.contains("Bob: §7L'item est cassé !") && !out.contains("HawkEye"));
    }

    @Test
    void vanishedPlayersAreHiddenAndSilent() {
        run("manuaddp Alice vanish.use", "join Carl", "manuaddp Carl vanish.see", "Alice: /vanish");
        // Mobs cannot target the vanished Alice but still target Bob. She cannot pick up items or
        // chat.
        assertTrue(run("target Alice").contains("target: cancelled") && run("target Bob").contains("target: went through"));
        assertTrue(run("pickup Alice DIAMOND").contains("pickup: cancelled"));
        assertTrue(run("Alice: hi").contains("Alice: §7Tu es invisible, tu ne peux pas parler."));
        // Bob's tab completion leaves her out, and Carl, holding vanish.see, still sees her.
        assertTrue(run("tab Bob A").contains("tab: []") && run("tab Bob B").contains("tab: [Bob]"));
        assertTrue(run("look Bob").contains("hidden [Alice]") && run("look Carl").contains("hidden []"));
        // Neither her quit nor her rejoin is announced.
        assertFalse(run("quit Alice").contains("Alice parti"));
        assertFalse(run("join Alice").contains("Bob: §7Alice ("));
    }

    @Test
    void onlyWithersBuiltByPlayersAreStopped() {
        // Only a wither spawned for the BUILD_WITHER reason is cancelled. A wither without that
        // reason, or a zombie with it, goes through.
        assertTrue(run("spawn world WITHER 0 64 0 BUILD_WITHER").contains("spawn: cancelled"));
        assertTrue(run("spawn world WITHER 0 64 0").contains("spawn: went through"));
        assertTrue(run("spawn world ZOMBIE 0 64 0 BUILD_WITHER").contains("spawn: went through"));
    }

    @Test
    void joinQuitAndKickMessagesComeFromTheConfig() {
        // Counts include a joining player and exclude a leaving one: 3/20 on Carl's join, 2 after
        // his quit, and 1 after Bob's kick, where {reason} became " : cheating".
        assertTrue(run("join Carl").contains("Alice: §7Carl (3/20)"));
        assertTrue(run("quit Carl").contains("Alice: §7Carl parti (2)"));
        assertTrue(run("kick Bob cheating").contains("Alice: §7Bob exclu : cheating (1)"));
    }

    @Test
    void blockedCommandsAndEcoTakeChecks() {
        // /mycommand with an argument and /MyCommandLonger, in another case, both get the
        // unknown-command reply.
        assertTrue(run("Alice: /mycommand x").contains("Alice: §fUnknown command."));
        assertTrue(run("Alice: /MyCommandLonger").contains("Alice: §fUnknown command."));
        run("eco give Bob 50");
        // A take above the balance is refused, also under the alias eeconomy and with the name in
        // lower case. A valid take leaves 50 - 30 = 20.0, and a non-numeric amount does not get
        // the balance refusal.
        assertTrue(run("Alice: /eco take Bob 80").contains("Alice: §7Le joueur n'a pas assez d'argent."));
        assertTrue(run("Alice: /eeconomy take bob 60").contains("Alice: §7Le joueur n'a pas assez d'argent."));
        assertTrue(run("Alice: /eco take Bob 30").contains("Alice: Bob : 20.0"));
        assertFalse(run("Alice: /eco take Bob lots").contains("pas assez d'argent"));
    }

    @Test
    void chatMuteAndMentions() {
        // Bob bypasses the mute, so his line reaches Alice while hers is blocked.
        run("manuaddp Bob chat.mute.bypass", "manuaddp Alice tagoff.use", "mutechat");
        assertTrue(run("Alice: hi").contains("Alice: §c§lUn administrateur a désactivé le chat"));
        assertTrue(run("Bob: still here").contains("Alice: <Bob§r> still here"));
        run("mutechat");
        // A player's name in any case is marked as a mention, with a sound, only in the copy sent
        // to that player. Bob himself sees the plain text.
        String out = run("Bob: hello alice");
        assertTrue(out.contains("Alice: <Bob§r> hello §4@Alice§r§r") && out.contains("Alice: [sound ORB_PICKUP]"));
        assertTrue(out.contains("Bob: <Bob§r> hello alice") && !out.contains("Alice: <Bob§r> hello alice"));
        run("f join Alice Rouge", "f join Bob Bleu", "f enemy Rouge Bleu");
        // Once Rouge and Bleu are enemies, Bob's name reaches Alice with a colour code in front.
        assertTrue(run("Bob: hey alice").contains("Alice: <§4Bob§r> hey §4@Alice§r§r"));
        run("Alice: /tagoff");
        // After Alice's /tagoff, she gets the line unmarked again.
        assertTrue(run("Bob: hello alice").contains("Alice: <§4Bob§r> hello alice"));
    }
}
