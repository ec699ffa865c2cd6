/*
 * Shows a sign-in popup over a transparent window, at full width and at least somewhat narrower
 * than the width it is given. Its sign-in button calls signIn on the CommunityFragment passed in.
 * The dialog cannot be cancelled, so a back press is handed to the host activity instead.
 */
package app.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixnonor.crafts.fragment.community.CommunityFragment;

import comics.toon.superheros.daily.R;

public class LoginDialog extends Dialog {

    CommunityFragment fragment;

    Activity activity;



    int width = 0;



    public LoginDialog(@NonNull Context context, Activity activity, int width,CommunityFragment fragment){
        super(context);
        this.activity = activity;

        this.width = width;

        this.fragment = fragment;

        // Outside touches and the dialog's own cancel do nothing; leaving goes through signIn or
        // the activity's back handling.
        this.setCancelable(false);

        this.setCanceledOnTouchOutside(false);

    }

    @Override
    public void onBackPressed() {
        // Dialog only cancels on back when it is cancelable, which the constructor turned off, so
        // the activity's back handling decides what happens.
        super.onBackPressed();
        activity.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try{
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch(Exception e){
            e.printStackTrace();
        }

        // Clearing the background first lets the layout's own shape show; the window fills the
        // width and wraps its height.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.login_popup);

        try{

            LinearLayout mainLayout = findViewById(R.id.mainLayoutDialog);

            // Sets the minimum width 120 pixels below the given width, so 1080 gives 960. A failed
            // lookup is only printed.
            mainLayout.setMinimumWidth(width-120);



        } catch(Exception e)
        {
            e.printStackTrace();
        }

        TextView tap = findViewById(R.id.signInButton);

        tap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.signIn();
            }
        });


    }

}
