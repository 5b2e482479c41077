package smartpower.topband.lib_ble.entity;

/**
 * One cell of the battery: its name, its voltage as text and its charge from 0 to 100.
 */
public class BatteryInfoEntity {
    public String name;
    public String mv;
    public int progressbar;
}
