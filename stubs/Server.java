import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

// Stand-in for hMod's Server, run at the console: it loads the plugin and turns each typed line into the hooks.
public class Server
{
    // Where the console prints.
    PrintStream vOut;
    // Online players by name; the plugin's timer reads them too.
    Map<String, Player> vPlayers = new ConcurrentHashMap<String, Player>();
    // Each player's inventory, kept across connections as the world keeps it.
    Map<String, Inventory> vInventories = new ConcurrentHashMap<String, Inventory>();

    public Server(PrintStream _Out)
    {
        vOut = _Out;
    }

    public static void main(String[] _Args)
    {
        Account oPlugin = Start(System.out);
        Scanner oReader = new Scanner(System.in);
        // One line, one action.
        while (oReader.hasNextLine())
        {
            try
            {
                etc.getServer().Run(oReader.nextLine());
            }
            catch (RuntimeException e)
            {
                // A bad line or a failing hook is logged, and the server goes on.
                System.out.println("Error: " + e);
            }
        }
        oPlugin.disable();
    }

    // A new host: loader, server and data source, with the plugin loaded and enabled.
    public static Account Start(PrintStream _Out)
    {
        etc.vLoader = new PluginLoader();
        etc.vServer = new Server(_Out);
        etc.vDataSource = new DataSource();
        Account oPlugin = new Account();
        oPlugin.initialize();
        oPlugin.enable();
        return oPlugin;
    }

    public Player getPlayer(String _Name)
    {
        return vPlayers.get(_Name);
    }

    // Prints a line without its colour codes.
    void Print(String _Text)
    {
        vOut.println(_Text.replaceAll("\u00A7.", ""));
    }

    // Calls the hook's listeners; true when one cancels the action.
    boolean Fire(PluginLoader.Hook _Hook, Predicate<PluginListener> _Call)
    {
        for (PluginListener pListener : etc.getLoader().GetListeners(_Hook))
        {
            if (_Call.test(pListener)) return true;
        }
        return false;
    }

    // One console line.
    public void Run(String _Line)
    {
        String[] oWords = _Line.trim().split(" +");
        String oName = oWords.length > 1 ? oWords[1] : "";
        // A player connects.
        if (oWords[0].equals("join"))
        {
            Join(oName, oWords[2]);
            return;
        }
        // The data source records an admin who may build.
        if (oWords[0].equals("op"))
        {
            Player oRecord = new Player(oName, "");
            oRecord.setAdmin(true);
            oRecord.setCanModifyWorld(true);
            etc.getDataSource().vPlayers.put(oName, oRecord);
            Print(oName + " is recorded as an admin");
            return;
        }
        Player oPlayer = getPlayer(oName);
        if (oPlayer == null)
        {
            Print(oName + " is not online");
            return;
        }
        switch (oWords[0])
        {
            case "quit" ->
            {
                Fire(PluginLoader.Hook.DISCONNECT, l -> { l.onDisconnect(oPlayer); return false; });
                vPlayers.remove(oName, oPlayer);
            }
            case "say" -> Say(oPlayer, _Line.trim().split(" +", 3)[2]);
            case "move" ->
            {
                // The player moves, then the hook may send him back.
                Location oFrom = oPlayer.vLocation;
                Location oTo = new Location(Double.parseDouble(oWords[2]), Double.parseDouble(oWords[3]), Double.parseDouble(oWords[4]));
                oPlayer.vLocation = oTo;
                Fire(PluginLoader.Hook.PLAYER_MOVE, l -> { l.onPlayerMove(oPlayer, oFrom, oTo); return false; });
                Print(oName + " is at " + oPlayer.vLocation.x + " " + oPlayer.vLocation.y + " " + oPlayer.vLocation.z);
            }
            case "break" -> Done(_Line, Fire(PluginLoader.Hook.BLOCK_DESTROYED, l -> l.onBlockDestroy(oPlayer, new Block())));
            case "place" -> Done(_Line, Fire(PluginLoader.Hook.BLOCK_CREATED, l -> l.onBlockCreate(oPlayer, new Block(), new Block(), null)));
            case "open" -> Done(_Line, Fire(PluginLoader.Hook.OPEN_INVENTORY, l -> l.onOpenInventory(oPlayer, oPlayer.getInventory())));
            case "give" ->
            {
                // Into the first free slot.
                int oSlot = Arrays.asList(oPlayer.getInventory().getContents()).indexOf(null);
                oPlayer.getInventory().setSlot(Integer.parseInt(oWords[2]), Integer.parseInt(oWords[3]), 0, oSlot);
                PrintInventory(oPlayer);
            }
            case "inv" -> PrintInventory(oPlayer);
            case "hurt" ->
            {
                oPlayer.vHealth -= Integer.parseInt(oWords[2]);
                Print(oName + " health " + oPlayer.vHealth);
            }
            default -> Print("Unknown line: " + _Line);
        }
    }

    // LOGINCHECK may refuse the connection; else the player is online and LOGIN fires.
    void Join(String _Name, String _IP)
    {
        for (PluginListener pListener : etc.getLoader().GetListeners(PluginLoader.Hook.LOGINCHECK))
        {
            String oReason = pListener.onLoginChecks(_Name);
            if (oReason != null)
            {
                Print(_Name + " refused: " + oReason);
                return;
            }
        }
        Player oPlayer = new Player(_Name, _IP);
        oPlayer.vInventory = vInventories.computeIfAbsent(_Name, k -> oPlayer.vInventory);
        // The player starts with the rights of the data source's record.
        Player oRecord = etc.getDataSource().getPlayer(_Name);
        if (oRecord != null)
        {
            oPlayer.setAdmin(oRecord.isAdmin());
            oPlayer.setCanModifyWorld(oRecord.canBuild());
        }
        // An earlier connection under the name stays online.
        vPlayers.putIfAbsent(_Name, oPlayer);
        Fire(PluginLoader.Hook.LOGIN, l -> { l.onLogin(oPlayer); return false; });
    }

    // A command goes to COMMAND, other text to CHAT.
    void Say(Player _Player, String _Text)
    {
        if (_Text.startsWith("/"))
        {
            String[] oSplit = _Text.split(" ");
            if (!Fire(PluginLoader.Hook.COMMAND, l -> l.onCommand(_Player, oSplit))) _Player.sendMessage("Unknown command.");
        }
        else if (!Fire(PluginLoader.Hook.CHAT, l -> l.onChat(_Player, _Text)))
        {
            // Everyone sees it.
            Print("<" + _Player.getName() + "> " + _Text);
        }
    }

    // Whether an action went through.
    void Done(String _Line, boolean _Cancelled)
    {
        Print(_Line.trim() + (_Cancelled ? ": cancelled" : ": done"));
    }

    void PrintInventory(Player _Player)
    {
        String oLine = _Player.getName() + " inventory:";
        for (Item pItem : _Player.getInventory().getContents())
        {
            if (pItem != null) oLine += " slot " + pItem.getSlot() + ": " + pItem.getAmount() + " of item " + pItem.getItemId() + ";";
        }
        Print(oLine);
    }
}
