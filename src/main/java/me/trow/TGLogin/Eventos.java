/*
 * Gates each player by the shared Main.on list of logged-in names. /register and /login are read
 * from the raw command text before any executor runs; they hash the password with MD5, check or
 * store it through Metodos, and on success add the name to Main.on and cancel that player's
 * pending kick and welcome tasks. Joining schedules those two delayed tasks and records their ids
 * in Main's maps, and quitting cancels them and clears the name. Most other handlers cancel the
 * player's action while the name is absent from Main.on, optionally telling them to log in.
 */
package me.trow.TGLogin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Eventos implements Listener {
	
	/**
	 * Read when this class is first initialized, so Main.pl must already be set; onEnable assigns
	 * it before constructing this listener.
	 */
	private static Main pl = Main.pl;
	static FileConfiguration cnf = pl.getConfig();
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the text, or null if the runtime has no MD5.
	 * Each byte is widened with & 0xFF, then | 0x100 forces a third hex digit so substring(1,3)
	 * keeps exactly two: byte 0x0A becomes 0x10A, then "10a", then "0a", so the leading zero is
	 * kept. getBytes() uses the platform default charset.
	 */
	public String MD5 (String texto) { 
		   try { 
		        MessageDigest md = MessageDigest.getInstance("MD5"); 
		        byte[] array = md.digest(texto.getBytes()); 
		        StringBuffer sb = new StringBuffer(); 
		        for (int i = 0; i < array.length; i++) { 
		          sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3)); 
		       } 
		        return sb.toString(); 
		    } catch (NoSuchAlgorithmException e) {} 
		    return null; 
		}
	
	@EventHandler
	public void commandProcessEvent(PlayerCommandPreprocessEvent e) {
		Player p = e.getPlayer();
		String msg = e.getMessage();
		// The first space-separated token, slash included, picks the branch and the rest become
		// args, so "/login abc" gives cmd "/login" and args ["abc"].
		String cmd = msg.split(" ")[0];
		String[] args = Arrays.copyOfRange(msg.split(" "), 1, msg.split(" ").length);
		if(cmd.equalsIgnoreCase("/register") || cmd.equalsIgnoreCase("/registrar")) {
			// Fetches the config again if the static reference is null; the console line only
			// marks that this happened.
			if(cnf == null) {
				System.out.println("A");
				cnf = pl.getConfig();
			}
			// Cancelling keeps the server from also dispatching the command to a registered
			// executor.
			e.setCancelled(true);
			if(p.hasPermission("tgregistrar.usar") || p.hasPermission("tglogin.usar.*")) {
				// Both the password and its confirmation are required; any words after the second
				// are ignored.
				if(args.length < 2) {
					p.sendMessage(cnf.getString("Registrar.Use").replace("&", "§"));
					return;
				}
				String senha = args[0];
				String rsenha = args[1];
				if(!senha.equals(rsenha)) {
					p.sendMessage(cnf.getString("Registrar.Senhas_Diferentes").replace("&", "§"));
					return;
				}
				// With Senha_Min 6, "abc12" (length 5) is rejected and "abc123" is accepted.
				int smin = cnf.getInt("Registrar.Senha_Min");
				if(senha.length() < smin) {
					p.sendMessage(cnf.getString("Registrar.Senha_Muito_Pequena").replace("&", "§"));
					return;
				}
				if(Metodos.playerRegistrado(p.getName())) {
					p.sendMessage(cnf.getString("Registrar.Ja_Registrado").replace("&", "§"));
					return;
				}
				// Counts existing rows for this IP plus the one about to be added: with
				// Limite_Registros 2 and two accounts already on the IP, i is 3 and registration
				// is refused.
				int i = Metodos.getRegistrosIp(Metodos.getIpPlayer(p))+1;
				if(i > cnf.getInt("Registrar.Limite_Registros")) {
					p.sendMessage(cnf.getString("Registrar.Limite_Alcancado").replace("&", "§"));
					return;
				}
				// Only the hash is stored. The name then joins Main.on, so registering also logs
				// the player in, and the check at the end of this method lets the event pass.
				Metodos.registrarPlayer(p.getName(), MD5(senha), Metodos.getIpPlayer(p));
				Main.cancelarSchedulerDeKick(p.getName());
				Main.cancelarSchedulerDeBoasVindas(p.getName());
				Main.on.add(p.getName());
				p.sendMessage(cnf.getString("Registrar.Sucesso").replace("{senha}", senha).replace("&", "§"));
			} else {
				p.sendMessage(cnf.getString("Permissoes.Sem_Permissao").replace("&", "§"));
				return;
			}
		}
		// The event is cancelled before any check, so the typed password never reaches a command
		// executor.
		if(cmd.equalsIgnoreCase("/login") || cmd.equalsIgnoreCase("/logar") || cmd.equalsIgnoreCase("/l")) {
			e.setCancelled(true);
			if(p.hasPermission("tglogin.usar") || p.hasPermission("tglogin.usar.*")) {
				if(args.length == 0) {
					p.sendMessage(cnf.getString("Login.Use").replace("&", "§"));
					return;
				}
				String senha = args[0];
				// An already logged-in player is refused before any database lookup.
				if(Main.on.contains(p.getName())) {
					p.sendMessage(cnf.getString("Login.Ja_Logado").replace("&", "§"));
					return;
				}
				if(!Metodos.playerRegistrado(p.getName())) {
					p.sendMessage(cnf.getString("Login.Sem_Conta").replace("&", "§"));
					return;
				}
				// The hash of the typed password is compared with the stored one. On a match the
				// name joins Main.on and leaves aguardandoKick, and both pending tasks are
				// cancelled by id.
				if(Metodos.senhaCerta(p.getName(), MD5(senha))) {
					p.sendMessage(cnf.getString("Login.Sucesso").replace("&", "§"));
					Main.on.add(p.getName());
					Main.aguardandoKick.remove(p.getName());
					Main.cancelarSchedulerDeBoasVindas(p.getName());
					Main.cancelarSchedulerDeKick(p.getName());
				} else {
					// A wrong password falls through to the check below, which cancels again and
					// may send the must-login message, unless the command is listed in
					// Comandos_Liberados.
					p.sendMessage(cnf.getString("Login.Senha_Errada").replace("&", "§"));
				}
			} else {
				p.sendMessage(cnf.getString("Permissoes.Sem_Permissao").replace("&", "§"));
				return;
			}
		}
		// Any other command from a player not in Main.on is blocked unless it matches, ignoring
		// case, an entry in Login.Comandos_Liberados. Entries must include the slash, because cmd
		// does.
		if(!Main.on.contains(p.getName())) {
			for(String cmds : cnf.getStringList("Login.Comandos_Liberados")) {
				if(cmd.equalsIgnoreCase(cmds)) return;
			}
			if(pl.getConfig().getBoolean("Login.Ativar_Msg_Voce_Deve_Logar"))
				e.getPlayer().sendMessage(pl.getConfig().getString("Login.Voce_Deve_Logar").replace("&", "§"));
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void aoEntrar(PlayerJoinEvent e) {
		final Player p = e.getPlayer();
		ConsoleCommandSender b = Bukkit.getConsoleSender();
		b.sendMessage("§bO player §f" + p.getName() + "§b Entrou no Servidor.");
		if(pl.getConfig().getBoolean("TGLogin.Ativar_Mensagem_Deve_Entrar")) {
			// The welcome task is scheduled only if none is pending for this name. Its id goes
			// into idsDeBoasVindas so that login, register or quit can cancel it.
			if(!Main.aguardandoBoasVindas.contains(p.getName())) {
				Main.aguardandoBoasVindas.add(p.getName());
				
					// The delay is in server ticks, seconds times 20: a config value of 5 shows
					// the messages after 100 ticks. The task removes the name from
					// aguardandoBoasVindas itself once it has run.
					Main.idsDeBoasVindas.put(p.getName(), Bukkit.getScheduler().scheduleSyncDelayedTask(pl , new Runnable() {
						@Override
						public void run() {
							for(String info : pl.getConfig().getStringList("TGLogin.Voce_Deve_Entrar")) {
								p.sendMessage(info.replace("&", "§").replace("{player}", p.getName()));
							}
							Main.aguardandoBoasVindas.remove(p.getName());
						}
					} , pl.getConfig().getInt("TGLogin.Tempo_Aparecer_Msg_Login/Register") * 20));
				
			}
		}
		// The kick task fires after Tempo_Para_Logar seconds (60 gives 1200 ticks) and kicks
		// unconditionally. It is stopped only when login, register or quit cancels it through
		// idsDeKick.
		if(!Main.aguardandoKick.contains(p.getName())) {
			Main.aguardandoKick.add(p.getName());
			
				Main.idsDeKick.put(p.getName(), Bukkit.getScheduler().scheduleSyncDelayedTask(pl , new Runnable() {
					@Override
					public void run() {
						Main.aguardandoKick.remove(p.getName());
						p.kickPlayer(pl.getConfig().getString("Login.Demorou_Muito_Para_Logar").replace("&", "§").replace("{player}", p.getName()));
					}
				} , pl.getConfig().getInt("TGLogin.Tempo_Para_Logar") * 20L));
				
		}
		// Name length is checked after both tasks are scheduled: Min_Nick 3 kicks "ab", and
		// Max_Nick 16 kicks a 17-character name.
		if(pl.getConfig().getInt("Registrar.Min_Nick") > p.getName().length()) {
			p.kickPlayer(pl.getConfig().getString("Registrar.Nick_Erro").replace("&", "§"));
			return;
		}
		if(pl.getConfig().getInt("Registrar.Max_Nick") < p.getName().length()) {
			p.kickPlayer(pl.getConfig().getString("Registrar.Nick_Erro").replace("&", "§"));
			return;
		}
	}
	
	/**
	 * The block, hunger, chat, pickup, interact, drop, bed and sign handlers share one pattern:
	 * cancel while the name is absent from Main.on, otherwise call setCancelled(false), which
	 * clears a cancellation set by a listener that ran earlier.
	 */
	@EventHandler
	public void colocarBloco(BlockPlaceEvent e) {
		Player p = e.getPlayer();
		if(!Main.on.contains(p.getName())) {
			e.setCancelled(true);
			if(pl.getConfig().getBoolean("Login.Ativar_Msg_Voce_Deve_Logar"))
				e.getPlayer().sendMessage(pl.getConfig().getString("Login.Voce_Deve_Logar").replace("&", "§"));
		} else e.setCancelled(false);
	}
	
	@EventHandler
	public void quebrarBloco(BlockBreakEvent e) {
		Player p = e.getPlayer();
		if(!Main.on.contains(p.getName())) {
			e.setCancelled(true);
			if(pl.getConfig().getBoolean("Login.Ativar_Msg_Voce_Deve_Logar"))
				e.getPlayer().sendMessage(pl.getConfig().getString("Login.Voce_Deve_Logar").replace("&", "§"));
		} else e.setCancelled(false);
	}
	
	@EventHandler
	public void levarDano(EntityDamageEvent e) {
		Entity entity = e.getEntity();
		// Damage to a player not yet logged in is cancelled silently, with no message; entities
		// that are not players are left alone.
		if(!(entity instanceof Player)) return;
		Player p = (Player) entity;
		if(!Main.on.contains(p.getName())) {
			e.setCancelled(true);
		} else e.setCancelled(false);
	}
	
	@EventHandler
	public void diminuirComida(FoodLevelChangeEvent e) {
		HumanEntity entity = e.getEntity();
		// FoodLevelChangeEvent carries a HumanEntity, so the instanceof check narrows it to Player
		// before the lookup.
		if(!(entity instanceof Player)) return;
		Player p = (Player) entity;
		if(!Main.on.contains(p.getName())) {
			e.setCancelled(true);
			if(pl.getConfig().getBoolean("Login.Ativar_Msg_Voce_Deve_Logar"))
				p.sendMessage(pl.getConfig().getString("Login.Voce_Deve_Logar").replace("&", "§"));
		} else e.setCancelled(false);
	}
	
	/**
	 * Bukkit fires this event off the main thread, so the Main.on lookup and the config reads here
	 * run on the chat thread.
	 */
	@EventHandler
	public void playerConversa(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		if(!Main.on.contains(p.getName())) {
			e.setCancelled(true);
			if(pl.getConfig().getBoolean("Login.Ativar_Msg_Voce_Deve_Logar"))
				e.getPlayer().sendMessage(pl.getConfig().getString("Login.Voce_Deve_Logar").replace("&", "§"));
		} else e.setCancelled(false);
	}
	
	@EventHandler
	public void aoMoverSe(PlayerMoveEvent e) {
		// Movement is not cancelled but undone: the player is teleported to their own current
		// location, which during this event is still the starting point. This runs on every move,
		// so the message can repeat rapidly.
		if(Main.on.contains(e.getPlayer().getName())) return;
     e.getPlayer().teleport(e.getPlayer());
		if(pl.getConfig().getBoolean("Login.Ativar_Msg_Voce_Deve_Logar"))
			e.getPlayer().sendMessage(pl.getConfig().getString("Login.Voce_Deve_Logar").replace("&", "§"));
	}
	
	@EventHandler
	public void aoSair(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		// Both pending-task lists are cleared and both tasks are cancelled by id, so no timer
		// fires for a player who has left. Removing the name from Main.on means the next join must
		// log in again.
		Main.aguardandoKick.remove(p.getName());
		Main.aguardandoBoasVindas.remove(p.getName());
		Main.cancelarSchedulerDeKick(p.getName());
		Main.cancelarSchedulerDeBoasVindas(p.getName());
		if(Main.on.contains(p.getName())) {
			if(Main.aguardandoKick.contains(p.getName())) {
				Main.aguardandoKick.remove(p.getName());
			}
			Main.on.remove(p.getName());
		}
	}
	
	@EventHandler
	public void aoSerKickado(PlayerKickEvent e) {
		Player p = e.getPlayer();
		// Only the login state is cleared here; this handler cancels no pending tasks.
		if(Main.on.contains(p.getName())) {
			if(Main.aguardandoKick.contains(p.getName())) {
				Main.aguardandoKick.remove(p.getName());
			}
			Main.on.remove(p.getName());
		}
	}
	
	@EventHandler
	public void pegarItemDoChaum(PlayerPickupItemEvent e) {
		Player p = e.getPlayer();
		if(!Main.on.contains(p.getName())) {
			e.setCancelled(true);
			if(pl.getConfig().getBoolean("Login.Ativar_Msg_Voce_Deve_Logar"))
				e.getPlayer().sendMessage(pl.getConfig().getString("Login.Voce_Deve_Logar").replace("&", "§"));
		} else e.setCancelled(false);
	}
	
	@EventHandler
	public void baterNumMob(PlayerInteractEntityEvent e) {
		Player p = e.getPlayer();
		if(!Main.on.contains(p.getName())) {
			e.setCancelled(true);
			if(pl.getConfig().getBoolean("Login.Ativar_Msg_Voce_Deve_Logar"))
				e.getPlayer().sendMessage(pl.getConfig().getString("Login.Voce_Deve_Logar").replace("&", "§"));
		} else e.setCancelled(false);
	}
	
	@EventHandler
	public void droparItem(PlayerDropItemEvent e) {
		Player p = e.getPlayer();
		if(!Main.on.contains(p.getName())) {
			e.setCancelled(true);
			if(pl.getConfig().getBoolean("Login.Ativar_Msg_Voce_Deve_Logar"))
				e.getPlayer().sendMessage(pl.getConfig().getString("Login.Voce_Deve_Logar").replace("&", "§"));
		} else e.setCancelled(false);
	}
	
	@EventHandler
	public void deitarNaCama(PlayerBedEnterEvent e) {
		Player p = e.getPlayer();
		if(!Main.on.contains(p.getName())) {
			e.setCancelled(true);
			if(pl.getConfig().getBoolean("Login.Ativar_Msg_Voce_Deve_Logar"))
				e.getPlayer().sendMessage(pl.getConfig().getString("Login.Voce_Deve_Logar").replace("&", "§"));
		} else e.setCancelled(false);
	}
	
	@EventHandler
	public void mexerComPlaca(SignChangeEvent e) {
		Player p = e.getPlayer();
		if(!Main.on.contains(p.getName())) {
			e.setCancelled(true);
			if(pl.getConfig().getBoolean("Login.Ativar_Msg_Voce_Deve_Logar"))
				e.getPlayer().sendMessage(pl.getConfig().getString("Login.Voce_Deve_Logar").replace("&", "§"));
		} else e.setCancelled(false);
	}
	
}
