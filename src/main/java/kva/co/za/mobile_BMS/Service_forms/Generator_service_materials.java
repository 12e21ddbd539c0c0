/*
 * Holds one material line of a service form; getByteCount adds fixed widths and each string's
 * length plus one.
 */
package kva.co.za.mobile_BMS.Service_forms;

public class Generator_service_materials {
    public int id_service_form;
    public String gen_service_material_part_nr;
    public String gen_service_material_used;
    public short gen_service_material_quantity;
    public float gen_service_material_price;
    public float gen_service_material_price_total;


    /**
     * Both strings must be non-null; part "AB" and used "X" give 4+3+2+2+4+4 = 19.
     */
    public int getByteCount(){
        return 4 + gen_service_material_part_nr.length() + 1 + 2 + gen_service_material_used.length() + 1 + 4 + 4;
    }
}
