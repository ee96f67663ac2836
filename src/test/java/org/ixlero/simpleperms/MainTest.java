/*
 * Runs the plugin compiled into target/classes inside a minimal Bukkit server that points at a
 * fresh temporary plugins folder. Each test drives it with console-style commands ("join NAME",
 * "reload") and checks both the files under SimplePerms and the sorted permission listing that run
 * returns. Because the @Rule gives every test an empty folder, any file written before start()
 * counts as data already on disk when the plugin enables.
 */
package org.ixlero.simpleperms;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();

	File file(String name) {
		// The SimplePerms folder name has to match the name in plugin.yml, since the server builds
		// the data folder from that name.
		return new File(plugins.getRoot(), "SimplePerms/" + name);
	}

	String read(File file) throws Exception {
		return Files.readString(file.toPath());
	}

	void write(String name, String text) throws Exception {
		// The data folder does not exist before the first start, and without mkdirs
		// Files.writeString would fail with NoSuchFileException.
		file(name).getParentFile().mkdirs();
		Files.writeString(file(name).toPath(), text);
	}

	Bukkit start() throws Exception {
		// Constructing the server loads and enables the plugin at once, so the returned server is
		// ready for commands.
		return new Bukkit(new File("target/classes"), plugins.getRoot());
	}

	@Test
	public void firstStartCopiesFilesAndNewPlayerGetsDefaultGroup() throws Exception {
		Bukkit server = start();
		for (String name : new String[] { "config.yml", "users.yml", "groups.yml" }) {
			// Each bundled resource must be copied unchanged into the empty data folder.
			assertEquals(read(new File("target/classes", name)), read(file(name)));
		}
		server.run("join Steve");
		assertEquals("Steve:\n  groups: [default]\n", read(file("users.yml")));
	}

	@Test
	public void filesThereAreKeptAndEmptyDefaultGroupFallsBack() throws Exception {
		// An empty default-group value must still leave a new player in the default group.
		write("config.yml", "default-group: ''\n");
		Bukkit server = start();
		assertEquals("default-group: ''\n", read(file("config.yml")));
		server.run("join Steve");
		assertEquals("Steve:\n  groups: [default]\n", read(file("users.yml")));
		// This config is unparsable YAML, and the test only passes if neither reload nor join
		// throws and the broken file stays as written.
		write("config.yml", "[");
		server.run("reload");
		server.run("join Alex");
		assertEquals("[", read(file("config.yml")));
	}

	@Test
	public void activeGrantedInactiveRevokedAndInactiveWins() throws Exception {
		write("groups.yml", "admin: {active: [g.on, x], inactive: [g.off, y]}");
		write("users.yml", "Steve: {groups: [admin, missing], active: [u.on, y], inactive: [u.off, x]}");
		// Groups grant g.on and x and deny g.off and y; the user grants u.on and y and denies
		// u.off and x. Both x and y end false, so a denial wins whether it comes from the group or
		// the user, and the unknown group is skipped without error.
		assertEquals("Steve {g.off=false, g.on=true, u.off=false, u.on=true, x=false, y=false}\n", start().run("join Steve"));
	}

	@Test
	public void reloadSetsOnlinePlayersAgain() throws Exception {
		write("groups.yml", "default: {active: [a, b]}");
		Bukkit server = start();
		assertEquals("Steve {a=true, b=true}\n", server.run("join Steve"));
		write("groups.yml", "default: {active: [b, c]}");
		// The player's permission map survives the reload, so a, which was dropped from the group,
		// has to be set false explicitly rather than simply disappearing.
		assertEquals("Steve {a=false, b=true, c=true}\n", server.run("reload"));
	}

}
