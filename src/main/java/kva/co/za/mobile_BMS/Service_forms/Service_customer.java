/*
 * Holds one service customer. getByteCount counts 4 for the id, each of the five non-null strings
 * as its length plus one and 1 for the contract byte, so all-empty strings give 10.
 */
package kva.co.za.mobile_BMS.Service_forms;

public class Service_customer {
    public int id_service_customer;
    public String service_customer_name;
    public String gen_service_cust_address;
    public String gen_service_tel_nr;
    public String gen_service_fax_nr;
    public String gen_service_email;
    public byte id_customer_contract;

    public int getByteCount(){
        return 4 + service_customer_name.length() + 1 + gen_service_cust_address.length()
                + 1 + gen_service_tel_nr.length() + 1 + gen_service_fax_nr.length()
                + 1 + gen_service_email.length() + 1 + 1;
    }
}
