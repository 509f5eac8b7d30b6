package ru.beldador.otk.ui.activities;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the main screen. showMessage is the view's message sink for its presenter.
 */
public class BaseActivity extends AppCompatActivity {

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
