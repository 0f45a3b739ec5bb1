// Stand-in of Vault's permission service, for building and running this plug-in here (see README).
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/**
 * The host's permission plug-in provides the implementation.
 */
public abstract class Permission {
	public abstract boolean playerAdd(Player player, String permission);
}
