package kva.co.za.mobile_BMS.Uc_services;

import static kva.co.za.mobile_BMS.Service_forms.Generator_service_pageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.Date;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class Uc_prices_pageTest extends UcTestBase {

    // Nothing in the app starts the page: logged in, it is started by its intent; returns it with prices and contacts loaded
    public static Uc_prices_page open_prices() throws Exception {
        login_mpt();
        Uc_prices_page page = Robolectric.buildActivity(Uc_prices_page.class, new Intent(RuntimeEnvironment.getApplication(), Uc_prices_page.class)).setup().get();
        wait_for("the prices and contacts", () -> ((Spinner) page.findViewById(R.id.id_uc_supplier_contact)).getCount() > 1);
        return page;
    }

    @Test
    public void prices_load_and_a_new_price_with_its_photo_is_submitted() throws Exception {
        Uc_prices_page page = open_prices();
        Spinner prices = (Spinner) page.findViewById(R.id.uc_prices_product_code);
        assertEquals("BAT-12", prices.getItemAtPosition(2));
        pick(prices, 1);
        wait_for("the price", () -> text(page, R.id.uc_prices_descrip).equals("Universal controller"));
        // For a stored product the price equals cost times profit: 1250.5 x 20.0 gives 25010.0.
        assertEquals("1250.5 x 20.0 = 25010.0", text(page, R.id.uc_prices_cost) + " x " + text(page, R.id.uc_prices_profit) + " = " + text(page, R.id.uc_prices_price));
        assertEquals("CellTech", ((Spinner) page.findViewById(R.id.id_uc_supplier_contact_1)).getSelectedItem());

        // The last entry of the product list starts a new price rather than selecting a stored
        // one.
        pick(prices, prices.getCount() - 1);
        wait_for("a new price", () -> text(page, R.id.Uc_prices_submit).equals("Submit"));
        type(page, R.id.add_product_code, "PSU-5");
        type(page, R.id.uc_prices_cost, "100");
        // The price is checked only after focus has moved into and then out of the profit field;
        // with cost 100 and profit 1.5 it reads 150.0.
        page.findViewById(R.id.uc_prices_profit).requestFocus();
        type(page, R.id.uc_prices_profit, "1.5");
        page.findViewById(R.id.uc_prices_descrip).requestFocus();
        assertEquals("150.0", text(page, R.id.uc_prices_price));
        touch(page.findViewById(R.id.uc_prices_date));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 5, 1);
        press_ok();
        assertEquals("2024-06-01", text(page, R.id.uc_prices_date));
        type(page, R.id.uc_prices_descrip, "Power supply");
        pick((Spinner) page.findViewById(R.id.id_uc_supplier_contact), 2);

        // The phone's camera app takes a photo
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // A resolver for ACTION_IMAGE_CAPTURE gives Robolectric's package manager an activity to
        // start, so tapping the picture has something to start for a result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        page.findViewById(R.id.uc_prices_picture).performClick();
        Intent shot = shadowOf(page).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // The result carries a 160x120 bitmap in the "data" extra, and the page must show that
        // very object.
        shadowOf(page).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertSame(photo, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.uc_prices_picture)).getDrawable()).getBitmap());

        assertEquals("Uc_prices form submitted!", dialog_after(page.findViewById(R.id.Uc_prices_submit)));
        // Split on '|': field 1 is the code, 3 and 4 the cost and profit, 5 the date in seconds,
        // and 6 to 10 the description, 2, 2, 0 and the user id.
        String[] price = received("67 submit_Uc_prices site=65533 price|PSU-5|").split("\\|");
        assertEquals("100.0|1.5", price[3] + "|" + price[4]);
        // The date is sent in seconds, so it is multiplied by 1000 for Date and formatted back
        // with the app's MySQL format to compare.
        assertEquals("2024-06-01", UC_commons.mySQLFormat.format(new Date(Long.parseLong(price[5]) * 1000)));
        assertEquals("Power supply|2|2|0|" + UC_commons.user_id, String.join("|", java.util.Arrays.copyOfRange(price, 6, 11)));

        // Field 2 must differ from "0 bytes", which shows the photo went out with the price.
        assertNotEquals("0 bytes", price[2]);
        press_ok();
        assertTrue(page.isFinishing());
    }

    @Test
    public void a_price_with_empty_fields_is_refused() throws Exception {
        Uc_prices_page page = open_prices();
        Spinner prices = (Spinner) page.findViewById(R.id.uc_prices_product_code);
        pick(prices, prices.getCount() - 1);
        wait_for("a new price", () -> text(page, R.id.Uc_prices_submit).equals("Submit"));
        page.findViewById(R.id.Uc_prices_submit).performClick();
        // A new price with nothing typed gives five refusals, in field order, each ending in CRLF.
        assertEquals("Fill in uc_prices_product_code\r\nFill in uc_prices_cost\r\nFill in uc_prices_profit\r\n"
                + "Fill in uc_prices_date\r\nFill in uc_prices_descrip\r\n", text(page, R.id.Uc_prices_verify));
        type(page, R.id.add_product_code, "PSU-6");
        type(page, R.id.uc_prices_descrip, "Spare");
        page.findViewById(R.id.Uc_prices_submit).performClick();
        // Typing into add_product_code clears the refusal for uc_prices_product_code, and the
        // description clears its own, so three remain.
        assertEquals("Fill in uc_prices_cost\r\nFill in uc_prices_profit\r\nFill in uc_prices_date\r\n", text(page, R.id.Uc_prices_verify));
        assertNull(received("67 "));
    }
}
