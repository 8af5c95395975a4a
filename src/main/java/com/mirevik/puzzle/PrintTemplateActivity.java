/*
 * Shows the image named by the starting intent's imageUri extra and offers two actions on it. The
 * share button passes the URI to ShareUtils. The print button sends it to the system print
 * framework through PrintHelper, scaled to fit a portrait page. If the file cannot be opened, a
 * snackbar is shown instead of printing.
 */
package com.mirevik.puzzle;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.print.PrintHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mirevik.business.ShareUtils;
import com.mirevik.puzzle.databinding.ActivityPrintTemplateBinding;

import java.io.FileNotFoundException;

public class PrintTemplateActivity extends AppCompatActivity {

    ActivityPrintTemplateBinding binding;

    private static final String TAG = "PrintTemplateActivity";
    ImageView iv;
    FloatingActionButton btnShare;
    FloatingActionButton btnPrint;

    Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPrintTemplateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.appBar.toolbar);

        binding.appBar.toolbar.setNavigationOnClickListener(v -> finish());
        binding.appBar.toolbar.setTitle(R.string.share_and_print);

        iv = findViewById(R.id.iv);
        btnShare = findViewById(R.id.fab_share);
        btnPrint = findViewById(R.id.fab_print);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imageUri is assigned further down in onCreate, but clicks only arrive after
                // onCreate returns, so both buttons see the value from the intent.
                new ShareUtils().share(PrintTemplateActivity.this,imageUri);
            }
        });

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintHelper pPrint = new PrintHelper(PrintTemplateActivity.this);
                pPrint.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                pPrint.setOrientation(PrintHelper.ORIENTATION_PORTRAIT);
                try {
                    // printBitmap opens the URI itself; when that fails with
                    // FileNotFoundException, nothing is printed and only a short message appears.
                    pPrint.printBitmap("print page", imageUri);
                } catch (FileNotFoundException e) {
                    Snackbar.make(btnPrint,"image file is not existed!",Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // Null when the starting intent carries no imageUri extra, in which case the image view
        // shows nothing.
        imageUri = getIntent().getParcelableExtra("imageUri");


        iv.setImageURI(imageUri);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
