/*
 * Runs the plug-in in MySQL storage mode against a live database, setting up and reading its
 * tables directly over JDBC. The tests show that add and remove change an in-memory cache at once
 * and the table soon after, and that logins read only that cache while list reads the table. They
 * also show that a repeating refresh and reload pull table changes into the cache, and that stop
 * closes the connection.
 */
package cz.dralero.ipwhitelistplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

/**
 * Runs against the MariaDB database and user that the default config names (.ci/run creates
 * them), in tables prefixed test_.
 */
class MySQLStorageTest extends ServerTest {

    /**
     * Replacement pairs for start. Every "enabled: false" becomes true, which also turns on the
     * hostname check, so the joins below must name play.example.com.
     */
    private static final String[] MYSQL = {"Storage: File", "Storage: MySQL", "table_prefix: ipwl_",
            "table_prefix: test_", "enabled: false", "enabled: true"};

    /**
     * Starts on fresh tables holding 127.0.0.1 and play.example.com, and waits for the first
     * cache refresh, which reads them.
     */
    void startMySQL(long tickMillis) throws Exception {
        // Dropping the tables first gives each test only the rows put in below, whatever earlier
        // runs left.
        sql("DROP TABLE IF EXISTS test_ProxyIP, test_ConnectThrough");
        sql("CREATE TABLE test_ProxyIP (ip VARCHAR (15) NOT NULL)");
        sql("CREATE TABLE test_ConnectThrough (ip VARCHAR (253) NOT NULL)");
        sql("INSERT INTO test_ProxyIP (ip) VALUES (?)", "127.0.0.1");
        sql("INSERT INTO test_ConnectThrough (ip) VALUES (?)", "play.example.com");
        start(tickMillis, MYSQL);
        // The table already held the row before start, so only the cache shows that the first
        // refresh has run.
        await(() -> main.getMySQLManager().getConnectThrough().contains("play.example.com"));
    }

