// Stand-in for the server console as a command sender: it holds every permission.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {
    public String getName() { return "CONSOLE"; }
    public void sendMessage(String message) { Bukkit.getServer().print("CONSOLE: " + message); }
    public boolean hasPermission(String node) { return true; }
}
