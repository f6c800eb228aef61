// Stand-in for the Bukkit API (see README): only what TGLogin calls.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String permission);
}
