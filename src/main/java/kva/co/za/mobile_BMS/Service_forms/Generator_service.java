/*
 * Holds the fields of one generator service form. getByteCount estimates a serialized size by
 * adding fixed widths for numbers and the date, each string's length plus one, and the lengths of
 * the two signature arrays.
 */
package kva.co.za.mobile_BMS.Service_forms;

import java.util.Date;

public class Generator_service {
    public int id_service_form;
    public int id_service_customer;
    public int id_mpt_personel;
    public byte id_customer_personnel;
    public byte id_work_type;
    public String gen_service_order_num;
    public Date gen_service_date;
    public String gen_service_job_descrip;
    public String gen_service_job_no;
    public String gen_service_product_name;
    public String gen_service_product_serial;
    public String gen_service_other_technicians;
    public byte gen_service_further_action;
    public byte gen_service_service_expected;
    public String gen_service_work_done;
    public byte gen_service_work_complete;
    public byte gen_service_work_checked;
    public byte gen_service_rating;
    public String gen_sevice_customer_comment;
    public byte[] gen_service_cust_signature;
    public byte[] gen_service_tech_signature;

    /**
     * Every string field must be non-null, since length() is called on each, and strings are
     * counted in characters, not encoded bytes. With all strings empty and both signatures null:
     * the first sum is 36, the fixed 4 gives 40 and the final three bytes give 43.
     */
    public int getByteCount(){
        int temp_byte_count = 4 + 4 + 1 + gen_service_order_num.length() + 1 + 8
                            + gen_service_job_descrip.length() + 1 + gen_service_job_no.length() + 1
                            + gen_service_product_name.length() + 1 + gen_service_product_serial.length() + 1
                            + 4 + gen_service_other_technicians.length() + 1 + 1
                            + gen_service_work_done.length() + 1 + 1 + 1
                            + gen_sevice_customer_comment.length() + 1 + 4;

        // A null signature adds nothing, but the fixed 4 that follows each signature is still
        // counted.
        if (gen_service_cust_signature != null){
            temp_byte_count += gen_service_cust_signature.length;
        }

        temp_byte_count += 4;

        if (gen_service_tech_signature != null){
            temp_byte_count += gen_service_tech_signature.length;
        }

        temp_byte_count += 1 + 1 + 1;

        return temp_byte_count;
    }
}
