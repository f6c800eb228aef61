/*
 * Static helpers behind the PIN feature: they hash and check PINs against the `tg_pins` table
 * through the connection from `Main.pin`, and they generate random PINs and passwords. Which
 * characters go into a PIN or a password, and how long it is, come from toggles and sizes in
 * `tgpin.yml`. The callers pass player names already lowercased, so every query here keys on that
 * form. Database errors are caught inside each method, which then falls back to false, an empty
 * string or no action.
 */
package me.trow.TGLogin.PIN;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import me.trow.TGLogin.DB;
import me.trow.TGLogin.Main;

import org.bukkit.configuration.file.FileConfiguration;

public class Metodos
{ private static Main pl = Main.pl;
/**
 * Loaded once when the class initializes, so later edits to tgpin.yml do not change the toggles or
 * sizes read through this field.
 */
static FileConfiguration cnf = PIN.getConfig();

private static DB db = Main.pin;
private static final SecureRandom RANDOM = new SecureRandom();
/**
 * Returns the MD5 digest of the text's default-charset bytes as 32 lowercase hex characters, or
 * null if the algorithm is unavailable.
 */
public static String MD5(String texto) {
    try
    {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] array = md.digest(texto.getBytes());
        StringBuffer sb = new StringBuffer();
        // Masking with 0xFF turns a signed byte into 0..255, and OR 0x100 forces three hex digits
        // so the substring can drop the leading 1: byte -1 gives "1ff", kept as "ff", and byte 10
        // gives "10a", kept as "0a".
        for (int i = 0; i < array.length; ++i) {
            // two lowercase hex digits per byte, zero-padded
            sb.append(Integer.toHexString(array[i] & 0xFF | 0x100).substring(1, 3));
        }
        return sb.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
        return null;
    }
}

public static enum Mode
{
    ALPHA,  ALPHANUMERIC,  NUMERIC;
}

/**
 * Builds a string of `length` characters drawn from the set chosen by `mode`; a length of zero or
 * less yields an empty string.
 */
public static String randomString(int length, Mode mode)
            throws Exception
{
    StringBuffer buffer = new StringBuffer();
    String characters = "";

    switch (mode) {
        case ALPHA: 
            characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            break;
        case ALPHANUMERIC: 
            characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
            break;
        case NUMERIC:
            characters = "1234567890";
        }

    int charactersLength = characters.length();

    for (int i = 0; i < length; ++i) {
        // nextDouble is in [0,1), so the truncated index stays below the set size; with NUMERIC,
        // 0.55 times 10 gives 5.5, index 5, character '6'.
        double index = RANDOM.nextDouble() * charactersLength;
        buffer.append(characters.charAt((int)index));
    }
    return buffer.toString();
}

/**
 * True if any row for the player has `ativo` set; no row or any exception gives false.
 */
public static boolean temPinAtivo(String player)
{
    try
    {
        PreparedStatement ps = db.getConnection().prepareStatement("SELECT `ativo` FROM `tg_pins` WHERE player=?;");
        ps.setString(1, player);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            if (rs.getBoolean("ativo")) {
                return true;
            }
        }
    }
    catch (Exception e)
    {
    }
    return false;
}

public static boolean pinAtivarLetras()
{
    if (cnf.getBoolean("Config.PIN.Ativar_Letras")) {
        return true;
    }
    return false;
}

public static boolean pinAtivarNumeros()
{
    if (cnf.getBoolean("Config.PIN.Ativar_Numeros")) {
        return true;
    }
    return false;
}

public static boolean senhaAtivarLetras()
{
    if (cnf.getBoolean("Config.Senha.Ativar_Letras")) {
        return true;
    }
    return false;
}

public static boolean senhaAtivarNumeros()
{
    if (cnf.getBoolean("Config.Senha.Ativar_Numeros")) {
        return true;
    }
    return false;
}

