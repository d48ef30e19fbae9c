// Stand-in for hMod's Inventory: a player's 36 slots, null where a slot is empty.
public class Inventory
{
    Item[] vContents = new Item[36];

    public Item[] getContents()
    {
        return vContents;
    }

    public void setSlot(int _ItemId, int _Amount, int _Damage, int _Slot)
    {
        vContents[_Slot] = new Item(_ItemId, _Amount, _Damage, _Slot);
    }

    public void clearContents()
    {
        vContents = new Item[36];
    }

    // Sends the inventory to the client; the console has none.
    public void update()
    {
    }
}
