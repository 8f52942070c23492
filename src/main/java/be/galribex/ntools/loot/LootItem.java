/*
 * Holds one loot entry: a command string, a give flag, a numeric type, a data byte and an amount,
 * all set in the constructor and only read through getters, with no setters.
 */
package be.galribex.ntools.loot;

public class LootItem
{
    private String command;
    private boolean isGive;
    private int type;
    private byte data;
    private int amount;
    
    public LootItem(String command, boolean isGive, int type, byte data, int amount)
    {
        this.command = command;
        this.isGive = isGive;
        this.type = type;
        this.data = data;
        this.amount = amount;
    }
    
    public String getCommand()
    {
        return command;
    }
    
    public boolean isGive()
    {
        return isGive;
    }
    
    public int getType()
    {
        return type;
    }
    
    public byte getData()
    {
        return data;
    }
    
    public int getAmount()
    {
        return amount;
    }
}
