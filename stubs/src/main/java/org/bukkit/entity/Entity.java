// Stand-in for the Bukkit API (see README): only what TGLogin calls.
package org.bukkit.entity;

public interface Entity {
	String getName();
}
