// Stand-in for the Bukkit API (see README): only what TGLogin calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;

/**
 * Runs onEnable or onDisable on each change of setEnabled, and keeps files in the server's data
 * folder, unlike Bukkit, which gives each plug-in its own folder.
 */
public abstract class JavaPlugin {
	private FileConfiguration config;
	private boolean enabled;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		if (enabled) onEnable();
		else onDisable();
	}

	public File getDataFolder() {
		return Bukkit.getServer().getDataFolder();
	}

	/** config.yml of the data folder, read at the first call. */
	public FileConfiguration getConfig() {
		if (config == null) config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
		return config;
	}

	public void saveDefaultConfig() {
		saveResource("config.yml", false);
	}

	/** Copies a file of the plug-in's jar into the data folder. */
	public void saveResource(String path, boolean replace) {
		File file = new File(getDataFolder(), path);
		if (file.exists() && !replace) return;
		file.getParentFile().mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Command getCommand(String name) {
		return Bukkit.getServer().getCommand(name);
	}

	/**
	 * Returns the PluginManager, unlike Bukkit, which returns a PluginLoader here.
	 */
	public PluginManager getPluginLoader() {
		return Bukkit.getPluginManager();
	}
}
