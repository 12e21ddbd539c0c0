/*
 * Holds one customer contact: two ids, a name, an email and a phone. getByteCount gives 4 per int
 * plus each string's length and one more per string.
 */
package kva.co.za.mobile_BMS.Service_forms;

public class Customer_personnel
{
    public int id_customer_personnel;
    public int id_service_customer;
    public String customer_personnel_name;
    public String customer_personnel_email;
    public String customer_personnel_tel;

    public int getByteCount()
    {

        return 4+4+customer_personnel_name.length()
                +1+customer_personnel_email.length()
                +1+customer_personnel_tel.length()+1;
    }
}
