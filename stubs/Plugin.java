// Stand-in for hMod's Plugin: the class a plugin extends, which the server loads.
public abstract class Plugin
{
    public abstract void enable();

    public abstract void disable();

    public abstract void initialize();
}
