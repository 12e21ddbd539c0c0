/*
 * Holds a building's name and id, plus its map name and the offset and stretch values for that
 * map.
 */
package kva.co.za.mobile_BMS.Models;

public class BMS_building_info {
    public String building_name;
    public int id_building;
    public String map_name;
    public int map_offset_X;
    public int map_offset_Y;
    public int map_strecth_X;
    public int map_strecth_Y;
}
