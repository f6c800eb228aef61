/*
 * Starts with the shipped config.yml and checks the enable message and the four data files. It
 * then checks that console and player commands answer and that an unlogged player is blocked, and
 * finally that stopping prints the disable message.
 */
package me.trow.TGLogin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class EnableTest {

	@Test
	void enablesInModeOneAndDisablesAtStop() throws Exception {
		TestServer server = new TestServer();
		assertTrue(server.run().contains("[TGLogin] §bAtivado..."));
		for (String file : new String[] { "config.yml", "tgpin.yml", "registros.db", "pins.db" }) {
			assertTrue(Files.exists(server.dataFolder.resolve(file)), file);
		}
		String out = server.run("tglogin", "join Alice 127.0.0.1", "do Alice break", "say Alice /register segredo1 segredo1");
		assertTrue(out.contains("Comandos:"));
		assertTrue(out.contains("Alice break: blocked"));
		assertTrue(out.contains("Registrado com sucesso"));
		assertTrue(server.stop().contains("[TGLogin] §bDesativado..."));
	}
}
