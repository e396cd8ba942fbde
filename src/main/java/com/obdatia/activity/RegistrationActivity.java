/*
 * Empty screen that the login screen's registration button opens.
 */
package com.obdatia.activity;

import android.support.v7.app.AppCompatActivity;

public class RegistrationActivity extends AppCompatActivity {
}
