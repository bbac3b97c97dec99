package cz.dralero.ipwhitelistplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FileStorageTest extends ServerTest {

    @Test
    void startWritesTheDefaultConfigAndRegistersCommandAndListener() throws Exception {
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
}
