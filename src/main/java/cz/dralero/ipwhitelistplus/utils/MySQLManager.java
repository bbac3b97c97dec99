package cz.dralero.ipwhitelistplus.utils;

import cz.dralero.ipwhitelistplus.Main;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Holds one JDBC connection plus in-memory copies of the ProxyIP and ConnectThrough tables. Login
 * checks read these copies instead of querying the database.
 */
public class MySQLManager {

    private Main main;
    private Connection connection;
    private String tablePrefix;
    private CopyOnWriteArrayList<String> proxyIP;
    /**
     * Entries are lowercased when loaded from the table.
     */
    private CopyOnWriteArrayList<String> connectThrough;
    private BukkitTask task;


    public MySQLManager(Main main) {
        this.main = main;
        // The prefix is joined directly to each table name, so "wl_" gives wl_ProxyIP and
        // wl_ConnectThrough.
        tablePrefix = main.getConfig().getString("MySQL.table_prefix");
        proxyIP = new CopyOnWriteArrayList<>();
        connectThrough = new CopyOnWriteArrayList<>();
    }


    // připoj se k MySQL
    public void connect() {
        // initializuj potřebné proměnné
        String host = main.getConfig().getString("MySQL.host");
        int port = main.getConfig().getInt("MySQL.port");
        String database = main.getConfig().getString("MySQL.database");
        String username = main.getConfig().getString("MySQL.username");
        String password = main.getConfig().getString("MySQL.password");

        // Calling this while a connection is open does nothing. On failure the error is only
        // logged, and the connection stays null or closed.
        try {
            // kontroluj jestli není připojen
            if (connection == null || connection.isClosed()) {
                // připoj se a odešli zprávu
                connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database + "?autoReconnect=true", username, password);
                Bukkit.getConsoleSender().sendMessage(main.getBasicManager().getConsolePrefix() + "§a✔ MySQL successfully connected!");
            }
        } catch (SQLException e) {
            Bukkit.getConsoleSender().sendMessage(main.getBasicManager().getConsolePrefix() + "§cThere was a problem while connecting to the MySQL:");
            e.printStackTrace();
        }
    }


    // odpoj se od MySQL
    public void disconnect() {
        // The success message is sent even when there was no open connection to close.
        try {
            // kontroluj jestli je připojen a odpojuj se
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
            // odesli zprávu
            Bukkit.getConsoleSender().sendMessage(main.getBasicManager().getConsolePrefix() + "§a✔ MySQL successfully disconnected!");
        } catch (SQLException e) {
            Bukkit.getConsoleSender().sendMessage(main.getBasicManager().getConsolePrefix() + "§cThere was a problem while disconnecting from the MySQL:");
            e.printStackTrace();
        }
    }


    // vytvoř tabulky
    public void createTable() {
        try {
            // ProxyIP
            PreparedStatement proxyIP = connection.prepareStatement(
                    "CREATE TABLE IF NOT EXISTS " + tablePrefix + "ProxyIP (ip VARCHAR (15) NOT NULL)");
            proxyIP.executeUpdate();
            proxyIP.close();
            // ConnectThrough
            PreparedStatement connectThrough = connection.prepareStatement(
                    "CREATE TABLE IF NOT EXISTS " + tablePrefix + "ConnectThrough (ip VARCHAR (253) NOT NULL)");
            connectThrough.executeUpdate();
            connectThrough.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    // obsahuje hodnota v tabulce?
    public boolean containsValue(String value, String table) {
        // kontroluj v tabulce
        // Runs on the caller's thread. It returns false both when no row matches and when the
        // query fails.
        try (PreparedStatement statement =
                     connection.prepareStatement("SELECT 1 FROM " + tablePrefix + table + " WHERE ip=?")) {
            statement.setString(1, value);
            ResultSet result = statement.executeQuery();
            if (result.next()) {
                result.close();
                return true;
            }
            result.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    // přidej hodnotu do tabulky
    public void addValue(String value, String table) {
        // The insert runs off the main thread and the method returns before it finishes. A
        // containsValue call straight after may still return false.
        Bukkit.getScheduler().runTaskAsynchronously(main, () -> {
            // Takes the cache refresh's lock: a refresh that read the table before this insert has
            // dropped the value from the cache, so it is put back once the row is in.
            synchronized (this) {
                // přidej hodnotu
                try (PreparedStatement statement =
                             connection.prepareStatement("INSERT INTO " + tablePrefix + table + " (ip) VALUES (?)")) {
                    statement.setString(1, value);
                    statement.executeUpdate();
                    (table.equals("ProxyIP") ? proxyIP : connectThrough).addIfAbsent(value);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    // odeber hodnotu z tabulky
    public void removeValue(String value, String table) {
        // Asynchronous like addValue. The row may still exist for a moment after this returns.
        // Like addValue it takes the refresh's lock and then drops the value from the cache again.
        Bukkit.getScheduler().runTaskAsynchronously(main, () -> {
            synchronized (this) {
                try (PreparedStatement statement =
                             connection.prepareStatement("DELETE FROM " + tablePrefix + table + " WHERE ip=?")) {
                    statement.setString(1, value);
                    statement.executeUpdate();
                    (table.equals("ProxyIP") ? proxyIP : connectThrough).remove(value);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    // seznam hodnot z tabulky
    public List<String> valueList(String table) {
        // vytvoř list
        List<String> list = new ArrayList<>();
        // přidej data z tabulky
        // Values come back lowercased. An empty list means either no rows or a failed query.
        try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM " + tablePrefix + table)) {
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) list.add(resultSet.getString("ip").toLowerCase());
            resultSet.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // vrať list
        return list;
    }


    // synchronizuj data z MySQL do cache
    public void startRefreshingCache() {
        // synchronizuj každou minutu
        this.task = Bukkit.getScheduler().runTaskTimer(main, () ->
                Bukkit.getScheduler().runTaskAsynchronously(main, () -> {
                    // Inserts and deletes wait for this lock, so none lands between a query and
                    // the update of its list.
                    synchronized (this) {
                        try {
                            // ProxyIP
                            PreparedStatement proxyIP = connection.prepareStatement("SELECT * FROM " + tablePrefix + "ProxyIP");
                            ResultSet result_ProxyIP = proxyIP.executeQuery();
                            // The rows are read first, then the list drops what is gone and adds
                            // what is new, so a login check never sees it half filled. A failed
                            // query keeps the previous contents.
                            List<String> rows = new ArrayList<>();
                            while (result_ProxyIP.next())
                                rows.add(result_ProxyIP.getString("ip").toLowerCase());
                            this.proxyIP.retainAll(rows);
                            this.proxyIP.addAllAbsent(rows);
                            proxyIP.close();
                            result_ProxyIP.close();

                            // ConnectThrough
                            if (main.getConfig().getBoolean("Whitelist.Connect-Through.enabled")) {
                                PreparedStatement connectThrough = connection.prepareStatement("SELECT * FROM " + tablePrefix + "ConnectThrough");
                                ResultSet result_connectThrough = connectThrough.executeQuery();
                                rows = new ArrayList<>();
                                while (result_connectThrough.next())
                                    rows.add(result_connectThrough.getString("ip").toLowerCase());
                                this.connectThrough.retainAll(rows);
                                this.connectThrough.addAllAbsent(rows);
                                connectThrough.close();
                                result_connectThrough.close();
                            }
                        } catch (SQLException e){
                            e.printStackTrace();
                        }
                    }
                }), 0, 1200);
    }


    // zastav synchronizování dat do cache
    public void stopRefreshingCache() {
        // kontroluj proměnnou a zastav synchronizování
        if (task != null) {
            task.cancel();
            // Clearing the field lets a repeated stop call skip cancel.
            task = null;
        }
    }


    public Main getMain() {
        return main;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getTablePrefix() {
        return tablePrefix;
    }

    /**
     * Returns the live list. StorageManager adds to it and removes from it directly.
     */
    public List<String> getProxyIP() {
        return proxyIP;
    }

    public List<String> getConnectThrough() {
        return connectThrough;
    }

    public BukkitTask getTask() {
        return task;
    }
}
