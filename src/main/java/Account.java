/*
 * Connects the plugin to the server: enabling loads the message lines, logs the first one, creates
 * the shared timer and loads the accounts, while disabling logs a message and cancels the timer.
 * One listener instance takes ten hooks and hands every decision to the Manager held here. Players
 * without a logged-in account (status above 1) are stopped from building, breaking blocks, opening
 * inventories, chatting and moving until /Login or /Register sets that status.
 */
import java.util.Timer;
import java.util.logging.Logger;

public class Account extends Plugin
{
    // Message
    static final Logger vLog = Logger.getLogger("Minecraft");
    public Manager vManager = new Manager();
    
    @Override
    public void enable()
    {
        // Start Message
        vManager.LoadMessage();
        vManager.Message(0);
        // Start Timer
        Manager.vTimer = new Timer();
        // Start Loading
        vManager.Load();
    }
    @Override
    public void disable()
    {
        // Stop Message
        vManager.Message(10);
        // Stop Timer
        Manager.vTimer.cancel();
    }
    @Override
    public void initialize()
    {
        // One listener serves all ten hooks below; only health changes use MEDIUM priority.
        AccountListener gListener = new AccountListener();
        PluginLoader gLoader = etc.getLoader();
        // Rejestracja Komend.
        gLoader.addListener(PluginLoader.Hook.COMMAND, gListener, this, PluginListener.Priority.HIGH );
        // Login
        gLoader.addListener(PluginLoader.Hook.LOGIN, gListener, this, PluginListener.Priority.HIGH);
        // Disconnect
        gLoader.addListener(PluginLoader.Hook.DISCONNECT, gListener, this, PluginListener.Priority.HIGH);
        // Logincheck
        gLoader.addListener(PluginLoader.Hook.LOGINCHECK, gListener, this, PluginListener.Priority.HIGH);
        // Block Destroy
        gLoader.addListener(PluginLoader.Hook.BLOCK_DESTROYED, gListener, this, PluginListener.Priority.HIGH);
        // Block Create
        gLoader.addListener(PluginLoader.Hook.BLOCK_CREATED, gListener, this, PluginListener.Priority.HIGH);
        // Open Inventory
        gLoader.addListener(PluginLoader.Hook.OPEN_INVENTORY, gListener, this, PluginListener.Priority.HIGH);
        // Player Move
        gLoader.addListener(PluginLoader.Hook.PLAYER_MOVE, gListener, this, PluginListener.Priority.HIGH);
        // Health
        gLoader.addListener(PluginLoader.Hook.HEALTH_CHANGE, gListener, this, PluginListener.Priority.MEDIUM);
        // Chat
        gLoader.addListener(PluginLoader.Hook.CHAT, gListener, this, PluginListener.Priority.HIGH);

    }
    /**
     * Each hook asks the Manager whether the player's account is logged in, and the cancellable
     * hooks return true to stop the action when it is not.
     */
    public class AccountListener extends PluginListener
    {
        // onCommand
        public boolean onCommand(Player _Player, String[] _Split)
        {
            // Login
            if(_Split.length > 1)
            if(_Split[0].equalsIgnoreCase("/Login"))
            {
                // Wywylanie komendy.
                String oKick =  vManager.onCMLogin(_Player, _Split[1].trim());
                
                // Usunięcie gracza.
                if(oKick.length() > 4) _Player.kick(oKick);
                // onCMLogin returns an empty string on success or when it ignores the attempt, and
                // a colour code plus message 15 on a wrong password, so only that case triggers
                // the kick; the command is consumed either way.
                return true;
            }
            // Register
            if(_Split.length > 1)
            if(_Split[0].equalsIgnoreCase("/Register"))
            {
                // Wywylanie komendy.
                vManager.onCMRegister(_Player, _Split[1].trim());
                return true;
            }
            // Pass
            if(_Split.length > 2)
            if(_Split[0].equalsIgnoreCase("/Pass"))
            {
                // Wywylanie komendy.
                vManager.onCMPassword(_Player, _Split[1].trim(), _Split[2].trim());
                return true;
            }
            
            // Admin
            if(_Player.isAdmin() && _Split[0].equalsIgnoreCase("/Player"))
            {
                // Wywylanie komendy.
                if(_Split.length > 1 && _Split[1].equalsIgnoreCase("list"))
                {
                    // The page must be an optional minus sign and one to nine digits, so
                    // Integer.parseInt cannot throw here; anything else, or no page at all, lists
                    // page 0.
                    if(_Split.length > 2 && _Split[2].trim().matches("-?[0-9]{1,9}"))  vManager.onCMPlayerList(_Player, Integer.parseInt(_Split[2].trim()));
                    else  vManager.onCMPlayerList(_Player, 0);
                    return true;
                }
                // Pass
                if(_Split.length > 3 && _Split[1].equalsIgnoreCase("pass"))
                {
                    vManager.onCMPlayerPassword(_Player, _Split[2], _Split[3]);               
                    return true;
                }
                if(_Split.length > 2 && _Split[1].equalsIgnoreCase("del"))
                {
                    vManager.onCMPlayerRemove(_Player, _Split[2]);
                    return true;
                }
            }
            // Admin
            else if(_Player.isAdmin() && _Split[0].equalsIgnoreCase("/IPs"))
            {
                if(_Split.length > 1 && _Split[1].equalsIgnoreCase("get"))
                {
                    // vBan is the space-separated list of IPs that Manager.onLogin collects when
                    // it refuses a connection for a name already in use.
                    _Player.sendMessage("\u00A74IPs : " + vManager.vBan);
                    return true;
                }
                else
                if(_Split.length > 1 && _Split[1].equalsIgnoreCase("del"))
                {
                    vManager.vBan = "";
                    return true;
                }
            }
            else
            {
                // Uprawnienia.
                User gUser = vManager.GetUser(_Player.getName());
                // Ustawianie grupy na login.
                if(gUser != null && _Player.getGroups().length == 0 &&  gUser.vStatus > 1) _Player.addGroup("login");
            }

            // Commands not matched above, including admin commands from non-admins, end here: a
            // logged-in player left with no groups regains the login group, and false leaves the
            // command for the server to handle.
            return false;
        }
        // onLoginChecks
        public String onLoginChecks(String _User)
        {
            // If the name already has a logged-in session, status drops to 1, and Manager.onLogin
            // reads that value next to refuse the new connection. Null is returned in every case.
            User oPlayer = vManager.GetUser(_User);
            if(oPlayer != null && oPlayer.vStatus > 1)
            {
                oPlayer.vStatus = 1;
            }
            return null;
        }
        // onLogin
        public void onLogin(Player _Player)
        {
            // Manager.onLogin returns either an empty string or, when refusing, a colour code plus
            // message 13.
            String oKick =  vManager.onLogin(_Player);
            
            // Usunięcie gracza.
            if(oKick.length() > 3) _Player.kick(oKick);
        }
        // onDisconnect
        public void onDisconnect(Player _Player)
        {
            // Marks the account as not logged in, so the next join must use /Login again; players
            // without an account are ignored.
            User oPlayer = vManager.GetUser(_Player.getName());
            if(oPlayer != null)
            {
                oPlayer.vStatus = 0;
            }
        }
        // onBlockDestroy
        public boolean onBlockDestroy(Player _Player, Block _Block)
        {
            // Returning true cancels the action, so only logged-in accounts may break blocks;
            // placing blocks and opening inventories below follow the same rule.
            return !vManager.isAccess(_Player.getName());
        }
        // onBlockCreate
        public boolean onBlockCreate(Player _Player, Block blockPlaced, Block blockClicked, Item itemInHand)
        {
           return !vManager.isAccess(_Player.getName());
        }
        // onOpenInventory
        public boolean onOpenInventory(Player _Player, Inventory inventory)
        {
            return !vManager.isAccess(_Player.getName());
        }
        // onChat
        public boolean onChat(Player _Player, String _Message)
        {
            if(!vManager.isAccess(_Player.getName()))
            {
              return true;  
            }
            return false;
        }
        // Blokada ruchu niezalogowanego gracza.
        public void onPlayerMove(Player _Player, Location _From, Location to)
        {
            if(!vManager.isAccess(_Player.getName()))
            {
                // Sending the player back to the start of each step keeps anyone who is not logged
                // in from moving.
                _Player.teleportTo(_From);
            }
        }
    }
}