/**
 * Hashes the typed PIN and compares it case-insensitively with each stored hash for the player, so
 * any matching row succeeds.
 */
public static boolean pinCorreto(String player, String pin)
{
    try
    {
        PreparedStatement ps = db.getConnection().prepareStatement("SELECT `pin` FROM `tg_pins` WHERE player=?;");
        ps.setString(1, player);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            if (rs.getString("pin").equalsIgnoreCase(MD5(pin))) {
                return true;
            }
        }
    }
    catch (Exception e)
    {
    }
    return false;
}

/**
 * Returns the stored hash, not the PIN itself, taken from the last row read; it is "" when there
 * is no row or the query fails.
 */
public static String getPin(String player)
{  String pin = "";
    try
    {
        PreparedStatement ps = db.getConnection().prepareStatement("SELECT `pin` FROM `tg_pins` WHERE player=?;");
        ps.setString(1, player);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            pin = rs.getString("pin");
        }
    }
    catch (Exception e) {
    }
    return pin;
}

/**
 * The three tests are mutually exclusive: letters only gives ALPHA, numbers only gives NUMERIC,
 * and both give ALPHANUMERIC, each of length Config.PIN.Tamanho. With both toggles off, the PIN
 * stays "".
 */
public static String gerarPIN() {
    String pin = "";
    if (pinAtivarLetras() && !pinAtivarNumeros())
        try {
            pin = randomString(cnf.getInt("Config.PIN.Tamanho"), Mode.ALPHA);
        }
        catch (Exception e) {
        }
    if (!pinAtivarLetras() && pinAtivarNumeros())
      try {
            pin = randomString(cnf.getInt("Config.PIN.Tamanho"), Mode.NUMERIC);
        }
        catch (Exception e) {
        }
    if (pinAtivarLetras() && pinAtivarNumeros())
        try {
            pin = randomString(cnf.getInt("Config.PIN.Tamanho"), Mode.ALPHANUMERIC);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    return pin;
}

/**
 * Same selection as gerarPIN, but driven by the Config.Senha toggles and Config.Senha.Tamanho;
 * with both toggles off, the result is "".
 */
public static String gerarSenha()
{
    String senha = "";
    if (senhaAtivarLetras() && !senhaAtivarNumeros())
        try {
            senha = randomString(cnf.getInt("Config.Senha.Tamanho"), Mode.ALPHA);
        }
        catch (Exception e) {
        }
    if (!senhaAtivarLetras() && senhaAtivarNumeros())
        try {
            senha = randomString(cnf.getInt("Config.Senha.Tamanho"), Mode.NUMERIC);
        }
        catch (Exception e) {
        }
    if (senhaAtivarLetras() && senhaAtivarNumeros())
        try {
            senha = randomString(cnf.getInt("Config.Senha.Tamanho"), Mode.ALPHANUMERIC);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    return senha;
}

/**
 * Deletes every row for the player, which clears the active PIN that temPinAtivo checks.
 */
public static void removePin(String player)
{ 
	try
    {
        PreparedStatement ps = db.getConnection().prepareStatement("DELETE FROM `tg_pins` WHERE player=?;");
        ps.setString(1, player);
        ps.executeUpdate();
    }
    catch (Exception e) {
    }
}

/**
 * Inserts a new active row holding the MD5 hash of the PIN, never the PIN itself.
 */
public static void setPin(String  player, String pin)
{
    try
    {
        PreparedStatement ps = db.getConnection().prepareStatement("INSERT INTO `tg_pins` (`player`,`pin`,`ativo`) VALUES (?,?,?);");
        ps.setString(1, player);
        ps.setString(2, MD5(pin));
        ps.setBoolean(3, true);
        ps.executeUpdate();
    }
    catch (Exception e) {
        e.printStackTrace();
    }
}
  

/**
 * Writes straight to standard output rather than to the plugin logger.
 */
public static void print(String mensagem)
{
    System.out.println(mensagem);
  }
}
