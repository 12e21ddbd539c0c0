/*
 * Holds a client's settings: name, site ids, map position, enabled and messaging flags, login and
 * database details, and access level. The defaults mark an unset client, with id -1, empty strings
 * and zeros.
 */
package kva.co.za.mobile_BMS.Models;

public class BMS_client_info {

    public int id_client = -1;
    public String Client_name = "";
    public String site_ids = "";
    public float xpos = 0;
    public float ypos = 0;
    public int enabled = 0;
    public String GSM1_comport = "";
    public String GSM2_comport = "";
    public int send_sms = 0;
    public int use_smpp = 0;
    public int send_email = 0;
    public String client_username = "";
    public String client_password = "";
    public String client_db_server = "";
    public String connection_string = "";
    public int user_access_level = 0;

    public BMS_client_info() {  }

    /**
     * xpos and ypos arrive as ints and are stored as floats. Client_name is set without "this"
     * because the parameter name differs from the field name in case.
     */
    public BMS_client_info(int id_client, String client_name, String site_ids, int xpos, int ypos, int enabled, String GSM1_comport, String GSM2_comport, int send_sms, int use_smpp, int send_email, String username, String password, String db_server, String connection_string,int user_access_level) {


        this.id_client = id_client;
        Client_name = client_name;
        this.site_ids = site_ids;
        this.xpos = xpos;
        this.ypos = ypos;
        this.enabled = enabled;
        this.GSM1_comport = GSM1_comport;
        this.GSM2_comport = GSM2_comport;
        this.send_sms = send_sms;
        this.use_smpp = use_smpp;
        this.send_email = send_email;
        this.client_username = username;
        this.client_password = password;
        this.client_db_server = db_server;
        this.connection_string = connection_string;
        this.user_access_level = user_access_level;
    }


}
