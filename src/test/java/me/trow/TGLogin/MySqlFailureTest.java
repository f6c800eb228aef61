/*
 * Swaps mode 1 for 2 and the password for a wrong one. The missing tglogin help from the console
 * shows the plug-in disabled, since ConsoleServer dispatches commands only for an enabled plug-in.
 */
package me.trow.TGLogin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MySqlFailureTest {

	@Test
	void wrongPasswordDisablesThePlugin() throws Exception {
		TestServer server = new TestServer("Modo: 1", "Modo: 2", "Pass: 'tglogin'", "Pass: 'errada'");
		assertTrue(server.run().contains("Nao foi possivel conectar ao SQL."));
		String out = server.run("tglogin", "join Ned 127.0.0.1", "say Ned /register abcd abcd");
		assertFalse(out.contains("Comandos:"));
		assertFalse(out.contains("Entrou no Servidor"));
		assertFalse(out.contains("Registrado"));
	}
}
