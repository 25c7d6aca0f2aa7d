/*
 * A warning dialog with two buttons, each of which cancels it. The "no more" button first writes
 * true under the "no_more" key in the app's shared preferences, so other code can read that flag.
 */
package net.evvotix.crazycode.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import net.evvotix.crazycode.R;
import net.evvotix.crazycode.RuntimeContext;

public class WarningDialog extends Dialog {

    private Button mKnowBtn;

    private Button mNomoreBtn;

    public WarningDialog(Context context) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.layout_warning_dialog);
        mKnowBtn = (Button) findViewById(R.id.i_know);
        mNomoreBtn = (Button) findViewById(R.id.no_more);

        mNomoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes the flag before cancel() runs, and cancel() fires any cancel
                // listener before the dialog closes.
                RuntimeContext.getSharedPreferences().edit().putBoolean("no_more", true).commit();
                WarningDialog.this.cancel();
            }
        });
        mKnowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarningDialog.this.cancel();
            }
        });
    }


}
