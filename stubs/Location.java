// Stand-in for hMod's Location: where a player stands.
public class Location
{
    public double x;
    public double y;
    public double z;

    public Location(double _X, double _Y, double _Z)
    {
        x = _X;
        y = _Y;
        z = _Z;
    }
}
