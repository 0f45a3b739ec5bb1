// Stand-in of the Bukkit API, for building and running this plug-in here (see README).
package org.bukkit;

public interface World {
	String getName();

	void setFullTime(long time);

	void setTime(long time);
}
