/*
 * Handles the registration, login and password-change commands for players, plus the staff command
 * tglogin with unregister and changepassword subcommands. onCommand picks a branch by command
 * name, checks sender type, permissions and argument count, then reads and writes accounts through
 * Metodos. Passwords are hashed with MD5 before they are stored or compared. A successful register
 * or login adds the name to Main.on and cancels that player's schedulers through Main. Every
 * player-facing message comes from the config, with & turned into § colour codes.
 */
package me.trow.TGLogin;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Comandos implements CommandExecutor {
	
	/**
	 * These static fields are set when the class loads, so Main.pl must already be assigned by
	 * then or cnf's initializer throws a NullPointerException.
	 */
	private static Main pl = Main.pl;
	static FileConfiguration cnf = pl.getConfig();
	private static DB db = Main.db;
	
	/**
	 * Returns the lowercase hex MD5 of the string's default-charset bytes, always 32 characters,
	 * or null if the algorithm is unavailable.
	 */
	public String MD5(String texto) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");
			byte[] array = md.digest(texto.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing 0x100 forces a three-digit hex string so substring(1,3) keeps a leading
				// zero: byte 0x0A gives "10a", then "0a".
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
						.substring(1, 3));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
		}
		return null;
	}
	
	/**
	 * Returns true for every handled case, including rejections, so Bukkit does not also print the
	 * plugin.yml usage text.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		
		//Registrar
		if(cmd.getName().equalsIgnoreCase("registrar") || cmd.getName().equalsIgnoreCase("register")){
			
			// Console senders are rejected because every later step needs a Player for its name
			// and IP.
			if(!(sender instanceof Player)){
				sender.sendMessage("§cUse este comando in-game.");
				return true;
			}
			
			Player p = (Player) sender;
			
			if(!p.hasPermission("tgregistrar.usar") && !p.hasPermission("tglogin.usar.*")){
				p.sendMessage(cnf.getString("Permissoes.Sem_Permissao").replace("&", "§")); return true; }
			
			if(args.length < 2){
				p.sendMessage(cnf.getString("Registrar.Use").replace("&", "§")); return true; }
			
			String senha = args[0];
			String rsenha = args[1];
			
			// The second argument only confirms the first; only args[0] is hashed and stored.
			if(!senha.equals(rsenha)){
				p.sendMessage(cnf.getString("Registrar.Senhas_Diferentes").replace("&", "§"));
				return true;
			}
			
			int smin = cnf.getInt("Registrar.Senha_Min");
			
			if(senha.length() < smin){
				p.sendMessage(cnf.getString("Registrar.Senha_Muito_Pequena").replace("&", "§"));
				return true;
			}
			
			if(Metodos.playerRegistrado(p.getName())){
				p.sendMessage(cnf.getString("Registrar.Ja_Registrado").replace("&", "§"));
				return true;
			}
			
			// Counts accounts already tied to this IP. With Limite_Registros 2 and a count of 2, 2
			// >= 2 rejects the player.
			int i = Metodos.getRegistrosIp(Metodos.getIpPlayer(p));
			
			if(i >= cnf.getInt("Registrar.Limite_Registros")){
				p.sendMessage(cnf.getString("Registrar.Limite_Alcancado").replace("&", "§"));
				return true;
			}
			
			// The IP is looked up again here. Registration then logs the player in directly, so
			// the kick and welcome schedulers are cancelled and the name goes into Main.on.
			Metodos.registrarPlayer(p.getName(), MD5(senha), Metodos.getIpPlayer(p));
			
			Main.cancelarSchedulerDeKick(p.getName());
			Main.cancelarSchedulerDeBoasVindas(p.getName());
			
			Main.on.add(p.getName());
			
			// {senha} is replaced before &, so any & typed in the password also becomes § in the
			// reply.
			p.sendMessage(cnf.getString("Registrar.Sucesso").replace("{senha}", senha).replace("&", "§"));
			return true;
		}
		
		//Login
		if(cmd.getName().equalsIgnoreCase("login")){
			if(!(sender instanceof Player)){
				sender.sendMessage("§cUse este comando in-game.");
				return true;
			}
			
			Player p = (Player) sender;
			
			if(!p.hasPermission("tglogin.usar") && !p.hasPermission("tglogin.usar.*")){
			p.sendMessage(cnf.getString("Permissoes.Sem_Permissao").replace("&", "§")); return true; }
			
			if(args.length == 0){
				p.sendMessage(cnf.getString("Login.Use").replace("&", "§"));
				return true;
			}
			
			String senha = args[0];
			
			// This is checked before the account lookup, so a logged-in player never reaches the
			// password check.
			if(Main.on.contains(p.getName())){
				p.sendMessage(cnf.getString("Login.Ja_Logado").replace("&", "§"));
				return true;
			}
			
			if(!Metodos.playerRegistrado(p.getName())){
				p.sendMessage(cnf.getString("Login.Sem_Conta").replace("&", "§"));
				return true;
			}
			// On a wrong password nothing else changes and the kick scheduler keeps running.
			if(Metodos.senhaCerta(p.getName(), MD5(senha))){
				p.sendMessage(cnf.getString("Login.Sucesso").replace("&", "§"));
				Main.on.add(p.getName());
				Main.aguardandoKick.remove(p.getName());
				Main.cancelarSchedulerDeBoasVindas(p.getName());
				Main.cancelarSchedulerDeKick(p.getName());
			}else{
				p.sendMessage(cnf.getString("Login.Senha_Errada").replace("&", "§"));
			}
			return true;
		}
		
		//ChangePassword
		if(cmd.getName().equalsIgnoreCase("changepassword") || cmd.getName().equalsIgnoreCase("mudarsenha")){
			if(!(sender instanceof Player)){
				sender.sendMessage("§cUse este comando in-game."); return true; }
			
			Player p = (Player) sender;
			
			if(!p.hasPermission("tglogin.mudarsenha.usar") && !p.hasPermission("tglogin.usar.*")){
				p.sendMessage(cnf.getString("Permissoes.Sem_Permissao").replace("&", "§")); return true; }
			
			if(args.length < 2){
				p.sendMessage(cnf.getString("MudarSenha.Use").replace("&", "§")); return true; }
			
			String senha = args[0], nsenha = args[1];
			
			if(!Metodos.playerRegistrado(p.getName())){
				p.sendMessage(cnf.getString("MudarSenha.Voce_Nao_Tem_Conta").replace("&", "§")); return true; }
			
			// Only the current password is checked. Main.on is not consulted, so a player need not
			// be logged in to change it.
			if(!Metodos.senhaCerta(p.getName(), MD5(senha))){
				p.sendMessage(cnf.getString("MudarSenha.Senha_Errada").replace("&", "§")); return true; }
			
			Metodos.mudarSenha(p.getName(), MD5(nsenha));
			
			// Here & is replaced before {senha} is inserted, so the new password is shown
			// literally.
			p.sendMessage(cnf.getString("MudarSenha.Senha_Mudada_Para").replace("&", "§").replace("{senha}", nsenha));
			return true;
		}
		
		//ComandosOp
		if(cmd.getName().equalsIgnoreCase("tglogin")){
			
			// The base permission gates every tglogin use, and each subcommand then checks its own
			// permission.
			if((!sender.hasPermission("tglogin.comandos.usar")) && (!sender.hasPermission("tglogin.usar.*"))){
				sender.sendMessage(cnf.getString("Permissoes.Sem_Permissao").replace("&", "§")); return true;
			}
			
			if(args.length == 0){
				sender.sendMessage("§6§lComandos:");
				sender.sendMessage("§f§l- §a§l/tglogin §f§l- §e§lLista de comandos da staff.");
				sender.sendMessage("§f§l- §a§l/tglogin unregister/remover §6§l<Player> §f§l- §e§lRemove um player dos registros.");
				sender.sendMessage("§f§l- §a§l/tglogin changepassword/mudarsenha §6§l<Player> §a§l<Nova_Senha> §f§l- §e§lMuda a senha do player.");
				return true;
			}
			
			// Always true once the empty-args case has returned. An unknown subcommand falls
			// through to return false.
			if(args.length >= 1){
				String sc = args[0];
				
				//Unregister Player
				if(sc.equalsIgnoreCase("unregister") || sc.equalsIgnoreCase("remover")){
					
					if((!sender.hasPermission("tglogin.unregister.outros")) && (!sender.hasPermission("tglogin.usar.*"))){
						sender.sendMessage(cnf.getString("Permissoes.Sem_Permissao").replace("&", "§")); return true;
					}
					
					if(args.length < 2){
						sender.sendMessage(cnf.getString("TGLogin.Unregister.Use").replace("&", "§")); return true; }
					
					// The online player is tried first. Otherwise the offline lookup by the same
					// name supplies the account name.
					Player p = Bukkit.getPlayer(args[1]);
					
					if(p == null){
						OfflinePlayer Op = Bukkit.getOfflinePlayer(args[1]);
						
						if(!Metodos.playerRegistrado(Op.getName())){
							sender.sendMessage(cnf.getString("TGLogin.Unregister.Nao_Registrado").replace("&", "§")); return true; }
						
						Metodos.unRegisterPlayer(Op.getName());
						sender.sendMessage(cnf.getString("TGLogin.Unregister.Removido").replace("&", "§").replace("{player}", Op.getName()));
						
						return true;
					}
					
					if(!Metodos.playerRegistrado(p.getName())){
						sender.sendMessage(cnf.getString("TGLogin.Unregister.Nao_Registrado").replace("&", "§")); return true; }
					
					Metodos.unRegisterPlayer(p.getName()); 
					sender.sendMessage(cnf.getString("TGLogin.Unregister.Removido").replace("&", "§").replace("{player}", p.getName()));
					return true;
				}
				
				//Mudar Senha Outros
				if(sc.equalsIgnoreCase("changepassword") || sc.equalsIgnoreCase("mudarsenha")){
									
					if((!sender.hasPermission("tglogin.mudarsenha.outros")) && (!sender.hasPermission("tglogin.usar.*"))){
						sender.sendMessage(cnf.getString("Permissoes.Sem_Permissao").replace("&", "§")); return true;
					}
					
					if(args.length < 3){
						sender.sendMessage(cnf.getString("TGLogin.MudarSenha.Use").replace("&", "§")); return true; }
					
					Player p = Bukkit.getPlayer(args[1]);
					String senha = args[2];
					
					if(p == null){
						OfflinePlayer Op = Bukkit.getOfflinePlayer(args[1]);
						
						if(!Metodos.playerRegistrado(Op.getName())){
							sender.sendMessage(cnf.getString("TGLogin.Unregister.Nao_Registrado").replace("&", "§")); return true; }
						
						// The offline path sets the hash without touching Main.on or any
						// scheduler, the same as the online path below.
						Metodos.mudarSenha(Op.getName(), MD5(senha));
						sender.sendMessage(cnf.getString("TGLogin.MudarSenha.Mudada").replace("{senha}", senha).replace("{player}", Op.getName()).replace("&", "§"));
						
						return true;
						
					}
					
					if(!Metodos.playerRegistrado(p.getName())){
						sender.sendMessage(cnf.getString("TGLogin.Unregister.Nao_Registrado").replace("&", "§")); return true; }
					
					Metodos.mudarSenha(p.getName(), MD5(senha));
					sender.sendMessage(cnf.getString("TGLogin.MudarSenha.Mudada").replace("{senha}", senha).replace("{player}", p.getName()).replace("&", "§"));
					return true;
				}
			}
		}
		// Reached only for an unrecognized command name or tglogin subcommand, and Bukkit then
		// shows the command's usage.
		return false;
	}
}
