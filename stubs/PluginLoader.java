import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

// Stand-in for hMod's PluginLoader: keeps each listener under its hook, for the server to call.
public class PluginLoader
{
    public enum Hook
    {
        COMMAND, LOGIN, DISCONNECT, LOGINCHECK, BLOCK_DESTROYED, BLOCK_CREATED, OPEN_INVENTORY, PLAYER_MOVE, HEALTH_CHANGE, CHAT
    }

    // Listeners by hook.
    EnumMap<Hook, List<PluginListener>> vListeners = new EnumMap<Hook, List<PluginListener>>(Hook.class);

    public void addListener(Hook _Hook, PluginListener _Listener, Plugin _Plugin, PluginListener.Priority _Priority)
    {
        vListeners.computeIfAbsent(_Hook, k -> new ArrayList<PluginListener>()).add(_Listener);
    }

    // The listeners of one hook.
    public List<PluginListener> GetListeners(Hook _Hook)
    {
        return vListeners.getOrDefault(_Hook, List.of());
    }
}
