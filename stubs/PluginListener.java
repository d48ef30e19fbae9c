// Stand-in for hMod's PluginListener: a hook's default does nothing and cancels nothing.
public class PluginListener
{
    public enum Priority
    {
        MEDIUM, HIGH
    }

    // True: the command was handled.
    public boolean onCommand(Player _Player, String[] _Split)
    {
        return false;
    }

    // A String: the reason to refuse the connection.
    public String onLoginChecks(String _User)
    {
        return null;
    }

    public void onLogin(Player _Player)
    {
    }

    public void onDisconnect(Player _Player)
    {
    }

    // True from here on: the action is cancelled.
    public boolean onBlockDestroy(Player _Player, Block _Block)
    {
        return false;
    }

    public boolean onBlockCreate(Player _Player, Block _Placed, Block _Clicked, Item _InHand)
    {
        return false;
    }

    public boolean onOpenInventory(Player _Player, Inventory _Inventory)
    {
        return false;
    }

    public boolean onChat(Player _Player, String _Message)
    {
        return false;
    }

    public void onPlayerMove(Player _Player, Location _From, Location _To)
    {
    }
}
