/*
 * The database outlives each run, so Mia is unregistered first to clear any account left over. Mia
 * changes her password in game, then the console changes it while she is offline. After rejoining,
 * the in-game password is refused and the console's one logs her in, and the second unregister
 * finds no account.
 */
package me.trow.TGLogin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Mode 2 against the local MariaDB that .ci/run starts (database, user and password tglogin). */
class MySqlTest {

	@Test
	void keepsAccountsInMariaDb() throws Exception {
		TestServer server = new TestServer("Modo: 1", "Modo: 2");
		server.run("tglogin unregister Mia");
		String out = server.run("join Mia 127.0.0.20", "say Mia /register abcd abcd", "say Mia /mudarsenha abcd efgh",
				"quit Mia", "tglogin mudarsenha Mia wxyz", "join Mia 127.0.0.20", "say Mia /login efgh");
		assertTrue(out.contains("Registrado com sucesso"));
		assertTrue(out.contains("Senha mudada para"));
		assertTrue(out.contains("A senha de Mia foi mudada"));
		assertTrue(out.contains("Senha errada"));
		out = server.run("say Mia /login wxyz", "tglogin unregister Mia", "tglogin unregister Mia");
		assertTrue(out.contains("Logado com sucesso"));
		assertTrue(out.contains("Mia foi removido"));
		assertTrue(out.contains("nao esta registrado"));
		assertFalse(out.contains("Nao foi possivel conectar"));
	}
}
