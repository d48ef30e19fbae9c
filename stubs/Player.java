import java.util.Arrays;

// Stand-in for hMod's Player: one connected player, or the data source's record of one.
public class Player
{
    String vName;
    String vIP;
    boolean vAdmin;
    boolean vCanModifyWorld;
    boolean vIgnoreRestrictions;
    String[] vCommands = new String[0];
    String[] vGroups = new String[0];
    Inventory vInventory = new Inventory();
    Location vLocation = new Location(0, 64, 0);
    int vHealth = 20;

    public Player(String _Name, String _IP)
    {
        vName = _Name;
        vIP = _IP;
    }

    public String getName()
    {
        return vName;
    }

    public String getIP()
    {
        return vIP;
    }

    // The console prints what the player is sent.
    public void sendMessage(String _Message)
    {
        etc.getServer().Print("to " + vName + ": " + _Message);
    }

    // A kicked player goes offline.
    public void kick(String _Reason)
    {
        etc.getServer().Print(vName + " kicked: " + _Reason);
        etc.getServer().vPlayers.remove(vName, this);
    }

    public boolean isAdmin()
    {
        return vAdmin;
    }

    public void setAdmin(boolean _Admin)
    {
        vAdmin = _Admin;
    }

    public boolean canBuild()
    {
        return vCanModifyWorld;
    }

    public void setCanModifyWorld(boolean _Can)
    {
        vCanModifyWorld = _Can;
    }

    public boolean canIgnoreRestrictions()
    {
        return vIgnoreRestrictions;
    }

    public void setIgnoreRestrictions(boolean _Ignore)
    {
        vIgnoreRestrictions = _Ignore;
    }

    public String[] getCommands()
    {
        return vCommands;
    }

    public void setCommands(String[] _Commands)
    {
        vCommands = _Commands;
    }

    public String[] getGroups()
    {
        return vGroups;
    }

    public void setGroups(String[] _Groups)
    {
        vGroups = _Groups;
    }

    public void addGroup(String _Group)
    {
        vGroups = Arrays.copyOf(vGroups, vGroups.length + 1);
        vGroups[vGroups.length - 1] = _Group;
    }

    public Inventory getInventory()
    {
        return vInventory;
    }

    public void teleportTo(Location _Location)
    {
        vLocation = _Location;
    }

    public void setHealth(int _Health)
    {
        vHealth = _Health;
    }
}