    static Connection database() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/minecraft", "minecraft", "minecraft");
    }

    static void sql(String statement, String... values) throws SQLException {
        // Each call opens and closes its own connection.
        try (Connection connection = database(); PreparedStatement prepared = connection.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters count from 1, hence i + 1.
                prepared.setString(i + 1, values[i]);
            }
            prepared.execute();
        }
    }

    static List<String> rows(String table) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection connection = database();
             ResultSet result = connection.createStatement().executeQuery("SELECT ip FROM test_" + table)) {
            while (result.next()) {
                rows.add(result.getString("ip"));
            }
        }
        return rows;
    }

    /** Polls briefly until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Checking before the first sleep lets a condition that already holds pass at once.
        // Otherwise it is polled every 20 ms up to 250 times, about 5 s, before the test fails.
        boolean held = condition.call();
        for (int i = 0; i < 250 && !held; i++) {
            Thread.sleep(20);
            held = condition.call();
        }
        assertTrue(held);
    }

    @Test
    void startConnectsCreatesTablesAndStartsRefresh() throws Exception {
        sql("DROP TABLE IF EXISTS test_ProxyIP, test_ConnectThrough");
        start(50, MYSQL);
        assertTrue(main.getMySQLManager().getConnection().isValid(1));
        // The tables were dropped before start, so finding them empty shows that the plug-in
        // created them.
        assertTrue(rows("ProxyIP").isEmpty() && rows("ConnectThrough").isEmpty());
        assertTrue(main.getMySQLManager().getTask() != null);
    }

    @Test
    void addProxyIPChangesCacheAtOnceAndTableSoon() throws Exception {
        startMySQL(50);
        run("ipwhitelistplus add ProxyIP 127.0.0.5");
        // The join passes before the table is awaited, so the add updates the cache synchronously
        // and writes the table later.
        assertEquals("Steve joined\n", run("join Steve 127.0.0.5 play.example.com"));
        await(() -> rows("ProxyIP").contains("127.0.0.5"));
    }

    @Test
    void addConnectThroughStoresItLowercased() throws Exception {
        startMySQL(50);
        run("ipwhitelistplus add ConnectThrough Other.Example.COM");
        assertEquals("Steve joined\n", run("join Steve 127.0.0.1 other.example.com"));
        await(() -> rows("ConnectThrough").contains("other.example.com"));
    }

    @Test
    void removeProxyIPChangesCacheAtOnceAndTableSoon() throws Exception {
        startMySQL(50);
        run("ipwhitelistplus remove ProxyIP 127.0.0.1");
        assertTrue(run("join Steve 127.0.0.1 play.example.com").startsWith("Steve was kicked"));
        await(() -> rows("ProxyIP").isEmpty());
    }

    @Test
    void removeConnectThroughChangesCacheAtOnceAndTableSoon() throws Exception {
        startMySQL(50);
        run("ipwhitelistplus remove ConnectThrough PLAY.example.com");
        assertTrue(run("join Steve 127.0.0.1 play.example.com").startsWith("Steve was kicked"));
        await(() -> rows("ConnectThrough").isEmpty());
    }

    @Test
    void listProxyIPReadsTheTable() throws Exception {
        startMySQL(50);
        // The row is inserted behind the plug-in's back, and list shows it at once, so list reads
        // the table and not the cache.
        sql("INSERT INTO test_ProxyIP (ip) VALUES (?)", "127.0.0.5");
        String list = run("ipwhitelistplus list ProxyIP");
        assertTrue(list.contains("§f1.§7] §e127.0.0.1") && list.contains("§f2.§7] §e127.0.0.5"), list);
    }

    @Test
    void listConnectThroughReadsTheTable() throws Exception {
        startMySQL(50);
        assertTrue(run("ipwhitelistplus list ConnectThrough").contains("§f1.§7] §eplay.example.com"));
        sql("DELETE FROM test_ConnectThrough");
        assertTrue(run("ipwhitelistplus list ConnectThrough").contains("Connect-Through doesn't contains"));
    }

    @Test
    void loginChecksReadTheCache() throws Exception {
        startMySQL(50);
        // The row is gone from the table but still in the cache, so Steve still joins, while the
        // other two joins fail on the address and on the hostname.
        sql("DELETE FROM test_ProxyIP");
        assertEquals("Steve joined\n", run("join Steve 127.0.0.1 play.example.com"));
        assertTrue(run("join Alex 127.0.0.2 play.example.com").startsWith("Alex was kicked"));
        assertTrue(run("join Alex 127.0.0.1 other.example.com").startsWith("Alex was kicked"));
    }

    @Test
    void cacheRefreshPicksUpRowsPutInByHand() throws Exception {
        // 1 ms ticks: the refresh runs every 1.2 s.
        startMySQL(1);
        sql("INSERT INTO test_ProxyIP (ip) VALUES (?)", "127.0.0.8");
        // A failed join leaves Bob offline, so polling joins until the refresh has read the new
        // row does not trip the duplicate-name check.
        await(() -> run("join Bob 127.0.0.8 play.example.com").equals("Bob joined\n"));
    }

    @Test
    void addRightAfterStartOutlivesTheFirstRefresh() throws Exception {
        sql("DROP TABLE IF EXISTS test_ProxyIP, test_ConnectThrough");
        start(50, MYSQL);
        // Nothing awaits the first refresh here, so the add may land before it, and both the table
        // and the cache must still end up with the address.
        run("ipwhitelistplus add ProxyIP 127.0.0.5");
        await(() -> rows("ProxyIP").contains("127.0.0.5"));
        await(() -> main.getMySQLManager().getProxyIP().contains("127.0.0.5"));
    }

    @Test
    void reloadReconnectsAndRefreshesTheCache() throws Exception {
        startMySQL(50);
        Connection before = main.getMySQLManager().getConnection();
        sql("INSERT INTO test_ProxyIP (ip) VALUES (?)", "127.0.0.8");
        assertTrue(run("ipwhitelistplus reload").contains("successfully reloaded"));
        // Reload closes the old connection and opens another, and the row inserted before it must
        // then reach the cache.
        assertTrue(before.isClosed());
        assertNotSame(before, main.getMySQLManager().getConnection());
        await(() -> run("join Bob 127.0.0.8 play.example.com").equals("Bob joined\n"));
    }

    @Test
    void stopClosesTheConnectionAndShutsDown() throws Exception {
        startMySQL(50);
        assertTrue(run("stop").contains("Server stopped"));
        assertTrue(main.getMySQLManager().getConnection().isClosed());
        assertFalse(run("stop").contains("Server stopped"));
    }
}
