// Stand-in for hMod's etc: hands the plugin the server's loader, the server and its data source, which Server.Start sets.
public class etc
{
    static PluginLoader vLoader;
    static Server vServer;
    static DataSource vDataSource;

    public static PluginLoader getLoader()
    {
        return vLoader;
    }

    public static Server getServer()
    {
        return vServer;
    }

    public static DataSource getDataSource()
    {
        return vDataSource;
    }
}
