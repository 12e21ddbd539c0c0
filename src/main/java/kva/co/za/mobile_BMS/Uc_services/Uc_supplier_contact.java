/*
 * Holds one supplier contact's id, name, email and telephone, and counts their size.
 */
package kva.co.za.mobile_BMS.Uc_services;

public class Uc_supplier_contact  {
    public int id_uc_supplier_contact;
    public String uc_supplier_contact_name;
    public String uc_supplier_contact_email;
    public String uc_supplier_contact_tel;

    /**
     * Adds 4 for the id and each string's length plus one; all three strings must be non-null or
     * the call throws.
     */
    public int getByteCount()
    {
        int nBC = 0;
        //get byte count of all the fields
        nBC += 4; //id_uc_supplier_contact
        nBC += uc_supplier_contact_name.length() + 1;
        nBC += uc_supplier_contact_email.length() + 1;
        nBC += uc_supplier_contact_tel.length() + 1;

        return nBC;
    }
}
