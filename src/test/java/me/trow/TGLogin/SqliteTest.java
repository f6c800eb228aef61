/*
 * Drives one shared console server with join, chat, action and quit lines and checks the plug-in's
 * replies in the printed text. Each run returns only what was printed since the previous call.
 * Player messages read "[Name] text" and console ones are bare, which tells the assertions who got
 * a reply. Accounts persist between tests, so each test uses names of its own.
 */
package me.trow.TGLogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Players and staff in mode 1 (SQLite), on one server; each test has players and an address of its own. */
class SqliteTest {
	/**
	 * Created once for the class, so the plug-in and its SQLite data live through all tests in
	 * whatever order JUnit runs them.
	 */
	static TestServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new TestServer();
	}

	static String run(String... lines) {
		return server.run(lines);
	}

	/**
	 * Fails the test when text is absent; for example, after("PIN: ", "PIN: X7k2Q9\n") gives
	 * X7k2Q9, because \w stops at the newline.
	 */
	static String after(String text, String out) {
		Matcher m = Pattern.compile(Pattern.quote(text) + "(\\w+)").matcher(out);
		assertTrue(m.find(), text);
		return m.group(1);
	}

	@Test
	void registerStoresTheAccountAndLogsIn() {
		// The break being done right after /registrar shows that registering also logs the player
		// in.
		String out = run("join Rita 127.0.1.1", "say Rita /registrar abcd abcd", "do Rita break",
				"quit Rita", "join Rita 127.0.1.1", "say Rita /login abcd");
		assertTrue(out.contains("[Rita] §aRegistrado com sucesso! Sua senha: §fabcd"));
		assertTrue(out.contains("Rita break: done"));
		assertTrue(out.contains("[Rita] §aLogado com sucesso!"));
	}

	@Test
	void registerRules() {
		String out = run("join Rolf 127.0.1.2", "say Rolf /register abcd", "say Rolf /register abcd abce",
				"say Rolf /register abc abc", "say Rolf /register abcd abcd", "quit Rolf", "join Rolf 127.0.1.2",
				"say Rolf /register abcd abcd", "join Rosa 127.0.1.2", "say Rosa /register abcd abcd",
				"join Ruth 127.0.1.2", "say Ruth /register abcd abcd");
		assertTrue(out.contains("[Rolf] §cUse: /register"));
		assertTrue(out.contains("[Rolf] §cAs senhas nao sao iguais."));
		assertTrue(out.contains("[Rolf] §cSua senha e muito pequena."));
		assertTrue(out.contains("[Rolf] §cVoce ja esta registrado."));
		assertTrue(out.contains("[Rosa] §aRegistrado com sucesso"));
		assertTrue(out.contains("[Ruth] §cLimite de registros por IP alcancado."));
	}

	@Test
	void loginAliasesLogIn() {
		run("join Lara 127.0.2.1", "say Lara /register abcd abcd", "quit Lara", "join Lara 127.0.2.1");
		assertTrue(run("do Lara place").contains("Lara place: blocked"));
		String out = run("say Lara /logar abcd", "do Lara place", "quit Lara", "join Lara 127.0.2.1", "say Lara /l abcd");
		assertTrue(out.contains("Lara place: done"));
		// split leaves one more piece than there are matches, so this counts two logins, one by
		// /logar and one by /l.
		assertEquals(2, out.split("Logado com sucesso").length - 1);
	}

	@Test
	void loginRules() {
		// /login before /register gets the not-registered reply, and the last /login, made while
		// logged in, is refused.
		String out = run("join Lena 127.0.2.2", "say Lena /login", "say Lena /login abcd", "say Lena /register abcd abcd",
				"quit Lena", "join Lena 127.0.2.2", "say Lena /login abce", "say Lena /login abcd", "say Lena /login abcd");
		assertTrue(out.contains("[Lena] §cUse: /login"));
		assertTrue(out.contains("[Lena] §cVoce nao esta registrado."));
		assertTrue(out.contains("[Lena] §cSenha errada."));
		assertTrue(out.contains("[Lena] §cVoce ja esta logado."));
	}

	@Test
	void changePassword() {
		String out = run("join Mara 127.0.3.1", "say Mara /register abcd abcd", "say Mara /changepassword abcd efgh",
				"quit Mara", "join Mara 127.0.3.1", "say Mara /login abcd", "say Mara /login efgh");
		assertTrue(out.contains("[Mara] §aSenha mudada para: §fefgh"));
		assertTrue(out.contains("[Mara] §cSenha errada."));
		assertTrue(out.contains("[Mara] §aLogado com sucesso!"));
	}

	@Test
	void changePasswordRules() {
		// The console unregisters Milo while he stays online, so the last /mudarsenha reaches a
		// present player without an account.
		String out = run("join Milo 127.0.3.2", "say Milo /register abcd abcd", "say Milo /mudarsenha abcd",
				"say Milo /mudarsenha abce efgh", "tglogin unregister Milo", "say Milo /mudarsenha abcd efgh");
		assertTrue(out.contains("[Milo] §cUse: /mudarsenha"));
		assertTrue(out.contains("[Milo] §cSenha antiga errada."));
		assertTrue(out.contains("[Milo] §cVoce nao tem conta."));
	}

	@Test
	void staffCommands() {
		String out = run("join Sam 127.0.4.1", "op Sam", "say Sam /register abcd abcd", "say Sam /tglogin",
				"join Sue 127.0.4.1", "say Sue /register abcd abcd", "say Sam /tglogin mudarsenha Sue efgh",
				"quit Sue", "join Sue 127.0.4.1", "say Sue /login efgh", "say Sam /tglogin remover Sue",
				"quit Sue", "join Sue 127.0.4.1", "say Sue /login efgh", "register abcd abcd", "login abcd", "mudarsenha a b");
		assertTrue(out.contains("[Sam] §f§l- §a§l/tglogin unregister/remover"));
		assertTrue(out.contains("[Sam] §aA senha de Sue foi mudada para: §fefgh"));
		assertTrue(out.contains("[Sue] §aLogado com sucesso!"));
		assertTrue(out.contains("[Sam] §aO player Sue foi removido dos registros."));
		assertTrue(out.contains("[Sue] §cVoce nao esta registrado."));
		// The leading newline matches only bare console replies; the last three lines are console
		// commands, each refused as in-game only.
		assertEquals(3, out.split("\n§cUse este comando in-game.").length - 1);
	}

	@Test
	void staffCommandsOnOfflinePlayersAndWithoutPermission() {
		// Stan is no operator, so both /tglogin lines are refused. The console, which has every
		// permission, then works on his account while he is offline.
		String out = run("join Stan 127.0.4.2", "say Stan /register abcd abcd", "say Stan /tglogin",
				"say Stan /tglogin unregister Stan", "quit Stan", "tglogin mudarsenha Stan efgh",
				"join Stan 127.0.4.2", "say Stan /login efgh", "quit Stan", "tglogin unregister Stan",
				"tglogin unregister Stan", "tglogin mudarsenha Stan abcd");
		assertEquals(2, out.split("\\[Stan\\] §cVoce nao tem permissao.").length - 1);
		assertTrue(out.contains("§aA senha de Stan foi mudada para: §fefgh"));
		assertTrue(out.contains("[Stan] §aLogado com sucesso!"));
		assertTrue(out.contains("§aO player Stan foi removido dos registros."));
		assertEquals(2, out.split("§cEste player nao esta registrado.").length - 1);
	}

	@Test
	void pinRecoversTheAccount() {
		String out = run("join Pia 127.0.5.1", "say Pia /register abcd abcd", "say Pia /pin ativar");
		// Activating the PIN also kicks Pia (see leavingLogsOut), so the next run joins her again.
		String pin = after("Guarde-o: §f", out);
		assertEquals(6, pin.length());
		out = run("join Pia 127.0.5.1", "say Pia /pin recuperar " + pin);
		assertTrue(out.contains("[Pia] kicked: §aSua conta foi recuperada, Pia!"));
		String senha = after("Sua nova senha: §f", out);
		// The second /pin ativar is refused because recovery left the PIN active.
		out = run("join Pia 127.0.5.1", "say Pia /login abcd", "say Pia /login " + senha, "say Pia /pin ativar",
				"join Paz 127.0.5.1", "op Paz", "say Paz /pin remover Pia");
		assertTrue(out.contains("[Pia] §cSenha errada."));
		assertTrue(out.contains("[Pia] §aLogado com sucesso!"));
		assertTrue(out.contains("[Pia] §cSeu PIN ja esta ativo."));
		assertTrue(out.contains("[Paz] §aO PIN de Pia foi removido."));
		assertTrue(out.contains("[Pia] §eSeu PIN foi removido por Paz."));
	}

	@Test
	void pinRules() {
		// Pam's first recuperar comes while she is logged in, and /pin ativar kicks her, so the
		// later ones run logged out.
		String out = run("join Pam 127.0.5.2", "say Pam /register abcd abcd", "say Pam /pin", "say Pam /pin recuperar",
				"say Pam /pin ativar", "join Pam 127.0.5.2", "say Pam /pin recuperar", "say Pam /pin recuperar abcdef",
				"join Pat 127.0.5.2", "say Pat /pin recuperar abcdef", "say Pat /pin remover Pam");
		// The remover line stays hidden until Pat is made an operator below.
		assertFalse(out.contains("/pin remover <Player>"));
		assertTrue(out.contains("[Pam] §cVoce ja esta logado."));
		assertTrue(out.contains("[Pam] §cUse: /pin recuperar <Pin>"));
		assertTrue(out.contains("[Pam] §cPIN invalido."));
		assertTrue(out.contains("[Pat] §cVoce nao tem um PIN ativo."));
		assertTrue(out.contains("[Pat] §cVoce nao tem permissao."));
		assertTrue(run("op Pat", "say Pat /pin").contains("/pin remover <Player>"));
		assertTrue(run("quit Pam", "say Pat /pin remover Pam").contains("[Pat] §aO PIN de Pam foi removido."));
	}

	@Test
	void joiningWelcomesThenKicksAfterTheTimeToLogIn() {
		// Each waited second runs 20 ticks. After 3 seconds the welcome has come but no kick, and
		// the kick comes by 60 seconds.
		String out = run("join Jade 127.0.6.1", "wait 3");
		assertTrue(out.contains("§bO player §fJade§b Entrou no Servidor."));
		assertTrue(out.contains("[Jade] §eBem-vindo, Jade!"));
		assertFalse(out.contains("kicked"));
		assertTrue(run("wait 57").contains("[Jade] kicked: §cJade, voce demorou muito para logar."));
		// After a quit and a rejoin, Jack is still kicked within 60 seconds of the second join.
		out = run("join Jack 127.0.6.1", "wait 30", "quit Jack", "join Jack 127.0.6.1", "wait 60");
		assertTrue(out.contains("[Jack] kicked: §cJack, voce demorou muito para logar."));
	}

	@Test
	void loggingInCancelsTheTimersAndNicksAreBounded() {
		// Joel registers before any wait, so neither welcome nor kick reaches him, while Jana gets
		// both.
		String out = run("join Joel 127.0.6.2", "join Jana 127.0.6.2", "say Joel /register abcd abcd", "wait 61", "join Jo 127.0.6.2",
				"join Abcdefghijklmnopq 127.0.6.2", "join Abcdefghijklmnop 127.0.6.2");
		assertFalse(out.contains("[Joel] §eBem-vindo"));
		assertFalse(out.contains("[Joel] kicked"));
		assertTrue(out.contains("[Jana] §eBem-vindo, Jana!"));
		assertTrue(out.contains("[Jana] kicked"));
		// Nicks of 2 and 17 characters are kicked and one of 16 stays.
		assertTrue(out.contains("[Jo] kicked: §cSeu nick deve ter de 3 a 16 caracteres."));
		assertTrue(out.contains("[Abcdefghijklmnopq] kicked: §cSeu nick"));
		assertFalse(out.contains("[Abcdefghijklmnop] kicked"));
	}

	/**
	 * Each name is a do action of ConsoleServer, which prints blocked when the event is cancelled
	 * or the player was teleported.
	 */
	static final String[] ACTIONS = { "move", "break", "place", "drop", "pickup", "interact", "bed", "sign", "damage", "food" };

	@Test
	void guardBlocksUntilLogin() {
		run("join Gus 127.0.7.1");
		for (String action : ACTIONS) assertTrue(run("do Gus " + action).contains("Gus " + action + ": blocked"), action);
		// The /tglogin /login line shows that /login appearing later in a command does not let it
		// pass the guard.
		String out = run("say Gus ola", "say Gus /tglogin", "say Gus /tglogin /login");
		assertFalse(out.contains("<Gus> ola"));
		assertEquals(3, out.split("\\[Gus\\] §cVoce deve logar primeiro.").length - 1);
		run("say Gus /register abcd abcd");
		for (String action : ACTIONS) assertTrue(run("do Gus " + action).contains("Gus " + action + ": done"), action);
		out = run("say Gus ola", "say Gus /tglogin");
		assertTrue(out.contains("<Gus> ola"));
		assertTrue(out.contains("[Gus] §cVoce nao tem permissao."));
	}

	@Test
	void freedCommandsPassTheGuard() {
		String out = run("join Gil 127.0.7.2", "say Gil /pin");
		assertTrue(out.contains("[Gil] §6§lComandos: "));
		assertFalse(out.contains("Voce deve logar"));
	}

	@Test
	void leavingLogsOut() {
		String out = run("join Lia 127.0.8.1", "say Lia /register abcd abcd", "quit Lia", "join Lia 127.0.8.1",
				"do Lia break", "say Lia /login abcd", "say Lia /pin ativar", "join Lia 127.0.8.1", "do Lia break");
		// Lia is blocked both after a quit and after the kick caused by /pin ativar, so leaving
		// either way logs her out.
		assertEquals(2, out.split("Lia break: blocked").length - 1);
		assertTrue(out.contains("[Lia] kicked: §aSeu PIN foi ativado"));
	}
}
