/*
 * Shows the patrol record list inside a bare FrameLayout made in code. The action bar's up arrow
 * closes the activity.
 */
package com.brarilin.glt.ui.patrol;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.brarilin.glt.R;
import com.brarilin.glt.ui.patrol.record.PatrolRecordFragment;

/**
 * 巡护记录: hosts PatrolRecordFragment, one tab per month.
 */
public class PatrolRecordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("巡护记录");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FrameLayout content = new FrameLayout(this);
        // The container needs an id for the fragment transaction to target.
        content.setId(R.id.content);
        setContentView(content);
        // On recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, PatrolRecordFragment.getInstance()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
