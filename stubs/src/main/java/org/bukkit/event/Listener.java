// Stand-in for the Bukkit API (see README): only what TGLogin calls.
package org.bukkit.event;

public interface Listener {
}
