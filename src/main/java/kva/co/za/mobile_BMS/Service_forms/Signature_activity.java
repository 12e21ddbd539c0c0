/*
 * Captures a handwritten signature in a CaptureSignatureView and returns it to the calling
 * activity. Clear wipes the canvas. Submit hides the layout, puts the signature's bytes into the
 * result intent under "BYTE_DATA", sets RESULT_OK and finishes.
 */
package kva.co.za.mobile_BMS.Service_forms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import kva.co.za.mobile_BMS.R;

public class Signature_activity extends AppCompatActivity {
    CaptureSignatureView signature_capture;
    Button signature_submit, signature_clear;
    LinearLayout signature_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_activity);

        signature_ll = (LinearLayout) findViewById(R.id.signature_ll);
        signature_capture = (CaptureSignatureView) findViewById(R.id.signature_capture);
        signature_submit = (Button) findViewById(R.id.signature_submit);
        signature_clear = (Button) findViewById(R.id.signature_clear);

        signature_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signature_capture.ClearCanvas();
            }
        });

        signature_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signature_ll.setVisibility(View.GONE);
                Intent i = new Intent();
                // getBytes() is read at the moment Submit is pressed, so the result holds whatever
                // was drawn since the last Clear.
                i.putExtra("BYTE_DATA",signature_capture.getBytes());
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }
}
