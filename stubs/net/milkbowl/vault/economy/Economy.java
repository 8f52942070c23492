// Stand-in for Vault's Economy, with the economy plugin behind it: balances in memory, by name
// ignoring case.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {
    private final Map<String, Double> balances = new HashMap<>();

    public double getBalance(String player) {
        Double balance = balances.get(player.toLowerCase());
        return balance == null ? 0 : balance;
    }

    public void depositPlayer(String player, double amount) { balances.put(player.toLowerCase(), getBalance(player) + amount); }
    public void withdrawPlayer(String player, double amount) { depositPlayer(player, -amount); }
}
