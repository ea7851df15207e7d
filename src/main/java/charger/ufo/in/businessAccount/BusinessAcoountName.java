/*
 * Offers three role buttons that all lead to the same BusinessLoginAccount screen, plus a back
 * arrow that returns to LoginUser. Every path finishes this activity, so it never stays on the
 * back stack behind the screen it opens.
 */
package charger.ufo.in.businessAccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import charger.ufo.in.LoginUser;
import charger.ufo.in.R;

public class BusinessAcoountName extends Activity implements View.OnClickListener {

    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_acoount_name);

        Button btnManager = (Button) findViewById(R.id.btnManager);
        Button btnHostest = (Button) findViewById(R.id.btnHostest);
        Button btnValet = (Button) findViewById(R.id.btnVollet);
        back = (ImageView) findViewById(R.id.back);

        back.setOnClickListener(this);
        btnManager.setOnClickListener(this);
        btnHostest.setOnClickListener(this);
        btnValet.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnManager:
            case R.id.btnHostest:
            case R.id.btnVollet:
                ClickEffect.buttonEffect(v);
                Intent intent = new Intent(BusinessAcoountName.this, BusinessLoginAccount.class);
                startActivity(intent);
                // Finishing here means pressing back on the login screen skips this chooser.
                finish();
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Replaces the default back behaviour: instead of popping the stack, it opens LoginUser
     * explicitly, which the back arrow also uses.
     */
    public void onBackPressed() {
        Intent i = new Intent(this, LoginUser.class);
        startActivity(i);
        finish();
    }
}
