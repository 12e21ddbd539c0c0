/*
 * Holds one UC price record (product code, picture bytes, cost, profit, date, description, three
 * supplier contact ids and a user id) and counts the size of its fields.
 */
package kva.co.za.mobile_BMS.Uc_services;

import java.util.Calendar;

public class Uc_prices {
    //Uc prices
    public int id_uc_supplier_contact;
    public int id_uc_supplier_contact_1;
    public int id_uc_supplier_contact_2;
    public int idnew_bms_users;

    public String uc_prices_product_code;
    public byte[] uc_prices_picture;
    public float uc_prices_cost;
    public float uc_prices_profit;
    public Calendar uc_prices_date;
    public String uc_prices_descrip;

        /**
         * Sums each string's length plus one, the picture length when a picture is present, and
         * fixed counts of 4 and 8; both strings must be non-null or the call throws.
         */
        public int getByteCount()
        {
            int nBC = 0;
            //get byte count of all the fields
            nBC += uc_prices_product_code.length() + 1;
            nBC += 4;
            if(uc_prices_picture != null)
                nBC += uc_prices_picture.length; //picture
            nBC += 4;
            nBC += 4;
            nBC += 4;
            nBC += 8;
            nBC += uc_prices_descrip.length() + 1;
            nBC += 4;
            nBC += 4;
            nBC += 4;

            return nBC;
        }
}
