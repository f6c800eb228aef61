// Stand-in for the Bukkit API (see README): only what TGLogin calls.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class SignChangeEvent extends Event {
	public SignChangeEvent(Player player) {
		super(player);
	}
}
