import java.util.HashMap;

// Stand-in for hMod's DataSource: the server's own record of each player, by name.
public class DataSource
{
    HashMap<String, Player> vPlayers = new HashMap<String, Player>();

    public boolean doesPlayerExist(String _Name)
    {
        return vPlayers.containsKey(_Name);
    }

    public Player getPlayer(String _Name)
    {
        return vPlayers.get(_Name);
    }
}
