/*
 * Static data-access helpers for the tg_registros table (player, senha, ip), using the DB captured
 * from Main.db when the class is first used. On any exception, lookups return false or the count
 * reached so far, and writes swallow the exception, so callers cannot tell a failed query from a
 * missing row. Callers pass passwords already hashed.
 */
package me.trow.TGLogin;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Metodos {

	private static Main pl = Main.pl;
	static FileConfiguration cnf = pl.getConfig();
	/**
	 * Captured once at class initialization, so Main.db must be assigned before any method here is
	 * first called; later changes to Main.db are not seen.
	 */
	private static DB db = Main.db;
	/**
	 * Scans every row and matches names ignoring case, so "Steve" finds a row stored as "steve".
	 * The WHERE player=? queries below rely on the database's own comparison instead.
	 */
	public static boolean playerRegistrado(String player) {
		try {
			PreparedStatement ps = db.getConnection().prepareStatement("SELECT * FROM `tg_registros`;");
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				if(rs.getString("player").equalsIgnoreCase(player)) {
					return true;
				}
			}
		} catch(Exception e) {
			return false;
		}
		return false;
	}
	
	public static boolean senhaCerta(String p, String senha) {
		try {
			PreparedStatement ps = db.getConnection().prepareStatement("SELECT `senha` FROM `tg_registros` WHERE player=?;");
			ps.setString(1, p);
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				// Hashes are compared ignoring case, so upper- and lowercase hex digests of the
				// same password match.
				if(rs.getString("senha").equalsIgnoreCase(senha)) {
					return true;
				}
			}
		} catch(Exception e) {
			return false;
		}
		return false;
	}
	
	public static int getRegistrosIp(String ip) {
		int i = 0;
		try {
			PreparedStatement ps = db.getConnection().prepareStatement("SELECT * FROM `tg_registros` WHERE ip=?;");
			ps.setString(1, ip);
			ResultSet rs = ps.executeQuery();
			// Counts the matching rows one by one: an IP with three accounts returns 3.
			while(rs.next()) {
				i++;
			}
		} catch(Exception e) {
			return i;
		}
		return i;
	}
	
	public static void registrarPlayer(String p, String senha, String ip) {
		try {
		PreparedStatement ps = db.getConnection().prepareStatement("INSERT INTO `tg_registros` (`player`,`senha`,`ip`) VALUES (?,?,?);");
		ps.setString(1, p);
		ps.setString(2, senha);
		ps.setString(3, ip);
		ps.executeUpdate();
		} catch(Exception e) {}
	}
	
	public static void unRegisterPlayer(String p) {
		try {
			PreparedStatement ps = db.getConnection().prepareStatement("DELETE FROM `tg_registros` WHERE player=?;");
			ps.setString(1, p);
			ps.executeUpdate();
		} catch(Exception e) {
			
		}
	}
	
	public static void mudarSenha(String p, String senha) {
		try {
			PreparedStatement ps = db.getConnection().prepareStatement("UPDATE `tg_registros` SET senha=? WHERE player=?;");
			ps.setString(1, senha);
			ps.setString(2, p);
			ps.executeUpdate();
		} catch(Exception e) {}
	}
	
	
	public static String getIpPlayer(Player p) {
		String ipAddress = "";
		InetAddress ip = p.getAddress().getAddress();
		ipAddress = "" + ip;
		// InetAddress.toString() has the form "host/address"
		String[] ipIs = ipAddress.split("/");
		// For an address with no resolved host the string is "/a.b.c.d", so the split gives ["",
		// "a.b.c.d"] and index 1 holds the numeric address.
		return ipIs[1];
	}
	
	
}
