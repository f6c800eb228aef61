/*
 * Plugin entry point that also holds the global login state in static fields: on lists logged-in
 * names, aguardandoKick and aguardandoBoasVindas list names with pending timers, and two maps hold
 * those timers' scheduler ids. onEnable publishes the instance, registers the command executors
 * and the Eventos listener, opens the registration and PIN stores through DB according to
 * Config.SQL.Modo, and disables the plugin when a connection is missing. The two static cancel
 * methods let listeners stop a player's timer by name.
 */
package me.trow.TGLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.trow.TGLogin.PIN.PIN;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	
	/**
	 * Set in onEnable; Eventos and Metodos copy it into their own static fields when they are
	 * first initialized.
	 */
	public static Main pl;
	/**
	 * Lookups use ArrayList.contains, which compares names case-sensitively.
	 */
	public static ArrayList<String> on = new ArrayList<String>();
	public static ArrayList<String> aguardandoKick = new ArrayList<String>();
	public static ArrayList<String> aguardandoBoasVindas = new ArrayList<String>();
	public static DB db = null;
	public static DB pin = null;
	/**
	 * Maps a player name to the task id returned by scheduleSyncDelayedTask; an entry is removed
	 * when its task is cancelled.
	 */
	public static HashMap<String, Integer> idsDeKick = new HashMap<String, Integer>();
	public static HashMap<String, Integer> idsDeBoasVindas = new HashMap<String, Integer>();

	public void onEnable() {
		ConsoleCommandSender b = Bukkit.getConsoleSender();
		// Writes the bundled config.yml only when none exists, so the later getConfig() reads find
		// their keys.
		saveDefaultConfig();
		// Must run before new Eventos() below, because that class's static initializer reads
		// Main.pl.getConfig().
		pl = this;

		b.sendMessage("§6=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
		b.sendMessage("§3[TGLogin] §bAtivado...");
		b.sendMessage("§3Criador: §bNimbo");
		b.sendMessage("§bAgradeco por usar meu(s) plugin(s)");
		b.sendMessage("§6=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
		

		this.getCommand("registrar").setExecutor(new Comandos());
		this.getCommand("register").setExecutor(new Comandos());
		this.getCommand("login").setExecutor(new Comandos());
		this.getCommand("tglogin").setExecutor(new Comandos());
		this.getCommand("mudarsenha").setExecutor(new Comandos());
		this.getCommand("changepassword").setExecutor(new Comandos());
		this.getCommand("pin").setExecutor(new PIN());
		Bukkit.getPluginManager().registerEvents(new Eventos(), this);
		
		// Mode 1 uses two local database files in the plugin folder, and mode 2 connects both
		// stores to the same server with the configured credentials. Any other value leaves db
		// null, which leads to the disable branch below.
		if(getConfig().getInt("Config.SQL.Modo") == 1) {
			db = DB.load(new File(getDataFolder(),"registros.db"));
			pin = DB.load(new File(getDataFolder(),"pins.db"));
			
			// CREATE TABLE IF NOT EXISTS keeps existing rows across restarts.
			db.update("CREATE TABLE IF NOT EXISTS `tg_registros` (`player` varchar(255) not null,`senha` varchar(255) not null,`ip` varchar(255) not null);");
			pin.update("CREATE TABLE IF NOT EXISTS `tg_pins` (`player` varchar(255) not null,`pin` varchar(255) not null,`ativo` varchar(255) not null);");
		}
		if(getConfig().getInt("Config.SQL.Modo") == 2) {
			String host = getConfig().getString("Config.SQL.Host");
			String database = getConfig().getString("Config.SQL.DataBase");
			String user = getConfig().getString("Config.SQL.User");
			String pass = getConfig().getString("Config.SQL.Pass");
			db = DB.load(host, database, user, pass);
			pin = DB.load(host, database, user, pass);
			
			db.update("CREATE TABLE IF NOT EXISTS `tg_registros` (`player` varchar(255) not null,`senha` varchar(255) not null,`ip` varchar(255) not null);");
			pin.update("CREATE TABLE IF NOT EXISTS `tg_pins` (`player` varchar(255) not null,`pin` varchar(255) not null,`ativo` varchar(255) not null);");
		}
		
		// saveResource with replace false copies the bundled tgpin.yml only when it is missing.
		// Any exception in this block is ignored, so startup continues.
		try {
			File f = new File(getDataFolder(),"tgpin.yml");
			if(!f.exists()) {
			File f2 = new File(getDataFolder(),"tgpin2.yml");
			saveResource("tgpin.yml", false);
			f2.renameTo(new File(getDataFolder(),"tgpin.yml"));
			}
		} catch(Exception e) {
			
		}
		
		// db == null is tested first, so the getConnection calls are skipped when neither mode
		// ran. pin is assigned alongside db, so it is non-null whenever db is.
		if(db == null || db.getConnection() == null  || pin.getConnection() == null) {
			b.sendMessage("§6=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
			b.sendMessage("§3[TGLogin] §bDesativado...");
			b.sendMessage("§3Criador: §bNimbo");
			b.sendMessage("§bAgradeco por usar meu(s) plugin(s)");
			b.sendMessage("§4Motivo: §cNao foi possivel conectar ao SQL.");
			b.sendMessage("§6=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
			getPluginLoader().disablePlugin(this);
		}
	}
	
	public void onDisable() {
		ConsoleCommandSender b = Bukkit.getConsoleSender();
		b.sendMessage("§6=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
		b.sendMessage("§3[TGLogin] §bDesativado...");
		b.sendMessage("§3Criador: §3Nimbo");
		b.sendMessage("§bAgradeco por usar meu(s) plugin(s)");
		b.sendMessage("§6=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
	}
	
	/**
	 * The containsKey guard avoids unboxing a null id. remove returns the id and drops the entry,
	 * so calling this again for the same name does nothing.
	 */
	public static void cancelarSchedulerDeKick(String player) {
		if(idsDeKick.containsKey(player)) Bukkit.getScheduler().cancelTask(idsDeKick.remove(player));
	}
	
	public static void cancelarSchedulerDeBoasVindas(String player) {
		if(idsDeBoasVindas.containsKey(player)) Bukkit.getScheduler().cancelTask(idsDeBoasVindas.remove(player));
	}
}
