/*
 * Holds one account's name, password string, status, recorded IPs and a serialized inventory
 * snapshot, and moves that data to and from the online player with the same name. Inventory is
 * stored as id::amount::damage::slot entries, each followed by :I:; SetInventory writes that
 * string from the player and GetInventory reads it back. SetIP and SetFailIP keep each address
 * once, with the most recent last.
 */
import java.util.ArrayList;

public class User 
{
    // Username
    String vName;
    // Password
    String vPassword;
    // IP
    ArrayList<String> vIP = new ArrayList<String>();
    // IP błędnych logowań
    ArrayList<String> vFailIP = new ArrayList<String>();
    // Inventory
    String vItems;
    // Status
    int vStatus;

    /**
     * New accounts start at status 0 with no stored items; the password string is kept as given,
     * and Manager passes it already hashed.
     */
    public User(String _Name, String _Password)
    {
        vName = _Name;
        vPassword = _Password;
        // vStatus == 0;
        vStatus = 0;
        // Items
        vItems = "";
    }
    // GetItems
    public void GetInventory()
    {
        // logged user
        Player oPlayer = etc.getServer().getPlayer(vName);
        // Sprawdzenie.
        if(!this.vItems.contains(":I:")) return;
        // dzielenie.
        String[] oItems = this.vItems.split(":I:");
        // Entries of 6 or fewer characters are skipped; the rest are split on :: and passed to
        // setSlot in stored order, so 1::64::0::5 passes 1, 64, 0 and 5.
        for(String pItem:oItems)
        {
            // id::amount::damage::slot
            if(pItem.contains("::"))
            {
                String[] oItem = pItem.split("::");
                if(pItem.length() > 6)
                {
                    // Ustawianie itema.
                    oPlayer.getInventory().setSlot(Integer.parseInt(oItem[0]), Integer.parseInt(oItem[1]), Integer.parseInt(oItem[2]), Integer.parseInt(oItem[3]));
                }
            }
        }
        // Info server 
        oPlayer.getInventory().update();
    }
    // SetInventory
    public void SetInventory()
    {
        // logged user
        Player oPlayer = etc.getServer().getPlayer(vName);
        // Clone itemów.
        Item[] oItems = oPlayer.getInventory().getContents().clone();
        // Lista
        String oList = "";
        // Each non-null item adds id::amount::damage::slot:I:, for example 1::64::0::5:I: at 14
        // characters; an empty inventory gives an empty string, which onLogin reads as nothing
        // stored.
        if(oItems != null)
        {
            for(Item pItem:oItems)
            {
                if(pItem != null)
                {
                    // id::amount::damage::slot:I:
                    oList = oList + pItem.getItemId() + "::" + pItem.getAmount()+"::" + pItem.getDamage()+"::" + pItem.getSlot()+":I:";
                }
            }
        }
        this.vItems = oList;
    }
    // Permissions
    public void SetSource()
    {
        // Gracz
        Player oPlayer = etc.getServer().getPlayer(vName);
        // istenieje zaalogowana postać ?
        if(etc.getDataSource().doesPlayerExist(vName))
        {
            // Baza
            Player oData = etc.getDataSource().getPlayer(vName);
            // Permission
            oPlayer.setAdmin(oData.isAdmin());
            // Stored permissions are copied only when the data source has a record for the name.
            // Either way the login group is added, and the listener's command hook restores it
            // when a logged-in player is left with no groups.
            oPlayer.setCanModifyWorld(oData.canBuild());
            oPlayer.setCommands(oData.getCommands());
            oPlayer.setGroups(oData.getGroups());
            oPlayer.setIgnoreRestrictions(oData.canIgnoreRestrictions());
        }
        // Dodaj grupę login.
        oPlayer.addGroup("login");
    }
    // IP
    public void SetIP()
    {
        String oIP = etc.getServer().getPlayer(vName).getIP();
        // Szukanie IP w PlayerIP.
        if(!vIP.isEmpty())
        {
            // Szukaj
            for(int i=0; i<this.vIP.size(); i++)
            {
                // Znalazł
                if(vIP.get(i).equals(oIP))
                {
                    // Stepping i back after a removal rechecks the element that shifted into this
                    // index, so no equal entry is skipped; the address then goes to the end.
                    vIP.remove(i--);
                }
            }
        }
        // Nienzaleziony wpisuje na koniec.
        vIP.add(oIP);
    }
    // LookIP
    public String LookIP()
    {
        // OUT
        String gIP = "";
        if(!vIP.isEmpty())
        {
            // Szukaj
            for(int i=0; i<this.vIP.size(); i++)
            {
                // Each address is followed by a comma and a space, including the last; no
                // addresses gives an empty string.
                gIP = gIP + vIP.get(i) + ", ";
            }
        }
        return gIP;
    }
    // SetFailIP
    public void SetFailIP()
    {
        String oFailIP = etc.getServer().getPlayer(vName).getIP();
        // Szukanie IP w PlayerIP.
        if(!vFailIP.isEmpty())
        {
            // Szukaj
            for(int i=0; i<this.vFailIP.size(); i++)
            {
                // Znalazł
                if(vFailIP.get(i).equals(oFailIP))
                {
                    // Same move-to-end rule as SetIP, applied to the failed login attempts that
                    // onCMLogin records.
                    vFailIP.remove(i--);
                }
            }
        }
        // Nienzaleziony wpisuje na koniec.
        vFailIP.add(oFailIP);
    }
    // LookFailIP
    public String LookFailIP()
    {
        // OUT
        String gIP = "";
        if(!vFailIP.isEmpty())
        {
            // Szukaj
            for(int i=0; i<this.vFailIP.size(); i++)
            {
                gIP = gIP + vFailIP.get(i) + ", ";
            }
        }
        return gIP;
    }

}
