/*
 * Starts LoginActivity as soon as it is created and then calls closeSplash; no layout is set here.
 */
package net.norterel.restotablet;

import android.content.Intent;
import android.os.Bundle;

import net.norterel.restotablet.tasks.LoginActivity;

import net.norterel.restotablet.parent.SSActivity;

public class SplashScreen extends SSActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(SplashScreen.this, LoginActivity.class));
        closeSplash();
    }

}
