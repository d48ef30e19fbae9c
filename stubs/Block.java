// Stand-in for hMod's Block: the plugin only needs the type.
public class Block
{
}
