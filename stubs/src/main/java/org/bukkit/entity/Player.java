// Stand-in for the Bukkit API (see README): only what TGLogin calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/** A player of the console server; messages to a player who has left are dropped. */
public class Player implements HumanEntity, OfflinePlayer, CommandSender {
	private final String name;
	private final InetSocketAddress address;
	private boolean online = true;
	private boolean teleported;

	public Player(String name, InetSocketAddress address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public void sendMessage(String message) {
		if (online) Bukkit.getServer().out.println("[" + name + "] " + message);
	}

	public boolean hasPermission(String permission) {
		return Bukkit.getServer().hasPermission(name, permission);
	}

	public void kickPlayer(String reason) {
		if (!online) return;
		Bukkit.getServer().kick(this, reason);
	}

	public void teleport(Entity destination) {
		teleported = true;
	}

	/** Whether the player was teleported since the last call. */
	public boolean wasTeleported() {
		boolean was = teleported;
		teleported = false;
		return was;
	}

	public void setOffline() {
		online = false;
	}
}
