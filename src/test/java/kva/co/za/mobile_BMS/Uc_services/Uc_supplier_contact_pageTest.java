/*
 * Goes from the prices form to the supplier contact page by picking the last supplier entry,
 * checks the refusals for an empty contact there, then submits a new contact. The submitted line
 * carries -1 before the name, email and phone. After the contact page's result is handed back, the
 * new name is the last entry of two supplier lists on the prices page.
 */
package kva.co.za.mobile_BMS.Uc_services;

import static kva.co.za.mobile_BMS.Service_forms.Generator_service_pageTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;

public class Uc_supplier_contact_pageTest extends UcTestBase {

    @Test
    public void empty_contact_is_refused_and_a_new_contact_comes_back_in_the_prices_lists() throws Exception {
        Uc_prices_page prices = Uc_prices_pageTest.open_prices();
        Spinner suppliers = (Spinner) prices.findViewById(R.id.id_uc_supplier_contact);
        assertEquals("PowerParts Ltd", suppliers.getItemAtPosition(1));
        // The last supplier entry opens the contact page instead of selecting a supplier, so the
        // test waits for a started intent.
        pick(suppliers, suppliers.getCount() - 1);
        wait_for("the contact page", () -> shadowOf(prices).peekNextStartedActivity() != null);
        Uc_supplier_contact_page contacts = follow(prices, Uc_supplier_contact_page.class);
        Spinner own = (Spinner) contacts.findViewById(R.id.id_uc_supplier_contact);
        assertEquals("CellTech", own.getItemAtPosition(2));
        pick(own, own.getCount() - 1);
        // The contact page's own last entry starts a new contact, and Submit is pressed only once
        // the button reads Submit.
        wait_for("a new contact", () -> text(contacts, R.id.Uc_supplier_contact_submit).equals("Submit"));
        contacts.findViewById(R.id.Uc_supplier_contact_submit).performClick();
        assertEquals("Fill in uc_supplier_contact_name\r\nFill in uc_supplier_contact_email\r\nFill in uc_supplier_contact_tel\r\n",
                text(contacts, R.id.Uc_supplier_contact_verify));

        type(contacts, R.id.uc_supplier_contact_name, "Volt Supplies");
        type(contacts, R.id.uc_supplier_contact_email, "sales@volt.example");
        type(contacts, R.id.uc_supplier_contact_tel, "012 555 0600");
        assertEquals("Uc_supplier_contact form submitted!", dialog_after(contacts.findViewById(R.id.Uc_supplier_contact_submit)));
        assertEquals("68 submit_Uc_supplier_contact site=65533 supplier|-1|Volt Supplies|sales@volt.example|012 555 0600", received("68 "));
        press_ok();
        // Only after the result is handed back is the prices page checked, and the new contact
        // must appear last in both the first and the second supplier spinners.
        give_back(contacts, prices);
        assertEquals("Volt Supplies", last_entry(suppliers));
        assertEquals("Volt Supplies", last_entry((Spinner) prices.findViewById(R.id.id_uc_supplier_contact_2)));
    }
}
