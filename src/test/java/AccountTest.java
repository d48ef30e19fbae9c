/*
 * Tests drive the Account plugin through the console Server, checking what it prints and what
 * Account.db holds. Each test starts from a Data/Accounts folder with Message.txt copied in and no
 * Account.db. Restart builds a new host and plugin that print into vOut, and Run feeds it console
 * lines and returns only their output. Tests that seed or reread Account.db call Restart so that a
 * fresh plugin loads the file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.Before;
import org.junit.Test;

// Each job of Security, through Account as the stand-in server loads it and fires its hooks.
public class AccountTest
{
    /**
     * Relative to the working directory; Start creates its folder.
     */
    static final Path vDatabase = Paths.get("Data/Accounts/Account.db");
    // MD5 of "secret", as an older Account.db holds it.
    static final String vSecret = "5eb65d433a752f20d1da4eb86c784c8a";

    /**
     * Replaced by each Restart, so Run only ever reads the current server's output.
     */
    ByteArrayOutputStream vOut;
    /**
     * The plugin of the last Restart; Saved checks passwords through its vManager.
     */
    Account vPlugin;

    @Before
    public void Start() throws Exception
    {
        // The tests' server folder holds the plugin's messages.
        Files.createDirectories(vDatabase.getParent());
        // The basedir system property must be set, or Paths.get receives null and the setup throws
        // before any test runs.
        Files.copy(Paths.get(System.getProperty("basedir"), "Data/Accounts/Message.txt"), vDatabase.resolveSibling("Message.txt"), StandardCopyOption.REPLACE_EXISTING);
        // No Account.db, a new server.
        Files.deleteIfExists(vDatabase);
        // The plugin starts after the delete, so it has no accounts.
        Restart();
    }

    void Restart()
    {
        vOut = new ByteArrayOutputStream();
        // Server.Start replaces etc's loader, server and data source, so earlier players,
        // inventories and listeners drop out. Autoflush makes each println reach vOut at once.
        vPlugin = Server.Start(new PrintStream(vOut, true));
    }

    // What the console printed for these lines.
    String Run(String... _Lines)
    {
        // Without the reset, a test would also match text printed by its setup lines.
        vOut.reset();
        for (String pLine : _Lines) etc.getServer().Run(pLine);
        return vOut.toString();
    }

    // Whether Account.db holds this password for this name, salted.
    boolean Saved(String _Name, String _Password) throws Exception
    {
        // Matches the first line that starts with the name; ":A:" separates the name from the
        // stored password.
        for (String pLine : Files.readAllLines(vDatabase))
            if (pLine.startsWith(_Name + ":A:")) return pLine.contains("$") && vPlugin.vManager.IsPassword(_Password, pLine.split(":A:")[1]);
        // No line for the name, as after /player del, gives false; so does a line without '$',
        // such as the plain vSecret.
        return false;
    }

    // A registered player, recorded as an admin, who left with an item and joined again.
    String Rejoin(String _Name)
    {
        // op comes before join, so the player joins with the data source's admin and build rights.
        // give fills slot 0 of the fresh inventory with 4 of item 1.
        Run("op " + _Name, "join " + _Name + " 1.1.1.1", "say " + _Name + " /register secret", "give " + _Name + " 1 4", "quit " + _Name);
        return Run("join " + _Name + " 1.1.1.1");
    }

    @Test
    public void StartLoadsAccountsWithItemsAndStopLogs() throws Exception
    {
        Files.write(vDatabase, List.of("Steve:A:" + vSecret + ":A:1::4::0::0:I:"));
        Restart();
        String oOut = Run("join Steve 1.1.1.1", "say Steve /login secret", "inv Steve");
        assertTrue(oOut.contains("to Steve: You are registered. Type /login <password>"));
        assertTrue(oOut.contains("Steve inventory: slot 0: 4 of item 1;"));
        // The MD5 is salted at login.
        assertTrue(Saved("Steve", "secret"));
        // The stop message.
        ByteArrayOutputStream oLog = new ByteArrayOutputStream();
        StreamHandler oHandler = new StreamHandler(oLog, new SimpleFormatter());
        // vLog is static, so this handler sees what disable logs.
        Account.vLog.addHandler(oHandler);
        vPlugin.disable();
        // StreamHandler buffers, so nothing reaches oLog before flush.
        oHandler.flush();
        // Removed so that later tests and restarts do not write into this stream.
        Account.vLog.removeHandler(oHandler);
        assertTrue(oLog.toString().contains("[Account] Plugin stopped."));
        // Without Message.txt, the messages that ship in the plugin.
        Files.delete(vDatabase.resolveSibling("Message.txt"));
        Restart();
        assertTrue(Run("join Sam1 1.1.1.2").contains("to Sam1: You are not registered. Type /register <password>"));
    }

    @Test
    public void RegisterSavesAndLogsIn() throws Exception
    {
        assertTrue(Run("join Steve 1.1.1.1").contains("to Steve: You are not registered."));
        String oOut = Run("say Steve /register secret", "break Steve");
        assertTrue(oOut.contains("to Steve: You are registered and logged in."));
        // Right after /register the block break goes through.
        assertTrue(oOut.contains("break Steve: done"));
        assertTrue(Saved("Steve", "secret"));
    }

    @Test
    public void RegisterRefusals()
    {
        // Sam has 3 characters, Al-x contains '-', and ---- has the right length but no allowed
        // character.
        Run("join Steve 1.1.1.1", "join Sam 1.1.1.2", "join Al-x 1.1.1.3", "join ---- 1.1.1.4");
        // "abc" has 3 characters.
        assertTrue(Run("say Steve /register abc").contains("at least 4 characters"));
        assertTrue(Run("say Sam /register secret").contains("A name needs 4 to 16 characters."));
        assertTrue(Run("say Al-x /register secret").contains("only letters, digits and _"));
        assertTrue(Run("say ---- /register secret").contains("only letters, digits and _"));
        Run("say Steve /register secret");
        assertTrue(Run("say Steve /register other").contains("You are already registered."));
        // The refusals and the second /register add nothing to the single account.
        assertEquals(1, vPlugin.vManager.vAccounts.size());
    }

    @Test
    public void RejoinTakesRightsAndItemsUntilLogin() throws Exception
    {
        String oOut = Rejoin("Steve") + Run("inv Steve", "break Steve");
        Player oPlayer = etc.getServer().getPlayer("Steve");
        // The data source records Steve as an admin who may build, yet after rejoining he has
        // neither right.
        assertFalse(oPlayer.isAdmin());
        assertFalse(oPlayer.canBuild());
        assertTrue(oOut.contains("to Steve: You are registered. Type /login <password>"));
        // The inventory line is printed with no slot in it.
        assertFalse(oOut.contains("of item"));
        assertTrue(oOut.contains("break Steve: cancelled"));
        // The items are kept in Account.db over a restart, until login.
        Restart();
        assertTrue(Run("join Steve 1.1.1.1", "say Steve /login secret", "inv Steve").contains("Steve inventory: slot 0: 4 of item 1;"));
        // After login no saved line still holds an item section.
        assertFalse(Files.readString(vDatabase).contains(":I:"));
    }

    @Test
    public void LoginGivesItemsAndRightsBackAndWrongPasswordKicks()
    {
        Rejoin("Steve");
        String oOut = Run("say Steve /login secret", "inv Steve");
        assertTrue(oOut.contains("to Steve: You are logged in as Steve"));
        assertTrue(oOut.contains("Steve inventory: slot 0: 4 of item 1;"));
        assertTrue(etc.getServer().getPlayer("Steve").isAdmin());
        // A wrong password.
        Run("quit Steve", "join Steve 1.1.1.1");
        assertTrue(Run("say Steve /login wrong").contains("Steve kicked: Wrong password."));
        // kick removes the player from the online map.
        assertNull(etc.getServer().getPlayer("Steve"));
    }

    @Test
    public void SecondConnectionIsKickedAndItsIpListed()
    {
        Run("op Admin", "join Admin 1.1.1.1", "say Admin /register secret", "join Steve 1.1.1.2", "say Steve /register secret");
        // Server.Join keeps the first Steve online through putIfAbsent, so the kick of the second
        // connection removes nothing. "break Steve" then acts on the first connection and is
        // cancelled.
        String oOut = Run("join Steve 6.6.6.6", "break Steve", "say Admin /ips get");
        assertTrue(oOut.contains("Steve kicked: This account is in use."));
        assertTrue(oOut.contains("break Steve: cancelled"));
        assertTrue(oOut.contains("IPs :  6.6.6.6"));
        // After /ips del, the list no longer shows the address.
        assertFalse(Run("say Admin /ips del", "say Admin /ips get").contains("6.6.6.6"));
    }

    @Test
    public void PassChangesAndRefuses() throws Exception
    {
        Run("join Steve 1.1.1.1", "say Steve /register secret");
        assertTrue(Run("say Steve /pass secret newpass").contains("to Steve: Password changed."));
        assertTrue(Saved("Steve", "newpass"));
        assertTrue(Run("say Steve /pass secret other").contains("Wrong password."));
        // "new" has only 3 characters.
        assertTrue(Run("say Steve /pass newpass new").contains("at least 4 characters"));
        // Not before login.
        Run("quit Steve", "join Steve 1.1.1.1");
        // Before login, /pass does not change the password.
        assertFalse(Run("say Steve /pass newpass other").contains("Password changed."));
    }

    @Test
    public void AdminListsSetsPasswordsAndRemoves() throws Exception
    {
        List<String> oLines = new ArrayList<String>();
        // Twenty-five accounts, Player0 to Player24, all with the plain vSecret. With Admin that
        // makes 26.
        for (int i = 0; i < 25; i++) oLines.add("Player" + i + ":A:" + vSecret + ":A:");
        Files.write(vDatabase, oLines);
        Restart();
        Run("op Admin", "join Admin 1.1.1.1", "say Admin /register secret");
        // Twenty to a page, 26 accounts.
        String oOut = Run("say Admin /player list");
        // Pages count from 0: 26 accounts make page 0 with 20 names and page 1 with 6.
        assertTrue(oOut.contains("Accounts, page 0/1"));
        // Each listed name is followed by ", ", so the number of pieces minus one counts the names
        // on the page.
        assertEquals(20, oOut.split("(Player\\d+|Admin), ").length - 1);
        assertEquals(6, Run("say Admin /player list 1").split("(Player\\d+|Admin), ").length - 1);
        // Another's password.
        assertTrue(Run("say Admin /player pass Player3 newpass").contains("to Admin: Password changed."));
        // Player3 logs in with the password the admin set, not with secret.
        assertTrue(Run("join Player3 1.1.1.3", "say Player3 /login newpass").contains("You are logged in as Player3"));
        assertTrue(Run("say Admin /player pass Nobody newpass").contains("No such player."));
        // Removal.
        assertTrue(Run("say Admin /player del Player4").contains("Player removed."));
        assertTrue(Run("say Admin /player del Nobody").contains("No such player."));
        assertTrue(Run("join Player4 1.1.1.4").contains("You are not registered."));
        // Both kept in Account.db.
        String oSaved = Files.readString(vDatabase);
        assertTrue(Saved("Player3", "newpass"));
        assertFalse(oSaved.contains("Player4:A:"));
        // Not for a player who is no admin.
        assertTrue(Run("say Player3 /player list").contains("to Player3: Unknown command."));
        assertTrue(Run("say Player3 /ips get").contains("to Player3: Unknown command."));
    }

    @Test
    public void NothingGoesThroughUntilLogin()
    {
        Rejoin("Steve");
        // Before login, of break, place and open only the three cancellations are printed. The
        // chat line is never shown.
        String oOut = Run("break Steve", "place Steve", "open Steve", "say Steve hello", "move Steve 5 70 5");
        assertEquals(3, oOut.split("cancelled").length - 1);
        assertFalse(oOut.contains("<Steve> hello"));
        // The server sets the new location before firing PLAYER_MOVE, so printing the start point
        // shows the hook sent Steve back.
        assertTrue(oOut.contains("Steve is at 0.0 64.0 0.0"));
        oOut = Run("say Steve /login secret", "break Steve", "place Steve", "open Steve", "say Steve hello", "move Steve 5 70 5");
        // After login the same three actions each print done.
        assertEquals(3, oOut.split(": done").length - 1);
        assertTrue(oOut.contains("<Steve> hello"));
        assertTrue(oOut.contains("Steve is at 5.0 70.0 5.0"));
    }

    @Test
    public void HealedUntilLogin() throws Exception
    {
        // A name of its own: no other test's timer heals it.
        Rejoin("Healer");
        // Health falls from 20 to 15. The 1.5 second waits give the plugin's timer time to act.
        Run("hurt Healer 5");
        Thread.sleep(1500);
        // "hurt Healer 0" only prints the health. Back at 20 means it was restored while Steve was
        // not logged in.
        assertTrue(Run("hurt Healer 0").contains("Healer health 20"));
        Run("say Healer /login secret", "hurt Healer 5");
        Thread.sleep(1500);
        // Once logged in, the lost 5 points stay lost.
        assertTrue(Run("hurt Healer 0").contains("Healer health 15"));
    }
}
