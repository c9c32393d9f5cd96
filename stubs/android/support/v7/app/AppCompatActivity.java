// Stand-in for appcompat-v7's AppCompatActivity (Google's repository only): the app's screens use
// only what the real support-v4 FragmentActivity gives them, such as getSupportFragmentManager.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
