/*
 * Shows the activity_tab_bar layout and nothing else; as a plain AppCompatActivity it does not get
 * BaseLocaleActivity's locale handling.
 */
package com.dordafen.airportinfo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dordafen.airportcrete.R;

public class TabBarActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_bar);



    }
}
