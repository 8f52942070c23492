// Stand-in for Bukkit's chat tab completion event.
package org.bukkit.event.player;

import java.util.Collection;

import org.bukkit.entity.Player;

/**
 * Holds no chat message or last token.
 */
public class PlayerChatTabCompleteEvent extends PlayerEvent {
    private final Collection<String> completions;

    public PlayerChatTabCompleteEvent(Player player, Collection<String> completions) {
        super(player);
        this.completions = completions;
    }

    public Collection<String> getTabCompletions() { return completions; }
}
