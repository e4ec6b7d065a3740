// Stand-in for the sign-in SDK, which no registry serves (not the real SDK): under the names the app calls,
// only the members it calls. The login button: a click opens the session of the signed-in account.
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import e.b.a.p;

public class LoginButton extends Button {
    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                p.w().open();
            }
        });
    }
}
