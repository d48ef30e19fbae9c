// Stand-in for hMod's Item: a stack of one item in one inventory slot.
public class Item
{
    int vItemId;
    int vAmount;
    int vDamage;
    int vSlot;

    public Item(int _ItemId, int _Amount, int _Damage, int _Slot)
    {
        vItemId = _ItemId;
        vAmount = _Amount;
        vDamage = _Damage;
        vSlot = _Slot;
    }

    public int getItemId()
    {
        return vItemId;
    }

    public int getAmount()
    {
        return vAmount;
    }

    public int getDamage()
    {
        return vDamage;
    }

    public int getSlot()
    {
        return vSlot;
    }
}
