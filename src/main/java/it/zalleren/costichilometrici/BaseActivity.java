package it.zalleren.costichilometrici;

import android.support.v7.app.AppCompatActivity;

/**
 * The common parent of the app's screens that show a Toolbar as their action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
