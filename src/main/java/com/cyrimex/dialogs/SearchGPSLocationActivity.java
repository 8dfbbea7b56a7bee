package com.cyrimex.dialogs;

import android.os.Bundle;

import com.cyrimex.models.City;
import android.support.v7.app.AppCompatActivity;

/**
 * TODO skeleton
 */
public class SearchGPSLocationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void getSelectedCity(City city) {
    }
}
