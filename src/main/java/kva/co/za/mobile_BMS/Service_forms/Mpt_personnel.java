/*
 * Holds one MPT personnel entry. getByteCount adds 4 for each int and float, 1 for the job type
 * and each name's length plus one; "Ann" and "Lee" give 29.
 */
package kva.co.za.mobile_BMS.Service_forms;

public class Mpt_personnel {
    public int id_mpt_personnel;
    public int idnew_bms_users;
    public byte id_job_type;
    public String mpt_personnel_name;
    public String mpt_personnel_surname;
    public float mpt_personnel_rate_normal;
    public float mpt_personnel_rate_ot1;
    public float mpt_personnel_rate_ot2;

    public int getByteCount(){
        return 4 + 4 + 1 + mpt_personnel_name.length() + 1 + mpt_personnel_surname.length() + 1 + 4 + 4 + 4;
    }
}
