/*
 * Handles the /pin command for in-game players only. `ativar` creates and stores a new PIN for the
 * sender, then kicks them with a message that shows it. `recuperar` checks a typed PIN, generates
 * a new password, applies it through the console command `tglogin mudarsenha`, and kicks the
 * player with the password shown. `remover` lets staff delete another player's PIN. Messages and
 * settings are read from `tgpin.yml`, with `&` turned into the `§` color prefix.
 */
package me.trow.TGLogin.PIN;

import java.io.File;

import me.trow.TGLogin.Main;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PIN
  implements CommandExecutor
{
  public static enum Mode
  {
    ALPHA,  ALPHANUMERIC,  NUMERIC;
    }
    private static Main pl = Main.pl;
    

  
  /**
   * Parses tgpin.yml from the plugin data folder anew on every call, so message lookups reflect
   * the current file contents.
   */
  public static FileConfiguration getConfig() {
	  File f = new File(pl.getDataFolder(), "tgpin.yml");
	  FileConfiguration fc = YamlConfiguration.loadConfiguration(f);
	  return fc;
  }
  
  /**
   * Looks up a single message key and converts `&` color codes to the `§` form that the client
   * renders.
   */
  public static String getMsg(String msg) {
	  return getConfig().getString(msg).replace("&", "§");
  }
  
  /**
   * Returning false makes Bukkit show the command's usage text; true means the command was
   * handled.
   */
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    if (!(sender instanceof Player)) {
      sender.sendMessage("§cUse este comando in-game.");
      return true;
    }
    
    Player p = (Player)sender;
    if (cmd.getName().equalsIgnoreCase("pin")) {
      if (args.length == 0) {
        p.sendMessage("§6§lComandos: ");
        p.sendMessage("§f§l- §a§l/pin §f§l- §e§lComandos.");
        p.sendMessage("§f§l- §a§l/pin ativar §f§l- §e§lAtiva seu PIN.");
        p.sendMessage("§f§l- §a§l/pin recuperar <Pin> §f§l- §e§lRecupera sua conta.");
        if (p.hasPermission("tgpin.staff")) {
        p.sendMessage("§f§l- §a§l/pin remover <Player> §f§l- §e§lRemove um PIN dos registros.");
        }
        return true;
      }
      
      if (args.length == 1) {
        if (args[0].equalsIgnoreCase("ativar")) {
        
          // Only players whose name is in Main.on may activate a PIN; others get false and see the
          // usage text.
          if (!Main.on.contains(p.getName())) {
        	  return false;
          }
          if (!p.hasPermission("tgpin.ativar") && !p.hasPermission("tgpin.usar")) {
            p.sendMessage(getMsg("Mensagens.Sem_Permissao"));
            return true;
          }
          // Names are lowercased here and in each later lookup so they match the keys that setPin
          // stores.
          if (Metodos.temPinAtivo(p.getName().toLowerCase())) {
            p.sendMessage(getMsg("Mensagens.Ativo"));
            return true;
          }
          String pin = Metodos.gerarPIN();
          // The plain PIN is shown only once, in the kick message below; only its hash is saved.
          Metodos.setPin(p.getName().toLowerCase(), pin);
          StringBuilder sb = new StringBuilder();
          for (String msg : getConfig().getStringList("Mensagens.PIN_Gerado")) {
            sb.append(msg.replace("&", "§").replace("{player}", p.getName()).replace("{pin}", pin)).append("\n");
          }
          p.kickPlayer(sb.toString());
          return true;
        }
      }
   
      if (args.length >= 1) {
        if (args[0].equalsIgnoreCase("recuperar")) {
        	// Recovery runs only when the name is not in Main.on, which is the opposite of the
        	// check that ativar makes.
        	if (Main.on.contains(p.getName())) {
        	 p.sendMessage(getMsg("Mensagens.Ja_Logado"));

        	 return true;
        	}
          if (!p.hasPermission("tgpin.recuperar") && !p.hasPermission("tgpin.usar")) {
            p.sendMessage(getMsg("Mensagens.Sem_Permissao"));
            return true;
          }
          if (!Metodos.temPinAtivo(p.getName().toLowerCase())) {
            p.sendMessage(getMsg("Mensagens.Nao_Ativo"));
            return true;
          }
          // The PIN argument is checked only after the permission and active-PIN checks, so a
          // player without a PIN sees Nao_Ativo even when no argument is given.
          if (args.length < 2) {
            p.sendMessage(getMsg("Mensagens.Use_Recuperar"));
            return true;
          }
          String pin = args[1];
          if (!Metodos.pinCorreto(p.getName().toLowerCase(), pin)) {
            p.sendMessage(getMsg("Mensagens.Pin_Invalido"));
            return true;
          }
          String senha = Metodos.gerarSenha();
          // The new password is applied by running `tglogin mudarsenha` as the console. The
          // generated password holds only letters and digits, so it stays a single argument.
          Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "tglogin mudarsenha " + p.getName() + " " + senha);
          StringBuilder sb = new StringBuilder();
          for (String msg : getConfig().getStringList("Mensagens.Senha_Gerado")) {
            sb.append(msg.replace("&", "§").replace("{player}", p.getName()).replace("{senha}", senha)).append("\n");
          }
          p.kickPlayer(sb.toString());
          return true;
        }
        if (args[0].equalsIgnoreCase("remover")) {
          if (!p.hasPermission("tgpin.remover") && !p.hasPermission("tgpin.staff")) {
            p.sendMessage(getMsg("Mensagens.Sem_Permissao"));
            return true;
          }
          if (args.length < 2) {
            p.sendMessage(getMsg("Mensagens.Use_Remover"));
            return true;
          }
          Player r = Bukkit.getPlayer(args[1]);
          // Falls back to the offline player's name when the target is not online, so PINs can be
          // removed for absent players.
          String nome = r != null ? r.getName() : Bukkit.getOfflinePlayer(args[1]).getName();
          if (!Metodos.temPinAtivo(nome.toLowerCase())) {
            p.sendMessage(getMsg("Mensagens.Nao_Tem_Pin"));
            return true;
          }
          Metodos.removePin(nome.toLowerCase());
          p.sendMessage(getConfig().getString("Mensagens.Resetado").replace("&", "§").replace("{player}", nome));
          // The notice is sent only if the target is online and Config.Ativar_Aviso is true.
          if (r != null && getConfig().getBoolean("Config.Ativar_Aviso")) {
            r.sendMessage(getConfig().getString("Mensagens.Resetado_Aviso").replace("&", "§").replace("{staff}", p.getName()));
          }
          return true;
        }
      }
    }
    // Reached for any unknown subcommand, or for `ativar` given with extra arguments.
    return false;
  }
}
