// Stand-in for the Bukkit API (see README): only what TGLogin calls.
package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class FoodLevelChangeEvent extends Event {
	public FoodLevelChangeEvent(Player player) {
		super(player);
	}

	public HumanEntity getEntity() {
		return getPlayer();
	}
}
