package cz.dralero.ipwhitelistplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class FileStorageTest extends ServerTest {

    @Test
    void startWritesTheDefaultConfigAndRegistersCommandAndListener() throws Exception {
        // With no replacements, start leaves writing config.yml to the plug-in, so the next line
        // checks that what it wrote matches the bundled default text for text.
        start(50);
        assertEquals(read(getClass().getResourceAsStream("/config.yml")), config());
        assertTrue(run("ipwhitelistplus reload").contains("successfully reloaded"));
        assertTrue(run("join Steve 127.0.0.2 localhost").contains("Steve was kicked"));
    }

    @Test
    void helpShowsTheVersionFromPluginYml() throws Exception {
        start(50);
        String help = run("ipwhitelistplus");
        assertTrue(help.contains("(v1.0.0)"), help);
        assertTrue(help.contains("/IPWhitelistPlus list <ProxyIP/ConnectThrough>"), help);
    }

    @Test
    void addProxyIPWritesItToConfig() throws Exception {
        start(50);
        assertTrue(run("ipwhitelistplus add ProxyIP 127.0.0.5").contains("successfully add §f127.0.0.5"));
        assertTrue(config().contains("- 127.0.0.5"), config());
    }

    @Test
    void addConnectThroughWritesItLowercased() throws Exception {
        start(50);
        run("ipwhitelistplus add ConnectThrough Play.Example.COM");
        assertTrue(config().contains("- play.example.com"), config());
    }

    @Test
    void removeProxyIPDropsItFromConfig() throws Exception {
        start(50);
        assertTrue(run("ipwhitelistplus remove ProxyIP 127.0.0.1").contains("successfully remove"));
        assertFalse(config().contains("127.0.0.1"), config());
    }

    @Test
    void removeConnectThroughDropsItFromConfig() throws Exception {
        // Replaces the empty hostname list with one holding play.example.com. The argument below
        // differs in case, so the removal must match the entry regardless of case.
        start(50, "list: []", "list: [play.example.com]");
        run("ipwhitelistplus remove ConnectThrough PLAY.example.com");
        assertFalse(config().contains("play.example.com"), config());
    }

    @Test
    void listProxyIPNumbersFromOne() throws Exception {
        start(50);
        run("ipwhitelistplus add ProxyIP 127.0.0.5");
        String list = run("ipwhitelistplus list ProxyIP");
        // Entries are numbered from 1 in the order they were stored, with the default entry first.
        assertTrue(list.contains("§f1.§7] §e127.0.0.1") && list.contains("§f2.§7] §e127.0.0.5"), list);
    }

    @Test
    void listConnectThroughShowsEmptyNoticeThenEntries() throws Exception {
        start(50);
        assertTrue(run("ipwhitelistplus list ConnectThrough").contains("Connect-Through doesn't contains"));
        run("ipwhitelistplus add ConnectThrough play.example.com");
        assertTrue(run("ipwhitelistplus list ConnectThrough").contains("§f1.§7] §eplay.example.com"));
    }

    @Test
    void reloadReadsTheConfigAsItIsOnDisk() throws Exception {
        start(50);
        // Edits the file behind the plug-in's back, swapping the whitelisted address, so the join
        // below passes only if reload read the new text.
        Files.write(configFile.toPath(), config().replace("- 127.0.0.1", "- 127.0.0.9").getBytes("UTF-8"));
        assertTrue(run("ipwhitelistplus reload").contains("successfully reloaded"));
        assertEquals("Steve joined\n", run("join Steve 127.0.0.9 localhost"));
    }

    @Test
    void nameAlreadyOnlineIsRefused() throws Exception {
        start(50);
        run("join Steve 127.0.0.1 localhost");
        assertEquals("Steve was kicked: §cA player with your name is already connected!\n§7Try again later.\n",
                run("join Steve 127.0.0.1 localhost"));
    }

    @Test
    void onlyWhitelistedProxyAddressesMayJoin() throws Exception {
        start(50);
        assertEquals("Alex was kicked: §cYou can join only through our proxy!\n", run("join Alex 127.0.0.2 localhost"));
        assertEquals("Alex joined\n", run("join Alex 127.0.0.1 localhost"));
    }

    @Test
    void connectThroughOnlyWhitelistedHostnamesWhenEnabled() throws Exception {
        start(50, "enabled: false", "enabled: true", "list: []", "list: [play.example.com]");
        assertTrue(run("join Alex 127.0.0.1 other.example.com:25565").startsWith("Alex was kicked"));
        assertEquals("Alex joined\n", run("join Alex 127.0.0.1 Play.Example.com:25565"));
    }

    @Test
    void checkedMistakesGiveTheirMessages() throws Exception {
        start(50);
        assertTrue(run("ipwhitelistplus add ProxyIP 300.1.1.1").contains("§c300.1.1.1 is not a valid IPv4 address!"));
        assertTrue(run("ipwhitelistplus add ProxyIP").contains("Usage: §a/IPWhitelistPlus add ProxyIP <ip>"));
        run("join Steve 127.0.0.1 localhost");
        assertTrue(run("as Steve ipwhitelistplus remove ProxyIP 127.0.0.1").contains("§cYou do not have permission"));
        assertTrue(config().contains("- 127.0.0.1"));
    }
}
