// Stand-in for the Bukkit API (see README): only what TGLogin calls.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {
	public String getName() {
		return "CONSOLE";
	}

	public void sendMessage(String message) {
		Bukkit.getServer().out.println(message);
	}

	public boolean hasPermission(String permission) {
		return true;
	}
}
