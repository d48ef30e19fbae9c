/*
 * Keeps the account map, the numbered message lines and the list of refused IPs, and carries out
 * each command and join step the listener passes in. Accounts are read from and rewritten to one
 * text file with a name:A:password:A:items line each, and Save runs after each password,
 * stored-item or account-set change shown here. Status on each User drives access: 0 means not
 * logged in, 1 is set when a logged-in name connects again, and 2 means logged in. Passwords are
 * stored as salted PBKDF2 strings, and legacy unsalted MD5 hex is still accepted and replaced on
 * the next successful login.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Manager 
{
    // Znaki
    public Pattern vZnaki = Pattern.compile("[0-9a-zA-Z_]+");
    // Timer
    static Timer vTimer;
    // Ban : IP
    public String vBan = "";
    // Lista Massage.
    public ArrayList<String> vMessage = new ArrayList<String>();
    // HashMap Gracze
    public HashMap<String, User> vAccounts = new HashMap<String,User>();
    
    //  Message Text
    public void Message(String _Text)
    {
        Account.vLog.info(_Text);
    }
    //  Message Id
    public void Message(int _Nr)
    {
        Account.vLog.info(vMessage.get(_Nr));
    }
    // LoadMessage
    public void LoadMessage()
    {
        try
        {
            Message("[Account][Message] Start Loading  ");
            // Plik ze ścieżką.
            File oFile = new File("Data/Accounts/Message.txt");
            // An external Data/Accounts/Message.txt takes precedence over the copy bundled in the
            // plugin jar; lines are appended in order, so line N becomes message N.
            Scanner oReader;
            // Czy plik istnieje.
            if(!oFile.exists()) 
            {
                Message("[Account][Message] MessageAccount.txt no exist.");
                // Bez pliku: wiadomości z pluginu.
                oReader = new Scanner(Manager.class.getResourceAsStream("/Message.txt"));
            }
            else oReader = new Scanner(oFile);
            // Czytanie danych.
            while (oReader.hasNextLine()) 
            {
                String gLine = oReader.nextLine();
                // Dodawnie.
                vMessage.add(gLine);
            }
            // Teminowanie
            Message("[Account][Message] Success Loading.");
            oReader.close();
        }
        catch(IOException e)
        {
            Message("[Account][Message] MessageAccount.txt catch.");
        }
    }
    // Load
    public void Load()
    {
        // Adds each stored account to the map; a missing file only logs message 2 and leaves the
        // map as it is, so a first start begins with no accounts.
        try
        {
            Message(1);
            // Plik ze ścieżką.
            File oFile = new File("Data/Accounts/Account.db");
            // Czy plik istnieje.
            if(!oFile.exists()) 
            {
                Message(2);
                return;
            }
            Scanner oReader = new Scanner(oFile);
            String oLine;
            String[] oData;
            User oUser;
            // Czytanie danych.
            while (oReader.hasNextLine()) 
            {
                oLine = oReader.nextLine();
                if(!oLine.contains(":A:")) continue;
                // A line without the separator, or one that splits into fewer than two parts, is
                // skipped. split drops trailing empty strings, so bob:A:hash:A: yields two parts
                // and no item string.
                oData = oLine.split(":A:");
                if(oData.length < 2) continue;
                // Tworzenie Usera.
                oUser = new User(oData[0].trim(), oData[1].trim());
                // Zbieranie Itemow.
                if(oData.length == 3 && oData[2].length() > 4 )
                {
                    // Items are taken only when a third part exists and is longer than 4
                    // characters; otherwise the constructor's empty string stays, which onLogin
                    // reads as nothing stored.
                    oUser.vItems = oData[2];
                }
                // Dodaj do listy.
                vAccounts.put(oData[0].trim(), oUser);
            }
            // Ilość.
            Message("Accounts : "+vAccounts.size());
            // Teminowanie
            Message(4);
            oReader.close();
        }
        catch(IOException e)
        {
            Message(3);
        }
    }
    // Save
    public void Save()
    {
        // Rewrites the whole file from the map: the old file is deleted and recreated, then one
        // CRLF-terminated line per account is written in HashMap order. Status and IP lists are
        // not stored, so every loaded account starts at status 0.
        Message(5);
        File gFolder = new File("Data/Accounts/");
        // A failure to create the folder is only logged, and writing is still attempted.
        if(!gFolder.exists() && !gFolder.mkdir()) Message(6);
        // Zapisywanie danych.
        File gFile = new File("Data/Accounts/Account.db");
        // Usuwanie starego pliku.
        if(gFile.exists()) gFile.delete();
        
        FileWriter gWriter = null;
        // Save
        try
        {
            if(!gFile.createNewFile()) Message(7);
            gWriter = new FileWriter(gFile);
            if(!vAccounts.isEmpty())
            {
                String gName;
                String oLine;
                User oUser;
                for(Iterator<String> gPlayer = vAccounts.keySet().iterator(); gPlayer.hasNext();)
                {
                    gName = gPlayer.next();
                    oUser = vAccounts.get(gName);
                    // Zapisywanie postaci.
                    oLine =  gName + ":A:"+ oUser.vPassword + ":A:" + oUser.vItems;
                    // The line layout matches what Load parses; vItems is empty for accounts that
                    // have logged in, so such lines end with the separator.
                    gWriter.flush();
                    gWriter.write(oLine+"\r\n");
                }
            }
            Message(9);
            gWriter.close();
        }
        catch(IOException e)
        {
            // Any write error logs message 8 and leaves whatever part of the file was already
            // written.
            Message(8);
        }
    }
    // Konwersja Hasel.
    public String GetMD5(String _Password)
    {
        try
        {  
            MessageDigest oCode = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII passwords hash according to
            // the server's setting.
            byte [] oBytes = _Password.getBytes();
            // Umieszaczanie.
            oCode.update(oBytes, 0, oBytes.length);
            // Low case && Big Code.
            BigInteger gID = new BigInteger(1, oCode.digest());
            // BigInteger(1, digest) reads the 16 bytes as a positive number, and %032X left-pads
            // with zeros to 32 hex digits before lowercasing, so a digest starting with a zero
            // byte keeps its leading zeros.
            return String.format("%1$032X", gID).toLowerCase();
        }
        catch(Exception e)
        {
            return "FAIL";
        }
    }
    // Hasło z solą (PBKDF2), nowa sól gdy brak.
    public String GetHash(String _Password, String _Salt)
    {
        try
        {
            // Losowanie soli.
            if(_Salt == null)
            {
                byte[] oSalt = new byte[16];
                new SecureRandom().nextBytes(oSalt);
                // 16 random bytes become a 32-character lowercase hex salt, zero-padded; the hex
                // text, not the raw bytes, is what feeds the key function below and what gets
                // stored.
                _Salt = String.format("%032x", new BigInteger(1, oSalt));
            }
            // Kodowanie.
            PBEKeySpec oSpec = new PBEKeySpec(_Password.toCharArray(), _Salt.getBytes(), 600000, 256);
            BigInteger gID = new BigInteger(1, SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(oSpec).getEncoded());
            // The result is salt$hash: 32 hex characters, a dollar sign and 64 hex characters, 97
            // in total. Passing a stored salt back in recomputes the same layout for comparison.
            return _Salt + "$" + String.format("%064x", gID);
        }
        catch(Exception e)
        {
            return "FAIL";
        }
    }
    // Sprawdzanie hasła, także starego zapisu MD5.
    public boolean IsPassword(String _Password, String _Hash)
    {
        // Stored values without a dollar sign are legacy MD5 hex, checked with contains against a
        // fresh MD5. Salted values are split at the first dollar sign, the prefix is reused as
        // salt, and the whole recomputed salt$hash string must equal the stored one.
        if(!_Hash.contains("$")) return GetMD5(_Password).contains(_Hash);
        return GetHash(_Password, _Hash.substring(0, _Hash.indexOf("$"))).equals(_Hash);
    }
    // GetUser
    public User GetUser(String _Name)
    {
        // Returns null for unknown names; lookup is exact and case-sensitive.
        if(!vAccounts.isEmpty() && vAccounts.containsKey(_Name))
        {
            return vAccounts.get(_Name);
        }
        return null;
    }
    // Is Access
    public boolean isAccess(String _Name)
    {
        User oUser = GetUser(_Name);
        // Only status above 1 counts as logged in; unknown names, status 0 and the transient
        // status 1 all deny access.
        if(oUser != null && oUser.vStatus > 1) 
        {
            return true;
        }
        return false;
    }
    
    // Event
    // onLogin
    public String onLogin(Player _Player)
    {
        // Ilość os
        if(!vAccounts.isEmpty()) _Player.sendMessage("\u00A73"+vMessage.get(11)+"\u00A74"+vAccounts.size());
        // Permissions
        // Rejestracja
        // Building.Possible == False 
        // Destroying.Possible == False 
        // getInventory.Possible == False 
        _Player.setCanModifyWorld(false);
        // Every join starts locked down: no world changes, no bypassing restrictions, no admin
        // rights, only the Register and Login commands and only the default group. onCMLogin or
        // onCMRegister later restores stored permissions through User.SetSource.
        _Player.setIgnoreRestrictions(false);
        _Player.setAdmin(false);
        _Player.setCommands(new String[]{"Register", "Login"});
        _Player.setGroups(new String[]{});
        _Player.addGroup("default");
        // Nazwa.
        String oName = _Player.getName();
        User oUser = GetUser(oName);
        if(oUser != null)
        {
            // Sprawdzanie czy nie popelniał
            if(oUser.vStatus == 1)
            {
                // Ustawianie, że nie zalogowany / Chwilowy offline
                oUser.vStatus = 0;
                // Status 1 means onLoginChecks saw this name already logged in; the new connection
                // is refused, its IP is appended to vBan, and status falls to 0.
                vBan = vBan + " " + _Player.getIP();
                // Konto jest zajęte. Wpisz inne.
                return "\u00A74"+ vMessage.get(13);
            }
            else
            {
              // Fewer than 4 characters means no snapshot is stored, so the current inventory is
              // written to vItems and to disk before the clear below. A longer vItems left from an
              // earlier join without login is kept, so that older snapshot survives.
              if(oUser.vItems.length() < 4) 
              {
                  // Ustawianie inventario.
                  oUser.SetInventory();
                  // Zapisuje dane.
                  Save();
              }
              // Czyszczenie Inventario.
              _Player.getInventory().clearContents();
              // Ustawianie timmera anty śmierci.
              vTimer.schedule(new Immortal(oName), 1000);
              // Zaloguj się do systemu.
              _Player.sendMessage("\u00A73"+vMessage.get(14));
            }
        }
        else
        {
            // Zarejestruj się do systemu.
            _Player.sendMessage("\u00A73"+vMessage.get(12));
        }
        // An empty result tells the listener not to kick. Known players also got an Immortal task
        // one second after joining, which keeps them at full health until they log in.
        return "";
    }
    // onCMLogin
    public String onCMLogin(Player _Player, String _Password)
    {
        // Nazwa.
        String oName = _Player.getName();
        User oUser = GetUser(oName);
        // Unknown names, passwords shorter than 4 characters and already logged-in accounts all
        // return empty without a message. On success the order matters: items are restored before
        // vItems is cleared, permissions are copied, status becomes 2, a legacy MD5 password is
        // replaced by a salted hash, and only then does Save write the emptied items and the new
        // hash. A wrong password records the IP in the fail list and returns message 15, which the
        // listener uses as a kick reason.
        if(oUser != null && _Password.length() >= 4) 
        {
            // Sprawdzanie czy jest logged.
            if(oUser.vStatus > 1) return "";
            // Sprawdzanie czy poprawne dane.
            boolean oPassword = IsPassword(_Password, oUser.vPassword.trim());
            // Błędne dane.
            if(!oPassword)
            {
                // Zapisywanie IP błędnego logowania.
                oUser.SetFailIP();
                // Wiadomość o błednym loginie.
                return "\u00A74"+ vMessage.get(15);
            }
            // Pobiera itemy.
            oUser.GetInventory();
            // Uprawnienia.
            oUser.SetSource();
            // Logined
            oUser.vStatus = 2;
            // Oczyszczanie itemow po zalogowaniu.
            oUser.vItems = "";
            // Stary zapis MD5 na hasło z solą.
            if(!oUser.vPassword.contains("$")) oUser.vPassword = GetHash(_Password, null);
            // Zapisuje dane.
            Save();
            // Tworzenie IP
            oUser.SetIP();
            // Zalogowal się pomyslnie.
            _Player.sendMessage("\u00A72" + vMessage.get(16)+oName);
        }
        return "";
    }
    // Password
    public void onCMPassword(Player _Player, String _OldPassword, String _NewPassword)
    {
        // Nazwa.
        String oName = _Player.getName();
        User oUser = GetUser(oName);
        // Requires an account, a new password of at least 4 characters and status 2. An account
        // that is not logged in returns without a message, while a missing account or short
        // password gets message 17. The old password goes through IsPassword, so legacy MD5 values
        // still match, and the new one is stored salted.
        if(oUser != null && _NewPassword.length() >= 4) 
        {
            // Sprawdzanie czy jest logged.
            if(oUser.vStatus < 2) return;
            // Sprawdzanie czy poprawne dane.
            boolean oPassword = IsPassword(_OldPassword, oUser.vPassword.trim());
            // Poprawne dane.
            if(oPassword)
            {
                oUser.vPassword = GetHash(_NewPassword, null);
                // Hasło zmienione.
                _Player.sendMessage("\u00A72"+ vMessage.get(18));
                // Zapisuje dane.
                Save();
            }
            else
            {
                // Błędne hasło.
                _Player.sendMessage("\u00A74"+ vMessage.get(15));
            }
        }
        else
        {
            // Wiadomość o błędzie.
            _Player.sendMessage("\u00A74"+ vMessage.get(17));
        }
    }
    // onCMRegister
    public void onCMRegister(Player _Player, String _Password)
    {
        // Nazwa.
        String oName = _Player.getName();
        User oUser = GetUser(oName);
        // Existing names get message 19; after that the password needs at least 4 characters
        // (message 17) and the name 4 to 16 characters (message 20) before the character check.
        if(oUser != null)
        {
           _Player.sendMessage("\u00A74"+ vMessage.get(19));
           return;
        }
        if(_Password.length() >= 4)
        {
            // Szukanie znaków w nazwie.
            Matcher oZnak = vZnaki.matcher(oName);
            // Sprawdzenie nazwy.
            if(oName.length() <= 16 && oName.length() >= 4)
            {
                if(!oZnak.find() || oZnak.group() != oName)
                {
                    // Niedozwolone znaki w nazwie.
                    _Player.sendMessage("\u00A74"+ vMessage.get(21));
                }
                else
                {
                    // Tworzenie Usera.
                    User oNUser = new User(oName, GetHash(_Password, null));
                    _Player.sendMessage("\u00A74Size : przed : " + vAccounts.size());
                    // Save runs before status is set to 2; status is never written to the file, so
                    // that order does not change what is saved.
                    vAccounts.put(oName.trim(), oNUser);
                    
                    Save();
                    
                    _Player.sendMessage("\u00A74Size : po : " + vAccounts.size());
                    // Ustawianie Bycia Zalogowanym.
                    oNUser.vStatus = 2;
                    // Uprawnienia
                    oNUser.SetSource();
                    _Player.sendMessage("\u00A72"+vMessage.get(22));
                }
            }
            else
            {
                // Login Potrzebuje między 16 a 4.
                _Player.sendMessage("\u00A74"+ vMessage.get(20));
            }
        }
        else
        {
            _Player.sendMessage("\u00A74"+ vMessage.get(17));
        }
    }
    // onCMPlayerList
    public void onCMPlayerList(Player _Player, int _Page)
    {
        // Pages hold 20 names in HashMap iteration order, so they are not alphabetical and can
        // shift as accounts change. The header shows the requested page over size / 20, so 45
        // accounts give 2 as the last page.
        int gSize = 0;
        // Tworzenie tabeli.
        if(vAccounts.keySet().isEmpty()) return;
        // Rozmiar.
        gSize = vAccounts.keySet().size();
        // Tworzenie head
        _Player.sendMessage("\u00A72"+ vMessage.get(23) + _Page + "/" + (gSize / 20));
        
        // gMin and gMax are each clamped to 0..size. Page 1 of 45 lists positions 20 to 39, page 3
        // lists nothing, and page -1 gives 0..0; a product that wraps negative is also clamped to
        // 0.
        int gMin = 20 * _Page;
        // Zabezpieczenie.
        if(gMin < 0) gMin = 0;
        else if(gMin > gSize)gMin = gSize;
        int gMax = 20 * _Page + 20;
        // Zabezpieczenie.
        if(gMax < 0) gMax = 0;
        else if(gMax > gSize)gMax = gSize;
        String gList = "\u00A7a";
        // Liczenie
        int gCount = 0;
        for(Iterator<String> gPlayer = vAccounts.keySet().iterator(); gPlayer.hasNext(); ) 
        {
            String gName = gPlayer.next();
            // gCount advances for every name, inside or outside the window, so positions stay
            // aligned with the page range.
            if(gMin <= gCount && gCount < gMax)
            {
                gList = gList + gName + ", ";
                // Rozdzielanie.
                if(gList.length() > 50) 
                {
                    // A chunk is sent once it passes 50 characters, so one line can exceed that by
                    // a single name.
                    _Player.sendMessage(gList);
                    // Czyszczenie.
                    gList = "\u00A7a";
                }
                gCount++;
            }
            else gCount++;
        }
        // The leftover is sent only if it holds more than the 2-character colour prefix.
        if(gList.length() > 3) _Player.sendMessage(gList);
    }
    // onCMPlayerPassword
    public void onCMPlayerPassword(Player _Player, String _Name, String _Password)
    {
        User oUser = GetUser(_Name);
        if(oUser != null) 
        {
            // The admin reset stores a salted hash of the given password without the 4-character
            // minimum that the player commands apply.
            oUser.vPassword = GetHash(_Password, null);
            _Player.sendMessage("\u00A72"+ vMessage.get(18));
            Save();
        }
        else
        {
            _Player.sendMessage("\u00A74"+ vMessage.get(24));
        }
    }
    // onCMPlayerRemove
    public void onCMPlayerRemove(Player _Player, String _Name)
    {
        // Usuwanie, gdy konto istnieje.
        if(vAccounts.remove(_Name) != null)
        {
            // Save rewrites the file without the removed name, so the removal persists across
            // restarts.
            Save();
            _Player.sendMessage("\u00A72"+ vMessage.get(25));
        }
        else _Player.sendMessage("\u00A74"+ vMessage.get(24));
    }
    // Klasa Timera
    public class Immortal extends TimerTask
    {
        /**
         * Name of the watched account; it is looked up fresh on each run, so removals and status
         * changes are seen.
         */
        String vName;
        public Immortal(String _Name)
        {
            vName = _Name;
        }
        /**
         * Each run checks once: while the account exists, is not logged in and its player is
         * online, health is set to 20 and a new task is scheduled a second later. The chain ends
         * when any of these stops holding, or when disable cancels the timer.
         */
        @Override
        public void run()
        {
            // Gracz
            User oUser = GetUser(vName);
            if(oUser != null)
            {
                // Sprawdzanie czy gracz nie został zalogowany.
                if(oUser.vStatus < 2)
                {
                    // Nie zalogowany gracz
                    Player oPlayer = etc.getServer().getPlayer(vName);
                    if(oPlayer != null)
                    {
                        // Leczenie
                        oPlayer.setHealth(20);
                        // Restart
                        vTimer.schedule(new Immortal(vName), 1000);
                    }
                }
            }
                
        }
    }
}
